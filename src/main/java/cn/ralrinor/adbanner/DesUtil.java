package cn.ralrinor.adbanner;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesUtil {

	public static final String decryptString(String paramString) {
		String str = null;
		try {
			byte[] arrayOfByte = desDecrypt(fromHex(paramString.getBytes()),
					"adbanner".getBytes());
			str = new String(arrayOfByte);
		} catch (Exception localException) {
		}
		return str;
	}
	
	/**
	 * 采用16进制的表示的密文转换为2进制的密文
	 */
	public static byte[] fromHex(byte paramArrayOfByte[]) {
		if (paramArrayOfByte.length % 2 != 0)
			throw new IllegalArgumentException("");
		byte[] arrayOfByte = new byte[paramArrayOfByte.length / 2];
		for (int i = 0; i < paramArrayOfByte.length; i += 2) {
			String str = new String(paramArrayOfByte, i, 2);
			arrayOfByte[(i / 2)] = (byte) Integer.parseInt(str, 16);
		}
		return arrayOfByte;
	}

	public static byte[] desDecrypt(byte[] paramArrayOfByte1,
			byte[] paramArrayOfByte2) throws InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		SecureRandom localSecureRandom = new SecureRandom();
		DESKeySpec localDESKeySpec = new DESKeySpec(paramArrayOfByte2);
		SecretKey localSecretKey = SecretKeyFactory.getInstance("DES")
				.generateSecret(localDESKeySpec);
		Cipher localCipher = Cipher.getInstance("DES");
		localCipher.init(2, localSecretKey, localSecureRandom);
		return localCipher.doFinal(paramArrayOfByte1);
	}

	public static final String encryptString(String paramString) {
		String str = null;
		try {
			byte[] arrayOfByte = desEncrypt(paramString.getBytes(), "adbanner".getBytes());
			str = toHex(arrayOfByte);
		} catch (Exception localException) {
		}
		return str;
	}

	/**
	 * 采用2进制的密文转换为16进制的密文
	 */
	public static String toHex(byte[] paramArrayOfByte) {
		String str = "";
		for (int i = 0; i < paramArrayOfByte.length; i++) {
			String str2 = Integer.toHexString(0xFF & paramArrayOfByte[i]);
			if (str2.length() == 1) {
				str = str + "0" + str2;
			} else {
				str = str + str2;
			}
		}
		return str.toUpperCase();
	}

	public static byte[] desEncrypt(byte[] paramArrayOfByte1,
			byte[] paramArrayOfByte2) throws InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		SecureRandom localSecureRandom = new SecureRandom();
		DESKeySpec localDESKeySpec = new DESKeySpec(paramArrayOfByte2);
		SecretKey localSecretKey = SecretKeyFactory.getInstance("DES")
				.generateSecret(localDESKeySpec);
		Cipher localCipher = Cipher.getInstance("DES");
		localCipher.init(1, localSecretKey, localSecureRandom);
		return localCipher.doFinal(paramArrayOfByte1);
	}

}

/*
 * Converts strings to and from uppercase hex DES ciphertext under a key made from the bytes of
 * "adbanner". The string methods chain encryption with toHex, or fromHex with decryption, and
 * return null instead of throwing on any failure, a null argument included. Mode and padding are
 * the provider's defaults for "DES", and both directions use the platform's default charset.
 */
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

	public static final String decryptString(String hex) {
		String result = null;
		// A null result means the hex was null or malformed, or decryption failed.
		try {
			byte[] bytes = desDecrypt(fromHex(hex.getBytes()),
					"adbanner".getBytes());
			result = new String(bytes);
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * 采用16进制的表示的密文转换为2进制的密文
	 */
	public static byte[] fromHex(byte hex[]) {
		// An odd length cannot form whole bytes; two characters make one byte, so "0A1F" yields
		// {0x0A, 0x1F}.
		if (hex.length % 2 != 0)
			throw new IllegalArgumentException("");
		byte[] bytes = new byte[hex.length / 2];
		for (int i = 0; i < hex.length; i += 2) {
			String digits = new String(hex, i, 2);
			// parseInt gives 0 to 255 for two hex digits, and the byte cast wraps values above 127
			// to negatives, so "FF" becomes -1.
			bytes[(i / 2)] = (byte) Integer.parseInt(digits, 16);
		}
		return bytes;
	}

	public static byte[] desDecrypt(byte[] data,
			byte[] key) throws InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		SecureRandom random = new SecureRandom();
		// DESKeySpec uses the first 8 key bytes and throws if fewer are given.
		DESKeySpec keySpec = new DESKeySpec(key);
		SecretKey secretKey = SecretKeyFactory.getInstance("DES")
				.generateSecret(keySpec);
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE, secretKey, random);
		return cipher.doFinal(data);
	}

	public static final String encryptString(String text) {
		String result = null;
		try {
			byte[] bytes = desEncrypt(text.getBytes(), "adbanner".getBytes());
			result = toHex(bytes);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 采用2进制的密文转换为16进制的密文
	 */
	public static String toHex(byte[] bytes) {
		String hex = "";
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF turns the signed byte into 0 to 255, so -1 becomes "ff" rather
			// than a sign-extended value; single digits get a leading zero, so 5 becomes "05".
			String digits = Integer.toHexString(0xFF & bytes[i]);
			if (digits.length() == 1) {
				hex = hex + "0" + digits;
			} else {
				hex = hex + digits;
			}
		}
		return hex.toUpperCase();
	}

	public static byte[] desEncrypt(byte[] data,
			byte[] key) throws InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		SecureRandom random = new SecureRandom();
		DESKeySpec keySpec = new DESKeySpec(key);
		SecretKey secretKey = SecretKeyFactory.getInstance("DES")
				.generateSecret(keySpec);
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, random);
		return cipher.doFinal(data);
	}

}

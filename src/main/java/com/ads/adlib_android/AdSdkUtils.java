/*
 * Static helpers shared across the ad SDK: debug-gated logging, a listener bridge,
 * SharedPreferences and private-file storage, and stream, Base64 bitmap and drawable helpers.
 * Requests are built through buildPostHeadParams or appendUrlParams. Both call encryptParams to
 * derive the key value from a position, the app id and the device hash, mixed with the current
 * time and a random word. appendUrlParams also reads static values from AdConfig and AdDeviceInfo
 * at the moment it is called.
 */
package com.ads.adlib_android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.commons.codec.binary.Base64;

public final class AdSdkUtils {
    private static String logTag = "util";

    /**
     * One listener shared by all callers. Assigning it replaces any earlier one, and both notify
     * methods do nothing while it is null.
     */
    public static AdListenerEx listener = null;

    public static void notifyConnectFailed(final String msg) {
        if (AdSdkUtils.listener != null) {
            AdSdkUtils.listener.OnConnectFailed(msg.toString());
        }
    }

    public static void notifyAcceptAd(final int adId) {
        if (AdSdkUtils.listener != null) {
            AdSdkUtils.listener.OnAcceptAd(adId);
        }
    }

    /**
     * 加密参数 返回加密后的参数
     */
    private static String encryptParams(int position, int appId, long deviceHash) {
        AdSdkUtils.logDebug("Encrypt arg0 values : ", String.valueOf(position));
        AdSdkUtils.logDebug("Encrypt arg1 values : ", String.valueOf(appId));
        AdSdkUtils.logDebug("Encrypt arg2 values : ", String.valueOf(deviceHash));

        // 本地时间戳（秒）
        int timestamp = (int) (System.currentTimeMillis() / 1000L);
        int rand = new Random().nextInt();

        // Seven 32-bit words. The 64-bit device hash is split into its low half and then its high
        // half. Position is repeated at the end only to feed one bit into the shift step, and it
        // is never written out.
        int[] words = new int[] { position, appId, (int)(deviceHash & 0xFFFFFFFFL),
                (int)((deviceHash >> 32) & 0xFFFFFFFFL), timestamp, rand,
                position };

        // Shifts each word left by one and fills its low bit with the top bit of the following
        // word, which the ascending loop has not changed yet. For example, if words[0] is 1 and
        // words[1] is negative, words[0] becomes 3.
        for (int i = 0; i < words.length - 1; i++) {
            words[i] = words[i] << 1 | (words[i + 1] >> 31 & 0x01);
        }

        // XORs words 0 to 4 with the shifted random word at index 5; index 5 itself is not XORed.
        for (int i = 0; i < words.length - 2; i++) {
            words[i] = words[i] ^ words[5];
        }

        // Then XORs the same five words with a fixed constant, again leaving index 5 untouched.
        for (int i = 0; i < words.length - 2; i++) {
            words[i] = words[i] ^ 0x6ac327d3;
        }

        StringBuilder encrypt = new StringBuilder();
        // Writes words 0 to 5 as eight hex digits each, giving a 48-character lowercase string.
        // toHexString of a negative word already has eight digits, so padLeft only pads smaller
        // values.
        for (int i = 0; i < words.length - 1; i++) {
            encrypt.append(padLeft(Integer.toHexString(words[i]), "0"));
        }
        return encrypt.toString();
    }

    /**
     * Each of these log helpers writes to Logcat only while AdConfig.debug is true.
     */
    public static void logDebug(String tag, String info) {
        if (AdConfig.debug)
            Log.d(tag, info);
    }

    public static void logSdkDebug(String info) {
        if (AdConfig.debug)
            Log.d("LSENSE_SDK", info);
    }

    public static void logInfo(String tag, String info) {
        if (AdConfig.debug)
            Log.i(tag, info);
    }

    public static void logWarn(String tag, String info) {
        if (AdConfig.debug)
            Log.w(tag, info);
    }

    public static void logError(String tag, String info) {
        if (AdConfig.debug)
            Log.e(tag, info);
    }

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for the application's own
     * package, whichever Context is passed in.
     */
    public static int checkPermission(Context context, String permstr) {
        String packageName = context.getApplicationContext().getPackageName();
        PackageManager pm = context.getApplicationContext().getPackageManager();
        return pm.checkPermission(permstr, packageName);
    }

    /**
     * 设置配置文件
     */
    public static void setSetting(Context context, String key, String value) {
        AdSdkUtils.logInfo(AdSdkUtils.logTag,
                "setSettingsparams(Context context,String key,String value) -- the key is:"
                        + key);
        AdSdkUtils
                .logInfo(AdSdkUtils.logTag,
                        "setSettingsparams(Context context,String key,String value) -- the value is:"
                                + value);

        // All settings share the private preferences file named "ad". commit writes synchronously
        // on the calling thread, and its boolean result is ignored.
        SharedPreferences settings = context.getSharedPreferences("ad",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 读取配置文件
     * 
     * @return lastposition 与 lastpositionfull 无值时返回 "-1"，其余无值时返回空串
     */
    public static String getSetting(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences("ad",
                Context.MODE_PRIVATE);

        // The key match ignores case, but getString uses the key exactly as passed. So
        // "LastPosition" and "lastposition" are separate entries that share the "-1" default.
        if ((key.equalsIgnoreCase("lastposition"))
                || (key.equalsIgnoreCase("lastpositionfull"))) {
            return settings.getString(key, "-1");
        } else {
            return settings.getString(key, "");
        }
    }

    /**
     * 创建自上而下的渐变背景
     */
    public static GradientDrawable createGradientDrawable(int[] colors) {
        GradientDrawable grad = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, colors);
        // AdConfig.alpha applies to the whole drawable, on GradientDrawable's 0 to 255 scale.
        grad.setAlpha(AdConfig.alpha);
        return grad;
    }

    public static RelativeLayout.LayoutParams createLayoutParams(int width,
            int height) {
        return new RelativeLayout.LayoutParams(width, height);
    }

    /**
     * 左侧补位至 8 位，超长时保留末尾 8 位
     */
    private static String padLeft(String str, String filler) {
        StringBuffer tmpStr = new StringBuffer(8);
        // Adds one filler per missing character, so for "1a" the loop runs six times and gives
        // "0000001a". Input of eight or more characters gets no filler.
        for (int x = 8 - str.length(); --x >= 0;) {
            tmpStr.append(filler);
        }
        tmpStr.append(str);

        // Longer input is cut to its last eight characters, so "123456789" becomes "23456789".
        int end = tmpStr.length() - 8;
        if (end > 0) {
            tmpStr = new StringBuffer(tmpStr.substring(end));
        }
        return tmpStr.toString();
    }

    /**
     * 将各字符的十六进制码拼接后转换为long型
     */
    private static long hexToLong(String hexString) {
        // Each character code becomes its hex digits with no padding, so "12" gives "3132" and
        // returns 0x3132. A character with code zero adds the single digit 0.
        char[] tmpCharArr = hexString.toCharArray();
        StringBuilder tmpBuilder = new StringBuilder();
        for (int i = 0; i < tmpCharArr.length; i++) {
            tmpBuilder.append(Integer.toHexString(tmpCharArr[i]));
        }
        return Long.parseLong(tmpBuilder.toString(), 16);
    }

    /**
     * 字符串按 8 个字符分组，逐组异或成long型
     */
    public static long hashString(String text) {
        char[] buffer = new char[50];
        if (null != text) {
            char[] chars = text.toCharArray();
            for (int i = 0; i < text.length(); i++) {
                buffer[i] = chars[i];
            }
            // Pads with '0' characters up to the next multiple of eight: a 10-character text gets
            // six, an 8-character text none.
            int padCount = (8 - chars.length % 8) % 8;
            for (int i = 0; i < padCount; i++) {
                buffer[i + chars.length] = '0';
            }

            char[] currentHex;
            int tmpEndPos = chars.length;

            currentHex = new char[8];
            int hexIndex = 0;
            // Each eight-character block is converted in reverse order, so "abcdefgh" is read as
            // "hgfedcba".
            for (int i = 7; i >= 0; i--) {
                currentHex[hexIndex] = (buffer[i]);
                hexIndex++;
            }
            long currentLong = hexToLong(new String(currentHex));
            for (int i = 1; i < tmpEndPos / 8 + 1; i++) {
                hexIndex = 0;
                currentHex = new char[8];
                for (int j = i * 8 + 7; j >= i * 8; j--) {
                    currentHex[hexIndex] = (buffer[j]);
                    hexIndex++;
                }
                currentLong = currentLong ^ hexToLong(new String(currentHex));
            }
            return (currentLong);
        }
        return 0;
    }

    /**
     * 读取文件
     */
    public static String readFile(Context context, String fileName) {
        FileInputStream inStream = null;
        String result = "";
        try {
            // 从本地文件读取
            inStream = context.openFileInput(fileName);
            // Sizes the buffer from available() and fills it with a single read call. The bytes
            // are decoded in the platform default charset. Any failure is only printed and returns
            // the empty string.
            byte buff[] = new byte[inStream.available()];
            inStream.read(buff);
            result = new String(buff);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 从 URL 中取出 flag 参数的值
     */
    public static String getFlagFromUrl(String url) {
        if (url == null || "".equals(url))
            return null;
        // The URL must contain '?' or index 1 throws. Any parameter starting with "flag" matches.
        // The value ends at its next '='; "flag=" gives "" and a flag with no '=' gives null.
        String urlParamDiv[] = url.split("\\?");
        String paramarr[] = urlParamDiv[1].split("&");
        for (String param : paramarr) {
            if (param.startsWith("flag")) {
                String pair[] = param.split("=", -1);
                return pair.length > 1 ? pair[1] : null;
            }
        }
        return null;
    }

    /**
     * 为URL拼接参数 cid(客户id) key(加密串)
     */
    public static String appendUrlParams(String url, int key, int actionflag) {
        // Empty or null input returns an empty string, unlike getFlagFromUrl, which returns null.
        if (url == null || "".equals(url))
            return "";
        // The URL must contain '?'. Only the part before the first '?' is kept as the base.
        String arr[] = url.split("\\?");
        StringBuilder sb = new StringBuilder();
        sb.append(arr[0] + "?");
        String paramarr[] = arr[1].split("&");
        // Rebuilds the query from known parameters only. flag keeps its original text, and the
        // others get fresh values from AdConfig, AdDeviceInfo and the arguments. Any other
        // parameter is dropped. Prefixes are tested in this branch order, so "oslevel=3" becomes
        // "os=0". flag is matched case-sensitively, the rest in lower case.
        for (String param : paramarr) {
            if (param.trim().startsWith("flag")) {
                sb.append(param + "&");
            } else if (param.trim().toLowerCase().startsWith("os")) {
                sb.append("os=0&");
            } else if (param.trim().toLowerCase().startsWith("cver")) {
                sb.append("cver=" + AdConfig.clientVersion + "&");
            } else if (param.trim().toLowerCase().startsWith("actionflag")) {
                sb.append("actionflag=" + actionflag + "&");
            } else if (param.trim().toLowerCase().startsWith("cid")) {
                sb.append("cid=" + AdDeviceInfo.clientId + "&");
            } else if (param.trim().toLowerCase().startsWith("sdk")) {
                sb.append("sdk=" + AdDeviceInfo.sdk + "&");
            } else if (param.trim().toLowerCase().startsWith("model")) {
                sb.append("model=" + AdDeviceInfo.model + "&");
            } else if (param.trim().toLowerCase().startsWith("contype")) {
                sb.append("contype=" + AdDeviceInfo.connectionType + "&");
            } else if (param.trim().toLowerCase().startsWith("loc")) {
                sb.append("loc=" + AdDeviceInfo.location + "&");
            } else if (param.trim().toLowerCase().startsWith("lat")) {
                sb.append("lat=" + AdDeviceInfo.latitude + "&");
            } else if (param.trim().toLowerCase().startsWith("lng")) {
                sb.append("lng=" + AdDeviceInfo.longitude + "&");
            } else if (param.trim().toLowerCase().startsWith("key")) {
                // The key argument becomes encryptParams' position word. Because of the time and
                // random words, each call yields a different value.
                sb.append("key=" + encryptParams(key, AdConfig.appId, AdDeviceInfo.deviceHash) + "&");
            }
        }
        if (sb.charAt(sb.length() - 1) == '&'){
        	sb.delete(sb.lastIndexOf("&"), sb.length());
        }
        return sb.toString();
    }


    /**
     * 把流转换成字符串
     */
    public static String streamToString(InputStream is) {
        AdSdkUtils.logInfo(AdSdkUtils.logTag, "StreamToString(InputStream is)");
        String result = "";
        if (is == null) {
            return result;
        }
        // Reads UTF-8 through an 8 KB buffer. Each line is trimmed and joined with no separator,
        // so " a \n b " yields "ab". A read error keeps the lines read so far, and the stream is
        // closed here.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is,
                Charset.forName("utf-8")), 8 * 1024);
        String line = null;
        StringBuilder sb = new StringBuilder();
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line.trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        result = sb.toString();
        return result;
    }

    /**
     * 根据文件路径获取文件名
     */
    public static String getFileName(String filePath) {
        int start = filePath.lastIndexOf("/");
        // Lower-casing runs before the replace, so "/sd/Ads.XML" gives "ads". Every ".xml" in the
        // name is removed, and a path with no '/' is used whole.
        return filePath.substring(start + 1).toLowerCase().replace(".xml", "");
    }

    /**
     * 填充请求参数
     */
    public static Map buildPostHeadParams(final AdRequest param) {
        AdSdkUtils.logInfo(AdSdkUtils.logTag,
                "getPostHeadDataParams(param p) ");
        // Every value is a String: byte fields become decimal text and coordinates use
        // Double.toString. The key is rebuilt on each call, so two maps for the same request
        // differ in key.
        Map tmpMap = new HashMap();
        Log.i("adsdk", "LastPosition:" + param.getLastPosition());
        tmpMap.put("key", encryptParams(param.getLastPosition(),param.getAppId(),
        		param.getDeviceHash()));
        tmpMap.put("cid", param.getClientId());
        tmpMap.put("os", Byte.toString(param.getOs()));
        tmpMap.put("model", param.getModel());
        tmpMap.put("sdk", param.getSdk());
        tmpMap.put("opid", Byte.toString(param.getOperatorId()));
        tmpMap.put("cver", param.getClientVersion());
        tmpMap.put("contype", Byte.toString(param.getConnectionType()));
        tmpMap.put("loc", Byte.toString(param.getLocation()));
        tmpMap.put("lat", Double.toString(param.getLatitude()));
        tmpMap.put("lng", Double.toString(param.getLongitude()));
        tmpMap.put("adtype", Byte.toString(param.getAdType()));
        return tmpMap;
    }

    /**
     * 讲base64编码串转换成Bitmap
     */
    public static Bitmap decodeBase64Bitmap(String base64) {
        byte[] binaryData = Base64.decodeBase64(base64.getBytes());
        Bitmap bitmap = null;
        BitmapFactory.Options ops = new BitmapFactory.Options();
        // RGB_565 drops alpha and stores two bytes per pixel. decodeByteArray returns null when
        // the bytes are not a decodable image.
        ops.inPreferredConfig = Bitmap.Config.RGB_565;
        ops.inPurgeable = true;
        ops.inInputShareable = true;
        bitmap = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length,
                ops);
        return bitmap;
    }

    /**
     * 写本地文件 模式：MODE_PRIVATE 追加方式：false
     */
    public static void writeFile(Context context, String fileName, String value) {
        FileOutputStream outStream = null;
        OutputStreamWriter writer = null;
        try {
            // 获得文件输出流
            outStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            writer = new OutputStreamWriter(outStream);

            // 将字符串写入到文件中
            writer.write(value);
            writer.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
                if (writer != null) {
                    writer.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

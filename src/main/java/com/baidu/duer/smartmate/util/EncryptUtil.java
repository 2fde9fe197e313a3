/*
 * Reversibly encodes strings by inverting every bit of their UTF-8 bytes and Base64-encoding the
 * result, with decryptFromBase64 undoing both steps in reverse order, and separately computes
 * lowercase MD5 hex digests.
 */
package com.baidu.duer.smartmate.util;

import com.baidu.duer.libcore.util.encrypt.Base64Utils;
import com.elvishew.xlog.XLog;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class EncryptUtil {

    public static String encryptToBase64(String str) {
        String encryptStr = null;
        byte[] encryptByte = getUtf8Bytes(str);
        for (int i = 0; i < encryptByte.length; i++) {
            // XOR with all ones flips all eight bits of each byte, e.g. 0x41 becomes 0xBE; doing
            // it twice restores the byte, which decryptFromBase64 depends on.
            encryptByte[i] = (byte) (encryptByte[i] ^ 0xFFFFFFFF);
        }
        try {
            encryptStr = Base64Utils.encode(encryptByte);
        } catch (Exception e) {
            // Encoding failures are logged and the method returns null.
            XLog.tag("EncryptUtil").e(e.toString());
        }
        return encryptStr;
    }

    public static String decryptFromBase64(String encryptStr) {
        String origin = null;
        byte[] origianByte = null;
        try {
            origianByte = Base64Utils.decode(encryptStr);
        } catch (Exception e) {
            // Input that Base64Utils cannot decode returns null before any inversion.
            return null;
        }
        if (origianByte != null) {
            for (int i = 0; i < origianByte.length; i++) {
                origianByte[i] = (byte) (origianByte[i] ^ 0xFFFFFFFF);
            }
        }
        origin = new String(origianByte);
        return origin;
    }

    private static byte[] getUtf8Bytes(final String data) {
        byte[] ret;
        try {
            ret = data.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("the charset is invalid");
        }
        return ret;
    }

    public static String md5Hex(String str) {
        try {
            final char[] hexDigits =
                    {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                            'A', 'B', 'C', 'D', 'E', 'F'};
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            byte[] m = md.digest();
            int j = m.length;
            char[] buf = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = m[i];
                // The shift binds before the mask, so the high nibble comes out right even for
                // negative bytes: 0xA7 sign-extends, shifts and masks to 0xA, the low nibble gives
                // 7, and "A7" becomes "a7" after lowercasing; 16 digest bytes give 32 characters.
                buf[k++] = hexDigits[byte0 >>> 4 & 0xf];
                buf[k++] = hexDigits[byte0 & 0xf];
            }
            String result = new String(buf).toLowerCase();
            return result;
        } catch (Exception e) {
            XLog.tag("EncryptUtil").e("md5 fail");
            // Failure yields an empty string, not null.
            return "";
        }
    }
}

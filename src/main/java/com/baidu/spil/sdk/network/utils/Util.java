package com.baidu.spil.sdk.network.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Derives the uid the speaker registers under from the account uid and the device id.
 */
public class Util {

    /**
     * Lowercase hex MD5 of the UTF-8 bytes: "abc" gives "900150983cd24fb0d6963f7d28e17f72".
     */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("utf-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The same digest as hash, under the name the BLE pairing uses.
     */
    public static String encodeUid(String uid) {
        return hash(uid);
    }
}

/*
 * Wraps javax.crypto Cipher for one-shot symmetric encryption and decryption, and MessageDigest
 * for MD5 hex strings. The byte[] overloads build a SecretKeySpec for the named algorithm and get
 * a Cipher for the full transformation string. They initialise it with or without an IV and run
 * doFinal on the whole content. The String overloads only turn password and iv into bytes and
 * delegate. encrypt and decrypt differ only in mode, so a round trip needs the same algorithm,
 * transformation, key and IV on both sides.
 */
package com.baidu.speech.spil.sdk.comm.utils;

import android.annotation.SuppressLint;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CipherUtil {

    @SuppressLint("TrulyRandom")
    public static byte[] encrypt(String algorithm, String transformation,
                                 byte[] keyBytes, byte[] iv, byte[] content) throws Exception {
        byte[] encryptedText;
        // algorithm names only the key type, such as AES, while transformation picks the mode and
        // padding, such as AES/CBC/PKCS5Padding; the two must agree.
        SecretKeySpec key = new SecretKeySpec(keyBytes, algorithm);
        Cipher cipher = Cipher.getInstance(transformation);

        // With no IV the cipher is initialised with the key alone, so decrypt must get the same
        // null or the same IV that encrypt had.
        if (null != iv) {
            IvParameterSpec spec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, key, spec);

        } else {
            cipher.init(Cipher.ENCRYPT_MODE, key);
        }

        // doFinal processes all content in one call; a bad key, padding or parameter throws and
        // reaches the caller.
        encryptedText = cipher.doFinal(content);

        return encryptedText;
    }

    /**
     * encrypt
     *
     * @param content  encrypt content
     * @param password password
     * @return byte[]
     * @throws Exception exception
     */
    public static byte[] encrypt(String algorithm, String transformation,
                                 String password, String iv, byte[] content) throws Exception {


        // The key comes from password.getBytes() in the platform charset, so 16 ASCII characters
        // give 16 bytes, a 128-bit AES key. A null password leaves keyBytes null, which
        // SecretKeySpec rejects with IllegalArgumentException.
        byte[] keyBytes = null;
        if (null != password) {
            keyBytes = password.getBytes();
        }

        byte[] ivBytes = null;
        if (null != iv) {
            ivBytes = iv.getBytes();
        }

        return encrypt(algorithm, transformation, keyBytes, ivBytes, content);

    }


    public static byte[] decrypt(String algorithm, String transformation,
                                 byte[] keyBytes, byte[] iv, byte[] content) throws Exception {

        byte[] encryptedText;
        SecretKeySpec key = new SecretKeySpec(keyBytes, algorithm);

        Cipher cipher = Cipher.getInstance(transformation);

        if (null != iv) {
            IvParameterSpec spec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, key, spec);

        } else {
            cipher.init(Cipher.DECRYPT_MODE, key);
        }

        encryptedText = cipher.doFinal(content);

        return encryptedText;
    }

    /**
     * decrypt
     *
     * @param content  decrypt content
     * @param password password
     * @return byte[]
     * @throws Exception exception
     */
    public static byte[] decrypt(String algorithm, String transformation,
                                 String password, String iv, byte[] content) throws Exception {

        byte[] keyBytes = null;
        if (null != password) {
            keyBytes = password.getBytes();
        }

        byte[] ivBytes = null;
        if (null != iv) {
            ivBytes = iv.getBytes();
        }

        return decrypt(algorithm, transformation, keyBytes, ivBytes, content);
    }


    /**
     * Returns the MD5 digest as hex with no separator, so the 16 digest bytes give 32 characters.
     */
    public static String toMd5(byte[] bytes, boolean toUpperCase) {
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            algorithm.update(bytes);
            byte[] messageDigest = algorithm.digest();

            return toHexString(messageDigest, "", toUpperCase);
        } catch (NoSuchAlgorithmException nsae) {
            throw new RuntimeException(nsae);
        }
    }

    @SuppressLint("DefaultLocale")
    private static String toHexString(byte[] bytes, String separator, boolean toUpperCase) {
        StringBuilder hexString = new StringBuilder();
        for (byte aByte : bytes) {
            // Masking with 0xFF stops sign extension, so byte -1 gives ff, not ffffffff. Byte 0x0A
            // gives a, which is padded below to 0a.
            String hex = Integer.toHexString(0xFF & aByte);
            if (toUpperCase) {
                hex = hex.toUpperCase();
            }
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex).append(separator);
        }
        return hexString.toString();
    }
}

package com.baidu.duer.smartmate.duerlink.utils;

import com.baidu.duer.libcore.util.encrypt.Base64Utils;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    /**
     * 用AES算法对数据进行加密
     * AES+CBC+PKCS5Padding
     * @param data Bytes to encrypt
     * @param iv Initial vector
     * @param key Key
     * @return Encrypted data in String (BASE64 encoding)
     */
    public static String encryptAes(byte[] data, byte[] iv, byte[] key) throws Exception {
        // The IV must be 16 bytes (the AES block size) and the key 16, 24 or 32 bytes, or init
        // throws. The same IV and key must reach decryptAes.
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);

        // With PKCS5 padding the output always grows to the next full 16-byte block: 20 bytes in
        // gives 32 out, and 16 bytes in also gives 32.
        byte[] encrypted = cipher.doFinal(data);

        return Base64Utils.encode(encrypted);
    }

    /**
     * 用AES算法对数据进行解密
     * AES+CBC+PKCS5Padding
     * @param encryptedText Encrypted data in String (BASE64 encoding)
     * @param iv Initial vector
     * @param key Key
     * @return data Decrypted data
     */
    public static byte [] decryptAes(String encryptedText, byte[] iv, byte[] key) throws Exception {
        byte [] encrypted = new Base64Utils().decode(encryptedText);

        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);

        // A wrong key or IV fails here only if the padding check fails. Otherwise doFinal returns
        // wrong bytes without an error.
        return cipher.doFinal(encrypted);
    }
}

package com.baidu.speech.spil.sdk.comm.contact.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.baidu.speech.spil.sdk.comm.utils.CipherUtil;
import com.baidu.spil.ai.assistant.util.LogUtil;

/**
 * 手机号解密
 */
public class NumUtils {

    private static final String TAG = NumUtils.class.getSimpleName();

    /**
     * The server sends the account's phone number as Base64 of AES/ECB/PKCS5Padding ciphertext.
     * The key is the first 16 characters of the lower-case hex MD5 of key (the device id). Returns
     * "" when the input is empty or cannot be decrypted.
     */
    public static String decrypt(String num, String key) {
        if (TextUtils.isEmpty(num) || key == null) {
            return "";
        }
        try {
            String password = CipherUtil.toMd5(key.getBytes("UTF-8"), false).substring(0, 16);
            byte[] plain = CipherUtil.decrypt("AES", "AES/ECB/PKCS5Padding", password, null,
                    Base64.decode(num, Base64.DEFAULT));
            return new String(plain, "UTF-8");
        } catch (Exception e) {
            LogUtil.logError(TAG, "decrypt failed " + e);
            return "";
        }
    }
}

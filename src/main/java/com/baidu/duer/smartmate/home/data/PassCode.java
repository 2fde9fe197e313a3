/*
 * Stores and reads a pair of credentials, a pass code and a bduss, as one string in preferences
 * under Config.OAUTH_INFO, and packs or unpacks a three-part composite string. Saving joins the
 * pair with "_" and passes it through EncryptUtil.encryptToBase64 before storing. Reading decrypts
 * with the matching call and splits at the first "_". The composite helpers use "_boformat_" as
 * the separator and never touch the stored value, and the getters return null on empty input or an
 * unexpected part count.
 */
package com.baidu.duer.smartmate.home.data;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.duer.libcore.module.storage.PerfrenceHelper;
import com.baidu.duer.smartmate.Config;
import com.baidu.duer.smartmate.util.EncryptUtil;

public class PassCode {

    private static String keyFormat = "%s_%s";
    private static String compositeFormat = "%s_boformat_%s_boformat_%s";

    /**
     * Returns null when either part is empty; otherwise, for example, "abc" and "xyz" are
     * formatted to "abc_xyz" before encryption.
     */
    private static String buildKey(String passCode, String bduss) {
        String key = null;
        if (!TextUtils.isEmpty(passCode) && !TextUtils.isEmpty(bduss)) {
            String token = String.format(keyFormat, passCode, bduss);
            key = EncryptUtil.encryptToBase64(token);
        }
        return key;
    }

    /**
     * Returns exactly two parts or null. It splits at the first "_", so the second part may itself
     * contain "_".
     */
    private static String[] decryptAndSplit(String storeInfo) {
        if (TextUtils.isEmpty(storeInfo)) return null;
        String token = EncryptUtil.decryptFromBase64(storeInfo);
        if (!TextUtils.isEmpty(token)) {
            String[] array = token.split("_", 2);
            if (array.length == 2) {
                return array;
            }
        }
        return null;
    }

    /**
     * An empty part makes buildKey return null, which storeValue ignores, so the previously stored
     * value stays in place.
     */
    public static void saveCredentials(Context context, String passCode, String bduss) {
        String key = buildKey(passCode, bduss);
        storeValue(context, key);
    }

    /**
     * mateId is not checked, so a null mateId is formatted as the text "null".
     */
    public static String buildComposite(String passCode, String bduss, String mateId) {
        if (TextUtils.isEmpty(passCode) || TextUtils.isEmpty(bduss)) {
            return null;
        }
        return String.format(compositeFormat, passCode, bduss, mateId);
    }

    public static String getFirstPart(String composite) {
        if (TextUtils.isEmpty(composite)) return null;
        String[] splited = splitComposite(composite);
        String toReturn = null;
        if (splited != null && splited.length == 3) {
            toReturn = splited[0];
        }
        return toReturn;
    }

    public static String getSecondPart(String composite) {
        if (TextUtils.isEmpty(composite)) return null;
        String[] splited = splitComposite(composite);
        String toReturn = null;
        if (splited != null && splited.length == 3) {
            toReturn = splited[1];
        }
        return toReturn;
    }

    public static String getThirdPart(String composite) {
        if (TextUtils.isEmpty(composite)) return null;
        String[] splited = splitComposite(composite);
        String toReturn = null;
        if (splited != null && splited.length == 3) {
            toReturn = splited[2];
        }
        return toReturn;
    }

    private static String[] splitComposite(String composite) {
        if (TextUtils.isEmpty(composite)) return null;
        // String.split drops trailing empty strings, so "a_boformat_b_boformat_" (built with an
        // empty mateId) splits into two parts and all three getters return null for it.
        String[] array = composite.split("_boformat_");
        if (array.length == 3) {
            return array;
        }
        return null;
    }

    private static void storeValue(Context context, String value) {
        if (context == null || TextUtils.isEmpty(value)) return;
        PerfrenceHelper.saveString(context, Config.OAUTH_INFO, value);
    }

    /**
     * Returns the part before the first "_" of the decrypted value, or null when nothing is stored
     * or the value does not split into two parts.
     */
    public static String getStoredId(Context context) {
        if (context == null) return null;
        String stored = readStored(context);
        if (!TextUtils.isEmpty(stored)) {
            String[] array = decryptAndSplit(stored);
            String toReturn = null;
            if (array != null && array.length == 2) {
                toReturn = array[0];
            }
            return toReturn;
        }
        return null;
    }

    /**
     * Follows the same steps as getStoredId but returns the second part.
     */
    public static String getStoredToken(Context context) {
        if (context == null) return null;
        String stored = readStored(context);
        if (!TextUtils.isEmpty(stored)) {
            String[] array = decryptAndSplit(stored);
            String toReturn = null;
            if (array != null && array.length == 2) {
                toReturn = array[1];
            }
            return toReturn;
        }
        return null;
    }

    private static String readStored(Context context) {
        return PerfrenceHelper.getString2(context, Config.OAUTH_INFO);
    }

    public static void clearStored(Context context) {
        PerfrenceHelper.remove(context, Config.OAUTH_INFO);
    }

}

/*
 * Helpers for the contact network layer: turning JSON array text into lists of beans with Gson,
 * and finding or removing the current user's own entry in a call-record list. A record counts as
 * the user's own only when both its phone and its net id equal those held by the PhoneAccount
 * singleton. deleteSelf and getSelf both rely on isSelf for that test.
 */
package com.baidu.speech.spil.sdk.comm.contact.net;

import android.text.TextUtils;

import com.baidu.speech.spil.sdk.comm.account.PhoneAccount;
import com.baidu.speech.spil.sdk.comm.contact.bean.CallRecord;
import com.baidu.speech.spil.sdk.comm.utils.CollectionUtil;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class DataUtils {

    private static final String TAG = DataUtils.class.getSimpleName();

    /**
     * Parses json first as an array of JSON objects, then converts each object to clazz with a
     * plain Gson, so every array element must be an object; the result is a new, growable
     * ArrayList.
     */
    public static <T> ArrayList<T> jsonToArrayList(String json, Class<T> clazz) {
        Type type = new TypeToken<ArrayList<JsonObject>>() {
        }.getType();
        Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
        ArrayList<JsonObject> objectArrayList = gson.fromJson(json, type);
        ArrayList<T> arrayList = new ArrayList<>();
        for (JsonObject jsonObject : objectArrayList) {
            arrayList.add(new Gson().fromJson(jsonObject, clazz));
        }
        return arrayList;
    }

    /**
     * Arrays.asList wraps the parsed array in a fixed-size list, so add or remove on the result
     * throws UnsupportedOperationException; clazz must be the array type, for example
     * CallRecord[].class.
     */
    public static <T> List<T> jsonToList(String json, Class<T[]> clazz) {
        return Arrays.asList(new Gson().fromJson(json, clazz));
    }

    /**
     * 删除自己
     */
    public static List<CallRecord> deleteSelf(List<CallRecord> list) {
        // Removes only the first matching record, in place on the given list; null or empty input
        // returns a new empty list instead.
        if (!CollectionUtil.isEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                if (isSelf(list.get(i))) {
                    list.remove(i); // 先找到自己的通话记录，再删除
                    return list;
                }
            }
        } else {
            list = new ArrayList<>();
            return list;
        }
        return list;
    }

    public static CallRecord getSelf(List<CallRecord> list) {
        if (!CollectionUtil.isEmpty(list)) {
            for (CallRecord callRecord : list) {
                if (isSelf(callRecord)) {
                    return callRecord;
                }
            }
            LogUtil.logError(TAG, "not found self ");
            return null;
        }
        return null;
    }

    /**
     * 是否是自己
     */
    public static boolean isSelf(CallRecord callRecord) {
        LogUtil.logError(TAG, "current PhoneAccount " + PhoneAccount.getInstance().toString());
        String phone = callRecord.getPhone();
        callRecord.getName();
        String netId = callRecord.getNetId();
        if (!TextUtils.isEmpty(phone)
                && phone.equals(PhoneAccount.getInstance().getPhone())
                && !TextUtils.isEmpty(netId)
                && netId.equals(PhoneAccount.getInstance().getNetId())) {
            return true;
        }
        return false;
    }
}

package com.baidu.speech.spil.sdk.comm.contact.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.speech.spil.sdk.comm.contact.bean.CallRecord;
import com.baidu.speech.spil.sdk.comm.contact.utils.GsonUtil;
import com.baidu.spil.ai.assistant.ASApplication;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地联系人存储. The contacts are kept as one JSON list in a private preferences file.
 */
public class ContactDao {

    private static final String FILE_NAME = "comm_contact";
    private static final String KEY_CONTACTS = "contacts";

    private static SharedPreferences preferences() {
        return ASApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Every stored contact, in insertion order; an empty list when none is stored.
     */
    public static synchronized List<CallRecord> queryAll() {
        String json = preferences().getString(KEY_CONTACTS, null);
        ArrayList<CallRecord> list = null;
        if (json != null) {
            list = GsonUtil.getGson().fromJson(json, new TypeToken<ArrayList<CallRecord>>() {
            }.getType());
        }
        return list == null ? new ArrayList<CallRecord>() : list;
    }

    /**
     * Appends the records that are not stored yet (same name, phone and netId).
     */
    public static synchronized void insert(List<CallRecord> records) {
        List<CallRecord> all = queryAll();
        for (CallRecord record : records) {
            if (record != null && !all.contains(record)) {
                all.add(record);
            }
        }
        preferences().edit().putString(KEY_CONTACTS, GsonUtil.getGson().toJson(all)).apply();
    }
}

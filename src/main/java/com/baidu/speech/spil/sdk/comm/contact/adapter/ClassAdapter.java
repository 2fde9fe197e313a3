/*
 * Converts between the CallRecord and Contact beans in both directions, and parses a JSON array
 * into Contact objects with Gson. Each conversion copies fields one to one into new objects and
 * keeps the input order.
 */
package com.baidu.speech.spil.sdk.comm.contact.adapter;

import com.baidu.speech.spil.sdk.comm.contact.bean.CallRecord;
import com.baidu.speech.spil.sdk.comm.contact.bean.Contact;
import com.baidu.speech.spil.sdk.comm.utils.CollectionUtil;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClassAdapter {
    public static final String TAG = "ClassAdapter";

    public static List<Contact> adapterContactList(List<CallRecord> callRecordList) {
        List<Contact> contactList = new ArrayList<>();
        if (CollectionUtil.isEmpty(callRecordList)) {
            // An empty input yields Collections.emptyList, which is immutable, so callers cannot
            // add to the result in that case.
            contactList = Collections.emptyList();
        } else {
            for (CallRecord callRecord : callRecordList) {
                Contact contact = new Contact();
                contact.setNickName(callRecord.getName());
                contact.setTelephone(callRecord.getPhone());
                // netId maps to the Contact id and back. Status is copied only in the
                // Contact-to-CallRecord direction.
                contact.setId(callRecord.getNetId());
                contactList.add(contact);
            }
        }
        return contactList;
    }

    public static List<CallRecord> adapterCallRecordList(List<Contact> contactList) {
        List<CallRecord> callRecordList = new ArrayList<>();
        if (CollectionUtil.isEmpty(contactList)) {
            callRecordList = Collections.emptyList();
        } else {
            for (Contact contact : contactList) {

                CallRecord callRecord = new CallRecord();
                callRecord.setName(contact.getNickName());
                callRecord.setPhone(contact.getTelephone());
                callRecord.setStatus(contact.getStatus());
                callRecord.setNetId(contact.getId());
                callRecordList.add(callRecord);
            }
        }
        return callRecordList;
    }

    public static List<Contact> getData(String jsonStr) {
        Gson gson = new Gson();
        List<Contact> list = new ArrayList<>();
        try {
            // The anonymous TypeToken subclass keeps the generic type ArrayList<Contact> so Gson
            // knows the element type, which erasure would otherwise lose.
            Type type = new TypeToken<ArrayList<Contact>>() {
            }.getType();
            LogUtil.logError(TAG, " jsonArrayStr " + jsonStr);
            // If parsing throws, the empty list created above is returned. Gson returns null for
            // null or empty JSON; the size log then throws inside the try and null is returned, so
            // callers may receive either.
            list = gson.fromJson(jsonStr, type);
            LogUtil.logError(TAG, "contact " + list.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}

/*
 * Finds duplicate names and phone numbers among call records. Names count as equal when getPingYin
 * gives the same string for both, and phones only when the strings are equal. Each check takes the
 * head record, gathers later matches, then repeats on the rest of the list. getContactList builds
 * the usual input: the shared contact list plus a record for the current account. The two isValid
 * methods report whether no duplicates were found.
 */
package com.baidu.speech.spil.sdk.comm.utils;

import com.baidu.speech.spil.sdk.comm.account.PhoneAccount;
import com.baidu.speech.spil.sdk.comm.contact.activity.ContactListActivity;
import com.baidu.speech.spil.sdk.comm.contact.bean.CallRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CheckNameUtil {
    /**
     * Counts pairs of records with the same pinyin name. It matches the head against every later
     * record and adds the count for the tail. For names A, A, B, A this gives 2, then 1, then 0,
     * so the result is 3.
     */
    public static int checkName(List<CallRecord> callRecords){
        int index = 0;

        if(callRecords.isEmpty()){
            return 0;
        }
        int length = callRecords.size();
        if(length == 1){
            return 0;
        }

        String name1 = PingYinUtil.getPingYin(callRecords.get(0).getName());

        for (int i = 1;i < length;i++){
            String name2 = PingYinUtil.getPingYin(callRecords.get(i).getName());
            if(name1.equals(name2)){
                index++;
            }
        }
        return index + checkName(callRecords.subList(1,length));
    }

    /**
     * Returns every record whose pinyin name is shared with another, each once, with the matches
     * first and then the head. For A1, B, A2, A3 it gives A2, A3, A1. Null entries are skipped.
     */
    public static List<CallRecord> checkNameList(List<CallRecord> callRecords){
        List<CallRecord> sameNameList = new ArrayList<>();
        // Works on a copy so the removals below leave the caller's list unchanged.
        List<CallRecord> tmpRecords = new ArrayList<>(callRecords);

        if(tmpRecords.isEmpty()){
            return Collections.emptyList();
        }
        int length = tmpRecords.size();
        if(length == 1){
            return Collections.emptyList();
        }

        if(tmpRecords.get(0) == null){
            return checkNameList(tmpRecords.subList(1, length));
        }
        String name1 = PingYinUtil.getPingYin(tmpRecords.get(0).getName());

        for (int i = 1;i < tmpRecords.size();i++){
            CallRecord record = tmpRecords.get(i);
            if(record == null){
                continue;
            }

            String name2 = PingYinUtil.getPingYin(record.getName());
            if(name1.equals(name2)){
                sameNameList.add(record);
                // Removing the match keeps it out of later groups; i-- rechecks the index that the
                // next element shifted into.
                tmpRecords.remove(i);
                i--;
            }
        }

        if(sameNameList.size() > 0){
            sameNameList.add(tmpRecords.get(0));
        }
        // The head stays at index 0, so the tail leaves out both the head and the records already
        // matched.
        sameNameList.addAll(checkNameList(tmpRecords.subList(1, tmpRecords.size())));

        return sameNameList;
    }

    /**
     * Same grouping as checkNameList, keyed on the exact phone string instead of the pinyin name.
     */
    public static List<CallRecord> checkPhoneList(List<CallRecord> callRecords){
        List<CallRecord> samePhoneList = new ArrayList<>();
        List<CallRecord> tmpRecords = new ArrayList<>(callRecords);

        if(tmpRecords.isEmpty()){
            return Collections.emptyList();
        }
        int length = tmpRecords.size();
        if(length == 1){
            return Collections.emptyList();
        }

        if(tmpRecords.get(0) == null){
            return checkPhoneList(tmpRecords.subList(1, length));
        }
        String phone1 = tmpRecords.get(0).getPhone();

        for (int i = 1;i < tmpRecords.size();i++){
            CallRecord record = tmpRecords.get(i);
            if(record == null){
                continue;
            }

            String phone2 = record.getPhone();
            if(phone1.equals(phone2)){
                samePhoneList.add(record);
                tmpRecords.remove(i);
                i--;
            }
        }

        if(samePhoneList.size() > 0){
            samePhoneList.add(tmpRecords.get(0));
        }
        samePhoneList.addAll(checkPhoneList(tmpRecords.subList(1, tmpRecords.size())));

        return samePhoneList;
    }

    public static boolean isNameValid(List<CallRecord> callRecords){
        return CollectionUtil.isEmpty(checkNameList(callRecords));
    }

    public static boolean isPhoneValid(List<CallRecord> callRecords){
        return CollectionUtil.isEmpty(checkPhoneList(callRecords));
    }

    /**
     * Copies the shared contact list, then appends the current account's nickname, phone and net
     * id as one more record, so those details are checked against the contacts.
     */
    public static List<CallRecord> getContactList() {
        List<CallRecord> list = new ArrayList<>();
        list.addAll(ContactListActivity.callRecordList);

        CallRecord self = new CallRecord();
        self.setName(PhoneAccount.getInstance().getNickName());
        self.setPhone(PhoneAccount.getInstance().getPhone());
        self.setNetId(PhoneAccount.getInstance().getNetId());
        list.add(self);
        return list;
    }
}

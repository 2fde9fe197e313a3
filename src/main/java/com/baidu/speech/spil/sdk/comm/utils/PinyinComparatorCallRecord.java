/*
 * Orders CallRecords by the full pinyin of their names from getPingYin, compared as strings; a
 * null record or null name gives an empty key, which sorts first.
 */
package com.baidu.speech.spil.sdk.comm.utils;

import com.baidu.speech.spil.sdk.comm.contact.bean.CallRecord;

import java.util.Comparator;

public class PinyinComparatorCallRecord implements Comparator {

    @Override
    public int compare(Object left, Object right) {
        CallRecord lhs = (CallRecord) left;
        CallRecord rhs = (CallRecord) right;
        String str1 = "";
        String str2 = "";
        if (lhs != null && lhs.getName() != null) {
            str1 = PingYinUtil.getPingYin(lhs.getName()).toLowerCase();
        }
        if (rhs != null && rhs.getName() != null) {
            str2 = PingYinUtil.getPingYin(rhs.getName().toLowerCase());
        }

        // compareTo orders by character code, so upper-case keys come before lower-case ones.
        return str1.compareTo(str2);
    }

}

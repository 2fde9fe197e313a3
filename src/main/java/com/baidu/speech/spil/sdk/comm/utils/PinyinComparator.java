/*
 * Orders PinYinObject items by the first letter that converterToFirstSpell gives for their names,
 * so names starting with the same letter compare equal.
 */
package com.baidu.speech.spil.sdk.comm.utils;

import com.baidu.speech.spil.sdk.comm.contact.bean.PinYinObject;

import java.util.Comparator;

/**
 * 实现接口<br>
 * 排序算法
 *
 * @param <T>
 *            PinYinObject的子类
 */
public class PinyinComparator<T extends PinYinObject> implements Comparator {

    @Override
    public int compare(Object left, Object right) {
        PinYinObject lhs = (PinYinObject) left;
        PinYinObject rhs = (PinYinObject) right;
        String str1 = "";
        String str2 = "";
        if (lhs != null && lhs.getName() != null) {
            // Names of one character, like null items and null names, get an empty key, which
            // sorts before any letter. A longer name such as 王五 gives W.
            if (lhs.getName().length() > 1) {
                str1 = PingYinUtil.converterToFirstSpell(lhs.getName()).substring(0, 1);
            }
        }
        if (rhs != null && rhs.getName() != null) {
            if (rhs.getName().length() > 1) {
                str2 = PingYinUtil.converterToFirstSpell(rhs.getName()).substring(0, 1);
            }
        }

        return str1.compareTo(str2);
    }
}

/*
 * Converts Chinese text to pinyin with pinyin4j. getPingYin spells each Chinese character in full,
 * while converterToFirstSpell keeps only the initial letter. Both leave other characters as they
 * are, and both take the first reading of a character that has several.
 */
package com.baidu.speech.spil.sdk.comm.utils;

import java.io.Serializable;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 普通汉字转换成拼音
 */
public class PingYinUtil implements Serializable {

    /**
     * 中文转拼音
     */
    public static String getPingYin(String inputString) {
        // Output is lower case without tones, with ü written as v, so 绿 gives lv.
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        // inputString must not be null; it is trimmed first, so leading and trailing spaces are
        // dropped.
        char[] input = inputString.trim().toCharArray();
        String output = "";

        try {
            for (int i = 0; i < input.length; i++) {
                // Only the range U+4E00 to U+9FA5 is converted, so 张 San gives zhang San.
                if (Character.toString(input[i]).matches(
                        "[\\u4E00-\\u9FA5]+")) {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(
                            input[i], format);
                    output += temp[0];
                } else{
                    output += Character.toString(input[i]);
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // The catch sits outside the loop, so a format error ends the conversion and returns
            // what was built so far.
            e.printStackTrace();
        }
        return output;
    }


    /**
     * 将字符串中的中文转化为拼音首字母,其他字符不变
     */
    public static String converterToFirstSpell(String inputString) {
        String resultString = "";
        char[] nameChar = inputString.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < nameChar.length; i++) {
            // Any char above 128 is tried, and a char with no reading is kept, so 李a gives La and
            // é stays é.
            if (nameChar[i] > 128) {
                try {
                    String[] spells = PinyinHelper.toHanyuPinyinStringArray(nameChar[i],
                            defaultFormat);
                    resultString += (spells != null && spells.length > 0) ? spells[0].charAt(0) : nameChar[i];
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                resultString += nameChar[i];
            }
        }
        return resultString;
    }
}

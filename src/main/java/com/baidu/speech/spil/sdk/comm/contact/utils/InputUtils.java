package com.baidu.speech.spil.sdk.comm.contact.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * 输入规则与名称、号码的规整
 */
public class InputUtils {

    private static final int NAME_MAX_LENGTH = 10;
    private static final int PHONE_LENGTH = 11;

    /**
     * Names keep Chinese characters, letters and digits only; everything else (spaces, symbols,
     * emoji) is dropped as it is typed. At most maxLength characters.
     */
    public static void setEditTextOnlyChineseWithNumber(EditText editText, int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                String kept = keepNameChars(source.subSequence(start, end).toString());
                return kept.length() == end - start ? null : kept;
            }
        }, new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * 名称输入规则
     */
    public static void setEditTextRule(EditText editText) {
        setEditTextOnlyChineseWithNumber(editText, NAME_MAX_LENGTH);
    }

    /**
     * Digits only, at most 11.
     */
    public static void setEditTextPhone(EditText editText) {
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                String kept = source.subSequence(start, end).toString().replaceAll("[^0-9]", "");
                return kept.length() == end - start ? null : kept;
            }
        }, new InputFilter.LengthFilter(PHONE_LENGTH)});
    }

    /**
     * The name as the input rule would have let it be typed: only Chinese characters, letters and
     * digits, at most 10 of them. For example "张 三!" gives "张三". null stays null.
     */
    public static String updateName(String name) {
        if (name == null) {
            return null;
        }
        String kept = keepNameChars(name);
        return kept.length() > NAME_MAX_LENGTH ? kept.substring(0, NAME_MAX_LENGTH) : kept;
    }

    /**
     * Digits only, without a leading country code: "+86 138-0013-8000" gives "13800138000". null
     * stays null.
     */
    public static String updateNumber(String number) {
        if (number == null) {
            return null;
        }
        String digits = number.replaceAll("[^0-9]", "");
        if (digits.length() > PHONE_LENGTH && digits.startsWith("86")) {
            digits = digits.substring(2);
        }
        return digits;
    }

    /**
     * Cleans the clipboard text before a paste: spaces and dashes are removed.
     */
    public static void updateClipText(Context context) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager == null || !manager.hasPrimaryClip() || manager.getPrimaryClip().getItemCount() == 0) {
            return;
        }
        CharSequence text = manager.getPrimaryClip().getItemAt(0).coerceToText(context);
        if (text != null) {
            manager.setPrimaryClip(ClipData.newPlainText("text", text.toString().replaceAll("[\\s-]", "")));
        }
    }

    /**
     * Display length: a character beyond ASCII (e.g. Chinese) counts 2, any other 1. "ab中" gives 4.
     */
    public static int getLength(String text) {
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            length += text.charAt(i) > 127 ? 2 : 1;
        }
        return length;
    }

    /**
     * Index of the last character whose prefix still fits in maxLength by getLength, or -1 when
     * even the first does not. For maxLength 3 and "ab中d" it gives 1.
     */
    public static int getStringIndex(int maxLength, String text) {
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            length += text.charAt(i) > 127 ? 2 : 1;
            if (length > maxLength) {
                return i - 1;
            }
        }
        return text.length() - 1;
    }

    private static String keepNameChars(String text) {
        return text.replaceAll("[^\\u4E00-\\u9FA5a-zA-Z0-9]", "");
    }
}

/*
 * Limits an EditText to numeric input of at most six characters and reports each change through
 * one registered InputEndListener; nothing is reported until a listener is set.
 */
package com.baidu.speech.spil.sdk.comm.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 验证码输入框：digits only, at most CODE_LENGTH. Every change is reported to afterTextChanged,
 * and input is called once the code is complete.
 */
public class CodeEditView extends EditText {

    public static final int CODE_LENGTH = 6;
    private InputEndListener inputEndListener;

    public CodeEditView(Context context) {
        this(context, null);
    }

    public CodeEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // Longer input, such as a pasted eight-digit string, is cut to six characters before the
        // watcher sees it.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (inputEndListener == null) {
                    return;
                }
                String code = s.toString();
                // afterTextChanged always fires first; input follows only when the text is exactly
                // six characters, and fires again on every later change that leaves it at six.
                inputEndListener.afterTextChanged(code);
                if (code.length() == CODE_LENGTH) {
                    inputEndListener.input(code);
                }
            }
        });
    }

    public void setOnInputEndCallBack(InputEndListener listener) {
        this.inputEndListener = listener;
    }

    /**
     * 清空输入
     */
    public void clearData() {
        // The empty text passes through the watcher, so the listener gets afterTextChanged with an
        // empty string.
        setText("");
    }

    public interface InputEndListener {
        /**
         * 输入完成
         */
        void input(String code);

        void afterTextChanged(String code);
    }
}

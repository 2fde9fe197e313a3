/*
 * EditText that calls InputUtils.updateClipText with its context when the user chooses paste from
 * the text context menu. The normal handling then runs. Every other menu action goes straight to
 * the superclass.
 */
package com.baidu.speech.spil.sdk.comm.widget;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.widget.EditText;

import com.baidu.speech.spil.sdk.comm.contact.utils.InputUtils;

/**
 * 监听粘贴操作的编辑文本控件
 */
@Keep
public class Listen2PasteEditText extends EditText {

    private Context context;

    public Listen2PasteEditText(Context context) {
        super(context);
        this.context = context;
    }

    public Listen2PasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public Listen2PasteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        switch (id) {
            case android.R.id.paste://粘贴
                // Runs before super.onTextContextMenuItem, so the call happens before the paste is
                // applied.
                InputUtils.updateClipText(context);
                break;
        }
        return super.onTextContextMenuItem(id);
    }

}

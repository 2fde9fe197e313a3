/*
 * A radio button whose toggle sets the opposite of the current checked state instead of only
 * checking it, so a group can end up with no button checked.
 */
package com.baidu.spil.ai.assistant.view;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

public class CheckRadioButton extends AppCompatRadioButton {
    public CheckRadioButton(Context context) {
        super(context);
    }

    public CheckRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void toggle() {
        setChecked(!isChecked()); // 重写toggle方法，再次点击时可取消选中
    }
}

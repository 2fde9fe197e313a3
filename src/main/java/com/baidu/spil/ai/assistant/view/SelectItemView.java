/*
 * A row with a title and a checkbox: the title comes from XML, tapping anywhere on the row toggles
 * the checkbox, and the checked state recolors the title. setOnItemClickListener replaces that
 * toggle with the caller's handler and makes the checkbox ignore taps. After that the caller
 * manages the state through setCheck and isChecked.
 */
package com.baidu.spil.ai.assistant.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;

/**
 * Description：选择项View
 */

public class SelectItemView extends LinearLayout implements View.OnClickListener {

    private TextView titleView;

    private CheckBox checkBox;

    public SelectItemView(Context context) {
        super(context);
        initView(context, null);
    }

    public SelectItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);

    }

    public SelectItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.item_select, this, true);
        titleView = (TextView) findViewById(R.id.tv_title);
        checkBox = (CheckBox) findViewById(R.id.checkbox);

        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.SelectItemView);
        // Index 0 of the SelectItemView styleable is the title; when the attribute is absent
        // getString returns null and the title shows empty.
        String title = attr.getString(0);
        titleView.setText(title);
        attr.recycle();

        this.setOnClickListener(this);

        // The color changes only when the checked state changes, so the title keeps the layout's
        // color until the first toggle.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    titleView.setTextColor(getContext().getResources().getColor(R.color.common_content_text));
                } else {
                    titleView.setTextColor(getContext().getResources().getColor(R.color.common_text_dark_gray));
                }
            }
        });
    }

    /**
     * Runs only until setOnItemClickListener replaces it, since a view holds a single click
     * listener.
     */
    @Override
    public void onClick(View view) {
        // 切换选中状态
        if (checkBox.isChecked()) {
            checkBox.setChecked(false);
        } else {
            checkBox.setChecked(true);
        }
    }

    /**
     * setChecked fires the color listener only when the value differs from the current state.
     */
    public void setCheck(boolean checked) {
        checkBox.setChecked(checked);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.setOnClickListener(listener);
        checkBox.setClickable(false);
    }
}

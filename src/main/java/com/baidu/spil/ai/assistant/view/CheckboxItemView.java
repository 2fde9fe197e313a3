/*
 * Shows a clickable row with a title and a check box; a click anywhere on the row flips the box.
 * Constructors that get an AttributeSet read the title from the CheckboxItemView styleable before
 * inflating, so initViews can set it. The context-only constructor skips that step and shows an
 * empty title. isItemChecked reports the box state to callers.
 */
package com.baidu.spil.ai.assistant.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;

public class CheckboxItemView extends RelativeLayout implements View.OnClickListener {
    private String titleText;
    private String descriptionText;

    private TextView titleView;
    private CheckBox checkBox;

    public CheckboxItemView(Context context) {
        super(context);
        initViews();
    }

    public CheckboxItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initViews();
    }

    public CheckboxItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initViews();
    }

    /**
     * Indices follow the order of the CheckboxItemView styleable: 1 is read as the title and 0 as
     * the description. recycle returns the pooled TypedArray, so no reads may follow it.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CheckboxItemView);
        this.titleText = typedArray.getString(1);
        this.descriptionText = typedArray.getString(0);

        typedArray.recycle();
    }

    private void initViews() {
        // With attachToRoot true the returned view is this layout, so the lookups search its
        // inflated children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.checkbox_item_view, this, true);

        titleView = (TextView) view.findViewById(R.id.item_title);
        checkBox = (CheckBox) view.findViewById(R.id.item_description);

        if (!TextUtils.isEmpty(this.titleText)) {
            titleView.setText(this.titleText);
        } else {
            titleView.setText("");
        }

        setOnClickListener(this);
    }

    public boolean isItemChecked() {
        return checkBox.isChecked();
    }

    @Override
    public void onClick(View v) {
        // Flips the box on each row click, the same as setChecked(!isChecked()).
        if (checkBox.isChecked()) {
            checkBox.setChecked(false);
        } else {
            checkBox.setChecked(true);
        }
    }
}

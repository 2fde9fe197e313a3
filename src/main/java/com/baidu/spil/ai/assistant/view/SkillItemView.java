/*
 * Icon-and-title item inflated from skill_item_view, with both values optionally given as XML
 * attributes. Attribute constructors call readAttributes before initViews, so the fields are set
 * when initViews applies them. The context-only constructor leaves both fields null.
 */
package com.baidu.spil.ai.assistant.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;

public class SkillItemView extends RelativeLayout {

    private Drawable icon;
    private String title;
    private TextView titleView;
    private ImageView iconView;

    public SkillItemView(Context context) {
        super(context);
        initViews();
    }

    public SkillItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initViews();
    }

    public SkillItemView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        readAttributes(context, attrs);
        initViews();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SkillItemView);
        // Position 0 of the SkillItemView styleable is the icon and position 1 the title.
        this.icon = array.getDrawable(0);
        this.title = array.getString(1);
        array.recycle();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.skill_item_view, this, true);

        this.titleView = (TextView) view.findViewById(R.id.item_title);
        this.iconView = (ImageView) view.findViewById(R.id.item_icon);

        if (!TextUtils.isEmpty(this.title)) {
            this.titleView.setText(this.title);
        } else {
            // Unlike the icon, a missing or empty title is not left to the layout: the title text
            // is reset to empty, so any placeholder text in skill_item_view never shows.
            this.titleView.setText("");
        }

        if (this.icon != null) {
            this.iconView.setImageDrawable(this.icon);
        }
    }
}

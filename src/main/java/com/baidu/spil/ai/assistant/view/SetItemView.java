/*
 * A settings row with an optional icon, title, description and arrow, set up from XML attributes.
 * The two- and three-argument constructors read the attributes into fields first, and initView
 * then inflates the layout and hides each optional part whose attribute is missing. The
 * one-argument constructor skips the read, so that row shows only an empty title. setDescription
 * can show a description later.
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

/**
 * @description: 设置项
 */
public class SetItemView extends RelativeLayout {

    private ImageView iconView;
    private TextView titleView;
    private ImageView arrowView;
    private TextView descriptionView;

    private Drawable icon;
    private String title;
    private Drawable arrow;
    private String description;

    public SetItemView(Context context) {
        super(context);
        initView();
    }

    public SetItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initView();
    }

    public SetItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initView();
    }

    /**
     * Indexes 1 to 3 give the icon, title and arrow and index 0 the description; attributes that
     * are not set come back as null.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.SetItemView);
        icon = attr.getDrawable(1);
        title = attr.getString(2);
        arrow = attr.getDrawable(3);
        description = attr.getString(0);
        attr.recycle();
    }

    /**
     * Reads the fields filled by readAttributes, so it has to run after it.
     */
    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.set_item_view, this, true);
        iconView = (ImageView) view.findViewById(R.id.item_icon);
        arrowView = (ImageView) view.findViewById(R.id.item_arrow);
        titleView = (TextView) view.findViewById(R.id.item_title);
        descriptionView = (TextView) view.findViewById(R.id.item_description);

        if (null != icon) {
            iconView.setImageDrawable(icon);
        } else {
            iconView.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            // A null or empty title becomes an empty string rather than keeping the layout's own
            // text.
            titleView.setText("");
        }

        if (null != arrow) {
            arrowView.setImageDrawable(arrow);
        } else {
            arrowView.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(description)) {
            descriptionView.setVisibility(VISIBLE);
            // The description's gravity is changed only when no arrow is shown.
            if (null == arrow) {
                descriptionView.setGravity(11);
            }
            descriptionView.setText(description);
        } else {
            descriptionView.setVisibility(GONE);
        }
    }

    /**
     * Always makes the description visible, even for an empty string, and keeps the gravity chosen
     * in initView.
     */
    public void setDescription(String description) {
        descriptionView.setVisibility(VISIBLE);
        descriptionView.setText(description);
    }
}

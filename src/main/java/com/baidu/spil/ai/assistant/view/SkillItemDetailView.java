/*
 * Detail row with an icon, a title and a tips line, inflated from skill_item_detail_view. Values
 * can arrive two ways: XML attributes read in the constructor and applied once by initViews, or
 * the public setters. The setters write to the child views directly and override whatever the
 * attributes set. Because initViews runs in every constructor, the view references are non-null
 * before any setter can be called.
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

public class SkillItemDetailView extends RelativeLayout {

    private Drawable icon;
    private String title;
    private String tips;
    private TextView titleView;
    private ImageView iconView;
    private TextView tipsView;

    public SkillItemDetailView(Context context) {
        super(context);
        initViews();
    }

    public SkillItemDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initViews();
    }

    public SkillItemDetailView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        readAttributes(context, attrs);
        initViews();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SkillDetailItemView);
        // Reads from the SkillDetailItemView styleable, where position 0 is the icon, 2 the title
        // and 1 the tips; empty or missing strings are later ignored.
        this.icon = array.getDrawable(0);
        this.title = array.getString(2);
        this.tips = array.getString(1);
        array.recycle();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.skill_item_detail_view, this, true);

        this.titleView = (TextView) view.findViewById(R.id.item_title);
        this.iconView = (ImageView) view.findViewById(R.id.item_icon);
        this.tipsView = (TextView) view.findViewById(R.id.item_tips);

        if (!TextUtils.isEmpty(this.title)) {
            this.titleView.setText(this.title);
        }

        if (!TextUtils.isEmpty(this.tips)) {
            this.tipsView.setText(this.tips);
        }

        if (this.icon != null) {
            this.iconView.setImageDrawable(this.icon);
        }
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    /**
     * TextView.setText takes the int as a string resource id, not as a number to display.
     */
    public void setTitle(int id) {
        this.titleView.setText(id);
    }

    public void setTips(String tips) {
        this.tipsView.setText(tips);
    }

    public void setTips(int id) {
        this.tipsView.setText(id);
    }

    public void setIcon(Drawable icon) {
        this.iconView.setImageDrawable(icon);
    }

    /**
     * Resolves the drawable resource id through this view's resources before showing it.
     */
    public void setIcon(int id) {
        this.iconView.setImageDrawable(getResources().getDrawable(id));
    }
}

/*
 * List row with an icon, a title and a description, inflated from skill_list_item_view. When
 * attributes are available, they are read into fields first. initViews then copies each non-null
 * value into the matching child view. Without attributes nothing is copied, and the layout's
 * content is shown as is.
 */
package com.baidu.spil.ai.assistant.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;

public class SkillListItemView extends RelativeLayout {

    private Drawable icon;
    private String title;
    private String description;
    private ImageView iconView;
    private TextView titleView;
    private TextView descriptionView;

    public SkillListItemView(Context context) {
        super(context);
        initViews();
    }

    public SkillListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initViews();
    }

    public SkillListItemView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        readAttributes(context, attrs);
        initViews();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SkillListItemView);
        // SkillListItemView styleable positions are 0 for the icon, 1 for the description and 2
        // for the title. For example, a title attribute is read with getString(2) and ends up in
        // titleView.
        this.icon = array.getDrawable(0);
        this.title = array.getString(2);
        this.description = array.getString(1);
        array.recycle();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.skill_list_item_view, this, true);

        this.iconView = (ImageView) view.findViewById(R.id.item_icon);
        this.titleView = (TextView) view.findViewById(R.id.item_title);
        this.descriptionView = (TextView) view.findViewById(R.id.item_description);

        if (this.icon != null) {
            this.iconView.setImageDrawable(this.icon);
        }

        // The null test lets an empty string through, which replaces the layout text with nothing;
        // only an attribute that was never set keeps the default.
        if (this.title != null) {
            this.titleView.setText(this.title);
        }

        if (this.description != null) {
            this.descriptionView.setText(description);
        }
    }
}

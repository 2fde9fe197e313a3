/*
 * Item view with an icon and a title, inflated from device_brand_item_v2_view, whose values can
 * come from XML attributes. The two attribute-aware constructors call readAttributes before
 * initViews, because initViews copies the icon and titleText fields into the child views. The
 * one-argument constructor skips reading, so both fields stay null and the layout's own content is
 * kept.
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

public class DeviceBrandItemV2View extends RelativeLayout {
    private Drawable icon;
    private String titleText;
    private ImageView iconView;
    private TextView titleView;

    public DeviceBrandItemV2View(Context context) {
        super(context);
        initViews();
    }

    public DeviceBrandItemV2View(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);
        initViews();
    }

    public DeviceBrandItemV2View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readAttributes(context, attrs);
        initViews();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DeviceBrandItemViewV2);
        // Indexes 0 and 1 are positions in the DeviceBrandItemViewV2 styleable array, and an unset
        // attribute comes back null. recycle returns the TypedArray to the framework pool, so it
        // must not be read afterwards.
        this.icon = array.getDrawable(0);
        this.titleText = array.getString(1);
        array.recycle();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.device_brand_item_v2_view, this, true);

        this.iconView = (ImageView) view.findViewById(R.id.item_icon);
        this.titleView = (TextView) view.findViewById(R.id.item_title);

        if (this.icon != null) {
            this.iconView.setImageDrawable(this.icon);
        }

        if (this.titleText != null) {
            this.titleView.setText(this.titleText);
        }
    }
}

/*
 * Item view showing an icon, a title and a description from device_item_view, optionally filled
 * from XML attributes. Constructors that receive attributes first read them into fields. initViews
 * then inflates the layout and pushes any supplied values into the child views. The context-only
 * constructor leaves the fields null, so the layout defaults stay.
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

public class DeviceItemView extends RelativeLayout {

    private Drawable icon;
    private String title;
    private String description;
    private ImageView iconView;
    private TextView titleView;
    private TextView descriptionView;

    public DeviceItemView(Context context) {
        super(context);
        initViews();
    }

    public DeviceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initViews();
    }

    public DeviceItemView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        readAttributes(context, attrs);
        initViews();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DeviceItemView);
        // In the DeviceItemView styleable array, position 0 is the icon, 1 the description and 2
        // the title, so title and description are not read in index order.
        this.icon = array.getDrawable(0);
        this.title = array.getString(2);
        this.description = array.getString(1);
        array.recycle();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.device_item_view, this, true);

        this.iconView = (ImageView) view.findViewById(R.id.item_icon);
        this.titleView = (TextView) view.findViewById(R.id.item_title);
        this.descriptionView = (TextView) view.findViewById(R.id.item_description);

        if (this.icon != null) {
            this.iconView.setImageDrawable(this.icon);
        }

        // TextUtils.isEmpty treats both null and an empty string as absent, so title="" in XML
        // leaves the layout text untouched rather than blanking it.
        if (!TextUtils.isEmpty(this.title)) {
            this.titleView.setText(this.title);
        }

        if (!TextUtils.isEmpty(this.description)) {
            this.descriptionView.setText(description);
        }
    }
}

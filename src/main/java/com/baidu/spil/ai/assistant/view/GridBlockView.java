/*
 * Grid cell with an avatar image, a title and a description, inflated from grid_block and
 * optionally filled from XML attributes. Attribute constructors load the values before initViews,
 * which copies them into the child views found by id. With only a context, no attributes are read
 * and the layout's defaults remain.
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

public class GridBlockView extends RelativeLayout {
    private Drawable avatar;
    private String title;
    private String description;
    private ImageView avatarView;
    private TextView titleView;
    private TextView descriptionView;

    public GridBlockView(Context context) {
        super(context);
        initViews();
    }

    public GridBlockView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);
        initViews();
    }

    public GridBlockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readAttributes(context, attrs);
        initViews();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.GridBlockView);
        // In the GridBlockView styleable array, index 1 is the avatar, 0 the title and 2 the
        // description; missing attributes come back null.
        this.avatar = array.getDrawable(1);
        this.title = array.getString(0);
        this.description = array.getString(2);
        array.recycle();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.grid_block, this, true);

        this.avatarView = (ImageView) view.findViewById(R.id.grid_avatar);
        this.titleView = (TextView) view.findViewById(R.id.grid_title);
        this.descriptionView = (TextView) view.findViewById(R.id.grid_description);

        if (this.avatar != null) {
            this.avatarView.setImageDrawable(this.avatar);
        }

        // Only null is skipped here, so an attribute set to an empty string clears the layout's
        // text, unlike the views that test with TextUtils.isEmpty.
        if (this.title != null) {
            this.titleView.setText(this.title);
        }

        if (this.description != null) {
            this.descriptionView.setText(this.description);
        }
    }
}

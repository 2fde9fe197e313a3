/*
 * An item view that inflates the res_item_column_2 layout and exposes its title, subtitle and
 * series count, plus the image view for callers to fill.
 */
package com.baidu.spil.ai.assistant.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.util.NumUtil;

public class ResItem2 extends ConstraintLayout {
    private static final String TAG = ResItem2.class.getSimpleName();

    private ImageView imageView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView seriesCountView;

    public ResItem2(Context context) {
        super(context);
        initView(context, null);
    }

    public ResItem2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ResItem2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Every constructor runs this, so the four view fields are set before any setter is used.
     */
    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.res_item_column_2, this, true);
        imageView = (ImageView) findViewById(R.id.image);
        titleView = (TextView) findViewById(R.id.tv_item_title);
        subtitleView = (TextView) findViewById(R.id.tv_item_subtitle);
        seriesCountView = (TextView) findViewById(R.id.tv_series_count);
    }

    public void setTitles(String title, String subtitle) {
        titleView.setText(title);
        subtitleView.setText(subtitle);
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Unlike ResItem1.setStats, the count goes through NumUtil.formatCount before 集 is appended,
     * and no icon is set.
     */
    public void setCount(int count) {
        String countText = NumUtil.formatCount(count) + "集";
        seriesCountView.setText(countText);
    }
}

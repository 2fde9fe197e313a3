/*
 * An item view that inflates the res_item_column_1 layout and exposes setters for its title,
 * subtitle and statistics, plus the image view so callers can load a picture into it. setStats
 * formats the play count with NumUtil and adds a leading icon to both statistic labels. It also
 * appends 集 to the series count.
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
import com.baidu.spil.ai.assistant.util.Utils;

public class ResItem1 extends ConstraintLayout {
    private static final String TAG = ResItem1.class.getSimpleName();

    private ImageView imageView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView playTimesView;
    private TextView seriesCountView;

    public ResItem1(Context context) {
        super(context);
        initView(context, null);
    }

    public ResItem1(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ResItem1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Every constructor calls this, so all view fields are set once construction finishes and
     * before any setter runs.
     */
    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.res_item_column_1, this, true);
        imageView = (ImageView) findViewById(R.id.image);
        titleView = (TextView) findViewById(R.id.tv_item_title);
        subtitleView = (TextView) findViewById(R.id.tv_item_subtitle);
        playTimesView = (TextView) findViewById(R.id.tv_play_times);
        seriesCountView = (TextView) findViewById(R.id.tv_series_count);
    }

    public void setTitles(String title, String subtitle) {
        titleView.setText(title);
        subtitleView.setText(subtitle);
    }

    /**
     * Each call sets the icons and the 5 dp padding again, so it can be repeated on a reused item.
     */
    public void setStats(int playTimes, int seriesCount) {
        playTimesView.setText(NumUtil.formatCount(playTimes));
        playTimesView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.resource_play_count), null, null, null);
        playTimesView.setCompoundDrawablePadding(Utils.dpToPx(getContext(), 5.0F));
        // The series count is shown as the raw integer plus 集, while the play count goes through
        // NumUtil.formatCount.
        seriesCountView.setText(String.valueOf(seriesCount) + "集");
        seriesCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.resource_count), null, null, null);
    }

    /**
     * Returned so callers can load an image into it; this view sets no image itself.
     */
    public ImageView getImageView() {
        return imageView;
    }
}

/*
 * Uses the same res_item_column_2 layout and setters as ResItem2 but gives the image a fixed 96 dp
 * square size in code. The constraint helpers build the image's layout params anew on each call,
 * so only the settings of the latest call apply.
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

public class ResItem3 extends ConstraintLayout {
    private static final String TAG = ResItem3.class.getSimpleName();

    private ImageView imageView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView seriesCountView;

    public ResItem3(Context context) {
        super(context);
        initView(context, null);
    }

    public ResItem3(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ResItem3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.res_item_column_2, this, true);
        imageView = (ImageView) findViewById(R.id.image);

        // The new params replace whatever constraints the layout gave the image, so after
        // construction it has a 96 dp size and no constraints until a helper below sets some.
        ConstraintLayout.LayoutParams layoutParams = getItemLayoutParams();
        imageView.setLayoutParams(layoutParams);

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

    public void setCount(int count) {
        String countText = NumUtil.formatCount(count) + "集";
        seriesCountView.setText(countText);
    }

    /**
     * Sets leftToLeft to 0, which is ConstraintLayout's PARENT_ID, tying the image's left edge to
     * the parent; a top constraint from an earlier call is dropped.
     */
    public void clearLeftConstraint() {
        ConstraintLayout.LayoutParams layoutParams = getItemLayoutParams();
        layoutParams.leftToLeft = 0;
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * Ties both the left and top edges of the image to the parent, since PARENT_ID is 0.
     */
    public void clearLeftAndTopConstraints() {
        ConstraintLayout.LayoutParams layoutParams = getItemLayoutParams();
        layoutParams.leftToLeft = 0;
        layoutParams.topToTop = 0;
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * Ties only the top edge to the parent; a left constraint from an earlier call is lost because
     * new params are built.
     */
    public void clearTopConstraint() {
        ConstraintLayout.LayoutParams layoutParams = getItemLayoutParams();
        layoutParams.topToTop = 0;
        imageView.setLayoutParams(layoutParams);

    }

    /**
     * Creates a new 96 by 96 dp params object on every call, converted to pixels with
     * Utils.dpToPx.
     */
    private ConstraintLayout.LayoutParams getItemLayoutParams() {
        return new ConstraintLayout.LayoutParams(Utils.dpToPx(getContext(), 96.0F), Utils.dpToPx(getContext(), 96.0F));

    }
}

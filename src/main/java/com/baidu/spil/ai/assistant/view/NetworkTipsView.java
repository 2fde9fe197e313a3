/*
 * Shows a tappable banner holding a single message, and tapping it opens the system Settings
 * screen. The content comes from a layout with one text view. The message and background color can
 * come from XML attributes and fall back to the layout text and defaultColor. Measurement forces a
 * fixed height from a dimension resource whenever the height spec is AT_MOST. setText replaces the
 * message at run time.
 */
package com.baidu.spil.ai.assistant.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.util.LogUtil;

/**
 * 网络异常提示控件
 */
public class NetworkTipsView extends LinearLayout {

    /**
     * Background used when the view is built without attributes or when the color attribute is
     * absent.
     */
    private static final int defaultColor = Color.parseColor("#AAFF443D");

    private TextView textView;

    public NetworkTipsView(Context context) {
        super(context);
        init(context, null);
    }

    public NetworkTipsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NetworkTipsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The layout must be inflated into this view before findViewById can find the text view, so
     * the order of the first two steps matters.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_network_tip, this, true);
        textView = (TextView) findViewById(R.id.tv_network_error);

        if (null != attrs) {
            new TypedValue();
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NetworkTipsView);
            // Index 1 of the styleable array is read as the message and index 0 as the background
            // color, and the array is recycled right after both reads.
            String text = ta.getString(1);
            int backgroundColor = ta.getColor(0, defaultColor);
            ta.recycle();

            // A missing or empty text attribute keeps whatever text the inflated layout already
            // holds.
            if (!TextUtils.isEmpty(text)) {
                textView.setText(text);
            }
            this.setBackgroundColor(backgroundColor);
        } else {
            this.setBackgroundColor(defaultColor);
        }

        // Any tap on the banner launches the system Settings screen through ACTION_SETTINGS.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                if (null != context) {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    context.startActivity(intent);
                }
            }
        });

        setGravity(Gravity.CENTER);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Lets LinearLayout measure the children first; the branches below only replace the final
        // size of this view.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthsize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightsize = MeasureSpec.getSize(heightMeasureSpec);

        // Fixed banner height in pixels, used whenever the height spec is AT_MOST.
        int defaultheight = getContext().getResources().getDimensionPixelSize(R.dimen.network_tips_height);

        LogUtil.logDebug("NetworkTipsView", "defaultheight = " + defaultheight + ", height = " + heightsize);

        // 都是wrap_content
        if ((widthMode == MeasureSpec.AT_MOST) && (heightMode == MeasureSpec.AT_MOST)) {
            // For example, width AT_MOST 1080 and height AT_MOST 1920 gives 1080 by defaultheight,
            // so the banner takes the full offered width instead of wrapping its text.
            setMeasuredDimension(widthsize, defaultheight);
        } else if (heightMode == MeasureSpec.AT_MOST) { // 高度为wrap_content，宽度为fill_parent／指定值
            setMeasuredDimension(widthsize, defaultheight);
        } else if (widthMode == MeasureSpec.AT_MOST) { // 宽度为wrap_content，高度为fill_parent/指定值
            // Both spec sizes are used as given; when neither spec is AT_MOST, no branch runs and
            // the size from super.onMeasure stands.
            setMeasuredDimension(widthsize, heightsize);
        }
    }

    public void setText(String text) {
        textView.setText(text);
    }
}

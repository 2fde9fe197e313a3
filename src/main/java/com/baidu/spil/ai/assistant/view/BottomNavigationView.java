/*
 * Extends the support-library bottom navigation bar with a centered infoflow icon laid over the
 * tabs, and with double-tap detection per tab. initView inflates the icon into the bar, and
 * tapping the icon selects the infoflow menu item. setItemSelectedListener wraps the caller's
 * listener. On each selection the wrapper records the item id and time, switches the infoflow icon
 * between its selected and normal drawables, and forwards the item. If the same item is selected
 * again within CLICK_TIME_INTERVAL milliseconds, the wrapper calls onDoubleClick before
 * forwarding.
 */
package com.baidu.spil.ai.assistant.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.spil.ai.assistant.R;

public class BottomNavigationView extends android.support.design.widget.BottomNavigationView {
    private static final String logTag = BottomNavigationView.class.getSimpleName();

    /**
     * Double-tap window in milliseconds, compared against differences of System.currentTimeMillis.
     */
    private static final int CLICK_TIME_INTERVAL = 500;

    /**
     * 信息流的图标
     */
    private ImageView infoflowIcon;

    /**
     * 上一个点击的item的id，初始值设为-1
     */
    private int mLastItemId = -1;

    /**
     * Time of the previous selection; 0 means there has been none, so the first selection never
     * counts as a double tap.
     */
    private long mLastClickTime = 0;

    public BottomNavigationView(Context context) {
        super(context);
        initView();
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View infoflowView = LayoutInflater.from(getContext()).inflate(R.layout.bottom_navigation_infoflow_view, null);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // The icon is centered in the bar, and addView places it after the tab views, so it draws
        // on top of them.
        lp.gravity = Gravity.CENTER;
        addView(infoflowView, lp);

        infoflowIcon = (ImageView) infoflowView.findViewById(R.id.iv_infoflow);
        infoflowIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the selected drawable at once; the wrapped listener also sets it when it
                // sees navigation_infoflow.
                infoflowIcon.setImageDrawable(getResources().getDrawable(R.drawable.tab_infoflow_selected));
                setSelectedItemId(R.id.navigation_infoflow);
            }
        });

    }

    public void setItemSelectedListener(final OnNavigationItemSelectedListener listener) {
        setOnNavigationItemSelectedListener(new android.support.design.widget.BottomNavigationView.
                OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Example: the same tab selected at t=1000 and t=1300 ms gives 300 < 500, so
                // onDoubleClick runs. The time then becomes 1300, so a third tap before 1800
                // counts as a double tap too.
                if (mLastItemId == item.getItemId() && (mLastItemId != -1 && mLastClickTime != 0)) {
                    if (System.currentTimeMillis() - mLastClickTime < CLICK_TIME_INTERVAL) {
                        listener.onDoubleClick(item);
                    }
                }
                mLastClickTime = System.currentTimeMillis();
                mLastItemId = item.getItemId();

                if (item.getItemId() != R.id.navigation_infoflow) {
                    infoflowIcon.setImageDrawable(getResources().getDrawable(R.drawable.tab_infoflow_normal));
                } else {
                    infoflowIcon.setImageDrawable(getResources().getDrawable(R.drawable.tab_infoflow_selected));
                }
                // A double tap does not replace the normal selection: the item is still forwarded,
                // and its boolean result goes back to the bar.
                return listener.onNavigationItemSelected(item);
            }
        });
    }

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(@NonNull MenuItem item);

        void onDoubleClick(MenuItem item);
    }
}

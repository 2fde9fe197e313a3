/*
 * Base screen that wires a shared title bar and an optional no-network banner. initTitle binds the
 * title, back arrow and right-hand text views and runs from setTitleText, so subclasses must set a
 * title before using setRightText or getRightTextView, and before setBackListener if their
 * listener is to stay. When mCheckNetState is on, onResume and each NetworkChangeEvent from
 * EventBus add the banner to the WindowManager while offline and remove it once connected;
 * onDestroy detaches it and unregisters from EventBus.
 */
package com.baidu.spil.ai.assistant.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.base.event.NetworkChangeEvent;
import com.baidu.spil.ai.assistant.util.NetworkUtils;
import com.baidu.spil.ai.assistant.view.NetworkTipsView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends AppCompatActivity {
    /**
     * Off by default; subclasses turn it on with setCheckNetWork, which must happen before
     * onResume for the first check to run.
     */
    protected boolean mCheckNetState = false;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    private NetworkTipsView mTipView;
    protected ImageView ivBack;
    private View.OnClickListener backListener;
    private TextView vTitle;
    private TextView vRightTitle;

    /**
     * Subclasses override this to change what the title back arrow does; initTitle attaches the
     * returned listener each time it runs.
     */
    public View.OnClickListener getBackListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
    }

    /**
     * Sets the arrow's listener directly; a later setTitleText call replaces it again with
     * getBackListener.
     */
    public void setBackListener(View.OnClickListener backListener) {
        View titleView = findViewById(R.id.common_title);
        titleView.findViewById(R.id.title_choose_back).setOnClickListener(backListener);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTipView();
        // EventBus registration needs at least one @Subscribe method on the class;
        // onNetworkChangeEvent below covers every subclass.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isCheckNetWork()) {
            hasNetWork(NetworkUtils.hasActiveNetwork(this));
        }
    }

    @Override
    protected void onDestroy() {
        if (mTipView != null && mTipView.getParent() != null) {
            // Removes the banner synchronously so it is not left attached to the window manager
            // once the activity is gone.
            mWindowManager.removeViewImmediate(mTipView);
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initTitle() {
        View titleView = findViewById(R.id.common_title);
        vTitle = (TextView) titleView.findViewById(R.id.title_text_center);
        ivBack = (ImageView) titleView.findViewById(R.id.title_choose_back);
        ivBack.setOnClickListener(getBackListener());
        // The right-hand view is looked up in the whole layout, not inside the title view.
        vRightTitle = (TextView) findViewById(R.id.title_text_right);

    }

    public void setTitleText(String text) {
        initTitle();
        vTitle.setText(text);
    }

    public void setTitleText(int id) {
        initTitle();
        vTitle.setText(id);
    }

    public void setRightText(String text) {
        // Does nothing until initTitle has run, so the text stays hidden if called before
        // setTitleText.
        if (vRightTitle != null) {
            vRightTitle.setText(text);
            vRightTitle.setVisibility(View.VISIBLE);
        }
    }

    protected TextView getRightTextView() {
        return vRightTitle;
    }

    protected void hideBackButton(boolean hidden) {
        if (ivBack == null) {
            ivBack = (ImageView) findViewById(R.id.common_title).findViewById(R.id.title_choose_back);
        }
        ivBack.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    /**
     * 是否检查网络
     *
     */
    public boolean isCheckNetWork() {
        return mCheckNetState;
    }

    /**
     * 设置是否检查网络
     */
    public void setCheckNetWork(boolean checkNetState) {
        this.mCheckNetState = checkNetState;
    }

    private void hasNetWork(boolean hasNetWork) {
        if (isCheckNetWork()) {
            if (hasNetWork) {
                // getParent() is non-null only while the banner is attached, so it is added at
                // most once and removed only when present.
                if (mTipView != null && mTipView.getParent() != null) {
                    mWindowManager.removeView(mTipView);
                }
            } else {
                if (mTipView.getParent() == null) {
                    // 设置执行事件
                    setHintClickListener();
                    mWindowManager.addView(mTipView, mLayoutParams);
                }
            }
        }

    }

    private void initTipView() {
        getLayoutInflater();
        mTipView = new NetworkTipsView(this);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // A full-width, top-aligned application window that never takes focus and lets touches
        // outside it reach the activity below, drawn translucent.
        mLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        mLayoutParams.gravity = Gravity.TOP;
        mLayoutParams.x = 0;
        mLayoutParams.y = 0;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkChangeEvent(NetworkChangeEvent event) {
        hasNetWork(event.isConnected);
    }

    /**
     * 设置执行事件
     */
    private void setHintClickListener() {
        if (mTipView != null) {
            mTipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到设置界面
                    Intent intent = new Intent("android.settings.SETTINGS");
                    startActivity(intent);
                }
            });
        }
    }

}

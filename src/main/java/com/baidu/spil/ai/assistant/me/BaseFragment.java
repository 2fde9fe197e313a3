/*
 * Turns resume, pause and visible-hint changes into one onVisibleChanged callback for subclasses.
 * Resume and pause report only while the hint says visible, and hint changes are forwarded only
 * after the first onResume, so hints set before that are not reported.
 */
package com.baidu.spil.ai.assistant.me;

import android.support.v4.app.Fragment;

import com.baidu.spil.ai.assistant.util.LogUtil;

public class BaseFragment extends Fragment {
    private static final String TAG = BaseFragment.class.getSimpleName();
    /**
     * Cleared on the first onResume and never set again.
     */
    private boolean isFirstResume = true;

    @Override
    public void onResume() {
        super.onResume();
        if (isFirstResume) {
            isFirstResume = false;
        }
        if (getUserVisibleHint()) {
            onVisibleChanged(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isFirstResume) {
            onVisibleChanged(isVisibleToUser);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            onVisibleChanged(false);
        }
    }

    /**
     * 当可见状态变化时调用
     *
     * @param isVisible 是否可见
     */
    public void onVisibleChanged(boolean isVisible) {
        LogUtil.logDebug(TAG, "onVisibleChanged = " + isVisible);
    }
}

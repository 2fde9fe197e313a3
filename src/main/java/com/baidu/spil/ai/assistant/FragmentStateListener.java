package com.baidu.spil.ai.assistant;

/**
 * Fragment状态变化回调
 */
public interface FragmentStateListener {

    /**
     * 页面被遮挡后重新展示
     */
    void onFragmentShow();

    /**
     * 此页面被遮挡
     */
    void onFragmentHide();
}

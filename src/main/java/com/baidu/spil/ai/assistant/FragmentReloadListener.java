/*
 * Callback that lets a fragment's page be asked to reload.
 */
package com.baidu.spil.ai.assistant;

/**
 * Fragment页面刷新接口
 */
public interface FragmentReloadListener {
    void reload();
}

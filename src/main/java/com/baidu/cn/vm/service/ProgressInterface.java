package com.baidu.cn.vm.service;

/**
 * Download progress of the update apk.
 */
public interface ProgressInterface {
    void onComplete();

    void onProgress(int percent);

    void onError();
}

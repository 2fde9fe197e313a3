/*
 * Declares a single callback that receives a download percentage as an int.
 */
package com.baidu.cn.vm.version;

public interface ProgressObserver {
    void onProgress(int downloadPercent);
}

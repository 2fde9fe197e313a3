/*
 * Reports only whether an upload succeeded or failed, with no details.
 */
package com.baidu.crabsdk;

public interface OnUploadResultCallback {
    void onSuccess();
    void onError();
}

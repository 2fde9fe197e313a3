/*
 * Runs StatHelper.uploadStatDatas for one app id off the calling thread, then drops its Context
 * reference once the upload returns.
 */
package com.baidu.speech.spil.sdk.tts.utility.embedded;

import android.content.Context;

public class StatThread extends Thread {

    private Context mContext;
    private String mAppId;

    public StatThread(Context context, String appId) {
        mContext = context;
        mAppId = appId;
    }

    @Override
    public void run() {
        StatHelper.uploadStatDatas(mContext, mAppId);
        mContext = null;
    }

}

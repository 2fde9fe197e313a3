/*
 * Streams the body of an HTTP GET into an apk file on a background thread, and passes progress,
 * completion and errors to a ProgressInterface on the main thread. run opens the connection,
 * records the content length and hands the stream and mHandler to FileUtil.writeApkFile. The
 * handler reads what 0 as a byte count in obj, what 1 as completion and any other value as an
 * error; run itself sends 2 on failure.
 */
package com.baidu.cn.vm.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.cn.vm.util.FileUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update apk from url into UpDateConfig.downloadDir on its own thread and reports
 * the percent done, the end or an error to the listener on the main thread.
 */
public class DownloadUtil extends Thread {

    private final ProgressInterface mListener;
    private final String mUrl;
    /**
     * Stays -1 until run reads the header, and is also -1 when the server sends no length, in
     * which case no progress is reported.
     */
    private int mContentLength = -1;
    /**
     * Last percent passed to the listener, so each percent value is reported once.
     */
    private int mLastPercent = -1;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (mContentLength > 0) {
                    // Widened to long before multiplying so large byte counts cannot overflow int;
                    // e.g. 30,000,000 of 60,000,000 bytes gives 3,000,000,000 / 60,000,000 = 50,
                    // and results are capped at 100.
                    int percent = Math.min(100, (int) ((Integer) msg.obj * 100L / mContentLength));
                    if (percent != mLastPercent) {
                        mLastPercent = percent;
                        mListener.onProgress(percent);
                    }
                }
            } else if (msg.what == 1) {
                mListener.onComplete();
            } else {
                mListener.onError();
            }
        }
    };

    public DownloadUtil(ProgressInterface listener, String url) {
        mListener = listener;
        mUrl = url;
    }

    @Override
    public void run() {
        // Clears the static FileUtil.cancelled flag before each download starts.
        FileUtil.cancelled = false;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            // Any status other than 200 is reported as an error, and nothing is written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                mHandler.sendEmptyMessage(2);
                return;
            }
            mContentLength = connection.getContentLength();
            // mHandler is passed in, so messages sent to it are handled on the main thread.
            FileUtil.writeApkFile(connection.getInputStream(), mHandler);
        } catch (IOException e) {
            mHandler.sendEmptyMessage(2);
        } finally {
            // disconnect runs on every path, including the early return for a bad status.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

/*
 * Checks connectivity and maps request exceptions to ErrorResult: host and connection failures
 * become TYPE_NET_NOT_CONNECT, JSON and cast failures TYPE_PASE_ERROR, and anything else a new
 * result with code 1000 and the exception's message.
 */
package com.baidu.duer.net.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.duer.net.result.ErrorResult;
import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.UnknownHostException;

public class NetUtil {
    /**
     * Code of a failure that no other ErrorResult describes; the exception's message goes with it.
     */
    private static final int CODE_NET_ERROR = 1000;

    /**
     * @throws SecurityException without the ACCESS_NETWORK_STATE permission
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both count as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static ErrorResult getErrorResult(Exception e) {
        // Subclasses match too, so any ConnectException subtype is reported as not connected.
        if (e instanceof UnknownHostException || e instanceof ConnectException) {
            return ErrorResult.TYPE_NET_NOT_CONNECT;
        }
        if (e instanceof JsonParseException || e instanceof ClassCastException) {
            return ErrorResult.TYPE_PASE_ERROR;
        }
        // A null exception still yields code 1000, with a null message.
        return new ErrorResult(CODE_NET_ERROR, e == null ? null : e.getMessage());
    }
}

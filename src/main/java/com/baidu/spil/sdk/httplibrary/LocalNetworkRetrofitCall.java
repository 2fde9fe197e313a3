/*
 * This class holds only a private log tag built from its simple name.
 */
package com.baidu.spil.sdk.httplibrary;

public class LocalNetworkRetrofitCall {
    private static final String TAG = LocalNetworkRetrofitCall.class.getSimpleName();
}

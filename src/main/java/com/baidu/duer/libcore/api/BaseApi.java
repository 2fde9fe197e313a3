/*
 * Every request method funnels into fill, which copies the caller's parameters, lets the subclass
 * add statistic parameters, resolves the url and sets the tag, headers and parser. Asynchronous
 * GET and POST then execute with a callback wrapped by unwrap, which turns a non-zero status into
 * doError. Synchronous variants return the SyncResponse as it is, so their callers check the
 * status themselves. initialize gives the shared NetTool its Application and debug flag.
 */
package com.baidu.duer.libcore.api;

import android.app.Application;
import android.content.Context;

import com.baidu.duer.libcore.Config;
import com.baidu.duer.net.NetTool;
import com.baidu.duer.net.builder.NetBuilder;
import com.baidu.duer.net.builder.NetGetBuilder;
import com.baidu.duer.net.builder.NetPostBuilder;
import com.baidu.duer.net.request.NetRequestGet;
import com.baidu.duer.net.request.NetRequestPost;
import com.baidu.duer.net.result.NetResultCallBack;
import com.baidu.duer.net.result.SyncResponse;
import com.baidu.spil.sdk.httplibrary.util.EnvUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the SDK's server APIs. Requests go through the net layer with the module's statistic
 * parameters added. An asynchronous caller gets the parsed target object in doSuccess; a response
 * whose status code is not 0 arrives as doError with that code and message. Requests without a
 * tag are tagged with the context's class name, which cancelTask uses.
 */
public abstract class BaseApi {

    /**
     * Hands the Application and the build's debug flag to the shared NetTool.
     */
    public static void initialize(Application application) {
        NetTool.getInstance().setContext(application);
        NetTool.getInstance().setDebug(Config.isDebug());
    }

    /**
     * Adds the parameters every request of a module carries.
     */
    protected void addParamsForStatics(Context context, Map<String, String> params) {
    }

    /**
     * Cancels the requests started with this context and no explicit tag.
     */
    public void cancelTask(Context context) {
        // Rebuilds the default tag from the context's class, so requests given an explicit tag are
        // not cancelled, while untagged requests from any instance of the same class are.
        NetTool.getInstance().cancel(tagOf(context, null));
    }

    public void requestGetWithHeader(Context context, String url, Map<String, String> params,
                                     Map<String, String> headers, BaseParser parser, NetResultCallBack callBack) {
        requestGetWithHeader(context, null, url, params, headers, parser, callBack);
    }

    public void requestGetWithHeader(Context context, String tag, String url, Map<String, String> params,
                                     Map<String, String> headers, BaseParser parser, NetResultCallBack callBack) {
        // Uses request code 0 with caching off, so the wrapped callback receives 0 as requestCode.
        requestGet(context, tag, 0, url, params, headers, parser, false, callBack);
    }

    public void requestGet(Context context, String tag, int requestCode, String url, Map<String, String> params,
                           Map<String, String> headers, BaseParser parser, boolean cacheEnabled,
                           NetResultCallBack callBack) {
        // fill sets the shared fields; the request code and cache flag are set only on this GET
        // path.
        NetGetBuilder builder = fill(NetTool.newGetBuilder(), context, tag, url, params, headers, parser);
        builder.setRequestCode(requestCode).setCacheEnabled(cacheEnabled);
        // execute2 receives the wrapper from unwrap, not the caller's callback.
        new NetRequestGet(builder).execute2(unwrap(callBack));
    }

    public void requestPostWithStrParam(Context context, String url, Map<String, String> params,
                                        Map<String, String> headers, BaseParser parser, NetResultCallBack callBack) {
        requestPostWithStrParam(context, null, url, params, headers, parser, callBack);
    }

    public void requestPostWithStrParam(Context context, String tag, String url, Map<String, String> params,
                                        Map<String, String> headers, BaseParser parser, NetResultCallBack callBack) {
        NetPostBuilder builder = fill(NetTool.newPostBuilder(), context, tag, url, params, headers, parser);
        // No request code is set, so the builder's default of 0 reaches the callback.
        new NetRequestPost(builder).execute2(unwrap(callBack));
    }

    /**
     * @return the response, or null when the request or the parsing failed
     */
    public <T> SyncResponse<EntryResponse<T>> syncRequestGet(Context context, String url, Map<String, String> params,
                                                             BaseParser<T> parser) {
        // Passes an empty header map, which fill would also substitute for null.
        return syncRequestGetWithHeader(context, url, params, new HashMap<String, String>(), parser);
    }

    public <T> SyncResponse<EntryResponse<T>> syncRequestGetWithHeader(Context context, String url,
                                                                       Map<String, String> params,
                                                                       Map<String, String> headers,
                                                                       BaseParser<T> parser) {
        // Returns the SyncResponse without unwrap, so a non-zero status is not turned into an
        // error here.
        return new NetRequestGet(fill(NetTool.newGetBuilder(), context, null, url, params, headers, parser))
                .executeSync();
    }

    public <T> SyncResponse<EntryResponse<T>> syncRequestPostWithStrParam(Context context, String url,
                                                                          Map<String, String> params,
                                                                          Map<String, String> headers,
                                                                          BaseParser<T> parser) {
        return new NetRequestPost(fill(NetTool.newPostBuilder(), context, null, url, params, headers, parser))
                .executeSync();
    }

    private <B extends NetBuilder> B fill(B builder, Context context, String tag, String url,
                                          Map<String, String> params, Map<String, String> headers,
                                          BaseParser parser) {
        // Copies into a new map so addParamsForStatics never writes into the caller's map.
        Map<String, String> allParams = new HashMap<String, String>();
        if (params != null) {
            allParams.putAll(params);
        }
        // Statistic parameters are added after the caller's, so a subclass putting the same key
        // overwrites the caller's value.
        addParamsForStatics(context, allParams);
        // EnvUtil.resolveUrl is applied to every url before it is set, and null headers become an
        // empty map.
        builder.setUrl(EnvUtil.resolveUrl(url)).setTag(tagOf(context, tag)).setParams(allParams)
                .setHeaders(headers == null ? new HashMap<String, String>() : headers).setParser(parser);
        return builder;
    }

    private static String tagOf(Context context, String tag) {
        // An explicit tag wins; otherwise the context's class name is used, e.g. an activity class
        // Foo in package a.b gives "a.b.Foo", and a null context gives the empty string.
        if (tag != null) {
            return tag;
        }
        return context == null ? "" : context.getClass().getName();
    }

    /**
     * Hands the target of a parsed EntryResponse to the caller, or its status as an error.
     */
    private static NetResultCallBack unwrap(final NetResultCallBack callBack) {
        // Each call makes a fresh wrapper, and each of its methods does nothing when the caller
        // passed null.
        return new NetResultCallBack() {
            @Override
            public void doBefore(int requestCode) {
                if (callBack != null) {
                    callBack.doBefore(requestCode);
                }
            }

            @Override
            public void doSuccess(int requestCode, boolean fromCache, Object result) {
                if (callBack == null) {
                    return;
                }
                // Only EntryResponse results are unwrapped; any other result passes through as it
                // is.
                if (result instanceof EntryResponse) {
                    EntryResponse entry = (EntryResponse) result;
                    Status status = entry.getStatus();
                    // A null status counts as success; e.g. status code 1001 with msg "busy"
                    // reaches the caller as doError(requestCode, 1001, "busy"), and doSuccess is
                    // not called.
                    if (status != null && status.getCode() != 0) {
                        callBack.doError(requestCode, status.getCode(), status.getMsg());
                    } else {
                        // The caller receives the target object, not the envelope; it is null when
                        // the body's "data" was null.
                        callBack.doSuccess(requestCode, fromCache, entry.getTarget());
                    }
                } else {
                    callBack.doSuccess(requestCode, fromCache, result);
                }
            }

            @Override
            public void doError(int requestCode, int errorCode, String errorMsg) {
                if (callBack != null) {
                    callBack.doError(requestCode, errorCode, errorMsg);
                }
            }

            @Override
            public void doAfter(int requestCode) {
                if (callBack != null) {
                    callBack.doAfter(requestCode);
                }
            }

            @Override
            public void arrivedResponseTime(long millis) {
                if (callBack != null) {
                    callBack.arrivedResponseTime(millis);
                }
            }

            @Override
            public void doProgress(int requestCode, int progress) {
                if (callBack != null) {
                    callBack.doProgress(requestCode, progress);
                }
            }
        };
    }
}

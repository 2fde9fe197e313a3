/*
 * Runs one HTTP request described by a NetBuilder, with subclasses supplying the RequestCall.
 * execute2 validates the request and calls doBefore, then goes to the network or first tries the
 * disk cache keyed by the call's cache tag. It reports doSuccess, doError, doProgress and doAfter
 * to the NetResultCallBack. executeSync is a blocking variant that reads and writes the cache as
 * strings and returns a SyncResponse, or null on failure. Either way, responses pass through the
 * builder's parser when one is set.
 */
package com.baidu.duer.net.request;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.InflateException;

import com.baidu.duer.net.NetTool;
import com.baidu.duer.net.builder.NetBuilder;
import com.baidu.duer.net.builder.NetPostBuilder;
import com.baidu.duer.net.cache.NetCachManager;
import com.baidu.duer.net.result.ErrorResult;
import com.baidu.duer.net.result.NetResultCallBack;
import com.baidu.duer.net.result.SyncResponse;
import com.baidu.duer.net.utils.ExceptionUtil;
import com.baidu.duer.net.utils.NetUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.RequestCall;
import com.zhy.http.okhttp.utils.L;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 网络请求基类
 */
public abstract  class NetRequest implements RequestInter{
    protected NetBuilder builder =null;

    public NetRequest(NetBuilder builder){
        this.builder =builder;
        // These timeouts are set on the shared OkHttpUtils instance each time a request is
        // constructed, so they apply to every request using it. The builder's per-call timeouts
        // are added in buildRequestCall.
        OkHttpUtils.getInstance().setReadTimeout(10000, TimeUnit.MILLISECONDS);
        OkHttpUtils.getInstance().setWriteTimeout(15000,TimeUnit.MILLISECONDS);
        OkHttpUtils.getInstance().setConnectTimeout(10000,TimeUnit.MILLISECONDS);
    }

    /**
     * 根据ParamType构建不同类型的requestCall
     */
    protected abstract RequestCall buildRequestCall();

    @Override
    public void execute2(final NetResultCallBack callback) {
        ErrorResult checkResult = checkParams();
        // doBefore comes before the check result is used, so callers see it first even when
        // validation fails.
        callback.doBefore(builder.getRequestCode());

        // On a failed check no call is built, and doAfter is sent here directly.
        if(checkResult!=ErrorResult.TYPE_RIGHT){
            callback.doError(builder.getRequestCode(),checkResult.getCode(),checkResult.getMsg());
            callback.doAfter(builder.getRequestCode());
            return;
        }

        // The call is built before the cache lookup so its cache tag can serve as the key, and so
        // the same call can run if the cache misses.
        final RequestCall call = buildRequestCall();
        if(!builder.isCacheEnabled()){
            executeCall(call,callback);
        }else{
            L.d("===============================cache url ============="+call.getOkHttpRequest().getCacheTag());
            // The read is tracked under the builder's tag, so NetTool.cancel with that tag, or a
            // later read with the same tag, cancels it.
            NetCachManager.getInstance().readCacheAsync(builder.getTag(),
                    call.getOkHttpRequest().getCacheTag(), new NetCachManager.ReadCacheDataCallBack() {
                        @Override
                        public void onCacheRead(Object data) {
                            if(data!=null){
                                L.d("=======cache url ============= data loaded from cache");
                                // true marks cached data. With forceLoadAfterCache the network
                                // call runs as well, so the callback can get a second doSuccess,
                                // with false, and a second doAfter from onAfter.
                                callback.doSuccess(builder.getRequestCode(),true,data);
                                callback.doAfter(builder.getRequestCode());
                                if(builder.isForceLoadAfterCache()){
                                    L.d("=======forceLoadAfterCache======");
                                    executeCall(call,callback);
                                }else{
                                    call.cancel();
                                }
                            }else{
                                L.d("=======cache data timeout ============= data loaded from net");
                                executeCall(call,callback);
                            }
                        }
                    });
        }
    }

    /**
     * 执行网络请求
     * @param call
     * @param callback
     */
    private void executeCall(final RequestCall call, final NetResultCallBack callback) {
        call.execute(new Callback() {
            @Override
            public void onAfter() {
                super.onAfter();
                callback.doAfter(builder.getRequestCode());
            }

            @Override
            public Object parseNetworkResponse(Response response) throws Exception {
                if(response!=null && response.body() !=null){
                    response.receivedResponseAtMillis();
                    // The whole body is read once into origin, and both the debug log and the
                    // parser work from this one string.
                    String origin = response.body().string();
                    Object result = origin;

                    if(NetTool.getInstance().isDebug()){
                        L.d("===================start=========================");
                        L.d("okhttp:::+ request:::"+call.getOkHttpRequest().toString());
                        L.d("=================continue========================");
                        L.d("okhttp:::+ response:::" + origin);
                        L.d("====================end==========================");
                    }

                    //如果再builder中设置了自定义解析器
                    if(builder.getParser() !=null){
                        // The arrival time is reported only when a parser is set. The parsed
                        // object then replaces the raw string, so without a parser the callback
                        // receives a String.
                        callback.arrivedResponseTime(response.receivedResponseAtMillis());
                        result = builder.getParser().parse(origin);
                    }
                    return result;
                }else{
                    // This null reaches onResponse and is reported as TYPE_PASE_ERROR.
                    return null;
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                ErrorResult errResult = NetUtil.getErrorResult(e);
                callback.doError(builder.getRequestCode(), errResult.getCode(), errResult.getMsg());
            }

            @Override
            public void onResponse(Object response) {
                if(response == null){
                    callback.doError(builder.getRequestCode(), ErrorResult.TYPE_PASE_ERROR.getCode(),ErrorResult.TYPE_PASE_ERROR.getMsg());
                }else{
                    callback.doSuccess(builder.getRequestCode(),false,response);
                    // What is cached is the parsed result when a parser is set, and putCache drops
                    // values that are not Serializable. The key is the same one execute2 reads.
                    if(builder.isCacheEnabled()){
                        String key = call.getOkHttpRequest().getCacheTag();
                        NetCachManager.getInstance().putCache(key, response);
                    }
                }
            }

            @Override
            public void inProgress(float progress) {
                super.inProgress(progress);
                //执行上传文件时进度回调方法
                callback.doProgress(builder.getRequestCode(),(int) (progress * 100));
            }
        });
    }

    @Override
    public SyncResponse executeSync(){
        // Each buildRequestCall builds a new call; this one only supplies the cache key.
        // checkParams is not run on this path.
        String key =  buildRequestCall().getOkHttpRequest().getCacheTag();
        SyncResponse syncResponse= new SyncResponse();
        // 本地获取缓存数据
        String cached = builder.isCacheEnabled() ? NetCachManager.getInstance().readCache(key) : null;
        // An empty cached string counts as a miss, as does caching being off.
        if(!TextUtils.isEmpty(cached)){
            syncResponse.setData(cached);
            syncResponse.setFromCache(true);
        }else{
            try {
                // Blocks the calling thread. The debug log below builds yet another call only to
                // print its request.
                String origin = buildRequestCall().execute().body().string();
                if(NetTool.getInstance().isDebug()){
                    L.d("===================start=========================");
                    L.d("okhttp:::+ request:::"+buildRequestCall().getOkHttpRequest().toString());
                    L.d("=================continue========================");
                    L.d("okhttp:::+ response:::" + origin);
                    L.d("====================end==========================");
                }
                // An empty body returns a SyncResponse with no data and caches nothing. The raw
                // string is cached before parsing, so later cache hits return the raw string, not
                // the parsed object.
                if(!TextUtils.isEmpty(origin)){
                    //数据写入disk cache
                    if(builder.isCacheEnabled()){
                        NetCachManager.getInstance().putCache(key,origin);
                    }
                    syncResponse.setData(origin);
                    if(builder.getParser()!=null){
                        Object result = builder.getParser().parse(origin);
                        syncResponse.setData(result);
                    }
                }
                return syncResponse;
            } catch (IOException e) {
                if(NetTool.getInstance().isDebug()){
                    Log.e("NetRequest", ExceptionUtil.getStackTrace(e));
                }
            } catch (Exception e3) {
                if(NetTool.getInstance().isDebug()){
                    Log.e("NetRequest", ExceptionUtil.getStackTrace(e3));
                }
            }
            // Any exception on the network path yields null instead of a SyncResponse, with the
            // stack trace logged only in debug mode.
            return null;
        }
       return  syncResponse;
    }

    /**
     * 检查输入参数
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private ErrorResult checkParams() {
        try {
            // Checks run in order: connectivity, then URL form, then POST params; the first
            // failure is returned.
            if(!NetUtil.isNetworkConnected(NetTool.getInstance().getContext())){
                return ErrorResult.TYPE_NET_NOT_CONNECT;
            }
        }catch (InflateException e){
            return ErrorResult.TYPE_NET_STATUS_NOT_PERMISSION;
        }
        // matches() requires Patterns.WEB_URL to cover the whole URL string, not just part of it.
        boolean urlFlag = Patterns.WEB_URL.matcher(builder.getUrl()).matches();
        if(!urlFlag){
            return ErrorResult.TYPE_URL_INVALID;
        }
        if(builder instanceof NetPostBuilder){
            NetPostBuilder postBuilder = (NetPostBuilder)builder;
            // Only POST requests are checked here, and only null params fail.
            if(postBuilder.getParams() == null){
                return ErrorResult.TYPE_PARAM_EMPTY;
            }
        }
        return ErrorResult.TYPE_RIGHT;
    }
}

/*
 * Holds one process-wide Context and debug flag that the other classes read through getInstance,
 * hands out new GET and POST builders, and cancels work by tag. setContext must run before
 * NetCachManager is first used, because its constructor reads this context to pick a cache
 * directory.
 */
package com.baidu.duer.net;

import android.content.Context;

import com.baidu.duer.net.builder.NetGetBuilder;
import com.baidu.duer.net.builder.NetPostBuilder;
import com.baidu.duer.net.cache.NetCachManager;
import com.zhy.http.okhttp.OkHttpUtils;

/**
 *网络工具类
 * 设置context
 */
public class NetTool {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile NetTool instance = null;
    private Context context = null;
    private boolean debug = false;

    /**
     * 获取application context
     */
    public Context getContext(){
        return this.context;
    }


    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * 设置 application context
     */
    public void setContext(Context context){
        this.context = context;
    }


    public static NetTool getInstance(){
        if(instance == null){
            synchronized (NetTool.class){
                if(instance == null){
                    instance = new NetTool();
                }
            }
        }
        return instance;
    }

    /**
     * 新建一个get builder
     */
    public static NetGetBuilder newGetBuilder(){
        return new NetGetBuilder();
    }

    /**
     * 新建一个post builder
     */
    public static NetPostBuilder newPostBuilder(){
        return new NetPostBuilder();
    }


    /**
     * 根据tag取消请求
     */
    public void cancel(String tag){
        // Both are cancelled because a tagged request may still be reading the disk cache or may
        // already be an OkHttp call.
        NetCachManager.getInstance().cancelByTag(tag);
        OkHttpUtils.getInstance().cancelTag(tag);
    }

}

/*
 * Stores and reads cached response data on disk, keyed by string, using a pool of four threads.
 * The directory comes from NetConfig or else from the context held by NetTool, so that context
 * must be set before the first getInstance. Each asynchronous read is tracked as a TaskItem
 * holding its tag, key hash and Future, so that cancelTask can stop it. Read results reach the
 * caller through OkHttpUtils' delivery. NetTool.cancel and each new read both go through this
 * tracking.
 */
package com.baidu.duer.net.cache;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.util.Log;

import com.baidu.duer.net.NetTool;
import com.baidu.duer.net.config.NetConfig;
import com.baidu.duer.net.utils.ExceptionUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.Serializable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 网络缓存管理
 */
public class NetCachManager {
    private static volatile NetCachManager instance = null;
    private NetDiskCache diskCache = null;
    private Context context =null;
    private ExecutorService executor;

    /**
     * Copy-on-write so cancelTask can remove entries inside its for-each loop without
     * ConcurrentModificationException, and adds and removes from different threads need no lock.
     */
    private CopyOnWriteArrayList<TaskItem> taskItems;

    private String cachePath = null;

    private NetCachManager(){
        executor = Executors.newFixedThreadPool(4);
        taskItems  = new CopyOnWriteArrayList<TaskItem>();
        context = NetTool.getInstance().getContext();
        diskCache = new NetDiskCache();
        // A path from NetConfig wins. Otherwise the external cache dir is used, or the internal
        // one when external storage is unavailable.
        cachePath = NetConfig.getCachePath();
        if(cachePath == null){
            cachePath = getDefaultCachePath();
        }
        diskCache.setCacheDir(new File(cachePath));
    }

    /**
     * 获取缓存管理类
     */
    public static NetCachManager getInstance(){
        if(instance == null){
            synchronized (NetCachManager.class){
                if(instance == null){
                    instance = new NetCachManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取默认的缓存路径
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private String getDefaultCachePath() {
        // Needs NetTool's context to be set. The internal cache dir is used when
        // getExternalCacheDir returns null, as it does when external storage is not mounted.
        File dir = NetTool.getInstance().getContext().getExternalCacheDir();
        if(dir == null){
            dir = NetTool.getInstance().getContext().getCacheDir();
        }
        return dir.getPath();
    }

    /**
     * 异步方式添加缓存
     * @param key
     * @param data
     */
    public void putCache(String key, Object data){
        try {
            // The cast fails for data that is not Serializable, such as a parsed object of a plain
            // class. The exception is caught below, so such data is simply not cached and is
            // logged only in debug mode.
            putCacheAsync(key,(Serializable) data);
        }catch (Exception e){
            if(NetTool.getInstance().isDebug()){
                Log.e("Net_CachManager", ExceptionUtil.getStackTrace(e));
            }
        }
    }
    /**
     * 异步方式添加缓存
     * @param key
     * @param data
     */
    public void putCacheAsync(final String key, final Serializable data){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                diskCache.put(data,key);
            }
        });
    }


    /**
     * 回调函数
     */
    public interface  ReadCacheDataCallBack{
        void onCacheRead(Object data);
    }

    /**
     * 异步读取缓存
     * @param key
     */
    public void readCacheAsync(final String tag,final String key, final ReadCacheDataCallBack callBack){
        // Any tracked read with the same tag or the same key hash is cancelled first, so earlier
        // pending reads for this tag or key are stopped before the new one is queued.
        cancelTask(tag,key.hashCode());
        final TaskItem taskItem = new TaskItem(tag,key.hashCode());
        Future future = executor.submit(new Runnable() {
            @Override
            public void run() {
                final Serializable result = diskCache.get(context,key);
                // The result, null on a miss, is posted through OkHttpUtils' delivery rather than
                // handed back on the pool thread.
                OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
                    @Override
                    public void run() {
                        if(callBack != null){
                            callBack.onCacheRead(result);
                        }
                    }
                });
            }
        });
        // The item is tracked only after submit returns; until then cancelTask cannot see this
        // read.
        taskItem.setFuture(future);
        taskItems.add(taskItem);
    }



    /**
     * 同步方式读取缓存
     * @param key
     */
    public String readCache(final String key){
       // Casts to String, so it suits keys stored with String values, such as those executeSync
       // writes.
       return (String) diskCache.get(context, key);
    }



    /**
     * 根据tag取消
     * @param tag
     */
    public void cancelByTag(String tag){
        // cancelTask matches on either field, so with hash 0 an item whose key hash is 0 also
        // matches, besides every item with this tag.
        cancelTask(tag,0);
    }

    /**
     * 根据tag或hash取消task
     * @param tag
     * @param hash
     */
    public void cancelTask(String tag,int hash){
        // Each pass also prunes finished tasks, so completed reads do not pile up in the list.
        if(taskItems.size()>0){
            for(TaskItem item:taskItems){
                if(item.future != null && item.future.isDone()){
                    taskItems.remove(item);
                    continue;
                }
                if(item.hash == hash || item.tag.equals(tag)){
                    if(item.message!=null){
                        item.message.arg1 = -100;
                    }
                    if(item.future!= null){
                        // cancel(true) interrupts the read if it is running. Only items that have
                        // a future are removed, and every item added by readCacheAsync has one.
                        item.future.cancel(true);
                        taskItems.remove(item);
                    }
                }
            }
        }

    }


    /**
     * One tracked asynchronous read: its tag, the hashCode of its cache key, and the Future that
     * cancelTask cancels.
     */
    public class TaskItem{
        public int hash;
        public String tag;
        public Future future;
        public Message message;
        public TaskItem(String mTag,int mHash){
            this.hash = mHash;
            this.tag = mTag;
        }

        public void setFuture(Future future){
            this.future = future;
        }
    }

}

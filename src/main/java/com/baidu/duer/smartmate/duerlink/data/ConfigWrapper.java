/*
 * Base for device pairing flows: subclasses implement configure and onBindResponse, and report
 * back by sending numeric codes to handler. The handler turns those codes into onBindResponse
 * calls or PairConfigCallBack results on the thread whose Looper it was built on. fetchServerInfo
 * fetches the server list in the background. On success it stores the host/port list in hostStack,
 * pops one entry into currentHost and reports success. The busy flag stops a second fetch from
 * starting while one is running.
 */
package com.baidu.duer.smartmate.duerlink.data;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.duer.libcore.api.EntryResponse;
import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.net.result.SyncResponse;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.home.bean.ServerInfo;
import com.baidu.duer.smartmate.home.data.HomeApi;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Stack;

/**
 * 类描述：配网逻辑抽象成配置类
 */
public abstract class ConfigWrapper implements ConfigInterface {
    /**
     * Bound to the Looper of the thread that constructs the wrapper; the activity is held only
     * weakly.
     */
    protected class ConfigHeadler extends Handler {
        WeakReference<Activity> activityRef;

        PairConfigCallBack callBack;

        public ConfigHeadler(Activity activity, PairConfigCallBack callBack) {
            activityRef = new WeakReference<Activity>(activity);
            this.callBack = callBack;
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the activity has been collected, every message is dropped, bind results
            // included, so no callback fires afterwards.
            Activity activity = activityRef.get();
            if (activity != null) {
                handleConfigMessage(msg);
            }
        }

        protected void handleConfigMessage(Message msg) {
            // Codes: 1 means bind succeeded with the device id in obj, and 3 means overall
            // success. 0, 2, 6 and 7 map to bindFail, configParamFail, accountTransferFail and
            // occupied; unknown codes are ignored.
            switch (msg.what) {
            case 1:
                ConsoleLogger.logDebug(ConfigWrapper.class, " bindSuccess  reponse" + msg.obj);
                String deviceId = (String) msg.obj;
                // Hands control back to the subclass, which picks the next step, such as a server
                // fetch, account transfer or token transfer.
                onBindResponse(deviceId);
                break;

            case 2:
                if (callBack != null) {
                    callBack.onConfigError(ConfigError.configParamFail);
                }
                break;

            case 3:
                if (callBack != null) {
                    callBack.onConfigSuccess();
                }
                break;

            case 0:
                if (callBack != null) {
                    callBack.onConfigError(ConfigError.bindFail);
                }
                break;

            case 6:
                if (callBack != null) {
                    callBack.onConfigError(ConfigError.accountTransferFail);
                }
                break;

            case 7:
                if (callBack != null) {
                    callBack.onConfigError(ConfigError.occupied);
                }
                break;

            }
        }
    }

    ConfigHeadler handler = null;

    PairConfigCallBack callBack;

    Context context;

    private Thread thread = null;

    /**
     * Volatile because it is set on the caller's thread and cleared on the fetch thread.
     */
    private volatile boolean busy;

    HomeApi homeApi;

    Stack<ServerInfo.HostPort> hostStack;

    ServerInfo.HostPort currentHost;

    /**
     * The handler captures configCallBack here, so message handling uses the callback given at
     * construction.
     */
    public ConfigWrapper(Activity context, PairConfigCallBack configCallBack) {
        this.context = context;
        this.callBack = configCallBack;
        handler = new ConfigHeadler(context, callBack);
    }



    /**
     * The request runs synchronously on a new thread; a call made while busy is ignored, not
     * queued.
     */
    protected void fetchServerInfo() {
        if (!busy) {
            busy = true;
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (homeApi == null) {
                        homeApi = new HomeApi();
                    }

                    SyncResponse<EntryResponse<ServerInfo>> entryResponse = homeApi.requestServerInfo(context);


                    if (entryResponse != null && entryResponse.getResult() != null
                            && entryResponse.getResult().getTarget() != null) {
                        ServerInfo serverInfo = entryResponse.getResult().getTarget();

                        if (serverInfo != null && serverInfo.getServer() != null && !serverInfo.getServer().isEmpty()) {

                            DuerApp.getInstance().createDatabase(
                                    DuerApp.getInstance().getPassCodeId());

                            ConsoleLogger.logDebug(ConfigWrapper.class,
                                    "setDumiUid:" + DuerApp.getInstance().getPassCodeId());
                            // Runs on the worker thread before code 3 is posted, so currentHost is
                            // set before onConfigSuccess is delivered.
                            applyServer(serverInfo);
                            handler.sendEmptyMessage(3);
                            busy = false;
                        } else {
                            busy = false;
                            // A missing response or an empty server list both end as
                            // configParamFail (code 2).
                            handler.sendEmptyMessage(2);
                        }

                    } else {
                        busy = false;
                        handler.sendEmptyMessage(2);
                    }

                }

            });
            thread.start();
        }

    }

    /**
     * A null or empty list leaves hostStack and currentHost as they were.
     */
    protected void applyServer(ServerInfo serverInfo) {
        if (serverInfo != null && serverInfo.getServer() != null
                && !serverInfo.getServer().isEmpty()) {

            pushHostPorts(serverInfo.getServer());
            tryNextHost();
        }
    }



    /**
     * Builds a fresh stack in list order, so the last entry pops first: for [A, B, C], tryNextHost
     * yields C, then B, then A. A null list keeps the previous stack; an empty list replaces it
     * with an empty one.
     */
    protected void pushHostPorts(List<ServerInfo.HostPort> hostPorts) {
        if (hostPorts != null) {
            hostStack = new Stack<ServerInfo.HostPort>();
            for(ServerInfo.HostPort hostPort : hostPorts){
                hostStack.push(hostPort);
            }
        }
    }

    /**
     * Once the stack is empty or unset, currentHost keeps its last value.
     */
    public void tryNextHost() {
        ConsoleLogger.logDebug(ConfigWrapper.class, "tryToConnect");
        if (hostStack != null && !hostStack.isEmpty()) {
            currentHost = hostStack.pop();
            ConsoleLogger.logDebug(ConfigWrapper.class,
                    "connect:::" + currentHost.getHost() + ":" + currentHost.getPort());
        }
    }
}

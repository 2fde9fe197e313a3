/*
 * Pairs a device already known by id. configure binds dn on the server, and the handler turns
 * success into onBindResponse. That either fetches server info (remote) or first exchanges the
 * pass code for an auth token and stores it through ApiToken before fetching. The bind step
 * reports bindFail and the token step reports accountTransferFail; the nonce and thirdId arguments
 * are unused.
 */
package com.baidu.duer.smartmate.duerlink.data;

import android.app.Activity;
import android.os.Message;

import com.baidu.duer.libcore.api.EntryResponse;
import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.net.result.NetResultCallBack;
import com.baidu.duer.net.result.SyncResponse;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.home.bean.DuerToken;
import com.baidu.duer.smartmate.home.data.HomeApi;
import com.baidu.duer.smartmate.home.third.ApiToken;

/**
 * 类描述：远程配置 <br/> 1.绑定deviceId <br/> 2.传输token（dumi）<br/> 3.请求服务器信息 <br/>
 */
public class RemoteConfigWrapper extends ConfigWrapper {
    private Thread thread;

    private boolean remote;

    /**
     * Guards transferToken against a second token thread; set on the worker thread and cleared on
     * each exit path.
     */
    private boolean connecting;

    public RemoteConfigWrapper(Activity context, PairConfigCallBack configCallBack) {
        super(context, configCallBack);
    }

    @Override
    public void configure(boolean remote, final String dn, String nonce, String thirdId) {
        // Kept for onBindResponse, which runs later on the handler's thread.
        this.remote = remote;

        if (homeApi == null) {
            homeApi = new HomeApi();
        }
        NetResultCallBack<Object> resultCallBack = new NetResultCallBack<Object>() {
            @Override
            public void doSuccess(int taskType, boolean fromCache, Object result) {
                Message message = handler.obtainMessage(1);
                message.obj = dn;
                message.sendToTarget();
            }

            @Override
            public void doError(int taskType, int error_code, String error_msg) {

                handler.sendEmptyMessage(0);
            }

        };

        // The bind happens whatever the remote flag is; the flag only steers the step after it.
        homeApi.bindDefaultDevice(context, dn, resultCallBack);
    }

    @Override
    public void onBindResponse(String deviceId) {
        if (remote) {
            fetchServerInfo();
        } else {
            transferToken();
        }
    }

    private void transferToken() {

        if (!connecting) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    connecting = true;
                    if (homeApi == null) {
                        homeApi = new HomeApi();
                    }
                    SyncResponse<EntryResponse<DuerToken>> entryResponse = homeApi
                            .saveAuthToken(context, DuerApp.getInstance().getPassCode());

                    // A null response, result or target all count as failure and send code 6.
                    if (entryResponse != null && entryResponse.getResult() != null
                            && entryResponse.getResult().getTarget() != null) {
                        DuerToken duerToken = entryResponse.getResult().getTarget();

                        ApiToken apiToken = new ApiToken(context);

                        // The token is stored with DuerApp's speaker id and third id; a false
                        // return is treated as a failed transfer.
                        if (apiToken.updateToken(duerToken.getAuthToken(),
                                DuerApp.getInstance().getSpeakerId(),
                                DuerApp.getInstance().getThirdId())) {

                            // fetchServerInfo starts its own thread and reports code 3 or 2 from
                            // there.
                            fetchServerInfo();
                            connecting = false;
                        } else {
                            ConsoleLogger.logError(RemoteConfigWrapper.class, "传输dumitoken 失败");
                            connecting = false;
                            handler.sendEmptyMessage(6);
                        }

                    } else {
                        ConsoleLogger.logError(RemoteConfigWrapper.class, "获取dumitoken 失败");
                        connecting = false;
                        handler.sendEmptyMessage(6);
                    }

                }
            });
            thread.start();
        }

    }
}

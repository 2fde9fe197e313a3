/*
 * Pairs a device on the local network. In remote mode configure binds the given id at once;
 * otherwise, on Wi-Fi, it runs LAN discovery until the device whose id equals DuerApp's database
 * name appears, then binds it with the nonce as target. A successful bind returns through the
 * handler as onBindResponse. That either fetches server info (remote) or transfers the account to
 * the found device, and account success then fetches server info too. Discovery is stopped and its
 * manager dropped on a match, failure or completion.
 */
package com.baidu.duer.smartmate.duerlink.data;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.libcore.util.MobileUtils;
import com.baidu.duer.net.result.NetResultCallBack;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.duerlink.account.DuerlinkAccountWrapper;
import com.baidu.duer.smartmate.duerlink.account.IDuerlinkAccountListener;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.duerlink.discovery.DuerlinkDiscoveryManager;
import com.baidu.duer.smartmate.duerlink.discovery.IDuerlinkLanDiscoveryListener;
import com.baidu.duer.smartmate.home.data.HomeApi;
import com.baidu.duer.smartmate.out.DuerDevice;

import java.util.List;

public class LocalConfigWrapper extends ConfigWrapper {
    /**
     * A new listener is made per configure call and carries that call's nonce, which the bind
     * after discovery uses as the target id.
     */
    protected class DuerlinkLanDiscoveryListener implements IDuerlinkLanDiscoveryListener {

        String targetId;

        DuerlinkLanDiscoveryListener(String targetId) {
            this.targetId = targetId;
        }

        @Override
        public void onDiscovery(DuerDevice device) {
            if (device == null) {
                return;
            }

            String deviceId = device.getDeviceId();

            ConsoleLogger.logDebug(LocalConfigWrapper.class, "discover deviceId ::" + deviceId);
            // Only the device whose id matches DuerApp's database name counts; other discovered
            // devices are skipped.
            if (DuerApp.getInstance().getDbName().equals(deviceId)) {
                stopDiscovery();

                // Kept so configureAccount can check the bound id against the device actually
                // found.
                foundDevice = device;
                if (discoverCallback != null) {
                    discoverCallback.onDeviceFound(device);
                }
                bindDevice(targetId, device.getDeviceId());
            }
        }

        @Override
        public void onDiscoveryFail(DuerlinkError errType) {

            stopDiscovery();
            ConsoleLogger.logError(LocalConfigWrapper.class, "onDiscoveryFailure::" + errType);
            if (discoverCallback != null) {
                discoverCallback.onNoDevice();
            }
        }

        @Override
        public void onDiscoveryComplete(List<DuerDevice> listDevice) {
            ConsoleLogger.logDebug(LocalConfigWrapper.class,
                    "onDiscoveryComplete list ::" + listDevice);
            stopDiscovery();
            // A matching device in the final list was already handled by onDiscovery, so this
            // returns silently. Any other outcome, a null or empty list included, reports
            // onNoDevice.
            if (listDevice != null && !listDevice.isEmpty()) {
                for (DuerDevice duerDevice : listDevice) {
                    if (DuerApp.getInstance().getDbName().equals(duerDevice.getDeviceId())) {
                        return;
                    }
                }
            }
            if (discoverCallback != null) {
                discoverCallback.onNoDevice();
            }
        }

    }

    /**
     * Only two account error kinds are reported; any other error ends the flow with no callback.
     */
    private class DuerlinkAccountListener implements IDuerlinkAccountListener {

        @Override
        public void onSuccess(DuerDevice device) {
            stopDiscovery();
            ConsoleLogger.logWarn(LocalConfigWrapper.class, "onConfigSuccess");
            fetchServerInfo();
        }

        @Override
        public void onError(DuerDevice device, DuerlinkError errType) {

            ConsoleLogger.logError(LocalConfigWrapper.class, "onConfigFailure::" + errType);
            if (errType == DuerlinkError.WIFI_CONFIG_AP_CONNECT_SOCKET_FAIL) {

                if (callBack != null) {
                    // Called directly rather than through the handler, so it runs on whichever
                    // thread delivers onError.
                    callBack.onConfigError(ConfigError.accountTransferFail);
                }
            } else if (errType == DuerlinkError.WIFI_CONFIG_UNEXPECTED_RESPONSE) {

                // Code 7 becomes ConfigError.occupied on the handler's thread.
                handler.sendEmptyMessage(7);

            }
        }

    }

    protected DuerlinkDiscoveryManager discoveryManager;

    protected DuerlinkAccountWrapper accountWrapper;

    /**
     * Set by each configure call; decides what onBindResponse does after the bind.
     */
    private boolean remote;

    private String targetId;

    private DuerDevice foundDevice = null;

    protected IDiscoverCallback discoverCallback;

    public LocalConfigWrapper(Activity context, PairConfigCallBack configCallBack,
            IDiscoverCallback discoverCallback) {
        super(context, configCallBack);
        this.discoverCallback = discoverCallback;
    }

    @Override
    public void configure(boolean remote, String dn, String nonce, String thirdId) {
        this.remote = remote;
        this.targetId = nonce;

        if (remote) {
            bindDevice(targetId, dn);

        } else {
            if ("wifi".equals(MobileUtils.getNetworkType(context))) {
                if (discoveryManager == null) {
                    discoveryManager = new DuerlinkDiscoveryManager(context);
                }
                discoveryManager.startLanDiscovery(10 * 1000,
                        new DuerlinkLanDiscoveryListener(targetId));

            } else {
                // Off Wi-Fi, no discovery is attempted; only discoverCallback hears of it, and
                // PairConfigCallBack gets no result.
                if (discoverCallback != null) {
                    discoverCallback.onNoDevice();
                }
            }
        }

    }

    /**
     * An empty device id fails at once with code 0 (bindFail). Otherwise the server's answer is
     * posted to the handler: code 1 carrying deviceId on success, code 0 on error.
     */
    protected void bindDevice(final String targetId, final String deviceId) {

        if (TextUtils.isEmpty(deviceId)) {
            ConsoleLogger.logDebug(LocalConfigWrapper.class, "deviceId 为空");
            handler.sendEmptyMessage(0);
        } else {
            if (homeApi == null) {
                homeApi = new HomeApi();
            }
            NetResultCallBack<String> resultCallBack = new NetResultCallBack<String>() {
                @Override
                public void doSuccess(int taskType, boolean fromCache, String result) {

                    ConsoleLogger.logDebug(LocalConfigWrapper.class, "bindDevice success");
                    Message message = handler.obtainMessage(1);
                    message.obj = deviceId;
                    message.sendToTarget();
                }

                @Override
                public void doError(int taskType, int error_code, String error_msg) {
                    handler.sendEmptyMessage(0);
                }

            };

            homeApi.bindDefaultDevice(context, deviceId, resultCallBack);
        }

    }

    @Override
    public void onBindResponse(String dn) {

        if (remote) {
            fetchServerInfo();
        } else {
            configureAccount(dn);
        }
    }

    /**
     * Account transfer starts only when accountWrapper is set, pass code and uid are non-empty,
     * and dn equals the found device's id. If any check fails, it returns without reporting.
     */
    protected void configureAccount(final String dn) {

        if (accountWrapper != null) {

            final String passCode = DuerApp.getInstance().getPassCode();
            final String uid = DuerApp.getInstance().getUserInfo().getUid();
            if (!TextUtils.isEmpty(passCode) && !TextUtils.isEmpty(uid)) {
                ConsoleLogger.logDebug(LocalConfigWrapper.class, "remoteConfigureAccount");

                if (foundDevice != null && foundDevice.getDeviceId() != null
                        && foundDevice.getDeviceId().equals(dn)) {
                    accountWrapper.startAccountConfig(foundDevice, uid, passCode,
                            new DuerlinkAccountListener());
                }
            }
        }
    }


    /**
     * Nulls the manager so later calls do nothing and the next local configure creates a fresh
     * one.
     */
    private void stopDiscovery() {
        if (discoveryManager != null) {
            discoveryManager.stopLanDiscovery();
            discoveryManager = null;
        }
    }

}

/*
 * Lets the user confirm the Wi-Fi network the phone is on, enter its password, and hand both, with
 * the account's BDUSS and access token, to the hosting BLEChooseWiFiActivity, which sends them to
 * a device over Bluetooth. initViews builds the views and wiring, and onResume refreshes the SSID
 * and prefills a password that NetworkManager has stored for it. Events on the RxBus tag
 * "ui_network_changed", plus a background ping loop, enable or disable the connect button. A
 * connect click runs these checks in order: Wi-Fi present, BLE state, 2.4 GHz band and password
 * confirmation. Then startConnect saves or removes the stored entry, shows WifiProgressFragment
 * and sends the data. The BleConnListener callbacks reset the button after Bluetooth discovery or
 * disconnect.
 */
package com.baidu.spil.ai.assistant.network.ble;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.mobstat.StatService;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.network.SPWifiDataStore;
import com.baidu.spil.ai.assistant.network.WifiBean;
import com.baidu.spil.ai.assistant.network.WifiListAdapter;
import com.baidu.spil.ai.assistant.network.WifiProgressFragment;
import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.util.DialogUtil;
import com.baidu.spil.ai.assistant.util.LoadingHelper;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.NetworkUtils;
import com.baidu.spil.ai.assistant.util.PackageUtil;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.ai.assistant.view.NetworkTipsView;
import com.baidu.spil.sdk.httplibrary.bean.AccessTokenBean;
import com.baidu.spil.sdk.network.WifiHelper;
import com.baidu.spil.sdk.network.bean.SpeakerToken;
import com.baidu.spil.sdk.network.bean.WifiEntity;
import com.baidu.spil.sdk.network.ble.BLEDeviceControler;
import com.baidu.spil.sdk.network.ble.BLEService;
import com.baidu.spil.sdk.network.utils.NetworkManager;
import com.baidu.spil.sdk.network.utils.WiFiTool;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class BLEChooseWiFiFragment extends Fragment implements BLEDeviceControler.BleConnListener {

    private static final String TAG = "BLEChooseWiFiFragment";

    private TextView ssidText;
    private RadioButton hiddenWifiCheck;
    private EditText passwordEdit;
    private TextView connectButton;
    private String ssid;
    private WifiEntity wifiEntity;
    /**
     * Read once, when initViews writes the debug status text, so only values set before
     * onCreateView appear there.
     */
    public long connectTime;
    public long retryCount;
    /**
     * Only logged on a connect click; no shown code branches on it.
     */
    private boolean retryConnect = false;
    /**
     * When true, onServicesDiscovered starts the connect flow without a click.
     */
    private boolean connectOnDiscovered = false;
    /**
     * Cancelled and cleared once services are discovered.
     */
    private Timer retryTimer = null;
    private SPWifiDataStore wifiDataStore;
    private NetworkTipsView networkTipsView;
    private boolean networkAvailable = true;
    /**
     * Package-private so PopupSettingsClickListener and WifiItemClickListener can dismiss it and
     * clear the reference.
     */
    PopupWindow popupWindow;
    /**
     * WifiItemClickListener uses it to turn a tapped row position into a WifiBean.
     */
    WifiListAdapter wifiListAdapter;

    private String password = "";
    /**
     * Counts consecutive ping failures in checkNetworkReachable; reset to 0 on success or after
     * giving up.
     */
    private int pingFailCount = 0;
    private WiFiTool wifiTool;
    private View lineView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.info(TAG, "");
        // Kept for the 2.4 GHz check on connect clicks.
        wifiTool = new WiFiTool(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.choose_wifi_fragment, container, false);
        initViews(view);
        wifiDataStore = new SPWifiDataStore();
        // Stays registered until onDestroy, so networkChanged can be delivered while the fragment
        // exists.
        RxBus.get().register(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The SSID is read again here because the user may have switched networks in system
        // settings, which the switch icon and SSID text open.
        WifiHelper.getInstance(getActivity()).scanWifi();
        ssid = getCurrentSsid();
        ssidText.setText(ssid);
        wifiEntity = NetworkManager.getInstance(getActivity()).getWifiEntity(ssid);
        // A stored entry for this SSID checks the radio button and restores its password, so a
        // later saveWifiConfig keeps the entry instead of removing it.
        if (wifiEntity != null) {
            hiddenWifiCheck.setChecked(true);
            passwordEdit.setText(wifiEntity.getPassword());
        } else {
            hiddenWifiCheck.setChecked(false);
            passwordEdit.setText("");
        }

    }

    private void initViews(View view) {
        lineView = view.findViewById(R.id.view_line);
        ssidText = (TextView) view.findViewById(R.id.wifi_ssid);
        ssid = getCurrentSsid();
        ssidText.setText(ssid);
        passwordEdit = (EditText) view.findViewById(R.id.wifi_edit_text);
        // The password starts as plain text; the toggle switches between plain and masked.
        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        ToggleButton showPsw = (ToggleButton) view.findViewById(R.id.visible_password);
        showPsw.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //Manual Display Password
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        ImageView switchWifiImageView = (ImageView) view.findViewById(R.id.iv_switch_wifi);
        switchWifiImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 跳转到wifi列表
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });


        ssidText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 跳转到wifi列表
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });

        connectButton = (TextView) view.findViewById(R.id.start_connect_wifi);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a Wi-Fi connection there is no SSID to send, so the click stops with a
                // hint.
                if (!NetworkUtils.isWifi(getContext())) {
                    ToastUtil.show(getString(R.string.wifi_hint));
                    return;
                }
                LogUtil.info(TAG, "click start connect btn retryConnect=" + retryConnect);
                LogUtil.info(TAG, "BLEService.mConnectionState=" + BLEService.mConnectionState);

                // The flow continues only when BLEService reports connection state 4; any other
                // value takes the branch below.
                if (BLEService.mConnectionState == 4) {
                    // On a band other than 2.4 GHz, a dialog is shown and nothing is sent.
                    if (wifiTool.is24G(getActivity())){
                        Map<String,String> param = new HashMap<>();
                        param.put("当前是否为隐藏WiFi",hiddenWifiCheck.isChecked() ? "是" : "否");
                        StatService.onEvent(getContext(), "Click_BLEnet_Begin_Connect_RR", "开始联网", 1,param);
                        onClickStartConnect();
                    }else{
                        DialogUtil.showDialog(getContext(), getString(R.string.wifi_is_5g), getString(R.string.common_ok), null, null, null);
                    }

                } else {

                    // The typed settings are still saved, and the controller singleton, if one
                    // exists, is passed the code "900".
                    ToastUtil.show(getActivity(), "蓝牙异常断开！请重新联网~");
                    saveWifiConfig();
                    if (BLEDeviceControler.INSTANCE != null) {
                        BLEDeviceControler.INSTANCE.onReadCompleted("900");
                    }
                }
            }
        });
        connectButton.setText(R.string.start_connect_wifi);
        // Looked up after the connect listener is attached; this is safe because the listener
        // reads it only on a click.
        hiddenWifiCheck = (RadioButton) view.findViewById(R.id.rb_hidden_wifi);
        // The connection timing and retry count appear only in debug builds.
        if (PackageUtil.isDebugBuild(getActivity())) {
            TextView connStatus = (TextView) view.findViewById(R.id.ble_conn_status);
            connStatus.setVisibility(View.VISIBLE);

            connStatus.setText("蓝牙连接时间：" + connectTime + "ms\n重试次数：" + retryCount);
        }

        // Must run after connectButton is assigned, because its first networkChanged call enables
        // or disables that button.
        initNetworkTips(view);
    }

    /**
     * A non-empty password connects at once. An empty one first asks for confirmation, and
     * continueConnectListener then connects with "".
     */
    public void onClickStartConnect() {// start connect

        String password = passwordEdit.getText().toString();
        if (!TextUtils.isEmpty(password)) {
            startConnect(password);
        } else {
            DialogUtil.showDialog(getContext(), getString(R.string.wifi_confirm_empty_password),
                            getString(R.string.continue_connect), getString(R.string.common_cancel),
                            continueConnectListener, null);
        }

    }
    private View.OnClickListener continueConnectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startConnect("");
        }
    };

    /**
     * 蓝牙连接上没网络的时候@网络不可用
     */
    private void initNetworkTips(View view) {
        // Hidden until networkChanged or the ping check finds a problem; tapping it opens the
        // system Wi-Fi settings.
        networkTipsView = (NetworkTipsView) view.findViewById(R.id.network_tips_view);
        networkTipsView.setVisibility(View.GONE);
        networkTipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 跳转到wifi列表
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });
        //初始状态刷新一次
        networkChanged(true);
    }


    @Subscribe(tags = {@Tag("ui_network_changed")})
    public void networkChanged(Boolean never) {
        networkAvailable = NetworkUtils.isWifi(getActivity());
        if (networkAvailable) {
            networkTipsView.setVisibility(View.GONE);
            connectButton.setEnabled(true);
            checkNetworkReachable();
        } else {
            networkTipsView.setVisibility(View.VISIBLE);
            connectButton.setEnabled(false);
        }
    }

    /**
     * Pings in an AsyncTask background thread, then updates the views in onPostExecute on the UI
     * thread.
     */
    private void checkNetworkReachable() {
        new AsyncTask<Boolean, Boolean, Boolean>() {

            @Override
            protected Boolean doInBackground(Boolean... params) {
                Boolean pingResult;
                try {
                    pingResult = NetworkUtils.pingHost();
                    LogUtil.info(TAG, "pingResult=" + pingResult);
                } catch (Exception e) {
                    pingResult = false;
                    LogUtil.error(TAG, e.toString());
                }

                return pingResult;
            }

            @Override
            protected void onPostExecute(Boolean pingResult) {
                try {
                    super.onPostExecute(pingResult);
                    if (!pingResult) {
                        pingFailCount++;
                        // The check retries after failures 1 to 3. The fourth straight failure
                        // resets the counter, shows the "network unavailable" tip and disables the
                        // button, so at most four pings run per chain.
                        if (pingFailCount <= 3) {
                            checkNetworkReachable();
                        } else {
                            pingFailCount = 0;
                            networkTipsView.setText("网络不可用！请更换其它网络");
                            networkTipsView.setVisibility(View.VISIBLE);
                            connectButton.setEnabled(false);
                        }
                    } else {
                        pingFailCount = 0;
                        networkTipsView.setVisibility(View.GONE);
                        connectButton.setEnabled(true);
                    }
                } catch (Exception e) {
                    LogUtil.error(TAG, e.toString());
                }
            }
        }
        .execute();
    }

    /**
     * With the radio checked, the SSID and trimmed password are stored, but only when both are
     * non-empty. With it unchecked, the entry for the SSID is removed. wifiEntity is the object
     * onResume looked up, or a new one.
     */
    private void saveWifiConfig() {
        if (hiddenWifiCheck.isChecked()) {
            if (wifiEntity == null) {
                wifiEntity = new WifiEntity();
            }
            wifiEntity.setSsid(ssid);
            wifiEntity.setPassword(passwordEdit.getText().toString().trim());
            if (!TextUtils.isEmpty(wifiEntity.getPassword()) && !TextUtils.isEmpty(wifiEntity.getSsid())) {
                NetworkManager.getInstance(getActivity()).addWifiEntity(wifiEntity);
            }
        } else {
            if (wifiEntity == null) {
                wifiEntity = new WifiEntity();
            }
            wifiEntity.setSsid(ssid);
            NetworkManager.getInstance(getActivity()).removeWifiEntity(wifiEntity);
        }
    }

    /**
     * The login check comes first, so a logged-out user is logged out again and the activity is
     * closed before anything is saved or shown.
     */
    private void startConnect(String password) {// start connect
        LogUtil.debug(TAG, "startConnect passwordEmpty=" + TextUtils.isEmpty(password));
        if (!AccountManager.getInstance().isLoggedIn()) {
            LogUtil.debug(TAG, "startConnect isLogin = false");
            ToastUtil.show(getString(R.string.logout_force));
            AccountManager.getInstance().logout2(AccountManager.LogoutType.USER_LOGOUT);
            getActivity().finish();
            return;
        }
        saveWifiConfig();
        // show Connect page
        ((BLEChooseWiFiActivity) getActivity()).updateTitle(getString(R.string.wifi_progress_hint));
        WifiProgressFragment fragment = new WifiProgressFragment();
        ((BLEChooseWiFiActivity) getActivity()).showFragment(fragment);

        // send data to peripheral
        String bduss = AccountManager.getInstance().getBduss();
        AccessTokenBean accessTokenBean = AccountManager.getInstance().getAccessTokenBean();
        LogUtil.debug(TAG, "startConnect hasAccessToken=" + (accessTokenBean != null) + " hasBduss=" + !TextUtils.isEmpty(bduss));
        if (accessTokenBean != null && !TextUtils.isEmpty(bduss)) {
            SpeakerToken token = new SpeakerToken();
            String accessToken = accessTokenBean.getAccessToken();
            // The "Bearer " prefix is stripped; for example, "Bearer abc" becomes "abc". replace
            // removes every occurrence, not only the leading one.
            if (accessToken.contains("Bearer ")) {
                accessToken = accessToken.replace("Bearer ", "");
            }
            token.setAccessToken(accessToken);
            token.setExpiresIn(accessTokenBean.getExpiresIn());
            token.setRefreshToken(accessTokenBean.getRefreshToken());
            token.setUid(AccountManager.getInstance().getUid());
            token.setLastTime(AccountManager.getInstance().getAccessTokenLastTime());

            ((BLEChooseWiFiActivity) getActivity()).sendWifiData(password, hiddenWifiCheck.isChecked()?1:0, bduss, token, HeaderInterceptor.getInstance().getHeaders());
        } else {
            LogUtil.debug(TAG, "hasAccessToken=" + (accessTokenBean != null) + " hasBduss=" + !TextUtils.isEmpty(bduss));
            // If the user is still logged in, nothing is sent; only the log line is written, and
            // the progress page already shown stays in place.
            if (!AccountManager.getInstance().isLoggedIn()) {
                LogUtil.info(TAG, "xxx isLogin = false");
                ToastUtil.show(getString(R.string.logout_force));
                AccountManager.getInstance().logout2(AccountManager.LogoutType.USER_LOGOUT);
                getActivity().finish();
            }
        }
    }

    /**
     * A new WiFiTool is built on each call from the fragment's current context.
     */
    private String getCurrentSsid() {
        WiFiTool wiFiTool = new WiFiTool(getContext());
        String ssid = wiFiTool.getSsid();
        return ssid;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    /**
     * Only WIFI_STATE_ENABLED counts, so transitional states return false. A missing manager
     * yields 0, which is not that constant, so the result is also false.
     */
    final boolean isWifiEnabled() {
        boolean enabled = false;
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int wifiState = (wifiManager != null) ? wifiManager.getWifiState() : 0;
        if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
            enabled = true;
        }
        return enabled;
    }

    /**
     * A null bean is ignored. Otherwise ssid is replaced, and later saves and sends use it.
     */
    void fillWifiInfo(WifiBean wiFiBean) {
        if (wiFiBean != null) {
            hiddenWifiCheck.setChecked(wiFiBean.isHidden());
            ssid = wiFiBean.getSsid();
            ssidText.setText(ssid);
            passwordEdit.setText(wiFiBean.getPwd());
        }
    }

    @Override
    public void onConnecting() {
        LogUtil.info("BLEChooseWiFiFragment-" + BLEService.TAG, "onConnecting");
    }

    @Override
    public void onConnectFail() {
        LogUtil.info("BLEChooseWiFiFragment-" + BLEService.TAG, "onConnectFail");
    }

    @Override
    public void onConnected() {
        LogUtil.info("BLEChooseWiFiFragment-" + BLEService.TAG, "onConnected");
    }

    @Override
    public void onServicesDiscovering() {
        LogUtil.info("BLEChooseWiFiFragment-" + BLEService.TAG, "onServicesDiscovering");
    }

    @Override
    public void onServicesDiscovered(long connectTime, long retryCount) {
        LogUtil.info("BLEChooseWiFiFragment-" + BLEService.TAG, "onServicesDiscovered");
        LoadingHelper.hideLoading(getActivity());
        connectButton.setText(R.string.start_connect_wifi);
        connectButton.setEnabled(true);
        if (retryTimer != null) {
            retryTimer.cancel();
            retryTimer = null;
        }
        if (connectOnDiscovered) {
            onClickStartConnect();
        }
    }

    @Override
    public void onDisConnected() {
        LogUtil.info("BLEChooseWiFiFragment-" + BLEService.TAG, "onDisConnected");
        // Skipped when the fragment has no activity, because the loading helper and toast need
        // one.
        if (getActivity() != null) {
            LoadingHelper.hideLoading(getActivity());
            ToastUtil.show(getActivity(), "蓝牙连接失败, 请重试");
            connectButton.setText("点击重试");
            connectButton.setEnabled(true);
        }
    }

    @Override
    public void onServiceDiscoverTimeout() {
        LogUtil.info("BLEChooseWiFiFragment-" + BLEService.TAG, "onServiceDiscoverTimeout");
    }
}

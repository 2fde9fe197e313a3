/*
 * Lets the user choose the Wi‑Fi network and password that are sent to the speaker during network
 * setup. The SSID comes from the phone's current connection, or from a saved entry passed to
 * fillWifiInfo by the list popup. The connect button swaps in WifiProgressFragment, refreshes the
 * access token if needed, and then starts NetworkingService with the password, a hidden-network
 * flag and the account's tokens. RxBus events tagged ui_network_changed drive networkChanged,
 * which keeps the SSID, the tips banner and the connect button in step with Wi‑Fi connectivity.
 */
package com.baidu.spil.ai.assistant.network;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.account.AccessTokenFetcher;
import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.util.DialogUtil;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.NetworkUtils;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.ai.assistant.view.NetworkTipsView;
import com.baidu.spil.sdk.httplibrary.bean.AccessTokenBean;
import com.baidu.spil.sdk.network.NetworkingService;
import com.baidu.spil.sdk.network.bean.SpeakerToken;
import com.baidu.spil.sdk.network.utils.WiFiTool;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;

public class ChooseWiFiFragment extends Fragment {
    private static final String TAG = "ChooseWiFiFragment";

    private TextView ssidText;
    private String ssid;
    private EditText passwordInput;
    private RadioButton hiddenWifiRadio;
    private View lineView;

    private NetworkTipsView tipsView;
    private TextView connectButton;

    /**
     * Package-visible so PopupDismissListener and WifiItemClickListener can dismiss it and set it
     * back to null.
     */
    PopupWindow popupWindow;

    /**
     * Read by WifiItemClickListener to turn a clicked list position into a WifiBean.
     */
    WifiListAdapter wifiListAdapter;

    private SPWifiDataStore dataStore; // wifi数据库

    /**
     * Last connectivity result from networkChanged; holds true until the first check made from
     * initNetworkTips.
     */
    private boolean wifiConnected = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so RxBus stops calling networkChanged once the
        // fragment is gone.
        RxBus.get().register(this);

        LogUtil.info(TAG, "");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.choose_wifi_fragment, container, false);
        initViews(view);
        dataStore = new SPWifiDataStore();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so coming back from the system Wi‑Fi settings shows the newly
        // joined network. This also replaces any SSID that fillWifiInfo set earlier.
        ssid = getCurrentSsid();

        ssidText.setText(ssid);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    private void initViews(View view) {
        lineView = view.findViewById(R.id.view_line);

        ssidText = (TextView) view.findViewById(R.id.wifi_ssid);
        ssid = getCurrentSsid();
        ssidText.setText(ssid);

        // 密码输入框
        passwordInput = (EditText) view.findViewById(R.id.wifi_edit_text);
        // mutate() gives this field its own copy of the background drawable, so the color filter
        // does not spread to other views that share the same drawable state.
        passwordInput.getBackground().mutate().setColorFilter(0xFFD4D8D9,
                PorterDuff.Mode.SRC_ATOP); // 修改下划线颜色

        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                LogUtil.debug(TAG, "actionId = " + actionId);
                boolean handled = false;
                // Either the IME's Done action or a hardware Enter key counts as finishing input;
                // anything else is left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    handled = true;
                }
                if (!handled) {
                    if (event != null
                            && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        handled = true;
                    }
                }
                if (handled) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden only when the input method is active for this window.
                    if (imm != null && imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                }
                // Returning true consumes the action, so the IME does not also run its default
                // step.
                return handled;
            }
        });

        ToggleButton toggleButton = (ToggleButton) view.findViewById(R.id.visible_password);
        // Applied before the listener is attached, so the initial masking matches the toggle's
        // current checked state.
        setPasswordVisible(toggleButton.isChecked());

        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setPasswordVisible(isChecked);
            }
        });

        // 更改 wifi 按钮
        RelativeLayout wifiTab = (RelativeLayout) view.findViewById(R.id.wifi_tab);
        wifiTab.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 需要跳转去系统设置
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });

        // 开始连接按钮
        connectButton = (TextView) view.findViewById(R.id.start_connect_wifi);


        connectButton.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked again at click time instead of relying on the enabled
                // state set by networkChanged.
                if (!NetworkUtils.isWifiConnected(getContext())) {//wifi没开
                    ToastUtil.show(getString(R.string.wifi_hint));
                } else {
                    final String password = passwordInput.getText().toString();
                    // An empty password needs confirmation first; the cancel listener is null, so
                    // cancelling starts nothing.
                    if (!TextUtils.isEmpty(password)) {
                        connectWifi(password);
                    } else {
                        DialogUtil.showCustomConfirmDialog(getContext(), getString(R.string.wifi_confirm_empty_password),
                                getString(R.string.continue_connect), getString(R.string.common_cancel),
                                new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        connectWifi("");
                                    }
                                }, null);
                    }
                }
            }
        });

        // 隐藏wifi
        hiddenWifiRadio = (RadioButton) view.findViewById(R.id.rb_hidden_wifi);

        // Runs last because networkChanged uses ssidText, connectButton and tipsView, and all
        // three must be bound first.
        initNetworkTips(view);
    }

    private void setPasswordVisible(boolean isChecked) {
        // HideReturnsTransformationMethod shows the password as plain text;
        // PasswordTransformationMethod masks it.
        if (isChecked) {// 密码可见
            passwordInput
                    .setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {// 密码不可见
            passwordInput
                    .setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    private void initNetworkTips(View view) {
        tipsView = (NetworkTipsView) view.findViewById(R.id.network_tips_view);
        tipsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });
        // networkChanged ignores its argument; this call sets the starting state of the banner and
        // the button.
        networkChanged(true);
    }

    /**
     * Switches to the progress screen first, then starts networking either at once or after a
     * token refresh. In NetworkBaseActivity the switch goes on the back stack and the title is
     * updated; any other host is cast to ConnectActivity.
     */
    private void connectWifi(final String password) {
        //开始连接wifi
        WifiProgressFragment fragment = new WifiProgressFragment();
        if (getActivity() instanceof NetworkBaseActivity) {
            ((NetworkBaseActivity)getActivity()).updateTitle(getString(R.string.config_hint_title));
            ((NetworkBaseActivity)getActivity()).replaceFragment(fragment);
        } else {
            // ConnectActivity has no title bar
            ((ConnectActivity)getActivity()).showFragment(fragment);
        }

        // A refresh needs a stored AccessTokenBean. Without one, or when the refresh fails, the
        // progress screen is told of the failure through the local broadcast.
        if (AccountManager.getInstance().needRefreshToken()) {
            if (AccountManager.getInstance().getAccessTokenBean() != null) {
                AccessTokenFetcher.getInstance().fetchAccessToken(AccountManager.getInstance().getLoginToken(),
                        new AccessTokenFetcher.IGetAccessToken() {
                    @Override
                    public void onSuccess(String token) {
                        // The token argument is not used; sendNetworkingRequest reads the bean
                        // from AccountManager again.
                        sendNetworkingRequest(password);
                    }

                    @Override
                    public void onFailure(String error) {
                        LogUtil.debug(TAG, "refresh token error " + error);
                        sendConfigFailBroadcast();
                    }
                });
            } else {
                LogUtil.debug(TAG, "bean is null");
                sendConfigFailBroadcast();
            }
        } else {
            sendNetworkingRequest(password);
        }

    }

    /**
     * Builds a SpeakerToken from the stored AccessTokenBean and the account's uid and token time,
     * then starts NetworkingService with it.
     */
    private void sendNetworkingRequest(String password) {
        String userId = AccountManager.getInstance().getLoginToken();
        AccessTokenBean bean = AccountManager.getInstance().getAccessTokenBean();
        if (bean != null) {
            SpeakerToken speakerToken = new SpeakerToken();
            // Strips the scheme prefix, so "Bearer abc123" becomes "abc123"; a value without the
            // prefix passes through unchanged.
            speakerToken.setAccessToken(bean.getAccessToken().replace("Bearer ", ""));
            speakerToken.setExpiresIn(bean.getExpiresIn());
            speakerToken.setRefreshToken(bean.getRefreshToken());
            speakerToken.setUid(AccountManager.getInstance().getUid());
            speakerToken.setLastTime(AccountManager.getInstance().getTokenLastTime());
            // The hidden flag is sent as 1 when the radio is checked and 0 otherwise, together
            // with the login token as userId and the current HTTP headers.
            NetworkingService.start(getActivity().getApplicationContext(), password,
                    hiddenWifiRadio.isChecked() ? 1 : 0, userId,
                    speakerToken, HeaderInterceptor.getInstance().getHeaders());
        } else {
            // With no bean, only a log line is written; no failure broadcast is sent from this
            // path.
            LogUtil.debug(TAG, "accessTokenBean is null");
        }
    }

    //配网失败回调
    private void sendConfigFailBroadcast() {
        // Delivered only inside this process through LocalBroadcastManager.
        Intent intent = new Intent("networking_action_fail");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    private String getCurrentSsid() {
        WiFiTool wiFiTool = new WiFiTool(getContext());
        return wiFiTool.getSsid();
    }

    /**
     * Reports whether the Wi‑Fi radio is on, not whether a network is joined. A missing
     * WifiManager gives state 0, which is not WIFI_STATE_ENABLED, so it counts as disabled.
     */
    final boolean isWifiEnabled() {
        boolean enabled = false;
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext()
                                                             .getSystemService(Context.WIFI_SERVICE);
        int wifiState = wifiManager != null ? wifiManager.getWifiState() : 0;
        if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
            enabled = true;
        }
        return enabled;
    }

    /**
     * A null bean changes nothing. Otherwise the hidden flag, SSID and password are copied from
     * the saved entry into the form.
     */
    void fillWifiInfo(WifiBean wifiBean) {
        if (wifiBean != null) {
            hiddenWifiRadio.setChecked(wifiBean.isHidden());
            ssid = wifiBean.getSsid();
            ssidText.setText(ssid);
            passwordInput.setText(wifiBean.getPwd());
        }
    }

    /**
     * 网络状况发生变化
     */
    @Subscribe(tags = {@Tag("ui_network_changed")})
    public void networkChanged(Boolean event) {
        // When connected, the SSID is refreshed, the banner is hidden and the button is enabled.
        // When disconnected, the banner is shown, the button is disabled and the last SSID text is
        // left in place.
        wifiConnected = NetworkUtils.isWifiConnected(getContext());
        if (wifiConnected) {
            ssid = getCurrentSsid();
            ssidText.setText(ssid);
            tipsView.setVisibility(View.GONE);
            connectButton.setEnabled(true);
        } else {
            tipsView.setVisibility(View.VISIBLE);
            connectButton.setEnabled(false);
        }
    }
}

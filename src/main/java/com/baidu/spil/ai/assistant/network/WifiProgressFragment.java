/*
 * Shows a Wi-Fi setup progress bar that creeps forward once a second. In hosts other than the
 * Bluetooth setup screen, it also listens for local networking result broadcasts. onCreate picks
 * the mode and registers the receiver, onCreateView finds the bar, and onActivityCreated starts a
 * self-reposting tick on a main-thread Handler. onDestroy stops the tick, unregisters and finishes
 * the host. On success the receiver stores the device info, posts the speaker pairing to the
 * server and, after the binding check, returns the broadcast intent as the host's result with
 * connect_result 0; on failure it opens the error screen and returns connect_result -1.
 */
package com.baidu.spil.ai.assistant.network;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.baidu.spil.ai.assistant.MyLifecycleHandler;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.account.AccessTokenFetcher;
import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.account.BindingChecker;
import com.baidu.spil.ai.assistant.network.ble.BLEChooseWiFiActivity;
import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.UIUtil;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;
import com.baidu.spil.sdk.httplibrary.bean.DeviceInfoBean;
import com.baidu.spil.sdk.httplibrary.bean.SpeakerBean;
import com.baidu.spil.sdk.network.bean.SpeakerResult;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WifiProgressFragment extends Fragment {

    /**
     * Tag used for every log line from the fragment and its receiver.
     */
    private static final String logTag = WifiProgressFragment.class.getSimpleName();
    private ProgressBar progressBar;
    /**
     * Created in onCreate on the main thread; both the tick runnable and the cleanup in onDestroy
     * go through this one handler.
     */
    private Handler handler;
    /**
     * Kept as a float so the 0.5 steps add up; the bar only sees the truncated int, so it moves
     * one unit every two ticks.
     */
    private float progress;
    private CoreRetrofitCall coreRetrofitCall = new CoreRetrofitCall(HeaderInterceptor.getInstance());
    private Gson gson = new Gson();
    /**
     * Stays null in Bluetooth mode, which is what onDestroy checks before unregistering.
     */
    private NetworkingReceiver networkingReceiver;
    /**
     * True only when hosted by BLEChooseWiFiActivity, and only then does a full bar open the error
     * screen.
     */
    private boolean isBleConfig = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        if (getActivity() instanceof BLEChooseWiFiActivity) {
            LogUtil.logDebug(logTag, "ble wifi connect");
            isBleConfig = true;
        } else {
            // The Bluetooth host hears the result itself; other hosts hear it here.
            register();
        }
    }

    /**
     * 注册联网广播接收器
     */
    public void register() {
        // Uses LocalBroadcastManager, so only broadcasts sent inside this app arrive; the
        // registration is undone in onDestroy.
        networkingReceiver = new NetworkingReceiver();
        IntentFilter filter = new IntentFilter("networking_action_success");
        filter.addAction("networking_action_fail");
        filter.addAction("networking_action_state_change");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(networkingReceiver, filter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.wifi_progress_fragment, container,false);
        progressBar = (ProgressBar) view.findViewById(R.id.wifi_progress_bar);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.logError(logTag, "onActivityCreated");
        // Reset each time the host activity is created, so a recreated fragment restarts the
        // countdown from zero.
        progress = 0;
        progressBar.setProgress((int)progress);
        // The runnable reposts itself every 1000 ms until the bar is full. Example: with a bar max
        // of 100, progress reaches 100 after 200 ticks, about 200 seconds. setProgress clamps
        // larger values, so the equality check still fires.
        handler.post(new Runnable() {
            @Override
            public void run() {
                progress += 0.5;
                progressBar.setProgress((int)progress);
                if (progressBar.getProgress() == progressBar.getMax()) {
                    LogUtil.logWarn(logTag, "wifiProgressFragment stop wifi config");
                    // In other hosts a full bar just stops ticking and leaves the screen as it is;
                    // those hosts end through the broadcast receiver instead.
                    if (isBleConfig) {
                        Intent step1Intent = new Intent(getActivity(), WifiErrorActivity.class);
                        startActivity(step1Intent);
                        getActivity().finish();
                     }
                } else {
                    handler.postDelayed(this, 1000);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.logDebug(logTag, "onDestroy");
        // Drops the pending tick so the runnable cannot touch the bar or start the error screen
        // after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
        if (networkingReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(networkingReceiver);
        }
        // Destroying this fragment also ends its host activity.
        getActivity().finish();

    }


    /* config result broadcast */
    final class NetworkingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            LogUtil.logDebug(logTag, "onReceive " + intent.getAction());
            // Success path: the token is refetched only when one is already held, and the binding
            // check below runs whether or not the device_id extra was present.
            if ("networking_action_success".equals(
                    intent.getAction())) {
                AccountManager.getInstance().setAccessUsed(true);
                if (AccountManager.getInstance().getAccessTokenBean() != null) {
                    AccessTokenFetcher.getInstance().fetchAccessToken(
                            AccountManager.getInstance().getBduss(), null);
                }

                final SpeakerResult speakerResult = intent.getParcelableExtra("device_id");
                if(speakerResult != null) {
                    LogUtil.logDebug(logTag, speakerResult.getDeviceId());
                    // The device-reported info is stored first; a successful server reply below
                    // replaces it with the server's copy.
                    AccountManager.getInstance().setDeviceInfo(speakerResult);

                    MyLifecycleHandler.getInstance().setConfiguringNetwork(false);

                    // Pairs the speaker id last stored by a state-change broadcast with the device
                    // id just received.
                    SpeakerBean speakerBean = new SpeakerBean(AccountManager.getInstance().getSpeakerId(), speakerResult.getDeviceId());
                    coreRetrofitCall.postSpeaker(speakerBean).enqueue(new Callback<DeviceInfoBean>() {
                        @Override
                        public void onResponse(Call<DeviceInfoBean> call, Response<DeviceInfoBean> response) {
                            LogUtil.logDebug(logTag, "onResponse");
                            DeviceInfoBean body = response.body();
                            if (body != null && body.getCode() == 0 && body.getData() != null) {
                                LogUtil.logDebug(logTag, body.getData().toString());
                                // Converts the server's speaker object into a SpeakerResult by
                                // serializing and re-parsing it, so only fields with matching JSON
                                // names carry over.
                                SpeakerResult speaker = gson.fromJson(gson.toJson(body.getData().getSpeaker()), SpeakerResult.class);
                                LogUtil.logDebug(logTag, "===" + gson.toJson(speaker));
                                AccountManager.getInstance().setDeviceInfo(speaker);
                                UIUtil.notifyUi("ui_refresh_wifi_name", "");
                                UIUtil.notifyUi("ui_refresh_name", "");
                            } else {
                                LogUtil.logError(logTag, "getDeviceInfo body is null");
                            }
                        }

                        @Override
                        public void onFailure(Call<DeviceInfoBean> call, Throwable t) {
                            t.printStackTrace();
                            LogUtil.logError(logTag, "getDeviceInfo error");
                        }
                    });
                } else {
                    LogUtil.logError(logTag, "speakerResult = null");
                }
                // 检查 speaker 绑定状态
                BindingChecker.getInstance().checkBindWithCallback(context,
                        new BindingChecker.ICheckFinish() {
                            @Override
                            public void onFinish() {
                                // Clearing this flag means BLEChooseWiFiActivity no longer shows
                                // its give-up dialog on back.
                                Constants.debugEnabled = false;
                                UIUtil.notifyUi("ui_logout", "logout");
                                if (Constants.debugEnabled) {
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                    getActivity().finish();
                                } else {
                                    // The received broadcast intent itself becomes the host's
                                    // result data, carrying its action and extras plus
                                    // connect_result 0.
                                    intent.putExtra("connect_result", 0);
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                    getActivity().finish();
                                }
                            }
                        });

            } else if ("networking_action_fail".equals(intent.getAction())) {
                // Failure path: the error screen starts before the host finishes, the result
                // carries connect_result -1, and the configuring flag is cleared last.
                Intent step1Intent = new Intent(getContext(), WifiErrorActivity.class);
                startActivity(step1Intent);

                intent.putExtra("connect_result", -1);
                getActivity().setResult(Activity.RESULT_OK, intent);

                getActivity().finish();
                MyLifecycleHandler.getInstance().setConfiguringNetwork(false);
            } else if ("networking_action_state_change".equals(intent.getAction())) {
                String speakerId = intent.getStringExtra("speakerId");
                LogUtil.logDebug(logTag, "speakerId=" + speakerId);
                // An empty or missing speakerId leaves the stored one unchanged.
                if (!TextUtils.isEmpty(speakerId)) {
                    AccountManager.getInstance().setSpeakerId(speakerId);
                }
            }
        }
    }

}

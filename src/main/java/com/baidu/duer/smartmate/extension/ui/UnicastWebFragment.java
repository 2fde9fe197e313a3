/*
 * Hosts the unicast web page and bridges it to a smart device: it loads the page, registers bridge
 * handlers, and resolves the device from its arguments or from the app's last device. A page
 * request to send a command becomes a link click through the device's controller manager, and the
 * page is answered with a status of 0, -1 or -2. A request for the current audio id starts a
 * player status query. Player updates reaching the observer methods record a token, an audio item
 * id and a playing flag, and are pushed back to the page through notifyCurrentAudioId. The
 * observer registered on creation is removed on destroy.
 */
package com.baidu.duer.smartmate.extension.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.baidu.duer.libcore.util.ClickUtil;
import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.out.DuerSDK;
import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.AudioplayerStatusPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.PlaybackInfoPayload;
import com.baidu.duer.smartmate.protocol.dpp.data.DppCommandApi;
import com.baidu.duer.smartmate.proxy.SendMessageStatus;
import com.baidu.duer.smartmate.proxy.bean.RenderPlayerMessage;
import com.baidu.duer.smartmate.proxy.controller.ControllerManager;
import com.baidu.duer.smartmate.proxy.controller.DCSRenderPlayerObserver;
import com.baidu.duer.smartmate.proxy.inter.ISendMessageHandler;
import com.baidu.duer.smartmate.web.ui.WebViewFragment;
import com.baidu.duer.view.webview.BridgeWebView;
import com.baidu.duer.view.webview.CallBackFunction;
import com.baidu.spil.sdk.httplibrary.util.EnvUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description： 单播web页面
 * <p/>
 */
public class UnicastWebFragment extends WebViewFragment implements DCSRenderPlayerObserver {

    protected static final String FLAG_KEY_REFRESHUI = "refreshUI";

    /**
     * Handler name the page uses to ask for a link command to be sent to the device.
     */
    protected static final String FLAG_KEY_SEND = "sendCommand";
    /**
     * Most recent bridge callback, replaced on every handler call; only the getCurrentAudioId path
     * checks that it is set.
     */
    private CallBackFunction callback;
    private ControllerManager controllerManager;
    private DppCommandApi dppCommandApi;
    /**
     * Stays null when no device can be found, and sendCommand requests then answer with status -2.
     */
    private DuerDevice duerDevice = null;
    private String clientId;
    private String deviceId;

    /**
     * Token of the last render-player message; playback updates are forwarded only when their
     * token matches it.
     */
    private String token;
    private String audioItemId;
    /**
     * Set from playback event names, and false until a start, resume or stutter-finished event
     * arrives.
     */
    private boolean playing;

    /**
     * The ids travel in the arguments bundle, so they are kept if the fragment is recreated. They
     * are read back in onWebViewCreated.
     */
    public static UnicastWebFragment newInstance(String clientId, String deviceId) {
        UnicastWebFragment fragment = new UnicastWebFragment();
        Bundle args = new Bundle();
        args.putString("extra-client-id", clientId);
        args.putString("extra-device-id", deviceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onWebViewCreated(BridgeWebView webView) {
        // Calls from the page by these names reach jsHandler, which acts on sendCommand and
        // getCurrentAudioId.
        registerHandler(FLAG_KEY_SEND);
        registerHandler("pay");
        registerHandler("getCurrentAudioId");
        loadUrl(EnvUtil.resolveUrl("https://xiaodu.baidu.com/saiya/unicast/index.html"));
        Bundle bundle = getArguments();
        if (bundle != null) {
            clientId = bundle.getString("extra-client-id");
            deviceId = bundle.getString("extra-device-id");
            // The lookup needs both ids. If either is missing or the lookup finds nothing, the
            // fallback below takes the last device used by the app.
            if (clientId != null && deviceId != null) {
                duerDevice = DuerSDK.getDuerDevice(deviceId, clientId);
            }
        }

        if (duerDevice == null) {
            duerDevice = DuerApp.getInstance().getLastDevice();
        }

        // With no device at all, controllerManager stays null, so no observer is registered and
        // audio id requests are ignored.
        if (duerDevice != null) {
            controllerManager = duerDevice.getControllerManager();
            controllerManager.registerAudioPlayerObserver(this);
        }
    }


    @Override
    public void onDestroy() {
        if (dppCommandApi != null) {
            dppCommandApi.cancelTask(getContext());
        }
        dppCommandApi = null;

        // Removes the observer added in onWebViewCreated so that player updates stop reaching a
        // destroyed fragment.
        if (controllerManager != null) {
            controllerManager.unregisterAudioPlayerObserver(this);
        }

        controllerManager = null;

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the page to refresh whenever the fragment resumes, and only logs the reply.
        getWebView().callHandler("refreshUI", "", new CallBackFunction() {
            @Override
            public void onCallBack(Object value) {
                ConsoleLogger.logWarn(UnicastWebFragment.class, "refresh success");
            }
        });
    }

    @Override
    protected void openWebViewFromHandler(String data) {
        // A repeat within the window that ClickUtil.isFastClick uses is dropped.
        if (ClickUtil.isFastClick()) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Data without a url key loads nothing, and malformed JSON is only logged.
            if (jsonObject.has("url")) {
                String url = jsonObject.getString("url");
                loadUrl(url);
            }
        } catch (Exception e) {
            ConsoleLogger.logExceptionWithMessage(UnicastWebFragment.class,"openWebViewFromHandler :" + data,  e);
        }
    }

    @Override
    protected void jsHandler(String handlerName, String data, final CallBackFunction callBack) {
        ConsoleLogger.logDebug(UnicastWebFragment.class, "handlerName: " + handlerName);
        // The callback is stored before the base class sees the call, so the field always holds
        // the newest one.
        callback = callBack;
        super.jsHandler(handlerName, data, callback);
        if (FLAG_KEY_SEND.equals(handlerName)) {
            // A missing or disconnected device gets {"status":-2} at once, and nothing is sent.
            if (duerDevice == null || !duerDevice.isConnected()) {
                try {
                    callback.onCallBack(new JSONObject("{\"status\":-2}"));
                } catch (Exception e) {

                }
                return;
            }
            openLinkFromCommand(data, callBack);
        } else if ("getCurrentAudioId".equals(handlerName)) {
            // This only starts a status query; the page learns the id later, when render or
            // playback updates call sendCurrentAudioId.
            if (callback != null && controllerManager != null) {
                controllerManager.getAudioPlayerStatus();
            }
        }
    }

    /**
     * Sends the page a status of 0 while playing or 1 otherwise, with the id as a string. For
     * example, a null id while paused gives {"status":1,"audioItemId":"null"}, because
     * String.valueOf turns null into "null".
     */
    public void sendCurrentAudioId(String audioItemId, boolean playing) {
        try {
            JSONObject ret = new JSONObject();
            ret.put("status", playing ? 0 : 1);
            ret.put("audioItemId", String.valueOf(audioItemId));

            getWebView().callHandler("notifyCurrentAudioId", ret, new CallBackFunction() {
                @Override
                public void onCallBack(Object value) {
                    ConsoleLogger.logWarn(UnicastWebFragment.class, "notifyCurrentAudioId success");
                }
            });


        } catch (JSONException e) {
        }

    }

    /**
     * A missing or empty url answers {"status":-1}. Otherwise the url goes out as a link click,
     * and the callback gets 0 on SUCCESS and -1 on any other status. A parse error answers
     * nothing.
     */
    private void openLinkFromCommand(String data, final CallBackFunction callBack) {
        try {
            JSONObject json = new JSONObject(data);
            String url = json.optString("url");
            if (TextUtils.isEmpty(url)) {
                if (callBack != null) {
                    callBack.onCallBack(new JSONObject("{\"status\":-1}"));
                }
            } else {
                controllerManager.linkClicked(url, null, new ISendMessageHandler() {
                    @Override
                    public void onStatus(SendMessageStatus status, String result) {
                        if (callBack != null) {
                            boolean success = SendMessageStatus.SUCCESS.equals(status);
                            String retString = success ? "{\"status\":0}" : "{\"status\":-1}";
                            try {
                                callBack.onCallBack(new JSONObject(retString));
                            } catch (JSONException e) {

                            }
                        }
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    /**
     * Left empty, because audio ids reach the page from the render and playback callbacks instead.
     */
    @Override
    public void onDataChanaged(String s, AudioplayerStatusPayload audioplayerStatusPayload) {

    }

    @Override
    public void onRenderPlayInfoDataChanged(String s, RenderPlayerMessage renderPlayerMessage) {
        // Remembers which content is current and pushes its id at once with the playing flag as it
        // now stands.
        if (renderPlayerMessage != null) {
            token = renderPlayerMessage.getToken();
            audioItemId = renderPlayerMessage.getAudioItemId();
            sendCurrentAudioId(audioItemId, playing);
        }
    }

    @Override
    public void onPlaybackInfoDataChanged(String s, PlaybackInfoPayload playbackInfoPayload) {
        // Event names that appear in neither list leave playing unchanged.
        if (playbackInfoPayload != null) {
            // update state
            if ("PlaybackStarted".equals(s)
                    || "PlaybackResumed".equals(s)
                    || "PlaybackStutterFinished".equals(s)) {
                playing = true;
            } else if ("PlaybackStopped".equals(s)
                    || "PlaybackPaused".equals(s)
                    || "PlaybackFinished".equals(s)
                    || "PlaybackStutterStarted".equals(s)) {
                playing = false;
            }
            // check token
            if (playbackInfoPayload.getToken() != null && playbackInfoPayload.getToken().equals(this.token)) {
                // For example, a PlaybackPaused event whose token matches sends status 1 with the
                // stored id. A token mismatch or a null id sends nothing.
                if (this.audioItemId != null) {
                    sendCurrentAudioId(this.audioItemId, playing);
                }
            }
        }
    }

    /**
     * Left empty, so load errors reported by the web view are not handled here.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

    }


}

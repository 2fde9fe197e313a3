/*
 * Keeps the latest speaker playback state and turns user actions into play, next, previous and
 * seek requests to the backend, forwarding the returned directives to the device. Device
 * PlaybackState reports arrive through onState. They are parsed by token suffix into a net disk,
 * story or on-demand song, trigger a play list fetch when the song changes, and then replace the
 * shared playState that later requests read their mode, type and token from. Every play request
 * passes through sendPlayControl, which answers from the response cache when a body is stored for
 * the same serialized request and otherwise posts it. While any play mode listener is registered,
 * a timer polls the current play mode every 5 seconds.
 */
package com.baidu.spil.ai.assistant.player;

import android.text.TextUtils;
import android.util.Base64;

import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.player.state.DumiSong;
import com.baidu.spil.ai.assistant.player.state.NetDiskSong;
import com.baidu.spil.ai.assistant.player.state.PlayState;
import com.baidu.spil.ai.assistant.player.state.StorySong;
import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.protocol.PushEventBuilder;
import com.baidu.spil.ai.assistant.sync.DeviceSynchronizer;
import com.baidu.spil.ai.assistant.sync.IDeviceSynchronizer;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.OkhttpCacheUtils;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;
import com.baidu.spil.sdk.httplibrary.PushEventV2;
import com.baidu.spil.sdk.httplibrary.bean.PlayListRequestBean;
import com.baidu.spil.sdk.httplibrary.bean.PlayListResponseBean;
import com.baidu.spil.sdk.httplibrary.bean.PlayRequestBean;
import com.baidu.spil.sdk.httplibrary.directive.DCSContent;
import com.baidu.spil.sdk.httplibrary.directive.Directive;
import com.baidu.spil.sdk.httplibrary.directive.Header;
import com.baidu.spil.sdk.httplibrary.directive.audio.PlaybackStatePayload;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Singleton that turns device PlaybackState reports into PlayState, fetches play lists and play
 * modes, and sends play, stop (seekTo), next and previous requests. Successful responses can be
 * cached and pushed to the device.
 */
public class PlayController implements IDeviceSynchronizer.DeviceStateListener {

    private static final String TAG = PlayController.class.getSimpleName();
    /**
     * Last state parsed from a device report, replaced only in onState; null until the first
     * parseable report. The request builders leave the mode unset while it is null, and next,
     * previous, seek and playAtOffset send nothing and call no listener.
     */
    private PlayState playState;
    /**
     * List delivered by the fetch started in onState, re-sent to play list listeners when the same
     * song is reported again; stays null until a fetch succeeds.
     */
    private PlayListResponseBean.PlayListBean playList;

    private List<PlayerListener> playerListeners = new ArrayList<PlayerListener>();
    private List<PlayListListener> playListListeners = new ArrayList<PlayListListener>();
    /**
     * Its size drives polling: the first add starts pollTimer and removing the last one cancels
     * it.
     */
    private List<PlayModeListener> playModeListeners = new ArrayList<PlayModeListener>();

    private CoreRetrofitCall coreCall = new CoreRetrofitCall(HeaderInterceptor.getInstance());
    /**
     * Response bodies are stored under "netdisk/playReturnDirective" followed by the Gson JSON of
     * the request, so only a request that serializes identically finds a stored body.
     */
    private OkhttpCacheUtils cacheUtils = OkhttpCacheUtils.getInstance();
    // 音响链接状态， 默认是链接状态
    private boolean boxConnected = true;
    /**
     * Play mode names from a resource array; a name's position in this array is the mode number
     * passed to PlayModeListener and accepted by setPlayMode.
     */
    private String[] playModeOrder;
    // 轮询定时器，轮询当前的播放模式
    private Timer pollTimer;

    private Gson gson;

    private DeviceSynchronizer deviceSynchronizer;

    /**
     * Volatile so the double-checked read in getInstance never sees a half-built controller;
     * release resets it to null.
     */
    private static volatile PlayController instance;

    /**
     * Double-checked locking builds one controller per process lifetime until release clears it,
     * after which the next call builds and registers a fresh one.
     */
    public static PlayController getInstance() {
        if (instance == null) {
            synchronized (PlayController.class) {
                if (instance == null) {
                    instance = new PlayController();
                }
            }
        }
        return instance;
    }

    /**
     * Construction registers this controller for the PlaybackState namespace, so state reports
     * start flowing as soon as getInstance is first called.
     */
    private PlayController() {
        playModeOrder = ASApplication.getInstance().getResources().getStringArray(R.array.play_mode_order);

        gson = new Gson();

        deviceSynchronizer = DeviceSynchronizer.getInstance();
        deviceSynchronizer.registerListener("ai.dueros.device_interface.audio_player.PlaybackState", this);
    }

    /**
     * 根据resToken进行播放
     *
     * @param resToken
     */
    public void playResToken(String resToken) {
        // No id, offset 0, no listener and no cache-mode push: the request goes through
        // sendRequest, which stores a code 0 response.
        playSong(null, resToken, false);
    }

    /**
     * 根据resId播放音乐
     *
     * @param resId
     */
    public void playById(String resId) {
        // Id-only play without listener; the id takes precedence in buildPlayRequest, and the
        // response is stored on success.
        playSong(resId, null, null, false);
    }

    /**
     * 播放音乐
     *
     * @param resId
     * @param resToken
     */
    public void playSong(String resId, String resToken, boolean useCache) {
        // Offset 0 and no listener; useCache picks sendCacheRequest (pushes a player_cache
        // directive) or sendRequest (pushes the play directive).
        playSong(resId, resToken, null, useCache);
    }

    /**
     * 播放音乐
     *
     * @param resId
     * @param resToken
     */
    public void playSong(String resId, String resToken, ActionResultListener listener, boolean useCache) {
        // Same as the offset overload with offset 0, so playback starts at the beginning.
        playSong(resId, resToken, 0, listener, useCache);
    }

    /**
     * 播放歌曲并控制播放位置
     *
     * @param resId
     * @param resToken
     * @param offset   正数，从开头起seek
     */
    public void playSong(String resId, String resToken, long offset, DirectiveListener listener) {
        // Raw path: the listener gets the response string as is, nothing is written to the cache
        // and nothing is pushed to the device by this controller.
        PlayRequestBean playRequestBean = buildPlayRequest(resId, resToken, offset);
        sendPlayControl(playRequestBean, listener);
    }

    /**
     * 播放歌曲并控制播放位置
     *
     * @param resId
     * @param resToken
     * @param offset   正数，从开头起seek
     */
    public void playSong(String resId, String resToken, long offset, ActionResultListener listener, boolean useCache) {
        // Both branches store a code 0 response; they differ in what reaches the device, the play
        // directive or a player_cache task built from its stream url and token.
        PlayRequestBean playRequestBean = buildPlayRequest(resId, resToken, offset);
        if (useCache) {
            sendCacheRequest(playRequestBean, listener);
        } else {
            sendRequest(playRequestBean, listener);
        }
    }

    /**
     * 拼装歌曲请求体
     *
     * @param resId
     * @param resToken
     * @param offset
     * @return
     */
    private PlayRequestBean buildPlayRequest(String resId, String resToken, long offset) {
        // Type is always the net disk type here. An id wins over a token; when both are empty the
        // param carries only the offset, e.g. (null, "", 3000) sends just offset 3000.
        PlayRequestBean playRequestBean = new PlayRequestBean();
        playRequestBean.setAction(Constants.ACTION_PLAY);
        // Mode is copied only once a device report has been parsed, otherwise the request goes out
        // without one.
        if (playState != null) {
            playRequestBean.setMode(playState.getMode());
        }
        playRequestBean.setType(Constants.TYPE_NET_DISK);
        PlayRequestBean.Param param = new PlayRequestBean.Param();
        if (!TextUtils.isEmpty(resId)) {
            param.setId(resId);
        } else {
            if (!TextUtils.isEmpty(resToken)) {
                param.setResToken(resToken);
            }
        }
        param.setOffset(offset);
        playRequestBean.setParam(param);
        return playRequestBean;
    }

    /**
     * 恢复播放到当前token
     *
     * @param resToken
     * @param position 正数，从开头起seek
     */
    public void playTokenAt(String resToken, long position) {
        // Story-typed token play without listener; the response is stored and its directive pushed
        // through sendRequest.
        playTokenAt(resToken, position, null, false);
    }

    /**
     * 恢复播放到当前token
     *
     * @param resToken
     * @param position 正数，从开头起seek
     */
    public void playTokenAt(String resToken, long position, DirectiveListener listener) {
        // Raw path like the matching playSong overload: response string to the listener, no cache
        // write, no device push.
        PlayRequestBean playRequestBean = buildTokenRequest(resToken, position);
        sendPlayControl(playRequestBean, listener);
    }

    /**
     * 恢复播放到当前token
     *
     * @param resToken
     * @param position  正数，从开头起seek
     * @param listener
     * @param useCache
     */
    public void playTokenAt(String resToken, long position, ActionResultListener listener, boolean useCache) {
        // useCache chooses between pushing a player_cache task and pushing the play directive;
        // both store a code 0 response.
        PlayRequestBean playRequestBean = buildTokenRequest(resToken, position);
        if (useCache) {
            sendCacheRequest(playRequestBean, listener);
        } else {
            sendRequest(playRequestBean, listener);
        }
    }

    /**
     * 拼装token播放请求体
     *
     * @param resToken
     * @param position
     * @return
     */
    private PlayRequestBean buildTokenRequest(String resToken, long position) {
        // Unlike buildPlayRequest, the type is always story and the token is set even when null or
        // empty.
        PlayRequestBean playRequestBean = new PlayRequestBean();
        playRequestBean.setAction(Constants.ACTION_PLAY);
        if (playState != null) {
            playRequestBean.setMode(playState.getMode());
        }
        playRequestBean.setType(Constants.TYPE_STORY);
        PlayRequestBean.Param param = new PlayRequestBean.Param();
        param.setResToken(resToken);
        param.setOffset(position);
        playRequestBean.setParam(param);
        return playRequestBean;
    }

    /**
     * 播放下一曲
     */
    public void playNext(boolean useCache) {
        // No listener, so neither a success nor the first and last messages reach the caller.
        playNext(null, useCache);
    }

    /**
     * 播放下一曲
     */
    public void playNext(ActionResultListener listener, boolean useCache) {
        // Type and token come from whichever song the current state holds, checked in the order
        // net disk, story, on-demand; with none the param carries only offset 0 and no type.
        PlayRequestBean playRequestBean = new PlayRequestBean();
        playRequestBean.setAction(Constants.ACTION_NEXT);
        if (playState != null) {
            playRequestBean.setMode(playState.getMode());
            PlayRequestBean.Param param = new PlayRequestBean.Param();
            if (playState.getNetDiskSong() != null) {
                playRequestBean.setType(Constants.TYPE_NET_DISK);
                param.setResToken(playState.getResToken());
            } else if (playState.getStorySong() != null) {
                playRequestBean.setType(Constants.TYPE_STORY);
                param.setResToken(playState.getResToken());
            } else if (playState.getDumiSong() != null) {
                playRequestBean.setType(Constants.TYPE_DUMI);
                param.setToken(playState.getDumiSong().getToken());
            }
            // Offset 0 so the next item starts from its beginning.
            param.setOffset(0);
            playRequestBean.setParam(param);
            // Passes false, so this path never stores a next response; the lookup in
            // sendPlayControl still runs but only hits if something else stored the same key.
            if (useCache) {
                sendCacheRequest(playRequestBean, listener, false);
            } else {
                sendRequest(playRequestBean, listener, false);
            }
        }
    }

    /**
     * 播放上一曲
     */
    public void playPrevious(boolean useCache) {
        // No listener, so the -100 first-item message is dropped.
        playPrevious(null, useCache);
    }

    /**
     * 播放上一曲
     */
    public void playPrevious(ActionResultListener listener, boolean useCache) {
        // Mirrors playNext with the previous action; a -100 response code becomes the message that
        // the first item is already playing.
        PlayRequestBean playRequestBean = new PlayRequestBean();
        playRequestBean.setAction(Constants.ACTION_PREVIOUS);
        if (playState != null) {
            playRequestBean.setMode(playState.getMode());
            PlayRequestBean.Param param = new PlayRequestBean.Param();
            if (playState.getNetDiskSong() != null) {
                playRequestBean.setType(Constants.TYPE_NET_DISK);
                param.setResToken(playState.getResToken());
            } else if (playState.getStorySong() != null) {
                playRequestBean.setType(Constants.TYPE_STORY);
                param.setResToken(playState.getResToken());
            } else if (playState.getDumiSong() != null) {
                playRequestBean.setType(Constants.TYPE_DUMI);
                param.setToken(playState.getDumiSong().getToken());
            }
            param.setOffset(0);
            playRequestBean.setParam(param);
            // Previous responses are not stored, just as for next.
            if (useCache) {
                sendCacheRequest(playRequestBean, listener, false);
            } else {
                sendRequest(playRequestBean, listener, false);
            }
        }
    }

    /**
     * 控制播放位置
     *
     * @param offset 正数，从开头起seek
     */
    public void playAtOffset(long offset) {
        playAtOffset(offset, null);
    }

    /**
     * 控制播放位置
     *
     * @param offset 正数，从开头起seek
     */
    public void playAtOffset(long offset, ActionResultListener listener) {
        // Sends a play action, not a seek, for the current song at the given offset from the
        // start. When the state holds no song it logs and still sends a request with no type or
        // token.
        PlayRequestBean playRequestBean = new PlayRequestBean();
        playRequestBean.setAction(Constants.ACTION_PLAY);
        if (playState != null) {
            playRequestBean.setMode(playState.getMode());
            PlayRequestBean.Param param = new PlayRequestBean.Param();
            if (playState.getNetDiskSong() != null) {
                playRequestBean.setType(Constants.TYPE_NET_DISK);
                param.setResToken(playState.getResToken());
            } else if (playState.getStorySong() != null) {
                playRequestBean.setType(Constants.TYPE_STORY);
                param.setResToken(playState.getResToken());
            } else if (playState.getDumiSong() != null) {
                playRequestBean.setType(Constants.TYPE_DUMI);
                param.setToken(playState.getDumiSong().getToken());
            } else {
                LogUtil.logError(TAG, "none play");
            }

            param.setOffset(offset);
            playRequestBean.setParam(param);
            // Stores a code 0 response, so a repeat with the same mode, song and offset is
            // answered from the cache without a network call.
            sendRequest(playRequestBean, listener);
        }
    }

    /**
     * 控制播放位置
     *
     * @param offset 正数，从开头起seek
     */
    public void seekTo(long offset) {
        seekTo(offset, null);
    }

    /**
     * 控制播放位置
     *
     * @param offset 正数，从开头起seek
     */
    public void seekTo(long offset, ActionResultListener listener) {
        // Same song selection as playAtOffset but with the seek action; nothing is sent when no
        // state is known.
        PlayRequestBean playRequestBean = new PlayRequestBean();
        playRequestBean.setAction(Constants.ACTION_SEEK);
        if (playState != null) {
            playRequestBean.setMode(playState.getMode());
            PlayRequestBean.Param param = new PlayRequestBean.Param();
            if (playState.getNetDiskSong() != null) {
                playRequestBean.setType(Constants.TYPE_NET_DISK);
                param.setResToken(playState.getResToken());
            } else if (playState.getStorySong() != null) {
                param.setResToken(playState.getResToken());
                playRequestBean.setType(Constants.TYPE_STORY);
            } else if (playState.getDumiSong() != null) {
                playRequestBean.setType(Constants.TYPE_DUMI);
                param.setToken(playState.getDumiSong().getToken());
            }
            param.setOffset(offset);
            playRequestBean.setParam(param);
            // The offset is part of the cache key, so only a seek to the identical position of the
            // same song can be served from a stored response.
            sendRequest(playRequestBean, listener);
        }
    }

    /**
     * 请求播放列表
     */
    public void requestPlayList(int orient, String resToken, PlayListListener playListListener) {
        // Uses the stored state; onState calls the other overload directly because the field still
        // holds the previous song at that point.
        requestPlayList(playState, orient, resToken, playListListener);
    }

    /**
     * 请求播放列表
     * @param orient
     * @param resToken 需要播放列表的歌曲id
     */
    public void requestPlayList(PlayState playState, int orient, String resToken, PlayListListener listener) {
        // Takes the state as an argument so the list can be fetched for a state that is not yet
        // stored.
        LogUtil.logDebug(TAG, "requestPlayList");
        // Returns before any network call and without calling the listener.
        if (playState == null) {
            LogUtil.logError(TAG, "playState is null, requestPlayList false");
            return;
        }
        PlayListRequestBean playListRequestBean = new PlayListRequestBean();
        playListRequestBean.setMode(playState.getMode());
        PlayListRequestBean.Param param = new PlayListRequestBean.Param();
        // Story is checked before net disk here, the reverse of the play builders. Orient and
        // resToken are sent only for those two types; the on-demand type uses the song's own token
        // and ignores the resToken argument.
        if (playState.getStorySong() != null) {
            playListRequestBean.setType(Constants.PLAY_LIST_TYPE_STORY);
            param.setResToken(resToken);
            param.setOrient(orient);
        } else if (playState.getNetDiskSong() != null) {
            playListRequestBean.setType(Constants.PLAY_LIST_TYPE_NET_DISK);
            param.setResToken(resToken);
            param.setOrient(orient);
        } else if (playState.getDumiSong() != null) {
            playListRequestBean.setType(Constants.PLAY_LIST_TYPE_DUMI);
            param.setToken(playState.getDumiSong().getToken());
        }
        playListRequestBean.setParam(param);
        // Asynchronous: the listener is called later from the callback, never before this method
        // returns.
        coreCall.fetchPlayList(playListRequestBean).enqueue(new CoreRetrofitCall.CoreCallback<PlayListResponseBean>() {
            // Code 0 with a non-null list reaches onPlayList; any other outcome, including a null
            // list, reaches onPlayListError when a listener is given.
            @Override
            public void onSuccess(PlayListResponseBean responseBody) {
                LogUtil.logDebug(TAG, gson.toJson(responseBody));
                if (responseBody.getCode() == 0) {
                    PlayListResponseBean.Data data = responseBody.getData();
                    if (data != null) {
                        PlayListResponseBean.PlayListBean playListBean = data.getList();
                        if (playListBean != null && listener != null) {
                            listener.onPlayList(playListBean);
                        } else {
                            if (listener != null) {
                                listener.onPlayListError("playList is null");
                            }
                            LogUtil.logError(TAG, "playListBean is null");
                        }
                    } else {
                        LogUtil.logError(TAG, "responseBean data is null");
                        if (listener != null) {
                            listener.onPlayListError("data is null");
                        }
                    }
                } else {
                    LogUtil.logError(TAG, "responsebean code = " + responseBody.getCode() + ", msg = " + responseBody.getMsg());
                    if (listener != null) {
                        listener.onPlayListError("playList is null");
                    }
                }
            }

            @Override
            public void onEmptyBody() {
                if (listener != null) {
                    listener.onPlayListError("onResponseBodyNull");
                }
            }

            @Override
            public void onHttpError(int code) {
                if (listener != null) {
                    listener.onPlayListError("onResponseFailed");
                }
            }

            @Override
            public void onFailure(Call<PlayListResponseBean> call, Throwable t) {
                t.printStackTrace();
                if (listener != null) {
                    listener.onPlayListError(t.getMessage());
                }
            }
        });
    }

    /**
     * 同步当前的播放模式
     */
    public void syncPlayMode() {
        // Results are not returned to the caller; on code 0 each registered play mode listener
        // gets the index of the reported mode.
        coreCall.getPlayerMode().enqueue(new CoreRetrofitCall.CoreCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody body) {
                try {
                    String content = body.string();
                    // Only logs; an empty body then fails in the JSONObject constructor and the
                    // catch below prints it.
                    if (TextUtils.isEmpty(content)) {
                        LogUtil.logError(TAG, "body is null");
                    }
                    JSONObject jsonObject = new JSONObject(content);
                    String code = jsonObject.getString("code");
                    if ("0".equals(code)) {
                        LogUtil.logDebug(TAG, "syncPlayMode ok");
                        JSONObject data = jsonObject.getJSONObject("data");
                        String mode = data.getString("currentMode");
                        if (TextUtils.isEmpty(mode)) {
                            LogUtil.logError(TAG, "mode is empty");
                            return;
                        }
                        for (PlayModeListener listener : playModeListeners) {
                            // With no listeners the loop is skipped and indexOfPlayMode is never
                            // reached, which matches its early return for an empty list.
                            listener.onPlayMode(indexOfPlayMode(mode));
                        }
                    } else {
                        // A non-zero code is only logged; listeners hear nothing on that poll.
                        String msg = jsonObject.getString("message");
                        LogUtil.logDebug(TAG, "syncPlayMode " + msg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEmptyBody() {
                LogUtil.logError(TAG, "onResponseBodyNull");
            }

            @Override
            public void onHttpError(int code) {
                LogUtil.logError(TAG, "onResponseFailed " + code);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtil.logError(TAG, t.getMessage());
                t.printStackTrace();
            }
        });
    }

    /**
     * 设置播放模式
     */
    public void setPlayMode(int index, final ActionResultListener listener) {
        // The index wraps by subtraction before the null check, e.g. with 3 modes index 4 becomes
        // 1; it expects a non-negative index.
        String mode = getPlayModeName(index);
        // Returns without calling the listener when no state is known.
        if (playState == null) {
            LogUtil.logError(TAG, "playstate is null");
            return;
        }
        // The raw device token, suffix included, is sent; a missing one is sent as an empty
        // string.
        String resToken = playState.getOriginToken();
        if (resToken == null) {
            resToken = "";
        }
        coreCall.setPlayerMode(mode, resToken).enqueue(new CoreRetrofitCall.CoreCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody body) {
                // Starts false so every path except a body with code "0" ends in onFailed; the
                // finally block gives exactly one listener call per response.
                boolean success = false;
                try {
                    String content = body.string();
                    if (!TextUtils.isEmpty(content)) {
                        JSONObject jsonObject = new JSONObject(content);
                        String code = jsonObject.getString("code");
                        if ("0".equals(code)) {
                            success = true;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (listener != null) {
                        if (success) {
                            listener.onSuccess();
                        } else {
                            listener.onFailed("failed");
                        }
                    }
                }
            }

            @Override
            public void onEmptyBody() {
                LogUtil.logError(TAG, "onResponseBodyNull");
                if (listener != null) {
                    listener.onFailed("onResponseBodyNull");
                }
            }

            @Override
            public void onHttpError(int code) {
                LogUtil.logError(TAG, "onResponseFailed " + code);
                if (listener != null) {
                    listener.onFailed("onResponseFailed " + code);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtil.logError(TAG, t.getMessage());
                t.printStackTrace();
                if (listener != null) {
                    listener.onFailed("onFailure " + t.getMessage());
                }
            }
        });
    }

    /**
     * A fresh TimerTask is built for every schedule because a TimerTask that has been scheduled
     * cannot be scheduled again.
     */
    private TimerTask createPollTask() {
        return new TimerTask() {
            @Override
            public void run() {
                syncPlayMode();
            }
        };
    }

    /**
     * Returns 0 for an empty mode, a missing order, no listeners, or a name not in the order, so
     * an unknown mode looks like the first one. Example: order [a, b, c] and "c" gives 2.
     */
    private int indexOfPlayMode(String mode) {
        int index = 0;
        if (TextUtils.isEmpty(mode) || playModeOrder == null || playModeListeners.size() <= 0) {
            return index;
        }
        for (int i = 0; i < playModeOrder.length; i++) {
            if (mode.equals(playModeOrder[i])) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Example with 3 names: index 7 goes to 4, then to 1, returning the second name.
     */
    private String getPlayModeName(int index) {
        while (index >= playModeOrder.length) {
            index -= playModeOrder.length;
        }
        return playModeOrder[index];
    }

    /**
     * True until the device reports otherwise through onBoxConnectedState.
     */
    public boolean isBoxConnected() {
        return boxConnected;
    }

    public PlayState getPlayState() {
        return playState;
    }

    public PlayListResponseBean.PlayListBean getPlayList() {
        return playList;
    }

    /**
     * The first listener creates a new Timer, since a cancelled Timer cannot be reused, and polls
     * at once, then every 5000 ms.
     */
    public void addPlayModeListener(PlayModeListener playModeListener) {
        if (playModeListener != null && !playModeListeners.contains(playModeListener)) {
            playModeListeners.add(playModeListener);
            if (playModeListeners.size() == 1) {
                pollTimer = new Timer();
                pollTimer.schedule(createPollTask(), 0, 5000);
            }
        }
    }

    public void removePlayModeListener(PlayModeListener playModeListener) {
        if (playModeListener != null && playModeListeners.contains(playModeListener)) {
            playModeListeners.remove(playModeListener);
            // Removing the last listener cancels polling. release() cancels it as well.
            if (playModeListeners.size() == 0) {
                // pollTimer is set here because the add that made the list non-empty created it.
                pollTimer.cancel();
            }
        }
    }

    public void addPlayListListener(PlayListListener playListListener) {
        if (playListListener != null && !playListListeners.contains(playListListener)) {
            playListListeners.add(playListListener);
        }
    }

    public void removePlayListListener(PlayListListener playListListener) {
        if (playListListener != null) {
            playListListeners.remove(playListListener);
        }
    }

    /**
     * Duplicates and null are ignored, so each listener is called once per state report.
     */
    public void addPlayerListener(PlayerListener playerListener) {
        if (playerListener != null && !playerListeners.contains(playerListener)) {
            playerListeners.add(playerListener);
        }
    }

    public void removePlayerListener(PlayerListener playerListener) {
        if (playerListener != null) {
            playerListeners.remove(playerListener);
        }
    }

    /**
     * Unregisters from device state and drops every listener; a caller still holding this
     * controller no longer receives reports.
     */
    public void release() {
        deviceSynchronizer.unregisterListener("ai.dueros.device_interface.audio_player.PlaybackState", this);
        playerListeners.clear();
        playListListeners.clear();
        playModeListeners.clear();
        if (pollTimer != null) {
            pollTimer.cancel();
        }

        // Clearing the singleton makes the next getInstance() build a new controller, which
        // registers again. Play mode listeners are dropped and the poll timer is cancelled.
        instance = null;
    }

    /**
     * Namespace and name are ignored; only the PlaybackState registration routes calls here.
     */
    @Override
    public void onState(String namespace, String name, JSONObject payload) {
        LogUtil.logDebug(TAG, "onState");
        // A null result, from a night light token or a payload that cannot be parsed, leaves the
        // state, list and listeners untouched.
        PlayState curState = parsePlayState(payload.toString());
        if (curState != null) {
            LogUtil.logDebug(TAG, gson.toJson(curState));
            // On a new song the list is fetched for the new state with orient 0 and its resToken;
            // a fetch error is only logged and the old list stays stored.
            if (!PlayState.isSameSong(curState, playState)) {
                LogUtil.logDebug(TAG, "onState requestPlayList");
                requestPlayList(curState, 0, curState.getResToken(), new PlayListListener() {
                    @Override
                    public void onPlayList(PlayListResponseBean.PlayListBean playListBean) {
                        LogUtil.logDebug(TAG, "playListBean");
                        if (playListBean != null) {
                            LogUtil.logDebug(TAG, gson.toJson(playListBean));
                        } else {
                            LogUtil.logDebug(TAG, "playListBean is null");
                        }
                        // The fetch is asynchronous, so player listeners can see the new state
                        // before play list listeners see the new list.
                        playList = playListBean;
                        for (PlayListListener listener : playListListeners) {
                            listener.onPlayList(playListBean);
                        }
                    }

                    @Override
                    public void onPlayListError(String err) {
                        LogUtil.logDebug(TAG, "onPlayListError " + err);
                    }
                });
            } else {
                LogUtil.logDebug(TAG, "isSameSong");
                // Re-delivers the stored list, which may be null if no fetch has succeeded yet.
                for (PlayListListener listener : playListListeners) {
                    listener.onPlayList(playList);
                }
            }

            // Replaced before listeners are told, so next and previous sent from
            // PlayerListener.onState start from the new song.
            this.playState = curState;
            for (PlayerListener listener : playerListeners) {
                listener.onState(curState);
            }
        } else {
            LogUtil.logError(TAG, "curState is null");
        }
    }

    @Override
    public void onBoxConnectedState(boolean connected) {
        LogUtil.logDebug(TAG, "onBoxConnectedState " + connected);
        // Stored so isBoxConnected reflects the last report before listeners are told.
        boxConnected = connected;
        for (PlayerListener listener : playerListeners) {
            listener.onBoxConnectedState(connected);
        }
    }

    public void requestDeviceSync() {
        // Asks the synchronizer to start all its syncs; no result comes back here.
        deviceSynchronizer.startAll();
    }

    /**
     * Each string is expected to be a full play response body; only those with code 0 and a stream
     * url and token become tasks of one player_cache event.
     */
    public void pushCacheEvents(List<String> responses) {
        PushEventV2 pushEvent = buildCachePushEvent(responses);
        if (pushEvent != null) {
            // Sent with the same stopSync call used to forward play directives.
            deviceSynchronizer.stopSync(gson.toJson(pushEvent));
        } else {
            LogUtil.logError(TAG, "pushEvent is null");
        }
    }

    /**
     * 点播
     *
     * @param playRequestBean
     * @param playControllerListener
     */
    public void sendPlayControl(PlayRequestBean playRequestBean, DirectiveListener playControllerListener) {
        // On a cache hit the listener is called synchronously on the caller's thread and no
        // request is posted; on a miss it is called later from the network callback.
        long t1 = System.currentTimeMillis();
        LogUtil.logDebug(TAG, "sendPlayControl " + t1);

        boolean useCache = false;
        // Gson output of the whole request is the key, so any field change, such as another
        // offset, mode or token, misses the cache.
        String key = "netdisk/playReturnDirective" + gson.toJson(playRequestBean);
        LogUtil.logDebug(TAG, "key = " + key);
        String bodyStr = cacheUtils.getValue(key);
        if (!TextUtils.isEmpty(bodyStr)) {
            LogUtil.logDebug(TAG, "use cache");
            useCache = true;
            if (playControllerListener != null) {
                playControllerListener.onResponse(bodyStr);
            }
        } else {
            LogUtil.logDebug(TAG, "no cache");
        }

        if (!useCache) {
            coreCall.postPlay(playRequestBean).enqueue(new CoreRetrofitCall.CoreCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody body) {
                    long t2 = System.currentTimeMillis();
                    LogUtil.logDebug(TAG, "onResponseSuccess 点播" + t2);
                    try {
                        // The body can be read only once, so the string is taken here and passed
                        // on.
                        String bodyStr = body.string();
                        LogUtil.logDebug(TAG, "body = " + bodyStr);
                        if (playControllerListener != null) {
                            playControllerListener.onResponse(bodyStr);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (playControllerListener != null) {
                            playControllerListener.onError(e.getMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (playControllerListener != null) {
                            playControllerListener.onError(e.getMessage());
                        }
                    }
                }

                @Override
                public void onEmptyBody() {
                    if (playControllerListener != null) {
                        playControllerListener.onError("responseBody is null");
                    }
                }

                @Override
                public void onHttpError(int code) {
                    if (playControllerListener != null) {
                        playControllerListener.onError("response code = " + code);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                    if (playControllerListener != null) {
                        playControllerListener.onError(t.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Defaults to storing code 0 responses for later identical requests.
     */
    private void sendRequest(final PlayRequestBean playRequestBean, final ActionResultListener listener) {
        sendRequest(playRequestBean, listener, true);
    }

    /**
     * Parses the code from the body: 0 pushes the data object to the device and succeeds, -100 and
     * -101 fail with the already-first and already-last messages, anything else fails with the
     * body's msg.
     */
    private void sendRequest(final PlayRequestBean playRequestBean, final ActionResultListener listener,
                             final boolean shouldCacheResponse) {
        sendPlayControl(playRequestBean, new DirectiveListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int responseCode = jsonObject.getInt("code");
                    // Also runs when the body came from the cache, rewriting the same value under
                    // the same key.
                    if (responseCode == 0 && shouldCacheResponse) {
                        cacheUtils.putValueAsync("netdisk/playReturnDirective" + gson.toJson(playRequestBean), response);
                    }

                    if (responseCode == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        LogUtil.logDebug(TAG, "jsonObject = " + data.toString());

                        // The data object is the directive payload handed to the device through
                        // stopSync.
                        deviceSynchronizer.stopSync(data.toString());
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    } else if (responseCode == -100) {
                        if (listener != null) {
                            listener.onFailed("已经是第一个了");
                        }
                    } else if (responseCode == -101) {
                        if (listener != null) {
                            listener.onFailed("已经是最后一个了");
                        }
                    } else {
                        if (listener != null) {
                            // A body without msg makes getString throw, so the catch reports the
                            // exception text instead.
                            listener.onFailed("onResponseFailed msg = " + jsonObject.getString("msg"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFailed(e.getMessage());
                    }
                }
            }

            @Override
            public void onError(String errorMsg) {
                if (listener != null) {
                    listener.onFailed(errorMsg);
                }
            }
        });
    }

    /**
     * Defaults to storing code 0 responses, like sendRequest.
     */
    private void sendCacheRequest(final PlayRequestBean playRequestBean, final ActionResultListener listener) {
        sendCacheRequest(playRequestBean, listener, true);
    }

    /**
     * Instead of pushing the returned directive, takes the stream url and token out of it and
     * pushes a player_cache directive with a single task for that stream.
     */
    private void sendCacheRequest(final PlayRequestBean playRequestBean, final ActionResultListener listener,
                                  final boolean shouldCacheResponse) {
        sendPlayControl(playRequestBean, new DirectiveListener() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int responseCode = jsonObject.getInt("code");
                    if (responseCode == 0 && shouldCacheResponse) {
                        cacheUtils.putValueAsync("netdisk/playReturnDirective" + gson.toJson(playRequestBean), response);
                    }
                    if (responseCode == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        LogUtil.logDebug(TAG, "jsonObject = " + data.toString());
                        // Each call parses the data again; either value missing turns a code 0
                        // response into a failure.
                        String url = extractStreamValue("url", data.toString());
                        String token = extractStreamValue("token", data.toString());
                        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(token)) {
                            if (listener != null) {
                                listener.onFailed("url or token is empty, url = " + url + ", token = " + token);
                            }
                        } else {
                            Header header = new Header("ai.e2edueros.device_interface.player_cache",
                                    com.baidu.spil.sdk.httplibrary.directive.audio.Constants.Directives.Cache.NAME);
                            JsonObject taskObject = new JsonObject();
                            taskObject.addProperty("url", url);
                            taskObject.addProperty("token", token);
                            JsonArray taskArray = new JsonArray();
                            taskArray.add(taskObject);
                            JsonObject payloadObject = new JsonObject();
                            payloadObject.add("tasks", taskArray);
                            Directive cacheDirective = new Directive(header, payloadObject);
                            // Built the same way as in buildCachePushEvent, but with a one-task
                            // array.
                            PushEventV2 cacheEvent = PushEventBuilder.buildPushEvent(6, cacheDirective);
                            deviceSynchronizer.stopSync(gson.toJson(cacheEvent));
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailed("code is " + responseCode);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFailed(e.getMessage());
                    }
                }
            }

            @Override
            public void onError(String errorMsg) {
                if (listener != null) {
                    listener.onFailed(errorMsg);
                }
            }
        });
    }

    /**
     * Returns null when the list is null or empty or when no element yields a task. Example: three
     * bodies, one with code -1 and one whose stream has no token, give an event with one task.
     */
    private PushEventV2 buildCachePushEvent(List<String> responses) {
        PushEventV2 pushEvent = null;
        if (responses != null && responses.size() > 0) {
            Header header = new Header("ai.e2edueros.device_interface.player_cache",
                    com.baidu.spil.sdk.httplibrary.directive.audio.Constants.Directives.Cache.NAME);
            JsonArray taskArray = new JsonArray();
            for (String responseBody : responses) {
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    int responseCode = jsonObject.getInt("code");
                    if (responseCode == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JsonObject taskObject = new JsonObject();
                        String url = extractStreamValue("url", data.toString());
                        String token = extractStreamValue("token", data.toString());
                        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(token)) {
                            LogUtil.logError(TAG, "url or token is empty: url = " + url + ", token = " + token);
                            continue;
                        }
                        taskObject.addProperty("url", url);
                        taskObject.addProperty("token", token);
                        taskArray.add(taskObject);
                    } else {
                        LogUtil.logError(TAG, "code = " + responseCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (taskArray.size() > 0) {
                JsonObject payloadObject = new JsonObject();
                payloadObject.add("tasks", taskArray);
                Directive cacheDirective = new Directive(header, payloadObject);
                pushEvent = PushEventBuilder.buildPushEvent(6, cacheDirective);
            } else {
                LogUtil.logError(TAG, "jsonArray is empty");
            }
        } else {
            LogUtil.logError(TAG, "responses is empty");
        }
        return pushEvent;
    }

    /**
     * Night light tokens return null so onState ignores them. Tokens ending in the net disk or
     * story suffix are stripped and Base64-decoded into the matching song; any other token becomes
     * an on-demand song holding the token itself. An empty token yields a state with no song or
     * source.
     */
    private PlayState parsePlayState(String payload) {
        String msg;
        PlayState playState = null;
        if (TextUtils.isEmpty(payload)) {
            msg = "json is empty";
            LogUtil.logError(TAG, msg);
        } else {
            LogUtil.logDebug(TAG, "json = " + payload);
            Directive directive = gson.fromJson(payload, Directive.class);
            if (directive != null) {
                PlaybackStatePayload playbackStatePayload = gson.fromJson(directive.getPayload(), PlaybackStatePayload.class);
                if (playbackStatePayload != null) {
                    String token = playbackStatePayload.token;
                    playState = new PlayState();
                    if (!TextUtils.isEmpty(token)) {
                        playState.setOriginToken(token);
                        if (token.endsWith(Constants.TOKEN_SUFFIX_NIGHT_LIGHT)) {
                            msg = "小夜灯模式";
                            LogUtil.logError(TAG, msg);
                            playState = null;
                            return null;
                        }

                        if (token.endsWith(Constants.TOKEN_SUFFIX_NET_DISK)) {
                            // 网盘
                            String tokenBase64 = token.replace(Constants.TOKEN_SUFFIX_NET_DISK, "");
                            // String.replace removes every occurrence of the suffix, not only the
                            // trailing one, before decoding.
                            String tokenMsg = new String(Base64.decode(tokenBase64, Base64.DEFAULT));
                            playState.setSource(Source.DISK);
                            if (!TextUtils.isEmpty(tokenMsg)) {
                                LogUtil.logDebug(TAG, tokenMsg);
                                try {
                                    // 默认该类是网盘类
                                    NetDiskSong netDiskSong = gson.fromJson(tokenMsg, NetDiskSong.class);
                                    if (netDiskSong != null) {
                                        playState.setNetDiskSong(netDiskSong);
                                    } else {
                                        msg = "gson parser error netdisksong is null";
                                        LogUtil.logError(TAG, msg);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                msg = "token base 64 decode error";
                                LogUtil.logError(TAG, msg);
                            }
                        } else if (token.endsWith(Constants.TOKEN_SUFFIX_STORY)) {
                            // 故事
                            String tokenBase64 = token.replace(Constants.TOKEN_SUFFIX_STORY, "");
                            String tokenMsg = new String(Base64.decode(tokenBase64, Base64.DEFAULT));
                            playState.setSource(Source.STORY);
                            if (!TextUtils.isEmpty(tokenMsg)) {
                                try {
                                    StorySong storySong = gson.fromJson(tokenMsg, StorySong.class);
                                    if (storySong != null) {
                                        playState.setStorySong(storySong);
                                    } else {
                                        msg = "gson parser error netdisksong is null";
                                        LogUtil.logError(TAG, msg);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                msg = "token base 64 decode error";
                                LogUtil.logError(TAG, msg);
                            }
                        } else {
                            // 点播
                            playState.setSource(Source.DUMI);
                            DumiSong dumiSong = new DumiSong();
                            dumiSong.setToken(token);
                            playState.setDumiSong(dumiSong);
                        }
                    }
                    // 播放状态
                    playState.setState(playbackStatePayload.playerActivity);
                    // 播放器停止时，数据不更新，使用当前最新数据
                    if (PlayState.State.STOPPED.name().equals(playbackStatePayload.playerActivity) && this.playState != null) {
                        // 播放器停止
                        playState.setDuration(this.playState.getDuration());
                        // Offset is carried over too, so a stopped report keeps the last known
                        // position, not the value sent with it.
                        playState.setOffset(this.playState.getOffset());
                        playState.setDumiSong(this.playState.getDumiSong());
                        playState.setNetDiskSong(this.playState.getNetDiskSong());
                        playState.setStorySong(this.playState.getStorySong());
                        playState.setSource(this.playState.getSource());
                    } else {
                        // 总时长, 单位毫秒
                        playState.setDuration(playbackStatePayload.lengthInMilliseconds);
                        // 当前的播放位置
                        playState.setOffset(playbackStatePayload.offsetInMilliseconds);
                    }
                } else {
                    msg = "playbackstate payload is nul";
                    LogUtil.logError(TAG, msg);
                }
            } else {
                msg = "parser directive error";
                LogUtil.logError(TAG, msg);
            }

        }
        return playState;
    }

    /**
     * Reads the data as a push event and, for the first directive whose namespace is the audio
     * player and whose name is Play, returns payload.audioItem.stream[key]; null when no such
     * directive exists or any step fails.
     */
    private String extractStreamValue(String key, String jsonStr) {
        try {
            PushEventV2 pushEvent = gson.fromJson(jsonStr, PushEventV2.class);
            List<DCSContent> dcsContents = pushEvent.getAppPushBody();
            for (DCSContent dcsContent : dcsContents) {
                Directive directive = dcsContent.getDcsContent().getDirective();
                Header header = directive.getHeader();
                if ("ai.dueros.device_interface.audio_player".equals(header.getNamespace())
                        && com.baidu.spil.sdk.httplibrary.directive.audio.Constants.Directives.Play.NAME.equals(header.getName())) {
                    JSONObject dObject = new JSONObject(gson.toJson(directive));
                    JSONObject payload = dObject.getJSONObject("payload");
                    JSONObject audioItem = payload.getJSONObject("audioItem");
                    JSONObject stream = audioItem.getJSONObject("stream");
                    return stream.getString(key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Receives the list for a song, or a short error text; at most one of the two per request.
     */
    public interface PlayListListener {
        void onPlayList(PlayListResponseBean.PlayListBean playList);

        void onPlayListError(String err);
    }

    /**
     * The index is a position in playModeOrder, 0 when the mode is unknown.
     */
    public interface PlayModeListener {
        void onPlayMode(int index);
    }

    /**
     * Told of every parsed device state after it has become the stored state, and of each
     * connection change.
     */
    public interface PlayerListener {
        void onBoxConnectedState(boolean connected);

        void onState(PlayState playState);
    }

    /**
     * Called at most once per action; requests dropped for lack of a state call neither method.
     */
    public interface ActionResultListener {
        void onSuccess();

        void onFailed(String errMsg);
    }

    /**
     * Receives the raw response body, whether from the cache or the network, or an error text.
     */
    public interface DirectiveListener {
        void onResponse(String response);

        void onError(String errorMsg);
    }
}

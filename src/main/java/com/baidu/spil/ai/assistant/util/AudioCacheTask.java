/*
 * Fetches audio clips by key, serving them from the AudioDiskUtil disk cache when present and
 * otherwise downloading them through CoreRetrofitCall and writing the decoded bytes back to that
 * cache. fetchAudioByKey reads a JSON body whose content field holds Base64 audio, while
 * fetchAudioByEvent posts an AudioEvent, decodes the Base64 payload of the returned AudioData and
 * caches it under the event's sn. Results go to a CacheTaskListener. A cache hit calls onSuccess
 * synchronously on the caller's thread, while a miss answers later from the Retrofit callback.
 */
package com.baidu.spil.ai.assistant.util;

import android.text.TextUtils;
import android.util.Base64;

import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.sdk.httplibrary.AudioEvent;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;
import com.baidu.spil.sdk.httplibrary.directive.AudioData;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 声音缓存
 */

public class AudioCacheTask {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance to another thread.
     */
    private static volatile AudioCacheTask instance;
    private AudioDiskUtil diskUtil;
    private CoreRetrofitCall httpCall;

    /**
     * onError covers empty keys, bad HTTP codes and unusable bodies, while onRequestFailed is kept
     * for requests that failed in transport, so callers can tell the two apart.
     */
    public interface CacheTaskListener {
        void onSuccess(byte[] data, String key);

        void onError(String msg);

        void onRequestFailed();
    }

    private AudioCacheTask() {
        httpCall = new CoreRetrofitCall(HeaderInterceptor.getInstance());
        diskUtil = AudioDiskUtil.getInstance();
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static AudioCacheTask getInstance() {
        if (instance == null) {
            synchronized (AudioCacheTask.class) {
                if (instance == null) {
                    instance = new AudioCacheTask();
                }
            }
        }
        return instance;
    }


    /**
     * An empty key is rejected at once with onError. Otherwise the disk cache is checked first,
     * and the network is used only on a miss.
     */
    public void fetchAudioByKey(final String rowKey, final CacheTaskListener listener) {
        if (TextUtils.isEmpty(rowKey)) {
            if (listener != null) {
                listener.onError("rowKey is empty");
            }
            return;
        }
        // This disk read runs synchronously on the caller's thread, and a zero-length result
        // counts as a miss, just like null.
        byte[] data = diskUtil.readAudio(rowKey);
        if (data == null || data.length == 0) {
            Call<ResponseBody> call = httpCall.fetchByName(rowKey);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // A non-2xx status is reported through onError, not onRequestFailed, because
                    // the request itself did reach the server.
                    if (!response.isSuccessful()) {
                        LogUtil.logError("AudioCacheTask", "response code = " + response.code());
                        if (listener != null) {
                            listener.onError("response code = " + response.code());
                        }
                        return;
                    }
                    // Any parsing failure, such as a missing code or content field or invalid
                    // Base64, lands in the catch below and becomes onError with the exception
                    // message.
                    try {
                        String body = response.body().string();
                        if (!TextUtils.isEmpty(body)) {
                            JSONObject object = new JSONObject(body);
                            // A body like {"code":0,"content":"<base64>"} succeeds. Any non-zero
                            // code is treated as an error whatever content holds.
                            int code = object.getInt("code");
                            if (code != 0) {
                                LogUtil.logError("AudioCacheTask", "code = " + code);
                                if (listener != null) {
                                    listener.onError("content is empty");
                                }
                            } else {
                                String content = object.getString("content");
                                if (!TextUtils.isEmpty(content)) {
                                    // writeAudio only queues the write, so onSuccess runs before
                                    // the bytes are on disk.
                                    byte[] data = Base64.decode(content, Base64.DEFAULT);
                                    // put_into_cache
                                    diskUtil.writeAudio(rowKey, data, data.length);
                                    if (listener != null) {
                                        listener.onSuccess(data, rowKey);
                                    }
                                } else {
                                    LogUtil.logError("AudioCacheTask", "content is empty");
                                    if (listener != null) {
                                        listener.onError("content is empty");
                                    }
                                }
                            }
                        } else {
                            LogUtil.logError("AudioCacheTask", "body is empty");
                            if (listener != null) {
                                listener.onError("body is empty");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onError(e.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                    if (listener != null) {
                        listener.onRequestFailed();
                    }
                }
            });
        } else if (listener != null) {
            listener.onSuccess(data, rowKey);
        }
    }

    /**
     * A null event returns without any callback, unlike an empty key in fetchAudioByKey, so
     * callers must not wait on the listener in that case.
     */
    public void fetchAudioByEvent(final AudioEvent event, final CacheTaskListener listener) {
        if (event == null) {
            return;
        }
        // The event's sn serves as the cache key here and is the key passed back in onSuccess.
        byte[] data = diskUtil.readAudio(event.getSn());
        if (data == null || data.length == 0) {
            Call<AudioData> call = httpCall.postAudioEvent(event);
            call.enqueue(new Callback<AudioData>() {
                @Override
                public void onResponse(Call<AudioData> call, Response<AudioData> response) {
                    LogUtil.logDebug("AudioCacheTask", "testGetAudioData onResponse code = " + response.code());
                    // For non-2xx responses Retrofit gives a null body, so those responses end in
                    // the "response body is empty" branch.
                    AudioData responseBody = response.body();
                    if (responseBody != null) {
                        LogUtil.logDebug("AudioCacheTask", "play");
                        final byte[] data = decodeAudio(responseBody);
                        if (data != null && data.length > 0) {
                            // The write is submitted to the default pool, and writeAudio queues
                            // its own task there as well, so the listener gets the data without
                            // waiting for the disk.
                            ThreadManagerUtil.getDefaultPool().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // put_into_cache
                                    diskUtil.writeAudio(event.getSn(), data, data.length);
                                }
                            });

                            if (listener != null) {
                                listener.onSuccess(data, event.getSn());
                            }
                        } else {
                            if (listener != null) {
                                listener.onError("audio data is empty");
                            }
                            LogUtil.logDebug("AudioCacheTask", "data is null or empty");
                        }
                    } else {
                        if (listener != null) {
                            listener.onError("response body is empty");
                        }
                        LogUtil.logDebug("AudioCacheTask", "responsebody is null");
                    }
                }

                @Override
                public void onFailure(Call<AudioData> call, Throwable t) {
                    t.printStackTrace();
                    LogUtil.logDebug("AudioCacheTask", "testGetAudioData onFailure");
                    if (listener != null) {
                        listener.onRequestFailed();
                    }
                }
            });
        } else if (listener != null) {
            listener.onSuccess(data, event.getSn());
        }
    }


    /**
     * Returns null for a null AudioData or for any failure during decoding, because Throwable is
     * caught. Callers treat null and empty results alike as missing audio.
     */
    private byte[] decodeAudio(AudioData audioData) {
        byte[] audioBytes = null;
        if (audioData != null) {
            try {
                audioBytes = Base64.decode(audioData.getAudioData(), Base64.DEFAULT);
            } catch (Throwable e) {
                e.printStackTrace();
                LogUtil.logError("AudioCacheTask", "base64Decode error msg is " + e.getMessage());
            }
        }
        return audioBytes;
    }
}

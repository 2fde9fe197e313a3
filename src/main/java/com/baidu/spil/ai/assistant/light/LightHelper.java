/*
 * Builds requests for the light service and sends them through one shared CoreRetrofitCall, using
 * headers from HeaderInterceptor. queryResource returns an unsent Call, so the caller decides how
 * to enqueue it. updateLight serializes a config's exposed fields with Gson and adds numeric mode
 * and action codes from the nested enums. It then enqueues the request itself, logging the reply
 * or showing a network error toast.
 */
package com.baidu.spil.ai.assistant.light;

import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;
import com.baidu.spil.sdk.httplibrary.Headers;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 灯光接口辅助类
 */

class LightHelper {

    /**
     * Each constant carries the integer code sent in the action field, numbered 0 to 6 in
     * declaration order.
     */
    enum Action {
        Switch(0),
        Lamp(1),
        Color(2),
        Brightness(3),
        Resources(4),
        Music(5),
        CountDown(6);

        private final int value;

        Action(int value) {
            this.value = value;
        }
    }

    /**
     * Mode codes sent with updates: 0 for the sleep config and 1 for the lighting config.
     */
    enum Mode {
        Sleep(0),
        Lighting(1);

        private final int value;

        Mode(int value) {
            this.value = value;
        }
    }

    /**
     * Shared by both request methods and built once with the singleton header interceptor.
     */
    private static CoreRetrofitCall coreCall
            = new CoreRetrofitCall(HeaderInterceptor.getInstance());

    /**
     * 获取资源列表
     *
     * @param classes 资源类型
     */
    static Call<ResponseBody> queryResource(String classes) {
        // The body combines the device id and token from the current headers with a fixed pid,
        // namespace and name. classes selects the resource category, for example music.
        HashMap<String, Object> body = new HashMap<String, Object>();
        Headers header = HeaderInterceptor.getInstance().getHeaders();
        body.put("pid", 8001);
        body.put("deviceId", header.getDeviceId());
        body.put("authorization", header.getToken());
        body.put("namespace", "ai.e2edueros.device_interface.light");
        body.put("name", "ViewLightResource");
        body.put("classes", classes);
        JSONObject object = new JSONObject(body);
        LogUtil.debug("LightHelper", "query:" + object);
        return coreCall.queryLight(object.toString());
    }

    /**
     * 更新灯光信息
     */
    static void updateLight(Mode mode, Action action, LightCommonConfig cfg) {
        try {
            // Only @Expose fields are written, so the observable is left out. HTML escaping is
            // off, so characters such as & or = in URLs stay literal.
            Gson lightGson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .setPrettyPrinting()
                    .disableHtmlEscaping()
                    .create();
            String cfgJson = lightGson.toJson(cfg);
            // Parses the Gson output back into a JSONObject so mode and action can be added. A
            // JSONException is logged and nothing is sent.
            JSONObject cfgObj = new JSONObject(cfgJson);
            cfgObj.put("mode", mode.value);
            cfgObj.put("action", action.value);
            LogUtil.debug("LightHelper", "LightHelper.update: " + cfgObj.toString(4));
            coreCall.updateLight(cfgObj.toString(4)).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Retrofit calls this for any HTTP reply, including error statuses; only
                    // transport failures reach onFailure.
                    LogUtil.debug("LightHelper", "query result: " + response.body());
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    LogUtil.warn("LightHelper", "query fail: " + t);
                    ToastUtil.showNetworkError();
                }
            });
        } catch (JSONException e) {
            LogUtil.error("LightHelper", "bad json " + e);
        }
    }
}

/*
 * Single shared entry point for skill data calls. The instance is created on the first getInstance
 * call and reused after that. It holds a CoreRetrofitCall built around the shared
 * HeaderInterceptor, and a Gson that callers use to parse replies. Each method returns an unsent
 * Call, which the caller enqueues or executes.
 */
package com.baidu.spil.ai.assistant.skilltab;

import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;
import com.google.gson.Gson;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Skill data requests
 */
public class SkillRequest {

    private HeaderInterceptor interceptor;
    private CoreRetrofitCall retrofitCall;
    private static SkillRequest instance;

    public Gson gson;

    private SkillRequest() {
        interceptor = HeaderInterceptor.getInstance();
        retrofitCall = new CoreRetrofitCall(interceptor);
        gson = new Gson();
    }

    public static SkillRequest getInstance() {
        if (instance == null) {
            instance = new SkillRequest();
        }
        return instance;
    }

    public Call<ResponseBody> skillsInit() {
        return retrofitCall.fetchSettings();
    }

    /**
     * The params map is passed through as given; SkillListActivity puts page and size into it.
     */
    public Call<ResponseBody> getSkills(Map<String, Object> params) {
        return retrofitCall.postMap(params);
    }

    public Call<ResponseBody> getSkillsByParams(Map<String, Object> params) {
        return retrofitCall.postMapAlt(params);
    }
}

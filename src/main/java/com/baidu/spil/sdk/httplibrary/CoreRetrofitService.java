/*
 * Declares the speaker backend's HTTP endpoints as a Retrofit interface, with paths relative to
 * the base URL of the Retrofit instance that creates it. Each method only builds a Call; nothing
 * is sent until the Call is executed or enqueued, and one Call runs once. Bean return types are
 * parsed by the configured converter, while ResponseBody returns leave reading and closing the raw
 * body to the caller. The three aicommand/proxy methods send the same body and the same type and
 * recommendId queries, and differ only in how the reply is parsed. Retrofit leaves a null String
 * @Query value out of the URL.
 */
package com.baidu.spil.sdk.httplibrary;

import com.baidu.spil.sdk.httplibrary.alarm.AlarmResponseBean;
import com.baidu.spil.sdk.httplibrary.bean.AccessTokenBean;
import com.baidu.spil.sdk.httplibrary.bean.AlbumResponseBean;
import com.baidu.spil.sdk.httplibrary.bean.BindDeviceBean;
import com.baidu.spil.sdk.httplibrary.bean.DeleteDefinitionResponseBean;
import com.baidu.spil.sdk.httplibrary.bean.DeviceInfoBean;
import com.baidu.spil.sdk.httplibrary.bean.H5SupportInfo;
import com.baidu.spil.sdk.httplibrary.bean.PlayListResponseBean;
import com.baidu.spil.sdk.httplibrary.bean.ReCommandResponseBean;
import com.baidu.spil.sdk.httplibrary.bean.ResourceResponseBean;
import com.baidu.spil.sdk.httplibrary.bean.ResponseBean;
import com.baidu.spil.sdk.httplibrary.bean.SetDefinitionResponseBean;
import com.baidu.spil.sdk.httplibrary.bean.TopicsResponseBean;
import com.baidu.spil.sdk.httplibrary.directive.AudioData;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Bodies arrive as ready-made RequestBody objects, so the caller fixes the JSON layout and content
 * type.
 */
public interface CoreRetrofitService {

    @POST("speaker/update")
    Call<ResponseBean> updateSpeaker(@Body RequestBody body);

    /**
     * Sends neither query nor body, so the request carries only what the client's interceptors
     * add.
     */
    @GET("speaker/bindlist")
    Call<BindDeviceBean> getBindList();

    @POST("speaker/getinfo")
    Call<DeviceInfoBean> getSpeakerInfo(@Body RequestBody body);

    /**
     * 获取AccessToken
     */
    @GET("accessToken/get")
    Call<AccessTokenBean> getAccessToken(@Query("grant_type") String grantType, @Query("client_id") String uuid,
                                         @Query("bduss") String bduss, @Query("scope") String scope);

    /**
     *  注册设备
     */
    @POST("speaker/register")
    Call<ResponseBody> registerSpeaker(@Body RequestBody body);
    @POST("channelId/uploadChannelId")
    Call<ResponseBean> uploadChannelId(@Body RequestBody body);

    /**
     * Sends no body or query, unlike uploadChannelId.
     */
    @GET("channelId/removeChannelId")
    Call<ResponseBean> removeChannelId();

    // 推荐接口
    @GET("aicommand/recommend")
    Call<ReCommandResponseBean> getRecommendCommands(@Query("pageStamp") int number, @Query("pageSize") int size);

    // proxy接口
    @POST("aicommand/proxy")
    Call<ResponseBody> proxyAiCommandRaw(@Body RequestBody body, @Query("type") int proxy, @Query("recommendId") long recommendId);

    // proxy接口
    @POST("aicommand/proxy")
    Call<SetDefinitionResponseBean> proxyAiCommand(@Body RequestBody body, @Query("type") int proxy, @Query("recommendId") long recommendId);

    // proxy接口
    @POST("aicommand/proxy")
    Call<DeleteDefinitionResponseBean> proxyDeleteDefinition(@Body RequestBody body, @Query("type") int proxy, @Query("recommendId") long recommendId);

    /**
     * LongRetrofitCall.requestAudioStatus builds this body as a JSON object whose params field
     * holds the media info string.
     */
    @POST("audioStatus/get")
    Call<ResponseBody> getAudioStatus(@Body RequestBody body);

    //====== cloud play list =====
    @POST("netdisk/playList")
    Call<PlayListResponseBean> getPlayList(@Body RequestBody body);

    /**
     * 上报playList播放结果
     */
    @POST("netdisk/playReturnDirective")
    Call<ResponseBody> reportPlayReturnDirective(@Body RequestBody body);

    @POST("log/status")
    Call<ResponseBody> uploadLogStatus(@Body RequestBody body);

    // 闹钟
    @POST("alarmClock/operate")
    Call<ResponseBody> operateAlarm(@Body RequestBody body);

    // 提醒
    @POST("reminder/operate")
    Call<AlarmResponseBean> operateAlarmReminder(@Body RequestBody body);

    @POST("userPortrait/update")
    Call<ResponseBody> updateUserSign(@Body RequestBody body);

    @GET("login/uploadUuid")
    Call<ResponseBody> uploadUuid();

    // 主题
    @GET("column/init")
    Call<ResourceResponseBean> getResourcesAlbum();

    /**
     * Paging uses page and size, whereas getRecommendCommands sends pageStamp and pageSize.
     */
    @GET("column/getTopics")
    Call<TopicsResponseBean> getTopics(@Query("page") int page, @Query("size") int size);

    // 听读专辑
    @GET("album/getDatas")
    Call<AlbumResponseBean> getAlbumData(@Query("id") String albumId, @Query("size") int size, @Query("trackId") String trackId);

    // 设备消息
    @GET("message/get")
    Call<ResponseBody> getDeviceMessageList(@Query("start") long startTime, @Query("pageSize") int pageSize);
    /**
     * Uses the same path as getDeviceMessageList but is bounded by an end timestamp instead of
     * start, so the two methods query one endpoint from opposite bounds.
     */
    @GET("message/get")
    Call<ResponseBody> queryPreviousMessageList(@Query("end") long endTime, @Query("pageSize") int pageSize);

    // 夜间模式
    @GET("nightMode/get")
    Call<ResponseBody> getNightModeConfig();

    @POST("nightMode/update")
    Call<ResponseBody> updateNightModeConfig(@Body RequestBody body);

    // 灯光
    @POST("light/query")
    Call<ResponseBody> queryLight(@Body RequestBody body);

    @POST("light/update")
    Call<ResponseBody> updateLight(@Body RequestBody body);

    @POST("feedback/newFeedback")
    Call<ResponseBody> newFeedback(@Body RequestBody body);

    /**
     * Combines a body with three query values, and rowKey is sent in camel case here.
     */
    @POST("feedback/insFeedback")
    Call<ResponseBody> insFeedback(@Body RequestBody body, @Query("resFeedback") int re, @Query("recogFeedback") int rf, @Query("rowKey") String rk);

    // 留言板
    @GET("leaveMsg/list")
    Call<ResponseBody> getLeaveMsgList(@Query("start") long startTime, @Query("pageSize") int pageSize);

    /**
     * Mirrors getLeaveMsgList with end in place of start, the same pairing the message endpoints
     * use.
     */
    @GET("leaveMsg/list")
    Call<ResponseBody> nextLeaveMsgList(@Query("end") long nextTime, @Query("pageSize") int pageSize);

    @POST("leaveMsg/add")
    Call<ResponseBody> addLeaveMsg(@Body RequestBody body);

    /**
     * The key is rowkey in lower case, which differs from the rowKey that insFeedback sends.
     */
    @GET("leaveMsg/get")
    Call<ResponseBody> getLeaveMsg(@Query("rowkey") String rowkey);

    @GET("leaveMsg/updateStatus")
    Call<ResponseBody> changeLeaveMsgStatus(@Query("rowkey") String rowkey, @Query("status") int status);

    // 技能数据接口
    @GET("skills/init")
    Call<ResponseBody> initSkills();

    /**
     * Each map entry becomes one query parameter, with its value written as text.
     */
    @GET("skills/getDatas")
    Call<ResponseBody> getSkillsData(@QueryMap Map<String, Object> options);

    @GET("skills/getSkillDetail")
    Call<ResponseBody> getSkillDetail(@QueryMap Map<String, Object> options);

    /**
     * Both versions are sent as strings, and the reply is parsed into H5SupportInfo.
     */
    @GET("offlinepackage/queryupdate")
    Call<H5SupportInfo> queryOfflinePackageUpdate(@Query("appversion") String appVersion,
                                                  @Query("h5version") String h5Version);

    /**
     * Uses column/getDatas, in the same column family as getResourcesAlbum and getTopics, with a
     * long id and a numeric style.
     */
    @GET("column/getDatas")
    Call<ResponseBody> getDailyTodayReminder(@Query("id") long planId, @Query("page") int page,
                                             @Query("size") int size, @Query("style") int ss);

    @POST("HttpService/get")
    Call<AudioData> getHttpService(@Body RequestBody body);
    @POST("HttpService/appEvent")
    Call<ResponseBody> postAppEvent(@Body RequestBody body);

    @GET
    Call<ResponseBody> getUrl(@Url String uri);

    /**
     * Declares the same plain GET as getUrl.
     */
    @GET
    Call<ResponseBody> getFromUrl(@Url String uri);

    /**
     * Posts the body to the caller's URL, which is resolved the same way as in getUrl.
     */
    @POST
    Call<ResponseBody> postUrl(@Url String uri, @Body RequestBody body);

}

/*
 * Sends user-related HTTP requests through the inherited BaseApi helpers and reports results
 * through a NetResultCallBack. Each call authenticates with a Cookie header of the form
 * BDUSS=value; getUserInfo uses the value passed in, while the other three read the pass code held
 * by DuerApp. The requests fetch the user profile, fetch details from a formatted auth URL, post a
 * client id binding, and list devices for several client ids joined by commas.
 */
package com.baidu.duer.smartmate.user.data;

import android.content.Context;

import com.baidu.duer.libcore.api.BaseApi;
import com.baidu.duer.libcore.api.BaseParser;
import com.baidu.duer.net.result.ErrorResult;
import com.baidu.duer.net.result.NetResultCallBack;
import com.baidu.duer.smartmate.Config;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.user.bean.DumiUserInfo;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户相关api
 */

public class UserApi extends BaseApi {

    /**
     * 获取用户信息接口
     *
     * @param context Android上下文
     * @param bduss  token
     * @param callBack 成功失败回调
     */
    public void getUserInfo(Context context,String bduss,
                            NetResultCallBack<DumiUserInfo> callBack) {

        Map<String, String> header = new HashMap<>();
        // The value is concatenated as is, so a null bduss yields the literal text BDUSS=null.
        header.put("Cookie", "BDUSS="+bduss);
        Map<String, String> params = new HashMap<>();
        // The response is parsed into DumiUserInfo and delivered to the callback; no query
        // parameters are sent.
        BaseParser<DumiUserInfo> parser = new BaseParser<DumiUserInfo>(DumiUserInfo.class);
        String url = Config.USER_INFO_URL;
        requestGetWithHeader(context, null, url, params, header, parser, callBack);
    }


    /**
     * 获取用户详情接口
     *
     * @param context Android上下文
     * @param clientId 客户端id
     * @param url  填入请求地址的参数
     * @param callBack 成功失败回调
     */
    public void getUserDetail(Context context, String clientId, String url,
                              NetResultCallBack callBack) {

        Map<String, String> header = new HashMap<>();
        header.put("Cookie", "BDUSS="+DuerApp.getInstance().getPassCode());
        Map<String, String> params = new HashMap<>();
        BaseParser<Object> parser = new BaseParser<Object>(Object.class);
        // The url argument is not the request address itself but the value substituted into the
        // Config.AUTH_URL format string.
        url = String.format(Config.AUTH_URL, url);
        requestGetWithHeader(context, null, url, params, header, parser, callBack);
    }


    /**
     * 客户端id绑定
     *
     * @param context Android上下文
     * @param clientId 客户端id
     * @param callBack 成功失败回调
     */
    public void postClientBinding(Context context, String clientId,
                                  NetResultCallBack callBack) {

        Map<String, String> header = new HashMap<>();
        header.put("Cookie", "BDUSS="+DuerApp.getInstance().getPassCode());
        Map<String, String> params = new HashMap<>();
        params.put("client_id", clientId);
        BaseParser<Object> parser = new BaseParser<Object>(Object.class);
        String url = Config.UN_OAUTH_URL;
        // The client id is the only parameter and goes through the POST helper instead of a GET
        // query.
        requestPostWithStrParam(context, null, url, params, header, parser,callBack);
    }

    /**
     * 多客户端id获取设备列表
     *
     * @param context Android上下文
     * @param clientIdList 客户端id列表
     * @param callBack 成功失败回调
     */
    public void getDeviceList(Context context, String[] clientIdList, NetResultCallBack<JsonObject> callBack) {
        // A null or empty list fails fast through doError with the TYPE_PARAM_EMPTY code and
        // message and sends nothing; with no callback the call simply returns.
        if (clientIdList == null || clientIdList.length == 0) {
            if (callBack != null) {
                callBack.doError(0, ErrorResult.TYPE_PARAM_EMPTY.getCode(), ErrorResult.TYPE_PARAM_EMPTY.getMsg());
            }
            return;
        }

        StringBuffer sbClientList = new StringBuffer();
        for (String clientId : clientIdList) {
            sbClientList.append(clientId).append(",");
        }
        String clientIdStr = sbClientList.toString();
        // Every id is followed by a comma, so the last one is trimmed: ids a and b build "a,b,"
        // and send "a,b".
        if (clientIdStr.endsWith(",")) {
            clientIdStr = clientIdStr.substring(0,clientIdStr.length() - 1);
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", "BDUSS="+DuerApp.getInstance().getPassCode());
        Map<String, String> params = new HashMap<>();
        params.put("client_id", clientIdStr);

        // The device list endpoint is fixed here instead of coming from Config, and the response
        // is kept as a raw JsonObject.
        requestGet(context,
                null,
                0,
                "https://xiaodu.baidu.com/saiya/device/list?no_app=1",
                params,
                headers,
                new BaseParser<>(JsonObject.class),
                false,
                callBack);
    }
}

/*
 * Wraps the device-service HTTP endpoints used by the home screen: fetching server info, binding
 * and unbinding devices, saving an auth token, getting and refreshing OAuth tokens, updating
 * device fields and reading app info. Each method builds a parameter map and hands it to the
 * request helpers inherited from DuerBaseApi, together with a BaseParser for the expected result.
 * The sync variants return a SyncResponse, and the async ones report through the given
 * NetResultCallBack. Most calls send a Cookie header built from the pass code that DuerApp holds,
 * read fresh on each call.
 */
package com.baidu.duer.smartmate.home.data;

import android.content.Context;

import com.baidu.duer.libcore.api.BaseParser;
import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.libcore.util.MobileUtils;
import com.baidu.duer.net.result.NetResultCallBack;
import com.baidu.duer.net.result.SyncResponse;
import com.baidu.duer.smartmate.Config;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.base.data.DuerBaseApi;
import com.baidu.duer.smartmate.home.bean.AppInfo;
import com.baidu.duer.smartmate.home.bean.BindDeviceParam;
import com.baidu.duer.smartmate.home.bean.DuerToken;
import com.baidu.duer.smartmate.home.bean.ServerInfo;
import com.baidu.duer.smartmate.out.BaiduOauthToken;
import com.baidu.duer.smartmate.out.DuerParam;
import com.baidu.duer.smartmate.protocol.dlp.bean.deviceinfo.DeviceInfoPayLoad;
import com.elvishew.xlog.XLog;
import com.leon.parser.JsonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HomeApi extends DuerBaseApi {
    
    /**
     * Returns null without sending anything when DuerApp holds no DuerParam, because the appid
     * parameter comes from it. Otherwise it blocks on a POST that identifies this install by its
     * cuid and parses the reply as ServerInfo.
     */
    public SyncResponse requestServerInfo(Context context) {
        SyncResponse response = null;
        if (DuerApp.getInstance().getDuerParam() == null) {
            ConsoleLogger.logError(HomeApi.class, "getDuerParam param is empty");
            return response;
        }
        //header
        Map<String, String> headers = new HashMap<>();

        headers.put("Cookie", "BDUSS="+DuerApp.getInstance().getPassCode());

        Map<String, String> params = new HashMap<>();
        params.put("id", DuerApp.getInstance().getCuid(context));
        params.put("id_type", "cuid");
        params.put("appid", DuerApp.getInstance().getDuerParam().getAppid());
        params.put("client_type", "app");
        ConsoleLogger.logDebug(HomeApi.class, "requestConstantInfo=======https://xiaodu.baidu.com/saiya/device/token");
        response = syncRequestPostWithStrParam(
                context, "https://xiaodu.baidu.com/saiya/device/token",
                params, headers, new BaseParser<ServerInfo>(ServerInfo.class));
        return response;
    }

    /**
     * 绑定小度默认设备
     */
    public void bindDefaultDevice(Context context, String duid, NetResultCallBack callback) {
        // With no DuerParam nothing is sent and the callback is never invoked; otherwise this
        // binds using that param's appid.
        DuerParam duerParam = DuerApp.getInstance().getDuerParam();
        if (duerParam != null) {
            bindDevice(context, duerParam.getAppid(), duid, callback);
        }
    }

    /**
     * 根据appid绑定设备
     */
    public void bindDevice(Context context, String appId, String duid, NetResultCallBack callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", "BDUSS=" + DuerApp.getInstance().getPassCode());
        // The params carry a single "data" entry holding a JSON array that describes both ends of
        // the binding.
        Map<String, String> paramter = buildBindParams(context, appId, duid);

        if (paramter != null) {
            requestPostWithStrParam(
                    context, "https://xiaodu.baidu.com/saiya/device/bind",
                    paramter, headers, new BaseParser<Object>(Object.class), callback);
        }
    }

    /**
     * Builds a two-element list. The first element is the phone running this app: its own cuid
     * serves as both cuid and device_id, it is marked owner with type mateapp, and it is filled
     * with hardware, network and SDK details from MobileUtils and Config. The second element is
     * the target device, carrying only duerId as cuid and device_id plus the same appId.
     * JsonHelper serializes the list into the one "data" value, in that order.
     */
    private Map<String, String> buildBindParams(Context context, String appId, String duerId) {
        Map<String, String> targetMap = new HashMap<>();
        ArrayList<BindDeviceParam> bindDeviceParamList = new ArrayList<>();

        BindDeviceParam speakParam = new BindDeviceParam();
        speakParam.setCuid(DuerApp.getInstance().getCuid(context));
        speakParam.setDevice_id(DuerApp.getInstance().getCuid(context));
        speakParam.setRelationship("owner");
        // Joins manufacturer and brand with an underscore, so manufacturer "X" and brand "Y" give
        // "X_Y".
        speakParam.setDevice_version(MobileUtils.getManufacturer() + "_" + MobileUtils.getBrand());
        speakParam.setType("mateapp");
        speakParam.setSoftware_version(Config.getSdkVersion());
        speakParam.setSn(MobileUtils.getDeviceId2(context));
        speakParam.setMac(MobileUtils.getWifiMacAddress(context));
        speakParam.setIp(MobileUtils.getIpAddress2(context));
        speakParam.setSys_version(MobileUtils.getOsVersion());
        speakParam.setAppid(appId);

        BindDeviceParam deviceParam = new BindDeviceParam();
        deviceParam.setCuid(duerId);
        deviceParam.setDevice_id(duerId);
        deviceParam.setAppid(appId);

        bindDeviceParamList.add(speakParam);
        bindDeviceParamList.add(deviceParam);

        String bindDeviceParamStr = new JsonHelper().toJson(bindDeviceParamList);
        targetMap.put("data", bindDeviceParamStr);
        XLog.d("---Config.URL_DEVICE_BIND----https://xiaodu.baidu.com/saiya/device/bind-----" + bindDeviceParamStr);
        return targetMap;

    }

    /**
     * 保存一个baidu用户token 到服务器
     */
    public SyncResponse saveAuthToken(Context context, String duerToken) {
        // Unlike the other requests, the cookie here is built from the caller's duerToken, not
        // DuerApp's pass code, so the token being saved is the one sent with the request;
        // device_id is DuerApp's db name.
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", "BDUSS=" + duerToken);
        Map<String, String> paramster = new HashMap<>();
        paramster.put("device_id", DuerApp.getInstance().getDbName());

        SyncResponse response = syncRequestPostWithStrParam(
                context, "https://xiaodu.baidu.com/saiya/device/saveauth",
                paramster, headers, new BaseParser<DuerToken>(DuerToken.class));
        return response;
    }

    /**
     * 获取OauthToken
     */
    public void requestOauthToken(Context context, String clientId, String duerId, NetResultCallBack<BaiduOauthToken> callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", "BDUSS=" + DuerApp.getInstance().getPassCode());
        // Sends cuid, client_id and a fixed "basic" scope.
        HashMap<String, String> paramter = new HashMap<>();
        paramter.put("cuid", duerId);
        paramter.put("client_id", clientId);
        paramter.put("scope", "basic");
        requestPostWithStrParam(
                context, "https://xiaodu.baidu.com/saiya/device/oauth",
                paramter, headers,
                new BaseParser<BaiduOauthToken>(BaiduOauthToken.class), callback);

    }

    /**
     * 刷新OauthToken
     */
    public void refreshOauthToken(Context context, String clientId, String duerId, NetResultCallBack<BaiduOauthToken> callback) {
        // Same cookie and the same three parameters as requestOauthToken; only the endpoint
        // differs.
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", "BDUSS=" + DuerApp.getInstance().getPassCode());
        HashMap<String, String> paramter = new HashMap<>();
        paramter.put("cuid", duerId);
        paramter.put("client_id", clientId);
        paramter.put("scope", "basic");
        requestPostWithStrParam(
                context, "https://xiaodu.baidu.com/saiya/device/refreshToken",
                paramter, headers,
                new BaseParser<BaiduOauthToken>(BaiduOauthToken.class), callback);

    }

    /**
     * 解除绑定
     */
    public void unbindDevice(Context context, String cuid, String clientId, NetResultCallBack callback) {
        // Only the device cuid and client_id identify what to unbind.
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", "BDUSS=" + DuerApp.getInstance().getPassCode());
        HashMap<String, String> paramter = new HashMap<>();
        paramter.put("cuid", cuid);
        paramter.put("client_id", clientId);
        requestPostWithStrParam(
                context, "https://xiaodu.baidu.com/saiya/device/unbindDevice",
                paramter, headers,
                new BaseParser<Object>(Object.class), callback);
    }

    /**
     * 更新设备信息
     */
    public void updateDevice(Context context, String key, String value, DeviceInfoPayLoad payLoad, NetResultCallBack callback) {
        // payLoad must not be null, since its client id and device id are read unconditionally.
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", "BDUSS=" + DuerApp.getInstance().getPassCode());
        HashMap<String, String> paramter = new HashMap<>();
        paramter.put("client_id", payLoad.getClientId());
        paramter.put("cuid", payLoad.getDeviceId());
        // Only the keys "name" and "tone" add value to the request; any other key sends just the
        // ids and the payload fields below. For example, key "tone" with value "2" adds tone=2.
        if ("name".equals(key)) {
            paramter.put("name", value);
        }
        if ("tone".equals(key)) {
            paramter.put("tone", value);
        }
        // Each optional payload field is sent only when non-null, so absent fields are left out of
        // the request rather than sent empty.
        if (payLoad.getDeviceVersion() != null) {
            paramter.put("device_version", payLoad.getDeviceVersion());
        }
        if (payLoad.getSoftwareVersion() != null) {
            paramter.put("software_version", payLoad.getSoftwareVersion());
        }
        if (payLoad.getMac() != null) {
            paramter.put("mac", payLoad.getMac());
        }
        if (payLoad.getIp() != null) {
            paramter.put("ip", payLoad.getIp());
        }
        if (payLoad.getSsid() != null) {
            paramter.put("ssid", payLoad.getSsid());
        }
        requestPostWithStrParam(
                context, "https://xiaodu.baidu.com/saiya/device/updateDevice",
                paramter, headers,
                new BaseParser<Object>(Object.class), callback);
    }

    /**
     * 请求小度APP信息
     */
    public void requestAppInfo(Context context, String clientId, NetResultCallBack<AppInfo> callback) {
        // A null context returns silently without calling the callback.
        if (context == null) return;

        Map<String, String> params = new HashMap<>();
        params.put("client_id", clientId);

        // The builder form sets Type.model, and the request goes out as a GET to
        // Config.APP_INFO_URL with an empty header map, so no pass-code cookie is sent.
        BaseParser.Builder<AppInfo> builder = new BaseParser.Builder<>();
        builder.setTarget(AppInfo.class);
        builder.setType(BaseParser.Builder.Type.model);

        requestGetWithHeader(context, Config.APP_INFO_URL, params, new HashMap<String, String>(), new BaseParser(builder), callback);
    }


}

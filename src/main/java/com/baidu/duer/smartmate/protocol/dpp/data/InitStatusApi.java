/*
 * Fetches a bound device's info from the getdeviceinfo endpoint, either through a callback or
 * synchronously. Both methods send the pass code as a BDUSS cookie. Both build a BaseParser whose
 * model target is BindDeviceInfo with DeviceInfoDeserializer registered, so parsing a reply can
 * run that deserializer's blocking availability requests.
 */
package com.baidu.duer.smartmate.protocol.dpp.data;

import android.content.Context;

import com.baidu.duer.libcore.api.BaseParser;
import com.baidu.duer.libcore.api.EntryResponse;
import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.net.result.NetResultCallBack;
import com.baidu.duer.net.result.SyncResponse;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.base.data.DuerBaseApi;
import com.baidu.duer.smartmate.protocol.dpp.bean.BindDeviceInfo;

import java.util.HashMap;
import java.util.Map;

public class InitStatusApi extends DuerBaseApi {
    /**
     * 初始化设备状态
     *
     */
    public void requestDeviceInfo(Context context,
                                  NetResultCallBack<BindDeviceInfo> resultCallBack) {
        Map<String, String> header = new HashMap<>();
        header.put("Cookie", "BDUSS=" + DuerApp.getInstance().getPassCode());
        Map<String, String> params = new HashMap<>();
        // The device id here comes from the app's stored database name, whereas syncGetDeviceInfo
        // builds it from type and serial.
        params.put("device_id", DuerApp.getInstance().getDbName());

        BaseParser.Builder builder = new BaseParser.Builder();
        builder.addDeserializer(BindDeviceInfo.class, new DeviceInfoDeserializer(context));
        builder.setTarget(BindDeviceInfo.class);
        builder.setType(BaseParser.Builder.Type.model);
        ConsoleLogger.logDebug(InitStatusApi.class, "getDeviceInfo=======https://xiaodu.baidu.com/saiya/device/getdeviceinfo");
        // The result is delivered to resultCallBack rather than returned.
        requestGetWithHeader(context, null, "https://xiaodu.baidu.com/saiya/device/getdeviceinfo", params,
                header, new BaseParser(builder), resultCallBack);
    }

    /**
     * 同步获取设备详情
     *
     * @param context
     * @param deviceType
     * @param deivceSN
     */
    public SyncResponse<EntryResponse<BindDeviceInfo>> syncGetDeviceInfo(Context context,
                                                                         String deviceType,
                                                                         String deivceSN) {
        Map<String, String> header = new HashMap<>();
        header.put("Cookie", "BDUSS=" + DuerApp.getInstance().getPassCode());
        Map<String, String> params = new HashMap<>();
        // Both parts are lower-cased and joined with a pipe, so type "Speaker" and serial "AB12"
        // give "speaker|ab12". A null for either argument throws here.
        params.put("device_id", deviceType.toLowerCase() + "|" + deivceSN.toLowerCase());

        BaseParser.Builder builder = new BaseParser.Builder();
        builder.addDeserializer(BindDeviceInfo.class, new DeviceInfoDeserializer(context));
        builder.setTarget(BindDeviceInfo.class);
        builder.setType(BaseParser.Builder.Type.model);
        ConsoleLogger.logDebug(InitStatusApi.class, "sync---getDeviceInfo=======https://xiaodu.baidu.com/saiya/device/getdeviceinfo");
        // Returns the response directly to the caller, after any availability lookups the
        // deserializer makes while parsing.
        return syncRequestGetWithHeader(context, "https://xiaodu.baidu.com/saiya/device/getdeviceinfo", params,
                header, new BaseParser(builder));
    }
}

package com.baidu.duer.smartmate.home.third;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.duer.libcore.api.EntryResponse;
import com.baidu.duer.net.result.SyncResponse;
import com.baidu.duer.smartmate.DuerApp;

/**
 * Holds one ThirdApi for all calls. The context passed to the constructor is reused by every
 * upload.
 */
public class ApiToken implements TokenBehavior {
    private ThirdApi thirdApi;
    private Context context;
    public ApiToken(Context context) {
        thirdApi = new ThirdApi();
        this.context = context;
    }

    /**
     * 同步上传dumi_token
     */
    public boolean updateToken(String dumiToken, String deviceId, String duerId) {
        boolean isSuc = false;
        // The network upload runs only when the configured app id equals this exact literal; every
        // other app id returns true at once.
        boolean export = "YOUR_DUER_APP_ID".equals(DuerApp.getInstance().getDuerParam().getAppid());
        if (!export) {
            isSuc = true;
        } else {
            String requestUrl = DuerApp.getInstance().getParam().getExtOauthUrl();
            // The path suffix is added only to a non-empty base URL. An empty or null base is
            // still passed to the upload as is.
            if (!TextUtils.isEmpty(requestUrl)) {
                requestUrl = requestUrl + "/v2.0/public/baidu/update/dumi_token";
            }
            SyncResponse response = thirdApi.uploadDumiToken(context, requestUrl,
                    dumiToken, deviceId, duerId);
            if (response != null) {
                EntryResponse entryResponse = (EntryResponse)response.getResult();
                if (entryResponse != null && entryResponse.getStatus() != null) {
                    // Only status code 0 counts as success. A null response, a null result or a
                    // missing status all leave the result false.
                    isSuc = entryResponse.getStatus().getCode() == 0;
                }
            }
        }
        return isSuc;
    }
}

/*
 * Builds and sends the signed POST form that uploads a dumi_token. The form carries the token and
 * ids, a one-digit nonce, the app id and key, and a timestamp in seconds. It also carries a token
 * field: the MD5 hex of the nonce, app id, app key and timestamp joined together, with two
 * characters cut from each end. The request is synchronous, and its body is parsed by the token
 * parser from HomeParserFactoryImpl.
 */
package com.baidu.duer.smartmate.home.third;

import android.content.Context;

import com.baidu.duer.libcore.api.BaseParser;
import com.baidu.duer.net.result.SyncResponse;
import com.baidu.duer.smartmate.base.data.DuerBaseApi;
import com.baidu.duer.smartmate.home.data.HomeParserFactoryImpl;
import com.baidu.duer.smartmate.util.EncryptUtil;
import com.elvishew.xlog.XLog;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class ThirdApi extends DuerBaseApi {

    public SyncResponse uploadDumiToken(Context context, String url, String dumiToken,
            String deviceId, String duerId) {
        // The duerId argument is sent under the key lenovo_id.
        Map<String, String> postMap = new HashMap<>();
        postMap.put("dumi_token", dumiToken);
        postMap.put("lenovo_id", duerId);
        postMap.put("device_id", deviceId);
        SecureRandom random = new SecureRandom();
        // The nonce is always a single digit from 0 to 9, so it adds exactly one character to the
        // start of the string that gets signed.
        int rand = random.nextInt(10);
        postMap.put("nonce", String.valueOf(rand));
        String appId = "YOUR_APP_ID";
        String appKey = "YOUR_APP_KEY";
        postMap.put("app_id", appId);
        postMap.put("app_key", appKey);
        long timestamp = System.currentTimeMillis() / 1000;
        postMap.put("timestamp", String.valueOf(timestamp));

        // Fields are joined with no separator in a fixed order: nonce, appId, appKey, timestamp.
        // Changing this order changes the token.
        StringBuffer preToken = new StringBuffer()
                .append(rand)
                .append(appId)
                .append(appKey)
                .append(timestamp);
        // Cuts the first two and last two characters. For example, a 20-character string keeps
        // indices 2 to 17, which is 16 characters. The joined string must be at least 4 characters
        // long, or substring throws.
        String token = preToken.toString().substring(2, preToken.length() - 2);
        token = EncryptUtil.md5Hex(token);
        postMap.put("token", token);
        postMap.put("timezone", "8");

        XLog.d("ThirdApi：：：uploadDumiToken：：" + url);
        BaseParser parser = new HomeParserFactoryImpl().createTokenParser();
        // Sends an empty header map. The return value is null or a SyncResponse, whichever the
        // base class produces.
        return syncRequestPostWithStrParam(context, url, postMap, new HashMap<String, String>(), parser);
    }
}

/*
 * Fetches a single unicast item from a caller-supplied URL and also declares a parser for tag-list
 * responses. getUnicastItem reads app credentials from the shared DuerApp parameters, builds the
 * query map and hands it with a UnicastItem parser to the inherited syncRequestGet, returning
 * whatever response that call yields. TagListParser replaces the base parsing with a JsonHelper
 * conversion into UnicastTagList wrapped in an EntryResponse.
 */
package com.baidu.duer.smartmate.unicast.data;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.duer.libcore.api.BaseParser;
import com.baidu.duer.libcore.api.EntryResponse;
import com.baidu.duer.libcore.api.Status;
import com.baidu.duer.net.result.SyncResponse;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.base.data.DuerBaseApi;
import com.baidu.duer.smartmate.out.DuerParam;
import com.baidu.duer.smartmate.unicast.bean.UnicastItem;
import com.baidu.duer.smartmate.unicast.bean.UnicastTagList;
import com.leon.parser.JsonHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 单播api管理类
 *
 */

public class UnicastApi extends DuerBaseApi {


    public SyncResponse<EntryResponse<UnicastItem>> getUnicastItem(Context context, String url, String trackId) {
        DuerParam param = DuerApp.getInstance().getDuerParam();
        // Without app parameters no request is made and callers receive null instead of a
        // response, so they must check for it.
        if(param == null)
            return null;

        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("appid", param.getAppid());
        paramMap.put("appkey", param.getAppkey());
        paramMap.put("appname", param.getAppname());
        paramMap.put("trackid", trackId);
        paramMap.put("cuid", DuerApp.getInstance().getDbName());
        // The retry count is always sent as the string "0".
        paramMap.put("retry", String.valueOf(0));

        BaseParser<UnicastItem> parser = new BaseParser<UnicastItem>(UnicastItem.class);
        SyncResponse<EntryResponse<UnicastItem>> response =
                syncRequestGet(context, url, paramMap, parser);
        return response;
    }


    public class TagListParser extends BaseParser<UnicastTagList> {

        protected TagListParser() {
            // No target class is given to the base parser; parse is overridden below, so the base
            // conversion is bypassed.
            super((Class) null);
        }

        @Override
        public EntryResponse<UnicastTagList> parse(String response) {
            return parseTagList(response);
        }

        /**
         *  string 转对象 实体
         */
        public EntryResponse<UnicastTagList> parseTagList(String response) {
            if (TextUtils.isEmpty(response)) {
                return null;
            }
            EntryResponse<UnicastTagList> entryResponse = null;
            UnicastTagList data = null;
            // An empty body, any JSON conversion failure or a null conversion result all yield
            // null rather than an error response.
            try {
                data = new JsonHelper().fromJson(response, UnicastTagList.class);
            } catch (Exception e) {
                return null;
            }
            if (data == null) {
                return null;
            }
            entryResponse = new EntryResponse<UnicastTagList>();
            entryResponse.setData(data);
            // The status code and message are copied out of the parsed tag list itself, so the
            // wrapper's status mirrors the body.
            entryResponse.setStatus(new Status(data.getStatus(), data.getMsg()));
            return entryResponse;
        }
    }

}

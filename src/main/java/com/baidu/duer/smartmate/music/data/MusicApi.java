/*
 * Provides data access for music playback. requestSong checks that the global DuerParam exists,
 * adds the app id, key and name plus the song id as GET parameters, and parses the reply into a
 * Song. TagListParser is an alternative parser. It turns a JSON reply into a MusicTagList and
 * wraps it in an EntryResponse, whose status comes from the list's own status and code fields.
 */
package com.baidu.duer.smartmate.music.data;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.duer.libcore.api.BaseParser;
import com.baidu.duer.libcore.api.EntryResponse;
import com.baidu.duer.libcore.api.Status;
import com.baidu.duer.net.result.SyncResponse;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.base.data.DuerBaseApi;
import com.baidu.duer.smartmate.music.bean.MusicTagList;
import com.baidu.duer.smartmate.music.bean.Song;
import com.baidu.duer.smartmate.out.DuerParam;
import com.leon.parser.JsonHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 播放音乐数据访问类
 */

public class MusicApi extends DuerBaseApi {

    /**
     * 根据歌曲id获取歌曲
     * @param context context
     * @param url url
     * @param id id
     * @return 某一歌曲
     */
    public SyncResponse<EntryResponse<Song>> requestSong(Context context, String url, String id) {
        // Without a global DuerParam no request is sent and the caller gets null, not an empty
        // response.
        DuerParam param = DuerApp.getInstance().getDuerParam();
        if (param == null) {
            return null;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("appid", param.getAppid());
        params.put("appkey", param.getAppkey());
        params.put("appname", param.getAppname());
        params.put("song_id", id);
        return syncRequestGet(context, url, params, new BaseParser<Song>(Song.class));
    }

    /**
     * This is an inner class, not a static one, so an instance can only be created through a
     * MusicApi instance.
     */
    public class TagListParser extends BaseParser {

        protected TagListParser(){
            // No target class is passed to the base parser because parse below is overridden and
            // does its own JSON mapping.
            super((Class)null);
        }

        @Override
        public EntryResponse<MusicTagList> parse(String string) {
            return parseTagList(string);
        }

        /**
         * Returns null in three cases: an empty or null input, any exception thrown while parsing,
         * or a null parse result. Callers must handle null.
         */
        public EntryResponse<MusicTagList> parseTagList(String string) {
            if (!TextUtils.isEmpty(string)) {
                MusicTagList musicTagList = null;
                try {
                    JsonHelper jsonHelper = new JsonHelper();
                    musicTagList = jsonHelper.fromJson(string, MusicTagList.class);
                } catch(Exception e) {
                    return null;
                }

                if (musicTagList != null) {
                    EntryResponse<MusicTagList> entryResponse = new EntryResponse<MusicTagList>();
                    entryResponse.setData(musicTagList);
                    // The response status is copied from the status and code fields inside the
                    // parsed list.
                    entryResponse.setStatus(new Status(musicTagList.getStatus(), musicTagList.getCode()));
                    return entryResponse;
                }
            }
            return null;
        }
    }
}

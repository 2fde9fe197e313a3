/*
 * Groups the service kind with its three endpoint descriptions; only the bot type and listApi have
 * getters, so the info and lyric endpoints can be set but not read back here.
 */
package com.baidu.duer.smartmate.proxy.bean;

import com.baidu.duer.smartmate.protocol.dpp.bean.Resource;

/**
 * The content service behind the playing song and its list, detail and lyric endpoints.
 */
public class BotInfo {
    /**
     * Null until setBotType is called; nothing here derives it from the endpoints.
     */
    private BotType botType;
    private Resource.DataApi listApi;
    private Resource.DataApi infoApi;
    private Resource.DataApi lrcApi;

    public BotType getBotType() {
        return botType;
    }

    public void setBotType(BotType botType) {
        this.botType = botType;
    }

    public Resource.DataApi getListApi() {
        return listApi;
    }

    public void setListApi(Resource.DataApi listApi) {
        this.listApi = listApi;
    }

    public void setInfoApi(Resource.DataApi infoApi) {
        this.infoApi = infoApi;
    }

    public void setLrcApi(Resource.DataApi lrcApi) {
        this.lrcApi = lrcApi;
    }
}

/*
 * Plain bean for account and device parameters; setDuerParam fills it from JSON with Gson, so the
 * JSON keys must match the field names exactly. The setters do not validate anything; the checks
 * happen only in DuerSDK.setDuerParam.
 */
package com.baidu.duer.smartmate.out;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * 这里是账号相关的参数封装
 */
@Deprecated
@NotProguard
public class Param {
    /**
     * Must be non-empty for setDuerParam to accept this Param; an empty string counts the same as
     * null.
     */
    private String thirdId;
    private String accessToken;
    /**
     * Also required non-empty; setDuerParam checks it before the third id, so its prompt is shown
     * first when both are missing.
     */
    private String speakerId;
    private String speakerName;
    private String speakerAddress;
    /**
     * Must be present and must not report isParamEmpty, or setDuerParam rejects the whole Param.
     */
    private DuerParam duer;
    /**
     * Checked last, under the same rule as duer: it must be non-null and not isParamEmpty.
     */
    private OauthParam oauth;
    /**
     * Optional as far as setDuerParam is concerned, like the other fields that are not checked
     * there.
     */
    private String title;
    private String extOauthUrl;
    private String baiduUid;

    public String getThirdId() {
        return thirdId;
    }

    public void setThirdId(String thirdId) {
        this.thirdId = thirdId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getSpeakerId() {
        return speakerId;
    }

    public void setSpeakerId(String speakerId) {
        this.speakerId = speakerId;
    }

    public String getSpeakerName() {
        return speakerName;
    }

    public void setSpeakerName(String speakerName) {
        this.speakerName = speakerName;
    }

    public String getSpeakerAddress() {
        return speakerAddress;
    }

    public void setSpeakerAddress(String speakerAddress) {
        this.speakerAddress = speakerAddress;
    }

    public OauthParam getOauth() {
        return oauth;
    }

    public void setOauth(OauthParam oauth) {
        this.oauth = oauth;
    }

    public DuerParam getDuer() {
        return duer;
    }

    public void setDuer(DuerParam duer) {
        this.duer = duer;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExtOauthUrl() {
        return extOauthUrl;
    }

    public void setExtOauthUrl(String extOauthUrl) {
        this.extOauthUrl = extOauthUrl;
    }

    public String getBaiduUid() {
        return baiduUid;
    }

    public void setBaiduUid(String baiduUid) {
        this.baiduUid = baiduUid;
    }
}

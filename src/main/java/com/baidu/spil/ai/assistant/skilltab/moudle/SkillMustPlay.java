/*
 * Holds a message string and a list of SkillAd entries through plain getters and setters. It has
 * the same fields as SkillBanner and is Serializable through SkillBase.
 */
package com.baidu.spil.ai.assistant.skilltab.moudle;

import java.util.List;

public class SkillMustPlay extends SkillBase {
    private String msg;
    private List<SkillAd> ads;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<SkillAd> getAds() {
        return ads;
    }

    public void setAds(List<SkillAd> ads) {
        this.ads = ads;
    }

    @Override
    public String toString() {
        return "SkillBanner{" +
                "msg='" + msg + '\'' +
                ", ads=" + ads +
                '}';
    }

}

/*
 * Carries a status code and message, a recommendation title, a list of SkillColumn entries, and
 * two SkillAd lists for recommendations and banners. Every field is written and read through a
 * plain setter and getter pair with no checks. The string and list fields stay null until set, and
 * code starts at 0.
 */
package com.baidu.spil.ai.assistant.skilltab.moudle;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing this object with Java serialization also needs the SkillColumn and SkillAd elements
 * in its lists to be Serializable.
 */
public class SkillInitResponse implements Serializable {
    private String msg;
    private int code;
    private String recommendTitle;
    private List<SkillColumn> skills;
    private List<SkillAd> recommend;
    private List<SkillAd> banners;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getRecommendTitle() {
        return recommendTitle;
    }

    public void setRecommendTitle(String recommendTitle) {
        this.recommendTitle = recommendTitle;
    }

    public List<SkillColumn> getSkills() {
        return skills;
    }

    public void setSkills(List<SkillColumn> skills) {
        this.skills = skills;
    }

    public List<SkillAd> getRecommend() {
        return recommend;
    }

    public void setRecommend(List<SkillAd> recommend) {
        this.recommend = recommend;
    }

    public List<SkillAd> getBanners() {
        return banners;
    }

    public void setBanners(List<SkillAd> banners) {
        this.banners = banners;
    }

    @Override
    public String toString() {
        return "SkillInitResponse{" +
                "msg='" + msg + '\'' +
                ", code=" + code +
                ", skills=" + skills +
                ", recommend=" + recommend +
                ", banners=" + banners +
                '}';
    }
}

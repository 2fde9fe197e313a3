/*
 * Plain serializable holder of one banner or must-play entry with an image, a title and a link. It
 * has getters only and no constructor, so nothing in the class itself sets its fields, and
 * toString prints all three.
 */
package com.baidu.spil.ai.assistant.skilltab.moudle;

import java.io.Serializable;

/**
 * A banner or must-play entry. link is the JSON string ExecuteSkipUtil.executeLink opens.
 */
public class SkillAd implements Serializable {
    private String img;
    private String title;
    private String link;

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    @Override
    public String toString() {
        return "SkillAd{" +
                "img='" + img + '\'' +
                ", title='" + title + '\'' +
                ", link='" + link + '\'' +
                '}';
    }
}

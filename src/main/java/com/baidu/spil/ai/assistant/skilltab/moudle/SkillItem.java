/*
 * Serializable holder of one skill: icon, title, subtitle, description, detail-page image and a
 * list of example phrases. Only img and title have setters, so they are the only fields the app
 * can change after the object is filled, and toString prints every field.
 */
package com.baidu.spil.ai.assistant.skilltab.moudle;

import java.io.Serializable;
import java.util.List;

/**
 * One skill: icon, title, subtitle, description, detail-page image and the example phrases
 * (contents) the cards and the detail page show.
 */
public class SkillItem implements Serializable {
    private String img;
    private String title;
    private String subTitle;
    private String desc;
    private String detailImg;
    /**
     * Null when nothing filled it, and getContents hands out this same list object, so a change
     * made through the getter shows in this item.
     */
    private List<String> contents;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getDesc() {
        return desc;
    }

    public String getDetailImg() {
        return detailImg;
    }

    public List<String> getContents() {
        return contents;
    }

    @Override
    public String toString() {
        return "SkillItem{" +
                "img='" + img + '\'' +
                ", title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", desc='" + desc + '\'' +
                ", detailImg='" + detailImg + '\'' +
                ", contents=" + contents +
                '}';
    }
}

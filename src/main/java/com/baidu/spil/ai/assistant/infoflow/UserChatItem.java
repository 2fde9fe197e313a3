/*
 * Chat entry for what the user said. The constructor sets type 0. setContent marks the stored text
 * with a "_user" suffix, getContent strips it, and getRawText returns the stored form.
 */
package com.baidu.spil.ai.assistant.infoflow;

import android.text.TextUtils;

/**
 * 用户说的话
 */
public class UserChatItem extends BaseChatItem {
    private String content2;
    private int type2;

    public UserChatItem() {
        super();
        setType(0);
    }

    public String getContent2() {
        return content2;
    }

    public void setContent2(String content2) {
        this.content2 = content2;
    }

    public int getType2() {
        return type2;
    }

    public void setType2(int type2) {
        this.type2 = type2;
    }

    /**
     * The recognised question is kept in content2 and the feedback status in type2; the stored row
     * names them detail and subType.
     */
    public String getQuery() {
        return content2;
    }

    public void setDetail(String detail) {
        this.content2 = detail;
    }

    public int getFeedbackStatus() {
        return type2;
    }

    public void setFeedbackStatus(int feedbackStatus) {
        this.type2 = feedbackStatus;
    }

    public void setSubType(int subType) {
        this.type2 = subType;
    }

    @Override
    public String getContent() {
        // Null or empty text, or text without the marker, is returned as stored. Otherwise every
        // "_user" is removed, not just the suffix: "hi_user" gives "hi", and "a_user_b_user" gives
        // "a_b".
        return TextUtils.isEmpty(content) || content.lastIndexOf("_user") == -1 ? super.getContent() : content.replace("_user", "");
    }

    @Override
    public void setContent(String content) {
        // The marker is added only when the text does not already contain it, so "hi" is stored as
        // "hi_user" and storing "hi_user" again does not double it.
        if (TextUtils.isEmpty(content) || content.lastIndexOf("_user") != -1) super.setContent(content);
        else super.setContent(content + "_user");
    }

    /**
     * Bypasses the marker stripping in getContent.
     */
    public String getRawText() {
        return super.getContent();
    }

}

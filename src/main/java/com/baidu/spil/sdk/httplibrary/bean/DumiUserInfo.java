package com.baidu.spil.sdk.httplibrary.bean;

/**
 * The user's profile from the user service ("data" of saiya/user/info).
 */
public class DumiUserInfo {

    private String headImg;

    public String getHeadImg() {
        return headImg;
    }
}

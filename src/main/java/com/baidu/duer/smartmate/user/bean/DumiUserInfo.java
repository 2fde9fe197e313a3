/*
 * A Gson-mapped bean. The snake_case keys user_id, user_name and head_img fill the three fields,
 * which can be read only through the getters.
 */
package com.baidu.duer.smartmate.user.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user as the user-info service returns it.
 */
public class DumiUserInfo {
    @SerializedName("user_id")
    private String userId;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("head_img")
    private String headImg;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadImg() {
        return headImg;
    }
}

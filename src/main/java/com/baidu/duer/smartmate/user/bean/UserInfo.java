package com.baidu.duer.smartmate.user.bean;

/**
 * The signed-in user kept on the phone.
 */
public class UserInfo {
    private String uid;

    public String getUid() {
        return uid;
    }
}

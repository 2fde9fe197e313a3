/*
 * Immutable holder for a user's id, name and avatar. All three values are set once in the
 * constructor and are then only read.
 */
package com.baidu.duer.smartmate.out;

import com.baidu.duer.smartmate.base.NotProguard;

@NotProguard
public class BaiduUserInfo {
    private String dumiUid;//用户id
    private String userName;//用户名
    private String portrait;//用户头像

    public BaiduUserInfo(String dumiUid, String userName, String portrait) {
        this.dumiUid = dumiUid;
        this.userName = userName;
        this.portrait = portrait;
    }

    public String getDumiUid() {
        return dumiUid;
    }

    public String getUserName() {
        return userName;
    }

    public String getPortrait() {
        return portrait;
    }
}

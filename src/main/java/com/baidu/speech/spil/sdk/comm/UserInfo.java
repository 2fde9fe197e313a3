package com.baidu.speech.spil.sdk.comm;

import android.support.annotation.Keep;

/**
 * 通话用户信息. Kept through shrinking like AccountInfo, because the native VoIP engine reads its
 * fields: userName is the account shown to the other side, userId the number that is called.
 */
@Keep
public class UserInfo {

    public String userName;
    public String userId;

    public UserInfo(String userName, String userId) {
        this.userName = userName;
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "UserInfo{userName='" + userName + "', userId='" + userId + "'}";
    }
}

package com.baidu.spil.sdk.httplibrary.bean;

/**
 * Body of userPortrait/update: {"type": "get"|"update", "param": {"nickName", "age", "gender"}}.
 * UserInfo alone is the body of speaker/update.
 */
public class UserInfoBean {

    private String type;
    private UserInfo param;

    public void setType(String type) {
        this.type = type;
    }

    public void setParam(UserInfo param) {
        this.param = param;
    }

    public static class UserInfo {
        private String nickName;
        private int age;
        private int gender;

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }
    }
}

/*
 * Assembles a playlist request as two levels: the outer mode and type, then a Param holding
 * resToken, orient and token, which is attached through setParam and stays null if never attached.
 */
package com.baidu.spil.sdk.httplibrary.bean;

/**
 * Body of netdisk/playList: {"mode", "type", "param": {"resToken", "orient", "token"}}.
 */
public class PlayListRequestBean {

    private String mode;
    private String type;
    private Param param;

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setParam(Param param) {
        this.param = param;
    }

    public static class Param {
        private String resToken;
        /**
         * orient is a primitive int, so it stays 0 when setOrient is never called.
         */
        private int orient;
        private String token;

        public void setResToken(String resToken) {
            this.resToken = resToken;
        }

        public void setOrient(int orient) {
            this.orient = orient;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}

/*
 * Composes the request from an outer type and a nested Param with mode and token; a Param never
 * passed to setParam leaves param null.
 */
package com.baidu.spil.sdk.httplibrary.bean;

/**
 * Body of setPlayerMode / getPlayerMode: {"type", "param": {"mode", "token"}}.
 */
public class PlayModeRequestBean {

    private String type;
    private Param param;

    public void setType(String type) {
        this.type = type;
    }

    public void setParam(Param param) {
        this.param = param;
    }

    public static class Param {
        private String mode;
        private String token;

        public void setMode(String mode) {
            this.mode = mode;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}

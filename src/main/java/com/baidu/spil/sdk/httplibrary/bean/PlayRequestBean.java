/*
 * Composes a play command from action, mode and type plus a nested Param that names the track by
 * id and resToken, with a token and an offset. Every field is write-only through setters.
 */
package com.baidu.spil.sdk.httplibrary.bean;

/**
 * Body of a play command (netdisk/playReturnDirective): {"action", "mode", "type", "param": {"id",
 * "resToken", "token", "offset"}}.
 */
public class PlayRequestBean {

    private String action;
    private String mode;
    private String type;
    private Param param;

    public void setAction(String action) {
        this.action = action;
    }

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
        private String id;
        private String resToken;
        private String token;
        /**
         * A primitive long, so it stays 0 when setOffset is never called.
         */
        private long offset;

        public void setId(String id) {
            this.id = id;
        }

        public void setResToken(String resToken) {
            this.resToken = resToken;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setOffset(long offset) {
            this.offset = offset;
        }
    }
}

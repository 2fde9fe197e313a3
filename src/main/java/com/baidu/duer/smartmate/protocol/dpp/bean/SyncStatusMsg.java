package com.baidu.duer.smartmate.protocol.dpp.bean;

/**
 * A sync_status push: the speaker's name and its volume and charging state.
 */
public class SyncStatusMsg {
    private String name;
    private Status status;

    public String getName() {
        return name;
    }

    public Status getStatus() {
        return status;
    }

    public static class Status {
        private int volume;
        private boolean charging;

        public int getVolume() {
            return volume;
        }

        public boolean isCharging() {
            return charging;
        }
    }
}

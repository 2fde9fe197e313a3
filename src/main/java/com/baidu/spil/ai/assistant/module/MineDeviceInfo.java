package com.baidu.spil.ai.assistant.module;

/**
 * One cell of the speaker grid of the old "mine" page: a name and whether it is a bound speaker
 * (status 1) or the add entry (0).
 */
public class MineDeviceInfo {

    private final String name;
    private final int status;

    public MineDeviceInfo(String name, int status) {
        this.name = name;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }
}

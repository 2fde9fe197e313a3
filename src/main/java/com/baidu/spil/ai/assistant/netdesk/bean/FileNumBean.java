package com.baidu.spil.ai.assistant.netdesk.bean;

/**
 * Body of netdisk/getNum: the net-disk folder whose audio files are counted.
 */
public class FileNumBean {
    private String path;

    public void setPath(String path) {
        this.path = path;
    }
}

package com.baidu.spil.ai.assistant.netdesk.net;

import com.baidu.spil.ai.assistant.netdesk.bean.FileImportBean;

import java.util.ArrayList;

/**
 * Body of netdisk/play: the files to play, as ContactOperation.play gets them.
 */
public class PlayRequest {

    private ArrayList<FileImportBean> fids;

    public void setFids(ArrayList<FileImportBean> fids) {
        this.fids = fids;
    }
}

/*
 * Carries one fs_id value, written by Gson under the key fs_id, that identifies the file whose
 * import status is checked.
 */
package com.baidu.spil.ai.assistant.netdesk.net;

import com.google.gson.annotations.SerializedName;

/**
 * 功能：判断文件是否导入到资源库中
 */
public class JudgeFileIfImport {
    @SerializedName("fs_id")
    private String fsId;

    public String getFsId() {
        return fsId;
    }

    public void setFsId(String fsId) {
        this.fsId = fsId;
    }
}

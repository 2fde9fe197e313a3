/*
 * Request body for importing audio files into a target location. The from list holds the source
 * FileImportBean entries. The three to_* fields give the target file name, the target fs_id and
 * the target path, and each is annotated so Gson writes it under its snake_case key. toString
 * prints all four fields in one line.
 */
package com.baidu.spil.ai.assistant.netdesk.net;

import com.baidu.spil.ai.assistant.netdesk.bean.FileImportBean;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 功能：导入音频
 */
public class ImportAudioRequest {

    /**
     * Carries no SerializedName annotation, so Gson writes it under its field name, from.
     */
    private ArrayList<FileImportBean> from; //	导入源
    @SerializedName("to_server_filename")
    private String toServerFilename; // 	目标文件名
    @SerializedName("to_fs_id")
    private String toFsId;  //目标对象fs_id

    @SerializedName("to_path")
    private String toPath; //目标路径

    public String getToPath() {
        return toPath;
    }

    public void setToPath(String toPath) {
        this.toPath = toPath;
    }

    public ArrayList<FileImportBean> getFrom() {
        return from;
    }

    public void setFrom(ArrayList<FileImportBean> from) {
        this.from = from;
    }

    public String getToServerFilename() {
        return toServerFilename;
    }

    public void setToServerFilename(String toServerFilename) {
        this.toServerFilename = toServerFilename;
    }

    public String getToFsId() {
        return toFsId;
    }

    public void setToFsId(String toFsId) {
        this.toFsId = toFsId;
    }

    @Override
    public String toString() {
        // The from list is printed through ArrayList.toString, so each FileImportBean appears
        // through its own toString. A null list prints as null.
        return "ImportAudioRequest{" +
                "from=" + from +
                ", toServerFilename='" + toServerFilename + '\'' +
                ", toFsId='" + toFsId + '\'' +
                ", toPath='" + toPath + '\'' +
                '}';
    }
}

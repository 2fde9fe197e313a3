/*
 * Holds one entry of the imported-file list, parsed from JSON by Gson and passed between Android
 * components as a Parcelable or by Java serialization. It carries the same fields as FileBean plus
 * a folder file count, but stands alone and overrides neither equals nor hashCode. Two instances
 * are therefore equal only when they are the same object. Its parcel layout differs from
 * FileBean's, so neither can read the other's parcel.
 */
package com.baidu.spil.ai.assistant.netdesk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 导入文件列表的 json bean 对象
 */
public class FileImportBean implements Parcelable, Serializable {

    /**
     * 文件名称
     */
    @SerializedName("server_filename")
    private String serverFileName;
    /**
     * 文件的唯一标识
     */
    @SerializedName("fs_id")
    private String fsId;
    /**
     * 文件路径
     */
    private String path;
    /**
     * 修改时间
     */
    @SerializedName("server_mtime")
    private long serverMTime;
    /**
     * 创建时间
     */
    @SerializedName("server_ctime")
    private long serverCTime;
    /**
     * 是否文件夹(0,1)
     */
    @SerializedName("isdir")
    private int isDir;
    /**
     * 文件大小
     */
    private long size;
    /**
     * 文件夹下文件个数
     */
    @SerializedName("file_count")
    private long fileCount;

    /**
     * 构造函数
     */
    public FileImportBean() {
    }

    /**
     * Reached through CREATOR. Reads in exactly writeToParcel's order, with modification time
     * before creation time and isDir after both, which is not the order FileBean uses.
     */
    protected FileImportBean(Parcel in) {
        serverFileName = in.readString();
        fsId = in.readString();
        path = in.readString();
        serverMTime = in.readLong();
        serverCTime = in.readLong();
        isDir = in.readInt();
        size = in.readLong();
        fileCount = in.readLong();
    }

    public long getFileCount() {
        return fileCount;
    }

    public void setFileCount(long fileCount) {
        this.fileCount = fileCount;
    }

    public int getIsDir() {
        return isDir;
    }

    public void setIsDir(int isDir) {
        this.isDir = isDir;
    }


    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the parcel format: name, fsId, path, modification time, creation
        // time, isDir, size, file count. Any change must be mirrored in the parcel constructor.
        dest.writeString(serverFileName);
        dest.writeString(fsId);
        dest.writeString(path);
        dest.writeLong(serverMTime);
        dest.writeLong(serverCTime);
        dest.writeInt(isDir);
        dest.writeLong(size);
        dest.writeLong(fileCount);
    }

    @Override
    public int describeContents() {
        // No file descriptors are parceled.
        return 0;
    }

    public String getServerFileName() {
        return serverFileName;
    }

    public void setServerFileName(String serverFileName) {
        this.serverFileName = serverFileName;
    }

    public String getFsId() {
        return fsId;
    }

    public void setFsId(String fsId) {
        this.fsId = fsId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getServerMTime() {
        return serverMTime;
    }

    public void setServerMTime(long serverMTime) {
        this.serverMTime = serverMTime;
    }

    public long getServerCTime() {
        return serverCTime;
    }

    public void setServerCTime(long serverCTime) {
        this.serverCTime = serverCTime;
    }


    /**
     * Android finds this static field by name to recreate instances from a parcel.
     */
    public static final Creator<FileImportBean> CREATOR = new Creator<FileImportBean>() {
        @Override
        public FileImportBean createFromParcel(Parcel in) {
            return new FileImportBean(in);
        }

        @Override
        public FileImportBean[] newArray(int size) {
            return new FileImportBean[size];
        }
    };
}

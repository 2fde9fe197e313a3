/*
 * Holds one network-disk entry, parsed from JSON by Gson and carried between Android components as
 * a Parcelable or through Java serialization. The SerializedName annotations map the server's
 * snake_case keys, while path and size match their JSON keys by field name. Parceling writes and
 * reads seven fields in a fixed order. Equality and hashing rest on fsId alone, so two beans with
 * the same fsId are equal whatever their names, paths or sizes.
 */
package com.baidu.spil.ai.assistant.netdesk.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Keep stops code shrinking from removing or renaming this class and its members, which Gson
 * reflection and the CREATOR lookup depend on.
 */
@Keep
public class FileBean implements Parcelable, Serializable {

    /**
     * filename
     */
    @SerializedName("server_filename")
    private String serverFileName;
    /**
     * fs_id 文件唯一标识
     */
    @SerializedName("fs_id")
    private String fsId;

    /**
     * isdir 0为文件，1为文件夹
     */
    @SerializedName("isdir")
    private int isDir;
    /**
     * server_mtime 修改时间
     */
    @SerializedName("server_mtime")
    private long serverMTime;
    /**
     * server_ctime 创建时间
     */
    @SerializedName("server_ctime")
    private long serverCTime;
    /**
     * 文件路径
     */
    private String path;
    /**
     * 文件大小
     */
    private long size;

    /**
     * 构造函数
     */
    public FileBean() {

    }

    /**
     * 构造函数
     *
     * @param in 序列化后的数据结构
     */
    public FileBean(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them: name, fsId, path, isDir,
        // creation time, modification time, size. Any change to one side must be mirrored in the
        // other.
        this.serverFileName = in.readString();
        this.fsId = in.readString();
        this.path = in.readString();
        this.isDir = in.readInt();
        this.serverCTime = in.readLong();
        this.serverMTime = in.readLong();
        this.size = in.readLong();
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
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

    public int getIsDir() {
        return isDir;
    }

    public void setIsDir(int isDir) {
        this.isDir = isDir;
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

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serverFileName);
        dest.writeString(fsId);
        dest.writeString(path);
        dest.writeInt(isDir);
        dest.writeLong(serverCTime);
        dest.writeLong(serverMTime);
        dest.writeLong(size);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a parcel.
     */
    public static final Creator<FileBean> CREATOR
            = new Creator<FileBean>() {
        @Override
        public FileBean createFromParcel(Parcel in) {
            return new FileBean(in);
        }

        @Override
        public FileBean[] newArray(int size) {
            return new FileBean[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileBean)) {
            return false;
        }

        // This bean's fsId must not be null, or the comparison below throws NullPointerException.
        FileBean that = (FileBean) o;

        // 只比较文件唯一标识
        return fsId.equals(that.fsId);
    }

    @Override
    public int hashCode() {
        // Uses fsId alone, the one field equals compares; throws NullPointerException if it is
        // null.
        int result = fsId.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // The text leaves out size.
        return "FileBean{"
                + "serverFileName='" + serverFileName + '\''
                + ", fsId='" + fsId + '\''
                + ", isDir=" + isDir
                + ", serverMTime=" + serverMTime
                + ", serverCTime=" + serverCTime
                + ", path='" + path + '\''
                + '}';
    }
}

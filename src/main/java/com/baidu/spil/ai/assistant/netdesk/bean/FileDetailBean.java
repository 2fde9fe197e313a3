/*
 * Extends FileBean with folder details: a file count, the parent folder name, a nested list of
 * child entries, an index, an imported flag and an id. It parcels the inherited fields through
 * their getters, in the same order FileBean uses, then its own fields. The nested list is parceled
 * recursively through this class's CREATOR. Unlike FileBean, equality needs both fsId and path to
 * match, and only another FileDetailBean can be equal.
 */
package com.baidu.spil.ai.assistant.netdesk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class FileDetailBean extends FileBean implements Parcelable, Serializable {

  /**
   * 序列化版本号
   */
  public static final long serialVersionUID = 536871008;

  /**
   * 文件个数
   */
  @SerializedName("file_count")
  private long fileCount;
  /**
   * 父文件夹的名称
   */
  @SerializedName("parent_server_filename")
  private String parentServerFileName;
  /**
   * 文件列表
   */
  private ArrayList<FileDetailBean> files = new ArrayList<>();
  /**
   * 索引
   */
  private int index;
  /**
   * 是否已导入
   */
  private int imported;
  /**
   * 标识 id
   */
  private String id;


  /**
   * 构造函数
   */
  public FileDetailBean() {

  }

  /**
   * 通过 Parcel 进行构造函数
   *
   * @param in Parcel 的数据流
   */
  public FileDetailBean(Parcel in) {
    // The implicit FileBean constructor leaves the inherited fields empty, so they are filled
    // through setters, in the order writeToParcel writes them.
    this.setServerFileName(in.readString());
    this.setFsId(in.readString());
    this.setPath(in.readString());
    this.setIsDir(in.readInt());
    this.setServerCTime(in.readLong());
    this.setServerMTime(in.readLong());
    this.setSize(in.readLong());
    this.index = in.readInt();
    this.fileCount = in.readLong();
    this.parentServerFileName = in.readString();
    // Fills the already-created files list in place, building each child through CREATOR, so a
    // deep folder tree is read back recursively.
    in.readTypedList(files, FileDetailBean.CREATOR);
    this.imported = in.readInt();
    this.id = in.readString();
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public int getImported() {
    return imported;
  }

  public void setImported(int imported) {
    this.imported = imported;
  }

  public String getParentServerFileName() {
    return parentServerFileName;
  }

  public void setParentServerFileName(String parentServerFileName) {
    this.parentServerFileName = parentServerFileName;
  }

  public ArrayList<FileDetailBean> getFiles() {
    return files;
  }

  public void setFiles(ArrayList<FileDetailBean> files) {
    this.files = files;
  }

  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public long getFileCount() {
    return fileCount;
  }

  public void setFileCount(long fileCount) {
    this.fileCount = fileCount;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof FileDetailBean)) {
      return false;
    }

    // Both getFsId and getPath of this bean must be non-null, or the comparison throws
    // NullPointerException.
    FileDetailBean that = (FileDetailBean) o;
    // 文件唯一标识和路径都相同即视为同一文件
    return getFsId().equals(that.getFsId()) && getPath().equals(that.getPath());
  }

  @Override
  public int hashCode() {
    // Uses the same fields as equals; null fsId or path hash as 0.
    int result = getFsId() != null ? getFsId().hashCode() : 0;
    result = 31 * result + (getPath() != null ? getPath().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Prints the nested files through their own toString, so the output grows with the whole tree.
    return "FileDetailBean{"
        + "index=" + index
        + ", fileCount=" + fileCount
        + ", files=" + files
        + '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The first seven writes must stay in step with FileBean.writeToParcel and with the reads in
    // the parcel constructor; the last six append this class's own fields.
    dest.writeString(this.getServerFileName());
    dest.writeString(this.getFsId());
    dest.writeString(this.getPath());
    dest.writeInt(this.getIsDir());
    dest.writeLong(this.getServerCTime());
    dest.writeLong(this.getServerMTime());
    dest.writeLong(this.getSize());
    dest.writeInt(this.index);
    dest.writeLong(this.fileCount);
    dest.writeString(this.parentServerFileName);
    dest.writeTypedList(this.files);
    dest.writeInt(this.imported);
    dest.writeString(this.id);
  }

  /**
   * Also used for each nested child, so the nested list always comes back as FileDetailBean
   * instances.
   */
  public static final Creator<FileDetailBean> CREATOR
      = new Creator<FileDetailBean>() {
    @Override
    public FileDetailBean createFromParcel(Parcel in) {
      return new FileDetailBean(in);
    }

    @Override
    public FileDetailBean[] newArray(int size) {
      return new FileDetailBean[size];
    }
  };
}

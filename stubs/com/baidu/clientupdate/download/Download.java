// Stand-in for the Baidu client-update SDK (not served by any registry): one package download, sent
// with each broadcast of ClientUpdater (extra "download").
package com.baidu.clientupdate.download;

import java.io.Serializable;

public class Download implements Serializable {
    /** Package name of the app being updated, followed by the version. */
    public String mSourceKey;
    public String mSavedPath;
    public String mFileName;
    /** Set by ClientUpdater. */
    public long mId;
    public DownloadState mState = DownloadState.UNKNOWN;

    public DownloadState getState() {
        return mState;
    }

    public long getId() {
        return mId;
    }

    public String getDownloadFileName() {
        return mSavedPath + "/" + mFileName;
    }

    @Override
    public String toString() {
        return "Download{id=" + mId + ", state=" + mState + ", file=" + getDownloadFileName() + "}";
    }
}

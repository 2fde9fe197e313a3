// Stand-in for the Baidu client-update SDK (not served by any registry): the states of a download.
package com.baidu.clientupdate.download;

public enum DownloadState {
    UNKNOWN, WAITING, DOWNLOADING, PAUSE, FINISH, CANCEL, FAILED
}

// Stand-in for the Baidu client-update SDK (not served by any registry): what the update server
// offers, read from its answer by ClientUpdater.checkUpdate.
package com.baidu.clientupdate.appinfo;

import java.io.Serializable;

public class ClientUpdateInfo implements Serializable {
    /** "1" when a newer version is offered, else "0". */
    public String mStatus;
    public String mVername;
    public String mChangelog;
    /** "1" when the update may not be put off. */
    public String mIsForceUpdate;
    /** Where the package is downloaded from. */
    public String mDownurl;
    /** MD5 (hex) of the package, checked after the download when signature checks are on. */
    public String mSign;
}

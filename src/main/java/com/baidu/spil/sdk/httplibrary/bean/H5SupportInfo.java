package com.baidu.spil.sdk.httplibrary.bean;

/**
 * Answer of offlinepackage/queryupdate: the ROM and app version ranges that the H5 page package
 * supports, {"romlow", "romhigh", "applow", "apphigh"}.
 */
public class H5SupportInfo {

    private String romlow;
    private String romhigh;
    private String applow;
    private String apphigh;

    public String getRomlow() {
        return romlow;
    }

    public String getRomhigh() {
        return romhigh;
    }

    public String getApplow() {
        return applow;
    }

    public String getApphigh() {
        return apphigh;
    }
}

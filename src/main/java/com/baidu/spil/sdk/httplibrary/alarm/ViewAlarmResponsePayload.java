/*
 * Holds a list of AlarmBean values; the setter stores the given list reference and the getter
 * returns it, null until set.
 */
package com.baidu.spil.sdk.httplibrary.alarm;

import com.baidu.spil.sdk.httplibrary.bean.AlarmBean;

import java.util.List;

public class ViewAlarmResponsePayload {

    private List<AlarmBean> allAlarms;

    public List<AlarmBean> getAllAlarms() {
        return allAlarms;
    }

    public void setAllAlarms(List<AlarmBean> allAlarms) {
        this.allAlarms = allAlarms;
    }
}

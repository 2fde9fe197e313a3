/*
 * A Payload subclass holding a pair of AlarmBean values, from and to, exposed through plain
 * getters and setters with no checks, so either may be null.
 */
package com.baidu.spil.sdk.httplibrary.alarm;

import com.baidu.spil.sdk.httplibrary.bean.AlarmBean;
import com.baidu.spil.sdk.httplibrary.directive.Payload;

public class EditAlarmPayload extends Payload {

    private AlarmBean from;
    private AlarmBean to;

    public AlarmBean getFrom() {
        return from;
    }

    public void setFrom(AlarmBean from) {
        this.from = from;
    }

    public AlarmBean getTo() {
        return to;
    }

    public void setTo(AlarmBean to) {
        this.to = to;
    }
}

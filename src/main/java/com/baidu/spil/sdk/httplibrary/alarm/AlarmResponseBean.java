package com.baidu.spil.sdk.httplibrary.alarm;

import com.baidu.spil.sdk.httplibrary.directive.Directive;

/**
 * Answer of reminder/operate: {"code": 0, "directive": {"header", "payload": {"allAlarms": [...]}}}.
 */
public class AlarmResponseBean {

    private int code;
    private Directive directive;

    public int getCode() {
        return code;
    }

    public Directive getDirective() {
        return directive;
    }
}

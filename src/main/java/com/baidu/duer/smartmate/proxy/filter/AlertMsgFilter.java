/*
 * Turns an alerts status payload into an AlertMessage that holds all alerts and the active alerts;
 * a null payload gives null.
 */
package com.baidu.duer.smartmate.proxy.filter;

import com.baidu.duer.smartmate.protocol.dlp.bean.alerts.AlertsGetStatusPayload;
import com.baidu.duer.smartmate.proxy.bean.AlertMessage;

public class AlertMsgFilter implements Filter {

    public static AlertMessage filter(AlertsGetStatusPayload payload) {
        return payload == null ? null : new AlertMessage(payload.getAllAlerts(), payload.getActiveAlerts());
    }
}

package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

/**
 * The alarm list (dlp.screen RenderAlarmList).
 */
public class RenderAlarmListPayload extends RenderPayload {
}

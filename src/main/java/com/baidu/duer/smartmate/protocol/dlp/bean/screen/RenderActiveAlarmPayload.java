package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

/**
 * The ringing alarm (dlp.screen RenderActiveAlarmPayload).
 */
public class RenderActiveAlarmPayload extends RenderPayload {
}

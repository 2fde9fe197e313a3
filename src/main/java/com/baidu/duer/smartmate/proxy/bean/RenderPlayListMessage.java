package com.baidu.duer.smartmate.proxy.bean;

import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderPayload;

/**
 * The play list card (dlp.screen RenderAudioList); its items are in getJson().
 */
public class RenderPlayListMessage extends RenderPayload {
}

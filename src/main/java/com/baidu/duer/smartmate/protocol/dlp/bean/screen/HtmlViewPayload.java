package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

/**
 * An HTML card (dlp.screen HtmlView); the page is in getJson().
 */
public class HtmlViewPayload extends RenderPayload {
}

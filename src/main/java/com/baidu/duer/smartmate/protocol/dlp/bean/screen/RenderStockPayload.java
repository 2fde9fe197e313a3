package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

/**
 * A stock card (dlp.screen RenderStockPayload).
 */
public class RenderStockPayload extends RenderPayload {
}

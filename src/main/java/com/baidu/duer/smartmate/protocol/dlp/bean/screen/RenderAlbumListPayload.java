package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

/**
 * An album list card (dlp.screen RenderAlbumListPayload).
 */
public class RenderAlbumListPayload extends RenderPayload {
}

package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

/**
 * A RenderCard message: type is TextCard, StandardCard, ListCard or ImageListCard.
 */
public class RenderCardPayload extends RenderPayload {
    private String type;

    public String getType() {
        return type;
    }
}

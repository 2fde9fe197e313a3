/*
 * Plain constants with no fields or wire strings: a kind is identified only by its constant, and
 * its ordinal follows declaration order, so inserting one in the middle shifts the later ordinals.
 */
package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * Kinds of screen messages (dlp.screen); RenderPayload.getRenderType maps message names to them.
 */
@NotProguard
public enum RenderType {
    HTML_VIEW,
    LINK_CLICKED,
    VOICE_INPUT_TEXT,
    TEXT_CARD,
    STANDARD_CARD,
    LIST_CARD,
    IMAGE_LIST_CARD,
    UNKNOWN,
    RENDER_DATE,
    RENDER_WEATHER,
    RENDER_AIR_QUALITY,
    RENDER_TRAFFIC_RESTRICTION,
    RENDER_STOCK,
    RENDER_NOTICE_MESSAGE,
    RENDER_ALBUM_LIST,
    RENDER_AUDIO_LIST,
    RENDER_PLAYER_INFO,
    REDNER_ALARM_LIST,
    RENDER_ACTIVE_ALARM,
    RENDER_TIMER_LIST,
    RENDER_ACTIVE_TIMER
}

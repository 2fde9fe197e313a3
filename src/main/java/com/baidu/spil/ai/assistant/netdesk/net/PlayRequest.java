package com.baidu.spil.ai.assistant.netdesk.net;

/**
 * Body of netdisk/play. ContactOperation.play sends it without fields, as "{}".
 */
public class PlayRequest {
}

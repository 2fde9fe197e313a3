package com.baidu.duer.smartmate.proxy.bean;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * Player buttons that can be pressed remotely.
 */
@NotProguard
public enum PlaybackCommand {
    PLAY,
    STOP,
    PREVIOUS,
    NEXT
}

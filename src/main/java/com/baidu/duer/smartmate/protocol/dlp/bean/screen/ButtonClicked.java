package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * A button of a card the user pressed on the phone (dlp.screen ButtonClicked).
 */
@NotProguard
public class ButtonClicked {
}

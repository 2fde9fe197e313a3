package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * A radio button of a card the user changed on the phone (dlp.screen RadioButtonClicked).
 */
@NotProguard
public class RadioButtonClicked {
}

package com.baidu.duer.smartmate.proxy.controller;

import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderPayload;

/**
 * Screen cards the device renders (dlp.screen); it only passes them to observers.
 */
public class RenderController extends BaseController<RenderPayload> {
}

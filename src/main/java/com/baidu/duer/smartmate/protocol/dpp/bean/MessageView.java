package com.baidu.duer.smartmate.protocol.dpp.bean;

/**
 * An H5 card of a server result.
 */
public class MessageView {
}

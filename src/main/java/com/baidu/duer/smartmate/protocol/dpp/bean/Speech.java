package com.baidu.duer.smartmate.protocol.dpp.bean;

/**
 * The spoken answer of a server result.
 */
public class Speech {
}

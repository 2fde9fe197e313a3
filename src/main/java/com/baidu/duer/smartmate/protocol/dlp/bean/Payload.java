package com.baidu.duer.smartmate.protocol.dlp.bean;

/**
 * Base of the DLP payloads; a plain Payload is an empty one.
 */
public class Payload {
}

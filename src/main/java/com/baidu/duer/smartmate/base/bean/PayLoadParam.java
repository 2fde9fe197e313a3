package com.baidu.duer.smartmate.base.bean;

/**
 * Payload of a DeviceEvent.
 */
public class PayLoadParam {
}

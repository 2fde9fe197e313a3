package com.baidu.duer.net.builder;

/**
 * Builder of a GET request.
 */
public class NetGetBuilder extends NetBuilder<NetGetBuilder> {
}

package com.baidu.duer.smartmate.proxy.filter;

/**
 * Marks the classes that turn raw messages into the SDK's message objects.
 */
public interface Filter {
}

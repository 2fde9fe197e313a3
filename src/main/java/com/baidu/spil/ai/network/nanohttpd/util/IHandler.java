package com.baidu.spil.ai.network.nanohttpd.util;

public interface IHandler<I, O> {

    O handle(I input);
}

/*
 * Generic no-argument factory that produces values of type T.
 */
package com.baidu.spil.ai.network.nanohttpd.util;

public interface IFactory<T> {

    T create();
}

/*
 * Generic interface with a value type and a throwable type that declares no methods.
 */
package com.baidu.spil.ai.network.nanohttpd.util;

public interface IFactoryThrowing<T, E extends Throwable> {

}

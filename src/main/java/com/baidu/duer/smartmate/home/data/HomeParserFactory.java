/*
 * Empty interface that HomeParserFactoryImpl implements; it declares no methods.
 */
package com.baidu.duer.smartmate.home.data;

public interface HomeParserFactory {
}

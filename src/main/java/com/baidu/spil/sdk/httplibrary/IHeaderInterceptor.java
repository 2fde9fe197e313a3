/*
 * Has a single method that returns a Headers object, which implementers supply on demand.
 */
package com.baidu.spil.sdk.httplibrary;

public interface IHeaderInterceptor {

    Headers getHeaders();
}

/*
 * This interface is empty and declares no methods or constants.
 */
package com.baidu.spil.sdk.httplibrary;

public interface LocalNetworkService {
}

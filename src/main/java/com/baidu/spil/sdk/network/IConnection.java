package com.baidu.spil.sdk.network;

/**
 * Declares no methods, so implementing it adds no obligations.
 */
public interface IConnection {

}

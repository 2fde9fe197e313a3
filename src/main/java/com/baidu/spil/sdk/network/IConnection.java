package com.baidu.spil.sdk.network;

/**
 * A pairing connection that NetworkingService starts and stops.
 */
public interface IConnection {

    void start();

    void stop();
}

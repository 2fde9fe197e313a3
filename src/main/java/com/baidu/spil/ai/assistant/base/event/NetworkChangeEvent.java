/*
 * An event that carries a public flag saying whether the network is connected.
 */
package com.baidu.spil.ai.assistant.base.event;

public class NetworkChangeEvent {

    public boolean isConnected;

    public NetworkChangeEvent(boolean connect) {
        this.isConnected = connect;
    }
}

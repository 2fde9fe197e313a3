/*
 * Receiver for push-channel events, each given the channel name and a text payload; isConnected is
 * the one method that is queried rather than called back, and DuerServiceManager uses it.
 */
package com.lorvara;

/**
 * @name ConnRespCallback
 * @desc ConnRespCallback
 */
public interface ConnRespCallback {

    public void onConnected(String channel, String info);

    public void onMessage(String channel, String message);

    public void onDisconnect(String channel, String info);

    public void onKick(String channel, String info);

    public boolean isConnected();

    public void onCustomMessage(String channel, String message);

    public void onError(String channel, String info);
}

/*
 * Declares three callbacks, one each for Bluetooth audio connection, disconnection and timeout.
 */
package com.baidu.speech.spil.sdk.tts;

public interface BluetoothAudioListener {
    void onBluetoothAudioConnected();
    void onBluetoothAudioDisconnected();
    void onBluetoothAudioTimeout();
}

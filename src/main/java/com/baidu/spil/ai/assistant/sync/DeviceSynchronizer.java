/*
 * Process-wide singleton that forwards every call to the one DeviceSynchronizerImpl it owns;
 * registering a listener for a topic also starts syncing that topic right away.
 */
package com.baidu.spil.ai.assistant.sync;

/**
 * Singleton that delegates device state synchronization to DeviceSynchronizerImpl.
 */
public class DeviceSynchronizer implements IDeviceSynchronizer {
    private static final String TAG = DeviceSynchronizer.class.getSimpleName();
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final DeviceSynchronizer INSTANCE = new DeviceSynchronizer();
    private final DeviceSynchronizerImpl synchronizerImpl = new DeviceSynchronizerImpl();

    public static DeviceSynchronizer getInstance() {
        return INSTANCE;
    }

    /**
     * The listener is added before startSync, so it is already registered when the state broadcast
     * for that topic runs.
     */
    public void registerListener(String topic, DeviceStateListener listener) {
        synchronizerImpl.addListener(topic, listener);
        startSync(topic);
    }

    public void unregisterListener(String topic, DeviceStateListener listener) {
        synchronizerImpl.removeListener(topic, listener);
    }

    public void stopSync(String topic) {
        synchronizerImpl.pushEvent(topic);
    }

    public void startSync(String topic) {
        synchronizerImpl.broadcastState(topic);
    }

    public void startAll() {
        synchronizerImpl.sendHlpEvent();
    }

    public void stopAll() {
        synchronizerImpl.disableSync();
    }

}

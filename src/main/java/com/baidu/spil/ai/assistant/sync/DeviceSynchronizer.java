package com.baidu.spil.ai.assistant.sync;

/**
 * Singleton that delegates device state synchronization to DeviceSynchronizerImpl.
 */
public class DeviceSynchronizer implements IDeviceSynchronizer {
    private static final String TAG = DeviceSynchronizer.class.getSimpleName();
    /**
     * Created eagerly when the class loads, so every caller shares one DeviceSynchronizerImpl.
     */
    private static final DeviceSynchronizer INSTANCE = new DeviceSynchronizer();
    private final DeviceSynchronizerImpl synchronizerImpl = new DeviceSynchronizerImpl();

    public static DeviceSynchronizer getInstance() {
        return INSTANCE;
    }

    @Override
    public void registerListener(String topic, DeviceStateListener listener) {
        synchronizerImpl.addListener(topic, listener);
        startSync(topic);
    }

    @Override
    public void unregisterListener(String topic, DeviceStateListener listener) {
        synchronizerImpl.removeListener(topic, listener);
    }

    @Override
    public void stopSync(String topic) {
        synchronizerImpl.stopSync(topic);
    }

    @Override
    public void startSync(String topic) {
        synchronizerImpl.startSync(topic);
    }

    @Override
    public void startAll() {
        synchronizerImpl.startAll();
    }

    @Override
    public void stopAll() {
        synchronizerImpl.stopAll();
    }

}

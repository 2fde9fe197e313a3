/*
 * Turns the device's SetNightMode context into a boolean night-mode signal for its own listeners.
 * The singleton registers itself with DeviceSynchronizer under the SetNightMode key when its first
 * listener arrives. It unregisters when the list empties. Each onState reads payload.isNightMode
 * and calls onMode on every listener, while connection-state changes are only logged.
 */
package com.baidu.spil.ai.assistant.sync;

import com.baidu.spil.ai.assistant.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NightModeController implements IDeviceSynchronizer.DeviceStateListener {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object.
     */
    private static volatile NightModeController instance;
    /**
     * A plain list with no locking; addStateListener rejects duplicates.
     */
    private List<NightModeStateListener> stateListeners;

    private NightModeController() {
        stateListeners = new ArrayList<>();
    }

    public static NightModeController getInstance() {
        if (instance == null) {
            synchronized (NightModeController.class) {
                if (instance == null) {
                    instance = new NightModeController();
                }
            }
        }
        return instance;
    }

    /**
     * Runs with the field initializers before the constructor body, so it is set before any
     * listener is added.
     */
    private DeviceSynchronizer synchronizer = DeviceSynchronizer.getInstance();

    public void addStateListener(NightModeStateListener listener) {
        if (null != listener && !stateListeners.contains(listener)) {
            if (stateListeners.size() == 0) {
                LogUtil.d("NightModeController", "addStateListener size = 0");
                // Registering only when the list goes from empty to one keeps this controller
                // registered once with the synchronizer.
                synchronizer.registerListener("ai.e2edueros.device_interface.venus_night.SetNightMode", this);
            }
            stateListeners.add(listener);
        }
    }

    public void removeStateListener(NightModeStateListener listener) {
        stateListeners.remove(listener);
        // Unregisters whenever the list is empty after removal, even if the removed listener was
        // never present.
        if (stateListeners.size() == 0) {
            synchronizer.unregisterListener("ai.e2edueros.device_interface.venus_night.SetNightMode", this);
        }
    }

    @Override
    public void onState(String namespace, String name, JSONObject jsonObject) {
        LogUtil.d("NightModeController", "onState " + namespace);
        if (null != jsonObject) {
            try {
                // A missing payload or isNightMode field, or a non-boolean value, throws
                // JSONException, and no listener is called.
                boolean night = jsonObject.getJSONObject("payload").getBoolean("isNightMode");
                for (NightModeStateListener listener : stateListeners) {
                    listener.onMode(night);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            LogUtil.e("NightModeController", "jsonObject is null");
        }
    }

    @Override
    public void onBoxConnectedState(boolean b) {
        LogUtil.d("NightModeController", "onBoxConnectedState " + b);
    }


    public interface NightModeStateListener {
        void onMode(boolean isNight);
    }

}

/*
 * Eagerly created singleton holding two LightCommonConfig objects, one for sleep and one for
 * lighting. The private constructor seeds both with warm_yellow, intensity 3 and time 1800.
 * logStatus uses reflection to print every exposed, serialized field of both configs side by side
 * in one debug table.
 */
package com.baidu.spil.ai.assistant.light;

import com.baidu.spil.ai.assistant.util.LogUtil;
import com.google.gson.annotations.Expose;

import java.lang.reflect.Field;

/**
 * 灯光状态管理器
 */

public class LightConfigManager {

    private static LightConfigManager instance = new LightConfigManager();

    public static LightConfigManager getInstance() {
        return instance;
    }

    public final LightCommonConfig sleepConfig = new LightCommonConfig();
    public final LightCommonConfig lightingConfig = new LightCommonConfig();

    private LightConfigManager() {
        // These setters call notifyObservers, but no observer can be registered yet during
        // construction. Time 1800 corresponds to picker index 2.
        sleepConfig.setColor("warm_yellow");
        sleepConfig.setLightIntensity(3);
        sleepConfig.setTime(1800);

        lightingConfig.setColor("warm_yellow");
        lightingConfig.setLightIntensity(3);
        lightingConfig.setTime(1800);
    }

    void logStatus() {
        StringBuilder log = new StringBuilder();
        log.append("nl status ==================================================\n");
        log.append(String.format("nl status | %20s | %10s | %10s |\n",
                "field",
                "sleep",
                "light"));
        // Walks the fields declared on LightCommonConfig and skips any without @Expose or with
        // serialize=false, such as onChangedObservable.
        for (Field f : lightingConfig.getClass().getDeclaredFields()) {
            Expose expose = f.getAnnotation(Expose.class);
            if (expose == null || !expose.serialize()) {
                continue;
            }
            String name = f.getName();
            try {
                // Reading the package-private fields works because this class is in the same
                // package.
                log.append(String.format("nl status | %20s | %10s | %10s |\n",
                        name,
                        f.get(sleepConfig),
                        f.get(lightingConfig)));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        log.append("nl status ==================================================\n");
        LogUtil.debug("LightConfigManager", log.toString());
    }
}

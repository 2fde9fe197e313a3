package com.baidu.spil.ai.assistant.sync;

import org.json.JSONObject;

public interface IDeviceSynchronizer {

    interface DeviceStateListener {

        /**
         * @param namespace 命名空间
         * @param name      命令名称
         * @param data      原始数据
         */
        void onState(String namespace, String name, JSONObject data);

        /**
         * Receives false when the box becomes unreachable and true when it is reachable again.
         */
        void onBoxConnectedState(boolean b);

    }

}

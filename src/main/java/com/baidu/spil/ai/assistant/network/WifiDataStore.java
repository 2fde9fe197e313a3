/*
 * An interface with no methods, implemented by SPWifiDataStore.
 */
package com.baidu.spil.ai.assistant.network;

public interface WifiDataStore {
}

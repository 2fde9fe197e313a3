package com.baidu.spil.ai.assistant.network;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson type token that keeps the generic type List<WifiBean> for deserialization.
 */
class SPWifiDataStore$1 extends TypeToken<List<WifiBean>> {
}

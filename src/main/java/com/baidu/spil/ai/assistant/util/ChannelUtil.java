/*
 * Reads the channel identifier from the bundled asset named channel as UTF-8 text, through a
 * lazily created singleton. It falls back to "00001" when the asset cannot be read or is empty.
 */
package com.baidu.spil.ai.assistant.util;

import android.content.res.AssetManager;

import com.baidu.spil.ai.assistant.ASApplication;

import java.io.IOException;
import java.io.InputStream;

/**
 * 加载渠道id
 */
public class ChannelUtil {

    private static volatile ChannelUtil instance;

    private ChannelUtil() {
    }

    public static ChannelUtil getInstance() {
        if (instance == null) {
            synchronized (ChannelUtil.class) {
                if (instance == null) {
                    instance = new ChannelUtil();
                }
            }
        }
        return instance;
    }

    public String readChannelId() {
        try {
            AssetManager am = ASApplication.getContext().getAssets();
            InputStream is = am.open("channel");
            // available() is taken as the whole asset length, and a single read fills the buffer.
            // Its text is returned only if that read got at least one byte.
            byte[] buffer = new byte[is.available()];
            int rs = is.read(buffer);
            is.close();
            if (rs > 0) {
                return new String(buffer, "utf-8");
            }
        } catch (IOException e) {
            LogUtil.logError("ChannelUtil", "getChannelId error");
            e.printStackTrace();
        }
        return "00001";
    }
}

/*
 * A lazily created singleton that loads the js_call_na.json asset as a JSONArray. Each entry
 * describes a native function the page may call. BridgeWebView reads this array to register
 * handlers and to look up permissions. readAsset and readStream turn the asset into text, and
 * getFunctions parses it and keeps the result.
 */
package com.baidu.duer.view.webview;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;

public class JsFunctionManager {

    /**
     * volatile lets double-checked locking publish a fully built instance to other threads.
     */
    private static volatile JsFunctionManager instance;

    public static JsFunctionManager getInstance() {
        if (instance == null) {
            synchronized (JsFunctionManager.class) {
                if (instance == null) {
                    instance = new JsFunctionManager();
                }
            }
        }
        return instance;
    }

    private JSONArray cachedFunctions;

    public JSONArray getFunctions(Context context) {
        // The asset is parsed again when nothing is cached or the cached array has entries. An
        // empty asset, or one that is missing or fails to parse, keeps the previous value, which
        // is null at first, so callers must check for null.
        if (cachedFunctions == null || cachedFunctions.length() > 0) {
            try {
                String arrays = readAsset(context, "js_call_na.json");
                if (!TextUtils.isEmpty(arrays)) {
                    cachedFunctions = new JSONArray(arrays);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedFunctions;
    }

    /**
     * Throws if the asset cannot be opened. The stream is closed in finally, and a null result
     * becomes "".
     */
    public String readAsset(Context context, String strFileName) throws Exception {
        AssetManager assetManager = context.getResources().getAssets();
        InputStream inputStream = null;
        String returnValue = null;
        try {
            inputStream = assetManager.open(strFileName);
            returnValue = readStream(inputStream);
        } finally {
            if (null != inputStream) {
                inputStream.close();
            }
        }

        if (returnValue == null) {
            returnValue = "";
        }
        return returnValue;
    }

    private String readStream(InputStream is) throws Exception {
        StringBuilder result = new StringBuilder();
        BufferedReader bReader = null;
        try {
            // Uses the platform default charset. readLine drops line breaks, so the lines are
            // joined with no separator.
            bReader = new BufferedReader(new InputStreamReader(is));
            String line = null;
            while ((line = bReader.readLine()) != null) {
                result.append(line);
            }
        } finally {
            if (null != bReader) {
                bReader.close();
            }
        }
        return result.toString();
    }
}

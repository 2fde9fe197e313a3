package com.baidu.spil.sdk.httplibrary.util;

public class EnvUtil {

    /**
     * System property that points every server address the app builds at one other server, for
     * example the stand-in cloud of a test run: "http://127.0.0.1:8123/". Unset, the addresses
     * written in the code stand.
     */
    public static final String CLOUD_URL_PROPERTY = "assistant.cloud.url";

    private static volatile EnvUtil instance = null;

    private EnvUtil() {
    }

    /**
     * Double-checked locking. Because instance is volatile, the unlocked first read sees a fully
     * built object.
     */
    public static EnvUtil getInstance() {
        if (instance == null) {
            synchronized (EnvUtil.class) {
                if (instance == null) {
                    instance = new EnvUtil();
                }
            }
        }
        return instance;
    }

    /**
     * @return 0
     */
    public int getZero() {
        return Integer.parseInt("0".trim());
    }

    /**
     * @return the environment index, the same as {@link #getZero()}
     */
    public int getEnv() {
        return getZero();
    }

    /**
     * @return url unchanged, or, when {@link #CLOUD_URL_PROPERTY} is set, that server followed by
     * url's host and path: "https://host:1/a/b" becomes "http://127.0.0.1:8123/host/a/b".
     */
    public static String resolveUrl(String url) {
        String cloud = System.getProperty(CLOUD_URL_PROPERTY);
        int scheme = url == null ? -1 : url.indexOf("://");
        if (cloud == null || cloud.isEmpty() || scheme < 0) {
            return url;
        }
        String rest = url.substring(scheme + 3);
        int port = rest.indexOf(':');
        int slash = rest.indexOf('/');
        if (port >= 0 && (slash < 0 || port < slash)) {
            rest = rest.substring(0, port) + (slash < 0 ? "" : rest.substring(slash));
        }
        return (cloud.endsWith("/") ? cloud : cloud + "/") + rest;
    }

}

package com.baidu.duer.sdk;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}

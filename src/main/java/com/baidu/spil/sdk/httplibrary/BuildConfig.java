package com.baidu.spil.sdk.httplibrary;

public final class BuildConfig {
}

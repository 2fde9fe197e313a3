package com.baidu.cn.vm;

public final class BuildConfig {
}

package com.baidu.spil.ai.assistant;

public final class BuildConfig {
}

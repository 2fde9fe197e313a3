/*
 * An empty holder class that declares no constants or members.
 */
package com.baidu.spil.ai.assistant.base;

public class AppConstants {
}

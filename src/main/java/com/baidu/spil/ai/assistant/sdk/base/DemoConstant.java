/*
 * Empty constants class with no fields or methods.
 */
package com.baidu.spil.ai.assistant.sdk.base;

public class DemoConstant {

}

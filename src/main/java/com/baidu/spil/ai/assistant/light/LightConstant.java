/*
 * Declares an empty constants holder with no members yet.
 */
package com.baidu.spil.ai.assistant.light;

public class LightConstant {
}

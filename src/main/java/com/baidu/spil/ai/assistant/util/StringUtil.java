/*
 * Declares an empty utility class with no members.
 */
package com.baidu.spil.ai.assistant.util;

public class StringUtil {

}

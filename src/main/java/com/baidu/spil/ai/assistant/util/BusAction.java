/*
 * Declares an empty class with no fields or methods.
 */
package com.baidu.spil.ai.assistant.util;

public class BusAction {

}

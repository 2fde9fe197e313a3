/*
 * Declares a public class with no fields or methods.
 */
package com.lorvara.ford;

public class WebSocketUtils {

}

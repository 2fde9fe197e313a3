/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.baidu.duer.smartmate.duerlink.utils;

public class ArpUtils {
}

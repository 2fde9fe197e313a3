/*
 * An empty class with no fields or methods, usable only as a type.
 */
package com.baidu.spil.sdk.httplibrary.bean;

public class CommandBean {
}

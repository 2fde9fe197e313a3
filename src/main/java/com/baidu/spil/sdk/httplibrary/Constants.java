/*
 * Empty class in this package; it declares no members.
 */
package com.baidu.spil.sdk.httplibrary;

public class Constants {
}

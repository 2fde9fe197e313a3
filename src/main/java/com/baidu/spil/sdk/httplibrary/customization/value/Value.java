package com.baidu.spil.sdk.httplibrary.customization.value;

/**
 * 自定属性
 */
public class Value {
}

package com.baidu.duer.net.config;

/**
 * How a POST carries its data: a form of string parameters, or one string body.
 */
public enum ParamType {
    form,
    string
}

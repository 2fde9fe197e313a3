/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.baidu.spil.ai.assistant.account;

public class SapiAppContext {
}

/*
 * Declares an empty class in the push package, with no fields or methods.
 */
package com.baidu.spil.ai.assistant.push;

public class BindConstants {

}

/*
 * Returns the text printStackTrace would print, causes included, as a String; a null argument
 * throws.
 */
package com.baidu.duer.net.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtil {

    public static String getStackTrace(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}

/*
 * Closes a Closeable unless it is null, swallowing only IOException; unchecked exceptions still
 * reach the caller.
 */
package com.baidu.duer.net.utils;

import java.io.Closeable;
import java.io.IOException;

public class CloseUtil {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }
}

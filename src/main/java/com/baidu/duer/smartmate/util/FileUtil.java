/*
 * Holds static and instance File fields that all start null, plus a private constructor, so only
 * this class can create an instance.
 */
package com.baidu.duer.smartmate.util;

import java.io.File;

public class FileUtil {
    private static File baseDir = null;
    private static FileUtil instance = null;

    private File cacheDir = null;
    private File logDir = null;
    private File downloadDir = null;
    private File tempDir = null;

    private FileUtil() {
    }

}

package com.baidu.spil.ai.assistant;

import java.io.File;
import java.io.FileFilter;

/**
 * Only show file.
 *
 */
class FileOnlyFilter implements FileFilter {
    /**
     * Returns true if accept the file, otherwise return false.
     *
     * @param file One instance of pathname file
     * @return True if accept the file, otherwise return false
     */
    @Override
    public boolean accept(final File file) {
        // Directories and paths that do not exist are rejected.
        return file.isFile();
    }
}

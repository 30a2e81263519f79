package com.valrovan.official.util;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {
    private FileUtils() {
    }

    /**
     * 创建文件路径的上级目录（the parent directories of the given file path).
     *
     * @return true when the parent directory exists afterwards
     */
    public static boolean makeDirs(String filePath) {
        if (filePath == null || filePath.length() == 0) {
            return false;
        }
        // For "a/b.txt" the parent is "a". A bare "b.txt" has no parent, so false is returned.
        File parent = new File(filePath).getParentFile();
        if (parent == null) {
            return false;
        }
        // An existing directory is true without calling mkdirs, which returns false when the
        // directory already exists.
        return parent.isDirectory() || parent.mkdirs();
    }
}

/*
 * File name helpers.
 */
package com.ixdeto.common.utils;

public class FileUtil {

    /**
     * The text after the last dot of the name, or "" when the name has none.
     */
    public static String getExtName(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }
}

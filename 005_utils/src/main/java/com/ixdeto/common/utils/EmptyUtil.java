/*
 * Emptiness checks: null and empty text are empty.
 */
package com.ixdeto.common.utils;

public class EmptyUtil {

    public static boolean isNotEmpty(Object obj) {
        return obj != null && obj.toString().length() > 0;
    }
}

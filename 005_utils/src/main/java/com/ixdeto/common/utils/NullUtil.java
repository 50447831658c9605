/*
 * Null checks.
 */
package com.ixdeto.common.utils;

/**
 * Only the reference is tested, so empty text counts as not null.
 */
public class NullUtil {

    public static boolean isNull(Object obj) {
        return obj == null;
    }

    public static boolean isNotNull(Object obj) {
        return obj != null;
    }
}

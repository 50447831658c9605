/*
 * Static entry points that hand two objects and a map of named converters to
 * DiffLogUtil.diffByStringBuilder and return its text.
 */
package com.ixdeto.common.logDiff;

import com.ixdeto.common.logDiff.annotation.DiffField;
import com.ixdeto.common.logDiff.util.DiffLogUtil;

import java.util.Map;

/**
 * Description:对象差异日志记录器
 */
public class ObjectDiffLogger {

    /**
     * 两个对象的差异
     *
     * @param oldObj 旧对象
     * @param newObj 新对象
     * @return 差异信息
     */
    public static String compare(Object oldObj, Object newObj, Map<String, DiffField.DiffValueConverter> customConverters) {
        // Unlike compareByStringBuilder, exceptions from the diff propagate to the caller here.
        return DiffLogUtil.diffByStringBuilder(oldObj, newObj, customConverters).toString();
    }

    /**
     * 两个对象的差异
     *
     * @param oldObj 旧对象
     * @param newObj 新对象
     * @return 差异信息
     */
    public static StringBuilder compareByStringBuilder(Object oldObj, Object newObj, Map<String, DiffField.DiffValueConverter> customConverters) {
        try {
            StringBuilder stringBuilder = DiffLogUtil.diffByStringBuilder(oldObj, newObj, customConverters);
            if (stringBuilder != null) {
                // Writes the length to standard output, not to a logger; a null result is returned
                // as is.
                System.out.println("日志长度=" + stringBuilder.length());
            }
            return stringBuilder;
        } catch (Exception e) {
            System.out.println("ObjectDiffLogger_ERROR=" + e.getMessage());
            // Failures come back as ordinary text, "日志异常:" plus the exception message, instead of
            // being thrown.
            return new StringBuilder("日志异常:" + e.getMessage());
        }
    }


}

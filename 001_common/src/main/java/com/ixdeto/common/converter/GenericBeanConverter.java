/*
 * Number-type tests used by BeanFieldConverter. The integer range is taken together with the big
 * numbers, so BigInteger and BigDecimal count as integer numbers; the primary tests cover only the
 * primitive types and their wrappers.
 */
package com.ixdeto.common.converter;

import java.math.BigDecimal;
import java.math.BigInteger;

public class GenericBeanConverter {

    public static boolean isPrimaryIntegerNumber(Class<?> clazz) {
        return clazz == byte.class || clazz == Byte.class
                || clazz == short.class || clazz == Short.class
                || clazz == int.class || clazz == Integer.class
                || clazz == long.class || clazz == Long.class;
    }

    public static boolean isIntegerNumber(Class<?> clazz) {
        return isPrimaryIntegerNumber(clazz) || BigInteger.class.isAssignableFrom(clazz)
                || BigDecimal.class.isAssignableFrom(clazz);
    }

    public static boolean isPrimaryDecimalNumber(Class<?> clazz) {
        return clazz == float.class || clazz == Float.class || clazz == double.class || clazz == Double.class;
    }

    public static boolean isDecimalNumber(Class<?> clazz) {
        return isPrimaryDecimalNumber(clazz) || BigDecimal.class.isAssignableFrom(clazz);
    }
}

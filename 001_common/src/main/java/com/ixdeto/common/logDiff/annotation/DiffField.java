/*
 * Runtime-retained field annotation holding a display alias, a converter class, an enum class and
 * a date pattern; converter and enumClass default to the interface itself and Void.class.
 */
package com.ixdeto.common.logDiff.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Description:字段注解
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DiffField {
    /**
     * 字段别名
     */
    String value() default "";

    /**
     * 字段别名
     */
    String name() default "";

    /**
     * 自定义转换器
     */
    Class<? extends DiffValueConverter> converter() default DiffValueConverter.class;

    /**
     * 枚举类型字段
     */
    Class<?> enumClass() default Void.class;
    /**
     * 日期格式
     */
    String dateFormat() default "yyyy-MM-dd HH:mm:ss";

    /**
     * 差异值转换器接口
     */
    interface DiffValueConverter {
        /**
         * Maps a raw field value to its display string; ObjectDiffLogger also accepts these keyed
         * by name.
         */
        String convert(Object value);
    }
}

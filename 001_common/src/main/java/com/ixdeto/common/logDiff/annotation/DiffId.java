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
public @interface DiffId {
    /**
     * 字段别名
     */
    String value() default "";

    /**
     * 是否显示
     */
    boolean display() default true;
}

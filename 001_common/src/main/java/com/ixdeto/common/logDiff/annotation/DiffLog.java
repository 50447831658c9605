package com.ixdeto.common.logDiff.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Description:字段注解
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface DiffLog {
    /**
     * 校验描述
     */
    String value() default "";

    /**
     * 显示id
     */
    boolean displayId() default true;
}

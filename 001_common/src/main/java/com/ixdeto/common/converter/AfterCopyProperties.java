/*
 * Runtime-retained marker for methods, with an optional string value that defaults to empty, so
 * reflective code can find it while running.
 */
package com.ixdeto.common.converter;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 该注解被用于注解在方法上。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@Documented
public @interface AfterCopyProperties {

    String value() default "";

}

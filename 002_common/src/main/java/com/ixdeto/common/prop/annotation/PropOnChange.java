package com.ixdeto.common.prop.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a one-argument method taking PropChange to be called when the named property changes.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@Documented
public @interface PropOnChange
{
    /**
     * The property name to bind to
     *
     * @return the property name
     */
    String value();
}

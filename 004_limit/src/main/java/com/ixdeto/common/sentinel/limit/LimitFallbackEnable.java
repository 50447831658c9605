/*
 * Marker annotation with no members for types or methods, kept at runtime so reflection can see
 * it.
 */
package com.ixdeto.common.sentinel.limit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface LimitFallbackEnable {

}

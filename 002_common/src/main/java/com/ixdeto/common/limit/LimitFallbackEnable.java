package com.ixdeto.common.limit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Facade/Facade.method 是否可以 fallback 的标注
 * (carries 004_limit's marker, so its processor and invocations find beans marked with this one)
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
@com.ixdeto.common.sentinel.limit.LimitFallbackEnable
public @interface LimitFallbackEnable {
}

/*
 * Runtime type annotation with a sheet index that defaults to 0 and a value that defaults to an
 * empty string.
 */
package com.ixdeto.common.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Excel Sheet注解：可用于描述Excel中的sheet信息
 * 
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ExcelSheet {
	
	int index() default 0;

	String value() default "";

}

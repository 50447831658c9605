/*
 * Runtime field annotation holding a column range (from, to), an element type and two field names;
 * columnFiled and valueField have no defaults.
 */
package com.ixdeto.common.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于读在行中分栏的情况
 * 
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ExcelColumnList {
	int from() default 0;	//从0开始
	int to() default -1;
	
	Class  type() default Object.class;	// 类型

	String columnFiled();
	String valueField();
	

}

package com.ixdeto.common.utils;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Excel列注解
 * 
 */
@Documented
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ExcelColumn {

    /**
     * 列表头名
     */
    String name() default "";
    
    /**
     * 列的值是否唯一
     */
    boolean unique() default false;
    
    /**
     * 单元格格式
     */
    String cellFormat() default "";

}

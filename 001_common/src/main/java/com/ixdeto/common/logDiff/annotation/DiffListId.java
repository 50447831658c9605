/*
 * Runtime-retained field marker with no members; its meaning comes only from code reading it
 * reflectively.
 */
package com.ixdeto.common.logDiff.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DiffListId {

}

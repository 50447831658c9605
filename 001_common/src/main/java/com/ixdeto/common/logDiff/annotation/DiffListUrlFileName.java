/*
 * Runtime field marker with no members, read by reflection; it carries presence only, no values.
 */
package com.ixdeto.common.logDiff.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DiffListUrlFileName {

}

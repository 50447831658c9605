/*
 * Result of BeanConverter.from: names the target type of a conversion.
 */
package com.ixdeto.common.converter;

public interface ToList<T> {

}

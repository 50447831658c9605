/*
 * Computes one field's value from a source object.
 */
package com.ixdeto.common.converter;

public interface BeanConverterFieldFilter<Source> {
    Object fieldValueFrom(Source source);
}

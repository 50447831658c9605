package com.ixdeto.common.converter;

import java.util.List;

/**
 * <p>An interface which declare all the methods related to the basic converter operation. </p>
 *
 */
public interface BeanConverter {

    <T> ToList<T> from(Class<T> target);

    <T> T converterFrom(Object source, Class<T> target);

    <T> List<T> converterListFrom(List sourceList, Class<T> targetClass);

}

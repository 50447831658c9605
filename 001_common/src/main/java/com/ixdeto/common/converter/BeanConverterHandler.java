/*
 * Copies fields from a source into an existing target object.
 */
package com.ixdeto.common.converter;

public interface BeanConverterHandler<Source, Target> {

    void copyFields(Source source, Target target);

}

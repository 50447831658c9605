/*
 * Keeps one @DynamicPropValue field of a bean equal to its property: refreshValue reads the
 * property's current value and sets the field to it, converted to the field's type.
 */
package com.ixdeto.common.prop.annotation;

import com.ixdeto.common.prop.PropConstants;

import java.lang.reflect.Field;

import org.springframework.core.convert.support.DefaultConversionService;
import org.springframework.util.ReflectionUtils;

public class DynamicPropAccessor {

    private final String propName;
    private final Object bean;
    private final Field field;

    public DynamicPropAccessor(String propName, Object bean, Field field) {
        this.propName = propName;
        this.bean = bean;
        this.field = field;
    }

    public void refreshValue() {
        String value = PropConstants.getProperty(propName);
        if (value == null && field.getType().isPrimitive()) {
            return;
        }
        ReflectionUtils.setField(field, bean, DefaultConversionService.getSharedInstance().convert(value, field.getType()));
    }
}

/*
 * Pairs a bean with the property name and callback bound to it. The bean itself is not exposed,
 * only its runtime class.
 */
package com.ixdeto.common.prop.annotation;

import com.ixdeto.common.prop.PropChangeCallback;

public class PropOnChangeAccessor {

    private Object bean;
    private String propName;
    private PropChangeCallback callback;

    public PropOnChangeAccessor(Object bean, String propName, PropChangeCallback callback) {
        this.bean = bean;
        this.propName = propName;
        this.callback = callback;
    }

    public String getPropName(){
        return propName;
    }

    public PropChangeCallback getCallback(){
        return callback;
    }

    public Class getBeanClass(){
        return bean.getClass();
    }
}

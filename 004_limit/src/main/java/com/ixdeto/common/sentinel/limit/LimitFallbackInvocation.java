/*
 * One fallback method of a fallback bean. It is a rollback when neither the method nor the bean's
 * class carries @LimitFallbackEnable: the blocked call then goes through instead.
 */
package com.ixdeto.common.sentinel.limit;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.util.ClassUtils;

public class LimitFallbackInvocation {

    private final Object bean;

    private final Method method;

    public LimitFallbackInvocation(Object bean, Method method) {
        this.bean = bean;
        this.method = method;
    }

    public boolean isRollback() {
        return !AnnotatedElementUtils.hasAnnotation(method, LimitFallbackEnable.class)
                && !AnnotatedElementUtils.hasAnnotation(ClassUtils.getUserClass(bean), LimitFallbackEnable.class);
    }

    public Object invoke(Object[] args) throws Throwable {
        try {
            method.setAccessible(true);
            return method.invoke(bean, args);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }
}

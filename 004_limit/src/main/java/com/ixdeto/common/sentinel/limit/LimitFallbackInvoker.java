/*
 * A fallback bean: finds the bean's method that stands in for a blocked facade method.
 */
package com.ixdeto.common.sentinel.limit;

import java.lang.reflect.Method;

import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;

public class LimitFallbackInvoker {

    private final Object bean;

    public LimitFallbackInvoker(Object bean) {
        this.bean = bean;
    }

    /**
     * The bean's method with that name and those parameter types, or null when it has none.
     */
    public LimitFallbackInvocation findFallbackInvocation(String methodName, Class<?>[] parameterTypes) {
        Method method = ReflectionUtils.findMethod(ClassUtils.getUserClass(bean), methodName, parameterTypes);
        return method == null ? null : new LimitFallbackInvocation(bean, method);
    }
}

/*
 * Installs BeastDubboFallback as Sentinel's Dubbo provider fallback, and registers in LimitManager
 * every bean that carries @LimitFallbackEnable on its class or on one of its methods, under each
 * interface the bean implements.
 */
package com.ixdeto.common.sentinel.limit;

import com.alibaba.csp.sentinel.adapter.dubbo.fallback.DubboFallbackRegistry;

import java.lang.reflect.Method;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;

public class DubboSentinelFallbackProcessor implements BeanPostProcessor {

    /**
     * Creating the processor replaces Sentinel's global provider fallback; Spring creates
     * post-processors before ordinary beans, so this is in place before any facade is used.
     */
    public DubboSentinelFallbackProcessor() {
        DubboFallbackRegistry.setProviderFallback(new BeastDubboFallback());
    }

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        // getUserClass strips a CGLIB subclass, so annotations and interfaces are read from the
        // declared class.
        Class<?> beanClass = ClassUtils.getUserClass(bean);
        Class<?>[] interfaces = ClassUtils.getAllInterfacesForClass(beanClass);
        // A bean without interfaces has no facade to register under. One invoker is shared by all
        // of the bean's interfaces, and a later bean for the same interface replaces the earlier
        // one in LimitManager.
        if (interfaces.length > 0 && isFallbackEnabled(beanClass)) {
            LimitFallbackInvoker invoker = new LimitFallbackInvoker(bean);
            for (Class<?> facadeClass : interfaces) {
                LimitManager.register(facadeClass, invoker);
            }
        }
        return bean;
    }

    private boolean isFallbackEnabled(Class<?> beanClass) {
        if (AnnotatedElementUtils.hasAnnotation(beanClass, LimitFallbackEnable.class)) {
            return true;
        }
        // getUniqueDeclaredMethods also covers superclass methods, so one annotated method
        // anywhere in the class hierarchy enables the whole bean.
        for (Method method : ReflectionUtils.getUniqueDeclaredMethods(beanClass)) {
            if (AnnotatedElementUtils.hasAnnotation(method, LimitFallbackEnable.class)) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Spring post-processor that scans each bean's own declared methods for @AfterCopyProperties. Each
 * such method is registered with ConverterSupport as an after-copy hook, using its first parameter
 * type as source and its second as target. Registration runs before the bean is initialized. The
 * hook later calls the method reflectively on that same bean instance with the source and target
 * objects. getOrder returns Integer.MAX_VALUE, the lowest precedence among ordered processors.
 */
package com.ixdeto.common.spring;

import com.ixdeto.common.converter.AfterCopyProperties;
import com.ixdeto.common.converter.BeanConverterHandler;
import com.ixdeto.common.converter.ConverterSupport;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.core.PriorityOrdered;
import org.springframework.util.ReflectionUtils;

public class BeanConverterManager implements BeanPostProcessor, PriorityOrdered {
    private static final Logger log = LoggerFactory.getLogger(BeanConverterManager.class);

    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        processMethods(bean);

        return bean;
    }

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        return bean;
    }

    private void processMethods(Object bean) {
        Class clazz = bean.getClass();
        // getDeclaredMethods includes private methods but not inherited ones, so annotated methods
        // declared in superclasses are not found.
        Method[] methods = clazz.getDeclaredMethods();
        for (Method method : methods) {
            AfterCopyProperties ann = method.getAnnotation(AfterCopyProperties.class);
            if (ann == null) {
                continue;
            }

            Class<?>[] paramTypes = method.getParameterTypes();
            // An annotated method without exactly two parameters makes processing of that bean
            // throw a RuntimeException.
            if (paramTypes.length != 2) {
                throw new RuntimeException("自定义类型转换方法参数数量必须为2个！");
            }

            String description = ann.value();

            String logDesc = "";
            if (StringUtils.isNotBlank(description)) {
                logDesc = " [" + description + "] ";
            }

            log.info("[自定义类型转换] 扫描到自定义类型转换方法 " + logDesc + "[" + clazz.getName() + "." + method.getName() + "]");

            // The method may be private or declared in a non-public class; without this, invoke
            // would throw IllegalAccessException.
            ReflectionUtils.makeAccessible(method);

            ConverterSupport.from(paramTypes[0]).to(paramTypes[1]).afterCopy(new BeanConverterHandler() {
                @Override
                public void copyFields(Object sourceObj, Object targetObj) {
                    try {
                        // Reflective failures are rethrown unchecked; an exception thrown by the
                        // method itself arrives wrapped in InvocationTargetException, then in
                        // RuntimeException.
                        method.invoke(bean, sourceObj, targetObj);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        }
    }

    @Override
    public int getOrder() {
        return Integer.MAX_VALUE;
    }
}

/*
 * Scans each Spring bean before initialization and wires it into the dynamic-property registry in
 * PropConstants. Fields marked @DynamicPropValue get an accessor that is registered and then
 * refreshed at once. Methods marked @PropOnChange must take one PropChange parameter and are
 * registered as change callbacks. Beans that implement PropPatternProcessor are added as pattern
 * processors. Accessors and callbacks are keyed by a bean id made of the class name, '@' and the
 * hash code.
 */
package com.ixdeto.common.prop;

import com.google.common.base.Preconditions;
import com.ixdeto.common.prop.annotation.DynamicPropAccessor;
import com.ixdeto.common.prop.annotation.DynamicPropValue;
import com.ixdeto.common.prop.annotation.PropOnChange;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.core.PriorityOrdered;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.util.ReflectionUtils;

public class PropAnnotationProcessor implements BeanPostProcessor, PriorityOrdered {
    private static final Logger log = LoggerFactory.getLogger(PropAnnotationProcessor.class);

    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        // Only members declared on the bean's runtime class are scanned; inherited fields and
        // methods are skipped.
        Class clazz = bean.getClass();
        processFields(bean, clazz.getDeclaredFields());
        processMethods(bean, clazz.getDeclaredMethods());
        processPatternProcessor(bean);
        return bean;
    }

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        return bean;
    }

    @Override
    public int getOrder() {
        // Integer.MAX_VALUE is the lowest precedence, so this runs after the other PriorityOrdered
        // processors.
        return Integer.MAX_VALUE;
    }

    private void processFields(Object bean, Field[] declaredFields) {
        for (Field field : declaredFields) {
            processDynamicPropValueAnn(bean, field);
        }
    }

    private void processDynamicPropValueAnn(Object bean, Field field) {
        DynamicPropValue annotation = AnnotationUtils.getAnnotation(field, DynamicPropValue.class);
        if (annotation == null) {
            return;
        }
        String propName = annotation.value();

        // Lets the accessor reach private fields through reflection.
        ReflectionUtils.makeAccessible(field);

        DynamicPropAccessor propAccessor = new DynamicPropAccessor(propName, bean, field);
        PropConstants.registerPropAccessor(
                bean.getClass().getName() + "@" + bean.hashCode(),
                propName,
                propAccessor
        );

        propAccessor.refreshValue();

    }

    private void processMethods(final Object bean, Method[] declaredMethods) {
        for (final Method method : declaredMethods) {
            // findAnnotation also checks the methods this one overrides, unlike the getAnnotation
            // used for fields.
            PropOnChange annotation = AnnotationUtils.findAnnotation(method, PropOnChange.class);
            if (annotation == null) {
                continue;
            }

            Class<?>[] parameterTypes = method.getParameterTypes();
            // A failed check throws IllegalArgumentException, which stops creation of this bean.
            Preconditions.checkArgument(parameterTypes.length == 1, "Invalid number of parameters: %s for method: %s, should be 1", parameterTypes.length, method);
            Preconditions.checkArgument(PropChange.class.isAssignableFrom(parameterTypes[0]), "Invalid parameter type: %s for method: %s, should be ConfigChangeEvent", parameterTypes[0], method);

            String propName = annotation.value();
            log.info("%%%% 扫描到@PropOnChange注解 PropName: " + propName + " Class: " + bean.getClass().getName() + " Method: " + method.getName());
            ReflectionUtils.makeAccessible(method);
            // Same id form as for field accessors, so one bean's callbacks and accessors share a
            // key.
            String beanId = bean.getClass().getName() + "@" + bean.hashCode();
            PropConstants.addPropChangeCallback(beanId, propName, new PropChangeCallback() {
                @Override
                public void onChange(PropChange propChange) {
                    // ReflectionUtils rethrows any exception from the annotated method as an
                    // unchecked exception.
                    ReflectionUtils.invokeMethod(method, bean, propChange);
                }
            });

        }
    }

    private void processPatternProcessor(Object bean) {
        if (bean instanceof PropPatternProcessor) {
            PropConstants.addPatternProcessor((PropPatternProcessor)bean);
        }
    }
}

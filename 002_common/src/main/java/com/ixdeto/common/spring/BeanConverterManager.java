/*
 * Before initialization, finds each bean's methods marked @AfterCopyProperties. Each one is
 * registered with ConverterSupport as an after-copy step for its two parameter types, the first as
 * source and the second as target. The registered handler later calls the method on this bean with
 * the source and target objects.
 */
package com.ixdeto.common.spring;

import com.ixdeto.common.converter.AfterCopyProperties;
import com.ixdeto.common.converter.BeanConverterHandler;
import com.ixdeto.common.converter.ConverterSupport;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.lang.StringUtils;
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

    private void processMethods(final Object bean) {
        Class clazz = bean.getClass();
        // Only methods declared on the runtime class are scanned, and getAnnotation sees only
        // annotations placed directly on each method.
        Method[] methods = clazz.getDeclaredMethods();
        for (final Method method : methods) {
            AfterCopyProperties ann = method.getAnnotation(AfterCopyProperties.class);
            if(ann != null){
                Class[] paramTypes = method.getParameterTypes();
                if(paramTypes.length != 2){
                    // Thrown during bean post-processing, so a method with the wrong shape stops
                    // creation of the bean.
                    throw new RuntimeException("自定义类型转换方法参数数量必须为2个！");
                }
                String description = ann.value();
                String logDesc = "";
                // A blank description adds nothing to the log line; a value of user gives " [user]
                // ".
                if(StringUtils.isNotBlank(description)){
                    logDesc = " [" + description + "] ";
                }
                log.info("[自定义类型转换] 扫描到自定义类型转换方法 " + logDesc + "[" + clazz.getName() + "." + method.getName() + "]");
                // Lets the invoke below call private or package-private methods.
                ReflectionUtils.makeAccessible(method);

                ConverterSupport.from(paramTypes[0]).to(paramTypes[1])
                    .afterCopy(new BeanConverterHandler() {
                        @Override
                        public void copyFields(Object sourceObj, Object targetObj) {
                            try {
                                method.invoke(bean, sourceObj, targetObj);
                            } catch (IllegalAccessException e) {
                                throw new RuntimeException(e);
                            } catch (InvocationTargetException e) {
                                // The cause chain runs from RuntimeException to
                                // InvocationTargetException to the method's own exception.
                                throw new RuntimeException(e);
                            }
                        }
                    });

            }
        }
    }

    @Override
    public int getOrder() {
        // Lowest precedence among the PriorityOrdered processors.
        return Integer.MAX_VALUE;
    }
}

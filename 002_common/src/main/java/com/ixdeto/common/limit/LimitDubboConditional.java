/*
 * Spring condition that matches only when Dubbo's ServiceConfig class, from the com.alibaba
 * package, can be loaded.
 */
package com.ixdeto.common.limit;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class LimitDubboConditional implements Condition{
    @Override
    public boolean matches(ConditionContext conditionContext, AnnotatedTypeMetadata annotatedTypeMetadata) {
        try {
            // If the class is absent, the condition returns false and the Dubbo-only beans are
            // skipped instead of failing startup.
            Class.forName("com.alibaba.dubbo.config.ServiceConfig");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}

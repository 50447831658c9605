/*
 * Matches only when the com.alibaba package's Dubbo ServiceConfig class can be loaded; an absent
 * class means no Dubbo environment.
 */
package com.ixdeto.common.sentinel.limit;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class LimitDubboConditional implements Condition {
    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        try {
            Class.forName("com.alibaba.dubbo.config.ServiceConfig");
            return true;
        } catch (ClassNotFoundException e) {
        }
        // Reached only after ClassNotFoundException, which is swallowed silently.
        return false;
    }
}

/*
 * Spring condition that matches only when Sentinel's InitFunc class can be loaded, so apps without
 * Sentinel skip the limit configuration.
 */
package com.ixdeto.common.limit;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class LimitConfigurationConditional implements Condition{
    @Override
    public boolean matches(ConditionContext conditionContext, AnnotatedTypeMetadata annotatedTypeMetadata) {
        try {
            // A missing class returns false instead of making startup fail.
            Class.forName("com.alibaba.csp.sentinel.init.InitFunc");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }

    }
}

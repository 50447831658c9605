/*
 * Matches only when Sentinel's InitFunc class can be loaded, so configuration gated by this
 * condition stays off in applications without Sentinel.
 */
package com.ixdeto.common.sentinel.limit;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class LimitConfigurationConditional implements Condition {
    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        try {
            Class.forName("com.alibaba.csp.sentinel.init.InitFunc");
            return true;
        } catch (ClassNotFoundException e) {
        }
        // A missing class is an expected outcome here and is not logged.
        return false;
    }
}

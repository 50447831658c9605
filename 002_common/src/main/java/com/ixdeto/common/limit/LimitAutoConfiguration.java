/*
 * Creates the Dubbo fallback processor bean only when Sentinel is on the classpath.
 */
package com.ixdeto.common.limit;

import com.ixdeto.common.sentinel.limit.DubboSentinelFallbackProcessor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;

@Configuration
@Conditional(LimitConfigurationConditional.class)
public class LimitAutoConfiguration {
    /**
     * Adds a second check on top of the class-level one, so the bean also needs Dubbo's classes.
     */
    @Conditional(LimitDubboConditional.class)
    @Bean
    public DubboSentinelFallbackProcessor dubboSentinelFallbackProcessor() {
        return new DubboSentinelFallbackProcessor();
    }
}

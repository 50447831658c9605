/*
 * Creates a DubboSentinelFallbackProcessor bean only when Sentinel classes are on the classpath,
 * and only when Dubbo is present as well.
 */
package com.ixdeto.common.sentinel.limit;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;

@Configuration
@Conditional(LimitConfigurationConditional.class)
public class LimitAutoConfiguration {

    /**
     * This is checked after the class-level condition, so Dubbo without Sentinel creates nothing.
     */
    @Conditional(LimitDubboConditional.class)//有dubbo的环境
    @Bean
    public DubboSentinelFallbackProcessor dubboSentinelFallbackProcessor() {
        return new DubboSentinelFallbackProcessor();
    }
}

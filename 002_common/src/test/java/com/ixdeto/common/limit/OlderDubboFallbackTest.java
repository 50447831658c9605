/*
 * Checks, through a real Dubbo loopback call, that a provider call blocked by Sentinel is answered
 * by a fallback bean found through LimitManager. The Spring context holds
 * DubboSentinelFallbackProcessor and StockFallback, whose class carries @LimitFallbackEnable. The
 * processor registers StockFallback under StockFacade. A flow rule with count zero on the reserve
 * resource blocks the first call. The consumer then gets the fallback's result, and only the
 * fallback records a call.
 */
package com.ixdeto.common.limit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.alibaba.csp.sentinel.adapter.dubbo.fallback.DubboFallbackRegistry;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRule;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRuleManager;
import com.alibaba.dubbo.config.ApplicationConfig;
import com.ixdeto.common.sentinel.limit.DubboLoopback;
import com.ixdeto.common.sentinel.limit.DubboSentinelFallbackProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class OlderDubboFallbackTest {

    public interface StockFacade {
        String reserve(String sku);
    }

    static final List<String> calls = new ArrayList<>();

    public static class StockService implements StockFacade {
        public String reserve(String sku) {
            calls.add("provider " + sku);
            return sku;
        }
    }

    @LimitFallbackEnable
    public static class StockFallback implements StockFacade {
        public String reserve(String sku) {
            calls.add("fallback " + sku);
            return "later " + sku;
        }
    }

    @Test
    public void blockedCallRunsFallbackFoundThroughLimitManager() throws Exception {
        try (AnnotationConfigApplicationContext context =
                     new AnnotationConfigApplicationContext(DubboSentinelFallbackProcessor.class, StockFallback.class)) {
            BeastDubboFallback fallback = new BeastDubboFallback();
            assertSame(fallback, DubboFallbackRegistry.getProviderFallback());

            ApplicationConfig application = new ApplicationConfig("older-limit-test");
            application.setQosEnable(false);
            StockFacade stocks = DubboLoopback.export(StockFacade.class, new StockService(), application);
            // The resource is the interface name, a colon and the method with fully qualified
            // parameter types, the name the Sentinel Dubbo provider filter enters for reserve.
            FlowRule rule = new FlowRule(StockFacade.class.getName() + ":reserve(java.lang.String)");
            // Count zero under the default QPS grade lets no call through, so the very first
            // reserve is blocked.
            rule.setCount(0);
            FlowRuleManager.loadRules(Collections.singletonList(rule));
            assertEquals("later sku-1", stocks.reserve("sku-1"));
            // calls is static and is not cleared here; the list holds only the fallback entry
            // because the provider never ran.
            assertEquals(Collections.singletonList("fallback sku-1"), calls);
        }
    }
}

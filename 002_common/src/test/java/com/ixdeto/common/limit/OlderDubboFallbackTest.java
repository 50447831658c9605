package com.ixdeto.common.limit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.csp.sentinel.adapter.dubbo.fallback.DubboFallbackRegistry;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRule;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRuleManager;
import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ProtocolConfig;
import com.alibaba.dubbo.config.ReferenceConfig;
import com.alibaba.dubbo.config.RegistryConfig;
import com.alibaba.dubbo.config.ServiceConfig;
import com.ixdeto.common.sentinel.limit.DubboSentinelFallbackProcessor;
import com.ixdeto.common.sentinel.limit.LimitFallbackEnable;

import java.net.ServerSocket;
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
            return null;
        }
    }

    @Test
    public void blockedCallRunsFallbackFoundThroughLimitManager() throws Exception {
        try (AnnotationConfigApplicationContext context =
                     new AnnotationConfigApplicationContext(DubboSentinelFallbackProcessor.class, StockFallback.class)) {
            BeastDubboFallback fallback = new BeastDubboFallback();
            assertSame(fallback, DubboFallbackRegistry.getProviderFallback());

            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            ApplicationConfig application = new ApplicationConfig("older-limit-test");
            application.setQosEnable(false);
            ServiceConfig<StockFacade> service = new ServiceConfig<>();
            service.setApplication(application);
            service.setRegistry(new RegistryConfig(RegistryConfig.NO_AVAILABLE));
            ProtocolConfig protocol = new ProtocolConfig("dubbo", port);
            protocol.setServer("netty3");
            service.setProtocol(protocol);
            service.setInterface(StockFacade.class);
            service.setRef(new StockService());
            service.export();
            ReferenceConfig<StockFacade> reference = new ReferenceConfig<>();
            reference.setApplication(application);
            reference.setInterface(StockFacade.class);
            reference.setUrl("dubbo://127.0.0.1:" + port);
            reference.setFilter("-sentinel.dubbo.consumer.filter");
            reference.setClient("netty3");
            FlowRule rule = new FlowRule(StockFacade.class.getName() + ":reserve(java.lang.String)");
            rule.setCount(0);
            FlowRuleManager.loadRules(Collections.singletonList(rule));
            try {
                reference.get().reserve("sku-1");
                fail();
            } catch (RuntimeException e) {
                assertTrue(e.toString(), e.toString().contains("FlowException"));
            }
            assertEquals(Collections.singletonList("fallback sku-1"), calls);
            service.unexport();
        }
    }
}

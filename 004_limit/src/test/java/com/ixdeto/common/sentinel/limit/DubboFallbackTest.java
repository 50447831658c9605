/*
 * Runs a Spring Boot app and two Dubbo loopback services, blocks every facade method with a
 * zero-count QPS rule, and checks what the consumer gets. OrderFallback is found by component
 * scanning and registered for OrderFacade. Its marked create answers blocked creates, and its
 * unmarked query sends the blocked query on to the provider. For PlainFacade, whose registered
 * bean has no echo method, the block error comes back. The last test checks that both limit
 * conditions match and that the processor bean exists.
 */
package com.ixdeto.common.sentinel.limit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.csp.sentinel.slots.block.RuleConstant;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRule;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRuleManager;
import com.alibaba.dubbo.config.ApplicationConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.stereotype.Component;

public class DubboFallbackTest {

    public interface OrderFacade {
        String create(String order);

        String query(String order);
    }

    public interface PlainFacade {
        String echo(String text);
    }

    /**
     * Providers and fallbacks both record here which side ran; all tests share the same services,
     * so each test clears the list first.
     */
    static final List<String> calls = new ArrayList<>();

    public static class OrderService implements OrderFacade {
        public String create(String order) {
            calls.add("provider create " + order);
            return "created " + order;
        }

        public String query(String order) {
            calls.add("provider query " + order);
            return "found " + order;
        }
    }

    public static class PlainService implements PlainFacade {
        public String echo(String text) {
            calls.add("provider echo " + text);
            return text;
        }
    }

    /**
     * Only create is marked, so the bean is fallback-enabled through a method while query stays a
     * rollback.
     */
    @Component
    public static class OrderFallback implements OrderFacade {
        @LimitFallbackEnable
        public String create(String order) {
            calls.add("fallback create " + order);
            return "queued " + order;
        }

        public String query(String order) {
            calls.add("fallback query " + order);
            return null;
        }
    }

    @SpringBootApplication
    public static class App {
    }

    private static ConfigurableApplicationContext context;
    private static OrderFacade orders;
    private static PlainFacade plain;

    @BeforeClass
    public static void start() throws Exception {
        // The Spring context starts before the services are exported, so by the first call the
        // processor has installed the provider fallback and registered OrderFallback.
        context = SpringApplication.run(App.class, "--spring.main.banner-mode=off");
        ApplicationConfig application = new ApplicationConfig("limit-test");
        application.setQosEnable(false);
        orders = DubboLoopback.export(OrderFacade.class, new OrderService(), application);
        plain = DubboLoopback.export(PlainFacade.class, new PlainService(), application);
        List<FlowRule> rules = new ArrayList<>();
        // One resource per facade method, named as interface:method(parameter types), the name the
        // provider-side Sentinel filter enters.
        for (String resource : Arrays.asList(OrderFacade.class.getName() + ":create(java.lang.String)",
                OrderFacade.class.getName() + ":query(java.lang.String)", PlainFacade.class.getName() + ":echo(java.lang.String)")) {
            FlowRule rule = new FlowRule(resource);
            rule.setGrade(RuleConstant.FLOW_GRADE_QPS);
            // Count zero rejects every call, so each test's first call is already blocked.
            rule.setCount(0);
            rules.add(rule);
        }
        FlowRuleManager.loadRules(rules);
    }

    @AfterClass
    public static void stop() {
        context.close();
    }

    /**
     * Expects the call to throw and checks only that the exception text mentions FlowException,
     * not the exception's type.
     */
    private static void assertBlocked(Runnable call) {
        try {
            call.run();
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.toString(), e.toString().contains("FlowException"));
        }
    }

    @Test
    public void blockedCallRunsFallbackMethodAndConsumerGetsItsResult() {
        calls.clear();
        assertEquals("queued A1", orders.create("A1"));
        assertEquals(Arrays.asList("fallback create A1"), calls);
    }

    @Test
    public void unmarkedFallbackMethodRollsTheCallBackToTheProvider() {
        calls.clear();
        assertEquals("found Q1", orders.query("Q1"));
        assertEquals(Arrays.asList("provider query Q1"), calls);
    }

    @Test
    public void withoutFallbackMethodOnlyTheBlockErrorComesBack() {
        calls.clear();
        assertBlocked(() -> plain.echo("e1"));
        // OrderFallback has no echo(String), so even with a bean registered for PlainFacade no
        // fallback method is found and the block error stays.
        LimitManager.register(PlainFacade.class, new LimitFallbackInvoker(new OrderFallback()));
        assertBlocked(() -> plain.echo("e2"));
        // Neither the provider nor any fallback ran for either blocked echo.
        assertEquals(new ArrayList<>(), calls);
    }

    @Test
    public void conditionsMatchWithSentinelAndDubboPresent() {
        // Both conditions are called with null context and metadata, so here their answer comes
        // without reading either.
        assertTrue(new LimitConfigurationConditional().matches(null, null));
        assertTrue(new LimitDubboConditional().matches(null, null));
        assertTrue(context.containsBean("dubboSentinelFallbackProcessor"));
    }
}

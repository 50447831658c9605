/*
 * Tests values read from Apollo through an embedded mock server. It covers fields and change
 * callbacks driven by @DynamicPropValue and @PropOnChange, order code templates used by
 * CodeGenerator, and Sentinel parameter flow rules. Each test first asserts the starting values,
 * then changes a property on the mock server. Apollo delivers changes on its own schedule, so the
 * test polls or waits with a timeout before checking the new state.
 */
package com.ixdeto.common.prop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.csp.sentinel.Entry;
import com.alibaba.csp.sentinel.EntryType;
import com.alibaba.csp.sentinel.SphU;
import com.alibaba.csp.sentinel.slots.block.BlockException;
import com.alibaba.csp.sentinel.slots.block.flow.param.ParamFlowRuleManager;
import com.ctrip.framework.apollo.mockserver.EmbeddedApollo;
import com.ixdeto.common.code.CodePropProccessor;
import com.ixdeto.common.limit.ApolloParamFlowRuleInitializer;
import com.ixdeto.common.prop.annotation.DynamicPropValue;
import com.ixdeto.common.prop.annotation.PropOnChange;
import com.ixdeto.common.utils.CodeGenerator;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.ClassRule;
import org.junit.Test;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class DynamicPropTest {

    static {
        // The Apollo client's local cache goes to a fresh temp directory before the class rule
        // starts, so no cache left from an earlier run is read in place of the mock server's
        // values.
        try {
            System.setProperty("apollo.cache-dir", Files.createTempDirectory("apollo").toString());
        } catch (java.io.IOException e) {
            // A checked IOException cannot leave a static initializer, so it is wrapped in an
            // unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    @ClassRule
    public static EmbeddedApollo apollo = new EmbeddedApollo();

    public static class Shop {
        /**
         * Callbacks hand each change to the test through a blocking queue, which the test polls
         * with a timeout instead of sleeping.
         */
        static final BlockingQueue<PropChange> changes = new LinkedBlockingQueue<>();

        @DynamicPropValue("shop.name")
        private String name;
        @DynamicPropValue("shop.size")
        private int size;
        @DynamicPropValue("file.only")
        private String fileOnly;

        /**
         * The callback may be private and takes exactly one PropChange; BadShop shows that a
         * second parameter makes bean creation fail.
         */
        @PropOnChange("shop.name")
        private void onName(PropChange change) {
            changes.add(change);
        }
    }

    public static class BadShop {
        @PropOnChange("shop.name")
        public void onName(PropChange change, String extra) {
        }
    }

    /**
     * Re-reads the value every 100 ms for up to 20 seconds until it equals expected, then returns
     * one last reading, so on timeout the caller's assertEquals shows the actual value.
     */
    private static <T> T await(Callable<T> value, T expected) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!expected.equals(value.call()) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        return value.call();
    }

    @Test
    public void fieldsAndCallbacksFollowTheProperties() throws Exception {
        try (AnnotationConfigApplicationContext context =
                     new AnnotationConfigApplicationContext(PropAnnotationProcessor.class, Shop.class)) {
            Shop shop = context.getBean(Shop.class);
            assertEquals("small", shop.name);
            assertEquals(3, shop.size);
            assertEquals("from-file", shop.fileOnly);

            apollo.addOrModifyProperty("application", "shop.name", "big");
            apollo.addOrModifyProperty("application", "shop.size", "9");
            // Only shop.name has a callback, so the first change in the queue is the name change,
            // with old value small and new value big.
            PropChange change = Shop.changes.poll(20, TimeUnit.SECONDS);
            assertEquals(PropChangeType.MODIFIED, change.getChangeType());
            assertEquals("application", change.getNamespace());
            assertEquals("shop.name", change.getName());
            assertEquals("small", change.getOldValue());
            assertEquals("big", change.getNewValue());
            assertEquals("big", shop.name);
            // shop.size has no callback to wait on, so await polls the field until the new value 9
            // arrives.
            assertEquals(Integer.valueOf(9), await(() -> shop.size, 9));
        }
        // A @PropOnChange method with two parameters must fail the refresh with a
        // BeanCreationException whose message gives the parameter count.
        try {
            new AnnotationConfigApplicationContext(PropAnnotationProcessor.class, BadShop.class).close();
            fail();
        } catch (BeanCreationException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Invalid number of parameters: 2 for method"));
        }
    }

    @Test
    public void codeTemplatesComeFromProperties() throws Exception {
        try (AnnotationConfigApplicationContext context =
                     new AnnotationConfigApplicationContext(PropAnnotationProcessor.class, CodePropProccessor.class)) {
            Map<String, Object> params = new HashMap<>();
            params.put("date", "20240102");
            params.put("seq", 7);
            assertEquals("SO20240102-7", CodeGenerator.getInstance().generate("order", "SO", params));
            // The starting order template yields the SO prefix, then date, a dash and seq; the new
            // template puts seq first and uses a slash, and await waits until the generator uses
            // it.
            apollo.addOrModifyProperty("application", "code.template.order", "{{seq}}/{{date}}");
            assertEquals("SO7/20240102", await(() -> CodeGenerator.getInstance().generate("order", "SO", params), "SO7/20240102"));
        }
    }

    /**
     * Enters hotRes as an inbound resource with the value as parameter 0; a BlockException means
     * the parameter flow rule rejected that value, and try-with-resources exits the entry when it
     * passes.
     */
    private static boolean passes(String value) {
        try (Entry entry = SphU.entry("hotRes", EntryType.IN, 1, value)) {
            return true;
        } catch (BlockException e) {
            return false;
        }
    }

    @Test
    public void paramFlowRulesComeFromApollo() throws Exception {
        // Rules are present right after the initializer is constructed: the starting rule guards
        // hotRes, so cold passes and hot is blocked.
        new ApolloParamFlowRuleInitializer();
        assertEquals("hotRes", ParamFlowRuleManager.getRules().get(0).getResource());
        assertTrue(passes("cold"));
        assertTrue(!passes("hot"));
        // The new rule guards only otherRes, so once it replaces the old one hotRes has no rule
        // and hot passes again.
        apollo.addOrModifyProperty("ARC.sentinel", "sentinel.paramflow.rules",
                "[{\"resource\":\"otherRes\",\"paramIdx\":0,\"count\":1}]");
        assertEquals("otherRes", await(() -> ParamFlowRuleManager.getRules().get(0).getResource(), "otherRes"));
        assertTrue(passes("hot"));
    }
}

/*
 * Checks BeanUtil copies inside a Spring context that holds BeanConverterManager and a Hooks bean.
 * Properties are copied by name with type conversion, and then the @AfterCopyProperties method
 * runs on each source and target pair. The test covers single objects, list elements, map values
 * and a null source.
 */
package com.ixdeto.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixdeto.common.Enums.Color;
import com.ixdeto.common.converter.AfterCopyProperties;
import com.ixdeto.common.spring.BeanConverterManager;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class BeanUtilTest {

    /**
     * Source side: amount is a Long and color is the Color enum, so copying into Dst needs a
     * conversion for both.
     */
    public static class Src implements Serializable {
        private Long amount;
        private Color color;
        private String name;

        public Long getAmount() { return amount; }
        public void setAmount(Long amount) { this.amount = amount; }
        public Color getColor() { return color; }
        public void setColor(Color color) { this.color = color; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
    }

    /**
     * Target side: amount is a primitive int and color is an Integer, while label has no
     * counterpart in Src, so only the hook can fill it.
     */
    public static class Dst implements Serializable {
        private int amount;
        private Integer color;
        private String label;

        public int getAmount() { return amount; }
        public void setAmount(int amount) { this.amount = amount; }
        public Integer getColor() { return color; }
        public void setColor(Integer color) { this.color = color; }
        public String getLabel() { return label; }
        public void setLabel(String label) { this.label = label; }
    }

    public static class Hooks {
        /**
         * Builds label from the source name and the already converted target color, so it only
         * gives the expected text if it runs after the copy; for BLUE the target color is 2, which
         * gives "a#2". The method is private, yet the test expects it to be invoked.
         */
        @AfterCopyProperties("label")
        private void label(Src src, Dst dst) {
            dst.setLabel(src.getName() + "#" + dst.getColor());
        }
    }

    private static Src src(long amount, Color color, String name) {
        Src src = new Src();
        src.setAmount(amount);
        src.setColor(color);
        src.setName(name);
        return src;
    }

    @Test
    public void copiesThroughConverterAndRunsAfterCopyHooks() {
        try (AnnotationConfigApplicationContext context =
                     new AnnotationConfigApplicationContext(BeanConverterManager.class, Hooks.class)) {
            Dst dst = BeanUtil.buildFrom(src(5, Color.BLUE, "a"), Dst.class, false);
            assertEquals(5, dst.getAmount());
            assertEquals(Integer.valueOf(2), dst.getColor());
            assertEquals("a#2", dst.getLabel());

            List<Dst> list = BeanUtil.buildListFrom(Arrays.asList(src(1, Color.RED, "x"), src(2, Color.BLUE, "y")), Dst.class, false);
            assertEquals("x#1", list.get(0).getLabel());
            assertEquals("y#2", list.get(1).getLabel());

            // A null color stays null in the target, so the hook's concatenation yields "z#null"
            // while amount 3 is still copied.
            Map<String, Dst> map = BeanUtil.buildMapFrom(Collections.singletonMap("k", src(3, null, "z")), Dst.class, false);
            assertEquals(3, map.get("k").getAmount());
            assertEquals("z#null", map.get("k").getLabel());
            // A null source gives null, not an empty Dst.
            assertNull(BeanUtil.buildFrom(null, Dst.class, false));
        }
    }
}

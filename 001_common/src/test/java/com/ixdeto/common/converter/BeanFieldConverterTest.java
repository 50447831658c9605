/*
 * Tests BeanFieldConverter.convert over number, boolean and enum pairs, and BeanUtil's deep copy
 * into concrete collection types and a type variable. It also tests the CodeEnumConvertException
 * raised for conversions that do not fit, and the text printed by BeanFieldConverter.main. Each
 * assertion fixes the result for one source and target type.
 */
package com.ixdeto.common.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixdeto.common.Enums.Color;
import com.ixdeto.common.Enums.YesNo;
import com.ixdeto.common.converter.BeanFieldConverter.SrcGood;
import com.ixdeto.common.converter.BeanFieldConverter.TargetGood;
import com.ixdeto.common.exception.CodeEnumConvertException;
import com.ixdeto.common.utils.BeanUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class BeanFieldConverterTest {

    @Test
    public void convertsNumbers() {
        // Narrowing wraps the same way a Java cast does: 70000 - 65536 = 4464.
        assertEquals((short) 4464, BeanFieldConverter.convert(70000, Integer.class, short.class));
        // The fraction is dropped, not rounded: 234.9 gives 234, not 235.
        assertEquals(234, BeanFieldConverter.convert(new BigDecimal("234.9"), BigDecimal.class, Integer.class));
        assertEquals(7L, BeanFieldConverter.convert((byte) 7, Byte.class, long.class));
        assertEquals(new BigInteger("12"), BeanFieldConverter.convert(12L, Long.class, BigInteger.class));
        // 14.5 is exact in float. BigDecimal.equals also compares scale, so the result must be
        // 14.5 with scale 1.
        assertEquals(new BigDecimal("14.5"), BeanFieldConverter.convert(14.5f, Float.class, BigDecimal.class));
        assertEquals(2.5d, BeanFieldConverter.convert(new BigDecimal("2.5"), BigDecimal.class, double.class));
        assertEquals(14.5d, BeanFieldConverter.convert(14.5f, Float.class, double.class));
        assertEquals(2.5f, BeanFieldConverter.convert(2.5d, Double.class, float.class));
        assertEquals((byte) 7, BeanFieldConverter.convert(7L, Long.class, byte.class));
        // String to Integer is not parsed; the expected result is null. A null value gives null
        // whatever the types.
        assertNull(BeanFieldConverter.convert("1", String.class, Integer.class));
        assertNull(BeanFieldConverter.convert(null, Integer.class, Long.class));
    }

    @Test
    public void convertsBooleansAndEnums() {
        // Any non-zero number is true, including -1; true converts back to 1.
        assertEquals(true, BeanFieldConverter.convert(-1, Integer.class, Boolean.class));
        assertEquals(false, BeanFieldConverter.convert(0, Integer.class, Boolean.class));
        assertEquals(1, BeanFieldConverter.convert(true, Boolean.class, Integer.class));
        // BooleanValue enums convert through toBooleanValue, and false converts back to NO.
        assertEquals(true, BeanFieldConverter.convert(YesNo.YES, YesNo.class, boolean.class));
        assertEquals(YesNo.NO, BeanFieldConverter.convert(false, Boolean.class, YesNo.class));
        // CodeEnum conversion uses the code, not the id or ordinal: BLUE gives 2, not 20 or 1.
        // Codes also work with primitive int in both directions.
        assertEquals(2, BeanFieldConverter.convert(Color.BLUE, Color.class, Integer.class));
        assertEquals(Color.RED, BeanFieldConverter.convert(1, Integer.class, Color.class));
        assertEquals(2, BeanFieldConverter.convert(Color.BLUE, Color.class, int.class));
        assertEquals(Color.BLUE, BeanFieldConverter.convert(2, int.class, Color.class));
    }

    /**
     * Declares interface collection types, while DstOrder declares ArrayList, HashMap and a type
     * variable, so copying must build concrete collections and convert each SrcGood element.
     */
    public static class SrcOrder implements Serializable {
        private List<SrcGood> goods;
        private Map<String, SrcGood> byName;
        private String note;

        public List<SrcGood> getGoods() { return goods; }
        public void setGoods(List<SrcGood> goods) { this.goods = goods; }
        public Map<String, SrcGood> getByName() { return byName; }
        public void setByName(Map<String, SrcGood> byName) { this.byName = byName; }
        public String getNote() { return note; }
        public void setNote(String note) { this.note = note; }
    }

    public static class DstOrder<T> implements Serializable {
        private ArrayList<TargetGood> goods;
        private HashMap<String, TargetGood> byName;
        private T note;

        public ArrayList<TargetGood> getGoods() { return goods; }
        public void setGoods(ArrayList<TargetGood> goods) { this.goods = goods; }
        public HashMap<String, TargetGood> getByName() { return byName; }
        public void setByName(HashMap<String, TargetGood> byName) { this.byName = byName; }
        public T getNote() { return note; }
        public void setNote(T note) { this.note = note; }
    }

    @Test
    public void deepCopyBuildsNestedElementsAndFillsTypeVariables() {
        SrcGood good = new SrcGood();
        good.setName("pen");
        SrcOrder src = new SrcOrder();
        src.setGoods(Collections.singletonList(good));
        src.setByName(Collections.singletonMap("pen", good));
        src.setNote("n");
        // The raw class leaves T unbound, and the test expects the String note to come through
        // unchanged.
        DstOrder<?> dst = BeanUtil.buildFrom(src, DstOrder.class, true);
        assertEquals("pen", dst.getGoods().get(0).getName());
        assertEquals("pen", dst.getByName().get("pen").getName());
        assertEquals("n", dst.getNote());
    }

    @Test
    public void codeEnumThatCannotFitRaisesCm0015() {
        try {
            // Converting a code enum to String is expected to fail with error code CM0015.
            BeanFieldConverter.convert(Color.RED, Color.class, String.class);
            fail();
        } catch (CodeEnumConvertException e) {
            assertEquals("CM0015", e.getErrorCode());
        }
        try {
            // Color's code is an Integer, yet a Long source is expected to be rejected, with a
            // message that names java.lang.Long.
            BeanFieldConverter.convert(1L, Long.class, Color.class);
            fail();
        } catch (CodeEnumConvertException e) {
            assertTrue(e.getMessage().contains("java.lang.Long"));
        }
    }

    @Test
    public void demoMainPrintsPromisedValues() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Output is captured, and the finally block restores System.out even if main throws.
        System.setOut(new PrintStream(buffer));
        try {
            BeanFieldConverter.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String text = buffer.toString();
        // Each expected line includes its trailing newline, so text printed after a value on the
        // same line would fail the match.
        assertTrue(text.contains("int to big decimal -> 123\n"));
        assertTrue(text.contains("long to big decimal -> 1230000\n"));
        assertTrue(text.contains("big decimal to int -> 234\n"));
        assertTrue(text.contains("long to int -> 20000\n"));
        assertTrue(text.contains("{\"password\":\"bar\",\"username\":\"foo\"}"));
    }
}

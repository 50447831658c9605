/*
 * Runs ObjectDiffLogger over annotated classes and checks the exact markup it returns. Order holds
 * fields of many kinds: plain, enum-coded, converted, date, decimal, list, set-like, map and
 * array. The expected text puts the scalar, map and array changes of the top object on one line,
 * followed by one <br>-separated group per collection. Other tests cover equal input, failure
 * text, objects reached twice, self-loops, subclasses and date sets.
 */
package com.ixdeto.common.logDiff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixdeto.common.enums.ClearanceWayTypeEnum;
import com.ixdeto.common.logDiff.annotation.DiffField;
import com.ixdeto.common.logDiff.annotation.DiffId;
import com.ixdeto.common.logDiff.annotation.DiffListId;
import com.ixdeto.common.logDiff.annotation.DiffListSubToString;
import com.ixdeto.common.logDiff.annotation.DiffListUrlFile;
import com.ixdeto.common.logDiff.annotation.DiffListUrlFileName;
import com.ixdeto.common.logDiff.annotation.DiffListUrlFileUrl;
import com.ixdeto.common.logDiff.annotation.DiffLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class ObjectDiffLoggerTest {

    /**
     * Named in the annotation on code, so the change x to y is expected as X-->Y.
     */
    public static class Upper implements DiffField.DiffValueConverter {
        public String convert(Object value) {
            return value.toString().toUpperCase();
        }
    }

    @DiffLog("明细")
    public static class Item {
        @DiffId
        Integer id;
        @DiffField("名称")
        String name;

        Item(Integer id, String name) {
            this.id = id;
            this.name = name;
        }

        public String toString() {
            return id + ":" + name;
        }
    }

    /**
     * Name and url are marked as file parts, and each added or removed file is expected as an HTML
     * link.
     */
    public static class File {
        @DiffId
        Integer id;
        @DiffListUrlFileName
        String name;
        @DiffListUrlFileUrl
        String url;

        File(Integer id, String name, String url) {
            this.id = id;
            this.name = name;
            this.url = url;
        }
    }

    @DiffLog("订单")
    public static class Order {
        @DiffId
        Long id = 1L;
        @DiffField("名称")
        String name;
        @DiffField(value = "方式", enumClass = ClearanceWayTypeEnum.class)
        Integer way;
        @DiffField(value = "代码", converter = Upper.class)
        String code;
        @DiffField(value = "备注")
        String remark;
        @DiffField(value = "日期", dateFormat = "yyyy-MM-dd")
        Date date;
        @DiffField("金额")
        BigDecimal amount;
        @DiffField("标签")
        List<String> tags;
        @DiffField(value = "时间", dateFormat = "yyyy-MM-dd")
        List<Date> dates;
        @DiffField("明细")
        List<Item> items;
        @DiffListId
        @DiffField("关联")
        List<Item> refs;
        @DiffListSubToString
        @DiffField("文本")
        List<Item> texts;
        @DiffListUrlFile
        @DiffField("附件")
        List<File> files;
        @DiffField("属性")
        Map<String, String> attrs;
        @DiffField("数组")
        int[] numbers;
        /**
         * Has no DiffField, and its change from u to v is expected to be absent from the text.
         */
        String untracked;
    }

    /**
     * Each call builds an equal object, so o and n differ only where the test changes n.
     */
    private static Order order() {
        Order o = new Order();
        o.name = "a";
        o.way = 1;
        o.code = "x";
        o.remark = "r1";
        o.date = new Date(0);
        o.amount = new BigDecimal("1.0");
        o.tags = Arrays.asList("a", "b", "b");
        o.dates = Arrays.asList(new Date(0));
        o.items = Arrays.asList(new Item(1, "x"), new Item(2, "y"));
        o.refs = Arrays.asList(new Item(1, "x"));
        o.texts = Arrays.asList(new Item(1, "x"));
        o.files = Arrays.asList(new File(1, "f1", "http://h/1"));
        o.attrs = new HashMap<>();
        o.attrs.put("k", "v1");
        o.numbers = new int[]{1, 2};
        o.untracked = "u";
        return o;
    }

    @Test
    public void comparesEveryKindOfFieldAndGroupsUnderParentHeadings() {
        Order o = order();
        Order n = order();
        n.name = "b";
        // Each code is expected to be shown by its ClearanceWayTypeEnum text, not by the number.
        n.way = 2;
        n.code = "y";
        // The annotation has no converter, so the "remark" entry in the map applies: R2 is
        // lower-cased and the expected text shows r1-->r2.
        n.remark = "R2";
        // 86400000 ms is one day, so two days after Date(0) formats as 1970-01-03.
        n.date = new Date(86400000L * 2);
        // 1.0 and 1.00 differ only in scale, and no amount change is expected, so the values are
        // compared numerically.
        n.amount = new BigDecimal("1.00");
        // Duplicates count: one "b" of a,b,b matches, so a and the second b are removed, and c is
        // added.
        n.tags = Arrays.asList("b", "c");
        // Date(1000) formats the same as Date(0), so lists are compared after formatting, and only
        // 1970-01-04 is new.
        n.dates = Arrays.asList(new Date(1000), new Date(86400000L * 3));
        // Items pair by @DiffId: id 1 has its name change grouped under the item's own heading,
        // while id 3 is added and id 2 removed as whole rows.
        n.items = Arrays.asList(new Item(1, "x2"), new Item(3, "z"));
        // With @DiffListId only ids are compared, so the renamed item 1 is not reported and only 4
        // is added.
        n.refs = Arrays.asList(new Item(1, "q"), new Item(4, "w"));
        // With @DiffListSubToString elements are compared by toString, so 1:x to 1:q shows as a
        // delete plus an add.
        n.texts = Arrays.asList(new Item(1, "q"));
        n.files = Arrays.asList(new File(2, "f2", "http://h/2"));
        // A map entry change stays on the top line, because a "[key]" path keeps the parent path
        // of its field.
        n.attrs.put("k", "v2");
        // Arrays are compared by index: index 1 changes from 2 to 3, and index 2 is new, so it
        // shows as -->4.
        n.numbers = new int[]{1, 3, 4};
        n.untracked = "v";
        Map<String, DiffField.DiffValueConverter> converters = new HashMap<>();
        converters.put("remark", v -> v.toString().toLowerCase());

        String text = ObjectDiffLogger.compare(o, n, converters);

        assertEquals("<span>【订单[1]】</span><span>【名称】</span>a-->b，<span>【方式】</span>BC-->个人，"
                + "<span>【代码】</span>X-->Y，<span>【备注】</span>r1-->r2，<span>【日期】</span>1970-01-01-->1970-01-03，"
                + "<span>【属性】</span>v1-->v2，<span>【数组】</span>2-->3，<span>【数组】</span>-->4"
                + "<br><span>【标签】</span><span>【新增】</span>c，<span>【删除】</span>a，b"
                + "<br><span>【时间】</span><span>【新增】</span>1970-01-04"
                + "<br><span>【明细】</span><span>【新增】</span>id=3，名称=z，<span>【删除】</span>id=2，名称=y"
                + "<br><span>【明细[1]】</span><span>【名称】</span>x-->x2"
                + "<br><span>【关联】</span><span>【新增】</span>4"
                + "<br><span>【文本】</span><span>【新增】</span>1:q，<span>【删除】</span>1:x"
                + "<br><span>【附件】</span><span>【新增】</span><a href='http://h/2' target='_blank'>f2</a>，"
                + "<span>【删除】</span><a href='http://h/1' target='_blank'>f1</a>", text);
        // Both entry points must produce identical text.
        assertEquals(text, ObjectDiffLogger.compareByStringBuilder(o, n, converters).toString());
    }

    @Test
    public void equalObjectsGiveEmptyText() {
        // The converter map may be null, and equal objects give an empty string.
        assertEquals("", ObjectDiffLogger.compare(order(), order(), null));
    }

    @DiffLog("分组")
    public static class Groups {
        @DiffField("分组")
        Map<String, List<Item>> groups = new HashMap<>();
    }

    @Test
    public void compareByStringBuilderTurnsFailuresIntoText() {
        Groups o = new Groups();
        Groups n = new Groups();
        o.groups.put("g", Collections.singletonList(new Item(1, "x")));
        n.groups.put("g", new ArrayList<>(Collections.singletonList(new Item(1, "y"))));
        // Instead of throwing, the builder variant is expected to return text that starts with the
        // error prefix.
        assertTrue(ObjectDiffLogger.compareByStringBuilder(o, n, null).toString().startsWith("日志异常:"));
    }

    public static class Address {
        @DiffField("城市")
        String city;
        @DiffField("上级")
        Address parent;
    }

    @DiffLog("客户")
    public static class Customer {
        @DiffField("地址")
        Address address;
        @DiffField("账单地址")
        Address billAddress;
        @DiffField("明细")
        List<Item> items = Collections.emptyList();
        @DiffField("关联")
        List<Item> refs = Collections.emptyList();
    }

    @Test
    public void objectMetTwiceIsComparedEachTimeAndOnlyALoopIsCut() {
        Customer o = new Customer();
        o.address = new Address();
        o.address.city = "a";
        // Address points to itself, and billAddress shares the same object. Because visited marks
        // are copied per branch, the shared object is compared again under billAddress, and only
        // the self-link stops.
        o.address.parent = o.address;
        o.billAddress = o.address;
        Customer n = new Customer();
        n.address = new Address();
        n.address.city = "a";
        n.address.parent = n.address;
        n.billAddress = new Address();
        n.billAddress.city = "b";
        n.billAddress.parent = n.billAddress;
        // The refs change is asserted to show the walk carries on past the loops.
        n.refs = Collections.singletonList(new Item(3, "z"));

        String text = ObjectDiffLogger.compare(o, n, null);

        assertTrue(text, text.contains("【城市】</span>a-->b"));
        assertTrue(text, text.contains("【关联】</span><span>【新增】</span>id=3，名称=z"));
    }

    /**
     * Adds a field, so comparing it with a plain Address shows zip changing to empty.
     */
    public static class PostAddress extends Address {
        @DiffField("邮编")
        String zip;
    }

    @DiffLog("发货")
    public static class Shipment {
        @DiffField("地址")
        Address address;
        @DiffField("退货地址")
        Address returnAddress;
        @DiffField(value = "日子", dateFormat = "yyyy-MM-dd")
        Set<Date> days;
    }

    @Test
    public void dateSetsSubclassesAndAddedLoopsAreCompared() {
        Shipment o = new Shipment();
        PostAddress post = new PostAddress();
        post.city = "a";
        post.zip = "100";
        o.address = post;
        o.days = new HashSet<>(Collections.singleton(new Date(0)));
        Shipment n = new Shipment();
        n.address = new Address();
        n.address.city = "b";
        n.returnAddress = new Address();
        n.returnAddress.city = "c";
        n.returnAddress.parent = n.returnAddress;
        n.days = new HashSet<>(Collections.singleton(new Date(86400000L * 2)));

        String text = ObjectDiffLogger.compare(o, n, null);

        assertTrue(text, text.contains("【城市】</span>a-->b"));
        assertTrue(text, text.contains("【邮编】</span>100-->"));
        // A field that is null in the old object and a new looped object is expected as one whole
        // value, city=c, with no endless walk.
        assertTrue(text, text.contains("【退货地址】</span>-->城市=c"));
        // Set elements use the field's dateFormat, so the added day is shown as 1970-01-03.
        assertTrue(text, text.contains("【新增】</span>1970-01-03"));
    }
}

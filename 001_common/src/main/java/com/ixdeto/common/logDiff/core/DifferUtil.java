/*
 * Compares two collections of simple values as multisets, ignoring order, and reports what was
 * added and what was removed. compareCollectionsByBaseType either compares the raw values or
 * compares dates formatted with the field's DiffField pattern. The private worker then counts
 * occurrences with DifferCollectionUtil.frequencyMap, sorts and joins the differences, and emits
 * at most one ADD and one DELETE DiffResult under a nested context. compareCollectionsByString
 * runs the same count-and-report steps on string lists that are already prepared.
 */
package com.ixdeto.common.logDiff.core;

import com.ixdeto.common.logDiff.annotation.DiffField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * DiffUtil 的可能会用到的方法，从原先的DiffUtil中抽出来
 *
 */
public class DifferUtil {

    /**
     * 基础类型列表的比较-处理重复值和增删操作
     * @param oldColl 旧集合
     * @param newColl 新集合
     * @param context 比较上下文
     * @return 差异结果列表
     */
    public static List<DiffResult> compareCollectionsByBaseType(Collection<?> oldColl, Collection<?> newColl, DiffContext context, Class<?> elementType) {
        // context.getField() must be non-null here and in the worker, which also reads the field
        // name from it.
        DiffField diffField = context.getField().getAnnotation(DiffField.class);
        String dateFormat = null;
        if(diffField!=null) {
            dateFormat = diffField.dateFormat();
        }

        // Prints the element type to standard output on every call.
        DifferBaseUtil.output("elementType",elementType);
        //类型为时间类，有设置时间格式化值才进行格式化，否则就不用管继续往下走
        if(DifferBaseUtil.isDateTypeByClass(elementType) && dateFormat!=null && dateFormat.length() >0 ){
            //转成格式化后的字符串再比较
            List<String> oldList = DifferBaseUtil.dateTimeToStringList(oldColl,dateFormat);
            // The date path formats both collections, lists or sets, and compares the text. Two
            // dates that differ only below the pattern's precision therefore count as equal, e.g.
            // 10:00:01 and 10:00:59 with pattern yyyy-MM-dd HH:mm.
            List<String> newList = DifferBaseUtil.dateTimeToStringList(newColl,dateFormat);
            return compareCollectionsByBaseTypeSub(oldList,newList, String.class,context);
        }else{
            // Without a date pattern, values are compared by their own equals, so two Date objects
            // that differ by milliseconds count as a change.
            return compareCollectionsByBaseTypeSub(oldColl,newColl, elementType, context);
        }


    }

    /**
     * 基础类型列表的比较-处理重复值和增删操作
     * @param oldColl 旧集合
     * @param newColl 新集合
     * @param context 比较上下文
     * @return 差异结果列表
     */
    private static <T> List<DiffResult> compareCollectionsByBaseTypeSub(Collection<?> oldColl, Collection<?> newColl,
                                                                    Class<T>  elementType, DiffContext context) {
        // 1. 类型转换与过滤
        List<T> oldList = DifferCollectionUtil.toTypedList(oldColl,elementType);
        // Nulls and elements that are not of elementType are dropped before counting, so they
        // never appear in the result.
        List<T> newList = DifferCollectionUtil.toTypedList(newColl,elementType);

        // 2. 频次统计
        Map<T, Integer> oldFreq = DifferCollectionUtil.frequencyMap(oldList);
        Map<T, Integer> newFreq = DifferCollectionUtil.frequencyMap(newList);

        // 3. 计算删除/新增
        List<T> removed = new ArrayList<>();
        // Each value is added to removed once for every drop in its count. Example: old [a, a, b]
        // and new [a, c] give oldFreq {a=2, b=1} and newFreq {a=1, c=1}, so removed is [a, b].
        for (Map.Entry<T, Integer> entry : oldFreq.entrySet()) {
            T item = entry.getKey();
            int oldCount = entry.getValue();
            int newCount = newFreq.getOrDefault(item, 0);
            if (oldCount > newCount) {
                for (int i = 0; i < (oldCount - newCount); i++) {
                    removed.add(item);
                }
            }
        }

        List<T> added = new ArrayList<>();
        // Mirror of the loop above; in the same example, added is [c].
        for (Map.Entry<T, Integer> entry : newFreq.entrySet()) {
            T item = entry.getKey();
            int newCount = entry.getValue();
            int oldCount = oldFreq.getOrDefault(item, 0);
            if (newCount > oldCount) {
                for (int i = 0; i < (newCount - oldCount); i++) {
                    added.add(item);
                }
            }
        }

        // 4. 生成结果
        List<DiffResult> results = new ArrayList<>();

        if(added.size() >0) {
            // HashMap iteration order is unspecified, so values are sorted to keep the text
            // stable; types that are not Comparable keep the map order.
            added = DifferCollectionUtil.dynamicSort(added,elementType);
            String strAdd = DifferCollectionUtil.joinList(added,DifferBaseUtil.getSeparator());

            // A nested context under the collection field is labelled "新增", so the added text
            // appears as its own entry; in the example its new value is "c".
            DiffContext itemContext = context.enterNested(context.getField().getName(), context.getFieldName(),context.getField());
            itemContext.setFieldName("新增");
            // createResult turns the null old value into "", which keeps the pair different, so
            // one result is produced.
            results.addAll(DifferBaseUtil.createResult(itemContext, null, strAdd, DiffResult.ChangeType.ADD));

        }
        if(removed.size() >0) {
            removed = DifferCollectionUtil.dynamicSort(removed,elementType);
            String strRemoved = DifferCollectionUtil.joinList(removed,DifferBaseUtil.getSeparator());

            // Same nested path, labelled "删除"; in the example the old value is "a，b".
            DiffContext itemContext = context.enterNested(context.getField().getName(), context.getFieldName(),context.getField());
            itemContext.setFieldName("删除");
            results.addAll(DifferBaseUtil.createResult(itemContext, strRemoved, null, DiffResult.ChangeType.DELETE));


        }

        return results;
    }

    /**
     * 基础类型列表的比较-只处理增删操作
     */
    public static List<DiffResult> compareCollectionsByString(List<String> oldList, List<String> newList, DiffContext context) {
        // 1. 频次统计
        Map<String, Integer> oldFreq = DifferCollectionUtil.frequencyMap(oldList);
        // Both lists must be non-null because frequencyMap iterates them, and null strings are
        // skipped. Unlike the worker above, no type filtering or date formatting is applied.
        Map<String, Integer> newFreq = DifferCollectionUtil.frequencyMap(newList);

        // 2. 计算删除/新增
        List<String> removed = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : oldFreq.entrySet()) {
            String item = entry.getKey();
            int oldCount = entry.getValue();
            int newCount = newFreq.getOrDefault(item, 0);
            if (oldCount > newCount) {
                for (int i = 0; i < (oldCount - newCount); i++) {
                    removed.add(item);
                }
            }
        }

        List<String> added = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : newFreq.entrySet()) {
            String item = entry.getKey();
            int newCount = entry.getValue();
            int oldCount = oldFreq.getOrDefault(item, 0);
            if (newCount > oldCount) {
                for (int i = 0; i < (newCount - oldCount); i++) {
                    added.add(item);
                }
            }
        }

        // 3. 生成结果
        List<DiffResult> results = new ArrayList<>();

        if(added.size() >0) {
            // Sorts only this local added list in place; the input lists are not changed.
            DifferCollectionUtil.sortAscending(added);
            String strAdd = DifferCollectionUtil.joinList(added,DifferBaseUtil.getSeparator());

            DiffContext itemContext = context.enterNested(context.getField().getName(), context.getFieldName(),context.getField());
            itemContext.setFieldName("新增");
            results.addAll(DifferBaseUtil.createResult(itemContext, null, strAdd, DiffResult.ChangeType.ADD));

        }
        if(removed.size() >0) {
            DifferCollectionUtil.sortAscending(removed);
            String strRemoved = DifferCollectionUtil.joinList(removed,DifferBaseUtil.getSeparator());

            DiffContext itemContext = context.enterNested(context.getField().getName(), context.getFieldName(),context.getField());
            itemContext.setFieldName("删除");
            results.addAll(DifferBaseUtil.createResult(itemContext, strRemoved, null, DiffResult.ChangeType.DELETE));


        }

        return results;
    }


}

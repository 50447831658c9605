/*
 * Static collection helpers for the diff code. They filter out nulls, type and sort lists, count
 * occurrences, join values into text, and key objects by their DiffId value through
 * DifferBaseUtil.getIdValue. The frequency, typing, sorting and joining helpers together turn two
 * value collections into sorted added/removed text, as DifferUtil does. No state is kept.
 */
package com.ixdeto.common.logDiff.core;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * DiffUtil 集合相关工具类
 *
 */
public class DifferCollectionUtil {

    /**
     * 往List 里面加内容，空内容不加入
     * @param list
     * @param item
     */
    public static void addList(List<String> list,String item){
        // Null or empty items are skipped; a null list is reported on standard output instead of
        // throwing.
        if(item ==null || item.length() ==0){
            return ;
        }
        if(list ==null){
            System.out.println("ERROR list is null");
            return ;
        }
        list.add(item);
    }

    /**
     * 去除集合中的null元素
     */
    public static List<Object> removeNulls(Collection<?> oldColl) {
        // Always returns a new list; a null collection throws NullPointerException.
        return oldColl.stream()
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * 获取List字段的元素类型
     * @param field 字段
     * @return 元素类型
     */
    @SuppressWarnings("unchecked")
    public static <T> Class<T> getListElementType(Field field) {
        // Examples: List<String> gives String and List<? extends Number> gives Number, while a raw
        // List, List<T> or List<List<String>> falls back to Object.
        Type genericType = field.getGenericType();
        if (!(genericType instanceof ParameterizedType)) {
            return (Class<T>) Object.class;
        }

        ParameterizedType paramType = (ParameterizedType) genericType;
        Type[] actualTypeArgs = paramType.getActualTypeArguments();
        if (actualTypeArgs.length == 0) {
            return (Class<T>) Object.class;
        }

        Type typeArg = actualTypeArgs[0];
        if (typeArg instanceof Class) {
            return (Class<T>) typeArg;
        }

        if (typeArg instanceof WildcardType) {
            Type[] upperBounds = ((WildcardType) typeArg).getUpperBounds();
            if (upperBounds.length > 0 && upperBounds[0] instanceof Class) {
                return (Class<T>) upperBounds[0];
            }
        }

        return (Class<T>) Object.class;
    }

    /**
     * 将集合按id值生成Map集合数据
     * @param collection
     * @return
     */
    public static Map<Object, Object> collectionToMap(Collection<?> collection,List<Object> notIdList){
        // Items are keyed by their DiffId value, and with duplicate ids the later item replaces
        // the earlier one. notIdList must be non-null whenever an item has no id; null items are
        // skipped.
        Map<Object, Object> map = new HashMap<>();
        if(collection==null || collection.isEmpty()){
            return map;
        }

        for(Object item : collection){
            if(item ==null){
                continue;
            }
            Object id = DifferBaseUtil.getIdValue(item);
            //没有id的数据,放入 notIdList
            if(id !=null) {
                map.put(id, item);
            }else{
                notIdList.add(item);
            }
        }
        return map;
    }

    /**
     * 创建类型安全的List
     * @param elementType 元素类型
     * @return 类型安全的List
     */
    public static <T> List<T> createTypedList(Class<T> elementType) {
        // The class argument only fixes the generic type; the result is always a new empty
        // ArrayList.
        return new ArrayList<>();
    }

    /**
     * 将集合转换为频次统计Map
     * @param coll 输入集合
     * @return 元素频次统计Map
     */
    public static <T> Map<T, Integer> frequencyMap(Collection<T> coll) {
        Map<T, Integer> map = new HashMap<>();
        for (T item : coll) {
            if (item == null) {
                continue; // 跳过null值
            }
            // Counts by equals and hashCode, e.g. [a, a, b] gives {a=2, b=1}; a null collection
            // throws NullPointerException.
            map.merge(item, 1, Integer::sum);
        }
        return map;
    }


    /**
     * 类型安全的集合转换方法
     * @param collection 源集合
     * @param type 目标类型
     * @return 类型安全的List
     */
    public static <T> List<T> toTypedList(Collection<?> collection, Class<T> type) {
        if (collection == null) {
            return Collections.emptyList();
        }
        
        // isInstance drops nulls and elements of other types, and it matches nothing when type is
        // a primitive class such as int.class.
        return collection.stream()
            .filter(e -> type.isInstance(e))
            .map(e -> type.cast(e))
            .collect(Collectors.toList());
    }
    /**
     * 安全排序方法，适用于基础类型的List
     * @param list 待排序的List
     * @param <T> 必须继承Comparable接口
     */
    public static <T extends Comparable<? super T>> void sortAscending(List<T> list) {
        if (list == null || list.size() <= 1) {
            return;
        }
        // Sorts the given list in place by natural order.
        Collections.sort(list);
    }

    /**
     * 安全排序方法 - 动态类型检测
     */
    public static <T> List<T> dynamicSort(List<T> list, Class<T> type) {
        if (list == null || list.isEmpty()) {
            return list;
        }
        
        // 如果元素实现了Comparable接口
        if (Comparable.class.isAssignableFrom(type)) {
            // Comparable types give a new sorted list without nulls, while other types return the
            // same list unsorted, so callers must use the returned value.
            return list.stream()
                    .filter(Objects::nonNull)
                    .sorted()
                    .collect(Collectors.toList());
        }
        
        // 如果不是可比较类型,保持原顺序
        return list;
    }

    /**
     * 安全拼接方法
     */
    public static <T> String joinList(List<T> list, String delimiter) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        
        // Nulls are dropped, so they leave no empty slot between delimiters; e.g. [1, null, 2]
        // with "，" gives "1，2".
        return list.stream()
                .filter(Objects::nonNull)
                .map(String::valueOf)
                .collect(Collectors.joining(delimiter));
    }
    
    /**
     * 安全的ArrayList转换方法
     */
    public static List<String> toStringList(List<Object> list) {
        if (list == null || list.isEmpty()) {
            return Collections.emptyList();
        }
        
        // Unlike toTypedList, every non-null element is kept and converted with toString; null or
        // empty input gives an immutable empty list.
        return list.stream()
                .filter(Objects::nonNull)
                .map(Object::toString)
                .collect(Collectors.toList());
    }
}

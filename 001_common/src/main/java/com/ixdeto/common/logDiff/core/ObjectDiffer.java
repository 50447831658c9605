/*
 * Computes a list of DiffResult entries that describe how two objects differ, and renders values
 * as display text for those entries. compare is the public entry point: it returns nothing unless
 * each non-null side passes DifferBaseUtil.hasDiffLogAndFieldAnnotation and both sides share a
 * class, and then it hands off to compareSub. compareSub sorts the pair by kind and sends maps,
 * collections, arrays and plain objects to helpers, which call compareSub again for each entry,
 * element or field with a child DiffContext. The DiffContext carries the path, the current field,
 * display names, custom converters and the visited marks. formatValue can call back into
 * compareCollections, so a whole list shown as added or removed uses the same text as per-item
 * diffs.
 */
package com.ixdeto.common.logDiff.core;

import com.alibaba.fastjson.JSON;
import com.ixdeto.common.logDiff.annotation.DiffField;
import com.ixdeto.common.logDiff.annotation.DiffListId;
import com.ixdeto.common.logDiff.annotation.DiffListSubToString;
import com.ixdeto.common.logDiff.annotation.DiffListUrlFile;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * 对象差异比较核心引擎
 */
public class ObjectDiffer {


    /**
     * 比较两个对象的差异
     * @param oldObj 旧对象
     * @param newObj 新对象
     * @param context 比较上下文
     * @return 差异结果列表
     */
    public static List<DiffResult> compare(Object oldObj, Object newObj, DiffContext context) {
        DifferBaseUtil.output("compare,context",context);
        List<DiffResult> results = new ArrayList<>();
        
        // 处理null值
        if (oldObj == null && newObj == null) {
            // Two nulls mean nothing changed, so the result is an empty list rather than null.
            return results;
        }
        
        // When one side is null, only the other side's class is checked. For example, old null and
        // new annotated passes through, and compareSub reports it as an ADD.
        if (oldObj != null && !DifferBaseUtil.hasDiffLogAndFieldAnnotation(oldObj.getClass())) {
            return results;
        }
        
        if (newObj != null && !DifferBaseUtil.hasDiffLogAndFieldAnnotation(newObj.getClass())) {
            return results;
        }
        
        // Objects of different classes are not compared field by field. They produce no results at
        // all.
        if (oldObj != null && newObj != null && !oldObj.getClass().equals(newObj.getClass())) {
            return results;
        }
        
        return compareSub(oldObj, newObj, context);
    }

    /**
     * Does the recursive work without the annotation checks in compare, so nested values of any
     * type can be compared. Each call returns a fresh list that the caller merges into its own
     * results.
     */
    public static List<DiffResult> compareSub(Object oldObj, Object newObj, DiffContext context) {
        DifferBaseUtil.output("compareSub,context",context);

        List<DiffResult> results = new ArrayList<>();

        // 处理null值
        if (oldObj == null && newObj == null) {
            return results;
        }
        
        // Passes isNew=true so that a collection value is rendered through formatValueByCollection
        // as its list of added items, not just a count.
        if (oldObj == null && newObj != null) {
            results.addAll(DifferBaseUtil.createResult(context, null, formatValue(newObj,true,context),
                    DiffResult.ChangeType.ADD));
            return results;
        }

        // Passes isNew=false, so a collection value that disappeared is rendered as its list of
        // removed items.
        if (oldObj != null && newObj == null) {
            results.addAll(DifferBaseUtil.createResult(context, formatValue(oldObj,false,context), null,
                    DiffResult.ChangeType.DELETE));
            return results;
        }
        
        // From here both sides are non-null, and the class of the old side decides how the pair is
        // dispatched.
        Class<?> clazz = oldObj.getClass();
        
        // 处理基本类型
        if (DifferBaseUtil.isSimpleType(clazz)) {
            
            DifferBaseUtil.output("isSimpleType,oldObj",oldObj);
            
            // Simple values are compared with equals first. BigDecimal needs the extra compareTo
            // check because equals also compares scale: 1.0 and 1.00 are not equal, but compareTo
            // returns 0, so no change is reported.
            if (!Objects.equals(oldObj, newObj)) {
                // 特殊处理BigDecimal类型
                if (DifferBaseUtil.isBigDecimal(oldObj) && DifferBaseUtil.isBigDecimal(newObj)) {
                    BigDecimal oldBig = (BigDecimal) oldObj;
                    BigDecimal newBig = (BigDecimal) newObj;
                    if (oldBig.compareTo(newBig) == 0) {
                        return results; // 数值相等，没有差异
                    }
                }
                
                // isNew is null here, so a collection value would be shown only as a count such as
                // "[3 items]".
                results.addAll(DifferBaseUtil.createResult(context, formatValue(oldObj,null,context), formatValue(newObj,null,context),
                        DiffResult.ChangeType.UPDATE));
            }
            return results;
        }

        // 检查循环引用
        if (context.isVisited(oldObj)) {
            System.out.println("ERROR=检测到循环引用");
            return results;
        }
        // The mark is set before dispatching, so any nested value that leads back to this object
        // hits the check above.
        context.markVisited(oldObj);
        
        // 处理Map类型
        if (oldObj instanceof Map) {
            results.addAll(compareMaps((Map<?, ?>) oldObj, (Map<?, ?>) newObj, context));
            return results;
        }
        
        // 处理Collection类型
        if (oldObj instanceof Collection) {
            results.addAll(compareCollections((Collection<?>) oldObj, (Collection<?>) newObj, context));
            return results;
        }
        
        // 处理数组类型
        if (clazz.isArray()) {
            results.addAll(compareArrays(oldObj, newObj, context));
            return results;
        }
        
        // 处理普通对象类型
        results.addAll(compareObjects(oldObj, newObj, context));
        return results;
    }
    
    /**
     * 比较Map
     */
    private static List<DiffResult> compareMaps(Map<?, ?> oldMap, Map<?, ?> newMap, DiffContext context) {
        List<DiffResult> results = new ArrayList<>();
        
        // Uses the union of keys, so a key found on one side only gets a null on the other and
        // turns into an ADD or DELETE in compareSub. A null key is labelled "null" in the path.
        Set<Object> allKeys = new HashSet<>();
        allKeys.addAll(oldMap.keySet());
        allKeys.addAll(newMap.keySet());
        
        for (Object key : allKeys) {
            String keyStr = key != null ? key.toString() : "null";
            Object oldVal = oldMap.get(key);
            Object newVal = newMap.get(key);
            
            // The child path segment is "[key]". The parent name is carried over, and no Field is
            // attached.
            DiffContext childContext = context.enterNested("[" + keyStr + "]",context.getParentName(),null);
            results.addAll(compareSub(oldVal, newVal, childContext));
        }
        
        return results;
    }
    
    /**
     * 比较Collection
     */
    private static List<DiffResult> compareCollections(Collection<?> oldColl, Collection<?> newColl,
                                                        DiffContext context) {
        DifferBaseUtil.output("compareCollections,context",context);
        List<DiffResult> results = new ArrayList<>();

        // Null elements are dropped from both sides first, so later steps such as obj.toString()
        // and the id lookups never see a null element.
        oldColl = DifferCollectionUtil.removeNulls(oldColl);
        newColl = DifferCollectionUtil.removeNulls(newColl);


        // The element type is read from the Field stored in the context. Lists of simple element
        // types skip all the per-object logic below.
        Class<?> elementType = DifferCollectionUtil.getListElementType(context.getField());
        if (elementType != null && DifferBaseUtil.isSimpleType(elementType)) {
            // 如果是基础类型，直接比较
            return DifferUtil.compareCollectionsByBaseType(oldColl, newColl, context, elementType);
        }

        // 按ID或toString()将元素转为字符串列表后比较
        DiffListId diffListId = context.getField().getAnnotation(DiffListId.class);
        DiffListSubToString diffListSubToString = context.getField().getAnnotation(DiffListSubToString.class);
        boolean isString = (diffListId != null || diffListSubToString != null);
        if (isString) {
            List<String> listOld = new ArrayList<>();
            List<String> listNew = new ArrayList<>();

            for (Object obj : oldColl) {
                if (diffListId != null) {
                    // 按ID进行比较
                    DifferCollectionUtil.addList(listOld, DifferBaseUtil.getDiffIdValue(obj));
                } else if (diffListSubToString != null) {
                    // 按对象toString()进行比较
                    DifferCollectionUtil.addList(listOld, obj.toString());
                }
            }

            for (Object obj : newColl) {
                if (diffListId != null) {
                    // 按ID进行比较
                    DifferCollectionUtil.addList(listNew, DifferBaseUtil.getDiffIdValue(obj));
                } else if (diffListSubToString != null) {
                    // 按对象toString()进行比较
                    DifferCollectionUtil.addList(listNew, obj.toString());
                }
            }

            //直接比较字符集合
            results.addAll(DifferUtil.compareCollectionsByString(listOld, listNew, context));
            return results;
        }

        // 文件URL列表：新增/删除的元素合并为一条结果
        DiffListUrlFile diffUrlFile = context.getField().getAnnotation(DiffListUrlFile.class);
        // With DiffListUrlFile, elements are not reported one by one. Their URL values are
        // gathered into listAdd and listDel and merged into at most one ADD and one DELETE result.
        boolean specialProcess = (diffUrlFile != null);
        List<String> listAdd = new ArrayList<>();
        List<String> listDel = new ArrayList<>();

        //加到这里面的数据表示:不能直接识别一个唯一的id进行比较的对象
        List<Object> oldNotIdList = new ArrayList<>();
        List<Object> newNotIdList = new ArrayList<>();

        // 因为要合并，所以单独列出 add/delete，类型的修改在最后
        List<DiffResult> tempsAdd = new ArrayList<>();
        // Separate buckets fix the output order as adds, then deletes, then modifications,
        // whatever order the ids are visited in.
        List<DiffResult> tempsDel = new ArrayList<>();
        List<DiffResult> tempsModify = new ArrayList<>();

        // 按ID进行比较
        Map<Object, Object> oldMap = DifferCollectionUtil.collectionToMap(oldColl,oldNotIdList);
        Map<Object, Object> newMap = DifferCollectionUtil.collectionToMap(newColl,newNotIdList);

        // Skipped when neither side produced a keyed entry, for example when every element lacks
        // an id.
        if (!(oldMap.isEmpty() && newMap.isEmpty())) {
            Set<Object> allIds = new HashSet<>();
            allIds.addAll(oldMap.keySet());
            allIds.addAll(newMap.keySet());

            // The HashSet gives no fixed iteration order, so the order of results inside each
            // bucket can vary between runs.
            for (Object id : allIds) {
                Object oldItem = oldMap.get(id);
                Object newItem = newMap.get(id);

                // 获取当前对象的ID用于显示
                String identifier = oldItem != null ? DifferBaseUtil.getIdDisplayValue(oldItem,true)
                        : newItem != null ? DifferBaseUtil.getIdDisplayValue(newItem,true) : "null";

                //新增
                if (oldItem == null && newItem != null) {
                    // 处理新增的元素
                    if (specialProcess) {
                        if (diffUrlFile != null) {
                            DifferCollectionUtil.addList(listAdd, DifferBaseUtil.getDiffUrlFileValue(newItem));
                        }
                        continue;
                    }

                    // Each added item gets its own context labelled "新增", and its full formatted
                    // value becomes the new value of the result.
                    DiffContext itemContext = context.enterCollectionItem("",identifier,context.getFieldName(),true);
                    itemContext.setFieldName("新增");

                    List<DiffResult> temps = DifferBaseUtil.createResult(itemContext, null,
                            formatValue(newItem,null,itemContext), DiffResult.ChangeType.ADD);
                    tempsAdd.addAll(temps);

                }
                //删除
                else if (oldItem != null && newItem == null) {
                    // 处理删除的元素
                    if (specialProcess) {
                        if (diffUrlFile != null) {
                            DifferCollectionUtil.addList(listDel, DifferBaseUtil.getDiffUrlFileValue(oldItem));
                        }
                        continue;
                    }


                    // A removed item is reported the same way, labelled "删除", with its formatted
                    // value as the old value.
                    DiffContext itemContext = context.enterCollectionItem("",identifier,context.getFieldName(),true);
                    itemContext.setFieldName("删除");

                    List<DiffResult> temps = DifferBaseUtil.createResult(itemContext,
                            formatValue(oldItem,null,itemContext), null, DiffResult.ChangeType.DELETE);
                    tempsDel.addAll(temps);


                }
                //修改
                else if (oldItem != null && newItem != null) {

                    // 文件URL列表只记录新增/删除，忽略修改
                    if (specialProcess) {
                        continue;
                    }

                    // 修改的要走到修改分支中
                    DiffContext itemContext = context.enterCollectionItem("",identifier,"修改",false);

                    DifferBaseUtil.output("AAAAA",itemContext.getParentName());

                    List<DiffResult> listTemp = compareSub(oldItem, newItem, itemContext);
                    tempsModify.addAll(listTemp);

                }
            }
        }

        // 以下无ID的对象，旧的按删除处理，新的按新增处理
        //旧不带ID
        for (Object oldItem : oldNotIdList){
            if (specialProcess) {
                if (diffUrlFile != null) {
                    DifferCollectionUtil.addList(listDel, DifferBaseUtil.getDiffUrlFileValue(oldItem));
                }
                continue;
            }

            // 获取当前对象的ID用于显示
            String identifier = DifferBaseUtil.getIdDisplayValue(oldItem,true);

            DiffContext itemContext = context.enterCollectionItem("",identifier,context.getFieldName(),true);
            itemContext.setFieldName("删除");

            List<DiffResult> temps = DifferBaseUtil.createResult(itemContext, formatValue(oldItem,null,itemContext), null,
                    DiffResult.ChangeType.DELETE);
            tempsDel.addAll(temps);
        }

        //新不带ID
        for (Object newItem : newNotIdList){
            if (specialProcess) {
                if (diffUrlFile != null) {
                    DifferCollectionUtil.addList(listAdd, DifferBaseUtil.getDiffUrlFileValue(newItem));
                }
                continue;
            }

            // 获取当前对象的ID用于显示
            String identifier = DifferBaseUtil.getIdDisplayValue(newItem,true);

            DiffContext itemContext = context.enterCollectionItem("",identifier,context.getFieldName(),true);
            itemContext.setFieldName("新增");

            List<DiffResult> temps = DifferBaseUtil.createResult(itemContext, null, formatValue(newItem,null,itemContext),
                    DiffResult.ChangeType.ADD);
            tempsAdd.addAll(temps);
        }

        // 合并，并直接添加到 results中
        if (listAdd.size() > 0) {
            DifferCollectionUtil.sortAscending(listAdd);
            DiffContext itemContext = context.enterNested(context.getField().getName(),context.getFieldName(),context.getField());
            itemContext.setFieldName("新增");
            List<DiffResult> temps = DifferBaseUtil.createResult(itemContext, null, String.join(DifferBaseUtil.getSeparator(), listAdd), DiffResult.ChangeType.ADD);
            results.addAll(temps);
        }

        // 合并，并直接添加到 results中
        if (listDel.size() > 0) {
            DifferCollectionUtil.sortAscending(listDel);
            DiffContext itemContext = context.enterNested(context.getField().getName(),context.getFieldName(),context.getField());
            itemContext.setFieldName("删除");
            List<DiffResult> temps = DifferBaseUtil.createResult(itemContext, String.join(DifferBaseUtil.getSeparator(), listDel), null, DiffResult.ChangeType.DELETE);
            results.addAll(temps);
        }

        // 按新增、删除、修改的顺序加入结果
        results.addAll(tempsAdd);
        results.addAll(tempsDel);
        results.addAll(tempsModify);


        return results;
    }

    /**
     * 比较数组
     */
    private static List<DiffResult> compareArrays(Object oldArray, Object newArray, DiffContext context) {
        // Compares by position. For example, with an old length of 3 and a new length of 2, index
        // 2 is compared with null and reported as a DELETE at "[2]".
        List<DiffResult> results = new ArrayList<>();
        
        int oldLength = Array.getLength(oldArray);
        int newLength = Array.getLength(newArray);
        int maxLength = Math.max(oldLength, newLength);
        
        for (int i = 0; i < maxLength; i++) {
            Object oldItem = i < oldLength ? Array.get(oldArray, i) : null;
            Object newItem = i < newLength ? Array.get(newArray, i) : null;
            
            DiffContext itemContext = context.enterNested("[" + i + "]",context.getParentName(),null);
            results.addAll(compareSub(oldItem, newItem, itemContext));
        }
        
        return results;
    }

    /**
     * Reads every field from getAllFields of the old object's class that passes
     * isAnnotationPresent. It converts both values if needed, then recurses through compareSub
     * with a child context that holds the Field.
     */
    private static List<DiffResult> compareObjects(Object oldObj, Object newObj, DiffContext context) {
        DifferBaseUtil.output("compareObjects,context=",context);

        List<DiffResult> results = new ArrayList<>();
        Class<?> clazz = oldObj.getClass();
        String parentName = DifferBaseUtil.getParentName(oldObj,newObj,context);
        // 遍历所有字段
        for (Field field : DifferBaseUtil.getAllFields(clazz)) {
            // 过滤掉不需要对比的字段
            if (!DifferBaseUtil.isAnnotationPresent(field)) {
                continue;
            }
            
            // Needed to read private fields through reflection.
            field.setAccessible(true);
            try {
                Object oldValue = field.get(oldObj);
                // A field that the new object's class lacks, as when old and new are different
                // subclasses, reads as null there.
                Object newValue = field.getDeclaringClass().isInstance(newObj) ? field.get(newObj) : null;

                // 应用自定义转换器（优先级：上下文配置 > DiffField注解转换器）
                String fieldPath = context.getCurrentPath().isEmpty() ?
                        field.getName() : context.getCurrentPath() + "." + field.getName();
                DiffField.DiffValueConverter customConverter = context.getCustomConverter(fieldPath, field.getName());
                if (customConverter != null) {
                    // Converters are applied only to non-null values, so a null side stays null
                    // and compareSub can still report ADD or DELETE.
                    oldValue = oldValue != null ? customConverter.convert(oldValue) : null;
                    newValue = newValue != null ? customConverter.convert(newValue) : null;
                } else {
                    // 检查字段是否有DiffField注解，如果有则应用其配置
                    DiffField diffField = field.getAnnotation(DiffField.class);
                    if (diffField != null) {
                        // 优先检查enumClass配置
                        if (diffField.enumClass() != Void.class && diffField.enumClass().isEnum()) {
                            oldValue = oldValue != null ? DifferBaseUtil.convertEnumCodeToName(diffField.enumClass(), oldValue) : null;
                            newValue = newValue != null ? DifferBaseUtil.convertEnumCodeToName(diffField.enumClass(), newValue) : null;
                        } else if (diffField.converter() != DiffField.DiffValueConverter.class) {
                            // 如果有自定义转换器，应用转换
                            try {
                                // A new converter is built through its no-arg constructor for
                                // every field visit. If construction fails, both values are left
                                // unconverted and the comparison goes on.
                                DiffField.DiffValueConverter converter = diffField.converter()
                                        .getDeclaredConstructor().newInstance();
                                oldValue = oldValue != null ? converter.convert(oldValue) : null;
                                newValue = newValue != null ? converter.convert(newValue) : null;
                            } catch (Exception e) {
                                //忽略转换错误，使用原值
                                System.out.println("ERROR=Converter创建失败: " + e.getMessage());
                            }
                        } else if (DifferBaseUtil.isDateType(oldValue) || DifferBaseUtil.isDateType(newValue)) {
                            // 日期类型格式化
                            String dateFormat = diffField.dateFormat();
                            oldValue = oldValue != null ? DifferBaseUtil.formatDateValue(oldValue, dateFormat) : null;
                            newValue = newValue != null ? DifferBaseUtil.formatDateValue(newValue, dateFormat) : null;
                        }
                    }
                }

                // 获取字段的显示名称
                String fieldName = DifferBaseUtil.getFieldName(field);

                System.out.println("context.enterNested,fieldName="+field.getName()+",parentName="+parentName);
                // 创建新的上下文并递归比较
                DiffContext childContext = context.enterNested(field.getName(),parentName, field);
                // 设置字段显示名称
                childContext.setFieldName(fieldName);
                List<DiffResult> fieldResults = compareSub(oldValue, newValue, childContext);
                // 设置字段名（如果子上下文中没有设置）
                for (DiffResult result : fieldResults) {
                    if (result.getFieldName() == null || result.getFieldName().isEmpty()) {
                        result.setFieldName(fieldName);
                    }
                }

                results.addAll(fieldResults);
                
            } catch (IllegalAccessException e) {
                // 跳过无法访问的字段
                continue;
            }
        }
        
        return results;
    }

    /**
     * Renders a collection for ADD or DELETE display. Null or empty gives null, and isNew null
     * gives a count. Otherwise the collection is diffed against an empty list, and if that yields
     * exactly one result, such as the single merged entry for a DiffListUrlFile field, that
     * result's value is the text. In every other case it falls back to "[n items]".
     */
    private static String formatValueByCollection(Object value,Boolean isNew, DiffContext context) {
        if (value == null) {
            return null;
        }
        if (!(value instanceof Collection)) {
            return "该对象不是一个集合";
        }

        if ( ((Collection<?>) value).size() == 0 ) {
            return null;
        }

        if (isNew==null){
            return "[" + ((Collection<?>) value).size() + " items]";
        }

        // 与空集合比较，得到整个集合作为新增或删除时的显示值
        Collection<?> temp = Collections.emptyList();
        List<DiffResult> results= null;
        // With isNew true every element looks added, and with isNew false every element looks
        // removed.
        if (isNew){
            results = compareCollections(temp, (Collection<?>) value, context);
        }else {
            results = compareCollections((Collection<?>) value, temp, context);
        }

        if (results != null && results.size() == 1) {
            if (isNew) {
                return results.get(0).getNewValue();
            }else {
                return results.get(0).getOldValue();
            }
        }else {
            return "[" + ((Collection<?>) value).size() + " items]";
        }
    }

    /**
     * 格式化值用于显示
     */
    public static String formatValue(Object value,Boolean isNew, DiffContext context) {
        // Unlike formatValueByCollection, a null value becomes an empty string here.
        if (value == null) {
            return "";
        }
        
        // 避免toString
        if (value instanceof String) {
            return (String) value;
        }
        
        // 处理集合类型
        if (value instanceof Collection) {
            return formatValueByCollection(value,isNew,context);
        }
        // 处理数组类型
        if (value.getClass().isArray()) {
            // Arrays and maps are summarized by size only. For example, a two-entry map shows as
            // "{2 entries}".
            return "[" + Array.getLength(value) + " items]";
        }
        
        // 处理Map类型
        if (value instanceof Map) {
            return "{" + ((Map<?, ?>) value).size() + " entries}";
        }
        
        // 处理有日志字段的对象类型
        Class<?> clazz = value.getClass();
        // For objects that are not simple types, builds "displayName=value" pairs from the
        // annotated, non-null fields, joined by the separator. If no field yields text, it falls
        // through to toString().
        if (!DifferBaseUtil.isSimpleType(clazz)) {
            // An object that is already being formatted further up gives no text, so a loop back
            // to an ancestor ends here.
            if (context.isVisited(value)) {
                return "";
            }
            context.markVisited(value);
            StringBuilder sb = new StringBuilder();
            boolean hasAnnotatedField = false;
            
            for (Field field : DifferBaseUtil.getAllFields(clazz)) {
                // 过滤掉不需要对比的字段
                if (!DifferBaseUtil.isAnnotationPresent(field)) {
                    continue;
                }
                
                field.setAccessible(true);
                try {
                    Object obj = field.get(value);

                    // Null fields are left out of the text entirely.
                    if (obj == null) {
                        continue;
                    }

                    // 应用自定义转换器（优先级：上下文配置 > DiffField注解转换器）
                    String fieldPath = context.getCurrentPath().isEmpty() ?
                            field.getName() : context.getCurrentPath() + "." + field.getName();
                    // The converter rules follow the same priority as in compareObjects: context
                    // converter first, then DiffField enumClass, converter and date format.
                    DiffField.DiffValueConverter customConverter = context.getCustomConverter(fieldPath, field.getName());
                    if (customConverter != null) {
                        obj = obj != null ? customConverter.convert(obj) : null;
                    } else {
                        // 检查字段是否有DiffField注解，如果有则应用其配置
                        DiffField diffField = field.getAnnotation(DiffField.class);

                        if (diffField != null) {
                            // 优先检查enumClass配置
                            if (diffField.enumClass() != Void.class && diffField.enumClass().isEnum()) {
                                obj = obj != null ? DifferBaseUtil.convertEnumCodeToName(diffField.enumClass(), obj) : null;
                            } else if (diffField.converter() != DiffField.DiffValueConverter.class) {
                                // 如果有自定义转换器，应用转换
                                try {
                                    DiffField.DiffValueConverter converter = diffField.converter()
                                            .getDeclaredConstructor().newInstance();
                                    obj = obj != null ? converter.convert(obj) : null;
                                } catch (Exception e) {
                                    //忽略转换错误，使用原值
                                    System.out.println("ERROR=Converter创建失败: " + e.getMessage());
                                }
                            } else if (DifferBaseUtil.isDateType(obj)) {
                                // 日期类型格式化
                                String dateFormat = diffField.dateFormat();
                                obj = obj != null ? DifferBaseUtil.formatDateValue(obj, dateFormat) : null;
                            } else {
                                // Only fields with DiffField and no enum, converter or date rule
                                // reach this branch. A nested non-simple value is formatted
                                // recursively with an empty parent name, and the caller's isNew is
                                // passed down.
                                Class<?> clazzSub = obj.getClass();
                                // 非基本类型（对象、集合、数组等）递归格式化
                                // 其他基本类型保持原值即可
                                if (!DifferBaseUtil.isSimpleType(clazzSub)){
                                    DiffContext itemContext = context.enterNested(field.getName(),"",field);
                                    obj = formatValue(obj,isNew,itemContext);
                                }
                            }
                        }
                    }
                    
                    // The separator goes before every printed field after the first. Values with
                    // empty text are skipped, so no doubled separators appear.
                    if (hasAnnotatedField && obj!=null && !obj.toString().equals("")) {
                        sb.append(DifferBaseUtil.getSeparator());
                    }
                    if (obj!=null && !obj.toString().equals("")) {
                        // 获取字段的显示名称
                        String fieldDisplayName = DifferBaseUtil.getFieldName(field);
                        sb.append(fieldDisplayName).append("=").append(obj.toString());
                        hasAnnotatedField = true;
                    }
                } catch (Exception e) {
                    System.out.println("formatValue_error=" + JSON.toJSONString(e));
                    continue;
                }
            }
            
            if (hasAnnotatedField) {
                return sb.toString();
            }
        }
        
        // 默认使用toString
        return value.toString();
    }

}

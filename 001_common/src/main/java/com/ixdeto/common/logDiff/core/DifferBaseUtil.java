/*
 * Static reflection and formatting helpers for the diff code. They turn objects, ids, enum codes
 * and dates into display strings, and they package a single change as a DiffResult. Object
 * inspection walks the fields returned by getAllFields, reads the DiffId, DiffField, DiffLog and
 * file-link annotations, and calls setAccessible before reading a field. getParentName builds a
 * label from the class's DiffLog text plus the id from getIdDisplayValue. createResult turns an
 * old/new pair and the current DiffContext path into a result, and drops pairs that render the
 * same. No state is kept between calls.
 */
package com.ixdeto.common.logDiff.core;

import com.alibaba.fastjson.JSON;
import com.ixdeto.common.enums.CodeEnum;
import com.ixdeto.common.enums.EnumMessage;
import com.ixdeto.common.enums.IdEnum;
import com.ixdeto.common.logDiff.annotation.DiffField;
import com.ixdeto.common.logDiff.annotation.DiffId;
import com.ixdeto.common.logDiff.annotation.DiffListUrlFileName;
import com.ixdeto.common.logDiff.annotation.DiffListUrlFileUrl;
import com.ixdeto.common.logDiff.annotation.DiffLog;
import com.ixdeto.common.utils.DateUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * DiffUtil 的基础方法工具类
 */
public class DifferBaseUtil {

    /**
     * 多个文本拼接在一起所需要的文本分隔符
     * @return
     */
    public static String getSeparator(){
        // Full-width comma used by callers such as joinList to join several values into one old or
        // new value string.
        return "，";
    }

    /**
     * 创建DiffResult的共用方法,设置通用属性
     */
    public static List<DiffResult> createResult(DiffContext context, String oldValue, String newValue, DiffResult.ChangeType changeType) {
        // The returned list holds zero or one result, so callers can addAll it without a separate
        // no-change check.
        List<DiffResult> results = new ArrayList<>();
        //null 视为空字符串,新旧值相同时直接返回,不产生日志
        if(oldValue==null){
            oldValue ="";
        }
        if(newValue==null){
            newValue = "";
        }
        // The comparison is on the rendered strings, so null against "" gives no result, while old
        // null and new "5" gives one result with old value "" and new value "5".
        if(oldValue.equals(newValue)) {
            return results;
        }
        DiffResult result = new DiffResult();
        // Path, parent name and depth are copied from the context as it is at this call, so the
        // caller has to enter the nested context before calling.
        result.setFieldPath(context.getCurrentPath());
        result.setParentFieldPath(context.getParentPath());
        result.setParentName(context.getParentName());
        result.setOldValue(oldValue);
        result.setNewValue(newValue);
        result.setChangeType(changeType);
        result.setCurrentDepth(context.getCurrentDepth());

        // A null field name leaves the result's field name unset.
        if(context.getFieldName() !=null ){
            result.setFieldName(context.getFieldName());
        }
        results.add(result);

        return results;
    }

    /**
     * 属性是否大精度数值
     */
    public static boolean isBigDecimal(Object obj) {
        // The class must match exactly, so a subclass of BigDecimal returns false; null also
        // returns false.
        return obj!=null && obj.getClass() == BigDecimal.class;
    }

    /**
     * 判断一个类是否为基本类型或其包装类型
     */
    public static boolean isSimpleType(Class<?> clazz) {
        // Wrapper classes are matched exactly, while Temporal and Date use isAssignableFrom, so
        // java.sql.Timestamp and Instant also count as simple.
        return clazz.isPrimitive() ||
                clazz == String.class ||
                clazz == Integer.class ||
                clazz == Long.class ||
                clazz == Short.class ||
                clazz == Byte.class ||
                clazz == Float.class ||
                clazz == Double.class ||
                clazz == Boolean.class ||
                clazz == Character.class ||
                clazz.isEnum() ||
                clazz == BigDecimal.class ||
                clazz == BigInteger.class ||
                Temporal.class.isAssignableFrom(clazz) ||
                java.util.Date.class.isAssignableFrom(clazz);
    }

    public static void output(String label,Object obj){
        // Serialises the object with fastjson and prints label=json to standard output; nothing is
        // returned.
        System.out.println(label+"="+JSON.toJSONString(obj));
    }

    public static String getParentName(Object oldObj,Object newObj,DiffContext context){
        //优先取旧对象,为null时取新对象
        Object obj = oldObj !=null ? oldObj : newObj ;
        if(obj == null){
            // When both objects are null the name is an empty string, not null.
            return "";
        }
        Class<?> clazz = obj.getClass();
        String parentName ;
        DiffLog diffLog = clazz.getAnnotation(DiffLog.class);
        if (diffLog != null) {
            // A DiffLog with empty text gives an empty name even when the object has an id.
            if(diffLog.value().isEmpty()){
                parentName ="";
            } else {
                // Called without the field name, so the result is the id text, "*" when display is
                // off, or "null" when there is no DiffId field or its value is null.
                String  identifier = getIdDisplayValue(obj,false);
                // Example: DiffLog value "Order" with DiffId 12 gives "Order[12]"; a hidden id or
                // a missing id gives just "Order".
                if(!"null".equals(identifier)){
                    if("*".equals(identifier)){
                        parentName =  diffLog.value();
                    }else{
                        parentName =  diffLog.value() + "[" + identifier + "]";
                    }
                }else{
                    parentName =  diffLog.value();
                }
            }
        }else{
            // Classes without DiffLog fall back to the simple class name, e.g. "OrderItem".
            parentName =  clazz.getSimpleName();
        }

        return parentName;
    }

    /**
     * Looks only at annotations on the class; annotations on fields are checked by
     * isAnnotationPresent.
     */
    public static boolean hasDiffLogAndFieldAnnotation(Class<?> clazz){
        //只要有 DiffLog 或 DiffField 其中一个注解就认为需要记录
        if(clazz.isAnnotationPresent(DiffLog.class)){
            return true;
        }
        if(clazz.isAnnotationPresent(DiffField.class)){
            return true;
        }

        return false;
    }

    /**
     * 必须有一个对应的Enum类 和一个对应的int code
     * @param enumClass
     * @param code
     * @return
     */
    public static String convertEnumCodeToName(Class<?> enumClass, Object code) {
        // 如果 code 为 null，直接返回 "null" 字符串
        if (code == null) {
            // This literal "null" text is what appears in the diff output for a missing code.
            return "null";
        }
        // 如果不是枚举类型，直接返回 code 的字符串表示
        if (!enumClass.isEnum()) {
            // Classes that are not enums get the raw code text.
            return code.toString();
        }

        // 遍历枚举常量，查找匹配的 code
        try {
            // Only constants implementing one of the three interfaces can match; other constants
            // are skipped, and the method then ends with code.toString().
            Object[] enumConstants = enumClass.getEnumConstants();
            for (Object enumConstant : enumConstants) {
                if (enumConstant instanceof CodeEnum) {
                    CodeEnum<?> codeEnum = (CodeEnum<?>) enumConstant;
                    // CodeEnum and IdEnum use equals, so the code must have the same boxed type as
                    // the enum's code: Integer 1 does not match Long 1.
                    if (codeEnum.getCode() != null && codeEnum.getCode().equals(code)) {
                        return codeEnum.getName();
                    }
                } else if (enumConstant instanceof IdEnum) {
                    IdEnum<?> idEnum = (IdEnum<?>) enumConstant;
                    if (idEnum.getId() != null && idEnum.getId().equals(code)) {
                        return idEnum.getName();
                    }
                } else if (enumConstant instanceof EnumMessage) {
                    EnumMessage enumMessage = (EnumMessage) enumConstant;
                    // EnumMessage compares numerically after intValue, so any Number code can
                    // match; a code that is not a Number throws ClassCastException, which the
                    // catch turns into the raw code text.
                    if (enumMessage.getCode() == ((Number) code).intValue()) {
                        return enumMessage.getName();
                    }
                }
            }
        } catch (Exception e) {
            return code.toString();
        }

        return code.toString();
    }

    /**
     * 时间类型的LIST，转成字符串的List
     * @param listObject
     * @param dateFormat
     * @return
     */
    public static List<String> dateTimeToStringList(Collection<?> listObject , String dateFormat){
        // Always returns a new list, which is empty when the input is null.
        List<String> list = new ArrayList<>();
        if(listObject ==null) {
            return list;
        }
        for(Object object : listObject){
            if(object ==null){
                // Null elements are dropped, so they are never counted as added or removed in the
                // later frequency comparison.
                continue;
            }
            list.add(formatDateValue(object, dateFormat));
        }
        return list;
    }

    /**
     * 格式化日期值
     */
    public static String formatDateValue(Object value, String format) {
        if (value == null) {
            // Uses the same "null" text as convertEnumCodeToName for a missing value.
            return "null";
        }

        try {
            if (value instanceof Date) {
                // java.util.Date and its subclasses are formatted by DateUtil with the same
                // pattern string.
                return DateUtil.formatDate((Date)value, format);
            } else if (value instanceof LocalDateTime) {
                // Each call builds a new formatter from the pattern; an invalid pattern throws
                // IllegalArgumentException, which is caught below.
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern(format);
                return ((LocalDateTime) value).format(formatter);
            } else if (value instanceof LocalDate) {
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern(format);
                // A pattern with time fields such as HH throws when applied to a LocalDate, and
                // the value falls back to toString.
                return ((LocalDate) value).format(formatter);
            } else if (value instanceof LocalTime) {
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern(format);
                return ((LocalTime) value).format(formatter);
            } else {
                // Other Temporal types, e.g. Instant or ZonedDateTime, are not formatted and use
                // toString.
                return value.toString();
            }
        } catch (Exception e) {
            // 格式化失败时返回默认的toString
            System.out.println("日期格式化失败: " + e.getMessage());
            // The exception message is printed to standard output before the fallback.
            return value.toString();
        }
    }


    public static String getCurrentParentPathByCollections(String operation,DiffContext itemContext,String identifier){
        // The operation text is prefixed with no separator. For example, operation "X", field name
        // "items" and identifier "5" give "Xitems[5]"; a null or empty identifier gives "Xitems".
        String str = operation + itemContext.getFieldName();
        //没有标识码就是整个集合的增加/删除
        if(identifier !=null && identifier.length() >0){
            str += "[" + identifier+"]";
        }
        return str;
    }

    /**
     * 获取ID字段的显示值
     * DiffId里的display属性,需类上DiffLog的displayId也为true时才生效(未设置DiffLog时默认为true)
     */
    public static String getIdDisplayValue(Object obj, boolean containFieldName) {
        if (obj == null) {
            return "null";
        }

        Class<?> clazz = obj.getClass();

        //如果类没有设置,默认可以显示,如果设置了,则以设置的为准
        DiffLog diffLog = clazz.getAnnotation(DiffLog.class);
        // The real id shows only if both this class-level switch and the field's DiffId.display
        // are true.
        boolean classDisplayId =  diffLog ==null || diffLog.displayId();

        // 只取第一个ID字段
        for (Field field : DifferBaseUtil.getAllFields(clazz)) {
            // getAllFields lists subclass fields first, so a DiffId on the subclass wins over one
            // inherited from a superclass.
            DiffId diffId = field.getAnnotation(DiffId.class);
            if (diffId != null) {
                // Needed to read private fields; the field stays accessible afterwards.
                field.setAccessible(true);
                try {
                    Object idValue = field.get(obj);
                    if (idValue == null) {
                        // A null id is reported as "null" even when display is off, so it is never
                        // masked as "*".
                        if(containFieldName) {

                            return field.getName() + "=" + "null";
                        }else{
                            return "null";
                        }
                    }

                    String idStr = null;
                    //不显示时用 * 代替
                    if(diffId.display() && classDisplayId) {
                        idStr = idValue.toString();
                    }else{
                        // Example: DiffId(display=false) on id 42 gives "*", or "id=*" when
                        // containFieldName is true.
                        idStr = "*";
                    }

                    if(containFieldName) {
                        return field.getName() + "=" + idStr;
                    }else{
                        return idStr;
                    }
                } catch (IllegalAccessException e) {
                    // An unreadable field reports "null" without trying any further DiffId field.
                    return "null";
                }
            }
        }

        // Reached when no field in the class hierarchy carries DiffId.
        return "null";
    }

    /**
     * 获取字段显示名称
     * 未设置,直接返回字段名字
     */
    public static String getFieldName(Field field) {
        // A non-empty DiffField.value takes priority over DiffField.name; if both are empty, or
        // the annotation is absent, the Java field name is used.
        DiffField diffField = field.getAnnotation(DiffField.class);
        if (diffField != null) {
            if (!diffField.value().isEmpty()) {
                return diffField.value();
            }

            if (!diffField.name().isEmpty()) {
                return diffField.name();
            }
        }
        return field.getName();
    }

    /**
     * Returns the raw id object rather than text, so callers can use it as a map key. It walks
     * superclasses and stops at the first DiffId field, returning null if that field is null or
     * unreadable.
     */
    public static Object getIdValue(Object obj) {
        if (obj == null) {
            return null;
        }

        Class<?> clazz = obj.getClass();
        for (Field field : getAllFields(clazz)) {
            if (field.isAnnotationPresent(DiffId.class)) {
                field.setAccessible(true);
                try {
                    return field.get(obj);
                } catch (IllegalAccessException e) {
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Unlike getIdValue, this scans only fields declared on the object's own class. An unreadable
     * DiffId field is skipped so a later one can still supply the value, and the result is the
     * id's toString or null.
     */
    public static String getDiffIdValue(Object obj) {
        if (obj == null) {
            return null;
        }

        Class<?> clazz = obj.getClass();
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            if (field.isAnnotationPresent(DiffId.class)) {
                try {
                    // 如果字段是私有的，需要设置accessible为true
                    field.setAccessible(true);
                    Object value = field.get(obj);
                    // 返回DiffId字段的值，如果为null则返回null
                    return value == null ? null : value.toString();
                } catch (IllegalAccessException e) {
                    // 如果无法访问字段值，跳过此字段
                }
            }
        }
        return null;
    }

    /**
     * Builds an HTML link from the fields marked DiffListUrlFileName and DiffListUrlFileUrl on the
     * object's own class; null is returned unless both values are non-null.
     */
    public static String getDiffUrlFileValue(Object obj) {
        if (obj == null) {
            return null;
        }
        String fileName = null;
        String fileUrl = null;
        Class<?> clazz = obj.getClass();
        Field[] fields = clazz.getDeclaredFields();
        // If several fields carry the same annotation, the last non-null value in field order is
        // used.
        for (Field field : fields) {
            if (field.isAnnotationPresent(DiffListUrlFileName.class)) {
                try {
                    // 如果字段是私有的，需要设置accessible为true
                    field.setAccessible(true);
                    Object value = field.get(obj);
                    if(value !=null){
                        fileName = value.toString();
                    }
                } catch (IllegalAccessException e) {
                    // 如果无法访问字段值，跳过此字段
                }
            }

            if (field.isAnnotationPresent(DiffListUrlFileUrl.class)) {
                try {
                    // 如果字段是私有的，需要设置accessible为true
                    field.setAccessible(true);
                    Object value = field.get(obj);
                    if(value!=null) {
                        fileUrl = value.toString();
                    }
                } catch (IllegalAccessException e) {
                    // 如果无法访问字段值，跳过此字段
                }
            }


        }
        if(fileName!=null && fileUrl !=null){
            // Both parts are HTML-escaped, e.g. a name a<b becomes a&lt;b, so quotes and angle
            // brackets show as text.
            return "<a href='"+escapeHtml(fileUrl)+"' target='_blank'>"+escapeHtml(fileName)+"</a>";
        }
        return null;
    }

    /**
     * 转义 HTML 特殊字符
     */
    private static String escapeHtml(String text) {
        // The ampersand is replaced first; replacing it later would turn the entities added by the
        // other replacements into &amp;lt; and the like.
        return text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&#39;");
    }
    
    /**
     * Static and transient fields return false even when annotated; otherwise DiffLog, DiffId or
     * DiffField on the field is enough to return true.
     */
    public static boolean isAnnotationPresent(Field field) {
        if (field == null) {
            return false;
        }
        
        // 跳过静态字段
        if (Modifier.isStatic(field.getModifiers())) {
            return false;
        }
        
        // 跳过transient字段
        if (Modifier.isTransient(field.getModifiers())) {
            return false;
        }
        
        // 检查是否有DiffLog或DiffId或DiffField注解
        return field.isAnnotationPresent(DiffLog.class) ||
               field.isAnnotationPresent(DiffId.class) ||
               field.isAnnotationPresent(DiffField.class);
    }

    /**
     * 判断对象是否为日期类型
     * 支持 java.util.Date 及其子类（java.sql.Date, java.sql.Timestamp等）
     * 支持 java.time 包下的日期时间类型
     */
    public static boolean isDateType(Object value) {
        if (value == null) {
            return false;
        }

        // Same test as isDateTypeByClass, applied to the runtime class of the value; null is not a
        // date.
        Class<?> clazz = value.getClass();
        return java.util.Date.class.isAssignableFrom(clazz) ||
               Temporal.class.isAssignableFrom(clazz);
    }

    /**
     * 判断类是否为日期类型
     * 支持 java.util.Date 及其子类（java.sql.Date, java.sql.Timestamp等）
     * 支持 java.time 包下的日期时间类型
     */
    public static boolean isDateTypeByClass(Class<?> clazz) {
        if (clazz == null) {
            return false;
        }

        return java.util.Date.class.isAssignableFrom(clazz) ||
               Temporal.class.isAssignableFrom(clazz);
    }

    /**
     * Label priority for a class: a non-empty DiffLog value, then a non-empty DiffField value,
     * then the simple class name. DiffField.name is not read here, unlike in getFieldName.
     */
    private static String getDisplayName(Class<?> clazz) {
        // 优先使用DiffLog的value
        DiffLog diffLog = clazz.getAnnotation(DiffLog.class);
        if (diffLog != null && !diffLog.value().isEmpty()) {
            return diffLog.value();
        }
        
        // 其次使用DiffField的value
        DiffField diffField = clazz.getAnnotation(DiffField.class);
        if (diffField != null && !diffField.value().isEmpty()) {
            return diffField.value();
        }
        
        // 最后使用类名
        return clazz.getSimpleName();
    }

    /**
     * 获取类的所有字段(包括父类)
     */
    public static List<Field> getAllFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        // Collects the declared fields of each class up to but not including Object, subclass
        // first. Static fields are included, and a field hidden by a same-named subclass field
        // appears twice.
        while (clazz != null && clazz != Object.class) {
            fields.addAll(Arrays.asList(clazz.getDeclaredFields()));
            clazz = clazz.getSuperclass();
        }
        return fields;
    }
}

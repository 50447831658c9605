/*
 * Converts one property value from a source type to a target type while beans are copied field by
 * field. convert first resolves both Types to raw classes with toClass and returns the value
 * unchanged when the target can hold it; otherwise it tries, in order, integer widening and
 * narrowing, BigInteger and BigDecimal building, decimal casts, Integer and Boolean swaps,
 * BooleanValue and CodeEnum unwrapping, and enum lookup by boolean or code. Only when deeply is
 * set does it go on to build nested collections, maps or Serializable beans through BeanUtil. When
 * no rule matches it returns null. The nested Src and Target classes and main exercise these paths
 * as a demo.
 */
package com.ixdeto.common.converter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Lists;
import com.ixdeto.common.enums.BooleanValue;
import com.ixdeto.common.enums.CodeEnum;
import com.ixdeto.common.exception.CodeEnumConvertException;
import com.ixdeto.common.utils.BeanUtil;
import com.ixdeto.common.utils.EnumUtil;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.util.ClassUtils;

public class BeanFieldConverter {

    /**
     * Shallow conversion: a nested bean, list or map that is not directly assignable and matches
     * no scalar rule ends as null.
     */
    public static Object convert(Object sourceObj, Class sourceType, Class targetType) {
        return convert(sourceObj, sourceType, targetType, false);
    }

    /**
     * Maps a reflective Type to a Class: a TypeReference unwraps to its type, a parameterized type
     * to its raw class, a type variable to the class of its first bound (Object when unbounded),
     * and an unbounded wildcard to Object.
     */
    public static Class<?> toClass(Type genericType) {
        if (genericType instanceof TypeReference) {
            return toClass(((TypeReference<?>) genericType).getType());
        }
        if (genericType instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) genericType).getRawType();
        }
        if (genericType instanceof TypeVariable) {

            TypeVariable<?> tType = (TypeVariable<?>) genericType;
            return toClass(tType.getBounds()[0]);
        }
        // Bounded wildcards such as ? extends Number fall through to the cast below and end as
        // Object.
        if (genericType instanceof WildcardType) {
            if ("?".equals(genericType.toString())) {
                return Object.class;
            }
        }
        // Any other Type that is not a Class fails the cast, and the catch maps it to Object.
        try {
            return (Class<?>) genericType;
        } catch (Throwable th) {
            return Object.class;
        }
    }

    public static Object convert(Object sourceObj, Type sourceType, Type targetType, boolean deeply) {

        // A null source always converts to null, whatever the target.
        if (sourceObj == null) {
            return null;
        }

        Class sourceClass = toClass(sourceType);
        Class targetClass = toClass(targetType);

        // Assignability covers identical classes and subclasses; a primitive class is not
        // assignable from its wrapper, so an Integer to int pair needs the rules below.
        if (targetClass.isAssignableFrom(sourceClass)) {
            return sourceObj;
        }

        //the integer number range should be considered together
        if (GenericBeanConverter.isIntegerNumber(targetClass)) {
            // Narrowing to byte keeps only the low 8 bits, as the short rule below does with 16.
            if ((Byte.class.isAssignableFrom(targetClass) || byte.class.isAssignableFrom(targetClass)) && sourceObj instanceof Number) {
                return ((Number) sourceObj).byteValue();
            }

            // Narrowing to short keeps only the low 16 bits: Integer 70000 becomes 4464.
            if (Short.class.isAssignableFrom(targetClass) || short.class.isAssignableFrom(targetClass)) {
                if (sourceObj instanceof Byte) {
                    return ((Byte) sourceObj).shortValue();
                }

                if (sourceObj instanceof Short) {
                    return sourceObj;
                }

                if (sourceObj instanceof Integer) {
                    return ((Integer) sourceObj).shortValue();
                }
                if (sourceObj instanceof Long) {
                    return ((Long) sourceObj).shortValue();
                }

                if (sourceObj instanceof BigDecimal) {
                    return ((BigDecimal) sourceObj).shortValue();
                }

                if (sourceObj instanceof BigInteger) {
                    return ((BigInteger) sourceObj).shortValue();
                }
            }

            // Long and BigInteger values outside the int range are cut to their low 32 bits;
            // BigDecimal drops its fraction first, so 234.9 gives 234.
            if (Integer.class.isAssignableFrom(targetClass) || int.class.isAssignableFrom(targetClass)) {
                if (sourceObj instanceof Byte) {
                    return ((Byte) sourceObj).intValue();
                }
                if (sourceObj instanceof Short) {
                    return ((Short) sourceObj).intValue();
                }
                if (sourceObj instanceof Integer) {
                    return sourceObj;
                }
                if (sourceObj instanceof Long) {
                    return ((Long) sourceObj).intValue();
                }

                if (sourceObj instanceof BigDecimal) {
                    return ((BigDecimal) sourceObj).intValue();
                }
                if (sourceObj instanceof BigInteger) {
                    return ((BigInteger) sourceObj).intValue();
                }
            }

            // Widening from byte, short and int is exact; BigDecimal to long discards any
            // fraction.
            if (Long.class.isAssignableFrom(targetClass) || long.class.isAssignableFrom(targetClass)) {
                if (sourceObj instanceof Byte) {
                    return ((Byte) sourceObj).longValue();
                }
                if (sourceObj instanceof Short) {
                    return ((Short) sourceObj).longValue();
                }
                if (sourceObj instanceof Integer) {
                    return ((Integer) sourceObj).longValue();
                }
                if (sourceObj instanceof Long) {
                    return sourceObj;
                }
                if (sourceObj instanceof BigDecimal) {
                    return ((BigDecimal) sourceObj).longValue();
                }
                if (sourceObj instanceof BigInteger) {
                    return ((BigInteger) sourceObj).longValue();
                }
            }


            // Both big-number results are built from the source's string form, which keeps the
            // exact value: Long 1230000 gives BigDecimal 1230000 with scale 0.
            if (BigInteger.class.isAssignableFrom(targetClass) && GenericBeanConverter.isIntegerNumber(sourceClass)) {
                return new BigInteger(sourceObj + "");
            }

            if (BigDecimal.class.isAssignableFrom(targetClass) &&
                    (GenericBeanConverter.isIntegerNumber(sourceClass) || GenericBeanConverter.isDecimalNumber(sourceClass))) {
                return new BigDecimal(sourceObj + "");
            }

            // Falls back to Class.cast, which only succeeds when the value is already an instance
            // of the target class.
            if (GenericBeanConverter.isPrimaryIntegerNumber(sourceClass)) {
                return targetClass.cast(sourceObj);
            }
        }


        // For float and double targets, a primitive decimal source is widened or narrowed to the
        // target's kind, and a BigDecimal is turned into float or double, which may lose precision.
        if (GenericBeanConverter.isPrimaryDecimalNumber(targetClass)) {

            if (GenericBeanConverter.isPrimaryDecimalNumber(sourceClass)) {
                return Float.class.isAssignableFrom(targetClass) || float.class.isAssignableFrom(targetClass)
                        ? (Object) ((Number) sourceObj).floatValue() : (Object) ((Number) sourceObj).doubleValue();
            }

            if ((Float.class.isAssignableFrom(targetClass) || float.class.isAssignableFrom(targetClass))
                    && (sourceObj instanceof BigDecimal)) {
                return ((BigDecimal) sourceObj).floatValue();
            }

            if ((Double.class.isAssignableFrom(targetClass) || double.class.isAssignableFrom(targetClass))
                    && (sourceObj instanceof BigDecimal)) {
                return ((BigDecimal) sourceObj).doubleValue();
            }
        }

        // Integer to Boolean maps 0 to false and any other value, such as -1 or 2, to true; the
        // reverse maps false to 0 and true to 1. Only the wrapper classes match, so a source
        // declared as int skips both rules.
        if (Integer.class.isAssignableFrom(sourceClass) && Boolean.class.isAssignableFrom(targetClass)) {
            return ((Integer) sourceObj).intValue() != 0;
        }

        if (Boolean.class.isAssignableFrom(sourceClass) && Integer.class.isAssignableFrom(targetClass)) {
            return ((Boolean) sourceObj) ? 1 : 0;
        }

        // The test runs the other way from the rules above: any target that can hold a Boolean, or
        // the primitive boolean, receives the enum's toBooleanValue result.
        if (sourceObj instanceof BooleanValue &&
                (targetClass.isAssignableFrom(Boolean.class) || targetClass.isAssignableFrom(Boolean.TYPE))) {
            BooleanValue booleanValue = (BooleanValue) sourceObj;
            return booleanValue.toBooleanValue();
        }

        // A CodeEnum source yields its code, but only if the target, or the wrapper of a primitive
        // target, can hold the code's runtime class; otherwise conversion fails with
        // CodeEnumConvertException instead of returning null.
        if (sourceObj instanceof CodeEnum) {
            CodeEnum codeEnum = (CodeEnum) sourceObj;
            Object code = codeEnum.getCode();

            Class codeType = code.getClass();

            if (!ClassUtils.resolvePrimitiveIfNecessary(targetClass).isAssignableFrom(codeType)) {
                throw new CodeEnumConvertException(sourceClass.getName() + "没有包含正确的泛型类型参数，CodeEnum<>泛型参数中的" + codeType.getName() + "不能转换为" + targetClass.getName());
            }
            return code;
        }

        // Enum targets are found by lookup: BooleanValue enums from a Boolean source, CodeEnum
        // enums from a source whose class fits the single type argument declared on the enum's
        // CodeEnum interface.
        if (Enum.class.isAssignableFrom(targetClass)) {
            if (BooleanValue.class.isAssignableFrom(targetClass) &&
                    (Boolean.class.isAssignableFrom(sourceClass) || Boolean.TYPE.isAssignableFrom(sourceClass))) {
                return EnumUtil.getByBooleanValue(targetClass, (Boolean) sourceObj);
            }

            if (CodeEnum.class.isAssignableFrom(targetClass)) {
                // getGenericInterfaces lists only interfaces the enum declares directly, and only
                // parameterized ones are examined; the first whose raw type is CodeEnum or a
                // subtype of it decides the result.
                Type[] interfaces = targetClass.getGenericInterfaces();
                for (Type type : interfaces) {
                    if (type instanceof ParameterizedType) {
                        ParameterizedType parameterizedType = (ParameterizedType) type;
                        Class rawType = (Class) parameterizedType.getRawType();
                        if (CodeEnum.class.isAssignableFrom(rawType)) {
                            Type[] argTypes = parameterizedType.getActualTypeArguments();
                            if (argTypes.length != 1) {
                                throw new CodeEnumConvertException(targetClass.getName() + "没有包含正确的泛型类型参数");
                            }
                            // The type argument is cast to a plain class; for example
                            // CodeEnum<Integer> accepts an Integer or int source and rejects a Long
                            // one with an exception.
                            Class argType = (Class) argTypes[0];
                            if (!argType.isAssignableFrom(ClassUtils.resolvePrimitiveIfNecessary(sourceClass))) {
                                throw new CodeEnumConvertException(targetClass.getName() + "没有包含正确的泛型类型参数， " + sourceClass.getName() + "无法转换为CodeEnum<>泛型参数中的" + argType.getName());
                            }
                            return EnumUtil.getByCode(targetClass, sourceObj);
                        }
                    }
                }
            }

        }

        // Deep conversion applies only when requested and only after every scalar rule has failed.
        if (deeply) {
            if (targetType instanceof ParameterizedType && sourceType instanceof ParameterizedType) {
                ParameterizedType parameterizedTargetType = (ParameterizedType) targetType;
                ParameterizedType parameterizedSourceType = (ParameterizedType) sourceType;

                // The last type argument is the element class of a collection and the value class of
                // a map.
                Type[] targetArgTypes = parameterizedTargetType.getActualTypeArguments();
                Type[] sourceArgTypes = parameterizedSourceType.getActualTypeArguments();
                Class targetElementClass = toClass(targetArgTypes[targetArgTypes.length - 1]);
                Class sourceElementClass = toClass(sourceArgTypes[sourceArgTypes.length - 1]);


                // Collections and maps are handed to BeanUtil with the target's element class and
                // the deeply flag, but only when both element classes are Serializable.
                if (Serializable.class.isAssignableFrom(targetElementClass) && Serializable.class.isAssignableFrom(sourceElementClass)) {

                    if (Collection.class.isAssignableFrom(sourceClass) && Collection.class.isAssignableFrom(targetClass)) {
                        return BeanUtil.buildListFrom((Collection) sourceObj, targetElementClass, deeply);
                    }

                    if (Map.class.isAssignableFrom(sourceClass) && Map.class.isAssignableFrom(targetClass)) {
                        return BeanUtil.buildMapFrom((Map) sourceObj, targetElementClass, deeply);
                    }

                }


            }

            // Any other pair of Serializable classes is treated as a bean and built through
            // BeanUtil.buildFrom with deep copying on.
            if (Serializable.class.isAssignableFrom(sourceClass) && Serializable.class.isAssignableFrom(targetClass)) {
                return BeanUtil.buildFrom(sourceObj, targetClass, true);
            }
        }

        // No rule matched, so the caller receives null instead of an error.
        return null;
    }

    /**
     * Demo source bean for main; TargetGood has the same properties.
     */
    public static class SrcGood implements Serializable {
        private String name;

        private float price;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public float getPrice() {
            return price;
        }

        public void setPrice(float price) {
            this.price = price;
        }
    }

    /**
     * Demo source user holding a goods list; TargetUser mirrors it with TargetGood elements, so
     * that list cannot be assigned across directly.
     */
    public static class SrcUser implements Serializable {
        private String username;

        private String password;

        private List<SrcGood> goods;

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public List<SrcGood> getGoods() {
            return goods;
        }

        public void setGoods(List<SrcGood> goods) {
            this.goods = goods;
        }
    }

    public static class TargetGood implements Serializable {
        private String name;

        private float price;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public float getPrice() {
            return price;
        }

        public void setPrice(float price) {
            this.price = price;
        }
    }

    public static class TargetUser implements Serializable {
        private String username;

        private String password;

        private List<TargetGood> goods;

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public List<TargetGood> getGoods() {
            return goods;
        }

        public void setGoods(List<TargetGood> goods) {
            this.goods = goods;
        }
    }

    /**
     * Prints sample conversions between primitive, boxed and big-number types, then copies two
     * users into TargetUser beans through BeanUtil without deep conversion and prints them as
     * JSON.
     */
    public static void main(String[] args) {
        // int to int hits the assignability shortcut and returns the same boxed value.
        int iiret = (Integer) convert(123, int.class, int.class);
        System.out.println("int to int -> " + iiret);
        int integeriret = (Integer) convert(123, Integer.class, int.class);
        System.out.println("Integer to int -> " + integeriret);
        Integer iintegerret = (Integer) convert(123, int.class, Integer.class);
        System.out.println("int to Integer -> " + iintegerret);

        BigDecimal idret = (BigDecimal) convert(123, Integer.class, BigDecimal.class);
        System.out.println("int to big decimal -> " + idret);
        BigDecimal ldret = (BigDecimal) convert(1230000L, Long.class, BigDecimal.class);
        System.out.println("long to big decimal -> " + ldret);

        Integer diret = (Integer) convert(new BigDecimal("234"), BigDecimal.class, Integer.class);
        System.out.println("big decimal to int -> " + diret);
        Long dlret = (Long) convert(new BigDecimal("2340000"), BigDecimal.class, Long.class);
        System.out.println("big decimal to long -> " + dlret);

        Long ilret = (Long) convert(200, Integer.class, Long.class);
        System.out.println("int to long -> " + ilret);

        // 20000 fits in int, so narrowing the Long keeps the value exactly.
        Integer liret = (Integer) convert(20000L, Long.class, Integer.class);
        System.out.println("long to int -> " + liret);


        SrcUser srcUser1 = new SrcUser();
        srcUser1.setUsername("xxx");
        srcUser1.setPassword("yyy");
        SrcGood good1 = new SrcGood();
        good1.setName("Good1");
        good1.setPrice(14.5f);

        SrcGood good2 = new SrcGood();
        good2.setName("Good1");
        good2.setPrice(14.5f);
        srcUser1.setGoods(Lists.newArrayList(good1, good2));

        SrcUser srcUser2 = new SrcUser();
        srcUser2.setUsername("foo");
        srcUser2.setPassword("bar");

        List<SrcUser> users = Lists.newArrayList(srcUser1, srcUser2);

        List<TargetUser> targetUsers = BeanUtil.buildListFrom(users, TargetUser.class, false);
        System.out.println(JSON.toJSONString(targetUsers));
    }

}

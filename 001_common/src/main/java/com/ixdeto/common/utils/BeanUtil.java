/*
 * Builds beans from other beans: each property the target can write is read from the same-named
 * property of the source and passed through BeanFieldConverter.convert; then the after-copy
 * handlers registered in ConverterSupport for that source and target class run on the pair.
 */
package com.ixdeto.common.utils;

import com.ixdeto.common.converter.BeanConverterHandler;
import com.ixdeto.common.converter.BeanFieldConverter;
import com.ixdeto.common.converter.ConverterSupport;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanUtils;

public class BeanUtil {

    @SuppressWarnings("unchecked")
    public static <T> T buildFrom(Object source, Class<T> targetClass, boolean deeply) {
        // A null source gives null and runs no after-copy handlers.
        if (source == null) {
            return null;
        }
        // Spring's instantiateClass needs a constructor it can call with no arguments; if there is
        // none, it fails before any property is copied.
        T target = BeanUtils.instantiateClass(targetClass);
        for (PropertyDescriptor targetPd : BeanUtils.getPropertyDescriptors(targetClass)) {
            Method writer = targetPd.getWriteMethod();
            if (writer == null) {
                continue;
            }
            // Properties are paired by name only; convert reconciles the types. A target property
            // with no readable source property keeps whatever value the constructor gave it.
            PropertyDescriptor sourcePd = BeanUtils.getPropertyDescriptor(source.getClass(), targetPd.getName());
            if (sourcePd == null || sourcePd.getReadMethod() == null) {
                continue;
            }
            try {
                Method reader = sourcePd.getReadMethod();
                reader.setAccessible(true);
                // Both generic types are passed so convert can see element types; for example, a
                // List<SrcGood> getter and an ArrayList<TargetGood> setter. deeply is passed
                // through unchanged.
                Object value = BeanFieldConverter.convert(reader.invoke(source), reader.getGenericReturnType(),
                        writer.getGenericParameterTypes()[0], deeply);
                // Passing null to a primitive setter would make invoke throw, so such a property
                // is skipped and keeps its default value, such as 0 or false.
                if (value == null && targetPd.getPropertyType().isPrimitive()) {
                    continue;
                }
                writer.setAccessible(true);
                writer.invoke(target, value);
            } catch (ReflectiveOperationException e) {
                // Reflection failures, including exceptions thrown inside the getter or setter,
                // are wrapped with the property name. Exceptions thrown by convert itself
                // propagate unchanged.
                throw new RuntimeException("复制属性" + targetPd.getName() + "失败", e);
            }
        }
        // Handlers run after every property is set, so they can overwrite copied values. Lookup
        // uses the source's runtime class, so handlers registered for a superclass of the source
        // do not run.
        for (BeanConverterHandler handler : ConverterSupport.getAfterCopyHandlers(source.getClass(), targetClass)) {
            handler.copyFields(source, target);
        }
        return target;
    }

    public static <T> List<T> buildListFrom(Collection<?> sources, Class<T> targetClass, boolean deeply) {
        if (sources == null) {
            return null;
        }
        // Source order is kept. A null element becomes a null entry, because buildFrom returns
        // null for it.
        List<T> targets = new ArrayList<>(sources.size());
        for (Object source : sources) {
            targets.add(buildFrom(source, targetClass, deeply));
        }
        return targets;
    }

    public static <K, T> Map<K, T> buildMapFrom(Map<K, ?> sources, Class<T> targetClass, boolean deeply) {
        if (sources == null) {
            return null;
        }
        // Keys are reused as they are, and the LinkedHashMap keeps the source map's iteration
        // order.
        Map<K, T> targets = new LinkedHashMap<>();
        for (Map.Entry<K, ?> entry : sources.entrySet()) {
            targets.put(entry.getKey(), buildFrom(entry.getValue(), targetClass, deeply));
        }
        return targets;
    }
}

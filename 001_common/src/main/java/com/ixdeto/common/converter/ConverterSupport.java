/*
 * Registry of after-copy handlers: from(source).to(target).afterCopy(handler) registers a handler
 * that BeanUtil runs after it has copied a source of that class into a target of that class.
 */
package com.ixdeto.common.converter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registration is fluent and must run in order: from, then to, then afterCopy. afterCopy reads
 * targetClass, so calling it before to passes null into key, whose getName call throws
 * NullPointerException.
 */
public class ConverterSupport {

    /**
     * Static and shared by every instance. It maps "sourceName->targetName" to that pair's
     * handlers in registration order. Registering the same handler twice adds it twice.
     */
    private static final Map<String, List<BeanConverterHandler>> afterCopyHandlers = new ConcurrentHashMap<>();

    private final Class<?> sourceClass;

    private Class<?> targetClass;

    private ConverterSupport(Class<?> sourceClass) {
        this.sourceClass = sourceClass;
    }

    public static ConverterSupport from(Class<?> sourceClass) {
        return new ConverterSupport(sourceClass);
    }

    public ConverterSupport to(Class<?> targetClass) {
        this.targetClass = targetClass;
        return this;
    }

    public ConverterSupport afterCopy(BeanConverterHandler handler) {
        // computeIfAbsent creates each pair's list once, even when threads register at the same
        // time, and the copy-on-write list allows adds while lists are being read.
        afterCopyHandlers.computeIfAbsent(key(sourceClass, targetClass), k -> new CopyOnWriteArrayList<>()).add(handler);
        return this;
    }

    public static List<BeanConverterHandler> getAfterCopyHandlers(Class<?> sourceClass, Class<?> targetClass) {
        List<BeanConverterHandler> handlers = afterCopyHandlers.get(key(sourceClass, targetClass));
        // Callers get a copy, so registrations made while BeanUtil loops over it do not change
        // that loop. A pair with no handlers gets an empty list, not null.
        return handlers == null ? Collections.emptyList() : new ArrayList<>(handlers);
    }

    private static String key(Class<?> sourceClass, Class<?> targetClass) {
        return sourceClass.getName() + "->" + targetClass.getName();
    }
}

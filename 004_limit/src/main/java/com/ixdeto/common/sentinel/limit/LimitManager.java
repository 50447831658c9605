/*
 * Registry of the fallback beans, one LimitFallbackInvoker per Dubbo facade interface.
 */
package com.ixdeto.common.sentinel.limit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LimitManager {

    private static final Map<Class<?>, LimitFallbackInvoker> fallbackBeans = new ConcurrentHashMap<>();

    public static void register(Class<?> facadeClass, LimitFallbackInvoker invoker) {
        fallbackBeans.put(facadeClass, invoker);
    }

    /**
     * Null when no fallback bean is registered for that interface.
     */
    public static LimitFallbackInvoker getFallbackBean(Class<?> facadeClass) {
        return fallbackBeans.get(facadeClass);
    }
}

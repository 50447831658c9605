/*
 * Dynamic properties. A value is read from Apollo's application config, falling back to the
 * application's own files (see ServiceUtil). One Apollo change listener turns each change into a
 * PropChangeEvent and hands every changed property to the accessors, callbacks and pattern
 * processors registered for it.
 */
package com.ixdeto.common.prop;

import com.ctrip.framework.apollo.Config;
import com.ctrip.framework.apollo.ConfigService;
import com.ctrip.framework.apollo.model.ConfigChange;
import com.ctrip.framework.apollo.model.ConfigChangeEvent;
import com.ixdeto.common.prop.annotation.DynamicPropAccessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropConstants {
    private static final Logger log = LoggerFactory.getLogger(PropConstants.class);

    /**
     * Property name to the accessors of fields bound to it; concurrent containers let registration
     * go on while the change listener iterates them.
     */
    private static final Map<String, List<DynamicPropAccessor>> propAccessors = new ConcurrentHashMap<>();

    /**
     * Property name to callbacks, which receive the PropChange itself rather than a re-read value.
     */
    private static final Map<String, List<PropChangeCallback>> propChangeCallbacks = new ConcurrentHashMap<>();

    /**
     * Every changed name is offered to every processor; each one filters by its own prefix in
     * process.
     */
    private static final List<PropPatternProcessor> patternProcessors = new CopyOnWriteArrayList<>();

    /**
     * Created lazily by config(); volatile so the double-checked lock publishes a fully set-up
     * Config.
     */
    private static volatile Config appConfig;

    /**
     * Hands each changed property to what is registered for its name.
     */
    private static final PropChangeListener dispatcher = new PropChangeListener() {
        @Override
        public void onChange(PropChangeEvent event) {
            for (String propName : event.getPropNames()) {
                PropChange change = event.getChange(propName);
                // getOrDefault with a fresh empty list skips names that have no registrations,
                // without adding map entries.
                for (DynamicPropAccessor accessor : propAccessors.getOrDefault(propName, new ArrayList<>())) {
                    // Accessors re-read through getProperty, so when a key is deleted from Apollo
                    // the field takes the value from the local fallbacks.
                    accessor.refreshValue();
                }
                for (PropChangeCallback callback : propChangeCallbacks.getOrDefault(propName, new ArrayList<>())) {
                    callback.onChange(change);
                }
                for (PropPatternProcessor processor : patternProcessors) {
                    // Processors get the raw new value from the change, not the fallback-resolved
                    // one that accessors see.
                    process(processor, propName, change.getNewValue());
                }
            }
        }
    };

    public static String getAppId() {
        return ServiceUtil.getAppId();
    }

    /**
     * Apollo's app config is asked first, then the four ServiceUtil sources in turn. The first
     * non-null value wins, and null means no source has the property. An empty string counts as a
     * value and stops the search.
     */
    public static String getProperty(String propName) {
        String value = config().getProperty(propName, null);
        if (value == null) {
            value = ServiceUtil.getServerSideAppProperty(propName);
        }
        if (value == null) {
            value = ServiceUtil.getServerSideProperty(propName);
        }
        if (value == null) {
            value = ServiceUtil.getAppProperty(propName);
        }
        if (value == null) {
            value = ServiceUtil.getServiceProperty(propName);
        }
        return value;
    }

    public static void registerPropAccessor(String beanId, String propName, DynamicPropAccessor accessor) {
        log.info("register dynamic property " + propName + " of " + beanId);
        propAccessors.computeIfAbsent(propName, k -> new CopyOnWriteArrayList<>()).add(accessor);
    }

    public static void addPropChangeCallback(String beanId, String propName, PropChangeCallback callback) {
        log.info("register change callback of property " + propName + " of " + beanId);
        // Forces the Apollo config and its change listener into being; without this, a callback
        // registered before anything else touched config() would never be called.
        config();
        propChangeCallbacks.computeIfAbsent(propName, k -> new CopyOnWriteArrayList<>()).add(callback);
    }

    /**
     * The processor gets the properties under its prefix that Apollo already holds, then each
     * change under it.
     */
    public static void addPatternProcessor(PropPatternProcessor processor) {
        patternProcessors.add(processor);
        // Names already held by Apollo are replayed through the same prefix filter, each with its
        // fully resolved value; names found only in local files are not replayed.
        for (String propName : config().getPropertyNames()) {
            process(processor, propName, getProperty(propName));
        }
    }

    private static void process(PropPatternProcessor processor, String propName, String value) {
        // The dot belongs to the prefix, so "code.template" matches "code.template.order" and
        // passes "order", but not "code.templates.x" or "code.template" itself.
        String prefix = processor.getPrefix() + ".";
        if (propName.startsWith(prefix)) {
            processor.process(propName.substring(prefix.length()), value);
        }
    }

    private static Config config() {
        // The listener is attached once, and appConfig is assigned only after that, so no caller
        // sees a Config without the listener.
        if (appConfig == null) {
            synchronized (PropConstants.class) {
                if (appConfig == null) {
                    Config config = ConfigService.getAppConfig();
                    config.addChangeListener(changeEvent -> dispatcher.onChange(toPropChangeEvent(changeEvent)));
                    appConfig = config;
                }
            }
        }
        return appConfig;
    }

    /**
     * getChange builds a new PropChange on each call and maps the change type by enum name, so
     * PropChangeType needs the same constant names as Apollo's type, or valueOf throws.
     */
    private static PropChangeEvent toPropChangeEvent(final ConfigChangeEvent changeEvent) {
        return new PropChangeEvent() {
            @Override
            public String getNamespace() {
                return changeEvent.getNamespace();
            }

            @Override
            public List<String> getPropNames() {
                // A copy, so callers cannot alter the event's key set.
                return new ArrayList<>(changeEvent.changedKeys());
            }

            @Override
            public PropChange getChange(String propName) {
                ConfigChange change = changeEvent.getChange(propName);
                return new PropChange(PropChangeType.valueOf(change.getChangeType().name()), change.getNamespace(),
                        change.getPropertyName(), change.getNewValue(), change.getOldValue());
            }
        };
    }
}

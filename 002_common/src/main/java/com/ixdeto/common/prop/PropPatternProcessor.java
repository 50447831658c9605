/*
 * Receives every property whose name starts with its prefix and a dot, when it is registered with
 * PropConstants and whenever such a property changes. process is given the name after the prefix
 * and the dot ("code.template.order" gives "order" for the prefix "code.template") and the value.
 */
package com.ixdeto.common.prop;

public abstract class PropPatternProcessor {

    private String prefix;

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public abstract void process(String propName, Object value);
}

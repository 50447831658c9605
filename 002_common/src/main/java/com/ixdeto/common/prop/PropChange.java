/*
 * Holds one property change: its type, namespace, name and new and old text values. With no
 * setters, the values are fixed at construction. Which value is null for an addition or deletion
 * is left to the caller.
 */
package com.ixdeto.common.prop;

public class PropChange {
    private PropChangeType changeType;
    private String namespace;
    private String name;
    private String newValue;
    private String oldValue;

    public PropChange(PropChangeType changeType, String namespace, String name, String newValue, String oldValue) {
        this.changeType = changeType;
        this.namespace = namespace;
        this.name = name;
        this.newValue = newValue;
        this.oldValue = oldValue;
    }

    public PropChangeType getChangeType() {
        return changeType;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public String getNewValue() {
        return newValue;
    }

    public String getOldValue() {
        return oldValue;
    }
}

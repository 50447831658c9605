/*
 * Kind of change carried by each PropChange.
 */
package com.ixdeto.common.prop;

public enum PropChangeType {
    ADDED,
    MODIFIED,
    DELETED
}

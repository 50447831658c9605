/*
 * Receives a whole PropChangeEvent rather than a single PropChange.
 */
package com.ixdeto.common.prop;

public interface PropChangeListener {

    void onChange(PropChangeEvent event);
}

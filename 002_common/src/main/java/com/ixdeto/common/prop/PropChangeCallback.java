/*
 * Receives a single PropChange; @PropOnChange methods are adapted to this.
 */
package com.ixdeto.common.prop;

public interface PropChangeCallback {

    void onChange(PropChange propChange);
}

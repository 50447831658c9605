/*
 * Groups the changes of one namespace, looked up by property name.
 */
package com.ixdeto.common.prop;

import java.util.List;

public interface PropChangeEvent {

    public String getNamespace();

    public List<String> getPropNames();

    public PropChange getChange(String propName);

}

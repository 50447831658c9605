/*
 * Lets a type expose an identifier of any type through getId.
 */
package com.ixdeto.common;

public interface HasId<ID> {

    ID getId();
}

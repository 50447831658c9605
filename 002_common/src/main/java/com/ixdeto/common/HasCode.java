/*
 * Lets a type expose a business code of any type through getCode.
 */
package com.ixdeto.common;

public interface HasCode<T> {

    T getCode();
}

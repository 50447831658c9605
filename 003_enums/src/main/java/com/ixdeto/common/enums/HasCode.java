/*
 * Contract for any type exposing a code of generic type T.
 */
package com.ixdeto.common.enums;

public interface HasCode<T> {
	T getCode();
}

/*
 * Contract for any type exposing an identifier of generic type ID.
 */
package com.ixdeto.common.enums;

public interface HasId<ID> {
	ID getId();
}

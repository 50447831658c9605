/*
 * Contract for any type exposing a name as a String.
 */
package com.ixdeto.common.enums;

public interface HasName {
	String getName();
}

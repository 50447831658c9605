/*
 * Enum with four constants: NEW, CHANGE, NO_CHANGE and REMOVE.
 */
package com.ixdeto.common.utils;

public enum CompareStatus {
	NEW,
	CHANGE,
	NO_CHANGE,
	REMOVE;
}

/*
 * Contract for types that can express themselves as a Boolean value.
 */
package com.ixdeto.common.enums;

public interface BooleanValue {
	
	Boolean toBooleanValue();
	
}

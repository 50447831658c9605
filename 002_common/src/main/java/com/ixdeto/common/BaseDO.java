/*
 * Serializable base of the data objects.
 */
package com.ixdeto.common;

import java.io.Serializable;

public class BaseDO implements Serializable {

	private static final long serialVersionUID = 1L;

}

/*
 * Query-condition type that inherits all paging fields from PageCond.
 */
package com.ixdeto.common;

public class BaseQueryCond extends PageCond {

	private static final long serialVersionUID = 1L;

}

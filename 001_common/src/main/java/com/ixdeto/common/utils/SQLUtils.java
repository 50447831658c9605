/*
 * Wraps a value in % on both sides for SQL LIKE matching.
 */
package com.ixdeto.common.utils;

public class SQLUtils {
	
	private static final String _PERCENT = "%";
	
	public static String allLike(String value){
		return _PERCENT + value + _PERCENT;
	}
}

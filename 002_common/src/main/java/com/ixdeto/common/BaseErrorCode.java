/*
 * Describes an error by its prefix, code and message text.
 */
package com.ixdeto.common;

public interface BaseErrorCode {

	String getPrefix();

	String getErrorCode();

	String getMessage();

}

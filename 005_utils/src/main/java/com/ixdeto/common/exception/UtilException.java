/*
 * Failure of a utility, such as an Excel file that cannot be parsed, with its error code.
 */
package com.ixdeto.common.exception;

public class UtilException extends BaseServiceException {
    public UtilException(String errorCode, String msg) {
        super(errorCode, msg);
    }
}

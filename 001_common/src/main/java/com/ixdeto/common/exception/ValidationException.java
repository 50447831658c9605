/*
 * Validation failure exception that adds no state of its own; each constructor forwards unchanged
 * to the BaseServiceException constructor with the same parameters, so message building and code
 * lookup follow those rules, including the application-id prefix only on the string-code, message
 * and cause form.
 */
package com.ixdeto.common.exception;

/**
 * Description:校验异常
 */
public class ValidationException extends BaseServiceException {
    public ValidationException(String errorCode) {
        super(errorCode);
    }
    public ValidationException(String errorCode, Throwable cause) {
        super(errorCode, cause);
    }
    public ValidationException(BaseErrorCode exceptionCode) {
        super(exceptionCode);
    }
    public ValidationException(BaseErrorCode exceptionCode, String msg) {
        super(exceptionCode, msg);
    }
    public ValidationException(BaseErrorCode exceptionCode, String msg, Throwable cause) {
        super(exceptionCode, msg, cause);
    }
    public ValidationException(String errorCode, String msg) {
        super(errorCode, msg);
    }
    public ValidationException(String errorCode, String msg, Throwable cause) {
        super(errorCode, msg, cause);
    }
}

/*
 * Unchecked service exception that carries an error code and the application id. Its message text
 * has the form "[appId:errorCode]msg". Constructors taking a BaseErrorCode take that enum's
 * getErrorCode(), and its getMessage() when no message is given, then pass through to the
 * String-based constructors.
 */
package com.ixdeto.common.exception;

import com.ixdeto.common.prop.PropConstants;

import java.util.HashMap;
import java.util.Map;

public class BaseServiceException extends RuntimeException {

    /**
     * The appId is read once, when the exception is created. The message prefix calls getAppId
     * again separately.
     */
    private final String appId = PropConstants.getAppId();

    private String errorCode;

    /**
     * Only the code is set here, so getMessage() returns null rather than a formatted text.
     */
    public BaseServiceException(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * A null msg is concatenated as text, giving "[appId:code]null".
     */
    public BaseServiceException(String errorCode, Throwable cause) {
        this(errorCode, null, cause);
    }

    public BaseServiceException(BaseErrorCode exceptionCode, Throwable cause) {
        // Uses the code's message as the message text, e.g. "[appId:CM0002]非法参数".
        this(exceptionCode, exceptionCode.getMessage(), cause);
    }

    public BaseServiceException(BaseErrorCode exceptionCode) {
        this(exceptionCode.getErrorCode(), exceptionCode.getMessage());
    }

    public BaseServiceException(BaseErrorCode exceptionCode, String msg) {
        this(exceptionCode.getErrorCode(), msg);
    }

    public BaseServiceException(BaseErrorCode exceptionCode, String msg, Throwable cause) {
        this(exceptionCode.getErrorCode(), msg, cause);
    }

    public BaseServiceException(String errorCode, String msg) {
        super("[" + PropConstants.getAppId() + ":" + errorCode + "]" + msg);
        this.errorCode = errorCode;
    }

    public BaseServiceException(String errorCode, String msg, Throwable cause) {
        super("[" + PropConstants.getAppId() + ":" + errorCode + "]" + msg, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * A new empty map is returned on every call, so changes made by a caller are not kept.
     */
    public Map<String, Object> getErrorData() {
        return new HashMap<String, Object>();
    }

}

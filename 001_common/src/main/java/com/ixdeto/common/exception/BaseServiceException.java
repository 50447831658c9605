/*
 * Runtime exception that carries a string error code alongside its message; constructors taking a
 * BaseErrorCode read the code, and in some cases its message, from it and then delegate to the
 * string forms. Only the string-code, message and cause constructor prefixes the message with the
 * application id and code.
 */
package com.ixdeto.common.exception;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Description:异常基类
 */
public class BaseServiceException extends RuntimeException {

    private String errorCode;

    public BaseServiceException(String errorCode) {
        this.errorCode = errorCode;
    }


    public BaseServiceException(String errorCode, Throwable cause) {
        // With no msg, the message becomes for example "[order:CM0999]null", since null is
        // concatenated into the prefixed text.
        this(errorCode, null, cause);
    }

    public BaseServiceException(BaseErrorCode exceptionCode, Throwable cause) {
        // The code's message is passed as msg, giving for example "[order:CM0999]系统未知异常".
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
        super(msg);
        this.errorCode = errorCode;
    }

    public BaseServiceException(String errorCode, String msg, Throwable cause) {
        super("[" + getAppId() + ":" + errorCode + "]" + msg, cause);
        this.errorCode = errorCode;
    }

    /**
     * 获取错误码
     * @return String 格式
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * 获取appId
     * @return String 格式
     */
    public static String getAppId() {
        String str = System.getProperty("user.dir");
        if (StringUtils.isBlank(str)) {
            return "[empty]";
        }
        // Keeps the last path segment, so "/opt/apps/order" gives "order"; with no separator the
        // whole string is returned.
        return str.substring(str.lastIndexOf(File.separator) + 1);
    }

    /**
     * 获取异常信息
     */
    public Map<String, Object> getErrorData() {
        // A new empty map on every call.
        return new HashMap<>();
    }
}

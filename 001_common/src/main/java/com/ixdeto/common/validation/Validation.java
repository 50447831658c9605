/*
 * Parameter checks that throw ValidationException with a CommonErrorCode and the caller's message.
 */
package com.ixdeto.common.validation;

import com.ixdeto.common.exception.CommonErrorCode;
import com.ixdeto.common.exception.ValidationException;

public class Validation {

    public static void paramNotNull(Object param, String msg) {
        if (param == null) {
            throw new ValidationException(CommonErrorCode.NULL_PARAM, msg);
        }
    }

    /**
     * Only null and length zero fail, so a string of spaces passes. The code is EMPTY_PARAM even
     * when the argument is null.
     */
    public static void paramNotEmpty(String param, String msg) {
        if (param == null || param.isEmpty()) {
            throw new ValidationException(CommonErrorCode.EMPTY_PARAM, msg);
        }
    }

    /**
     * The caller evaluates the condition; a false one raises VALID_FAIL with msg as given.
     */
    public static void assertTrue(boolean condition, String msg) {
        if (!condition) {
            throw new ValidationException(CommonErrorCode.VALID_FAIL, msg);
        }
    }
}

/*
 * Conversion failure for CodeEnum values, always coded "CM0015", with the caller's text as the
 * message.
 */
package com.ixdeto.common.exception;

import com.ixdeto.common.enums.CommonErrorCode;

public class CodeEnumConvertException extends BaseServiceException {

    public CodeEnumConvertException(String msg) {
        super(CommonErrorCode.CODE_ENUM_CONV_ERROR, msg);
    }
}

/*
 * Exception fixed to CODE_ENUM_CONV_ERROR, code "CM0015", with a caller-given message.
 */
package com.ixdeto.common.exception;

/**
 * CodeEnum异常
 */
public class CodeEnumConvertException extends BaseServiceException {
  public CodeEnumConvertException(String msg) {
    super(CommonErrorCode.CODE_ENUM_CONV_ERROR, msg);
  }
}

/*
 * Common error codes, each pairing a four-digit number with a default message; getErrorCode()
 * joins the shared prefix "CM" to the number.
 */
package com.ixdeto.common.exception;

public enum CommonErrorCode implements BaseErrorCode {
    SYSTEM_ERROR("0999","系统未知异常"),
    ILLEGAL_PARAM("0002","非法参数"),
    NULL_PARAM("0003","参数为空"),
    EMPTY_PARAM("0004","参数内容为空"),
    RESULT_NULL("0005","结果为空"),
    RESULT_EMPTY("0006","结果内容为空"),
    VALID_FAIL("0011","验证失败"),
    STATUS_NOT_EXPECTED("0012", "状态与预期不符"),
    VERSION_NOT_EXPECTED("0007", "版本与预期不符"),
    RESULT_NOT_EXPECTED("0008", "结果与预期不符"),
    CONVERT_ERROR("0009", "类型转换错误"),
    ROLLBACK_FAILED("0010", "回滚失败"),
    CODE_ENUM_CONV_ERROR("0015", "CodeEnum转换错误");
    /**
     * 错误码
     */
    private String errorCode;

    /**
     * 错误信息
     */
    private String message;

    /**
     * Both values are fixed per constant and never reassigned after construction.
     */
    CommonErrorCode(String errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public String getPrefix() {
        return "CM";
    }

    @Override
    public String getErrorCode() {
      // Prefix first, so SYSTEM_ERROR yields "CM0999"; callers always get the joined string, never
      // the bare number.
      return getPrefix() + this.errorCode;
    }

    @Override
    public String getMessage() {
        return this.message;
    }

}

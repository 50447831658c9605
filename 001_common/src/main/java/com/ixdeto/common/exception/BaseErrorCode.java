package com.ixdeto.common.exception;

/**
 * Description:异常错误码基类
 */
public interface BaseErrorCode {

    /**
     * 获取错误前缀
     * @return 错误前缀 String 格式
     */
    public String getPrefix();

    /**
     * 获取错误码
     * @return 错误码 String 格式
     */
    public String getErrorCode();

    /**
     * 获取解析
     * @return String 格式
     */
    public String getMessage();

}

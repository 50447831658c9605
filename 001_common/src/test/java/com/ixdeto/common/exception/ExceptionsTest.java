/*
 * Tests the error code and message that BaseServiceException and its subclasses produce for each
 * constructor, plus MetaUtil.APP_NAME and SQLUtils.allLike. appId is worked out the same way the
 * tests expect the library to work it out: the name of the working directory.
 */
package com.ixdeto.common.exception;

import static org.junit.Assert.assertEquals;

import com.ixdeto.common.utils.MetaUtil;
import com.ixdeto.common.utils.SQLUtils;

import java.io.File;

import org.junit.Test;

public class ExceptionsTest {

    /**
     * Run from a directory named 001_common, this gives "001_common".
     */
    private final String appId = new File(System.getProperty("user.dir")).getName();

    @Test
    public void carriesCodesAndMessages() {
        BaseServiceException plain = new BaseServiceException(CommonErrorCode.NULL_PARAM);
        assertEquals("CM0003", plain.getErrorCode());
        // Built from a code alone, the message has no "[app:code]" prefix; the constructors below
        // that take a cause or a custom message include it.
        assertEquals("参数为空", plain.getMessage());

        IllegalStateException cause = new IllegalStateException();
        assertEquals("[" + appId + ":CM0999]系统未知异常", new BaseServiceException(CommonErrorCode.SYSTEM_ERROR, cause).getMessage());
        // Given a bare code string and no message, the text after the prefix is expected to be
        // "null".
        assertEquals("[" + appId + ":E1]null", new BaseServiceException("E1", cause).getMessage());

        ValidationException validation = new ValidationException(CommonErrorCode.VALID_FAIL, "坏了", cause);
        assertEquals("[" + appId + ":CM0011]坏了", validation.getMessage());
        assertEquals(cause, validation.getCause());

        CodeEnumConvertException conversion = new CodeEnumConvertException("不能转换");
        assertEquals("CM0015", conversion.getErrorCode());
        assertEquals("不能转换", conversion.getMessage());
    }

    @Test
    public void appNameAndLike() {
        assertEquals(appId, MetaUtil.APP_NAME);
        assertEquals(appId, BaseServiceException.getAppId());
        // allLike puts % on both sides, for a SQL contains-match.
        assertEquals("%abc%", SQLUtils.allLike("abc"));
    }
}

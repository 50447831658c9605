/*
 * Exercises the EnumUtil lookups on the Color and YesNo enums: by code, id, boolean value and
 * display name, maps keyed by a getter or by constant name, and full listings. It also checks the
 * errors thrown for a null code, an empty name and a class that is not an enum.
 */
package com.ixdeto.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ixdeto.common.Enums.Color;
import com.ixdeto.common.Enums.YesNo;
import com.ixdeto.common.exception.ValidationException;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class EnumUtilTest {

    @Test
    public void looksUpConstants() {
        assertEquals(Color.BLUE, EnumUtil.getByCode(Color.class, 2));
        // An unknown code gives null rather than an exception; only a null code is rejected, as
        // the second test shows.
        assertNull(EnumUtil.getByCode(Color.class, 9));
        assertEquals(Color.RED, EnumUtil.getById(Color.class, 10L));
        assertEquals(YesNo.NO, EnumUtil.getByBooleanValue(YesNo.class, false));
        assertEquals(Color.BLUE, EnumUtil.getByName(Color.class, "蓝"));
        Map<Object, Color> byCode = EnumUtil.toMap(Color.class, "getCode");
        assertEquals(Color.RED, byCode.get(1));
        // With a null getter name, the map is keyed by each constant's name.
        assertEquals(Color.BLUE, EnumUtil.toMap(Color.class, null).get("BLUE"));
        assertEquals(Arrays.asList(Color.RED, Color.BLUE), EnumUtil.getAllAsList(Color.class));
        assertEquals(2, EnumUtil.getAll(YesNo.class).length);
        assertEquals("红", EnumUtil.getPropertyById(1, Color.class, "name"));
        assertEquals("蓝", EnumUtil.getNameById(2, Color.class));
        // A null id yields an empty string, not null.
        assertEquals("", EnumUtil.getNameById(null, Color.class));
    }

    @Test
    public void rejectsMissingArgumentsAndNonEnums() {
        try {
            EnumUtil.getByCode(Color.class, null);
            fail();
        } catch (ValidationException e) {
            // The error code is carried separately, and the message is the bare text with no app
            // id prefix.
            assertEquals("CM0003", e.getErrorCode());
            assertEquals("code为空", e.getMessage());
        }
        try {
            EnumUtil.getByName(Color.class, "");
            fail();
        } catch (ValidationException e) {
            assertEquals("CM0004", e.getErrorCode());
        }
        try {
            // A non-enum class fails with IllegalArgumentException, not with the
            // ValidationException used for missing arguments.
            EnumUtil.getAll(String.class);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("参数必须为枚举类Class", e.getMessage());
        }
    }
}

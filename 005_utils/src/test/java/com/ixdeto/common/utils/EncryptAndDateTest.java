/*
 * Checks the MD5 hex digest of a short string. Also checks that ExcelDateConvert reads back text
 * in the default locale's date format and rejects other text with IllegalArgumentException.
 */
package com.ixdeto.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.text.DateFormat;
import java.util.Date;

import org.junit.Test;

public class EncryptAndDateTest {

    @Test
    public void md5AndDateText() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptMD5.encryptMD5("abc"));
        // In this deprecated constructor the year counts from 1900 and the month from zero.
        Date day = new Date(124, 0, 2);
        assertEquals(day, new ExcelDateConvert().convert(DateFormat.getDateInstance().format(day)));
        try {
            new ExcelDateConvert().convert("not a date");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("not a date can not be converted to date!", e.getMessage());
        }
    }
}

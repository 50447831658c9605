/*
 * Formats and parses dates with a pattern. Parsing is strict: the whole text must fit the pattern,
 * otherwise the result is null.
 */
package com.ixdeto.common.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static String formatDate(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(pattern).format(date);
    }

    public static Date parseDate(String text, String pattern) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        String trimmed = text.trim();
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(trimmed, position);
        return position.getIndex() == trimmed.length() ? date : null;
    }

    public static Date parse(String text, String pattern) {
        return parseDate(text, pattern);
    }
}

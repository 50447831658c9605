/*
 * POI's date helpers (isCellDateFormatted and the rest) under the name the parsers use; the
 * package's own DateUtil is the text one.
 */
package com.ixdeto.common.utils;

public class XSSFDateUtil extends org.apache.poi.ss.usermodel.DateUtil {
}

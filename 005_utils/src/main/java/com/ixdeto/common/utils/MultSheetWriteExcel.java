/*
 * Declares a writer that turns lists keyed by row class into file bytes, with error reporting.
 */
package com.ixdeto.common.utils;

import java.util.List;
import java.util.Map;

public interface MultSheetWriteExcel {
	public byte[] write(Map<Class<?>,List<?>> datas);
	public boolean hasError();
	public List<String> getErrors();
}

/*
 * Turns a list of DiffResult entries into readable text, returned either as String or
 * StringBuilder.
 */
package com.ixdeto.common.logDiff.formatter;

import com.ixdeto.common.logDiff.core.DiffResult;

import java.util.List;

public interface DiffFormatter {
    
    String format(List<DiffResult> results);
    
    StringBuilder formatByStringBuilder(List<DiffResult> results);
}

/*
 * Compares two objects with ObjectDiffer and renders the differences through one shared
 * TextDiffFormatter that joins fields with a full-width comma.
 */
package com.ixdeto.common.logDiff.util;

import com.alibaba.fastjson.JSON;
import com.ixdeto.common.logDiff.annotation.DiffField;
import com.ixdeto.common.logDiff.core.DiffContext;
import com.ixdeto.common.logDiff.core.DiffResult;
import com.ixdeto.common.logDiff.core.ObjectDiffer;
import com.ixdeto.common.logDiff.formatter.DiffFormatter;
import com.ixdeto.common.logDiff.formatter.TextDiffFormatter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiffLogUtil {
	
	private static final DiffFormatter DEFAULT_FORMATTER = new TextDiffFormatter("，");
	
	
	public static StringBuilder diffByStringBuilder(Object oldObj,Object newObj,Map<String,DiffField.DiffValueConverter> customConverters) {
		
		DiffContext diffContext = new DiffContext();
		// A null converter map is replaced by an empty one, so the context always holds a map.
		if(customConverters == null) {
			customConverters = new HashMap<String,DiffField.DiffValueConverter>();
		}
		
		diffContext.setCustomConverters(customConverters);
		List<DiffResult> results = ObjectDiffer.compare(oldObj, newObj,diffContext);
		
		// Each result is printed as JSON to standard output before formatting.
		if(results != null) {
			for(DiffResult item : results) {
				System.out.println("resultItem=" + JSON.toJSONString(item));
			}
		}
		// The formatter returns an empty builder when compare yields null or no results.
		return DEFAULT_FORMATTER.formatByStringBuilder(results);
	}

}

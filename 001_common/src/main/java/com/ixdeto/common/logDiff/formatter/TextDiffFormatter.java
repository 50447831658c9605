/*
 * Renders diff results as HTML-flavoured text. Results are grouped by parent field path, in the
 * order each group first appears. Each group starts with its parent name inside span brackets,
 * fields within a group are joined by the item separator, and groups are joined by <br>. format
 * delegates to formatByStringBuilder, which calls groupByParentPath and then formatFieldChange for
 * each entry. The markers and separators are instance fields set only at construction.
 */
package com.ixdeto.common.logDiff.formatter;

import com.ixdeto.common.logDiff.core.DiffResult;
import com.ixdeto.common.logDiff.core.DifferBaseUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TextDiffFormatter implements DiffFormatter {
	//左括号
	private String fieldNameLeft = "<span>【";
	// 右括号
	private String fieldNameRight="】</span>";
	// 字段与字段之间的分隔符
	private String fieldItemSeparator = "，";
	// 字段组与和字段组之间的分隔符
	private String fieldItemGroupSeparator = "<br>";
	
	public TextDiffFormatter() {
	}
	
	/**
	 * Only the in-group separator can be replaced; the brackets and the group separator keep their
	 * defaults.
	 */
	public TextDiffFormatter(String fieldItemSeparator) {
		this.fieldItemSeparator = fieldItemSeparator;
	}

	@Override
	public String format(List<DiffResult> results) {
		return this.formatByStringBuilder(results).toString();
	}

	@Override
	public StringBuilder formatByStringBuilder(List<DiffResult> results) {
		StringBuilder sb = new StringBuilder();
		// Null or empty input yields an empty builder, never null.
		if (results != null && !results.isEmpty()) {

			// 按父字段路径分组
			Map<String, List<DiffResult>> groupedResults = this.groupByParentPath(results);
			System.out.println("SSSS=" + groupedResults.size());
			int groupIndex = 0;
			for (Map.Entry<String, List<DiffResult>> entry : groupedResults.entrySet()) {
				String parentName = null;
				List<DiffResult> groupResults = entry.getValue();
				if (groupResults.size() > 0) {
					// The heading is taken from the first result of the group only; a null or
					// empty parent name writes no heading.
					parentName = groupResults.get(0).getParentName();
				}
				
				if (parentName != null && !parentName.isEmpty()) {
					sb.append(fieldNameLeft + parentName + fieldNameRight);
				}
				// 格式化组内的字段变化
				for (int i = 0; i < groupResults.size(); i++) {
					DiffResult result = groupResults.get(i);
					sb.append(this.formatFieldChange(result));

					// The separator goes between items, not after the last: fields A, B, C give
					// A，B，C.
					if (i < groupResults.size() - 1) {
						sb.append(this.fieldItemSeparator);
					}
				}

				groupIndex++;
				// groupIndex counts the groups written so far, so <br> appears only between
				// groups; two groups produce exactly one <br>.
				if (groupIndex < groupedResults.size()) {
					sb.append(this.fieldItemGroupSeparator);
					DifferBaseUtil.output("fieldItemGroupSeparator", fieldItemGroupSeparator);
				}
			}

		}
		return sb;
	}

	/**
	 * 按父父字段路径 分组
	 * 
	 * @param results
	 * @return
	 */
	private Map<String, List<DiffResult>> groupByParentPath(List<DiffResult> results) {
		// LinkedHashMap keeps the groups in the order their first result appears in the input.
		Map<String, List<DiffResult>> grouped = new LinkedHashMap<>();
		for (DiffResult result : results) {

			String parentPath = result.getParentFieldPath();

			// Results with a null parent path share one group with those whose path is empty.
			if (parentPath == null) {
				parentPath = "";
			}
			grouped.computeIfAbsent(parentPath, k -> new ArrayList<>()).add(result);
		}

		DifferBaseUtil.output("groupedBeforeSize", grouped.size());
		for (Map.Entry<String, List<DiffResult>> mapItem : grouped.entrySet()) {
			DifferBaseUtil.output("GROUP_" + mapItem.getKey(), mapItem.getValue().size());
		}
		return grouped;
	}

	/**
	 * 格式化单个字段的变化
	 * 
	 * @param result
	 * @return
	 */
	private String formatFieldChange(DiffResult result) {
		StringBuilder sb = new StringBuilder();
		String fieldName = result.getFieldName();
		if(fieldName == null) {
			fieldName ="";
		}
		// 字段名称以“新增”或“删除”开头
		boolean isAddOrDelete = false;
		// A name starting with 新增 or 删除 marks a whole entry added or removed, so only the one
		// existing value is shown, without an arrow.
		if (fieldName.startsWith("新增") || fieldName.startsWith("删除")) {
			isAddOrDelete = true;
		}
		// 字段名称添加分隔符
		if(result.getCurrentDepth() == null || !result.getCurrentDepth().equals(0)) {
			sb.append(this.fieldNameLeft + fieldName + this.fieldNameRight);
		}
		

		// 字段变化值添加分隔符
		switch (result.getChangeType()) {
		// For ADD with a plain name, a null old value and new 7 give -->7, while old 5 and new 7
		// give 5-->7.
		case ADD:
			//新增
			if (isAddOrDelete) {
				// 新增和删除时只有新值或旧值
				sb.append(result.getNewValue());
			} else {
				// 没有旧值时只展示"-->"和新值
				if (result.getOldValue() != null) {
					sb.append(result.getOldValue());
				}
				sb.append("-->").append(result.getNewValue());
			}
			break;
		case DELETE:
			//删除
			if (isAddOrDelete) {
				// 新增和删除时只有新值或旧值
				sb.append(result.getOldValue());
			} else {
				// DELETE mirrors ADD: old 5 with a null new value gives 5-->.
				sb.append(result.getOldValue()).append("-->");
				// 没有新值时只展示旧值和"-->"
				if (result.getNewValue() != null) {
					sb.append(result.getNewValue());
				}
			}

			break;
		default:
			// Other change types always show both sides; a null side is appended as the text null.
			sb.append(result.getOldValue()).append("-->").append(result.getNewValue());
			break;
		}
		return sb.toString();
	}

}

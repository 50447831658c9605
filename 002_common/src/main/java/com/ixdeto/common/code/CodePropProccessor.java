/*
 * Registers code templates from properties whose names begin with "code.template". Each non-null
 * value is handed as a string to the shared CodeGenerator singleton, under the property name it
 * arrives with.
 */
package com.ixdeto.common.code;

import com.ixdeto.common.prop.PropPatternProcessor;

/**
 * @desc 处理prop中定义的code template
 *      [code.template.prefix]=[value]
 *      CodePropProccessor = [code.template.prefix]
 */
public class CodePropProccessor extends PropPatternProcessor {

	public static final String PROP_PREFIX = "code.template";

	public CodePropProccessor() {
		setPrefix(PROP_PREFIX);
	}

	@Override
	public void process(String propName, Object value) {
		// Null values are skipped, so a property with no value registers nothing.
		if (null == value)  return;
		com.ixdeto.common.utils.CodeGenerator.getInstance().addCodeTemplate(propName, value.toString());
	}
}

/*
 * Builds codes from named templates: the code is the prefix followed by the template with its
 * {{name}} expressions filled from the params. Templates come from the code.template.* properties
 * through CodePropProccessor.
 */
package com.ixdeto.common.utils;

import com.ixdeto.common.prop.PropStringTemplate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CodeGenerator implements com.ixdeto.common.code.CodeGenerator {

    private static final CodeGenerator INSTANCE = new CodeGenerator();

    private final Map<String, String> templates = new ConcurrentHashMap<>();

    public static CodeGenerator getInstance() {
        return INSTANCE;
    }

    public void addCodeTemplate(String name, String template) {
        templates.put(name, template);
    }

    @Override
    public String generate(String templateName, String prefix, Map<String, Object> params) {
        String template = templates.get(templateName);
        if (template == null) {
            throw new IllegalArgumentException("没有编码模板: " + templateName);
        }
        return (prefix == null ? "" : prefix) + PropStringTemplate.fill(template, params);
    }
}

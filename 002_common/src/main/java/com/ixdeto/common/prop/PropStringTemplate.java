package com.ixdeto.common.prop;

import java.util.Map;

/**
 * Expressions are delimited as {{name}}.
 */
public class PropStringTemplate {
    private static final String EXPR_PREFIX = "{{";
    private static final String EXPR_POSTFIX = "}}";

    /**
     * Replaces each {{name}} of the template by the text of params' value for name; a name without
     * a value gives empty text.
     */
    public static String fill(String template, Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int start;
        while ((start = template.indexOf(EXPR_PREFIX, from)) >= 0) {
            int end = template.indexOf(EXPR_POSTFIX, start + EXPR_PREFIX.length());
            if (end < 0) {
                break;
            }
            sb.append(template, from, start);
            Object value = params == null ? null : params.get(template.substring(start + EXPR_PREFIX.length(), end).trim());
            sb.append(value == null ? "" : value);
            from = end + EXPR_POSTFIX.length();
        }
        return sb.append(template.substring(from)).toString();
    }

}

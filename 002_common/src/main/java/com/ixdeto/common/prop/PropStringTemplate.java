package com.ixdeto.common.prop;

/**
 * Expressions are delimited as {{name}}.
 */
public class PropStringTemplate {
    private static final String EXPR_PREFIX = "{{";
    private static final String EXPR_POSTFIX = "}}";

}

/*
 * Unchecked exception with only a message, for script parsing errors.
 */
package com.ixdeto.common.redis;

public class RedisScriptParserError extends RuntimeException {
    public RedisScriptParserError(String message) {
        super(message);
    }
}

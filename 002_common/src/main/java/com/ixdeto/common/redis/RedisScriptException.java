/*
 * Unchecked exception for a Redis script failure that keeps the underlying cause.
 */
package com.ixdeto.common.redis;

public class RedisScriptException extends RuntimeException {
    public RedisScriptException(String message, Throwable cause) {
        super(message, cause);
    }
}

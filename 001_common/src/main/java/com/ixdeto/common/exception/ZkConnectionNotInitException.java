/*
 * Thrown when ZkDriver is used before its Curator client exists.
 */
package com.ixdeto.common.exception;

public class ZkConnectionNotInitException extends BaseServiceException {
    public ZkConnectionNotInitException(String msg) {
        super(CommonErrorCode.SYSTEM_ERROR, msg);
    }
}

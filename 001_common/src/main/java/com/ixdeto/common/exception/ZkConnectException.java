/*
 * Unchecked failure of a ZooKeeper operation made through ZkDriver, holding the original cause.
 */
package com.ixdeto.common.exception;

public class ZkConnectException extends BaseServiceException {
    public ZkConnectException(String msg, Throwable cause) {
        super(CommonErrorCode.SYSTEM_ERROR, msg, cause);
    }
}

/*
 * Unchecked exception that carries a string error code along with the usual message and cause. The
 * BaseErrorCode constructors take the code from that object and build the message from its text.
 */
package com.ixdeto.common;

public class BaseServiceException extends RuntimeException {

	private String errorCode;

	public BaseServiceException(String errorCode) {
		this.errorCode = errorCode;
	}

	public BaseServiceException(String errorCode, Throwable cause) {
		super(cause);
		this.errorCode = errorCode;
	}

	public BaseServiceException(BaseErrorCode exceptionCode) {
		this(exceptionCode.getErrorCode(), exceptionCode.getMessage());
	}

	public BaseServiceException(BaseErrorCode exceptionCode, String msg) {
		// The message is the code's own text, then a colon and a space, then msg.
		this(exceptionCode.getErrorCode(), exceptionCode.getMessage() + ": " + msg);
	}

	public BaseServiceException(BaseErrorCode exceptionCode, String msg, Throwable cause) {
		// Here msg replaces the code's own message instead of being appended to it.
		this(exceptionCode.getErrorCode(), msg, cause);
	}

	public BaseServiceException(String errorCode, String msg) {
		super(msg);
		this.errorCode = errorCode;
	}

	public BaseServiceException(String errorCode, String msg, Throwable cause) {
		super(msg, cause);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}

}

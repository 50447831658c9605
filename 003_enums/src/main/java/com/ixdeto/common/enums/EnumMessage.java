package com.ixdeto.common.enums;

/**
 * Common int code plus name contract shared by the message enums.
 */
public interface EnumMessage {
	/**
	 * Message code
	 * 
	 * @return int
	 */
	int getCode();

	/**
	 * Message name
	 * @return String
	 */
	String getName();

}

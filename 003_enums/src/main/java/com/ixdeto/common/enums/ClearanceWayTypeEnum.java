/*
 * Clearance way types, each pairing an int code with a display name that is read through the
 * EnumMessage getters.
 */
package com.ixdeto.common.enums;

public enum ClearanceWayTypeEnum implements EnumMessage {

	UNKNOW(0, "未知"), BC(1, "BC"), CC(2, "个人");

	int Code;
	String Name;

	ClearanceWayTypeEnum(int Code, String Name) {
		this.Code = Code;
		this.Name = Name;
	}

	@Override
	public int getCode() {
		return Code;
	}

	/**
	 * Changes the shared enum constant, so every holder sees the new code.
	 */
	public void setCode(int code) {
		Code = code;
	}

	@Override
	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	
}

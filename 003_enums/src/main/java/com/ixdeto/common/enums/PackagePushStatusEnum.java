/*
 * Package push states, from not pushed through pushing to success or failure, each holding an int
 * code and a name behind EnumMessage.
 */
package com.ixdeto.common.enums;

public enum PackagePushStatusEnum implements EnumMessage {
	
	NOT_PUSH(1, "未推送"),
	PUSH_FAILED(2, "推送失败"),
	PUSH_SUCCESS(3, "推送成功"),
	PUSHING(4, "推送中");
	
	int Code;
	String Name;

	PackagePushStatusEnum(int Code, String Name) {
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

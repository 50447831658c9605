/*
 * Push error types, each pairing an int value with a description. A cached list of all constants
 * backs the lookup of a description by value. Values are not in declaration order: GARBLED is 7
 * and is declared before 6.
 */
package com.ixdeto.common.enums;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum EcpPushErrorTypeEnum {
	
	NO_ERROR(10, "正常"),
	OTHER_ERROR(-1, "其它异常"),
	SKU_NOT_EXIST(0, "SKU不存在"),
	NOT_ENOUGH_STOCK(1, "库存不足"),
	HMT_ORDER(2, "港澳台订单"),
	TOO_MANY_CUSTOM_SKU(3, "定制商品数量超限"),
	NO_CUSTOM_INFO(4, "获取不到订单定制信息"),
	NO_CUSTOM_STOCK(5, "定制商品材料不足"),
	GARBLED(7, "乱码"),
	EXCEPTION_SHIPPING_ADDRESS(6, "异常详细收货地址"),
	DOUBLE_11_PRESALE(8, "分批预售"),
	DOUBLE_11_LIVE_BROADCAST(9, "特殊链接"),
	CARD_FORMAT_ERROR(11, "贺卡格式错误"),
	ADDRESS_ERROR(12, "收货地址异常"),
	CUSTOMIZATION_FORMAT_ERROR(13, "平台定制信息解析失败");
	
	private int val;
	private String desc;
	
	
	/**
	 * Caches values() once, because values() copies its array on every call.
	 */
	public final static List<EcpPushErrorTypeEnum> ALL = Collections.unmodifiableList(Arrays.asList(values()));

	private EcpPushErrorTypeEnum(int val, String desc) {
		this.val = val;
		this.desc = desc;
	}
	
	/**
	 * Scans in declaration order and returns the first matching description, or an empty string
	 * when nothing matches. getDesc(6) returns the EXCEPTION_SHIPPING_ADDRESS description, while
	 * getDesc(14) returns "".
	 */
	public static String getDesc(int val) {
		for (EcpPushErrorTypeEnum errorTypeEnum : ALL) {
			if (errorTypeEnum.getVal() == val) {
				return errorTypeEnum.getDesc();
			}
		}
		
		return "";
	}

	public int getVal() {
		return val;
	}

	public String getDesc() {
		return desc;
	}
}

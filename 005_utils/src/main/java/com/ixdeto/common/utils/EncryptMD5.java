/*
 * Returns the MD5 of the string's default-charset bytes as lowercase hex without leading zeros, so
 * the result may be shorter than 32 characters; on failure it returns the input.
 */
package com.ixdeto.common.utils;

import java.math.BigInteger;
import java.security.MessageDigest;

public class EncryptMD5 {
	public static String encryptMD5(String str) {
		/** 
		 * 对输入的字符进行md5加密
		 * <p>	
		 * @param str
		 * 			要加密的字符串
		 */
		try {
			MessageDigest messDigest = MessageDigest.getInstance("MD5");
			messDigest.update(str.getBytes());
			return new BigInteger(1,messDigest.digest()).toString(16);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

}

package com.welvinor.util;

public class StringUtil {

	public static boolean isEmpty(String str) {
		// Strings of only whitespace count as empty, the same as null.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 字节数组转大写十六进制字符串（NFC 标签 ID）
	 */
	public static String ByteArrayToHexString(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking to 0..255 keeps negative bytes to two digits, e.g. -1 becomes "FF".
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}
}

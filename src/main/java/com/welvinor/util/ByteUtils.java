package com.welvinor.util;

import java.nio.charset.StandardCharsets;

/**
 * 协议帧用的字节转换；整数为 4 字节大端（网络字节序，与 IoBuffer 默认一致）
 */
public class ByteUtils {

	public static byte[] int2Bytes(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16),
				(byte) (value >>> 8), (byte) value };
	}

	/**
	 * Needs at least 4 bytes and reads only the first 4. Masking with 0xff stops sign extension,
	 * so {0, 0, 1, 0x80} gives 384.
	 */
	public static int bytes2Int(byte[] b) {
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16)
				| ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}

	public static byte[] utf2Bytes(String str) {
		if (str == null) {
			return new byte[0];
		}
		return str.getBytes(StandardCharsets.UTF_8);
	}

	public static String bytes2UTFString(byte[] b) {
		return new String(b, StandardCharsets.UTF_8);
	}
}

/*
 * Converts an int to four big-endian bytes and back, so int2bytes(0x01020304) gives {1,2,3,4};
 * masking with 0xff stops negative bytes from sign-extending.
 */
package com.brineza.util;

/**
 * 字节与整数转换工具类（4字节，大端序）
 */
public class Bytes {

	public static byte[] int2bytes(int n) {
		return new byte[] { (byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n };
	}

	public static int bytes2int(byte[] b) {
		return bytes2int(b, 0);
	}

	public static int bytes2int(byte[] b, int offset) {
		return ((b[offset] & 0xff) << 24) | ((b[offset + 1] & 0xff) << 16) | ((b[offset + 2] & 0xff) << 8)
				| (b[offset + 3] & 0xff);
	}
}

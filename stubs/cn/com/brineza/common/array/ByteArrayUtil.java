/*
 * 软件替身（stand-in）：代替密码机 SDK 的同名工具类，见 README。
 */
package cn.com.brineza.common.array;

import org.bouncycastle.util.encoders.Hex;

public class ByteArrayUtil {

	/** 字节数组转十六进制字符串，null 返回 "" */
	public static String toHexString(byte[] bytes) {
		return bytes == null ? "" : Hex.toHexString(bytes);
	}

	/** 十六进制字符串（大小写均可）转字节数组 */
	public static byte[] hexString2Bytes(String hex) {
		return Hex.decode(hex);
	}
}

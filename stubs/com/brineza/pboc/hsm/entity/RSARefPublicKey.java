/*
 * 软件替身（stand-in）：代替密码机 SDK 的 RSA 公钥实体，|bits(4)|n(256)|e(256)|，见 README。
 */
package com.brineza.pboc.hsm.entity;

public class RSARefPublicKey {
	public static final int LENGTH = 4 + 256 * 2;
	private byte[] value = new byte[LENGTH];

	/** 返回 0，数据长度不符时返回非 0 */
	public int SetValue(byte[] data) {
		if (data == null || data.length != LENGTH) {
			return -1;
		}
		value = data.clone();
		return 0;
	}

	public byte[] getBytes() {
		return value.clone();
	}
}

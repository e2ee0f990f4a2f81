/*
 * 软件替身（stand-in）：代替密码机 SDK 的 RSA 私钥实体，
 * |bits(4)|m(256)|e(256)|d(256)|p(128)|q(128)|dp(128)|dq(128)|coef(128)|，见 README。
 */
package com.brineza.pboc.hsm.entity;

public class RSARefPrivateKey {
	public static final int LENGTH = 4 + 256 * 3 + 128 * 5;
	private byte[] value = new byte[LENGTH];

	/** 返回 0，数据长度不符时返回非 0 */
	public int SetValue(int bits, byte[] data) {
		if (data == null || data.length != LENGTH || bits < 1 || bits > 2048) {
			return -1;
		}
		value = data.clone();
		return 0;
	}

	public byte[] getBytes() {
		return value.clone();
	}
}

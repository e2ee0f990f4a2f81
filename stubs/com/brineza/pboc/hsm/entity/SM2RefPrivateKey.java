/*
 * 软件替身（stand-in）：代替密码机 SDK 的 SM2 私钥实体，|bits(4)|d(32)|，见 README。
 */
package com.brineza.pboc.hsm.entity;

import com.brineza.util.Bytes;

import java.nio.ByteBuffer;

public class SM2RefPrivateKey {
	private int bits;
	private byte[] d = new byte[32];

	/** 返回 0，数据超长时返回非 0 */
	public int SetValue(int bits, byte[] d) {
		if (d.length > 32) {
			return -1;
		}
		this.bits = bits;
		System.arraycopy(d, 0, this.d, 32 - d.length, d.length);
		return 0;
	}

	public byte[] getD() {
		return d;
	}

	public byte[] getBytes() {
		return ByteBuffer.allocate(36).put(Bytes.int2bytes(bits)).put(d).array();
	}
}

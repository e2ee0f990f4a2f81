/*
 * 软件替身（stand-in）：代替密码机 SDK 的 SM2 公钥实体，|bits(4)|x(32)|y(32)|，见 README。
 */
package com.brineza.pboc.hsm.entity;

import com.brineza.util.Bytes;

import java.nio.ByteBuffer;

public class SM2RefPublicKey {
	private int bits;
	private byte[] x = new byte[32];
	private byte[] y = new byte[32];

	/** 返回 0，数据超长时返回非 0 */
	public int SetValue(int bits, byte[] x, byte[] y) {
		if (x.length > 32 || y.length > 32) {
			return -1;
		}
		this.bits = bits;
		System.arraycopy(x, 0, this.x, 32 - x.length, x.length);
		System.arraycopy(y, 0, this.y, 32 - y.length, y.length);
		return 0;
	}

	public byte[] getX() {
		return x;
	}

	public byte[] getY() {
		return y;
	}

	public byte[] getBytes() {
		return ByteBuffer.allocate(68).put(Bytes.int2bytes(bits)).put(x).put(y).array();
	}
}

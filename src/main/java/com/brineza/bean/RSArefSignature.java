/*
 * Holds an RSA signature value d and its bit count. The constructors drop a leading sign zero when
 * the length modulo half of RSA_REF_MAX_LEN is 1, right-aligning the rest. Otherwise they copy d
 * from index 0. decode takes the whole input as d, and encode writes d alone, without the bit
 * count.
 */
package com.brineza.bean;

import com.brineza.bean.inf.IStructure;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * RSA签名数据结构
 */
public class RSArefSignature implements IStructure {

	/**
	 * 密钥的位数
	 */
	private int bits;
	/**
	 * 签名结果
	 */
	private byte[] d = new byte[GlobalData.RSA_REF_MAX_LEN / 2];

	public RSArefSignature(int bits, byte[] d) {
		if (d.length > GlobalData.RSA_REF_MAX_LEN) {
			throw new RuntimeException("d length[ " + d.length + " ]");
		}
		if (d[0] == 0 && d.length % (GlobalData.RSA_REF_MAX_LEN / 2) == 1) {
			this.bits = (d.length - 1) << 3;
			System.arraycopy(d, 1, this.d, this.d.length
					- (d.length - 1), d.length - 1);
		} else {
			this.bits = bits;

			// The buffer is sized from the given bits, so d longer than bits / 8 bytes makes the
			// copy throw.
			this.d = new byte[(this.bits / 8)];

			System.arraycopy(d, 0, this.d, 0, d.length);

		}
	}

	public RSArefSignature(byte[] d) {
		if (d.length > GlobalData.RSA_REF_MAX_LEN) {
			throw new RuntimeException("d length[ " + d.length + " ]");
		}
		if (d[0] == 0 && d.length % (GlobalData.RSA_REF_MAX_LEN / 2) == 1) {
			bits = (d.length - 1) << 3;
			System.arraycopy(d, 1, this.d, this.d.length
					- (d.length - 1), d.length - 1);
		} else {
			bits = d.length << 3;

			// Only a 256-byte input, which is 2048 bits, gets a full RSA_REF_MAX_LEN buffer. Other
			// lengths go into the default half-size buffer from index 0, and one longer than that
			// buffer throws.
			if (bits == 2048) {
				this.d = new byte[GlobalData.RSA_REF_MAX_LEN];

			}
			System.arraycopy(d, 0, this.d, 0, d.length);
		}
	}

	public RSArefSignature() {
	}

	public int getBits() {
		return bits;
	}

	public byte[] getD() {
		return d;
	}

	@Override
	public void decode(byte[] bytes) {
		// E.g. a 256-byte input sets bits to 2048 and d to a copy of all 256 bytes.
		bits = bytes.length << 3;
		d = new byte[bytes.length];

		System.arraycopy(bytes, 0, d, 0, bytes.length);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		String nl = System.getProperty("line.separator");

		sb.append(nl);
		sb.append("bits: ").append(bits).append(nl);
		sb.append("   d: ").append(new BigInteger(1, d).toString(16)).append(nl);

		return sb.toString();
	}

	@Override
	public byte[] encode() {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			buf.write(d);
		} catch (Exception e) {
		}
		return buf.toByteArray();
	}

	@Override
	public int size() {
		// Returns a bit count, not bytes; e.g. 2048 for a 256-byte d.
		return bits;
	}

	public static int sizeof() {
		return GlobalData.RSA_REF_MAX_LEN;
	}

}

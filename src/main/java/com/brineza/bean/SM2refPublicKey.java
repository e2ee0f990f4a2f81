/*
 * Holds an SM2 public point as fixed-width x and y buffers and converts it to and from its byte
 * layout. The constructor pads the coordinates, decode fills the fields from a buffer, and encode
 * writes them back in the same order.
 */
package com.brineza.bean;

import com.brineza.bean.inf.IStructure;
import com.brineza.util.Bytes;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * SM2 公钥结构体 |bits(4)|x(32)|y(32)|
 */
public class SM2refPublicKey implements IStructure {
	private int bits;
	private byte[] x = new byte[ECC_REF_MAX_LEN];
	private byte[] y = new byte[ECC_REF_MAX_LEN];

	public SM2refPublicKey(byte[] x, byte[] y) {
		this.bits = ECC_REF_MAX_BITS;
		System.arraycopy(x, 0, this.x, ECC_REF_MAX_LEN - x.length, x.length);
		// Each coordinate is right-aligned after leading zeros, e.g. a 31-byte x starts at index
		// 1; a coordinate longer than the field makes the offset negative and arraycopy throws.
		System.arraycopy(y, 0, this.y, ECC_REF_MAX_LEN - y.length, y.length);
	}

	public int getBits() {
		return bits;
	}

	public byte[] getX() {
		// Returns the internal array, so writes to it change this key.
		return x;
	}

	public byte[] getY() {
		return y;
	}

	@Override
	public void decode(byte[] bytes) {
		// The input must hold at least size() bytes: bits in the first four, then x, then y, each
		// a full field width.
		bits = Bytes.bytes2int(bytes);
		System.arraycopy(bytes, 4, x, 0, ECC_REF_MAX_LEN);
		System.arraycopy(bytes, 4 + ECC_REF_MAX_LEN, y, 0, ECC_REF_MAX_LEN);
	}

	@Override
	public byte[] encode() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(bits));
			out.write(x);
			// The order must match decode: bits, then x, then y.
			out.write(y);
		} catch (Exception e) {
		}
		return out.toByteArray();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		String nl = System.getProperty("line.separator");

		sb.append(nl);
		sb.append("bits: ").append(bits).append(nl);
		// Hex printing drops leading zero bytes, so a coordinate can print shorter than its field.
		sb.append("   X: ").append(new BigInteger(1, x).toString(16)).append(nl);
		sb.append("   Y: ").append(new BigInteger(1, y).toString(16)).append(nl);

		return sb.toString();
	}

	@Override
	public int size() {
		return 4 + ECC_REF_MAX_LEN * 2;
	}
}

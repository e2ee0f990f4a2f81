/*
 * Holds an SM2 private scalar in a fixed-width buffer and converts it to and from its byte layout.
 * decode and encode use the same field order, and size gives the encoded length.
 */
package com.brineza.bean;

import com.brineza.bean.inf.IStructure;
import com.brineza.util.Bytes;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * SM2 私钥结构体 |bits(4)|d(32)|
 */
public class SM2refPrivateKey implements IStructure {
	private int bits;
	private byte[] d = new byte[ECC_REF_MAX_LEN];

	public SM2refPrivateKey(byte[] d) {
		this.bits = ECC_REF_MAX_BITS;
		// Right-aligns a shorter d into the zero-filled buffer, e.g. a 31-byte value starts at
		// index 1; a longer value makes the offset negative and arraycopy throws.
		System.arraycopy(d, 0, this.d, ECC_REF_MAX_LEN - d.length, d.length);
	}

	public int getBits() {
		return bits;
	}

	public byte[] getD() {
		// Returns the internal array itself, so writes to it change this key.
		return d;
	}

	@Override
	public void decode(byte[] bytes) {
		bits = Bytes.bytes2int(bytes);
		System.arraycopy(bytes, 4, d, 0, ECC_REF_MAX_LEN);
	}

	@Override
	public byte[] encode() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(bits));
			out.write(d);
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
		// Hex output drops leading zero bytes, so it can be shorter than the stored field.
		sb.append("   D: ").append(new BigInteger(1, d).toString(16)).append(nl);

		return sb.toString();
	}

	@Override
	public int size() {
		return 4 + ECC_REF_MAX_LEN;
	}
}

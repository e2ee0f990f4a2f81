/*
 * Holds a ciphertext as 32-byte x and y values, a variable-length c and a 32-byte m, serialized in
 * that order with no length prefix. decode infers c's length from whatever remains after the three
 * fixed fields, so encode followed by decode round-trips, and size() equals the encoded length.
 */
package com.brineza.bean;

import com.brineza.bean.inf.IStructure;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

public class RSArefCipher implements IStructure {
	private int cLength;
	private byte[] x = new byte[32];
	private byte[] y = new byte[32];
	private byte[] c = new byte[0];
	private byte[] m = new byte[32];

	public RSArefCipher() {

	}

	/**
	 * Only c is copied. x, y and m keep the caller's arrays, so later changes by the caller show
	 * through.
	 */
	public RSArefCipher(byte[] x, byte[] y, byte[] c, byte[] m) {
		cLength = c.length;
		this.c = new byte[cLength];

		this.x = x;
		this.y = y;
		this.m = m;
		System.arraycopy(c, 0, this.c, 0, c.length);
	}

	public byte[] getX() {
		return x;
	}

	public byte[] getY() {
		return y;
	}

	public byte[] getC() {
		return c;
	}

	public byte[] getM() {
		return m;
	}

	public int getCLength() {
		return cLength;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		String nl = System.getProperty("line.separator");

		sb.append(nl);
		sb.append("cLength: ").append(cLength).append(nl);
		sb.append("      X: ").append(new BigInteger(1, x).toString(16)).append(nl);
		sb.append("      Y: ").append(new BigInteger(1, y).toString(16)).append(nl);
		sb.append("      C: ").append(new BigInteger(1, c).toString(16)).append(nl);
		sb.append("      M: ").append(new BigInteger(1, m).toString(16)).append(nl);

		return sb.toString();
	}

	@Override
	public void decode(byte[] cipher) {
		int pos = 0;
		System.arraycopy(cipher, pos, x, 0, 32);
		pos += x.length;
		System.arraycopy(cipher, pos, y, 0, 32);
		pos += y.length;
		// E.g. a 196-byte input gives cLength 196 - 96 = 100; any input shorter than 96 bytes
		// throws.
		cLength = cipher.length - 32 * 3;
		c = new byte[cLength];
		System.arraycopy(cipher, pos, c, 0, cLength);
		pos += c.length;
		System.arraycopy(cipher, pos, m, 0, 32);
	}

	@Override
	public byte[] encode() {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();

		// The write(byte[]) calls declare IOException, and any failure here is ignored, so
		// whatever was written so far is returned.
		try {
			buf.write(x);
			buf.write(y);
			buf.write(c);
			buf.write(m);
		} catch (Exception e) {
		}

		return buf.toByteArray();
	}

	@Override
	public int size() {
		return 32 + 32 + cLength + 32;
	}

}

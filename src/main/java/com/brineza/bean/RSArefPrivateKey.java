/*
 * Holds an RSA private key as fixed-size byte arrays and converts it to and from one flat buffer.
 * decode and encode walk the same field order: a four-byte big-endian bit count from Bytes, then
 * m, e, d, both primes, both prime exponents and coef. size() is the sum of those lengths, so the
 * three methods must change together.
 */
package com.brineza.bean;

import com.brineza.bean.inf.IRSArefPrivateKey;
import com.brineza.util.Bytes;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * RSA 私钥结构体
 * 
 * |bits(4)|m(256)|e(256)|d(256)|p(128)|q(128)|dp(128)|dq(128)|coef(128)|
 */
public class RSArefPrivateKey implements IRSArefPrivateKey {
	public int bits;
	private byte[] m = new byte[GlobalData.RSA_REF_MAX_LEN];
	private byte[] e = new byte[GlobalData.RSA_REF_MAX_LEN];
	private byte[] d = new byte[GlobalData.RSA_REF_MAX_LEN];
	private byte[][] prime = new byte[2][GlobalData.RSA_REF_MAX_PLEN];
	private byte[][] pexp = new byte[2][GlobalData.RSA_REF_MAX_PLEN];
	private byte[] coef = new byte[GlobalData.RSA_REF_MAX_PLEN];

	public RSArefPrivateKey() {
	}

	@Override
	public int getBits() {
		return bits;
	}

	@Override
	public void decode(byte[] bytes) {
		// The caller must pass at least size() bytes; a shorter buffer makes arraycopy throw
		// IndexOutOfBoundsException after some fields have already been overwritten.
		bits = Bytes.bytes2int(bytes);
		int pos = 4;
		for (byte[] field : new byte[][] { m, e, d, prime[0], prime[1], pexp[0], pexp[1], coef }) {
			System.arraycopy(bytes, pos, field, 0, field.length);
			pos += field.length;
		}
	}

	@Override
	public byte[] encode() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			out.write(Bytes.int2bytes(bits));
			out.write(m);
			out.write(e);
			out.write(d);
			out.write(prime[0]);
			out.write(prime[1]);
			out.write(pexp[0]);
			out.write(pexp[1]);
			out.write(coef);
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
		sb.append("   m: ").append(new BigInteger(1, m).toString(16)).append(nl);
		sb.append("   e: ").append(new BigInteger(1, e).toString(16)).append(nl);
		sb.append("   d: ").append(new BigInteger(1, d).toString(16)).append(nl);

		return sb.toString();
	}

	@Override
	public int size() {
		// This matches the encode() length because the arrays are never reassigned: three have the
		// full length and five have the prime length.
		return 4 + GlobalData.RSA_REF_MAX_LEN * 3 + GlobalData.RSA_REF_MAX_PLEN * 5;
	}
}

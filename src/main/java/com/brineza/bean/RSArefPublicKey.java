/*
 * Holds an RSA public key as a 4-byte bit count followed by modulus and exponent buffers of
 * RSA_REF_MAX_LEN bytes each, with values right-aligned so their last byte sits at the end of the
 * buffer. One constructor takes bits as given and the other derives it from the modulus length.
 * decode reads and encode writes exactly the size() bytes of this layout.
 */
package com.brineza.bean;

import com.brineza.bean.inf.IRSArefPublicKey;
import com.brineza.util.Bytes;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

public class RSArefPublicKey implements IRSArefPublicKey {
	public int bits;
	private byte[] n = new byte[GlobalData.RSA_REF_MAX_LEN];
	private byte[] e = new byte[GlobalData.RSA_REF_MAX_LEN];

	/**
	 * bits is stored as passed and not checked against n's length.
	 */
	public RSArefPublicKey(int bits, byte[] n, byte[] e) {
		if (n.length > GlobalData.RSA_REF_MAX_LEN + 1) {
			throw new RuntimeException("n length[ " + n.length + " ]");
		}
		this.bits = bits;
		// The leading zero is dropped only when n's length modulo RSA_REF_MAX_PLEN is 1. Otherwise
		// all of n is copied, and an input longer than the buffer by one byte makes arraycopy
		// throw.
		if (n[0] == 0 && n.length % GlobalData.RSA_REF_MAX_PLEN == 1) {
			System.arraycopy(n, 1, this.n, GlobalData.RSA_REF_MAX_LEN
					- (n.length - 1), n.length - 1);
		} else {
			System.arraycopy(n, 0, this.n, GlobalData.RSA_REF_MAX_LEN - n.length,
					n.length);
		}

		if (e.length > GlobalData.RSA_REF_MAX_LEN + 1) {
			throw new RuntimeException("e length[ " + e.length + " ]");
		}
		if (e[0] == 0 && e.length % GlobalData.RSA_REF_MAX_PLEN == 1) {
			System.arraycopy(e, 1, this.e, GlobalData.RSA_REF_MAX_LEN
					- (e.length - 1), e.length - 1);
		} else {
			System.arraycopy(e, 0, this.e, GlobalData.RSA_REF_MAX_LEN
					- e.length, e.length);
		}
	}

	public RSArefPublicKey(byte[] n, byte[] e) {
		if (n.length > GlobalData.RSA_REF_MAX_LEN + 1) {
			throw new RuntimeException("n length[ " + n.length + " ]");
		}
		// bits is derived from the magnitude length; e.g. 257 bytes with a leading zero give 2048,
		// while 256 bytes give 2048 directly.
		if (n[0] == 0 && n.length % GlobalData.RSA_REF_MAX_PLEN == 1) {
			bits = (n.length - 1) << 3;
			System.arraycopy(n, 1, this.n, GlobalData.RSA_REF_MAX_LEN
					- (n.length - 1), n.length - 1);
		} else {
			bits = n.length << 3;
			System.arraycopy(n, 0, this.n, GlobalData.RSA_REF_MAX_LEN
					- n.length, n.length);
		}

		if (e.length > GlobalData.RSA_REF_MAX_LEN + 1) {
			throw new RuntimeException("e length[ " + e.length + " ]");
		}
		if (e[0] == 0 && e.length % GlobalData.RSA_REF_MAX_PLEN == 1) {
			System.arraycopy(e, 1, this.e, GlobalData.RSA_REF_MAX_LEN
					- (e.length - 1), e.length - 1);
		} else {
			System.arraycopy(e, 0, this.e, GlobalData.RSA_REF_MAX_LEN
					- e.length, e.length);
		}
	}

	public RSArefPublicKey() {
	}

	@Override
	public byte[] getN() {
		return n;
	}

	@Override
	public byte[] getE() {
		return e;
	}

	@Override
	public int getBits() {
		return bits;
	}

	@Override
	public void decode(byte[] bytes) {
		// Layout: bytes 0–3 hold bits, n starts at 4, and e starts at 4 + RSA_REF_MAX_LEN; a
		// shorter input throws.
		bits = Bytes.bytes2int(bytes);
		System.arraycopy(bytes, 4, n, 0, GlobalData.RSA_REF_MAX_LEN);
		System.arraycopy(bytes, 4 + GlobalData.RSA_REF_MAX_LEN, e, 0,
				GlobalData.RSA_REF_MAX_LEN);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		String nl = System.getProperty("line.separator");

		sb.append(nl);
		sb.append("bits: ").append(bits).append(nl);
		sb.append("   n: ").append(new BigInteger(1, n).toString(16)).append(nl);
		sb.append("   e: ").append(new BigInteger(1, e).toString(16)).append(nl);

		return sb.toString();
	}

	@Override
	public byte[] encode() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			out.write(Bytes.int2bytes(bits));
			out.write(n);
			out.write(e);
		} catch (Exception e) {
		}

		return out.toByteArray();
	}

	@Override
	public int size() {
		// Adds the 4-byte bit count that sizeof leaves out.
		return 4 + sizeof();
	}

	/**
	 * Covers only the two key buffers, without the bit count.
	 */
	public static int sizeof() {
		return GlobalData.RSA_REF_MAX_LEN + GlobalData.RSA_REF_MAX_LEN;
	}

}

/*
 * Holds an RSA public key in a fixed layout: a 4-byte bit count, then 512-byte modulus and
 * exponent buffers with each value right-aligned behind leading zeros. The byte-array constructor
 * fills this layout from big-endian inputs, and decode and encode convert between it and a flat
 * array of size() bytes.
 */
package com.brineza.bean;

import com.brineza.bean.inf.IRSArefPublicKey;
import com.brineza.util.Bytes;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExRSArefPublicKey implements IRSArefPublicKey {
	private static final Logger logger = LoggerFactory.getLogger(ExRSArefPublicKey.class);

	/**
	 * 
	 * |bit |n |e |
	 * 
	 * bit 32 n 512 bytes e 512 bytes
	 */
	public int bits;
	private byte[] n = new byte[512];
	private byte[] e = new byte[512];

	public ExRSArefPublicKey(byte[] n, byte[] e) {
		if (n.length > GlobalData.EX_RSA_REF_MAX_LEN + 1) {
			throw new RuntimeException("n length[ " + n.length + " ]");
		}
		// A leading zero on an odd-length modulus is taken as a sign byte and dropped, so bits
		// counts only the magnitude; e.g. 257 bytes starting with 0 give bits 2048.
		if (n[0] == 0 && n.length % 2 == 1) {
			bits = (n.length - 1) << 3;
			System.arraycopy(n, 1, this.n, GlobalData.EX_RSA_REF_MAX_LEN
					- (n.length - 1), n.length - 1);
		} else {
			bits = n.length << 3;
			System.arraycopy(n, 0, this.n, GlobalData.EX_RSA_REF_MAX_LEN
					- n.length, n.length);
		}

		if (e.length > GlobalData.EX_RSA_REF_MAX_LEN + 1) {
			throw new RuntimeException("e length[ " + e.length + " ]");
		}
		// The exponent loses a leading zero only when its length modulo EX_RSA_REF_MAX_PLEN is 1;
		// e never affects bits.
		if (e[0] == 0 && e.length % GlobalData.EX_RSA_REF_MAX_PLEN == 1) {
			System.arraycopy(e, 1, this.e, GlobalData.EX_RSA_REF_MAX_LEN
					- (e.length - 1), e.length - 1);
		} else {
			System.arraycopy(e, 0, this.e, GlobalData.EX_RSA_REF_MAX_LEN
					- e.length, e.length);
		}
	}

	public ExRSArefPublicKey() {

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
		// The first four bytes give bits through Bytes.bytes2int; the input must also hold both
		// full buffers after them, or arraycopy throws.
		bits = Bytes.bytes2int(bytes);

		int pos = 4;
		System.arraycopy(bytes, pos, n, 0, GlobalData.EX_RSA_REF_MAX_LEN);
		// Moves past the whole n buffer, so e is read from the next block.
		pos += n.length;
		System.arraycopy(bytes, pos, e, 0, GlobalData.EX_RSA_REF_MAX_LEN);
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
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			buf.write(Bytes.int2bytes(bits));
			buf.write(n);
			buf.write(e);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return buf.toByteArray();
	}

	@Override
	public int size() {
		// Matches encode: a 4-byte bit count plus two 512-byte buffers, 1028 bytes.
		return 512 * 2 + 4;
	}
}

/*
 * Holds an SM2 signature as two raw byte arrays, r and s, each as wide as ECC_REF_MAX_BITS allows.
 * decode fills both from one buffer, r first and s second, and encode writes them back in that
 * order.
 */
package com.brineza.bean;

import com.brineza.bean.inf.IStructure;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SM2 椭圆曲线算法签名结构体
 */
public class SM2refSignature implements IStructure {

	private static Logger logger = LoggerFactory.getLogger(SM2refSignature.class);

	/**
	 * 签名值 r 固定长度32字节
	 * */
	private byte[] r = new byte[ECC_REF_MAX_BITS / Byte.SIZE];
	/**
	 * 签名值 s 固定长度32字节
	 */
	private byte[] s = new byte[ECC_REF_MAX_BITS / Byte.SIZE];

	public SM2refSignature() {
	}

	/**
	 * The arrays are stored as given, without copying or length checks.
	 */
	public SM2refSignature(byte[] r, byte[] s) {
		this.r = r;
		this.s = s;
	}

	public byte[] getR() {
		return r;
	}

	public byte[] getS() {
		return s;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		String nl = System.getProperty("line.separator");
		sb.append(nl);
		// Signum 1 reads the bytes as unsigned, so a set high bit never prints a minus sign.
		// Leading zero bytes vanish from the hex.
		sb.append("   R: ").append(new BigInteger(1, r).toString(16)).append(nl);
		sb.append("   S: ").append(new BigInteger(1, s).toString(16)).append(nl);
		return sb.toString();
	}

	@Override
	public void decode(byte[] signature) {
		// Copies into the existing arrays in place. The input must hold at least two field widths,
		// or arraycopy throws.
		System.arraycopy(signature, 0, r, 0, ECC_REF_MAX_BITS / Byte.SIZE);
		System.arraycopy(signature, (ECC_REF_MAX_BITS / Byte.SIZE), s, 0, ECC_REF_MAX_BITS / Byte.SIZE);
	}

	@Override
	public byte[] encode() {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			buf.write(r);
			buf.write(s);
		} catch (Exception e) {
			// If writing fails, the error is only logged, and whatever was already buffered is
			// returned.
			logger.error(e.getMessage(), e);
		}
		return buf.toByteArray();
	}

	@Override
	public int size() {
		// A constant, not computed from the current lengths of r and s.
		return 64;
	}

}

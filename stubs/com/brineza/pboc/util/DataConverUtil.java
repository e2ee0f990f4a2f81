/*
 * 软件替身（stand-in）：代替密码机 SDK 的密钥转换工具，
 * 在 java.security 的 SM2/RSA 密钥与 Ref 实体之间转换，见 README。
 */
package com.brineza.pboc.util;

import com.brineza.pboc.hsm.entity.RSARefPrivateKey;
import com.brineza.pboc.hsm.entity.RSARefPublicKey;
import com.brineza.pboc.hsm.entity.SM2RefPrivateKey;
import com.brineza.pboc.hsm.entity.SM2RefPublicKey;
import com.brineza.util.Bytes;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.jce.spec.ECPrivateKeySpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.util.BigIntegers;

public class DataConverUtil {
	public static final BouncyCastleProvider BC = new BouncyCastleProvider();
	public static final ECNamedCurveParameterSpec SM2 = ECNamedCurveTable.getParameterSpec("sm2p256v1");

	public static SM2RefPublicKey PublicKey2Ref(PublicKey key) {
		ECPublicKey pk = (ECPublicKey) key;
		SM2RefPublicKey ref = new SM2RefPublicKey();
		ref.SetValue(256, fixed(pk.getW().getAffineX(), 32), fixed(pk.getW().getAffineY(), 32));
		return ref;
	}

	public static SM2RefPrivateKey PrivateKey2Ref(PrivateKey key) {
		SM2RefPrivateKey ref = new SM2RefPrivateKey();
		ref.SetValue(256, fixed(((ECPrivateKey) key).getS(), 32));
		return ref;
	}

	public static PublicKey Ref2PublicKey(SM2RefPublicKey ref) throws Exception {
		return KeyFactory.getInstance("EC", BC).generatePublic(new ECPublicKeySpec(
				SM2.getCurve().createPoint(new BigInteger(1, ref.getX()), new BigInteger(1, ref.getY())), SM2));
	}

	public static PrivateKey Ref2PrivateKey(SM2RefPrivateKey ref) throws Exception {
		return KeyFactory.getInstance("EC", BC).generatePrivate(new ECPrivateKeySpec(new BigInteger(1, ref.getD()), SM2));
	}

	public static RSARefPublicKey RSAPublicKey2Refrel(PublicKey key) {
		RSAPublicKey pk = (RSAPublicKey) key;
		RSARefPublicKey ref = new RSARefPublicKey();
		ref.SetValue(ByteBuffer.allocate(RSARefPublicKey.LENGTH).put(Bytes.int2bytes(pk.getModulus().bitLength()))
				.put(fixed(pk.getModulus(), 256)).put(fixed(pk.getPublicExponent(), 256)).array());
		return ref;
	}

	public static RSARefPrivateKey RSAPrivateKey2Ref(PrivateKey key) {
		RSAPrivateCrtKey sk = (RSAPrivateCrtKey) key;
		int bits = sk.getModulus().bitLength();
		RSARefPrivateKey ref = new RSARefPrivateKey();
		ref.SetValue(bits, ByteBuffer.allocate(RSARefPrivateKey.LENGTH).put(Bytes.int2bytes(bits))
				.put(fixed(sk.getModulus(), 256)).put(fixed(sk.getPublicExponent(), 256))
				.put(fixed(sk.getPrivateExponent(), 256)).put(fixed(sk.getPrimeP(), 128)).put(fixed(sk.getPrimeQ(), 128))
				.put(fixed(sk.getPrimeExponentP(), 128)).put(fixed(sk.getPrimeExponentQ(), 128))
				.put(fixed(sk.getCrtCoefficient(), 128)).array());
		return ref;
	}

	public static PublicKey RSARef2PublicKey(RSARefPublicKey ref) throws Exception {
		byte[] b = ref.getBytes();
		return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(number(b, 4, 256), number(b, 260, 256)));
	}

	public static PrivateKey RSARef2PrivateKey(RSARefPrivateKey ref) throws Exception {
		byte[] b = ref.getBytes();
		return KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateCrtKeySpec(number(b, 4, 256),
				number(b, 260, 256), number(b, 516, 256), number(b, 772, 128), number(b, 900, 128), number(b, 1028, 128),
				number(b, 1156, 128), number(b, 1284, 128)));
	}

	private static byte[] fixed(BigInteger value, int length) {
		return BigIntegers.asUnsignedByteArray(length, value);
	}

	private static BigInteger number(byte[] b, int offset, int length) {
		return new BigInteger(1, java.util.Arrays.copyOfRange(b, offset, offset + length));
	}
}

/*
 * Tests for SM2 key generation, signing, encryption, SM3 digests and random numbers on the device,
 * with Bouncy Castle on the sm2p256v1 curve as an independent check. bcKey and bcVerify rebuild
 * device keys and signatures for Bouncy Castle. refused is shared by the other HSM test classes to
 * assert that a call fails with a CryptoException.
 */
package com.brineza.device.hsm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brineza.WSTFactory;
import com.brineza.bean.SM2refCipher;
import com.brineza.bean.SM2refKeyPair;
import com.brineza.bean.SM2refPublicKey;
import com.brineza.bean.SM2refSignature;
import com.brineza.crypto.IWSTCrypto;
import com.brineza.exception.CryptoException;
import com.brineza.pboc.mina.client.Client;
import com.brineza.pboc.service.imp.HSMJCEApiServiceImp;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.Arrays;
import org.junit.Test;

public class HSMDeviceSM2Test {
	static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");
	static final ECDomainParameters DOMAIN = new ECDomainParameters(CURVE);
	/**
	 * Both the device and Bouncy Castle must get these same ID bytes, or their digests e will not
	 * agree.
	 */
	static final byte[] ID = "1234567812345678".getBytes(StandardCharsets.US_ASCII);
	static final byte[] MESSAGE = "message digest".getBytes(StandardCharsets.US_ASCII);

	final Client client = new HSMJCEApiServiceImp().getClient();
	final IWSTCrypto crypto;

	public HSMDeviceSM2Test() throws CryptoException {
		crypto = WSTFactory.getInstance();
	}

	static ECPublicKeyParameters bcKey(SM2refPublicKey key) {
		return new ECPublicKeyParameters(CURVE.getCurve().createPoint(new BigInteger(1, key.getX()),
				new BigInteger(1, key.getY())), DOMAIN);
	}

	/** Bouncy Castle's own SM2 verification over the message with the ID (it computes Z and e itself) */
	static boolean bcVerify(SM2refPublicKey key, SM2refSignature sig) {
		// PlainDSAEncoding reads r and s as fixed-width halves rather than DER, so sig.encode()
		// must produce that layout.
		SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE);
		signer.init(false, new ParametersWithID(bcKey(key), ID));
		signer.update(MESSAGE, 0, MESSAGE.length);
		return signer.verifySignature(sig.encode());
	}

	/**
	 * Unlike Runnable, run may throw checked exceptions, so device calls fit in a lambda.
	 */
	interface Call {
		void run() throws Exception;
	}

	static void refused(Call call) {
		try {
			call.run();
			// fail throws an AssertionError, which is an Error, so it escapes the catch below; any
			// exception that is caught must be a CryptoException.
			fail("the call was accepted");
		} catch (Exception e) {
			assertTrue(e.toString(), e instanceof CryptoException);
		}
	}

	@Test
	public void randomNumbersHaveTheLengthAskedForAndDiffer() throws Exception {
		byte[] a = crypto.generateRandom(16, client);
		assertEquals(16, a.length);
		assertFalse(Arrays.areEqual(a, crypto.generateRandom(16, client)));
		refused(() -> crypto.generateRandom(0, client));
		// Two 16-byte draws must differ, and lengths 0 and 16385 are refused.
		refused(() -> crypto.generateRandom(16 * 1024 + 1, client));
	}

	@Test
	public void keyPairAndDevicePublicKeyByIndex() throws Exception {
		SM2refKeyPair pair = crypto.generateSM2KeyPair(256, client);
		assertEquals(256, pair.getPublicKey().getBits());
		// The public point must equal d times the generator; normalize gives it affine form so
		// that equals compares coordinates.
		assertEquals(DOMAIN.getG().multiply(new BigInteger(1, pair.getPrivateKey().getD())).normalize(),
				bcKey(pair.getPublicKey()).getQ());

		SM2refPublicKey first = crypto.getSM2PublicKey(HSMDevcieUtil.SM2_INDEX_MAX, client);
		// Reading one index twice gives identical bytes of SM2_PUBLICKEY_LEN; a 128-bit pair and
		// indices -1 and SM2_INDEX_MAX + 1 are refused.
		assertArrayEquals(first.encode(), crypto.getSM2PublicKey(HSMDevcieUtil.SM2_INDEX_MAX, client).encode());
		assertEquals(HSMDevcieUtil.SM2_PUBLICKEY_LEN, first.encode().length);

		refused(() -> crypto.generateSM2KeyPair(128, client));
		refused(() -> crypto.getSM2PublicKey(HSMDevcieUtil.SM2_INDEX_MAX + 1, client));
		refused(() -> crypto.getSM2PublicKey(-1, client));
	}

	@Test
	public void signWithKeyFollowsGBT32918() throws Exception {
		SM2refKeyPair pair = crypto.generateSM2KeyPair(256, client);
		// e is the device digest over key, ID and message, and the bcVerify check below passes
		// only if it matches the value Bouncy Castle derives from the same inputs.
		byte[] e = crypto.sm3digest(pair.getPublicKey(), ID, MESSAGE, client);
		SM2refSignature sig = crypto.sm2Sign(pair.getPrivateKey(), e, client);

		assertTrue(crypto.sm2Verify(pair.getPublicKey(), e, sig, client));
		assertTrue(bcVerify(pair.getPublicKey(), sig));

		byte[] changed = sig.encode();
		changed[63] ^= 1;
		SM2refSignature bad = new SM2refSignature();
		bad.decode(changed);
		assertFalse(crypto.sm2Verify(pair.getPublicKey(), e, bad, client));
		assertFalse(crypto.sm2Verify(crypto.generateSM2KeyPair(256, client).getPublicKey(), e, sig, client));

		// e must be 32 bytes: 31 for sign and 33 for verify are both refused.
		refused(() -> crypto.sm2Sign(pair.getPrivateKey(), new byte[31], client));
		refused(() -> crypto.sm2Verify(pair.getPublicKey(), new byte[33], sig, client));
	}

	@Test
	public void signWithDeviceKeyVerifiesWithItsPublicKey() throws Exception {
		SM2refPublicKey pub = crypto.getSM2PublicKey(10, client);
		byte[] e = crypto.sm3digest(10, ID, MESSAGE, client);
		// Digesting by index must equal digesting with the public key read from that index.
		assertArrayEquals(crypto.sm3digest(pub, ID, MESSAGE, client), e);

		SM2refSignature sig = crypto.sm2Sign(10, e, client);
		assertTrue(crypto.sm2Verify(pub, e, sig, client));
		assertTrue(bcVerify(pub, sig));

		refused(() -> crypto.sm2Sign(HSMDevcieUtil.SM2_INDEX_MAX + 1, e, client));
		refused(() -> crypto.sm3digest(-1, ID, MESSAGE, client));
	}

	@Test
	public void encryptWithKeyDecryptsWithKeyAndWithBouncyCastle() throws Exception {
		SM2refKeyPair pair = crypto.generateSM2KeyPair(256, client);
		byte[] plain = "sixteen byte key".getBytes(StandardCharsets.US_ASCII);
		SM2refCipher cipher = crypto.sm2Encrypt(pair.getPublicKey(), plain, client);
		assertEquals(plain.length, cipher.getCLength());
		assertEquals(cipher.encode().length, cipher.size());

		assertArrayEquals(plain, crypto.sm2Decrypt(pair.getPrivateKey(), cipher, client));

		SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C2C3);
		engine.init(false, new ECPrivateKeyParameters(new BigInteger(1, pair.getPrivateKey().getD()), DOMAIN));
		// SM2Engine reads C1 as an encoded point, so the 0x04 uncompressed marker is put in front
		// of the device encoding before C1C2C3 decryption.
		byte[] c1c2c3 = Arrays.prepend(cipher.encode(), (byte) 0x04);
		assertArrayEquals(plain, engine.processBlock(c1c2c3, 0, c1c2c3.length));

		byte[] tampered = cipher.encode();
		// A single flipped bit must make decryption refuse rather than return other plaintext.
		tampered[70] ^= 1;
		SM2refCipher bad = new SM2refCipher();
		bad.decode(tampered);
		refused(() -> crypto.sm2Decrypt(pair.getPrivateKey(), bad, client));
	}

	@Test
	public void encryptToDevicePublicKeyDecryptsWithIndex() throws Exception {
		byte[] plain = "session key data".getBytes(StandardCharsets.US_ASCII);
		SM2refCipher cipher = crypto.sm2Encrypt(crypto.getSM2PublicKey(5, client), plain, client);
		assertArrayEquals(plain, crypto.sm2Decrypt(5, cipher, client));

		// The cipher was made for index 5, so index 6 must not open it.
		refused(() -> crypto.sm2Decrypt(6, cipher, client));
		refused(() -> crypto.sm2Decrypt(HSMDevcieUtil.SM2_INDEX_MAX + 1, cipher, client));
	}

	@Test
	public void plainSM3Digest() throws Exception {
		SM3Digest sm3 = new SM3Digest();
		sm3.update(MESSAGE, 0, MESSAGE.length);
		byte[] expected = new byte[32];
		sm3.doFinal(expected, 0);
		// The digest with an ID but no public key equals plain SM3 of the message, so here the ID
		// does not enter the result; a null message or ID is refused.
		assertArrayEquals(expected, crypto.sm3digest(ID, MESSAGE, client));

		refused(() -> crypto.sm3digest(ID, null, client));
		refused(() -> crypto.sm3digest((byte[]) null, MESSAGE, client));
	}
}

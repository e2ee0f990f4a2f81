/*
 * Tests for symmetric work on the device: SM4, AES, triple DES, ZUC and SM1 ciphers with plain,
 * stored and temporary keys, multi-part contexts, key import under a KEK or SM2, SM2 key-pair
 * import, HMAC, ZUC MAC and SHA-256. Each device result is compared with a Bouncy Castle or JCA
 * reference computed from the same inputs, mostly through reference. The tests write stored SM4
 * keys at indices between 100 and 109, with each test using its own.
 */
package com.brineza.device.hsm;

import static com.brineza.device.hsm.HSMDeviceSM2Test.refused;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.brineza.WSTFactory;
import com.brineza.bean.SM2refKeyPair;
import com.brineza.crypto.IWSTCrypto;
import com.brineza.exception.CryptoException;
import com.brineza.pboc.mina.client.Client;
import com.brineza.pboc.service.imp.HSMJCEApiServiceImp;

import java.security.MessageDigest;
import java.security.Provider;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.macs.Zuc128Mac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

public class HSMDeviceSymmetricTest {
	static final Provider BC = new BouncyCastleProvider();
	static final byte[] KEY = Hex.decode("0123456789abcdeffedcba9876543210");
	static final byte[] IV = Hex.decode("000102030405060708090a0b0c0d0e0f");
	/**
	 * DATA is 32 bytes, which is two 16-byte or four 8-byte blocks, so it needs no padding and
	 * splits into whole blocks.
	 */
	static final byte[] DATA = Hex.decode("00112233445566778899aabbccddeeff0123456789abcdeffedcba9876543210");
	/** no test puts a key there */
	static final int EMPTY_INDEX = 1000;

	final Client client = new HSMJCEApiServiceImp().getClient();
	final IWSTCrypto crypto;

	public HSMDeviceSymmetricTest() throws CryptoException {
		crypto = WSTFactory.getInstance();
	}

	static byte[] reference(String transformation, byte[] key, byte[] iv, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(transformation, BC);
		// The text before the first '/' names the key algorithm, SM4 for SM4/CBC/NoPadding;
		// ZUC-128 has no slash and is used whole.
		String alg = transformation.split("/")[0];
		SecretKeySpec spec = new SecretKeySpec(key, alg);
		// A null IV takes the init without parameters, since ECB uses none.
		if (iv == null) {
			cipher.init(Cipher.ENCRYPT_MODE, spec);
		} else {
			cipher.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(iv));
		}
		return cipher.doFinal(data);
	}

	static byte[] sm4Ecb(byte[] kek, byte[] data) throws Exception {
		return reference("SM4/ECB/NoPadding", kek, null, data);
	}

	byte[] twoUpdates(int mode, byte[] context, byte[] data) throws CryptoException {
		// Sends each half of data as a separate update on one context and joins the first element
		// of each result; for 32 bytes the halves are 0..16 and 16..32, so CBC or OFB state must
		// carry across the two calls.
		int half = data.length / 2;
		byte[] first = crypto.hsmSymmetricUpdate(mode, context, Arrays.copyOfRange(data, 0, half), client).get(0);
		return Arrays.concatenate(first,
				crypto.hsmSymmetricUpdate(mode, context, Arrays.copyOfRange(data, half, data.length), client).get(0));
	}

	@Test
	public void sm4CbcWithPlainKeyAndWithIndexedKey() throws Exception {
		byte[] expected = reference("SM4/CBC/NoPadding", KEY, IV, DATA);
		byte[] cipher = crypto.hsmSymmetric(1, HSMDevcieUtil.SGD_SM4_CBC, KEY, IV, DATA, client);
		assertArrayEquals(expected, cipher);
		// Mode 1 encrypts and mode 2 decrypts, with the key passed in plain here and by index 100
		// below.
		assertArrayEquals(DATA, crypto.hsmSymmetric(2, HSMDevcieUtil.SGD_SM4_CBC, KEY, IV, cipher, client));

		assertTrue(crypto.hsmSM4ImportKey(0, 0, KEY, 100, client));
		assertArrayEquals(expected, crypto.hsmSymmetric(1, HSMDevcieUtil.SGD_SM4_CBC, 100, IV, DATA, client));
		assertArrayEquals(DATA, crypto.hsmSymmetric(2, HSMDevcieUtil.SGD_SM4_CBC, 100, IV, cipher, client));

		refused(() -> crypto.hsmSymmetric(1, HSMDevcieUtil.SGD_SM4_CBC, EMPTY_INDEX, IV, DATA, client));
		// 17 bytes is not a whole number of blocks, CBC without an IV is refused, and so is
		// algorithm id 0x999.
		refused(() -> crypto.hsmSymmetric(1, HSMDevcieUtil.SGD_SM4_CBC, KEY, IV, new byte[17], client));
		refused(() -> crypto.hsmSymmetric(1, HSMDevcieUtil.SGD_SM4_CBC, KEY, null, DATA, client));
		refused(() -> crypto.hsmSymmetric(1, 0x999, KEY, IV, DATA, client));
	}

	@Test
	public void everyAlgorithmAndModeCarriesItsStateAcrossUpdates() throws Exception {
		byte[] aes = Hex.decode("000102030405060708090a0b0c0d0e0f1011121314151617");
		byte[] des = Hex.decode("0123456789abcdeffedcba987654321089abcdef01234567");
		// Each row gives the algorithm, mode, key and the reference transformation to match; SM1
		// rows are held to the SM4 reference, and both HSMAES and DES use 24-byte keys.
		Object[][] cases = {
				{ "SM4", "ECB", KEY, "SM4/ECB/NoPadding" }, { "SM4", "CBC", KEY, "SM4/CBC/NoPadding" },
				{ "SM4", "OFB", KEY, "SM4/OFB/NoPadding" }, { "HSMAES", "ECB", aes, "AES/ECB/NoPadding" },
				{ "HSMAES", "CBC", aes, "AES/CBC/NoPadding" }, { "HSMAES", "OFB", aes, "AES/OFB/NoPadding" },
				{ "DES", "ECB", des, "DESede/ECB/NoPadding" }, { "DES", "CBC", des, "DESede/CBC/NoPadding" },
				{ "ZUC", "", KEY, "ZUC-128" }, { "SM1", "ECB", KEY, "SM4/ECB/NoPadding" },
				{ "SM1", "CBC", KEY, "SM4/CBC/NoPadding" }, { "SM1", "OFB", KEY, "SM4/OFB/NoPadding" } };
		for (Object[] c : cases) {
			String alg = (String) c[0], mode = (String) c[1], transformation = (String) c[3];
			byte[] key = (byte[]) c[2];
			// ECB gets no IV, DES gets the first 8 bytes of IV, and every other mode, including
			// ZUC's empty one, gets all 16.
			byte[] iv = "ECB".equals(mode) ? null : alg.equals("DES") ? Arrays.copyOf(IV, 8) : IV;
			byte[] expected = reference(transformation, key, iv, DATA);

			// Encryption and decryption each open a fresh context, so no state passes from one to
			// the other.
			byte[] cipher = twoUpdates(1, crypto.hsmSymmetricInit(alg, mode, key, iv, client), DATA);
			assertArrayEquals(alg + "/" + mode, expected, cipher);
			assertArrayEquals(alg + "/" + mode, DATA,
					twoUpdates(2, crypto.hsmSymmetricInit(alg, mode, key, iv, client), cipher));
		}
		assertTrue(crypto.hsmSM4ImportKey(0, 0, KEY, 101, client));
		assertArrayEquals(reference("SM4/OFB/NoPadding", KEY, IV, DATA),
				twoUpdates(1, crypto.hsmSymmetricInit("SM4", "OFB", 101, IV, client), DATA));

		// An unknown algorithm, DES in OFB mode and an empty index are refused.
		refused(() -> crypto.hsmSymmetricInit("RC4", "ECB", KEY, null, client));
		refused(() -> crypto.hsmSymmetricInit("DES", "OFB", des, IV, client));
		refused(() -> crypto.hsmSymmetricInit("SM4", "ECB", EMPTY_INDEX, null, client));
	}

	@Test
	public void temporaryKeysEncryptAsThePlainKeyAndAreUsedOnce() throws Exception {
		byte[] expected = crypto.hsmSymmetric(1, HSMDevcieUtil.SGD_SM4_ECB, KEY, null, DATA, client);

		assertTrue(crypto.hsmImportKey_tmp("plain", KEY));
		assertArrayEquals(expected, crypto.hsmSymmetric(1, HSMDevcieUtil.SGD_SM4_ECB, "plain", null, DATA, client));
		// A temporary key is used up by its first use, so the same name is refused the second
		// time.
		refused(() -> crypto.hsmSymmetric(1, HSMDevcieUtil.SGD_SM4_ECB, "plain", null, DATA, client));

		byte[] kek = Hex.decode("00112233445566778899aabbccddeeff");
		assertTrue(crypto.hsmSM4ImportKey(0, 0, kek, 102, client));
		// The KEK is stored at 102, and KEY goes in SM4-ECB encrypted under it.
		assertTrue(crypto.hsmImportKeyWithKEK_tmp("kek", 102, 0, sm4Ecb(kek, KEY), client));
		assertArrayEquals(expected, crypto.hsmSymmetric(1, HSMDevcieUtil.SGD_SM4_ECB, "kek", null, DATA, client));

		assertTrue(crypto.hsmImportKeyWithECC_tmp("ecc", 7,
				crypto.sm2Encrypt(crypto.getSM2PublicKey(7, client), KEY, client), client));
		// A temporary name also works as the key of a multi-part context.
		byte[] context = crypto.hsmSymmetricInit("SM4", "ECB", "ecc", null, client);
		assertArrayEquals(expected, crypto.hsmSymmetricUpdate(1, context, DATA, client).get(0));

		refused(() -> crypto.hsmImportKeyWithKEK_tmp("none", EMPTY_INDEX, 0, sm4Ecb(kek, KEY), client));
	}

	@Test
	public void importedKeysUnderKEKAndUnderSM2EncryptAsThePlainKey() throws Exception {
		byte[] expected = crypto.hsmSymmetric(1, HSMDevcieUtil.SGD_SM4_ECB, KEY, null, DATA, client);
		byte[] kek = Hex.decode("ffeeddccbbaa99887766554433221100");
		assertTrue(crypto.hsmSM4ImportKey(0, 0, kek, 103, client));

		// The second argument says how the key arrives: 0 in plain, 1 encrypted under the SM4 key
		// at the given index, 2 as an SM2 cipher for that SM2 index; 3 is refused.
		assertTrue(crypto.hsmSM4ImportKey(103, 1, sm4Ecb(kek, KEY), 104, client));
		assertArrayEquals(expected, crypto.hsmSymmetric(1, HSMDevcieUtil.SGD_SM4_ECB, 104, null, DATA, client));

		byte[] underSM2 = crypto.sm2Encrypt(crypto.getSM2PublicKey(8, client), KEY, client).encode();
		assertTrue(crypto.hsmSM4ImportKey(8, 2, underSM2, 105, client));
		assertArrayEquals(expected, crypto.hsmSymmetric(1, HSMDevcieUtil.SGD_SM4_ECB, 105, null, DATA, client));

		refused(() -> crypto.hsmSM4ImportKey(EMPTY_INDEX, 1, sm4Ecb(kek, KEY), 106, client));
		refused(() -> crypto.hsmSM4ImportKey(0, 3, KEY, 106, client));
		refused(() -> crypto.hsmSM4ImportKey(0, 0, KEY, HSMDevcieUtil.SM4_INDEX_MAX + 1, client));
	}

	@Test
	public void importedSM2KeyPairSignsForItsPublicKey() throws Exception {
		SM2refKeyPair pair = crypto.generateSM2KeyPair(256, client);
		byte[] kek = Hex.decode("0f0e0d0c0b0a09080706050403020100");
		assertTrue(crypto.hsmSM4ImportKey(0, 0, kek, 107, client));
		byte[] pub = Arrays.concatenate(pair.getPublicKey().getX(), pair.getPublicKey().getY());

		// The private scalar goes in SM4-ECB encrypted under the KEK at 107, with the public key
		// as x followed by y, and is stored at SM2 index 20.
		assertTrue(crypto.hsmSM2ImportKey(20, 107, sm4Ecb(kek, pair.getPrivateKey().getD()), pub, client));
		byte[] e = crypto.sm3digest(pair.getPublicKey(), HSMDeviceSM2Test.ID, DATA, client);
		assertTrue(crypto.sm2Verify(pair.getPublicKey(), e, crypto.sm2Sign(20, e, client), client));
		assertArrayEquals(pair.getPublicKey().encode(), crypto.getSM2PublicKey(20, client).encode());

		refused(() -> crypto.hsmSM2ImportKey(21, EMPTY_INDEX, sm4Ecb(kek, pair.getPrivateKey().getD()), pub, client));
		// An empty KEK slot and a 16-byte value that is not the pair's private key are refused.
		refused(() -> crypto.hsmSM2ImportKey(21, 107, sm4Ecb(kek, new byte[16]), pub, client));
	}

	@Test
	public void hmacWithKeyAndWithIndexedKey() throws Exception {
		Mac sha256 = Mac.getInstance("HmacSHA256");
		sha256.init(new SecretKeySpec(KEY, "HmacSHA256"));
		byte[] expected = sha256.doFinal(DATA);
		// Algorithm 7 matches HmacSHA256 and 6 matches HMAC-SM3; with index 108 the empty key
		// array defers to the stored key, while algorithm 5 and an empty index with no key are
		// refused.
		assertArrayEquals(expected, crypto.hmacdigest(7, 0, KEY, DATA, client));
		assertTrue(crypto.hsmSM4ImportKey(0, 0, KEY, 108, client));
		assertArrayEquals(expected, crypto.hmacdigest(7, 108, new byte[0], DATA, client));

		Mac sm3 = Mac.getInstance("HMACSM3", BC);
		sm3.init(new SecretKeySpec(KEY, "HMACSM3"));
		assertArrayEquals(sm3.doFinal(DATA), crypto.hmacdigest(6, 0, KEY, DATA, client));

		refused(() -> crypto.hmacdigest(7, EMPTY_INDEX, null, DATA, client));
		refused(() -> crypto.hmacdigest(5, 0, KEY, DATA, client));
	}

	@Test
	public void zucMacWithTheIndexedKeyAndAZeroIV() throws Exception {
		assertTrue(crypto.hsmSM4ImportKey(0, 0, KEY, 109, client));
		Zuc128Mac mac = new Zuc128Mac();
		// The device must use the key at 109 with a 16-byte zero IV and return a 4-byte MAC to
		// match this.
		mac.init(new ParametersWithIV(new KeyParameter(KEY), new byte[16]));
		mac.update(DATA, 0, DATA.length);
		byte[] expected = new byte[4];
		mac.doFinal(expected, 0);
		assertArrayEquals(expected, crypto.zucdigest(109, DATA, client));

		refused(() -> crypto.zucdigest(EMPTY_INDEX, DATA, client));
	}

	@Test
	public void sha256() throws Exception {
		// Plain SHA-256 over DATA must equal the JCA digest.
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(DATA), crypto.hsmSha256(DATA, client));
	}
}

/*
 * Tests that drive the device through a Client and the IWSTCrypto from WSTFactory, covering
 * session-key handles, key wrapping, stored key generation and deletion, KEK export and SM1 key
 * generation. Results are compared with Bouncy Castle references built from fixtures in
 * HSMDeviceSymmetricTest. Rejected calls go through HSMDeviceSM2Test.refused, which requires a
 * CryptoException. The tests write stored keys at indices 200, 201 and 203.
 */
package com.brineza.device.hsm;

import static com.brineza.device.hsm.HSMDeviceSM2Test.refused;
import static com.brineza.device.hsm.HSMDeviceSymmetricTest.DATA;
import static com.brineza.device.hsm.HSMDeviceSymmetricTest.EMPTY_INDEX;
import static com.brineza.device.hsm.HSMDeviceSymmetricTest.IV;
import static com.brineza.device.hsm.HSMDeviceSymmetricTest.KEY;
import static com.brineza.device.hsm.HSMDeviceSymmetricTest.reference;
import static com.brineza.device.hsm.HSMDeviceSymmetricTest.sm4Ecb;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.WSTFactory;
import com.brineza.bean.SM2refCipher;
import com.brineza.crypto.IWSTCrypto;
import com.brineza.exception.CryptoException;
import com.brineza.pboc.mina.client.Client;
import com.brineza.pboc.service.imp.HSMJCEApiServiceImp;

import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

public class HSMDeviceKeyTest {
	static final String PASSWORD = "11111111";

	final Client client = new HSMJCEApiServiceImp().getClient();
	final IWSTCrypto crypto;

	public HSMDeviceKeyTest() throws CryptoException {
		crypto = WSTFactory.getInstance();
	}

	/**
	 * Mode 1 encrypts DATA with the key behind the handle and returns the first element of the
	 * result list; mode 2 decrypts, as used below.
	 */
	byte[] encryptOnHandle(byte[] handle, int algId, byte[] iv) throws CryptoException {
		return crypto.hsmSM1Update(1, algId, handle, DATA, iv, client).get(0);
	}

	@Test
	public void sessionKeyOpenedByTheDeviceKeysEncryptsAsTheKey() throws Exception {
		byte[] cbc = reference("SM4/CBC/NoPadding", KEY, IV, DATA);
		byte[] underSM2 = crypto.sm2Encrypt(crypto.getSM2PublicKey(9, client), KEY, client).encode();
		// The second argument says how the session key is protected: 2 for the SM2 cipher here, 1
		// for the RSA output and 3 under a stored symmetric key below; 4 is refused.
		byte[] handle = crypto.hsmSymmetricInit(9, 2, PASSWORD, underSM2, client);
		// The handle is used with the SM1 CBC id, yet its output must match the SM4 CBC reference.
		assertArrayEquals(cbc, encryptOnHandle(handle, HSMDevcieUtil.SGD_SM1_CBC, IV));
		assertArrayEquals(DATA, crypto.hsmSM1Update(2, HSMDevcieUtil.SGD_SM1_CBC, handle, cbc, IV, client).get(0));

		byte[] underRSA = crypto.rsaPublicKeyOperation(9, KEY, client);
		assertArrayEquals(cbc, encryptOnHandle(crypto.hsmSymmetricInit(9, 1, PASSWORD, underRSA, client),
				HSMDevcieUtil.SGD_SM4_CBC, IV));

		assertTrue(crypto.hsmSM4ImportKey(0, 0, KEY, 200, client));
		// The session key here is the 16-byte value below, SM4-ECB encrypted under KEY stored at
		// 200, so the expected output is CBC under that value rather than under KEY.
		byte[] underSymmetric = sm4Ecb(KEY, Hex.decode("00112233445566778899aabbccddeeff"));
		assertArrayEquals(reference("SM4/CBC/NoPadding", Hex.decode("00112233445566778899aabbccddeeff"), IV, DATA),
				encryptOnHandle(crypto.hsmSymmetricInit(200, 3, null, underSymmetric, client),
						HSMDevcieUtil.SGD_SM4_CBC, IV));

		assertArrayEquals(cbc, encryptOnHandle(crypto.hsmSymmetricInit(KEY, client), HSMDevcieUtil.SGD_SM4_CBC, IV));

		refused(() -> crypto.hsmSymmetricInit(9, 2, "22222222", underSM2, client));
		refused(() -> crypto.hsmSymmetricInit(9, 4, PASSWORD, underSM2, client));
		// After Final the handle is dead, and using or closing it again is refused, so Final must
		// come after every use above.
		crypto.hsmSymmetricFinal(handle, client);
		refused(() -> encryptOnHandle(handle, HSMDevcieUtil.SGD_SM1_CBC, IV));
		refused(() -> crypto.hsmSymmetricFinal(handle, client));
	}

	@Test
	public void wrappedKeyUnwrapsToAHandleOfTheSameKey() throws Exception {
		byte[] kekHandle = crypto.hsmSymmetricInit(Hex.decode("ffeeddccbbaa99887766554433221100"), client);
		byte[] keyHandle = crypto.hsmSymmetricInit(KEY, client);
		byte[] expected = encryptOnHandle(keyHandle, HSMDevcieUtil.SGD_SM4_ECB, null);
		for (int alg = 1; alg <= 6; alg++) {
			// Algorithms 4 to 6 take no IV, 3 takes the first 8 bytes of IV, and 1 and 2 take all
			// 16.
			byte[] iv = alg > 3 ? null : alg == 3 ? Arrays.copyOf(IV, 8) : IV;
			byte[] wrapped = crypto.hsmSymKeyWrap(kekHandle, keyHandle, alg, iv, client);
			assertFalse(Arrays.areEqual(KEY, wrapped));
			byte[] unwrapped = crypto.hsmSymKeyUnWrap(kekHandle, wrapped, alg, iv, client);
			assertArrayEquals("algorithm " + alg, expected, encryptOnHandle(unwrapped, HSMDevcieUtil.SGD_SM4_ECB, null));
		}
		// Pins algorithm 2 to SM4-CBC, without padding, of the raw key under the KEK.
		assertArrayEquals(reference("SM4/CBC/NoPadding", Hex.decode("ffeeddccbbaa99887766554433221100"), IV, KEY),
				crypto.hsmSymKeyWrap(kekHandle, keyHandle, 2, IV, client));

		// Ids 0 and 7 lie outside 1..6, and algorithm 2 without an IV is refused.
		refused(() -> crypto.hsmSymKeyWrap(kekHandle, keyHandle, 0, null, client));
		refused(() -> crypto.hsmSymKeyUnWrap(kekHandle, KEY, 7, null, client));
		refused(() -> crypto.hsmSymKeyWrap(kekHandle, keyHandle, 2, null, client));
	}

	@Test
	public void generatedKeysAreStoredFoundWrappedAndDeleted() throws Exception {
		String handle = crypto.hsmKeyGenerateSymKey(2, 1, 201, 16, client);
		assertEquals(16, crypto.hsmKeySearch(201, client));
		// Search reports the stored key length, 16 here, and 0 for an empty slot.
		assertEquals(0, crypto.hsmKeySearch(EMPTY_INDEX, client));
		assertArrayEquals(crypto.hsmSymmetric(1, HSMDevcieUtil.SGD_SM4_ECB, 201, null, DATA, client),
				encryptOnHandle(ByteArrayUtil.hexString2Bytes(handle), HSMDevcieUtil.SGD_SM4_ECB, null));

		String kek = crypto.hsmKeyGenerateSymKey(1, 0, 0, 32, client);
		assertEquals(0, crypto.hsmKeySearch(0, client));
		// The handle is passed in upper case, so upper-case hex must be accepted.
		byte[] wrapped = crypto.hsmKeyTransEnc(kek, handle.toUpperCase(), 4, null, client);
		String copy = crypto.hsmKeyDec(kek, wrapped, 4, null, client);
		assertArrayEquals(encryptOnHandle(ByteArrayUtil.hexString2Bytes(handle), HSMDevcieUtil.SGD_SM4_ECB, null),
				encryptOnHandle(ByteArrayUtil.hexString2Bytes(copy), HSMDevcieUtil.SGD_SM4_ECB, null));

		assertTrue(crypto.hsmKeyDel(handle, client));
		// Delete reports true once and false afterwards, and a deleted handle can no longer be
		// wrapped.
		assertFalse(crypto.hsmKeyDel(handle, client));
		refused(() -> crypto.hsmKeyTransEnc(kek, handle, 4, null, client));
		refused(() -> crypto.hsmKeyGenerateSymKey(2, 1, 202, 24, client));
		refused(() -> crypto.hsmKeyGenerateSymKey(2, 0, 0, 32, client));
		refused(() -> crypto.hsmKeySearch(HSMDevcieUtil.SM4_INDEX_MAX + 1, client));
	}

	@Test
	public void exportedKEKDecryptsWithTheSM2IndexToTheStoredKey() throws Exception {
		assertTrue(crypto.hsmSM4ImportKey(0, 0, KEY, 203, client));
		SM2refCipher cipher = new SM2refCipher();
		// The cast reaches an HSMDevice method; the KEK at 203 comes back as SM2 cipher bytes that
		// the key at SM2 index 11 must open.
		cipher.decode(((HSMDevice) crypto).hsmExportKEKWithSM2(203, 11, client));
		assertArrayEquals(KEY, crypto.sm2Decrypt(11, cipher, client));

		refused(() -> ((HSMDevice) crypto).hsmExportKEKWithSM2(EMPTY_INDEX, 11, client));
		refused(() -> ((HSMDevice) crypto).hsmExportKEKWithSM2(203, 65, client));
	}

	@Test
	public void generatedSM1KeysAreFreshSixteenByteKeys() throws Exception {
		byte[] key = crypto.hsmGenerateSM1(128, client);
		assertEquals(16, key.length);
		assertFalse(Arrays.areEqual(key, crypto.hsmGenerateSM1(128, client)));
		// 128 bits gives 16 bytes, two calls must differ, and a length of 100 is refused.
		refused(() -> crypto.hsmGenerateSM1(100, client));
	}
}

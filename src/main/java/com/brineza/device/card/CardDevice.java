/*
 * Provides the IWSTCrypto interface for a card-type device and inherits the algorithm identifiers
 * and helpers of CardDevcieUtil. No method reads its arguments or sends anything through the
 * supplied Client. Array, object, list and string results come back as null, boolean results as
 * false and hsmKeySearch as 0, and void methods return without effect. The class has no fields, so
 * instances share no state and calls need no particular order.
 */
package com.brineza.device.card;

import com.brineza.bean.RSArefKeyPair;
import com.brineza.bean.RSArefPrivateKey;
import com.brineza.bean.RSArefPublicKey;
import com.brineza.bean.RSArefSignature;
import com.brineza.bean.SM2refCipher;
import com.brineza.bean.SM2refKeyPair;
import com.brineza.bean.SM2refPrivateKey;
import com.brineza.bean.SM2refPublicKey;
import com.brineza.bean.SM2refSignature;
import com.brineza.bean.inf.IRSArefPrivateKey;
import com.brineza.bean.inf.IRSArefPublicKey;
import com.brineza.crypto.IWSTCrypto;
import com.brineza.device.DeviceInfo;
import com.brineza.exception.CryptoException;
import com.brineza.pboc.hsm.entity.RSARefPrivateKey;
import com.brineza.pboc.mina.client.Client;

import java.util.List;

public class CardDevice extends CardDevcieUtil implements IWSTCrypto {
	/**
	 * A symmetric operation by key alias yields null for any opmode, algorithm or data, so callers
	 * must treat null as no result.
	 */
	@Override
	public byte[] hsmSymmetric(int opmode, int algID, String alias, byte[] iv, byte[] data, Client client) {
		return null;
	}

	/**
	 * An alias-based import under a key-encryption key reports false, meaning not imported, for
	 * every input.
	 */
	@Override
	public boolean hsmImportKeyWithKEK_tmp(String alias, int keyIndex, int algID, byte[] kekData, Client client) {
		return false;
	}

	/**
	 * Context setup from a raw key returns null, so there are no context bytes to hand to
	 * hsmSymmetricUpdate.
	 */
	@Override
	public byte[] hsmSymmetricInit(String algName, String mode, byte[] key, byte[] iv, Client client) {
		return null;
	}

	@Override
	public byte[] hsmSymmetricInit(String algName, String mode, String keyAlias, byte[] iv, Client client) {
		return null;
	}

	/**
	 * File creation and deletion both report false, and hsmReadFile and hsmReadFileNames return
	 * null, so no stored file is visible through this class.
	 */
	@Override
	public boolean hsmCreateFile(String alias, byte[] filecontent, Client client) {
		return false;
	}

	@Override
	public boolean hsmDeleteFile(String alias, Client client) {
		return false;
	}

	/**
	 * The KCV, decrypt and encrypt overloads all return null. algoType is never passed to
	 * checkAlgoAndIV, so an unsupported identifier or a CBC call without an IV raises no
	 * CryptoException here.
	 */
	public byte[] genKCV(int keyIndex, Client client) {return null;
	}

	public byte[] decrypt(int algoType, int keyIndex, byte[] iv, byte[] input,
						  Client client) {
		return null;
	}

	public byte[] decrypt(int algoType, byte[] key, byte[] iv, byte[] input,
						  Client client){return null;}

	public byte[] encrypt(int algoType, byte[] key, byte[] iv,byte[] input, Client client) {return null; }

	public byte[] encrypt(int algoType, int keyIndex, byte[] iv, byte[] input, Client client) {return null;
	}

	/**
	 * RSA key-pair generation, like the SM2 one below, returns null whatever keysize is given.
	 */
	@Override
	public RSArefKeyPair generateRSAKeyPair(int keysize, Client client) {
		return null;
	}

	/**
	 * Returns null rather than an array of length bytes, even when length is zero.
	 */
	@Override
	public byte[] generateRandom(int length, Client client) {return null;
	}

	@Override
	public SM2refKeyPair generateSM2KeyPair(int keysize, Client client) {
		return  null;
	}

	/**
	 * Returns null, not a DeviceInfo decoded from device data, so callers get no table from this
	 * device.
	 */
	@Override
	public DeviceInfo getDeviceInfo() {return null;
	}

	/**
	 * Returns null rather than a status array for keyType.
	 */
	public int[] getKeyStatus(int keyType) {return null;
	}

	/**
	 * Public-key lookups by index return null; this overload takes no Client at all.
	 */
	@Override
	public IRSArefPublicKey getRSAPublicKey(int keyIndex) {return null;
	}

	@Override
	public SM2refPublicKey getSM2PublicKey(int keyIndex, Client client) {return null;
	}

	/**
	 * inputKEK, rsaImportKeyPair and sm2ImportKeyPair leave no state behind, so a later lookup by
	 * the same keyIndex still returns null.
	 */
	public void inputKEK(int keyIndex, byte[] key) {}

	/**
	 * SM2 key agreement returns null for any flag, key material or IDs, and takes no Client.
	 */
	@Override
	public byte[] keyAgreement_SM2(int flag, int keyIndex,
								   SM2refPublicKey ownTmpPubKey, SM2refPrivateKey ownTmpPriKey,SM2refPublicKey opPubKey, SM2refPublicKey opTmpPubKey, 
								   int keyBits, byte[] ownId, byte[] opId) {return null;}

	public void rsaImportKeyPair(int keyIndex, IRSArefPublicKey refPublicKey,
								 IRSArefPrivateKey refPrivateKey) {

	}

	/**
	 * RSA private and public key operations, by index or by key object, all return null.
	 */
	@Override
	public byte[] rsaPrivateKeyOperation(int keyIndex, byte[] input, Client client) {return null;
	}

	@Override
	public byte[] rsaPrivateKeyOperation(IRSArefPrivateKey refPrivateKey, byte[] input,Client client) {return null; }

	@Override
	public byte[] rsaPublicKeyOperation(int keyIndex, byte[] input, Client client) {return null;
	}
	
	@Override
	public byte[] rsaPublicKeyOperation(IRSArefPublicKey refPublicKey, byte[] input, Client client) {return null;
	}
	
	/**
	 * Every SM2 decrypt and encrypt overload returns null for any cipher or input.
	 */
	@Override
	public byte[] sm2Decrypt(int keyIndex, SM2refCipher refCipher, Client client) {return null;}

	@Override
	public byte[] sm2Decrypt(SM2refPrivateKey refPrivateKey, SM2refCipher refCipher, Client client) {return null;}

	@Override
	public SM2refCipher sm2Encrypt(int keyIndex, byte[] input, Client client) {return null;}

	@Override
	public SM2refCipher sm2Encrypt(SM2refPublicKey refPublicKey, byte[] input, Client client) {return null;}

	public void sm2ImportKeyPair(int keyIndex, SM2refPublicKey refPublicKey,
								 SM2refPrivateKey refPrivateKey) {
	}

	/**
	 * SM2 signing by index or by private key returns null, so there is no signature to pass to
	 * sm2Verify.
	 */
	@Override
	public SM2refSignature sm2Sign(int keyIndex, byte[] input, Client client) {return null;}

	@Override
	public SM2refSignature sm2Sign(SM2refPrivateKey refPrivateKey, byte[] input, Client client) {
		return null;
	}

	/**
	 * Both SM2 verify overloads return false, so any signature, valid or not, is reported as not
	 * verified.
	 */
	@Override
	public boolean sm2Verify(int keyIndex, byte[] input,
							 SM2refSignature refSig) {return false;
	}

	@Override
	public boolean sm2Verify(SM2refPublicKey refPublicKey, byte[] input,SM2refSignature refSig, Client client) {return false; }

	/**
	 * The three SM3 digest overloads and zucdigest return null whatever user ID, key or input is
	 * given.
	 */
	@Override
	public byte[] sm3digest(SM2refPublicKey refPublicKey, byte[] userID, byte[] input,
			Client client) {
		return null;
	}
	@Override
	public byte[] sm3digest(int keyIndex, byte[] userID, byte[] input,
			Client client) {
		return null;
	}

	@Override
	public byte[] sm3digest(byte[] userID, byte[] input, Client client) {return null;}

	@Override
	public byte[] zucdigest(int keyIndex, byte[] input, Client client) {
		return null;
	}

	/**
	 * SM2 and SM4 key imports report false for any index or key data.
	 */
	@Override
	public boolean hsmSM2ImportKey(int sm2Index, int sm4KeyIndex, byte[] sm2Data, byte[] sm2PubData, Client client) {
		return false;
	}

	@Override
	public boolean hsmSM4ImportKey(int protectKeyIndex, int encMod, byte[] sm4KeyData, int sm4KeyIndex, Client client) {
		return false;
	}

	@Override
	public String hsmReadFileNames(Client client) {
		return null;
	}
	/**
	 * The by-index and raw-key overloads of hsmSymmetric return null, as the alias overload does.
	 */
	@Override
	public byte[] hsmSymmetric(int opmode, int algID, int keyIndex, byte[] iv, byte[] data, Client client) {
		return null;
	}
	@Override
	public byte[] hsmSymmetric(int opmode, int algID, byte[] key, byte[] iv, byte[] data, Client client) {
		return null;
	}
	@Override
	public byte[] hsmReadFile(String alias, Client client) {
		return null;
	}

	/**
	 * Returns null rather than a list, so iterating the result directly throws
	 * NullPointerException.
	 */
	@Override
	public List<byte[]> hsmSymmetricUpdate(int opmode, byte[] context, byte[] data, Client client) {
		return null;
	}

	/**
	 * Both temporary-import methods report false.
	 */
	@Override
	public boolean hsmImportKeyWithECC_tmp(String alias, int keyIndex, SM2refCipher keyData, Client client) {
		return false;
	}
	
	@Override
	public boolean hsmImportKey_tmp(String alias, byte[] keyData) {
		return false;
	}
	/**
	 * The HMAC digest returns null for any algType or key.
	 */
	@Override
	public byte[] hmacdigest(int algType, int keyIndex, byte[] keyData, byte[] input, Client client) {return null;}

	/**
	 * rsaSign returns null and rsaVerify returns false for any nArithmetic, index or key.
	 */
	@Override
	public RSArefSignature rsaSign(int nArithmetic, int keyIndex, RSArefPrivateKey refPrivateKey, byte[] input, Client client) {return null;}

	@Override
	public boolean rsaVerify(int nArithmetic, int keyIndex, RSArefPublicKey refPublicKey, byte[] input, RSArefSignature refSig, Client client) {return false;}

	/**
	 * CA root key and certificate generation reports false, and exportCACert and searchCACert
	 * return null.
	 */
	@Override
	public boolean generateRootKeyAndCACert(int algoFlag, int keyBits,
			String alias, String keyPassword, int validDays, String dn,
			Client client) {
		return false;
	}


	@Override
	public byte[] exportCACert(String alias, Client client) {
		return null;
	}

	@Override
	public byte[] searchCACert(String alias, String keyPassword, Client client) {
		return null;
	}


	/**
	 * Returns normally for any alias, so no exception signals a missing certificate.
	 */
	@Override
	public void deleteCACert(String alias, Client client) {

	}

	/**
	 * exportCAKeyPair, generateCertByRequestData and exportPrivateKey all return null.
	 */
	@Override
	public RSArefKeyPair exportCAKeyPair(int algoType, Client client) {
		return null;
	}
	@Override
	public byte[] generateCertByRequestData(int algoFlag, int keyIndex,
			String keyPassword, int validDays, byte[] certData, Client client) {
		return null;
	}

	@Override
	public RSARefPrivateKey exportPrivateKey(String alias, String keyPassword, Client client) {return null;}

	/**
	 * Session init returns a null handle, hsmSM1Update returns a null list and hsmSymmetricFinal
	 * does nothing, so the init, update and final sequence has no effect in any order.
	 */
	@Override
	public byte[] hsmSymmetricInit(int keyIndex, int enMode, String password, byte[] key, Client client) {return null;}

	@Override
	public List<byte[]> hsmSM1Update(int opmode, int algId, byte[] keyHandle, byte[] data, byte[] iv, Client client) {return null;	}

	@Override
	public void hsmSymmetricFinal(byte[] keyHandle, Client client) {}

	/**
	 * SM1 key generation returns null for any length.
	 */
	@Override
	public byte[] hsmGenerateSM1(int length, Client client) {
		return null;
	}
	/**
	 * Declares CryptoException but returns null without throwing.
	 */
	@Override
	public byte[] hsmSymmetricInit(byte[] key, Client client) throws CryptoException {
		return null;
	}
	/**
	 * SHA-256 through the device returns null for any data.
	 */
	@Override
	public byte[] hsmSha256(byte[] data, Client client) {
		return null;
	}
	/**
	 * Key generation returns a null handle string, and hsmKeySearch returns 0 for any keyIndex.
	 */
	@Override
	public String hsmKeyGenerateSymKey(int keyType, int isStoreHSM, int keyIndex, int keyLength, Client client) {
		return null;
	}
	@Override
	public int hsmKeySearch(int keyIndex, Client client){
		return 0;
	}
	/**
	 * Key transport encryption and hsmKeyDec return null, and hsmKeyDel reports false.
	 */
	@Override
	public byte[] hsmKeyTransEnc( String encKeyHandle, String srcKeyHandle, final int algo, byte[] iv, Client client){
		return null;
	}
	@Override
	public String hsmKeyDec(String decKeyHandle,  byte[] srcData ,final int algo,  byte[] iv, Client client){
		return null;
	}
	@Override
	public boolean hsmKeyDel( String keyHandle, Client client){
		return   false;
	}

	/**
	 * Wrap and unwrap return null for any key, data or IV.
	 */
	@Override
	public byte[] hsmSymKeyWrap(byte[] wrapKey, byte[] srcData, final int algo, byte[] iv, Client client) { return null;}
	@Override
	public byte[] hsmSymKeyUnWrap(byte[] unWrapKey, byte[] srcData, final int algo, byte[] iv, Client client){return null;}

	/**
	 * The index-based init returns null, like the other hsmSymmetricInit overloads.
	 */
	@Override
	public byte[] hsmSymmetricInit(String algName, String mode, int keyIndex, byte[] iv, Client client) {return null;}

}

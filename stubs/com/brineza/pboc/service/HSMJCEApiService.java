/*
 * 软件替身（stand-in）：代替密码机 SDK 的服务接口，只声明 HSMDevice 调用的方法，见 README。
 */
package com.brineza.pboc.service;

import com.brineza.pboc.hsm.entity.KeyPairs;
import com.brineza.pboc.hsm.entity.RSARefPrivateKey;
import com.brineza.pboc.mina.client.Client;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.List;

public interface HSMJCEApiService {

	/* 随机数 */
	byte[] hsmGenerateRandom(int length, Client client) throws Exception;

	/* SM2 */
	KeyPairs hsmSM2GenerateKeyPair(int bits, Client client) throws Exception;

	PublicKey hsmSM2GetPublicKey(int index, Client client) throws Exception;

	byte[] hsmSM2ExternalSign(PrivateKey key, byte[] digest, Client client) throws Exception;

	byte[] hsmSM2InternalSign(int index, byte[] digest, String password, Client client) throws Exception;

	boolean hsmSM2ExternalVerify(PublicKey key, byte[] signature, byte[] digest, Client client) throws Exception;

	byte[] hsmSM2ExternalPublicKeyEnc(PublicKey key, byte[] data, Client client) throws Exception;

	byte[] hsmSM2ExternalPrivateKeyDec(int index, PrivateKey key, byte[] cipher, Client client) throws Exception;

	byte[] hsmSM2InternalPrivateKeyDec(int flag, int index, String password, byte[] cipher, Client client)
			throws Exception;

	boolean hsmSM2ImportKey(String password, int index, String protectPassword, int protectIndex, int flag,
			byte[] priCipher, byte[] pubKey, Client client) throws Exception;

	byte[] hsmExportKEKWithSM2(int kekIndex, int sm2Index, Client client) throws Exception;

	/* 杂凑 */
	byte[] hsmHash(int algId, byte[] data, Client client) throws Exception;

	byte[] hsmHash(int algId, int index, byte[] key, byte[] data, Client client) throws Exception;

	byte[] hsmSM3Hash(int index, byte[] pubKey, byte[] userId, byte[] data, Client client) throws Exception;

	byte[] hsmZUCHash(int index, byte[] key, String iv, byte[] data, Client client) throws Exception;

	int hsmHashInit(Client client) throws Exception;

	void hsmHashUpdate(Client client, int hashId, byte[] data) throws Exception;

	byte[] hsmHashFinal(Client client, int hashId) throws Exception;

	/* 对称运算 */
	byte[] hsmEncryptInit(int algId, int index, byte[] key, String iv, Client client) throws Exception;

	List<byte[]> hsmEncryptUpdate(byte[] data, byte[] context, Client client) throws Exception;

	List<byte[]> hsmDecryptUpdate(byte[] data, byte[] context, Client client) throws Exception;

	boolean hsmSM4ImportKey(String password, int index, int flag, int protectIndex, byte[] keyData, Client client)
			throws Exception;

	/* 会话密钥句柄 */
	byte[] hsmImportKey(byte[] key, Client client) throws Exception;

	byte[] hsmImportKey(int index, int keyType, byte[] cipher, Client client) throws Exception;

	void getPrivateKeyAccessRight(int index, String password, int keyType, Client client) throws Exception;

	void releasePrivateKeyAccessRight(int index, Client client) throws Exception;

	byte[] hsmEncrypt(byte[] keyHandle, int algId, byte[] iv, byte[] data, Client client) throws Exception;

	byte[] hsmDecrypt(byte[] keyHandle, int algId, byte[] iv, byte[] data, Client client) throws Exception;

	void hsmDestoryKey(byte[] keyHandle, Client client) throws Exception;

	List<byte[]> hsmGenerateSessionKey(int mode, int kekIndex, int algId, int bits, PublicKey pubKey, Client client)
			throws Exception;

	/* 密钥管理 */
	String hsmKeyGenerateSymKey(int store, int index, int length, Client client) throws Exception;

	int hsmKeySearch(int index, Client client) throws Exception;

	byte[] hsmKeyTransEnc(String kekHandle, String keyHandle, int algId, byte[] iv, Client client) throws Exception;

	String hsmKeyDec(String kekHandle, byte[] cipher, int algId, byte[] iv, Client client) throws Exception;

	boolean hsmKeyDel(String keyHandle, Client client) throws Exception;

	/* RSA */
	KeyPairs hsmRSAGenerateKeyPair(int bits, Client client) throws Exception;

	byte[] hsmRSAExternalPublicKeyEnc(int index, PublicKey key, byte[] data, Client client) throws Exception;

	byte[] hsmRSAExternalPrivateKeyDec(int index, PrivateKey key, byte[] data, Client client) throws Exception;

	byte[] hsmRSAPrivateKeySign(int algId, int index, PrivateKey key, byte[] digest, Client client) throws Exception;

	boolean hsmRSAPublicKeyVersign(int algId, int index, PublicKey key, byte[] signature, byte[] digest,
			Client client) throws Exception;

	/* 文件 */
	boolean hsmCreateFile(String password, String name, int nameLength, int fileSize, Client client)
			throws Exception;

	boolean hsmWriteFile(String password, String name, int nameLength, int offset, int length, byte[] data,
			Client client) throws Exception;

	byte[] hsmReadFile(String name, int nameLength, int offset, int length, Client client) throws Exception;

	boolean hsmDeleteFile(String password, String name, int nameLength, Client client) throws Exception;

	String hsmReadFileNames(Client client) throws Exception;

	/* 根 CA 与证书 */
	boolean hsmGenerateRootCA(int algId, int bits, String alias, String password, int days, String dn,
			Client client) throws Exception;

	byte[] hsmExportRootCA(String alias, Client client) throws Exception;

	byte[] hsmSearchRootCA(String alias, String password, Client client) throws Exception;

	void hsmDeleteRootCA(String alias, Client client) throws Exception;

	KeyPairs hsmExportRootCAKeyPair(int algId, Client client) throws Exception;

	byte[] hsmGetCertByReqestData(int algId, int index, String password, int days, byte[] csr, Client client)
			throws Exception;

	RSARefPrivateKey hsmExportPrivateKey(String alias, String password, Client client) throws Exception;
}

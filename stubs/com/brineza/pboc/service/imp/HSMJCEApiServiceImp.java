/*
 * 软件替身（stand-in）：代替密码机 SDK 的服务实现。
 * 本进程内的一台软件密码机（每个 JVM 一台，所有实例共享，线程安全，数据只在内存中），
 * 用 Bouncy Castle 做真实的密码运算，见 README。
 */
package com.brineza.pboc.service.imp;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.pboc.hsm.HSMConstant;
import com.brineza.pboc.hsm.entity.KeyPairs;
import com.brineza.pboc.hsm.entity.RSARefPrivateKey;
import com.brineza.pboc.hsm.entity.SM2RefPrivateKey;
import com.brineza.pboc.hsm.entity.SM2RefPublicKey;
import com.brineza.pboc.mina.client.Client;
import com.brineza.pboc.service.HSMJCEApiService;
import com.brineza.pboc.util.DataConverUtil;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.StreamCipher;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.engines.Zuc128Engine;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.macs.Zuc128Mac;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.CFBBlockCipher;
import org.bouncycastle.crypto.modes.OFBBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.math.ec.ECAlgorithms;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.BigIntegers;

public class HSMJCEApiServiceImp implements HSMJCEApiService {
	/** 设备密钥的访问口令 */
	private static final String KEY_PASSWORD = "11111111";
	private static final SecureRandom random = new SecureRandom();
	private static final ECDomainParameters SM2 = new ECDomainParameters(DataConverUtil.SM2.getCurve(),
			DataConverUtil.SM2.getG(), DataConverUtil.SM2.getN(), DataConverUtil.SM2.getH());

	/** 设备内的 SM2 密钥对，首次使用时生成 */
	private static final Map<Integer, KeyPair> sm2Keys = new ConcurrentHashMap<Integer, KeyPair>();
	/** 设备内的 RSA 2048 密钥对，首次使用时生成 */
	private static final Map<Integer, KeyPair> rsaKeys = new ConcurrentHashMap<Integer, KeyPair>();
	/** 设备内的对称密钥（也作 KEK），导入或生成后才有 */
	private static final Map<Integer, byte[]> symKeys = new ConcurrentHashMap<Integer, byte[]>();
	/** 对称运算上下文，按上下文的十六进制 */
	private static final Map<String, SymmetricSession> sessions = new ConcurrentHashMap<String, SymmetricSession>();
	/** 会话密钥，按句柄的十六进制（小写） */
	private static final Map<String, byte[]> handles = new ConcurrentHashMap<String, byte[]>();
	/** SHA-256 杂凑，按杂凑标识 */
	private static final Map<Integer, SHA256Digest> hashes = new ConcurrentHashMap<Integer, SHA256Digest>();
	private static final AtomicInteger nextHashId = new AtomicInteger();
	/** 设备文件，按文件名 */
	private static final ConcurrentHashMap<String, DeviceFile> files = new ConcurrentHashMap<String, DeviceFile>();
	/** 根 CA，按别名；以及设备当前的 CA，按算法（1 RSA，2 SM2） */
	private static final Map<String, RootCA> roots = new ConcurrentHashMap<String, RootCA>();
	private static final Map<Integer, RootCA> deviceCAs = new ConcurrentHashMap<Integer, RootCA>();

	/**
	 * Returns a new, empty Client on each call, and releaseClient does nothing. No method in this
	 * class reads its Client argument, so any Client, including null, gives the same result.
	 */
	public Client getClient() {
		return new Client();
	}

	public void releaseClient(Client client) {
	}

	@Override
	public byte[] hsmGenerateRandom(int length, Client client) throws Exception {
		if (length < 1) {
			throw new Exception("invalid random length " + length);
		}
		byte[] out = new byte[length];
		random.nextBytes(out);
		return out;
	}

	/* ---------------- SM2 ---------------- */

	@Override
	public KeyPairs hsmSM2GenerateKeyPair(int bits, Client client) throws Exception {
		if (bits != 256) {
			throw new Exception("invalid SM2 key bits " + bits);
		}
		KeyPair pair = newSM2KeyPair();
		return new KeyPairs(pair.getPublic(), pair.getPrivate());
	}

	@Override
	public PublicKey hsmSM2GetPublicKey(int index, Client client) throws Exception {
		return sm2Key(index).getPublic();
	}

	@Override
	public byte[] hsmSM2ExternalSign(PrivateKey key, byte[] digest, Client client) throws Exception {
		return sm2Sign(((ECPrivateKey) key).getS(), digest);
	}

	/**
	 * The digest must already be 32 bytes, and sm2Sign does not hash it again. A key index with no
	 * key gets a new SM2 pair on first use, where it could instead have been rejected.
	 */
	@Override
	public byte[] hsmSM2InternalSign(int index, byte[] digest, String password, Client client) throws Exception {
		checkPassword(password);
		return sm2Sign(sm2D(index), digest);
	}

	@Override
	public boolean hsmSM2ExternalVerify(PublicKey key, byte[] signature, byte[] digest, Client client)
			throws Exception {
		checkLength("digest", digest, 32);
		checkLength("signature", signature, 64);
		BigInteger n = SM2.getN();
		BigInteger r = new BigInteger(1, Arrays.copyOfRange(signature, 0, 32));
		BigInteger s = new BigInteger(1, Arrays.copyOfRange(signature, 32, 64));
		BigInteger t = r.add(s).mod(n);
		if (r.signum() == 0 || r.compareTo(n) >= 0 || s.signum() == 0 || s.compareTo(n) >= 0 || t.signum() == 0) {
			return false;
		}
		ECPoint p = ECAlgorithms.sumOfTwoMultiplies(SM2.getG(), s, point((ECPublicKey) key), t).normalize();
		return new BigInteger(1, digest).add(p.getAffineXCoord().toBigInteger()).mod(n).equals(r);
	}

	@Override
	public byte[] hsmSM2ExternalPublicKeyEnc(PublicKey key, byte[] data, Client client) throws Exception {
		SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C2C3);
		engine.init(true, new ParametersWithRandom(new ECPublicKeyParameters(point((ECPublicKey) key), SM2), random));
		byte[] cipher = engine.processBlock(data, 0, data.length);
		return Arrays.copyOfRange(cipher, 1, cipher.length);
	}

	@Override
	public byte[] hsmSM2ExternalPrivateKeyDec(int index, PrivateKey key, byte[] cipher, Client client)
			throws Exception {
		return sm2Decrypt(((ECPrivateKey) key).getS(), cipher);
	}

	/**
	 * The flag and index arguments only serve to choose the key through sm2D. The flag value
	 * itself is never tested.
	 */
	@Override
	public byte[] hsmSM2InternalPrivateKeyDec(int flag, int index, String password, byte[] cipher, Client client)
			throws Exception {
		checkPassword(password);
		return sm2Decrypt(sm2D(index), cipher);
	}

	/* ---------------- SM3 ---------------- */

	@Override
	public byte[] hsmHash(int algId, byte[] data, Client client) throws Exception {
		if (algId != 3) {
			throw new Exception("unsupported hash algorithm " + algId);
		}
		return sm3(data);
	}

	@Override
	public byte[] hsmSM3Hash(int index, byte[] pubKey, byte[] userId, byte[] data, Client client) throws Exception {
		ECPoint p;
		if (pubKey != null && pubKey.length > 0) {
			checkLength("public key", pubKey, 68);
			p = SM2.getCurve().createPoint(new BigInteger(1, Arrays.copyOfRange(pubKey, 4, 36)),
					new BigInteger(1, Arrays.copyOfRange(pubKey, 36, 68)));
		} else {
			p = point((ECPublicKey) sm2Key(index).getPublic());
		}
		SM3Digest z = new SM3Digest();
		int idBits = userId.length * 8;
		z.update((byte) (idBits >> 8));
		z.update((byte) idBits);
		z.update(userId, 0, userId.length);
		for (BigInteger v : new BigInteger[] { SM2.getCurve().getA().toBigInteger(),
				SM2.getCurve().getB().toBigInteger(), SM2.getG().getAffineXCoord().toBigInteger(),
				SM2.getG().getAffineYCoord().toBigInteger(), p.getAffineXCoord().toBigInteger(),
				p.getAffineYCoord().toBigInteger() }) {
			z.update(BigIntegers.asUnsignedByteArray(32, v), 0, 32);
		}
		byte[] za = new byte[32];
		z.doFinal(za, 0);
		return sm3(org.bouncycastle.util.Arrays.concatenate(za, data));
	}

	/* ---------------- 对称运算 ---------------- */

	@Override
	public byte[] hsmEncryptInit(int algId, int index, byte[] key, String iv, Client client) throws Exception {
		SymmetricSession session = new SymmetricSession(algId, keyOrIndex(key, index),
				ByteArrayUtil.hexString2Bytes(iv));
		byte[] context = hsmGenerateRandom(16, client);
		sessions.put(ByteArrayUtil.toHexString(context), session);
		return context;
	}

	@Override
	public List<byte[]> hsmEncryptUpdate(byte[] data, byte[] context, Client client) throws Exception {
		return Collections.singletonList(session(context).update(true, data));
	}

	@Override
	public List<byte[]> hsmDecryptUpdate(byte[] data, byte[] context, Client client) throws Exception {
		return Collections.singletonList(session(context).update(false, data));
	}

	/**
	 * Flag 1 unwraps keyData with the ECB identifier 0x401, which wrapAlgorithm's table lists as
	 * SM4-ECB. Flag 2 decrypts it with the SM2 key at protectIndex, which is generated on first
	 * use if absent. In both cases the result is stored at index whatever its length.
	 */
	@Override
	public boolean hsmSM4ImportKey(String password, int index, int flag, int protectIndex, byte[] keyData,
			Client client) throws Exception {
		checkPassword(password);
		checkIndex(index, HSMConstant.SM4_INDEX_MAX);
		byte[] key;
		if (flag == 0) {
			key = keyData.clone();
		} else if (flag == 1) {
			key = process(newCipher(0x401, false, symKey(protectIndex), null), keyData);
		} else if (flag == 2) {
			key = sm2Decrypt(sm2D(protectIndex), keyData);
		} else {
			throw new Exception("unsupported key protection " + flag);
		}
		symKeys.put(index, key);
		return true;
	}

	/**
	 * The flag argument is ignored. priCipher is always unwrapped with 0x401 and the symmetric key
	 * at protectIndex. Both passwords are compared with the same fixed device password, and pubKey
	 * is stored without checking that it matches d.
	 */
	@Override
	public boolean hsmSM2ImportKey(String password, int index, String protectPassword, int protectIndex, int flag,
			byte[] priCipher, byte[] pubKey, Client client) throws Exception {
		checkPassword(password);
		checkPassword(protectPassword);
		checkIndex(index, HSMConstant.SM2_INDEX_MAX);
		byte[] d = process(newCipher(0x401, false, symKey(protectIndex), null), priCipher);
		checkLength("SM2 private key", d, 32);
		checkLength("SM2 public key", pubKey, 64);
		SM2RefPublicKey pub = new SM2RefPublicKey();
		pub.SetValue(256, Arrays.copyOfRange(pubKey, 0, 32), Arrays.copyOfRange(pubKey, 32, 64));
		SM2RefPrivateKey pri = new SM2RefPrivateKey();
		pri.SetValue(256, d);
		sm2Keys.put(index, new KeyPair(DataConverUtil.Ref2PublicKey(pub), DataConverUtil.Ref2PrivateKey(pri)));
		return true;
	}

	/* ---------------- HMAC、ZUC、SHA-256 ---------------- */

	@Override
	public byte[] hsmHash(int algId, int index, byte[] key, byte[] data, Client client) throws Exception {
		if (algId != 6 && algId != 7) {
			throw new Exception("unsupported HMAC algorithm " + algId);
		}
		HMac mac = new HMac(algId == 6 ? new SM3Digest() : new SHA256Digest());
		mac.init(new KeyParameter(keyOrIndex(key, index)));
		mac.update(data, 0, data.length);
		byte[] out = new byte[mac.getMacSize()];
		mac.doFinal(out, 0);
		return out;
	}

	@Override
	public byte[] hsmZUCHash(int index, byte[] key, String iv, byte[] data, Client client) throws Exception {
		Zuc128Mac mac = new Zuc128Mac();
		mac.init(new ParametersWithIV(new KeyParameter(keyOrIndex(key, index)), ByteArrayUtil.hexString2Bytes(iv)));
		mac.update(data, 0, data.length);
		byte[] out = new byte[mac.getMacSize()];
		mac.doFinal(out, 0);
		return out;
	}

	/**
	 * Multi-part hashing is always SHA-256 here, and no algorithm is chosen. Ids come from a
	 * counter that starts at 1 on each JVM start.
	 */
	@Override
	public int hsmHashInit(Client client) throws Exception {
		int hashId = nextHashId.incrementAndGet();
		hashes.put(hashId, new SHA256Digest());
		return hashId;
	}

	@Override
	public void hsmHashUpdate(Client client, int hashId, byte[] data) throws Exception {
		SHA256Digest digest = hashes.get(hashId);
		if (digest == null) {
			throw new Exception("no hash " + hashId);
		}
		synchronized (digest) {
			digest.update(data, 0, data.length);
		}
	}

	@Override
	public byte[] hsmHashFinal(Client client, int hashId) throws Exception {
		SHA256Digest digest = hashes.remove(hashId);
		if (digest == null) {
			throw new Exception("no hash " + hashId);
		}
		byte[] out = new byte[32];
		synchronized (digest) {
			digest.doFinal(out, 0);
		}
		return out;
	}

	/* ---------------- 会话密钥句柄 ---------------- */

	@Override
	public byte[] hsmImportKey(byte[] key, Client client) throws Exception {
		return newHandle(key.clone());
	}

	@Override
	public byte[] hsmImportKey(int index, int keyType, byte[] cipher, Client client) throws Exception {
		byte[] key;
		if (keyType == 1) {
			key = rsa(Cipher.DECRYPT_MODE, rsaKey(index).getPrivate(), cipher);
		} else if (keyType == 2) {
			key = sm2Decrypt(sm2D(index), cipher);
		} else if (keyType == 3) {
			key = process(newCipher(0x401, false, symKey(index), null), cipher);
		} else {
			throw new Exception("unsupported key type " + keyType);
		}
		return newHandle(key);
	}

	/**
	 * Only the password is checked, against the single fixed device value. Index and keyType are
	 * ignored and no right is recorded, so calls on internal keys never depend on this call or on
	 * releasePrivateKeyAccessRight, whose body is empty.
	 */
	@Override
	public void getPrivateKeyAccessRight(int index, String password, int keyType, Client client) throws Exception {
		checkPassword(password);
	}

	@Override
	public void releasePrivateKeyAccessRight(int index, Client client) throws Exception {
	}

	@Override
	public byte[] hsmEncrypt(byte[] keyHandle, int algId, byte[] iv, byte[] data, Client client) throws Exception {
		return process(newCipher(algId, true, handleKey(ByteArrayUtil.toHexString(keyHandle)), iv), data);
	}

	@Override
	public byte[] hsmDecrypt(byte[] keyHandle, int algId, byte[] iv, byte[] data, Client client) throws Exception {
		return process(newCipher(algId, false, handleKey(ByteArrayUtil.toHexString(keyHandle)), iv), data);
	}

	@Override
	public void hsmDestoryKey(byte[] keyHandle, Client client) throws Exception {
		if (!hsmKeyDel(ByteArrayUtil.toHexString(keyHandle), client)) {
			throw new Exception("no key handle " + ByteArrayUtil.toHexString(keyHandle));
		}
	}

	/**
	 * Mode and pubKey are ignored. If kekIndex is out of range or has no key, the second element
	 * is an empty array instead of an error. The third element is the session key in plain form;
	 * for example, with bits 128 the first and third elements together give a 16-byte key and its
	 * handle.
	 */
	@Override
	public List<byte[]> hsmGenerateSessionKey(int mode, int kekIndex, int algId, int bits, PublicKey pubKey,
			Client client) throws Exception {
		if (bits < 8 || bits % 8 != 0) {
			throw new Exception("invalid session key bits " + bits);
		}
		byte[] key = hsmGenerateRandom(bits / 8, client);
		byte[] kek = kekIndex >= 0 && kekIndex <= HSMConstant.SM4_INDEX_MAX ? symKeys.get(kekIndex) : null;
		byte[] encrypted = kek == null ? new byte[0] : process(newCipher(ecbOf(algId), true, kek, null), key);
		return Arrays.asList(newHandle(key.clone()), encrypted, key);
	}

	/* ---------------- 密钥管理 ---------------- */

	@Override
	public String hsmKeyGenerateSymKey(int store, int index, int length, Client client) throws Exception {
		byte[] key = hsmGenerateRandom(length, client);
		if (store == 1) {
			checkIndex(index, HSMConstant.SM4_INDEX_MAX);
			symKeys.put(index, key.clone());
		}
		return ByteArrayUtil.toHexString(newHandle(key));
	}

	@Override
	public int hsmKeySearch(int index, Client client) throws Exception {
		checkIndex(index, HSMConstant.SM4_INDEX_MAX);
		byte[] key = symKeys.get(index);
		return key == null ? 0 : key.length;
	}

	@Override
	public byte[] hsmKeyTransEnc(String kekHandle, String keyHandle, int algId, byte[] iv, Client client)
			throws Exception {
		return process(newCipher(wrapAlgorithm(algId), true, handleKey(kekHandle), iv), handleKey(keyHandle));
	}

	@Override
	public String hsmKeyDec(String kekHandle, byte[] cipher, int algId, byte[] iv, Client client) throws Exception {
		byte[] key = process(newCipher(wrapAlgorithm(algId), false, handleKey(kekHandle), iv), cipher);
		return ByteArrayUtil.toHexString(newHandle(key));
	}

	@Override
	public boolean hsmKeyDel(String keyHandle, Client client) throws Exception {
		return handles.remove(keyHandle.toLowerCase()) != null;
	}

	@Override
	public byte[] hsmExportKEKWithSM2(int kekIndex, int sm2Index, Client client) throws Exception {
		return hsmSM2ExternalPublicKeyEnc(sm2Key(sm2Index).getPublic(), symKey(kekIndex), client);
	}

	/* ---------------- RSA ---------------- */

	@Override
	public KeyPairs hsmRSAGenerateKeyPair(int bits, Client client) throws Exception {
		KeyPair pair = newRSAKeyPair(bits);
		return new KeyPairs(pair.getPublic(), pair.getPrivate());
	}

	@Override
	public byte[] hsmRSAExternalPublicKeyEnc(int index, PublicKey key, byte[] data, Client client) throws Exception {
		return rsa(Cipher.ENCRYPT_MODE, key != null ? key : rsaKey(index).getPublic(), data);
	}

	@Override
	public byte[] hsmRSAExternalPrivateKeyDec(int index, PrivateKey key, byte[] data, Client client) throws Exception {
		return rsa(Cipher.DECRYPT_MODE, key != null ? key : rsaKey(index).getPrivate(), data);
	}

	/**
	 * algId is ignored. NONEwithRSA in Bouncy Castle applies PKCS#1 v1.5 padding to the given
	 * bytes as they are, without adding a DigestInfo, and hsmRSAPublicKeyVersign below checks the
	 * same form.
	 */
	@Override
	public byte[] hsmRSAPrivateKeySign(int algId, int index, PrivateKey key, byte[] digest, Client client)
			throws Exception {
		Signature signature = Signature.getInstance("NONEwithRSA", DataConverUtil.BC);
		signature.initSign(key != null ? key : rsaKey(index).getPrivate());
		signature.update(digest);
		return signature.sign();
	}

	@Override
	public boolean hsmRSAPublicKeyVersign(int algId, int index, PublicKey key, byte[] signature, byte[] digest,
			Client client) throws Exception {
		Signature verifier = Signature.getInstance("NONEwithRSA", DataConverUtil.BC);
		verifier.initVerify(key != null ? key : rsaKey(index).getPublic());
		verifier.update(digest);
		try {
			return verifier.verify(signature);
		} catch (SignatureException e) {
			return false;
		}
	}

	/* ---------------- 文件 ---------------- */

	@Override
	public boolean hsmCreateFile(String password, String name, int nameLength, int fileSize, Client client)
			throws Exception {
		checkPassword(password);
		return files.putIfAbsent(name, new DeviceFile(fileSize)) == null;
	}

	@Override
	public boolean hsmWriteFile(String password, String name, int nameLength, int offset, int length, byte[] data,
			Client client) throws Exception {
		checkPassword(password);
		DeviceFile file = file(name);
		synchronized (file) {
			if (offset < 0 || length < 0 || length > data.length || offset + length > file.size) {
				throw new Exception("write outside file " + name);
			}
			if (offset + length > file.data.length) {
				file.data = Arrays.copyOf(file.data, offset + length);
			}
			System.arraycopy(data, 0, file.data, offset, length);
		}
		return true;
	}

	@Override
	public byte[] hsmReadFile(String name, int nameLength, int offset, int length, Client client) throws Exception {
		DeviceFile file = file(name);
		synchronized (file) {
			if (offset < 0 || offset > file.data.length || length < 0) {
				throw new Exception("read outside file " + name);
			}
			return Arrays.copyOfRange(file.data, offset, Math.min(file.data.length, offset + length));
		}
	}

	@Override
	public boolean hsmDeleteFile(String password, String name, int nameLength, Client client) throws Exception {
		checkPassword(password);
		return files.remove(name) != null;
	}

	@Override
	public String hsmReadFileNames(Client client) throws Exception {
		StringBuilder names = new StringBuilder();
		for (String name : new TreeSet<String>(files.keySet())) {
			names.append(names.length() == 0 ? "" : ",").append(name);
		}
		return names.toString();
	}

	/* ---------------- 根 CA 与证书 ---------------- */

	@Override
	public boolean hsmGenerateRootCA(int algId, int bits, String alias, String password, int days, String dn,
			Client client) throws Exception {
		RootCA root = newRootCA(algId, algId == 1 ? newRSAKeyPair(bits) : newSM2KeyPair(), password, days, dn);
		roots.put(alias, root);
		deviceCAs.put(algId, root);
		return true;
	}

	@Override
	public byte[] hsmExportRootCA(String alias, Client client) throws Exception {
		return root(alias).cert.clone();
	}

	@Override
	public byte[] hsmSearchRootCA(String alias, String password, Client client) throws Exception {
		RootCA root = root(alias);
		if (!root.password.equals(password)) {
			throw new Exception("wrong password of root CA " + alias);
		}
		return root.cert.clone();
	}

	@Override
	public void hsmDeleteRootCA(String alias, Client client) throws Exception {
		RootCA root = root(alias);
		roots.remove(alias);
		deviceCAs.values().remove(root);
	}

	@Override
	public KeyPairs hsmExportRootCAKeyPair(int algId, Client client) throws Exception {
		KeyPair pair = deviceCA(algId).keys;
		return new KeyPairs(pair.getPublic(), pair.getPrivate());
	}

	/**
	 * index is ignored. The issued certificate carries no extensions and takes its validity from
	 * days. The CA is created on first use if none exists for algId.
	 */
	@Override
	public byte[] hsmGetCertByReqestData(int algId, int index, String password, int days, byte[] csr, Client client)
			throws Exception {
		RootCA ca = deviceCA(algId);
		if (!ca.password.equals(password)) {
			throw new Exception("wrong password of the device CA");
		}
		PKCS10CertificationRequest request = new PKCS10CertificationRequest(csr);
		if (!request.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(DataConverUtil.BC)
				.build(request.getSubjectPublicKeyInfo()))) {
			throw new Exception("invalid signature of the certificate request");
		}
		long now = System.currentTimeMillis();
		X509v3CertificateBuilder builder = new X509v3CertificateBuilder(ca.subject, new BigInteger(64, random),
				new Date(now), new Date(now + days * 86400000L), request.getSubject(),
				request.getSubjectPublicKeyInfo());
		return builder.build(ca.signer()).getEncoded();
	}

	@Override
	public RSARefPrivateKey hsmExportPrivateKey(String alias, String password, Client client) throws Exception {
		RootCA root = root(alias);
		if (root.algId != 1 || !root.password.equals(password)) {
			throw new Exception("no RSA private key of root CA " + alias + " for this password");
		}
		return DataConverUtil.RSAPrivateKey2Ref(root.keys.getPrivate());
	}

	/* ---------------- 设备内部 ---------------- */

	private static void checkPassword(String password) throws Exception {
		// Every password-checked call compares with one fixed value, whatever key index or object
		// it concerns.
		if (!KEY_PASSWORD.equals(password)) {
			throw new Exception("wrong key password");
		}
	}

	private static void checkIndex(int index, int max) throws Exception {
		if (index < 0 || index > max) {
			throw new Exception("key index " + index + " out of range 0.." + max);
		}
	}

	private static void checkLength(String name, byte[] data, int length) throws Exception {
		if (data == null || data.length != length) {
			throw new Exception("invalid " + name + " length, " + length + " bytes expected");
		}
	}

	private static KeyPair newSM2KeyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", DataConverUtil.BC);
		generator.initialize(DataConverUtil.SM2, random);
		return generator.generateKeyPair();
	}

	/**
	 * An index in range with no stored pair gets a fresh SM2 pair on first use instead of an
	 * error. rsaKey below does the same with a 2048-bit RSA pair. Both methods are synchronized,
	 * so two threads cannot create different pairs for one index.
	 */
	private static synchronized KeyPair sm2Key(int index) throws Exception {
		checkIndex(index, HSMConstant.SM2_INDEX_MAX);
		KeyPair pair = sm2Keys.get(index);
		if (pair == null) {
			pair = newSM2KeyPair();
			sm2Keys.put(index, pair);
		}
		return pair;
	}

	/** 索引处 SM2 私钥的 d */
	private static BigInteger sm2D(int index) throws Exception {
		return ((ECPrivateKey) sm2Key(index).getPrivate()).getS();
	}

	private static ECPoint point(ECPublicKey key) {
		return SM2.getCurve().createPoint(key.getW().getAffineX(), key.getW().getAffineY());
	}

	/** GB/T 32918 签名，对给定的 32 字节摘要 e，结果为 r||s */
	private static byte[] sm2Sign(BigInteger d, byte[] digest) throws Exception {
		checkLength("digest", digest, 32);
		BigInteger n = SM2.getN();
		BigInteger e = new BigInteger(1, digest);
		while (true) {
			BigInteger k = BigIntegers.createRandomInRange(BigInteger.ONE, n.subtract(BigInteger.ONE), random);
			BigInteger r = e.add(SM2.getG().multiply(k).normalize().getAffineXCoord().toBigInteger()).mod(n);
			if (r.signum() == 0 || r.add(k).equals(n)) {
				continue;
			}
			BigInteger s = d.add(BigInteger.ONE).modInverse(n).multiply(k.subtract(r.multiply(d))).mod(n);
			if (s.signum() != 0) {
				return org.bouncycastle.util.Arrays.concatenate(BigIntegers.asUnsignedByteArray(32, r),
						BigIntegers.asUnsignedByteArray(32, s));
			}
		}
	}

	/** 密文 x||y||C||M（C1C2C3，无 0x04） */
	private static byte[] sm2Decrypt(BigInteger d, byte[] cipher) throws Exception {
		if (cipher == null || cipher.length <= 96) {
			throw new Exception("invalid SM2 cipher length");
		}
		SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C2C3);
		engine.init(false, new ECPrivateKeyParameters(d, SM2));
		byte[] in = org.bouncycastle.util.Arrays.prepend(cipher, (byte) 0x04);
		return engine.processBlock(in, 0, in.length);
	}

	private static byte[] sm3(byte[] data) {
		SM3Digest digest = new SM3Digest();
		digest.update(data, 0, data.length);
		byte[] out = new byte[32];
		digest.doFinal(out, 0);
		return out;
	}

	private static byte[] symKey(int index) throws Exception {
		checkIndex(index, HSMConstant.SM4_INDEX_MAX);
		byte[] key = symKeys.get(index);
		if (key == null) {
			throw new Exception("no symmetric key at index " + index);
		}
		return key;
	}

	/** 给出的密钥不为空时用它，否则用索引处的对称密钥 */
	private static byte[] keyOrIndex(byte[] key, int index) throws Exception {
		return key != null && key.length > 0 ? key : symKey(index);
	}

	private static SymmetricSession session(byte[] context) throws Exception {
		SymmetricSession session = sessions.get(ByteArrayUtil.toHexString(context));
		if (session == null) {
			throw new Exception("no symmetric context " + ByteArrayUtil.toHexString(context));
		}
		return session;
	}

	/**
	 * 按算法标识建立已初始化的分组密码（BlockCipher）或序列密码（ZUC，StreamCipher）。
	 * SM1 未公开，替身中以同模式的 SM4 代替。
	 */
	private static Object newCipher(int algId, boolean encrypt, byte[] key, byte[] iv) throws Exception {
		if (algId == 0x28) {
			Zuc128Engine zuc = new Zuc128Engine();
			zuc.init(encrypt, new ParametersWithIV(new KeyParameter(key), checkIV(iv, 16)));
			return zuc;
		}
		BlockCipher engine;
		switch (algId) {
		case 0x101: case 0x102: case 0x108: case 0x401: case 0x402: case 0x408:
			engine = new SM4Engine();
			break;
		case 0x20: case 0x21: case 0x34: case 0x35:
			engine = AESEngine.newInstance();
			break;
		case 0x23: case 0x25:
			engine = new DESedeEngine();
			break;
		default:
			throw new Exception("unsupported algorithm 0x" + Integer.toHexString(algId));
		}
		int bits = engine.getBlockSize() * 8;
		BlockCipher cipher;
		switch (algId) {
		case 0x101: case 0x401: case 0x20: case 0x23:
			engine.init(encrypt, new KeyParameter(key));
			return engine;
		case 0x102: case 0x402: case 0x21: case 0x25:
			cipher = CBCBlockCipher.newInstance(engine);
			break;
		case 0x34:
			cipher = CFBBlockCipher.newInstance(engine, bits);
			break;
		default:
			cipher = new OFBBlockCipher(engine, bits);
		}
		cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), checkIV(iv, bits / 8)));
		return cipher;
	}

	private static byte[] checkIV(byte[] iv, int length) throws Exception {
		if (iv == null || iv.length == 0) {
			throw new Exception("IV missing");
		}
		checkLength("IV", iv, length);
		return iv;
	}

	/** 无填充：分组模式的数据须为整数个分组 */
	private static byte[] process(Object cipher, byte[] data) throws Exception {
		byte[] out = new byte[data.length];
		if (cipher instanceof BlockCipher) {
			BlockCipher block = (BlockCipher) cipher;
			int size = block.getBlockSize();
			if (data.length % size != 0) {
				throw new Exception("data is not a whole number of " + size + "-byte blocks");
			}
			for (int i = 0; i < data.length; i += size) {
				block.processBlock(data, i, out, i);
			}
		} else {
			((StreamCipher) cipher).processBytes(data, 0, data.length, out, 0);
		}
		return out;
	}

	/** 对称运算上下文：加密、解密各自的链接状态在多次 update 之间延续 */
	private static class SymmetricSession {
		final int algId;
		final byte[] key;
		final byte[] iv;
		final Object[] ciphers = new Object[2];

		SymmetricSession(int algId, byte[] key, byte[] iv) throws Exception {
			this.algId = algId;
			this.key = key.clone();
			this.iv = iv;
			ciphers[1] = newCipher(algId, true, key, iv);
		}

		synchronized byte[] update(boolean encrypt, byte[] data) throws Exception {
			int i = encrypt ? 1 : 0;
			if (ciphers[i] == null) {
				ciphers[i] = newCipher(algId, encrypt, key, iv);
			}
			return process(ciphers[i], data);
		}
	}

	private static byte[] newHandle(byte[] key) {
		byte[] handle = new byte[16];
		random.nextBytes(handle);
		handles.put(ByteArrayUtil.toHexString(handle), key);
		return handle;
	}

	private static byte[] handleKey(String handle) throws Exception {
		byte[] key = handles.get(handle.toLowerCase());
		if (key == null) {
			throw new Exception("no key handle " + handle);
		}
		return key;
	}

	/** 密钥加密算法：1 AES-CBC，2 SM4-CBC，3 3DES-CBC，4 AES-ECB，5 SM4-ECB，6 3DES-ECB */
	private static int wrapAlgorithm(int algId) throws Exception {
		int[] ids = { 0x21, 0x402, 0x25, 0x20, 0x401, 0x23 };
		if (algId < 1 || algId > ids.length) {
			throw new Exception("unsupported key encryption algorithm " + algId);
		}
		return ids[algId - 1];
	}

	/** 同一密码算法的 ECB 模式 */
	private static int ecbOf(int algId) {
		switch (algId) {
		case 0x21: case 0x34: case 0x35:
			return 0x20;
		case 0x25:
			return 0x23;
		case 0x102: case 0x108:
			return 0x101;
		case 0x402: case 0x408:
			return 0x401;
		default:
			return algId;
		}
	}

	private static KeyPair newRSAKeyPair(int bits) throws Exception {
		if (bits < 512 || bits > 2048) {
			throw new Exception("invalid RSA key bits " + bits);
		}
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(bits, random);
		return generator.generateKeyPair();
	}

	private static synchronized KeyPair rsaKey(int index) throws Exception {
		checkIndex(index, HSMConstant.RSA_INDEX_MAX);
		KeyPair pair = rsaKeys.get(index);
		if (pair == null) {
			pair = newRSAKeyPair(2048);
			rsaKeys.put(index, pair);
		}
		return pair;
	}

	private static byte[] rsa(int mode, Key key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(mode, key, random);
		return cipher.doFinal(data);
	}

	private static DeviceFile file(String name) throws Exception {
		DeviceFile file = files.get(name);
		if (file == null) {
			throw new Exception("no file " + name);
		}
		return file;
	}

	private static RootCA root(String alias) throws Exception {
		RootCA root = roots.get(alias);
		if (root == null) {
			throw new Exception("no root CA " + alias);
		}
		return root;
	}

	/** 设备当前的某算法 CA；没有生成过根 CA 时，首次使用时生成，口令为设备密钥口令 */
	private static synchronized RootCA deviceCA(int algId) throws Exception {
		if (algId != 1 && algId != 2) {
			throw new Exception("unsupported CA algorithm " + algId);
		}
		RootCA ca = deviceCAs.get(algId);
		if (ca == null) {
			ca = newRootCA(algId, algId == 1 ? newRSAKeyPair(2048) : newSM2KeyPair(), KEY_PASSWORD, 3650,
					"CN=Brineza HSM Root CA");
			deviceCAs.put(algId, ca);
		}
		return ca;
	}

	private static RootCA newRootCA(int algId, KeyPair keys, String password, int days, String dn) throws Exception {
		if (algId != 1 && algId != 2) {
			throw new Exception("unsupported CA algorithm " + algId);
		}
		X500Name subject = X500Name.getInstance(new X500Principal(dn).getEncoded());
		RootCA root = new RootCA(algId, keys, password, subject);
		long now = System.currentTimeMillis();
		X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(root.subject, new BigInteger(64, random),
				new Date(now), new Date(now + days * 86400000L), root.subject, keys.getPublic());
		builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
		root.cert = builder.build(root.signer()).getEncoded();
		return root;
	}

	/** 设备文件 */
	private static class DeviceFile {
		final int size;
		byte[] data = new byte[0];

		DeviceFile(int size) {
			this.size = size;
		}
	}

	/** 根 CA：密钥对、口令与自签名证书 */
	private static class RootCA {
		final int algId;
		final KeyPair keys;
		final String password;
		final X500Name subject;
		byte[] cert;

		RootCA(int algId, KeyPair keys, String password, X500Name subject) {
			this.algId = algId;
			this.keys = keys;
			this.password = password;
			this.subject = subject;
		}

		ContentSigner signer() throws Exception {
			return new JcaContentSignerBuilder(algId == 1 ? "SHA256withRSA" : "SM3withSM2")
					.setProvider(DataConverUtil.BC).build(keys.getPrivate());
		}
	}
}

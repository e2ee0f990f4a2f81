/*
 * Tests for the device's RSA operations, file store and certificate authority, each call going
 * through one Client. Device results are checked against the JCA: public keys are rebuilt with
 * javaKey, signatures are opened with open to recover the digest, and certificates are parsed with
 * parse and then verified. Each test that creates a named CA uses the same name and password for
 * its generate, export, search and delete calls.
 */
package com.brineza.device.hsm;

import static com.brineza.device.hsm.HSMDeviceSM2Test.refused;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brineza.WSTFactory;
import com.brineza.bean.ExRSArefPublicKey;
import com.brineza.bean.RSArefKeyPair;
import com.brineza.bean.RSArefPrivateKey;
import com.brineza.bean.RSArefPublicKey;
import com.brineza.bean.RSArefSignature;
import com.brineza.bean.inf.IRSArefPublicKey;
import com.brineza.crypto.IWSTCrypto;
import com.brineza.exception.CryptoException;
import com.brineza.pboc.mina.client.Client;
import com.brineza.pboc.service.imp.HSMJCEApiServiceImp;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.junit.Test;

public class HSMDeviceRSATest {
	static final byte[] DIGEST = new byte[32];
	static final String DN = "CN=Test Root,O=Brineza,C=CN";

	final Client client = new HSMJCEApiServiceImp().getClient();
	final IWSTCrypto crypto;

	public HSMDeviceRSATest() throws CryptoException {
		crypto = WSTFactory.getInstance();
	}

	static PublicKey javaKey(IRSArefPublicKey key) throws Exception {
		// Both arrays are read as unsigned, so a leading zero or sign byte in the device's
		// encoding does not change the key.
		return KeyFactory.getInstance("RSA")
				.generatePublic(new RSAPublicKeySpec(new BigInteger(1, key.getN()), new BigInteger(1, key.getE())));
	}

	/** the PKCS#1 v1.5 signature block opened with the public key gives back the digest */
	static byte[] open(PublicKey key, RSArefSignature sig) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		// doFinal strips the PKCS#1 type 1 padding and throws if the block was not made with the
		// matching private key.
		return cipher.doFinal(sig.encode());
	}

	static X509Certificate parse(byte[] der) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(der));
	}

	@Test
	public void encryptWithPublicKeyDecryptsWithPrivateKey() throws Exception {
		RSArefKeyPair pair = crypto.generateRSAKeyPair(1024, client);
		assertEquals(1024, pair.getPublicKey().getBits());
		assertEquals(pair.getPublicKey().encode().length, pair.getPublicKey().size());
		assertEquals(pair.getPrivateKey().encode().length, pair.getPrivateKey().size());
		BigInteger modulus = new BigInteger(1, pair.getPublicKey().getN());
		// A 1024-bit modulus has its top bit set, so toByteArray adds a leading zero byte (129
		// bytes); ExRSArefPublicKey must still report 1024 bits.
		assertEquals(1024, new ExRSArefPublicKey(modulus.toByteArray(), pair.getPublicKey().getE()).getBits());
		byte[] data = "RSA round trip".getBytes(StandardCharsets.US_ASCII);
		byte[] cipher = crypto.rsaPublicKeyOperation(pair.getPublicKey(), data, client);
		// 1024 bits give a 128-byte ciphertext.
		assertEquals(128, cipher.length);
		assertArrayEquals(data, crypto.rsaPrivateKeyOperation(pair.getPrivateKey(), cipher, client));

		// The private key of another freshly generated pair must not decrypt this ciphertext, and
		// a 4096-bit request is refused.
		refused(() -> crypto.rsaPrivateKeyOperation(crypto.generateRSAKeyPair(1024, client).getPrivateKey(), cipher,
				client));
		refused(() -> crypto.generateRSAKeyPair(4096, client));
	}

	@Test
	public void encryptWithIndexDecryptsWithIndex() throws Exception {
		byte[] data = "RSA by index".getBytes(StandardCharsets.US_ASCII);
		byte[] cipher = crypto.rsaPublicKeyOperation(3, data, client);
		// A 256-byte ciphertext means the key at index 3 is 2048 bits; the key at index 4 must not
		// decrypt it.
		assertEquals(256, cipher.length);
		assertArrayEquals(data, crypto.rsaPrivateKeyOperation(3, cipher, client));

		refused(() -> crypto.rsaPrivateKeyOperation(4, cipher, client));
		refused(() -> crypto.rsaPublicKeyOperation(HSMDevcieUtil.RSA_INDEX_MAX + 1, data, client));
	}

	@Test
	public void signVerifiesAndAChangedSignatureDoesNot() throws Exception {
		RSArefKeyPair pair = crypto.generateRSAKeyPair(2048, client);
		RSArefPublicKey pub = (RSArefPublicKey) pair.getPublicKey();
		RSArefSignature sig = crypto.rsaSign(0, 0, (RSArefPrivateKey) pair.getPrivateKey(), DIGEST, client);

		assertTrue(crypto.rsaVerify(0, 0, pub, DIGEST, sig, client));
		// Opening with a plain JCA key gives back the bare digest, so the signed block holds the
		// digest itself, not one wrapped in a DigestInfo.
		assertArrayEquals(DIGEST, open(javaKey(pub), sig));
		assertEquals(2048, sig.getBits());
		// toByteArray prepends a zero byte to this 2048-bit modulus, and verification must still
		// succeed with that 257-byte form.
		byte[] n = new BigInteger(1, pub.getN()).toByteArray();
		assertTrue(crypto.rsaVerify(0, 0, new RSArefPublicKey(2048, n, pub.getE()), DIGEST, sig, client));

		byte[] changed = sig.encode();
		// One flipped signature bit, or a digest shortened to 31 bytes, makes verify return false
		// rather than throw.
		changed[10] ^= 1;
		RSArefSignature bad = new RSArefSignature();
		bad.decode(changed);
		assertFalse(crypto.rsaVerify(0, 0, pub, DIGEST, bad, client));
		assertFalse(crypto.rsaVerify(0, 0, pub, new byte[32 - 1], sig, client));
	}

	@Test
	public void filesKeepExactlyWhatWasWritten() throws Exception {
		String name = "file-test.cer";
		byte[] first = "first content".getBytes(StandardCharsets.US_ASCII);
		byte[] second = "2nd".getBytes(StandardCharsets.US_ASCII);

		assertTrue(crypto.hsmCreateFile(name, first, client));
		assertArrayEquals(first, crypto.hsmReadFile(name, client));
		// Creating an existing name replaces its content, and the shorter second value must come
		// back with nothing left over from the first.
		assertTrue(crypto.hsmCreateFile(name, second, client));
		assertArrayEquals(second, crypto.hsmReadFile(name, client));
		// Wrapping both the list and the name in commas matches the whole name, so a longer name
		// that contains it does not count.
		assertTrue(("," + crypto.hsmReadFileNames(client) + ",").contains("," + name + ","));

		assertTrue(crypto.hsmDeleteFile(name, client));
		assertFalse(crypto.hsmDeleteFile(name, client));
		assertFalse(crypto.hsmReadFileNames(client).contains(name));
		refused(() -> crypto.hsmReadFile(name, client));
		// 20481 bytes, one over 20480, are refused.
		refused(() -> crypto.hsmCreateFile(name, new byte[20481], client));
	}

	@Test
	public void rootCACertificateSearchAndDelete() throws Exception {
		// Key type 1 gives an RSA CA here and type 2 an SM2 CA below; type 3 is refused.
		assertTrue(crypto.generateRootKeyAndCACert(1, 2048, "root-rsa", "secret", 365, DN, client));
		X509Certificate cert = parse(crypto.exportCACert("root-rsa", client));
		assertEquals(new X500Principal(DN), cert.getSubjectX500Principal());
		// getBasicConstraints returns -1 for a non-CA certificate, so this requires the CA flag,
		// and verifying with the certificate's own key shows it is self-signed.
		assertTrue(cert.getBasicConstraints() >= 0);
		cert.verify(cert.getPublicKey());

		// Searching with the key password returns the same DER as export; a wrong password is
		// refused, and after deletion export and a second delete are refused.
		assertArrayEquals(cert.getEncoded(), crypto.searchCACert("root-rsa", "secret", client));
		refused(() -> crypto.searchCACert("root-rsa", "wrong", client));

		crypto.deleteCACert("root-rsa", client);
		refused(() -> crypto.exportCACert("root-rsa", client));
		refused(() -> crypto.deleteCACert("root-rsa", client));
		refused(() -> crypto.generateRootKeyAndCACert(3, 2048, "root-x", "secret", 365, DN, client));
	}

	@Test
	public void sm2RootCAVerifiesWithItsOwnKey() throws Exception {
		assertTrue(crypto.generateRootKeyAndCACert(2, 256, "root-sm2", "secret", 365, DN, client));
		// This certificate is parsed and verified with the Bouncy Castle provider, which handles
		// the SM3withSM2 signature algorithm.
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509", new BouncyCastleProvider())
				.generateCertificate(new ByteArrayInputStream(crypto.exportCACert("root-sm2", client)));
		assertEquals("SM3WITHSM2", cert.getSigAlgName().toUpperCase());
		cert.verify(cert.getPublicKey(), new BouncyCastleProvider());
	}

	@Test
	public void certificateFromRequestIsIssuedByTheDeviceCA() throws Exception {
		assertTrue(crypto.generateRootKeyAndCACert(1, 2048, "issuer", "issuer-pw", 365, DN, client));
		X509Certificate root = parse(crypto.exportCACert("issuer", client));

		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair user = generator.generateKeyPair();
		X500Name subject = new X500Name("CN=user,O=Brineza,C=CN");
		byte[] csr = new JcaPKCS10CertificationRequestBuilder(subject, user.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(user.getPrivate())).getEncoded();

		// The issued certificate must carry the CSR's subject and key, name the root as issuer and
		// verify under the root key.
		X509Certificate cert = parse(crypto.generateCertByRequestData(1, 0, "issuer-pw", 30, csr, client));
		assertEquals(new X500Principal(subject.getEncoded()), cert.getSubjectX500Principal());
		assertEquals(root.getSubjectX500Principal(), cert.getIssuerX500Principal());
		assertEquals(user.getPublic(), cert.getPublicKey());
		cert.verify(root.getPublicKey());

		refused(() -> crypto.generateCertByRequestData(1, 0, "wrong", 30, csr, client));
		// The last DER byte falls inside the CSR signature, so flipping it must make the device
		// reject the request; the lambda on the next line sees this altered array.
		csr[csr.length - 1] ^= 1;
		refused(() -> crypto.generateCertByRequestData(1, 0, "issuer-pw", 30, csr, client));
	}

	@Test
	public void caKeyPairExportIsTheDeviceCAKey() throws Exception {
		assertTrue(crypto.generateRootKeyAndCACert(1, 2048, "exported", "pw", 365, DN, client));
		RSAPublicKey caKey = (RSAPublicKey) parse(crypto.exportCACert("exported", client)).getPublicKey();

		// The exported pair must share the CA certificate's modulus, and its private key must
		// produce signatures that the certificate key opens to the digest.
		RSArefKeyPair pair = crypto.exportCAKeyPair(1, client);
		assertEquals(caKey.getModulus(), new BigInteger(1, pair.getPublicKey().getN()));
		RSArefSignature sig = crypto.rsaSign(0, 0, (RSArefPrivateKey) pair.getPrivateKey(), DIGEST, client);
		assertArrayEquals(DIGEST, open(caKey, sig));

		refused(() -> crypto.exportCAKeyPair(3, client));
	}

	@Test
	public void privateKeyExportNeedsTheRootPassword() throws Exception {
		assertTrue(crypto.generateRootKeyAndCACert(1, 1024, "private", "pw", 365, DN, client));
		PublicKey caKey = parse(crypto.exportCACert("private", client)).getPublicKey();

		RSArefPrivateKey key = (RSArefPrivateKey) HSMDevcieUtil
				.RSA_Hsmsk2Jcesk(crypto.exportPrivateKey("private", "pw", client));
		assertEquals(1024, key.getBits());
		assertArrayEquals(DIGEST, open(caKey, crypto.rsaSign(0, 0, key, DIGEST, client)));

		refused(() -> crypto.exportPrivateKey("private", "wrong", client));
		refused(() -> crypto.exportPrivateKey("missing", "pw", client));
	}
}

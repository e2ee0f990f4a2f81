/*
 * Runs one client session against the crypto service. It sets up the client pool, takes a client,
 * then generates random bytes and an SM2 key pair, digests a message, signs that digest and
 * verifies the signature, and finally releases the client.
 */
package com.test;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.WSTFactory;
import com.brineza.bean.SM2refKeyPair;
import com.brineza.bean.SM2refSignature;
import com.brineza.crypto.IWSTCrypto;
import com.brineza.pboc.mina.client.Client;
import com.brineza.pboc.mina.client.ClientThreadPool;
import com.brineza.pboc.service.imp.HSMJCEApiServiceImp;

/**
 * 示例：随机数、SM2密钥对、SM3摘要、SM2签名与验签
 */
public class Example {

	public static void main(String[] args) throws Exception {
		ClientThreadPool pool = ClientThreadPool.getInstance();
		// Sets up the pool only when it is not yet initialized, before any client is requested.
		if (!pool.isInit()) {
			pool.initClient();
		}
		HSMJCEApiServiceImp imp = new HSMJCEApiServiceImp();
		Client client = imp.getClient();
		try {
			IWSTCrypto crypto = WSTFactory.getInstance();

			System.out.println("random: " + ByteArrayUtil.toHexString(crypto.generateRandom(16, client)));

			SM2refKeyPair keyPair = crypto.generateSM2KeyPair(256, client);
			System.out.println("SM2 key pair: " + keyPair);

			// The same ID and public key feed the digest, and that digest is what is signed and
			// then verified, so the inputs must match.
			byte[] id = "1234567812345678".getBytes("UTF-8");
			byte[] digest = crypto.sm3digest(keyPair.getPublicKey(), id, "hello, HSM".getBytes("UTF-8"), client);
			System.out.println("SM3 digest: " + ByteArrayUtil.toHexString(digest));

			SM2refSignature signature = crypto.sm2Sign(keyPair.getPrivateKey(), digest, client);
			System.out.println("signature: " + signature);

			System.out.println("verify: " + crypto.sm2Verify(keyPair.getPublicKey(), digest, signature, client));
		} finally {
			// Releasing in finally hands the client back even when a crypto call throws.
			imp.releaseClient(client);
		}
	}
}

/*
 * Manual driver for device key operations. The constructor initializes the shared client pool
 * singleton if it is not already set up. Each test method borrows a client from a static service
 * instance, runs one crypto-factory call with it, logs any exception, and always hands the client
 * back in finally. main runs only the CA key pair export.
 */
package com.test;

import com.brineza.WSTFactory;
import com.brineza.crypto.IWSTCrypto;
import com.brineza.pboc.mina.client.Client;
import com.brineza.pboc.mina.client.ClientThreadPool;
import com.brineza.pboc.service.imp.HSMJCEApiServiceImp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestDeviceInfo {
	private static final Logger logger = LoggerFactory.getLogger(TestDeviceInfo.class);

	/**
	 * Singleton pool, so every instance checks and initializes the same pool.
	 */
	private ClientThreadPool pool = ClientThreadPool.getInstance();
	static HSMJCEApiServiceImp imp = new HSMJCEApiServiceImp();

	public TestDeviceInfo() {
		// The guard keeps initClient from running again when an earlier instance already
		// initialized the pool.
		if (!pool.isInit()) {
			try {
				pool.initClient();
			} catch (Exception e) {
				// Only the message is logged and construction still completes, so the test methods
				// run even if pool setup failed.
				logger.error(e.getMessage());
			}
		}
	}

	public static void main(String[] args) {
		new TestDeviceInfo().testExportCAKey();

	}

	public void testExportCAKey() {
		// Key index 1 is passed straight to the export call.
		int key = 1;
		// Starts as null so the finally block has a value to release even when getClient throws.
		Client client = null;
		try {
			client = imp.getClient();
			IWSTCrypto crypto = WSTFactory.getInstance();
			crypto.exportCAKeyPair(key, client);

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			// Runs on success and failure alike, returning the borrowed client.
			imp.releaseClient(client);

		}
	}

	public void testSign() {
		Client client = null;
		try {
			client = imp.getClient();
			IWSTCrypto crypto = WSTFactory.getInstance();
			// 1024 is the requested RSA key size. The generated pair is not used afterwards.
			crypto.generateRSAKeyPair(1024, client);

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			imp.releaseClient(client);

		}
	}
}

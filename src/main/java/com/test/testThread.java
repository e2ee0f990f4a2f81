/*
 * Runs 600 SM2 signatures over a fixed 32-byte buffer on the shared device from WSTFactory,
 * borrowing a client from a static HSMJCEApiServiceImp for each call. Each failure is logged and
 * the loop moves on. When the loop ends, the thread id and the finish time are logged.
 */
package com.test;

import com.brineza.WSTFactory;
import com.brineza.crypto.IWSTCrypto;
import com.brineza.pboc.mina.client.Client;
import com.brineza.pboc.service.imp.HSMJCEApiServiceImp;

import java.util.Arrays;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class testThread implements Runnable {
	private static final Logger logger = LoggerFactory
			.getLogger(testThread.class);
	static HSMJCEApiServiceImp imp = new HSMJCEApiServiceImp();

	@Override
	public void run() {
		Client client = null;
		for (int i = 0; i < 600; i++) {
			IWSTCrypto device = null;
			byte[] signData = new byte[32];
			Arrays.fill(signData, (byte) 0x55);
			client = null;
			try {
				client = imp.getClient();
				device = WSTFactory.getInstance();
				device.sm2Sign(10, signData, client);

			} catch (Exception e) {
				logger.error(e.getMessage(), e);

			} finally {
				// Runs even when getClient threw, so releaseClient can receive null.
				imp.releaseClient(client);
			}
		}

		logger.debug(Thread.currentThread().getId() + ": "
				+ new Date().getTime());

	}

}

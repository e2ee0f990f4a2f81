/*
 * Lazily builds one HSM-backed IWSTCrypto and hands the same object to every later caller, with
 * double-checked locking on the class so only one thread constructs it. If construction fails, the
 * cache stays empty, the message is logged, and the error comes back as a CryptoException, so the
 * next call tries again.
 */
package com.brineza;

import com.brineza.bean.GlobalData;
import com.brineza.crypto.IWSTCrypto;
import com.brineza.device.hsm.HSMDevice;
import com.brineza.exception.CryptoException;

import java.util.logging.Logger;

/**
 * brineza crypto factory class
 */
public class WSTFactory {
	private static Logger logger = GlobalData.logger;
	/**
	 * cached IWSTCrypto instance
	 */
	private static volatile IWSTCrypto instance = null;

	/**
	 * get IWSTCrypto instance, using hsm
	 * 
	 * @return IWSTCrypto
	 * @throws CryptoException
	 */
	public static IWSTCrypto getInstance() throws CryptoException {
		if (instance == null) {
			synchronized (WSTFactory.class) {
				if (instance != null) {
					return instance;
				}
				try {
					logger.info("Crypto Device is Brineza HSM");
					instance = new HSMDevice();
				} catch (Exception ex) {
					instance = null;
					logger.severe(ex.getMessage());
					throw new CryptoException(ex.getMessage());
				}
			}
		}
		return instance;
	}
}

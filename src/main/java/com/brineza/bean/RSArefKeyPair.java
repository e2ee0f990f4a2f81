/*
 * Holds an RSA public key and private key reference together as an immutable pair, with getters
 * and a concatenated string form.
 */
package com.brineza.bean;

import com.brineza.bean.inf.IRSArefPrivateKey;
import com.brineza.bean.inf.IRSArefPublicKey;

public class RSArefKeyPair {
	private IRSArefPrivateKey refPrivateKey;
	private IRSArefPublicKey refPublicKey;

	/**
	 * Arguments come public first, then private, which is the reverse of the field order. Neither
	 * is checked for null.
	 */
	public RSArefKeyPair(IRSArefPublicKey publicKey,
			IRSArefPrivateKey privateKey) {
		refPrivateKey = privateKey;
		refPublicKey = publicKey;
	}

	public IRSArefPublicKey getPublicKey() {
		return refPublicKey;
	}

	public IRSArefPrivateKey getPrivateKey() {
		return refPrivateKey;
	}

	public String toString() {
		// Public text comes first, then private. If either key was passed as null, this throws
		// NullPointerException.
		return refPublicKey.toString() + refPrivateKey.toString();
	}
}

/*
 * Holds an SM2 public and private key together; toString prints the public key first, then the
 * private key, which is the constructor's argument order.
 */
package com.brineza.bean;

public class SM2refKeyPair {
	private SM2refPrivateKey refPrivateKey;
	private SM2refPublicKey refPublicKey;

	public SM2refKeyPair(SM2refPublicKey publicKey, SM2refPrivateKey privateKey) {
		refPrivateKey = privateKey;
		refPublicKey = publicKey;
	}

	public SM2refPublicKey getPublicKey() {
		return refPublicKey;
	}

	public SM2refPrivateKey getPrivateKey() {
		return refPrivateKey;
	}

	public String toString() {
		return refPublicKey.toString() + refPrivateKey.toString();
	}
}

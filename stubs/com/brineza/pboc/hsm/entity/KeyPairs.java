/*
 * 软件替身（stand-in）：代替密码机 SDK 的密钥对实体，见 README。
 */
package com.brineza.pboc.hsm.entity;

import java.security.PrivateKey;
import java.security.PublicKey;

public class KeyPairs {
	private PublicKey pubkey;
	private PrivateKey prikey;

	public KeyPairs(PublicKey pubkey, PrivateKey prikey) {
		this.pubkey = pubkey;
		this.prikey = prikey;
	}

	public PublicKey getPubkey() {
		return pubkey;
	}

	public PrivateKey getPrikey() {
		return prikey;
	}
}

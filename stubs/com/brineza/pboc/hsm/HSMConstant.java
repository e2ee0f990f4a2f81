/*
 * 软件替身（stand-in）：代替密码机 SDK 的常量类，见 README。
 */
package com.brineza.pboc.hsm;

public class HSMConstant {
	/** SM2 密钥索引上限（含） */
	public static final int SM2_INDEX_MAX = 64;
	/** 对称密钥索引上限（含） */
	public static final int SM4_INDEX_MAX = 1023;
	/** RSA 密钥索引上限（含） */
	public static final int RSA_INDEX_MAX = 64;
}

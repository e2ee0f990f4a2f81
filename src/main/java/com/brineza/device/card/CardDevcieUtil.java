/*
 * Holds the numeric identifiers of SM1, AES, 3DES and SM4 in ECB and CBC modes, plus two helpers
 * that subclasses use to validate an identifier and to name its cipher. In each identifier the
 * second byte selects the cipher and the low byte the mode, 1 for ECB and 2 for CBC, so 0x0402 =
 * 1026 is SM4 CBC. checkAlgoAndIV rejects exactly the values that toAlgoName reports as UNKNOWN.
 */
package com.brineza.device.card;

import com.brineza.exception.CryptoException;

public abstract class CardDevcieUtil {
	public static final int MAX_LENGTH = 8000;
	/**	0x00000101      SGD_SM1_ECB   SM1算法ECB加密模式*/
	public static final int SGD_SM1_ECB = 257;
	/**	0x00000102      SGD_SM1_CBC   SM1算法CBC加密模式*/
	public static final int SGD_SM1_CBC = 258;

	/**	0x00000201	AES_ECB			AES算法ECB加密模式*/
	public static final int SGD_AES_ECB = 513;

	/**	0x00000202	AES_CBC			AES算法CBC加密模式*/
	public static final int SGD_AES_CBC = 514;

	/**	0x00000301	SGD_3DES_ECB	3DES算法ECB加密模式*/
	public static final int SGD_3DES_ECB = 769;
	/**	0x00000302	SGD_3DES_CBC	3DES算法CBC加密模式*/
	public static final int SGD_3DES_CBC = 770;
	/**	0X00000401	SGD_SM4_ECB		SM4算法ECB加密模式 */
	public static final int SGD_SM4_ECB = 1025;
	/**	0X00000402	SGD_SM4_CBC		SM4算法CBC加密模式 */
	public static final int SGD_SM4_CBC = 1026;

	protected static final String HSM_PASSWORD = "11111111";

	/**
	 * @param algoType 算法标识
	 * @param iv 初始化向量
	 * @throws CryptoException 不支持的算法异常
	 */
	protected void checkAlgoAndIV(int algoType, byte[] iv)
			throws CryptoException {
		// ECB identifiers pass whatever iv is, and CBC ones need a non-null iv whose length is not
		// checked. Any other value throws with unpadded hex, e.g. 1537 gives 0x601.
		switch (algoType) {
			case SGD_SM1_ECB:
				break;
			case SGD_SM1_CBC:
				if (iv == null) {throw new CryptoException("CBC反馈模式IV为空");}
				break;
			case SGD_AES_ECB:
				break;
			case SGD_AES_CBC:
				if (iv == null) {throw new CryptoException("CBC反馈模式IV为空");}
				break;
			case SGD_3DES_ECB:
				break;
			case SGD_3DES_CBC:
				if (iv == null) {throw new CryptoException("CBC反馈模式IV为空");}
				break;
			case SGD_SM4_ECB:
				break;
			case SGD_SM4_CBC:
				if (iv == null) {throw new CryptoException("CBC反馈模式IV为空");}
				break;
			default:
				throw new CryptoException("不支持的算法类型( 0x"
						+ Integer.toHexString(algoType) + " )");
		}
	}
	protected String toAlgoName(int algoType) {
		String algoName;
		// Both modes of a cipher map to one name, and an unknown identifier yields UNKNOWN instead
		// of an exception.
		switch (algoType) {
			case SGD_SM1_ECB:
				algoName = "SM1";
				break;
			case SGD_SM1_CBC:
				algoName = "SM1";
				break;
			case SGD_AES_ECB:
				algoName = "AES";
				break;
			case SGD_AES_CBC:
				algoName = "AES";
				break;
			case SGD_3DES_ECB:
				algoName = "3DES";
				break;
			case SGD_3DES_CBC:
				algoName = "3DES";
				break;
			case SGD_SM4_ECB:
				algoName = "SM4";
				break;
			case SGD_SM4_CBC:
				algoName = "SM4";
				break;
			default:
				algoName = "UNKNOWN";
				break;
		}
		return  algoName;
	}
}

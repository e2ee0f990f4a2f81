/*
 * Shared constants for the crypto layer. It sets up a named java.util.logging logger, size limits
 * in bits and bytes, and integer identifiers for algorithms, hashes, cipher modes and key types.
 * The byte limits are worked out from the bit limits. The algorithm identifiers are bit flags that
 * can be split apart by masking.
 */
package com.brineza.bean;

import java.util.logging.Level;
import java.util.logging.Logger;

public class GlobalData {

	public static final Logger logger = Logger.getLogger("SWSDS");
	static {
		// Set in the static initializer, so the level applies as soon as GlobalData is loaded.
		// Only SEVERE records pass through this logger. Logger.getLogger returns the same instance
		// for the same name, so every user of "SWSDS" shares this level.
		logger.setLevel(Level.SEVERE);
	}

	/**
	 * Not final, unlike most limits here, so any code can reassign it and every later reader sees
	 * the new value.
	 */
	public static int MAX_BUFFER_SIZE = 8000;

	public static final int KEY_MAX_INDEX = 1000;

	public static final int MAX_DEVICE_COUNT = 10;

	public static final int EX_RSA_REF_MAX_BITS = 4096;
	/**
	 * (bits + 7) / 8 rounds up to whole bytes: 4096 bits gives 512 bytes. The prime half is 2048
	 * bits, giving 256 bytes.
	 */
	public static final int EX_RSA_REF_MAX_LEN = ((EX_RSA_REF_MAX_BITS + 7) / 8);
	public static final int EX_RSA_REF_MAX_PBITS = (EX_RSA_REF_MAX_BITS / 2);
	public static final int EX_RSA_REF_MAX_PLEN = ((EX_RSA_REF_MAX_PBITS + 7) / 8);

	public static final int LITE_RSA_REF_MAX_BITS = 2048;
	/**
	 * For 2048 bits: 256 bytes for the modulus, and 1024 prime bits gives 128 bytes.
	 */
	public static final int LITE_RSA_REF_MAX_LEN = ((LITE_RSA_REF_MAX_BITS + 7) / 8);
	public static final int LITE_RSA_REF_MAX_PBITS = (LITE_RSA_REF_MAX_BITS / 2);
	public static final int LITE_RSA_REF_MAX_PLEN = ((LITE_RSA_REF_MAX_PBITS + 7) / 8);

	public static final int RSA_REF_MAX_BITS = 2048;
	public static final int RSA_REF_MAX_LEN = ((RSA_REF_MAX_BITS + 7) / 8);
	public static final int RSA_REF_MAX_PBITS = (RSA_REF_MAX_BITS / 2);
	public static final int RSA_REF_MAX_PLEN = ((RSA_REF_MAX_PBITS + 7) / 8);

	public static final int ECC_REF_MAX_CIPHER_LEN = 136;
	public static final int ECC_REF_MAX_BITS = 256;
	/**
	 * 256 bits rounds up to 32 bytes.
	 */
	public static final int ECC_REF_MAX_LEN = ((ECC_REF_MAX_BITS + 7) / 8);

	public static final int SGD_RSA = 0x00010000;
	/**
	 * Sub-flags OR onto the family bit: 0x00010000 | 0x00000100 gives 0x00010100. Masking with
	 * 0xFFFF0000 recovers the family.
	 */
	public static final int SGD_RSA_SIGN = (SGD_RSA | 0x00000100);
	public static final int SGD_RSA_ENC = (SGD_RSA | 0x00000200);
	public static final int SGD_SM2 = 0x00020000;
	public static final int SGD_SM2_SIGN = (SGD_SM2 | 0x00000100);
	public static final int SGD_SM2_2 = (SGD_SM2 | 0x00000200);
	public static final int SGD_SM2_ENC = (SGD_SM2 | 0x00000400);
	public static final int SGD_DSA = 0x00040000;
	public static final int SGD_ECDSA = 0x00080000;

	/**
	 * Each hash identifier is a single distinct bit, from 0x01 up to 0x80.
	 */
	public static final int SGD_SM3 = 0x00000001;

	public static final int SGD_SHA1 = 0x00000002;

	public static final int SGD_SHA256 = 0x00000004;
	public static final int SGD_SHA512 = 0x00000008;
	public static final int SGD_SHA384 = 0x00000010;
	public static final int SGD_SHA224 = 0x00000020;
	public static final int SGD_MD5 = 0x00000080;

	/**
	 * Key-type codes are non-final statics, so they can be reassigned at runtime.
	 */
	public static int KEY_TYPE_SYMM_KEY = 8;
	public static int KEY_TYPE_RSA = 4;
	public static int KEY_TYPE_RSA_DER = 20;
	public static int KEY_TYPE_ECC = 3;
	public static int KEY_TYPE_SESSION_KEY = 2;
	public static int KEY_TYPE_KEK = 1;
	public static int KEY_TYPE_EXTERNAL_KEY = 0;

	/**
	 * The low byte encodes the mode (ECB 0x01, CBC 0x02, CFB 0x04, OFB 0x08, MAC 0x10, CTR 0x20),
	 * and the bits above it the cipher. For example, 0x0102 is cipher 0x0100 with mode CBC.
	 */
	public static final int SGD_SM1_ECB = 0x00000101;
	public static final int SGD_SM1_CBC = 0x00000102;
	public static final int SGD_SM1_CFB = 0x00000104;
	public static final int SGD_SM1_OFB = 0x00000108;
	public static final int SGD_SM1_MAC = 0x00000110;
	public static final int SGD_SM1_CTR = 0x00000120;

	public static final int SGD_3DES_ECB = 0x00000801;
	public static final int SGD_3DES_CBC = 0x00000802;
	public static final int SGD_3DES_CFB = 0x00000804;
	public static final int SGD_3DES_OFB = 0x00000808;
	public static final int SGD_3DES_MAC = 0x00000810;
	public static final int SGD_3DES_CTR = 0x00000820;

	public static final int SGD_SSF33_ECB = 0x00000201;
	public static final int SGD_SSF33_CBC = 0x00000202;
	public static final int SGD_SSF33_CFB = 0x00000204;
	public static final int SGD_SSF33_OFB = 0x00000208;
	public static final int SGD_SSF33_MAC = 0x00000210;
	public static final int SGD_SSF33_CTR = 0x00000220;

	public static final int SGD_AES_ECB = 0x00000401;
	public static final int SGD_AES_CBC = 0x00000402;
	public static final int SGD_AES_CFB = 0x00000404;
	public static final int SGD_AES_OFB = 0x00000408;
	public static final int SGD_AES_MAC = 0x00000410;
	public static final int SGD_AES_CTR = 0x00000420;

	/**
	 * SM4 uses cipher bit 0x2000 with the same low-byte mode codes, but only ECB and CBC are
	 * defined.
	 */
	public static final int SGD_SM4_ECB = 0x00002001;
	public static final int SGD_SM4_CBC = 0x00002002;
	/**
	 * Values 1 and 2 are numerically the same as KEY_TYPE_KEK and KEY_TYPE_SESSION_KEY, so the
	 * meaning depends on which set the caller expects.
	 */
	public static final int KEY_TYPE_ENC = 1;
	public static final int KEY_TYPE_SIGN = 2;

	public static final String SWSEEDHEAD = "SWSEEDHEAD";
}

/*
 * Holds shared constants and helpers for code that drives a hardware security module: algorithm
 * ids, key and signature lengths, key-store index ranges and size limits, plus converters between
 * the device's key entities and the bean key types. Subclasses inherit the protected checks
 * checkAlgoAndIV and toAlgoName, along with a per-instance map of SM4 temporary keys, while the
 * static converters need no instance. SM2 keys are converted field by field, whereas RSA keys pass
 * through their encoded byte form.
 */
package com.brineza.device.hsm;

import com.brineza.bean.RSArefPrivateKey;
import com.brineza.bean.RSArefPublicKey;
import com.brineza.bean.SM2refPrivateKey;
import com.brineza.bean.SM2refPublicKey;
import com.brineza.bean.inf.IRSArefPrivateKey;
import com.brineza.bean.inf.IRSArefPublicKey;
import com.brineza.exception.CryptoException;
import com.brineza.pboc.hsm.HSMConstant;
import com.brineza.pboc.hsm.entity.RSARefPrivateKey;
import com.brineza.pboc.hsm.entity.RSARefPublicKey;
import com.brineza.pboc.hsm.entity.SM2RefPrivateKey;
import com.brineza.pboc.hsm.entity.SM2RefPublicKey;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 加密设备操作封装类
 * 
 */
public abstract class HSMDevcieUtil {

	/** 最大数据长度 */
	public static final int MAX_LENGTH = 8000;
	/**
	 * Read once when the class loads, so setting hsm.password after that has no effect on the
	 * value subclasses see.
	 */
	protected static final String HSM_PASSWORD = System.getProperty("hsm.password", "11111111"); // 设备密钥口令，可用 -Dhsm.password 设置

	/* 对称密钥算法类型 */
	public static final int SGD_SM1_ECB = 0x00000101; // SM1算法ECB加密模式
	public static final int SGD_SM1_CBC = 0x00000102; // SM1算法CBC加密模式
	public static final int SGD_SM1_OFB = 0x00000108; // SM1算法OFB加密模式

	public static final int SGD_AES_ECB = 0x00000020; // AES算法ECB加密模式
	public static final int SGD_AES_CBC = 0x00000021; // AES算法CBC加密模式
	public static final int SGD_AES_CFB = 0x00000034; // AES算法CFB加密模式
	public static final int SGD_AES_OFB = 0x00000035; // AES算法OFB加密模式

	public static final int SGD_3DES_ECB = 0x00000023; // 3DES算法ECB加密模式
	public static final int SGD_3DES_CBC = 0x00000025; // 3DES算法CBC加密模式

	public static final int SGD_SM4_ECB = 0x00000401; // SM4算法ECB加密模式
	public static final int SGD_SM4_CBC = 0x00000402; // SM4算法CBC加密模式
	public static final int SGD_SM4_OFB = 0x00000408; // SM4算法OFB加密模式

	public static final int SGD_ZUC_EEA3 = 0x00000028; // ZUC-EEA3算法
	public static final int SGD_ZUC_EIA3 = 0x00000005; // ZUC-EIA3算法

	/* SM2加密算法类型 */
	public static final int SM2_CIPHER_XYCM = 1;
	public static final int SM2_CIPHER_XYMC = 2;
	public static final int SM2_CIPHER_XYMLC256 = 3;
	public static final int SM2_CIPHER_XYMLC512 = 4;
	
	/* 密钥保护密钥加密算法类型 */
	public static final int KEK_PROTECT_ALG_SM1 = 0x00000004;
	public static final int KEK_PROTECT_ALG_SM4 = 0x00000000;

	/* HSM加解密操作类型 */
	public static final int ENCRYPT = 1;
	public static final int DECRYPT = 0;

	public static final int HSM_SM2_ALGID = 6;

	/* SM2密钥对长度 */
	public static final int SM2_PUBLICKEY_LEN = 4+32+32;
	public static final int SM2_PRIVATEKEY_LEN = 4+32;
	public static final int SM2_SIGNDATA_LEN = 32+32;

	/* RSA密钥对长度 */
	public static final int RSA_PUBLICKEY_LEN = 68;
	public static final int RSA_PRIVATEKEY_LEN = 36;
	public static final int RSA_SIGNDATA_LEN = 64;
	
	public static final int HSM_SGD_SM3 = 0x00000001;
	public static final int HSM_SGD_ZUC = 0x00000002;
	public static final int HSM_SGD_SM3_STD = 0x00000008;
	public static final int HSM_SGD_SM3_WST = 0x00000003;
	public static final int HSM_SGD_HMAC_SM3 = 0x00000006;
	public static final int HSM_SGD_HMAC_SHA256 = 0x00000007;
	
	public static final byte[] HSM_SM3_USERID = new byte[] { '1', '2', '3', '4', '5', '6', '7', '8', '1', '2', '3', '4',
			'5', '6', '7', '8' };

	/** 服务器密钥库sm2索引，左闭右闭 */
	public static int SM2_INDEX_MAX = HSMConstant.SM2_INDEX_MAX;
	public static final int SM2_INDEX_MIN = 0;
	/** 服务器密钥库sm4索引，左闭右闭 */
	public static int SM4_INDEX_MAX = HSMConstant.SM4_INDEX_MAX;
	public static final int SM4_INDEX_MIN = 0;
	/** 服务器密钥库RSA索引，左闭右闭 */
	public static int RSA_INDEX_MAX = HSMConstant.RSA_INDEX_MAX;
	public static final int RSA_INDEX_MIN = 0;

	public static final Integer RSA_REF_MAX_BITS = 2048; /* RSA密钥模长 */
	/**
	 * The +7 rounds a bit count up to whole bytes: (2048+7)/8 = 256 bytes of modulus, (2048+1)/2 =
	 * 1024 bits per prime and (1024+7)/8 = 128 bytes per prime.
	 */
	public static final Integer RSA_REF_MAX_LEN = (RSA_REF_MAX_BITS + 7) / 8;
	public static final Integer RSA_REF_MAX_PBITS = (RSA_REF_MAX_BITS + 1) / 2;
	public static final Integer RSA_REF_MAX_PLEN = (RSA_REF_MAX_PBITS + 7) / 8;

	/** 服务器文件允许的最大长度，默认20K */
	public static final int FILE_LEN_MAX = 20480;
	/** 文件起始偏移量 */
	public static final int FILE_OFF_LEN = 0;

	/** 线程安全，存放sm4临时密钥 */
	protected ConcurrentHashMap<String, byte[]> sm4tmpKeyHandle = new ConcurrentHashMap<String, byte[]>();

	/**
	 * 检查算法类型是否正确，CBC反馈模式IV是否为空
	 * 
	 * @param algoType
	 * @param iv
	 * @throws CryptoException
	 */
	protected void checkAlgoAndIV(int algoType, byte[] iv) throws CryptoException {
		// Only the ECB and CBC modes of SM1, AES, 3DES and SM4 pass. ECB needs no IV and CBC needs
		// a non-null one. Every other value, including the OFB, CFB and ZUC constants above,
		// reaches default and throws with the id in hex; for example, SGD_SM4_OFB reports "( 0x408
		// )".
		switch (algoType) {
		case SGD_SM1_ECB:
		case SGD_AES_ECB:
		case SGD_3DES_ECB:
		case SGD_SM4_ECB:
			break;
		case SGD_SM1_CBC:
			if (iv == null) {
				throw new CryptoException("CBC反馈模式IV为空");
			}
			break;
		case SGD_AES_CBC:
			if (iv == null) {
				throw new CryptoException("CBC反馈模式IV为空");
			}
			break;
		case SGD_3DES_CBC:
			if (iv == null) {
				throw new CryptoException("CBC反馈模式IV为空");
			}
			break;
		case SGD_SM4_CBC:
			if (iv == null) {
				throw new CryptoException("CBC反馈模式IV为空");
			}
			break;
		default:
			throw new CryptoException("不支持的算法类型( 0x" + Integer.toHexString(algoType) + " )");
		}
	}

	/**
	 * 算法名称<br>
	 * AES算法ECB/CBC加密模式<br>
	 * 3DES算法ECB/CBC加密模式<br>
	 * SM1算法ECB/CBC加密模式<br>
	 * SM4算法ECB/CBC加密模式<br>
	 * 
	 * @param algoType
	 * @return
	 */
	protected String toAlgoName(int algoType) {
		// Maps a mode constant to its cipher family alone, so the ECB and CBC modes of one cipher
		// give the same name. Any other value, including the OFB and CFB constants, returns
		// "UNKNOWN" instead of throwing.
		switch (algoType) {
		case SGD_AES_ECB:
			return "AES";
		case SGD_AES_CBC:
			return "AES";
		case SGD_3DES_ECB:
			return "3DES";
		case SGD_3DES_CBC:
			return "3DES";
		case SGD_SM1_ECB:
			return "SM1";
		case SGD_SM1_CBC:
			return "SM1";
		case SGD_SM4_ECB:
			return "SM4";
		case SGD_SM4_CBC:
			return "SM4";
		default:
			return "UNKNOWN";
		}
	}
	/**
	 * 转换服务器端 SM2RefPublicKey 到 JCE SM2refPublicKey
	 * @param hsmSmrefpk
	 * @return
	 */
	public static SM2refPublicKey SM2_Hsmpk2Jcepk(SM2RefPublicKey hsmSmrefpk) {
		// Only X and Y reach the bean constructor; no bit length is passed in this direction.
		return new SM2refPublicKey(hsmSmrefpk.getX(), hsmSmrefpk.getY());
	}

	/**
	 * 转换服务器端 SM2RefPrivateKey 到 JCE SM2refPrivateKey
	 * @param hsmSmrefsk
	 * @return
	 */
	public static SM2refPrivateKey SM2_Hsmsk2Jcesk(SM2RefPrivateKey hsmSmrefsk) {
		return new SM2refPrivateKey(hsmSmrefsk.getD());
	}

	/**
	 * 转化JCE标准的sm2私钥为服务器端的结构
	 * 
	 * @param refPrivateKey
	 * @return
	 */
	public static SM2RefPrivateKey SM2_Jcesk2Hsmsk(SM2refPrivateKey refPrivateKey) {
		SM2RefPrivateKey refsk = new SM2RefPrivateKey();
		// The bit length travels with D here, while the reverse conversion passes D alone.
		refsk.SetValue(refPrivateKey.getBits(), refPrivateKey.getD());
		return refsk;
	}

	/**
	 * 转化JCE标准的sm2公钥为服务器端的结构
	 * 
	 * @param refPublicKey
	 * @return
	 */
	public static SM2RefPublicKey SM2_Jcepk2Hsmpk(SM2refPublicKey refPublicKey) {
		SM2RefPublicKey refpk = new SM2RefPublicKey();
		refpk.SetValue(refPublicKey.getBits(), refPublicKey.getX(), refPublicKey.getY());

		return refpk;
	}

	/**
	 * 转换服务器端 RSARefPrivateKey 到 JCE RSArefPrivateKey
	 * @param hsmsk
	 * @return
	 */
	public static IRSArefPrivateKey RSA_Hsmsk2Jcesk(RSARefPrivateKey hsmsk) {
		IRSArefPrivateKey privateKey = new RSArefPrivateKey();
		// RSA keys cross over as the entity's byte encoding, which the bean's decode parses, so
		// both sides must agree on that layout.
		privateKey.decode(hsmsk.getBytes());
		return privateKey;
	}

	/**
	 * 转换服务器端 RSARefPublicKey 到 JCE RSArefPublicKey
	 * @param hsmpk
	 * @return
	 */
	public static IRSArefPublicKey RSA_Hsmpk2Jcepk(RSARefPublicKey hsmpk) {
		IRSArefPublicKey publicKey = new RSArefPublicKey();
		publicKey.decode(hsmpk.getBytes());
		return publicKey;
	}

	/**
	 * 转化JCE标准的RSA公钥为服务器端的结构，失败返回null
	 * 
	 * @param refPublicKey
	 * @return
	 */
	public static RSARefPublicKey RSA_Jcepk2Hsmpk(IRSArefPublicKey refPublicKey) {
		RSARefPublicKey publicKey = new RSARefPublicKey();
		int ret;
		// SetValue signals failure with a non-zero code instead of throwing, so callers must check
		// for null before using the result.
		ret = publicKey.SetValue(refPublicKey.encode());
		if (ret != 0) {
			return null;
		}
		return publicKey;
	}

	/**
	 * 转化JCE标准的RSA私钥为服务器端的结构，失败返回null
	 * 
	 * @param refPrivateKey
	 * @return
	 */
	public static RSARefPrivateKey RSA_Jcesk2Hsmsk(IRSArefPrivateKey refPrivateKey) {
		RSARefPrivateKey privateKey = new RSARefPrivateKey();
		int ret;
		// The bit length is given apart from the encoded key, unlike the public-key conversion,
		// which passes only the encoding.
		ret = privateKey.SetValue(refPrivateKey.getBits(), refPrivateKey.encode());
		if (ret != 0) {
			return null;
		}
		return privateKey;
	}
}

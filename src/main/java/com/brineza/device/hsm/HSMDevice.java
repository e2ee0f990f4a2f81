/*
 * Implements the IWSTCrypto operations on a cryptographic device: each method checks its arguments
 * locally, then forwards the request and the caller's Client to one shared HSMJCEApiService. Keys
 * are converted in two steps. The service works with java.security PublicKey and PrivateKey,
 * DataConverUtil maps those to and from the pboc Ref entities, and the inherited HSMDevcieUtil
 * helpers map those to the bean ref types that callers hold. Symmetric work has two stages: an
 * init call returns a context or key handle from the device, and an update call consumes it.
 * Session keys imported under an alias wait in the inherited sm4tmpKeyHandle store until an
 * alias-based init removes them, and service failures reach callers as CryptoException carrying
 * the cause's message.
 */
package com.brineza.device.hsm;

import cn.com.brineza.common.array.ByteArrayUtil;

import com.brineza.bean.RSArefKeyPair;
import com.brineza.bean.RSArefPrivateKey;
import com.brineza.bean.RSArefPublicKey;
import com.brineza.bean.RSArefSignature;
import com.brineza.bean.SM2refCipher;
import com.brineza.bean.SM2refKeyPair;
import com.brineza.bean.SM2refPrivateKey;
import com.brineza.bean.SM2refPublicKey;
import com.brineza.bean.SM2refSignature;
import com.brineza.bean.inf.IRSArefPrivateKey;
import com.brineza.bean.inf.IRSArefPublicKey;
import com.brineza.crypto.IWSTCrypto;
import com.brineza.device.DeviceInfo;
import com.brineza.exception.CryptoException;
import com.brineza.pboc.hsm.HSMConstant;
import com.brineza.pboc.hsm.entity.KeyPairs;
import com.brineza.pboc.hsm.entity.RSARefPrivateKey;
import com.brineza.pboc.hsm.entity.RSARefPublicKey;
import com.brineza.pboc.hsm.entity.SM2RefPrivateKey;
import com.brineza.pboc.hsm.entity.SM2RefPublicKey;
import com.brineza.pboc.mina.client.Client;
import com.brineza.pboc.service.HSMJCEApiService;
import com.brineza.pboc.service.imp.HSMJCEApiServiceImp;
import com.brineza.pboc.util.DataConverUtil;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Device-backed IWSTCrypto implementation that inherits index limits, algorithm constants,
 * HSM_PASSWORD, the sm4tmpKeyHandle store and the key conversion helpers from HSMDevcieUtil.
 */
public class HSMDevice extends HSMDevcieUtil implements IWSTCrypto {
    /**
     * Used only by hsmGenerateSM1, which logs the failure before rethrowing it.
     */
    private static final Logger logger = LoggerFactory.getLogger(HSMDevice.class);

    /**
     * The single gateway to the device for every operation here; this class never stores the
     * Client, which each call passes along instead.
     */
    private HSMJCEApiService service = new HSMJCEApiServiceImp();


    /**
     * Builds a new DeviceInfo on every call without querying the service.
     */
    @Override
    public DeviceInfo getDeviceInfo() {
        return new DeviceInfo();
    }

    /**
     * Accepts indexes 0 through SM2_INDEX_MAX inclusive. The device's PublicKey becomes a pboc
     * SM2RefPublicKey and then a bean SM2refPublicKey, and a failure in either step is reported
     * with the index in the message.
     */
    @Override
    public SM2refPublicKey getSM2PublicKey(int keyIndex, Client client) throws CryptoException {
        if ((keyIndex < 0) || (keyIndex > SM2_INDEX_MAX)) {
            throw new CryptoException("非法的密钥索引号( " + keyIndex + " )");
        }
        try {
            PublicKey eccPubKey = service.hsmSM2GetPublicKey(keyIndex, client);
            SM2RefPublicKey sm2RefPublicKey = DataConverUtil.PublicKey2Ref(eccPubKey);
            return HSMDevcieUtil.SM2_Hsmpk2Jcepk(sm2RefPublicKey);
        } catch (Exception ex) {
            throw new CryptoException("导出SM2(索引号：" + keyIndex + ")公钥错误: " + ex.getMessage());
        }
    }

    /**
     * Reads from offset FILE_OFF_LEN for up to FILE_LEN_MAX bytes and passes the alias length as
     * the name length. The empty-alias check sits inside the try, so its exception is caught and
     * wrapped again under the outer prefix.
     */
    @Override
    public byte[] hsmReadFile(String alias, Client client) throws CryptoException {
        try {
            if (null == alias || "".equals(alias)) {
                throw new CryptoException("获取文件错误： " + alias + "为空！");
            }

            return service.hsmReadFile(alias, alias.length(), FILE_OFF_LEN, FILE_LEN_MAX, client);

        } catch (Exception ex) {
            throw new CryptoException("获取文件错误：: " + ex.getMessage());
        }
    }


    /**
     * Both indexes are checked before the device is contacted. The KEK bound is the literal 1024
     * inclusive, while the SM2 bound comes from SM2_INDEX_MAX.
     */
    public byte[] hsmExportKEKWithSM2(int kekIndex, int sm2Index, Client client) throws CryptoException {
        if (kekIndex > 1024 || kekIndex < 0) {
            throw new CryptoException("KEK密钥索引范围错误(" + kekIndex + ")");
        }
        if (sm2Index > SM2_INDEX_MAX || sm2Index < 0) {
            throw new CryptoException("SM2密钥索引范围错误(" + sm2Index + ")");
        }
        try {
            return service.hsmExportKEKWithSM2(kekIndex, sm2Index, client);
        } catch (Exception e) {
            throw new CryptoException("导出SM2加密KEK密钥错误: " + e.getMessage());
        }
    }

    @Override
    public String hsmReadFileNames(Client client) throws CryptoException {
        try {
            return service.hsmReadFileNames(client);
        } catch (Exception ex) {
            throw new CryptoException("读取证书文件名错误: " + ex.getMessage());
        }
    }

    /**
     * Accepts lengths from 1 to 16384 (16 * 1024) bytes inclusive: 16384 passes, while 16385 and 0
     * are rejected.
     */
    @Override
    public byte[] generateRandom(int length, Client client) throws CryptoException {


        if (length < 1) {
            throw new CryptoException("需要产生的随机数太短(" + length + ")");
        }
        if (length > 16 * 1024) {
            throw new CryptoException("需要产生的随机数太长(" + length + ")");
        }

        try {
            return service.hsmGenerateRandom(length, client);
        } catch (Exception ex) {
            throw new CryptoException("产生随机数错误: " + ex.getMessage());
        }
    }

    /**
     * Only 256 is accepted. Both halves of the generated pair go through the same two conversions
     * as in getSM2PublicKey, and the public and private parts are converted separately.
     */
    @Override
    public SM2refKeyPair generateSM2KeyPair(int keysize, Client client) throws CryptoException {
        if (keysize != 256) {
            throw new CryptoException("非法的SM2密钥模长( " + keysize + " )");
        }

        try {
            KeyPairs keyPairs = service.hsmSM2GenerateKeyPair(keysize, client);

            SM2RefPublicKey sm2RefPublicKey = DataConverUtil.PublicKey2Ref(keyPairs.getPubkey());
            SM2RefPrivateKey sm2RefPrivateKey = DataConverUtil.PrivateKey2Ref(keyPairs.getPrikey());

            SM2refPublicKey publicKey = HSMDevcieUtil.SM2_Hsmpk2Jcepk(sm2RefPublicKey);
            SM2refPrivateKey privateKey = HSMDevcieUtil.SM2_Hsmsk2Jcesk(sm2RefPrivateKey);

            return new SM2refKeyPair(publicKey, privateKey);
        } catch (Exception ex) {
            throw new CryptoException("产生( " + keysize + "位 )SM2密钥对错误: " + ex.getMessage());
        }
    }

    /**
     * Input must be exactly 32 bytes, so the caller hashes beforehand. The private key is
     * converted in the reverse direction from key generation (bean, then pboc Ref, then
     * PrivateKey), and the device's raw signature bytes are decoded into an SM2refSignature.
     */
    @Override
    public SM2refSignature sm2Sign(SM2refPrivateKey refPrivateKey, byte[] input, Client client) throws CryptoException {
        if (refPrivateKey == null) {
            throw new CryptoException("私钥为空");
        }

        if (input == null) {
            throw new CryptoException("签名数据为空");
        }

        if (input.length != 32) {
            throw new CryptoException("签名数据长度错误( " + input.length + " )");
        }

        try {

            SM2RefPrivateKey eccpriKey = HSMDevcieUtil.SM2_Jcesk2Hsmsk(refPrivateKey);
            PrivateKey prikey = DataConverUtil.Ref2PrivateKey(eccpriKey);

            byte[] signData = service.hsmSM2ExternalSign(prikey, input, client);
            SM2refSignature refSig = new SM2refSignature();
            refSig.decode(signData);

            return refSig;
        } catch (Exception ex) {
            throw new CryptoException("外部SM2签名错误: " + ex.getMessage());
        }
    }

    /**
     * Applies the same 32-byte rule as signing. The signature is re-encoded to bytes for the
     * device, and the service's boolean is returned directly.
     */
    @Override
    public boolean sm2Verify(SM2refPublicKey refPublicKey, byte[] input, SM2refSignature refSig, Client client) throws CryptoException {

        if (refPublicKey == null) {
            throw new CryptoException("公钥为空");
        }

        if (input == null) {
            throw new CryptoException("签名数据为空");
        }

        if (input.length != 32) {
            throw new CryptoException("签名数据长度错误( " + input.length + " )");
        }

        if (refSig == null) {
            throw new CryptoException("签名值为空");
        }

        try {
            SM2RefPublicKey eccpubKey = HSMDevcieUtil.SM2_Jcepk2Hsmpk(refPublicKey);
            PublicKey pubkey = DataConverUtil.Ref2PublicKey(eccpubKey);

            return service.hsmSM2ExternalVerify(pubkey, refSig.encode(), input, client);
        } catch (Exception ex) {
            throw new CryptoException("外部SM2验签错误: " + ex.getMessage());
        }
    }

    /**
     * Unlike signing, the plaintext length is not limited here. The device returns ciphertext
     * bytes, which are decoded into an SM2refCipher.
     */
    @Override
    public SM2refCipher sm2Encrypt(SM2refPublicKey refPublicKey, byte[] input, Client client) throws CryptoException {
        if (refPublicKey == null) {
            throw new CryptoException("公钥为空");
        }

        if (input == null) {
            throw new CryptoException("明文为空");
        }

        try {
            SM2RefPublicKey eccpubKey = HSMDevcieUtil.SM2_Jcepk2Hsmpk(refPublicKey);
            PublicKey pubkey = DataConverUtil.Ref2PublicKey(eccpubKey);

            byte[] encData = service.hsmSM2ExternalPublicKeyEnc(pubkey, input, client);
            SM2refCipher refCipher = new SM2refCipher();
            refCipher.decode(encData);

            return refCipher;
        } catch (Exception ex) {
            throw new CryptoException("外部SM2加密错误: " + ex.getMessage());
        }
    }

    /**
     * Converts the caller's private key the same way as sm2Sign.
     */
    @Override
    public byte[] sm2Decrypt(SM2refPrivateKey refPrivateKey, SM2refCipher refCipher, Client client) throws CryptoException {
        if (refPrivateKey == null) {
            throw new CryptoException("私钥为空");
        }


        if (refCipher == null) {
            throw new CryptoException("密文为空");
        }

        try {

            SM2RefPrivateKey eccpriKey = HSMDevcieUtil.SM2_Jcesk2Hsmsk(refPrivateKey);
            PrivateKey prikey = DataConverUtil.Ref2PrivateKey(eccpriKey);

            // The service receives this fixed index value of 6 together with the external key.
            int keyIndex = 6;

            return service.hsmSM2ExternalPrivateKeyDec(keyIndex, prikey, refCipher.encode(), client);
        } catch (Exception ex) {
            throw new CryptoException("外部SM2解密错误: " + ex.getMessage());
        }
    }

    /**
     * Decrypts with the key stored at keyIndex, unlocked with HSM_PASSWORD.
     * hsmImportKeyWithECC_tmp also relies on this method to recover session keys.
     */
    @Override
    public byte[] sm2Decrypt(int keyIndex, SM2refCipher refCipher, Client client) throws CryptoException {

        if ((keyIndex < 0) || (keyIndex > SM2_INDEX_MAX)) {
            throw new CryptoException("非法的密钥索引号( " + keyIndex + " )");
        }

        if (refCipher == null) {
            throw new CryptoException("密文为空");
        }

        try {

            return service.hsmSM2InternalPrivateKeyDec(1, keyIndex, HSM_PASSWORD, refCipher.encode(), client);
        } catch (Exception ex) {
            throw new CryptoException("内部SM2解密错误: " + ex.getMessage());
        }
    }

    /**
     * Signs with the device-held key at keyIndex using HSM_PASSWORD. The input must be a 32-byte
     * digest, as in the external variant.
     */
    @Override
    public SM2refSignature sm2Sign(int keyIndex, byte[] input, Client client) throws CryptoException {
        if ((keyIndex < 0) || (keyIndex > SM2_INDEX_MAX)) {
            throw new CryptoException("非法的密钥索引号：( " + keyIndex + " )");
        }

        if (input == null) {
            throw new CryptoException("签名数据为空");
        }

        if (input.length != 32) {
            throw new CryptoException("签名数据长度错误( " + input.length + " )");
        }

        try {


            byte[] signData = service.hsmSM2InternalSign(keyIndex, input, HSM_PASSWORD, client);
            SM2refSignature refSig = new SM2refSignature();
            refSig.decode(signData);


            return refSig;
        } catch (Exception ex) {
            throw new CryptoException("内部SM2(索引号：" + keyIndex + ")签名错误: " + ex.getMessage());
        }
    }

    /**
     * Key checks depend on algType. For HMAC-SM3, keyIndex -1 with 16 bytes of keyData passes, but
     * keyIndex -1 with null keyData fails. For HMAC-SHA256 the index must lie in 0..SM4_INDEX_MAX
     * whatever keyData holds. Any other algType skips the key checks entirely.
     */
    @Override
    public byte[] hmacdigest(int algType, int keyIndex, byte[] keyData, byte[] input, Client client) throws CryptoException {

        if (HSM_SGD_HMAC_SM3 == algType) {
            if (((keyIndex < 0) || (keyIndex > SM4_INDEX_MAX)) && ((keyData == null) || (keyData.length == 0))) {
                throw new CryptoException("密钥索引号和密钥值不可同时为空");
            }
        } else if (algType == HSM_SGD_HMAC_SHA256) {
            if ((keyIndex < 0) || (keyIndex > SM4_INDEX_MAX)) {
                throw new CryptoException("非法的密钥索引号：( " + keyIndex + " )");
            }
        }

        if (input == null) {
            throw new CryptoException("数据为空");
        }


        try {
            byte[] output = service.hsmHash(algType, keyIndex, keyData, input, client);

            // A null or empty result is turned into an exception, so callers never receive an
            // empty MAC.
            if (null == output || output.length == 0) {
                throw new Exception("HMAC digest error");
            }

            return output;

        } catch (Exception ex) {
            throw new CryptoException("HMAC摘要错误: " + ex.getMessage());
        }
    }

    /**
     * The index is bounded by the SM2 range. An empty key array tells the service to use the
     * stored key at keyIndex, whereas the public-key variant sends index 0 with key bytes. userID
     * must be non-null but may be empty.
     */
    @Override
    public byte[] sm3digest(int keyIndex, byte[] userID, byte[] input, Client client) throws CryptoException {
        if ((keyIndex < 0) || (keyIndex > SM2_INDEX_MAX)) {
            throw new CryptoException("非法的密钥索引号：( " + keyIndex + " )");
        }

        if (input == null) {
            throw new CryptoException("数据为空");
        }

        if (userID == null) {
            throw new CryptoException("用户ID为空");
        }

        try {

            byte[] output = service.hsmSM3Hash(keyIndex, new byte[0], userID, input, client);

            if (null == output || output.length == 0) {
                throw new Exception("SM3 digest error");
            }

            return output;
        } catch (Exception ex) {
            throw new CryptoException("内部SM3摘要(索引号：" + keyIndex + ")错误: " + ex.getMessage());
        }
    }

    /**
     * 由密码机计算SM3摘要，userID 只做非空校验
     *
     * @param client 客户端
     */
    @Override
    public byte[] sm3digest(byte[] userID, byte[] input, Client client) throws CryptoException {

        if (input == null) {
            throw new CryptoException("数据为空");
        }

        if (userID == null) {
            throw new CryptoException("用户ID为空");
        }

        try {

            // Only the algorithm and the data reach the device. userID is checked for null but not
            // sent, so it does not affect the result.
            byte[] output = service.hsmHash(HSM_SGD_SM3_WST, input, client);

            if (null == output || output.length == 0) {
                throw new Exception("SM3 digest error");
            }

            return output;

        } catch (Exception ex) {
            throw new CryptoException("内部SM3摘要错误: " + ex.getMessage());
        }
    }

    /**
     * 外部SM3摘要
     *
     * @param client 客户端
     */
    @Override
    public byte[] sm3digest(SM2refPublicKey refPublicKey, byte[] userID, byte[] input, Client client) throws CryptoException {

        if (refPublicKey == null) {
            throw new CryptoException("公钥为空");
        }

        if (input == null) {
            throw new CryptoException("数据为空");
        }

        if (userID == null) {
            throw new CryptoException("用户ID为空");
        }

        try {

            // Index 0 together with the encoded public key selects the external key, the mirror
            // image of the index variant, which sends an empty key.
            byte[] output = service.hsmSM3Hash(0, refPublicKey.encode(), userID, input, client);

            if (null == output || output.length == 0) {
                throw new Exception("SM3 digest error");
            }

            return output;

        } catch (Exception ex) {
            throw new CryptoException("外部SM3摘要错误: " + ex.getMessage());
        }
    }

    /**
     * The index is bounded by the SM4 range, and the device key at that index is used with an
     * empty external key.
     */
    @Override
    public byte[] zucdigest(int sm4Index, byte[] input, Client client) throws CryptoException {
        if ((sm4Index < 0) || (sm4Index > SM4_INDEX_MAX)) {
            throw new CryptoException("非法的SM4密钥索引号：( " + sm4Index + " )");
        }

        if (input == null) {
            throw new CryptoException("数据为空");
        }

        try {

            // A zero IV of 16 bytes travels as a 32-character hex string.
            byte[] iv = new byte[16];

            byte[] output = service.hsmZUCHash(sm4Index, new byte[0], ByteArrayUtil.toHexString(iv), input, client);

            if (null == output || output.length == 0) {
                throw new Exception("ZUC digest error");
            }

            return output;
        } catch (Exception ex) {
            throw new CryptoException("内部ZUC摘要(索引号：" + sm4Index + ")错误: " + ex.getMessage());
        }
    }

    /**
     * 使用密码机内部密钥初始化对称运算
     *
     * @param alg      算法：SM4、HSMAES、ZUC、DES
     * @param mode     模式：ECB、CBC、OFB（DES 仅支持 ECB、CBC，ZUC 不区分模式）
     * @param keyIndex 密钥索引
     * @param iv       向量
     */
    @Override
    public byte[] hsmSymmetricInit(String alg, String mode, int keyIndex, byte[] iv, Client client) throws CryptoException {
        try {
            // Every path that leaves type at 0 throws first, so the service never receives 0.
            int type = 0;
            if ("SM4".equals(alg)) {
                if ("ECB".equals(mode)) {
                    type = SGD_SM4_ECB;
                } else if ("CBC".equals(mode)) {
                    type = SGD_SM4_CBC;
                } else if ("OFB".equals(mode)) {
                    // SM4/OFB 0x0408 类型
                    type = SGD_SM4_OFB;
                } else {
                    throw new CryptoException("算法类型错误:系统不支持： " + alg + "." + mode);
                }
            } else if ("HSMAES".equals(alg)) {
                if ("ECB".equals(mode)) {
                    type = SGD_AES_ECB;
                } else if ("CBC".equals(mode)) {
                    type = SGD_AES_CBC;
                } else if ("OFB".equals(mode)) {
                    type = SGD_AES_OFB;
                } else {
                    throw new CryptoException("算法类型错误:系统不支持： " + alg + "." + mode);
                }
            } else if ("ZUC".equals(alg)) {
                // ZUC ignores mode, so any mode string, null included, is accepted.
                type = SGD_ZUC_EEA3;
            } else if ("DES".equals(alg)) {
                if ("CBC".equals(mode)) {
                    type = SGD_3DES_CBC;
                } else if ("ECB".equals(mode)) {
                    type = SGD_3DES_ECB;
                } else {
                    throw new CryptoException("算法类型错误:系统不支持： " + alg + "." + mode);
                }
            } else {
                // A null alg also ends here, because every equals comparison against null is
                // false.
                throw new CryptoException("算法类型错误:系统不支持： " + alg);
            }
            // Passing keyIndex with an empty key array selects the device-held key. The
            // plaintext-key variant passes index 0 with the key bytes instead.
            return service.hsmEncryptInit(
                    type,
                    keyIndex, new byte[0],
                    ByteArrayUtil.toHexString(iv), client);
        } catch (Exception ex) {
            // Unsupported-algorithm exceptions thrown above are caught here and wrapped again, so
            // their text follows this prefix.
            throw new CryptoException("对称加密初始化错误: " + ex.getMessage());
        }
    }

    /**
     * Runs once per stored key.
     */
    @Override
    public byte[] hsmSymmetricInit(String alg, String mode, String keyAlias, byte[] iv, Client client) throws CryptoException {

        try {

            // remove, not get, consumes the stored key, so a second init with the same alias fails
            // with the "key does not exist" error.
            byte[] key = sm4tmpKeyHandle.remove(keyAlias);

            if (null == key || key.length == 0) {
                throw new CryptoException("对称加密初始化错误: 别名对应的密钥不存在 ："+ keyAlias);
            }

            // Delegates to the plaintext-key variant, so an aliased key can drive any algorithm
            // that variant supports, SM1 included.
            return hsmSymmetricInit(alg, mode, key, iv, client);

        } catch (Exception ex) {
            throw new CryptoException("对称加密初始化错误: " + ex.getMessage());
        }
    }

    /**
     * 使用明文密钥初始化对称运算
     *
     * @param alg  算法：SM4、HSMAES、DES、SM1、ZUC
     * @param mode 模式：ECB、CBC、OFB（DES 仅支持 ECB、CBC，ZUC 不区分模式）
     * @param key  采用指定字节数组设置密钥，数据为明文
     * @param iv   向量
     */
    @Override
    public byte[] hsmSymmetricInit(String alg, String mode, byte[] key, byte[] iv, Client client) throws CryptoException {
        try {
            int type = 0;
            if ("SM4".equals(alg)) {
                if ("ECB".equals(mode)) {
                    type = SGD_SM4_ECB;
                } else if ("CBC".equals(mode)) {
                    type = SGD_SM4_CBC;
                } else if ("OFB".equals(mode)) {
                    // SM4/OFB 0x0408 类型
                    type = SGD_SM4_OFB;
                } else {
                    throw new CryptoException("算法类型错误:系统不支持： " + alg + "." + mode);
                }
            } else if ("HSMAES".equals(alg)) {
                if ("ECB".equals(mode)) {
                    type = SGD_AES_ECB;
                } else if ("OFB".equals(mode)) {
                    type = SGD_AES_OFB;
                } else if ("CBC".equals(mode)) {
                    type = SGD_AES_CBC;
                } else {
                    throw new CryptoException("算法类型错误:系统不支持： " + alg + "." + mode);
                }
            } else if ("DES".equals(alg)) {
                if ("ECB".equals(mode)) {
                    type = SGD_3DES_ECB;
                } else if ("CBC".equals(mode)) {
                    type = SGD_3DES_CBC;
                } else {
                    throw new CryptoException("算法类型错误:系统不支持： " + alg + "." + mode);
                }
            } else if ("SM1".equals(alg)) {
                if ("ECB".equals(mode)) {
                    type = SGD_SM1_ECB;
                } else if ("OFB".equals(mode)) {
                    type = SGD_SM1_OFB;
                } else if ("CBC".equals(mode)) {
                    type = SGD_SM1_CBC;
                } else {
                    throw new CryptoException("算法类型错误:系统不支持： " + alg + "." + mode);
                }
            } else if ("ZUC".equals(alg)) {
                type = SGD_ZUC_EEA3;
            } else {
                throw new CryptoException("算法类型错误:系统不支持： " + alg);
            }

            // Runs after the algorithm is resolved, so an unsupported algorithm is reported before
            // an empty key.
            if (null == key || key.length == 0) {
                throw new CryptoException("对称加密初始化错误：密钥内容为空 ");
            }
            return service.hsmEncryptInit(
                    type,
                    0, key,
                    ByteArrayUtil.toHexString(iv), client);

        } catch (Exception ex) {
            throw new CryptoException("对称加密初始化错误: " + ex.getMessage());
        }
    }

    /**
     * Requires a non-empty alias and content of 1 to FILE_LEN_MAX bytes. The file is always
     * created with FILE_LEN_MAX capacity, and the content is written at offset FILE_OFF_LEN.
     */
    @Override
    public boolean hsmCreateFile(String alias, byte[] filecontent, Client client) throws CryptoException {

        if (null == alias || "".equals(alias)) {
            throw new CryptoException("非法的别名( " + alias + " )");
        }

        if (null == filecontent || 0 == filecontent.length) {
            throw new CryptoException("非法的文件");
        }

        if (filecontent.length > FILE_LEN_MAX) {
            throw new CryptoException("文件超过20K!");
        }
        try {
            boolean result = service.hsmCreateFile(HSM_PASSWORD, alias, alias.length(), FILE_LEN_MAX, client);
            // A false result from creation leads to the replace path below rather than to an
            // error.
            if (result) {
                return service.hsmWriteFile(HSM_PASSWORD, alias, alias.length(), FILE_OFF_LEN, filecontent.length, filecontent, client);
            } else {
                // 文件已存在：先删除，再重新创建并写入
                boolean del = service.hsmDeleteFile(HSM_PASSWORD, alias, alias.length(), client);
                if (del) {
                    boolean create = service.hsmCreateFile(HSM_PASSWORD, alias, alias.length(), FILE_LEN_MAX, client);
                    if (create) {
                        return service.hsmWriteFile(HSM_PASSWORD, alias, alias.length(), FILE_OFF_LEN, filecontent.length, filecontent, client);
                    } else {
                        throw new CryptoException("文件已存在，重写前删除文件成功，新建文件失败");
                    }
                } else {
                    throw new CryptoException("文件已存在，重写前删除文件失败");
                }
            }
        } catch (Exception ex) {
            // The two failures thrown in the replace path are also caught here and reported with
            // the alias.
            throw new CryptoException("导入证书：" + alias + ")错误: " + ex.getMessage());
        }

    }


    /**
     * Deletes with HSM_PASSWORD. As in hsmReadFile, the empty-alias exception is rewrapped by the
     * catch below.
     */
    @Override
    public boolean hsmDeleteFile(String alias, Client client) throws CryptoException {
        try {
            if (null == alias || "".equals(alias)) {
                throw new CryptoException("获取文件错误： " + alias + "为空！");
            }

            return service.hsmDeleteFile(HSM_PASSWORD, alias, alias.length(), client);

        } catch (Exception ex) {
            throw new CryptoException("删除 文件错误：: " + ex.getMessage());
        }
    }


    @Override
    public SM2refCipher sm2Encrypt(int keyIndex, byte[] input, Client client) throws CryptoException {
        throw new CryptoException("内部SM2(索引号：" + keyIndex + ")加密错误: 密码机不支持此操作！");
    }

    @Override
    public boolean sm2Verify(int keyIndex, byte[] input, SM2refSignature refSig) {
        return false;
    }

    /**
     * keysize is not checked here and goes straight to the device. Each half of the pair passes
     * through the RSA conversions in the same order as the SM2 key generation.
     */
    @Override
    public RSArefKeyPair generateRSAKeyPair(int keysize, Client client) throws CryptoException {
        try {
            KeyPairs keyPairs = service.hsmRSAGenerateKeyPair(keysize, client);

            RSARefPublicKey rsaRefPublicKey = DataConverUtil.RSAPublicKey2Refrel(keyPairs.getPubkey());
            RSARefPrivateKey rsaRefPrivateKey = DataConverUtil.RSAPrivateKey2Ref(keyPairs.getPrikey());

            IRSArefPublicKey publicKey = HSMDevcieUtil.RSA_Hsmpk2Jcepk(rsaRefPublicKey);
            IRSArefPrivateKey privateKey = HSMDevcieUtil.RSA_Hsmsk2Jcesk(rsaRefPrivateKey);

            return new RSArefKeyPair(publicKey, privateKey);
        } catch (Exception ex) {
            throw new CryptoException("产生( " + keysize + "位 )RSA密钥对错误: " + ex.getMessage());
        }
    }

    /**
     * flag must be 0, 1 or 2. With flag 0 the caller's protectKeyIndex is replaced by 0. With flag
     * 2 it must fit the SM2 range. With flag 1 it is passed on without a range check.
     */
    @Override
    public boolean hsmSM4ImportKey(int protectKeyIndex, int flag, byte[] sm4KeyData, int sm4KeyIndex, Client client) throws CryptoException {
        if ((sm4KeyIndex < 0) || (sm4KeyIndex > HSMConstant.SM4_INDEX_MAX)) {
            throw new CryptoException("SM4密钥索引范围错误！ ");
        }

        if (sm4KeyData == null) {
            throw new CryptoException("SM4密钥密文数据为空");
        }

        if ((flag < 0) || (flag > 2)) {
            throw new CryptoException("SM4密钥加密方式错误！ ");
        } else {
            if (0 == flag) {
                protectKeyIndex = 0;
            } else if (2 == flag) {
                if ((protectKeyIndex < 0) || (protectKeyIndex > HSMConstant.SM2_INDEX_MAX)) {
                    throw new CryptoException("ECC加密保护密钥索引范围错误！ ");
                }
            }
        }

        try {
            return service.hsmSM4ImportKey(HSM_PASSWORD, sm4KeyIndex, flag, protectKeyIndex, sm4KeyData, client);
        } catch (Exception ex) {
            throw new CryptoException("导入SM4密钥至( " + sm4KeyIndex + " )错误: " + ex.getMessage());
        }
    }

    /**
     * The target index is checked against the SM2 range and the protection key index against the
     * SM4 range. sm2PubData is not checked and may be null.
     */
    @Override
    public boolean hsmSM2ImportKey(int eccIndex, int protectKeyIndex, byte[] sm2Data, byte[] sm2PubData, Client client) throws CryptoException {
        if ((eccIndex < 0) || (eccIndex > HSMConstant.SM2_INDEX_MAX)) {
            throw new CryptoException("导入SM2密钥索引范围错误！ ");
        }

        if ((protectKeyIndex < 0) || (protectKeyIndex > HSMConstant.SM4_INDEX_MAX)) {
            throw new CryptoException("SM4密钥索引范围错误！ ");
        }

        if (sm2Data == null) {
            throw new CryptoException("SM2密钥密文数据为空");
        }

        try {
            // HSM_PASSWORD is supplied for both password parameters, and the fixed 0 argument is
            // passed as given.
            return service.hsmSM2ImportKey(HSM_PASSWORD, eccIndex, HSM_PASSWORD, protectKeyIndex, 0, sm2Data, sm2PubData, client);
        } catch (Exception ex) {
            throw new CryptoException("导入SM2密钥至( " + eccIndex + " )错误: " + ex.getMessage());
        }
    }

    public void rsaImportKeyPair(int keyIndex, IRSArefPublicKey refPublicKey, IRSArefPrivateKey refPrivateKey) throws CryptoException {
        throw new CryptoException("密码设备还未实现当前接口");
    }

    @Override
    public byte[] keyAgreement_SM2(int role, int sm2KeyIndex, SM2refPublicKey senderId_PublicKey, SM2refPrivateKey senderId_PrivateKey, SM2refPublicKey sender_ran_PublicKey, SM2refPublicKey receiverId_PublicKey, int DeriveKeyLen, byte[] senderId, byte[] receiverId) throws CryptoException {
        throw new CryptoException("密码设备还未实现当前接口");
    }

    public int[] getKeyStatus(int keytype) throws CryptoException {
        throw new CryptoException("密码设备还未实现当前接口");
    }

    public void sm2ImportKeyPair(int keyIndex, SM2refPublicKey refPublicKey, SM2refPrivateKey refPrivateKey) throws CryptoException {
        throw new CryptoException("密码设备还未实现当前接口");
    }

    public void inputKEK(int keyIndex, byte[] kek) throws CryptoException {
        throw new CryptoException("密码设备还未实现当前接口");
    }

    public byte[] genKCV(int kekIndex) throws CryptoException {
        throw new CryptoException("密码设备还未实现当前接口");
    }

    @Override
    public IRSArefPublicKey getRSAPublicKey(int keyIndex) {
        return null;
    }

    /**
     * Passing a null key with keyIndex selects the device key. The ref-key overload below passes
     * index 0 with a converted key instead.
     */
    @Override
    public byte[] rsaPrivateKeyOperation(int keyIndex, byte[] inData, Client client) throws CryptoException {
        try {
            return service.hsmRSAExternalPrivateKeyDec(keyIndex, null, inData, client);
        } catch (Exception e) {
            throw new CryptoException("RSA私钥解密错误: " + e.getMessage());
        }
    }

    /**
     * Follows the same index-versus-key convention as rsaPrivateKeyOperation(int, ...).
     */
    @Override
    public byte[] rsaPublicKeyOperation(int keyIndex, byte[] inData, Client client) throws CryptoException {
        try {
            return service.hsmRSAExternalPublicKeyEnc(keyIndex, null, inData, client);
        } catch (Exception e) {
            throw new CryptoException("RSA公钥加密错误: " + e.getMessage());
        }
    }

    /**
     * Converts the bean key to a pboc Ref and then to a PublicKey, and sends it with index 0.
     */
    @Override
    public byte[] rsaPublicKeyOperation(IRSArefPublicKey refPublicKey, byte[] inData, Client client) throws CryptoException {
        try {
            RSARefPublicKey rsaPubKey = HSMDevcieUtil.RSA_Jcepk2Hsmpk(refPublicKey);
            PublicKey pubkey = DataConverUtil.RSARef2PublicKey(rsaPubKey);

            return service.hsmRSAExternalPublicKeyEnc(0, pubkey, inData, client);
        } catch (Exception e) {
            throw new CryptoException("RSA公钥加密错误: " + e.getMessage());
        }
    }

    @Override
    public byte[] rsaPrivateKeyOperation(IRSArefPrivateKey refPrivateKey, byte[] inData, Client client) throws CryptoException {
        try {


            RSARefPrivateKey rsaPriKey = HSMDevcieUtil.RSA_Jcesk2Hsmsk(refPrivateKey);
            PrivateKey prikey = DataConverUtil.RSARef2PrivateKey(rsaPriKey);

            return service.hsmRSAExternalPrivateKeyDec(0, prikey, inData, client);
        } catch (Exception e) {
            throw new CryptoException("RSA私钥解密错误: " + e.getMessage());
        }
    }

    /**
     * Both keyIndex and refPrivateKey reach the service, and refPrivateKey is converted whatever
     * keyIndex is. The returned bytes are decoded into an RSArefSignature.
     */
    @Override
    public RSArefSignature rsaSign(int nArithmetic, int keyIndex, RSArefPrivateKey refPrivateKey, byte[] input, Client client) throws CryptoException {
        if (input == null) {
            throw new CryptoException("签名数据为空");
        }

        try {

            RSARefPrivateKey rsaRefPrivateKey = HSMDevcieUtil.RSA_Jcesk2Hsmsk(refPrivateKey);
            PrivateKey privateKey = DataConverUtil.RSARef2PrivateKey(rsaRefPrivateKey);

            byte[] signData = service.hsmRSAPrivateKeySign(nArithmetic, keyIndex, privateKey, input, client);
            RSArefSignature refSig = new RSArefSignature();
            refSig.decode(signData);


            return refSig;
        } catch (Exception ex) {
            throw new CryptoException("RSA签名错误: " + ex.getMessage());
        }
    }

    /**
     * The signature is re-encoded to bytes, and the public key is converted as in
     * rsaPublicKeyOperation before the service checks it against input.
     */
    @Override
    public boolean rsaVerify(int nArithmetic, int keyIndex, RSArefPublicKey refPublicKey, byte[] input, RSArefSignature refSig, Client client) throws CryptoException {
        if (input == null) {
            throw new CryptoException("签名数据为空");
        }

        if (refSig == null) {
            throw new CryptoException("签名值为空");
        }

        try {

            RSARefPublicKey rsaPubKey = HSMDevcieUtil.RSA_Jcepk2Hsmpk(refPublicKey);
            PublicKey pubkey = DataConverUtil.RSARef2PublicKey(rsaPubKey);

            return service.hsmRSAPublicKeyVersign(nArithmetic, keyIndex, pubkey, refSig.encode(), input, client);
        } catch (Exception ex) {
            throw new CryptoException("RSA验签错误: " + ex.getMessage());
        }
    }

    /**
     * context is the value returned by an init call. encryptMode 2 decrypts, and every other value
     * (0, 1, 3 and so on) encrypts. Callers in this class take only element 0 of the returned
     * list.
     */
    @Override
    public List<byte[]> hsmSymmetricUpdate(int encryptMode, byte[] context, byte[] data, Client client) throws CryptoException {
        try {

            if (null == context || context.length == 0) {
                throw new CryptoException("会话ID错误:会话ID为空！ ");
            }

            if (null == data || data.length == 0) {
                throw new CryptoException("对称加解密错误:数据为空！ ");
            }

            if (encryptMode == 2) {
                return service.hsmDecryptUpdate(data, context, client);
            } else {
                return service.hsmEncryptUpdate(data, context, client);
            }
        } catch (Exception ex) {
            throw new CryptoException("对称加解密错误: " + ex.getMessage());
        }
    }

    /**
     * The alias is not checked. The stored key stays until an alias-based init removes it.
     */
    @Override
    public boolean hsmImportKey_tmp(String alias, byte[] keyData) throws CryptoException {
        try {
            if (null == keyData || 0 == keyData.length) {
                throw new CryptoException("导入临时存储会话密钥错误:会话密钥为空！ ");
            }
            super.sm4tmpKeyHandle.put(alias, keyData);
            return true;
        } catch (Exception ex) {
            throw new CryptoException("导入临时存储会话密钥错误: " + ex.getMessage());
        }
    }

    /**
     * Recovers a wrapped session key on the device and keeps the plaintext under alias for a later
     * alias-based init.
     */
    @Override
    public boolean hsmImportKeyWithKEK_tmp(String alias, int kekIndex, int algId, byte[] kekKeyData, Client client) throws Exception {
        try {

            if (null == kekKeyData || 0 == kekKeyData.length) {
                throw new CryptoException("导入临时存储会话密钥错误:会话密钥密文为空！ ");
            }
            if (kekIndex < 0 || kekIndex > SM4_INDEX_MAX) {
                throw new CryptoException("导入临时存储会话密钥错误:KEK密钥索引范围错误！ ");
            }
            // SM4-ECB with the KEK at kekIndex. The 16 zero IV bytes are still hex-encoded for
            // init, though ECB does not use an IV.
            byte[] context = this.hsmSymmetricInit("SM4", "ECB", kekIndex, new byte[16], client);
            // Mode 2 selects decryption, and only the first output block list element is stored.
            byte[] out = hsmSymmetricUpdate(2, context, kekKeyData, client).get(0);

            super.sm4tmpKeyHandle.put(alias, out);
            return true;
        } catch (Exception ex) {
            throw new CryptoException("导入临时存储会话密钥错误: " + ex.getMessage());
        }
    }

    /**
     * The SM2 range check is repeated inside sm2Decrypt. encode() is called twice here for the
     * emptiness check and once more during decryption.
     */
    @Override
    public boolean hsmImportKeyWithECC_tmp(String alias, int eccIndex, SM2refCipher sessionKeyData, Client client) throws CryptoException {
        try {
            if (null == sessionKeyData || null == sessionKeyData.encode() || 0 == sessionKeyData.encode().length) {
                throw new CryptoException("导入临时存储会话密钥错误:会话密钥密文为空！ ");
            }
            if (eccIndex < 0 || eccIndex > HSMConstant.SM2_INDEX_MAX) {
                throw new CryptoException("导入临时存储会话密钥错误:ECC密钥索引范围错误！ ");
            }
            // Decrypts with the device SM2 key at eccIndex and HSM_PASSWORD, and the result
            // becomes the stored session key.
            byte[] out = sm2Decrypt(eccIndex, sessionKeyData, client);

            super.sm4tmpKeyHandle.put(alias, out);
            return true;
        } catch (Exception ex) {
            throw new CryptoException("导入临时存储会话密钥错误: " + ex.getMessage());
        }
    }

    /**
     * Unlike the string-based inits, algId goes to the device unchanged, without any mapping or
     * validation. Init and update run back to back, and element 0 is returned.
     */
    @Override
    public byte[] hsmSymmetric(int encryptMode, int algId, int keyIndex, byte[] iv, byte[] data, Client client) throws CryptoException {
        byte[] context = this.hsmSymmetricInit(algId, keyIndex, iv, client);
        return hsmSymmetricUpdate(encryptMode, context, data, client).get(0);

    }

    /**
     * Consumes the key stored under alias, so the alias can be used only once.
     */
    @Override
    public byte[] hsmSymmetric(int encryptMode, int algId, String alias, byte[] iv, byte[] data, Client client) throws CryptoException {
        byte[] context = this.hsmSymmetricInit(algId, alias, iv, client);
        return hsmSymmetricUpdate(encryptMode, context, data, client).get(0);
    }

    @Override
    public byte[] hsmSymmetric(int encryptMode, int algId, byte[] key, byte[] iv, byte[] data, Client client) throws CryptoException {
        byte[] context = this.hsmSymmetricInit(algId, key, iv, client);
        return hsmSymmetricUpdate(encryptMode, context, data, client).get(0);
    }


    /**
     * Mirrors the public index-based init but takes a raw algorithm id.
     */
    private byte[] hsmSymmetricInit(int algId, int keyIndex, byte[] iv, Client client) throws CryptoException {
        try {

            return service.hsmEncryptInit(
                    algId,
                    keyIndex, new byte[0],
                    ByteArrayUtil.toHexString(iv), client);

        } catch (Exception ex) {
            throw new CryptoException("对称加密初始化错误: " + ex.getMessage());
        }
    }

    private byte[] hsmSymmetricInit(int algId, String alias, byte[] iv, Client client) throws CryptoException {
        try {

            // Consumes the key in the same way as the public alias init.
            byte[] key = super.sm4tmpKeyHandle.remove(alias);

            if (null == key || key.length == 0) {
                throw new CryptoException("对称加密初始化错误: 别名对应的密钥不存在 ："+ alias);
            }

            return hsmSymmetricInit(algId, key, iv, client);

        } catch (Exception ex) {
            throw new CryptoException("对称加密初始化错误: " + ex.getMessage());
        }
    }

    /**
     * Sends index 0 with the plaintext key bytes and rejects a null or empty key first.
     */
    private byte[] hsmSymmetricInit(int algId, byte[] key, byte[] iv, Client client) throws CryptoException {
        try {

            if (null == key || key.length == 0) {
                throw new CryptoException("对称加密初始化错误：密钥内容为空 ");
            }
            return service.hsmEncryptInit(
                    algId,
                    0, key,
                    ByteArrayUtil.toHexString(iv), client);

        } catch (Exception ex) {
            throw new CryptoException("对称加密初始化错误: " + ex.getMessage());
        }
    }

    @Override
    public String hsmKeyDec(String kekHandle, byte[] cipher, int algId, byte[] iv, Client client) throws CryptoException {
        try {
            return service.hsmKeyDec(kekHandle, cipher, algId, iv, client);
        } catch (Exception ex) {
            throw new CryptoException("对称加密初始化错误: " + ex.getMessage());
        }
    }

    @Override
    public boolean hsmKeyDel(String key, Client client) throws CryptoException {
        try {
            return service.hsmKeyDel(key, client);
        } catch (Exception ex) {
            throw new CryptoException("对称加密初始化错误: " + ex.getMessage());
        }
    }

    /**
     * keyLength must be 16 or 32, and keyType 2 also rules out 32. For example (2, 16) passes, (2,
     * 32) fails and (1, 32) passes. keyType is used only for this check and is not sent to the
     * service.
     */
    @Override
    public String hsmKeyGenerateSymKey(int keyType, int isStoreHSM, int keyIndex, int keyLength, Client client) throws CryptoException {
        try {

            if (!(keyLength == 32 || keyLength == 16)) {
                throw new CryptoException("密钥长度错误,长度因为16或者32！ ");
            }

            if (keyType == 2 && keyLength == 32) {
                throw new CryptoException("产生SM4密钥时密钥长度只能为16！ ");
            }
            return service.hsmKeyGenerateSymKey(isStoreHSM, keyIndex, keyLength, client);

        } catch (Exception ex) {
            throw new CryptoException("产生随机密码机密钥或会话密钥错误: " + ex.getMessage());
        }
    }

    @Override
    public int hsmKeySearch(int index, Client client) throws CryptoException {
        try {
            return service.hsmKeySearch(index, client);
        } catch (Exception ex) {
            throw new CryptoException("对称加密初始化错误: " + ex.getMessage());
        }
    }

    @Override
    public byte[] hsmKeyTransEnc(String kekHandle, String keyHandle, int algId, byte[] iv, Client client) throws CryptoException {
        try {
            return service.hsmKeyTransEnc(kekHandle, keyHandle, algId, iv, client);
        } catch (Exception ex) {
            throw new CryptoException("对称加密初始化错误: " + ex.getMessage());
        }
    }

    /**
     * encAlg must be 1..6. Both byte handles are hex-encoded so the request can use the same
     * string-based service call as hsmKeyTransEnc.
     */
    @Override
    public byte[] hsmSymKeyWrap(byte[] KEKhandle, byte[] hClearKey, int encAlg, byte[] iv, Client client) throws Exception {
        if (encAlg < 1 || encAlg > 6) {
            throw new CryptoException("非法的算法( " + encAlg + " ),正确值为：" + "1-AES(CBC),2-SM4(CBC), 3-DES(CBC), 4-AES(ECB),5-SM4(ECB), 6-DES(ECB)");
        }

        try {
            return service.hsmKeyTransEnc(ByteArrayUtil.toHexString(KEKhandle), ByteArrayUtil.toHexString(hClearKey), encAlg, iv, client);
        } catch (Exception ex) {
            throw new CryptoException("计算对称密钥Wrap失败：" + ex.getMessage());
        }
    }

    /**
     * Uses hsmKeyDec, whose hex-string result is converted back to bytes, so wrap and unwrap
     * present a byte-array form of hsmKeyTransEnc and hsmKeyDec.
     */
    @Override
    public byte[] hsmSymKeyUnWrap(byte[] KEKhandle, byte[] wrappedKey, int encAlg, byte[] iv, Client client) throws Exception {
        if (encAlg < 1 || encAlg > 6) {
            throw new CryptoException("非法的算法( " + encAlg + " ),正确值为：" + "1-AES(CBC),2-SM4(CBC), 3-DES(CBC), 4-AES(ECB),5-SM4(ECB), 6-DES(ECB)");
        }

        try {
            String result = service.hsmKeyDec(ByteArrayUtil.toHexString(KEKhandle), wrappedKey, encAlg, iv, client);
            return ByteArrayUtil.hexString2Bytes(result);
        } catch (Exception ex) {
            throw new CryptoException("计算对称密钥UnWrap失败：" + ex.getMessage());
        }
    }

    /**
     * Only algoFlag is checked (1 or 2). Key size, alias, password, validity and DN go to the
     * device unchecked.
     */
    @Override
    public boolean generateRootKeyAndCACert(int algoFlag, int keyBits, String alias, String keyPassword, int validDays, String dn, Client client) throws CryptoException {
        if (algoFlag != 1 && algoFlag != 2) {
            throw new CryptoException("非法的算法( " + algoFlag + " ),正确值为：" + "1-RSA, 2-SM2");
        }

        try {
            return service.hsmGenerateRootCA(algoFlag, keyBits, alias, keyPassword, validDays, dn, client);

        } catch (Exception ex) {
            throw new CryptoException("生成Root密钥和根CA失败：" + ex.getMessage());
        }
    }

    @Override
    public byte[] exportCACert(String alias, Client client) throws CryptoException {
        try {
            return service.hsmExportRootCA(alias, client);
        } catch (Exception ex) {
            throw new CryptoException("导出根CA证书失败：" + ex.getMessage());
        }
    }

    @Override
    public byte[] searchCACert(String alias, String pw, Client client) throws CryptoException {
        try {
            return service.hsmSearchRootCA(alias, pw, client);
        } catch (Exception ex) {
            throw new CryptoException("查询根CA证书失败：" + ex.getMessage());
        }
    }

    @Override
    public void deleteCACert(String alias, Client client) throws CryptoException {
        try {
            service.hsmDeleteRootCA(alias, client);
        } catch (Exception ex) {
            throw new CryptoException("删除根CA证书失败：" + ex.getMessage());
        }
    }

    /**
     * Only type 1 is accepted, and the returned pair is converted the same way as in
     * generateRSAKeyPair.
     */
    @Override
    public RSArefKeyPair exportCAKeyPair(int type, Client client) throws CryptoException {
        if (type != 1) {
            throw new CryptoException("非法的算法( " + type + " ),正确值为：" + "1-RSA");
        }

        try {
            KeyPairs keyPairs = service.hsmExportRootCAKeyPair(type, client);

            RSARefPublicKey rsaRefPublicKey = DataConverUtil.RSAPublicKey2Refrel(keyPairs.getPubkey());
            RSARefPrivateKey rsaRefPrivateKey = DataConverUtil.RSAPrivateKey2Ref(keyPairs.getPrikey());

            IRSArefPublicKey publicKey = HSMDevcieUtil.RSA_Hsmpk2Jcepk(rsaRefPublicKey);
            IRSArefPrivateKey privateKey = HSMDevcieUtil.RSA_Hsmsk2Jcesk(rsaRefPrivateKey);

            return new RSArefKeyPair(publicKey, privateKey);

        } catch (Exception ex) {
            throw new CryptoException("导出根CA证书失败：" + ex.getMessage());
        }
    }

    @Override
    public byte[] generateCertByRequestData(int algoFlag, int keyIndex, String keyPassword, int validDays, byte[] certData, Client client) throws CryptoException {
        try {
            return service.hsmGetCertByReqestData(algoFlag, keyIndex, keyPassword, validDays, certData, client);
        } catch (Exception ex) {
            throw new CryptoException("根据证书请求文件生成根CA签名证书失败：" + ex.getMessage());
        }
    }

    @Override
    public RSARefPrivateKey exportPrivateKey(String alias, String pwd, Client client) throws CryptoException {
        try {
            return service.hsmExportPrivateKey(alias, pwd, client);
        } catch (Exception ex) {
            throw new CryptoException("查询根CA证书失败：" + ex.getMessage());
        }
    }

    /**
     * With a password, keyType is mapped to an access type (1 to 3, 2 to 2, 3 to 1, anything else
     * to 0), and access rights are obtained before the import and released after it. Without a
     * password, the import runs directly. The handle returned by the import is the result.
     */
    @Override
    public byte[] hsmSymmetricInit(int keyIndex, int keyType, String pw, byte[] msgData, Client client) throws CryptoException {
        try {
            if (pw != null) {
                int accessKeyType = 0;
                if (keyType == 1) {
                    accessKeyType = 3;
                } else if (keyType == 2) {
                    accessKeyType = 2;
                } else if (keyType == 3) {
                    accessKeyType = 1;
                }
                service.getPrivateKeyAccessRight(keyIndex, pw, accessKeyType, client);
            }

            byte[] keyHandle = service.hsmImportKey(keyIndex, keyType, msgData, client);

            if (pw != null) {
                service.releasePrivateKeyAccessRight(keyIndex, client);
            }

            return keyHandle;

        } catch (Exception ex) {
            throw new CryptoException("对称加密初始化错误: " + ex.getMessage());
        }
    }

    /**
     * Runs one encrypt or decrypt on a key handle with an explicit IV. encryptMode 2 decrypts and
     * any other value encrypts. The single output is wrapped in a one-element list to match the
     * return shape of hsmSymmetricUpdate.
     */
    @Override
    public List<byte[]> hsmSM1Update(int encryptMode, int algId, byte[] keyHandle, byte[] dataIn, byte[] iv, Client client) throws CryptoException {
        List<byte[]> byteArrayList = new ArrayList<byte[]>();

        try {

            if (null == keyHandle || keyHandle.length == 0) {
                throw new CryptoException("keyHandle错误:keyHandle为空！ ");
            }

            if (null == dataIn || dataIn.length == 0) {
                throw new CryptoException("对称加解密错误:数据为空！ ");
            }

            if (encryptMode == 2) {
                byte[] out = service.hsmDecrypt(keyHandle, algId, iv, dataIn, client);
                byteArrayList.add(out);
                return byteArrayList;
            } else {
                byte[] out = service.hsmEncrypt(keyHandle, algId, iv, dataIn, client);
                byteArrayList.add(out);
                return byteArrayList;
            }
        } catch (Exception ex) {
            throw new CryptoException("对称加解密错误: " + ex.getMessage());
        }
    }

    /**
     * Asks the device to destroy the handle, and any failure is reported as a CryptoException.
     */
    @Override
    public void hsmSymmetricFinal(byte[] keyHandle, Client client) throws CryptoException {
        try {
            service.hsmDestoryKey(keyHandle, client);
        } catch (Exception ex) {
            throw new CryptoException("keyHandle销毁错误: " + ex.getMessage());
        }
    }

    /**
     * A null result from the service yields null.
     */
    @Override
    public byte[] hsmGenerateSM1(int keysize, Client client) throws CryptoException {
        try {
            List<byte[]> result = service.hsmGenerateSessionKey(1, 2, SGD_SM1_ECB, keysize, null, client);
            if (null == result) {
                return null;
            }
            // On success the list must hold at least three elements: the handle at position 0 is
            // destroyed before the element at position 2 is returned.
            service.hsmDestoryKey(result.get(0), client);
            return result.get(2);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new CryptoException("产生密钥错误: " + e.getMessage());
        }
    }

    /**
     * The three calls must run in order: init, update, then final. They share the hashId that init
     * returns, and the whole input goes in one update.
     */
    @Override
    public byte[] hsmSha256(byte[] input, Client client) throws CryptoException {
        try {
            int hashId = service.hsmHashInit(client);
            service.hsmHashUpdate(client, hashId, input);
            return service.hsmHashFinal(client, hashId);
        } catch (Exception e) {
            throw new CryptoException("产生SHA-256错误: " + e.getMessage());
        }
    }

    /**
     * Imports the raw key bytes with no length check here and returns whatever handle the service
     * produces.
     */
    @Override
    public byte[] hsmSymmetricInit( byte[] key, Client client) throws CryptoException {

        try {
            return service.hsmImportKey(key, client);
        } catch (Exception ex) {
            throw new CryptoException("对称加密初始化错误: " + ex.getMessage());
        }
    }
}

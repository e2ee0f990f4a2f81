package com.brineza.crypto;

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
import com.brineza.device.DeviceInfo;
import com.brineza.exception.CryptoException;
import com.brineza.pboc.hsm.entity.RSARefPrivateKey;
import com.brineza.pboc.mina.client.Client;

import java.util.List;

public interface IWSTCrypto {
    /**
     * 获取签名服务器设备信息.
     * 
     * @return 设备信息DeviceInfo
     * @throws CryptoException
     */
    public DeviceInfo getDeviceInfo() throws CryptoException;

    /**
     * 生成随机数
     * 
     * @param length
     *            随机数长度(1~256)
     * @throws CryptoException
     */
    public byte[] generateRandom(int length, Client client) throws CryptoException;

    /**
     * 导出SM2公钥.
     * 
     * @param type
     *            密钥对类型 0x00:密钥对下标，其他：密钥对类型，参考GM0016规范
     * @return SM2公钥，若类型无对应的密钥对，返回null
     * @throws CryptoException
     */
    public SM2refPublicKey getSM2PublicKey(int type, Client client) throws CryptoException;

    /**
     * 产生SM2密钥对，并返回加密后的私钥.
     * 
     * @return SM2密钥对，若生成密钥对失败，返回null
     * @throws CryptoException
     */
    public SM2refKeyPair generateSM2KeyPair(int bits, Client client) throws CryptoException;

    /**
     * 导出证书
     * 
     * @param keyId
     *            证书ID
     * @return 证书内容，若证书不存在，返回null
     * @throws CryptoException
     */
    public byte[] exportCACert(String keyId, Client client) throws CryptoException;

    /**
     * 查询证书
     * 
     * @param alias
     *            根CA别名
     * @param pw
     *            根CA密钥口令
     * @return 证书内容，若证书不存在，返回null
     * @throws CryptoException
     */
    public byte[] searchCACert(String alias, String pw, Client client) throws CryptoException;

    /**
     * 删除证书
     * 
     * @param keyId
     *            证书ID
     * @throws CryptoException
     */
    public void deleteCACert(String keyId, Client client) throws CryptoException;

    /**
     * 导出RSA密钥对密钥
     * 
     * @param keyId
     *            RSA密钥标识（类似secondPair、CA500、ca、dic、ca0、root、rootRsa1024等）
     * @param passwd
     *            RSA密钥的口令 口令为空时，导出明文密钥
     * @return 导出RSA密钥，若密钥不存在或口令错误，返回null
     * @throws CryptoException
     */
    public RSARefPrivateKey exportPrivateKey(String keyId, String passwd, Client client) throws CryptoException;

    /**
     * 导出CA的RSA密钥对 密钥对下标{1024:secondPair ,2048:RsaKeyStore.getKeyID(),4096:CA500}
     * 
     * @param bits
     *            证书密钥类型
     * @param client
     * @return CA参数，若CA不存在，返回null
     * @throws CryptoException
     */
    public RSArefKeyPair exportCAKeyPair(int bits, Client client) throws CryptoException;

    /**
     * Sm2解密(根据密钥对下标）
     * 
     * @param type
     *            密钥对下标：0、密钥对类型
     * @param cipher
     *            密文
     * @return 明文数据
     * @throws CryptoException
     */
    public byte[] sm2Decrypt(int type, SM2refCipher cipher, Client client) throws CryptoException;

    /**
     * SM2解密(根据密钥)
     * 
     * @param privateKey
     *            SM2私钥
     * @param cipher
     *            密文
     * @return 明文数据
     * @throws CryptoException
     */
    public byte[] sm2Decrypt(SM2refPrivateKey privateKey, SM2refCipher cipher, Client client) throws CryptoException;

    /**
     * SM2加密(根据密钥对下标）
     * 
     * @param type
     *            密钥对下标：0、密钥对类型
     * @param data
     *            明文数据
     * @return 密文
     * @throws CryptoException
     */
    public SM2refCipher sm2Encrypt(int type, byte[] data, Client client) throws CryptoException;

    /**
     * SM2加密(根据密钥)
     * 
     * @param publicKey
     *            SM2公钥
     * @param data
     *            明文数据
     * @return 密文
     * @throws CryptoException
     */
    public SM2refCipher sm2Encrypt(SM2refPublicKey publicKey, byte[] data, Client client) throws CryptoException;

    /**
     * SM2签名(根据密钥对下标）
     * 
     * @param type
     *            密钥对下标：0、密钥对类型 1、CA密钥
     * @param data
     *            原文数据
     * @return 签名
     * @throws CryptoException
     */
    public SM2refSignature sm2Sign(int type, byte[] data, Client client) throws CryptoException;

    /**
     * SM2签名(根据密钥)
     * 
     * @param privateKey
     *            SM2私钥
     * @param data
     *            原文数据
     * @return 签名
     * @throws CryptoException
     */
    public SM2refSignature sm2Sign(SM2refPrivateKey privateKey, byte[] data, Client client) throws CryptoException;

    /**
     * SM2验签(根据密钥对下标）
     * 
     * @param type
     *            密钥对下标：0、密钥对类型 1、CA密钥
     * @param cmSign
     *            摘要
     * @param signature
     *            签名
     * @return true if success,otherwise false
     * @throws CryptoException
     */
    public boolean sm2Verify(int type, byte[] cmSign, SM2refSignature signature) throws CryptoException;

    /**
     * SM2验签(根据密钥)
     * 
     * @param publicKey
     *            SM2公钥
     * @param cmSign
     *            摘要
     * @param signature
     *            签名
     * @return true if success,otherwise false
     * @throws CryptoException
     */
    public boolean sm2Verify(SM2refPublicKey publicKey, byte[] cmSign, SM2refSignature signature, Client client)
            throws CryptoException;

    /**
     * RSA签名
     * 
     * @param nArithmetic
     *            签名算法标识
     * @param keyIndex
     *            RSA密钥索引，私钥为空时使用
     * @param privateKey
     *            RSA密钥，详见RSArefKeyPair
     * @param cmSign
     *            摘要
     * @return 签名
     * @throws CryptoException
     */
    public RSArefSignature rsaSign(int nArithmetic, int keyIndex, RSArefPrivateKey privateKey, byte[] cmSign, Client client)
            throws CryptoException;

    /**
     * RSA验签
     * 
     * @param nArithmetic
     *            签名算法标识
     * @param keyIndex
     *            RSA密钥索引，公钥为空时使用
     * @param publicKey
     *            RSA公钥，详见RSArefKeyPair
     * @param cmSign
     *            摘要
     * @param signature
     *            签名
     * @return true if success,otherwise false
     * @throws CryptoException
     */
    public boolean rsaVerify(int nArithmetic, int keyIndex, RSArefPublicKey publicKey, byte[] cmSign, RSArefSignature signature,
                             Client client) throws CryptoException;

    /**
     * SM3摘要(根据密钥对下标）
     * 
     * @param index
     *            密钥对下标：0、密钥对类型 1、CA密钥
     * @param mid
     *            用户标识：SM2签名时使用，其他算法时可为null
     * @param data
     *            原文数据
     * @return 摘要信息
     * @throws CryptoException
     */
    public byte[] sm3digest(int index, byte[] mid, byte[] data, Client client) throws CryptoException;

    /**
     * SM3摘要(根据公钥)
     * 
     * @param id
     *            用户标识：SM2签名时使用，其他算法时可为null
     * @param aPublicKey
     *            SM2公钥：SM2签名时使用，其他算法时可为null，详见ECCrefPublicKey
     * @param data
     *            原文数据
     * @return 摘要信息
     * @throws CryptoException
     */
    public byte[] sm3digest(byte[] id, byte[] data, Client client) throws CryptoException;

    /**
     * SM3摘要(根据公钥)
     * 
     * @param userID
     *            用户标识：SM2签名时使用，其他算法时可为null
     * @param publicKey
     *            SM2公钥：SM2签名时使用，其他算法时可为null，详见ECCrefPublicKey
     * @param data
     *            原文数据
     * @return 摘要信息
     * @throws CryptoException
     */
    public byte[] sm3digest(SM2refPublicKey publicKey, byte[] userID, byte[] data, Client client)
            throws CryptoException;

    /**
     * ZUC摘要
     * 
     * @param index
     *            密钥对下标：0、密钥对类型 1、CA密钥
     * @param data
     *            原文数据
     * @return 摘要信息
     * @throws CryptoException
     */
    public byte[] zucdigest(int index, byte[] data, Client client) throws CryptoException;

    /**
     * HMAC摘要
     * 
     * @param keyIndex
     *            密钥索引，密钥为空时使用
     * @param algType
     *            HMAC算法标识 6:HMAC-SM3 7:HMAC-SHA256
     * @param key
     *            摘要密钥
     * @param data
     *            原文数据
     * @return 摘要信息
     * @throws CryptoException
     */
    public byte[] hmacdigest(int algType, int keyIndex, byte[] key, byte[] data, Client client) throws CryptoException;

    /**
     * 导入密钥(明文)（临时导入）
     * 
     * @param keyId
     *            密钥标识
     * @param key
     *            导入的密钥
     * @return true if success,otherwise false
     * @throws CryptoException
     */
    public boolean hsmImportKey_tmp(String keyId, byte[] key) throws CryptoException;

    /**
     * 导入密钥(KEK密文)（临时导入）
     * 
     * @param keyId
     *            密钥标识
     * @param kekIndex
     *            KEK密钥索引
     * @param algId
     *            算法标识
     * @param key
     *            密钥密文
     * @return true if success,otherwise false
     * @throws Exception
     */
    public boolean hsmImportKeyWithKEK_tmp(String keyId, int kekIndex, int algId, byte[] key, Client client)
            throws Exception;

    /**
     * 导入SM4密钥(SM2密钥加密数据)（临时导入）
     * 
     * @param keyId
     *            密钥标识
     * @param eccIndex
     *            SM2密钥索引
     * @param cipher
     *            密钥密文
     * @return true if success,otherwise false
     * @throws CryptoException
     */
    public boolean hsmImportKeyWithECC_tmp(String keyId, int eccIndex, SM2refCipher cipher, Client client)
            throws CryptoException;

    /**
     * 导入SM4密钥
     * 
     * @param protectKeyIndex
     *            保护密钥索引
     * @param flag
     *            加密方式 0:明文 1:对称密钥加密 2:SM2密钥加密
     * @param sm4KeyData
     *            密钥密文
     * @param sm4KeyIndex
     *            SM4密钥索引
     * @param client
     * @throws CryptoException
     */
    public boolean hsmSM4ImportKey(int protectKeyIndex, int flag, byte[] sm4KeyData, int sm4KeyIndex, Client client)
            throws CryptoException;

    /**
     * 导入SM2密钥
     * 
     * @param eccIndex
     *            SM2密钥索引
     * @param protectKeyIndex
     *            保护私钥的SM4密钥索引
     * @param sm2Data
     *            私钥密文
     * @param sm2PubData
     *            公钥内容
     * @throws CryptoException
     */
    public boolean hsmSM2ImportKey(int eccIndex, int protectKeyIndex, byte[] sm2Data, byte[] sm2PubData, Client client)
            throws CryptoException;

    /**
     * 对称加解密初始化
     * 
     * @param alg
     *            算法：SM4、HSMAES、ZUC、DES
     * @param mode
     *            模式：ECB、CBC、OFB
     * @param keyIndex
     *            密钥索引
     * @param IV
     *            向量内容
     * @throws CryptoException
     */
    public byte[] hsmSymmetricInit(String alg, String mode, int keyIndex, byte[] IV,
                                   Client client) throws CryptoException;

    /**
     * 对称解密初始化
     * 
     * @param alg
     *            算法：SM4、HSMAES、ZUC、DES、SM1
     * @param mode
     *            模式：ECB、CBC、OFB
     * @param keyAlias
     *            临时导入的密钥别名
     * @param IV
     *            向量内容
     * @throws CryptoException
     */
    public byte[] hsmSymmetricInit(String alg, String mode, String keyAlias, byte[] IV, Client client)
            throws CryptoException;

    /**
     * 对称解密初始化
     * 
     * @param alg
     *            算法：SM4、HSMAES、ZUC、DES、SM1
     * @param mode
     *            模式：ECB、CBC、OFB
     * @param key
     *            明文密钥
     * @param IV
     *            向量内容
     * @throws CryptoException
     */
    public byte[] hsmSymmetricInit(String alg, String mode, byte[] key, byte[] IV, Client client)
            throws CryptoException;

    /**
     * 多分组，对称、数字信封加密/解密
     * 
     * @param encryptMode
     *            2:解密 其他:加密
     * @param data
     *            待加密的明文/待解密的密文数据
     * @param context
     *            上下文
     * @return 密文信息/明文数据，若失败，返回null
     * @throws CryptoException
     */
    public List<byte[]> hsmSymmetricUpdate(int encryptMode, byte[] context, byte[] data, Client client)
            throws CryptoException;

    /**
     * 单分组，对称、数字信封加密/解密，创建时先清空内存上下文标识，加密后立即删除
     * 
     * @param encryptMode
     *            2:解密 其他:加密
     * @param algId
     *            算法标识
     * @param keyIndex
     *            密钥索引
     * @param data
     *            待加密的明文/待解密的密文数据
     * @param iv
     *            向量
     * @return 密文信息/明文数据，若失败，返回null
     * @throws CryptoException
     */
    public byte[] hsmSymmetric(int encryptMode, int algId, int keyIndex, byte[] iv, byte[] data,
                               Client client) throws CryptoException;

    /**
     * 单分组，对称、数字信封加密/解密
     * 
     * @param encryptMode
     *            2:解密 其他:加密
     * @param algId
     *            算法标识
     * @param alias
     *            临时导入的密钥别名
     * @param data
     *            待加密的明文/待解密的密文数据
     * @param iv
     *            向量
     * @return 密文信息/明文数据，若失败，返回null
     * @throws CryptoException
     */
    public byte[] hsmSymmetric(int encryptMode, int algId, String alias, byte[] iv, byte[] data, Client client)
            throws CryptoException;

    /**
     * 单分组，对称、数字信封加密/解密
     * 
     * @param encryptMode
     *            2:解密 其他:加密
     * @param algId
     *            算法标识
     * @param key
     *            明文密钥
     * @param data
     *            待加密的明文/待解密的密文数据
     * @param iv
     *            向量
     * @return 密文信息/明文数据，若失败，返回null
     * @throws CryptoException
     */
    public byte[] hsmSymmetric(int encryptMode, int algId, byte[] key, byte[] iv, byte[] data,
                               Client client) throws CryptoException;

    /**
     * 创建文件
     * 
     * @param filePath
     *            文身路径+文件名
     * @param bytes
     *            字节流
     * @return 表示成功或失败
     * @throws CryptoException
     */
    public boolean hsmCreateFile(String filePath, byte[] bytes, Client client) throws CryptoException;

    /**
     * 读取文件列表
     * 
     * @param client
     * @throws CryptoException
     */
    public String hsmReadFileNames(Client client) throws CryptoException;

    /**
     * 读取文件
     * 
     * @param filePath
     *            路径+文件名
     * @param client
     * @return 字节流
     * @throws CryptoException
     */
    public byte[] hsmReadFile(String filePath, Client client) throws CryptoException;

    /**
     * 删除文件
     * 
     * @param fileName
     *            路径+文件名
     * @return 表示成功或失败
     * @throws CryptoException
     */
    public boolean hsmDeleteFile(String fileName, Client client) throws CryptoException;

    /**
     * 对称密钥生成密钥
     * 
     * @param keyType
     *            密钥类型 2:SM4
     * @param isStoreHSM
     *            1:存入密码机
     * @param keyIndex
     *            存入密码机时的密钥索引
     * @param keyLength
     *            密钥长度 16或32
     * @return 返回密钥Id
     * @throws CryptoException
     */
    public String hsmKeyGenerateSymKey(int keyType, int isStoreHSM, int keyIndex, int keyLength,
                                       Client client) throws CryptoException;

    /**
     * ECC密钥查找
     * 
     * @param belongUserFlag
     *            密钥所属,1系统,2用户
     * @throws CryptoException
     */
    public int hsmKeySearch(int belongUserFlag, Client client) throws CryptoException;

    /**
     * SM4密钥密文转加密
     * 
     * @param iv
     *            向量
     * @param algId
     *            算法 1:AES(CBC) 2:SM4(CBC) 3:DES(CBC) 4:AES(ECB) 5:SM4(ECB) 6:DES(ECB)
     * @throws CryptoException
     */
    public byte[] hsmKeyTransEnc(String kekHandle, String keyHandle, int algId, byte[] iv,
                                 Client client) throws CryptoException;

    /**
     * SM4密钥加密转密文
     * 
     * @param kekHandle
     *            KEK密钥句柄
     * @param cipher
     *            待转换的加密密钥
     * @param algId
     *            算法 1:AES(CBC) 2:SM4(CBC) 3:DES(CBC) 4:AES(ECB) 5:SM4(ECB) 6:DES(ECB)
     * @throws CryptoException
     */
    public String hsmKeyDec(String kekHandle, byte[] cipher, int algId, byte[] iv,
                            Client client) throws CryptoException;

    /**
     * 密钥删除
     * 
     * @param keyId
     *            密钥标识
     * @param client
     * @throws CryptoException
     */
    public boolean hsmKeyDel(String keyId, Client client) throws CryptoException;

    /**
     * 对称密钥封装
     */
    public byte[] hsmSymKeyWrap(byte[] keyId, byte[] key, int algorithm, byte[] IV, Client client) throws Exception;

    /**
     * 对称密钥解封装
     */
    public byte[] hsmSymKeyUnWrap(byte[] keyId, byte[] key, int algorithm, byte[] IV, Client client)
            throws Exception;

    /**
     * SM1初始化密钥
     * 
     * @param keysize
     *            密钥位数
     * @throws CryptoException
     */
    public byte[] hsmGenerateSM1(int keysize, Client client) throws CryptoException;

    /**
     * 用传入的密钥标识和IV来初始化密钥
     * 
     * @param keyIndex
     *            密钥索引
     * @param keyType
     *            解密会话密钥的密钥类型 1:RSA 2:SM2 3:对称密钥
     * @param pw
     *            私钥访问口令，为空时不取访问权限
     * @param msgData
     *            会话密钥密文
     * @param client
     * @throws CryptoException
     */
    public byte[] hsmSymmetricInit(int keyIndex, int keyType, String pw, byte[] msgData, Client client)
            throws CryptoException;

    /**
     * 更新密钥
     * 
     * @param encryptMode
     *            2:解密 其他:加密
     * @param algId
     *            算法标识
     * @param keyHandle
     *            密钥句柄
     * @param dataIn
     *            待加密的明文/待解密的密文数据
     * @param iv
     *            IV矢量
     * @throws CryptoException
     */
    public List<byte[]> hsmSM1Update(int encryptMode, int algId, byte[] keyHandle, byte[] dataIn, byte[] iv, Client client)
            throws CryptoException;

    /**
     * 密钥初始化Final
     * 
     * @throws CryptoException
     */
    public void hsmSymmetricFinal(byte[] encKey, Client client) throws CryptoException;

    /**
     * SHA256计算
     * 
     * @param inData
     *            待加密数据
     * @param client
     *            client
     * @throws CryptoException
     */
    public byte[] hsmSha256(byte[] inData, Client client) throws CryptoException;

    /**
     * 单分组，对称加/解密初始化操作
     * 
     * @param key
     *            明文密钥
     * @param client
     *            client
     * @throws CryptoException
     */
    public byte[] hsmSymmetricInit(byte[] key, Client client) throws CryptoException;

    /**
     * 获取RSA 1024密钥对中的公钥.
     * 
     * @param index
     *            密钥对类型
     *            secondPair{1024}，RsaKeyStore.getKeyID(){2048}，CA500{4096}；
     * @return RSA公钥，若类型无对应的密钥对，返回null，详见RSArefPublicKey
     * @throws CryptoException
     */
    public IRSArefPublicKey getRSAPublicKey(int index) throws CryptoException;

    /**
     * RSA 3DES密钥生成 and rsa封装
     * 
     * @param bitLen
     * @param client
     * @throws CryptoException
     */
    public RSArefKeyPair generateRSAKeyPair(int bitLen, Client client) throws CryptoException;

    /**
     * rsa 解密
     * 
     * @param type
     *            密钥类型 1024 2048 以及平台标识的 keyId,可直接传递 generateRSAKeyPair 生成的ID
     * @param data
     *            data
     * @param client
     *            client
     * @return byte[] 密钥结构体
     * @throws CryptoException
     */
    public byte[] rsaPrivateKeyOperation(int type, byte[] data, Client client) throws CryptoException;

    /**
     * rsa加密
     * 
     * @param type
     *            密钥类型 1024 2048 以及平台标识的 keyId,可直接传递 generateRSAKeyPair 生成的ID
     * @param data
     *            data
     * @param client
     *            client
     * @throws CryptoException
     */
    public byte[] rsaPublicKeyOperation(int type, byte[] data, Client client) throws CryptoException;

    /**
     * rsa加密
     * 
     * @param publicKey
     *            密钥公钥内容
     * @param data
     *            data
     * @param client
     *            client
     * @throws CryptoException
     */
    public byte[] rsaPublicKeyOperation(IRSArefPublicKey publicKey, byte[] data, Client client) throws CryptoException;

    /**
     * rsa解密
     * 
     * @param privateKey
     *            RSArefPrivateKey
     * @param data
     *            data
     * @param client
     *            client
     * @throws CryptoException
     */
    public byte[] rsaPrivateKeyOperation(IRSArefPrivateKey privateKey, byte[] data, Client client)
            throws CryptoException;

    /**
     * SM2 密钥协商
     * 
     * @param roleType
     *            发起方还是响应方 0为发起方, 1为响应方
     * @param myKeyIdType
     *            我方密钥所属密钥类型
     * @param myKeyId
     *            协商的本方密钥对
     * @param myEphId
     *            协商的本方临时密钥
     * @param dataLen
     *            长度
     * @param isKEK
     *            是否是KEK
     * @param otherSign
     *            对方签名
     * @param otherEncData
     *            加密内容
     * @param otherHandshakeId
     *            对方杂凑值
     * @throws CryptoException
     */
    public byte[] keyAgreement_SM2(int roleType, int myKeyIdType, SM2refPublicKey myKeyId, SM2refPrivateKey myEphId,
                                   SM2refPublicKey otherSign, SM2refPublicKey otherEncData, int dataLen, byte[] isKEK,
                                   byte[] otherHandshakeId)
            throws CryptoException;

    /**
     * 创建根证书
     * 
     * @param algoFlag
     *            算法 1:RSA 2:SM2
     * @param keyBits
     *            证书密钥位数
     * @param alias
     *            根CA别名
     * @param keyPassword
     *            根CA密钥口令
     * @param validDays
     *            有效时长
     * @param dn
     *            证书专有名称DN
     * @return true if success,otherwise false
     * @throws CryptoException
     */
    public boolean generateRootKeyAndCACert(int algoFlag, int keyBits, String alias, String keyPassword, int validDays,
                                            String dn, Client client) throws CryptoException;

    /**
     * 从request里面取出公钥来生成证书
     * 
     * @param algoFlag
     *            签发CA的算法 1:RSA 2:SM2
     * @param keyIndex
     *            密钥索引
     * @param keyPassword
     *            签发CA的密钥口令
     * @param validDays
     *            证书有效期
     * @param certData
     *            PKCS#10证书请求
     * @return 证书，DER格式
     * @throws CryptoException
     */
    public byte[] generateCertByRequestData(int algoFlag, int keyIndex, String keyPassword, int validDays, byte[] certData,
                                            Client client) throws CryptoException;
}

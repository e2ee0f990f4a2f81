/*
 * Sets byte-size limits for RSA and ECC structures, and the contract each structure keeps: encode
 * to bytes, decode from bytes, report size.
 */
package com.brineza.bean.inf;

public interface IStructure {
    /*
     * rsa parament
     */
    public final static int RSA_REF_MAX_BITS = 2048;

    /**
     * 2048 / 8 gives 256 bytes, the largest RSA modulus length.
     */
    public final static int RSA_REF_MAX_LEN = RSA_REF_MAX_BITS / Byte.SIZE;

    /**
     * Half the modulus bits, 1024, so PLEN becomes 128 bytes.
     */
    public final static int RSA_REF_MAX_PBITS = RSA_REF_MAX_BITS / 2;

    public final static int RSA_REF_MAX_PLEN = RSA_REF_MAX_PBITS / Byte.SIZE;

    /**
     * lite rsa parament
     */
    public final static int LITE_RSA_REF_MAX_BITS = 2048;

    public final static int LITE_RSA_REF_MAX_LEN = LITE_RSA_REF_MAX_BITS / Byte.SIZE;

    public final static int LITE_RSA_REF_MAX_PBITS = LITE_RSA_REF_MAX_BITS / 2;

    public final static int LITE_RSA_REF_MAX_PLEN = LITE_RSA_REF_MAX_PBITS / Byte.SIZE;

    /**
     * extend rsa parament
     */
    public final static int EX_RSA_REF_MAX_BITS = 4096;

    /**
     * 4096 bits gives 512 bytes, with 256-byte halves.
     */
    public final static int EX_RSA_REF_MAX_LEN = EX_RSA_REF_MAX_BITS / Byte.SIZE;

    public final static int EX_RSA_REF_MAX_PBITS = EX_RSA_REF_MAX_BITS / 2;

    public final static int EX_RSA_REF_MAX_PLEN = EX_RSA_REF_MAX_PBITS / Byte.SIZE;

    /*
     * ecc parament
     */
    public final static int ECC_REF_MAX_CIPHER_LEN = 136;

    public final static int ECC_REF_MAX_BITS = 256;

    /**
     * Adding 7 rounds up to whole bytes: (256 + 7) / 8 is 32.
     */
    public final static int ECC_REF_MAX_LEN = (ECC_REF_MAX_BITS + 7) / Byte.SIZE;

    public int size();

    public void decode(byte[] b);

    public byte[] encode();
}

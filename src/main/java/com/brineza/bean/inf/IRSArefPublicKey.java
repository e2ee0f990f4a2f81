/*
 * Exposes an RSA public key as a bit count plus N and E byte arrays, encoded and decoded through
 * IStructure.
 */
package com.brineza.bean.inf;

public interface IRSArefPublicKey extends IStructure {
    public int getBits();

    public byte[] getN();

    public byte[] getE();
}

/*
 * Marks an RSA private key structure that reports its bit length.
 */
package com.brineza.bean.inf;

public interface IRSArefPrivateKey extends IStructure {
    public int getBits();
}

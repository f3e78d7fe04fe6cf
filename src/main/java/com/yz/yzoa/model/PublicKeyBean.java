/*
 * Response holding the server's public key as a single string, read through its only getter.
 */
package com.yz.yzoa.model;

import java.io.Serializable;

/**
 * 服务器RSA公钥
 */
public class PublicKeyBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String publicKey;

    public String getPublicKey() {
        return publicKey;
    }
}

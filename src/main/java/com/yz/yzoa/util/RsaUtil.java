/*
 * Encrypts a string with an RSA public key received as Base64 X.509 data and returns the
 * ciphertext as single-line Base64, or an empty string on any failure.
 */
package com.yz.yzoa.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加密工具（RSA/ECB/PKCS1Padding）
 */
public class RsaUtil {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * 用服务器公钥加密
     *
     * @param plain     明文
     * @param publicKey 服务器返回的Base64编码(X.509)公钥
     * @return Base64编码的密文，失败返回空串
     */
    public static String rsaEncrypt(String plain, String publicKey) {
        try {
            byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS#1 v1.5 padding caps the input at the key size in bytes minus 11, for example
            // 117 bytes for a 1024-bit key, and longer text yields an empty string. The padding is
            // random, so equal input gives different ciphertext each time.
            byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}

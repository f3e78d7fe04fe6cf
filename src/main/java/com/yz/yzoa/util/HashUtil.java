/*
 * Computes the SHA-1 digest of a string's UTF-8 bytes as 40 lowercase hex characters, or returns
 * an empty string on any failure, including null input.
 */
package com.yz.yzoa.util;

import java.security.MessageDigest;

/**
 * 摘要工具
 */
public class HashUtil {

    /**
     * SHA-1摘要，返回十六进制字符串
     */
    public static String sha1(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff passes each byte as a value from 0 to 255, so every byte prints as
                // exactly two hex digits.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}

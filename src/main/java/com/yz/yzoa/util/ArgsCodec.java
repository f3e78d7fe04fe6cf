package com.yz.yzoa.util;

import android.util.Base64;

/**
 * Decodes the args and tag of a JS-bridge URL (jhoabrowser://host?args=..&tag=..): the web pages send them as Base64 of UTF-8 text.
 */
public class ArgsCodec {

    /**
     * Malformed Base64 throws IllegalArgumentException. Turning the bytes into UTF-8 text is left
     * to the caller.
     */
    public static byte[] decode(String encoded) {
        return Base64.decode(encoded, Base64.DEFAULT);
    }
}

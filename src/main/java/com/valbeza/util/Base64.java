package com.valbeza.util;

/**
 * Base64 text of binary data, such as the digests in a jar manifest.
 */
public class Base64 {

    public static String toString(byte[] bytes) {
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }
}

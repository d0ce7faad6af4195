/*
 * Computes a message digest of a string's bytes in the platform default charset and returns it as
 * lowercase hex, two characters per byte; the one-argument forms use the "SHA" algorithm name.
 */
package com.valbeza.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityUtilities {

    public static String toDigestString(String str) {
        return toDigestString("SHA", str);
    }

    public static String toDigestString(String algorithm, String str) {
        StringBuffer b = new StringBuffer();
        byte[] sha1 = toDigest(algorithm, str);
        for (int i = 0; i < sha1.length; i++) {
            // The byte is widened to a signed int, so -128 gives "ffffff80" and is cut below to
            // "80", while 5 gives "5" and is padded to "05".
            String hex = Integer.toHexString(sha1[i]);
            while (hex.length() < 2) {
                // Pad with zeros
                hex = "0" + hex;
            }
            while (hex.length() > 2) {
                // Cut high bits
                hex = hex.substring(1);
            }
            b.append(hex);
        }
        return b.toString();
    }

    public static byte[] toDigest(String str) {
        return toDigest("SHA", str);
    }

    public static byte[] toDigest(String algorithm, String str) {
        byte[] value;
        try {
            // Instantiate a message digest object using algorithm
            MessageDigest md = MessageDigest.getInstance(algorithm);
            value = md.digest(str.getBytes());
        } catch (NoSuchAlgorithmException x) {
            // An unknown algorithm yields an empty array, so toDigestString then returns "".
            value = new byte[0];
        }
        return value;
    }

}

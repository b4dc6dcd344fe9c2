/*
 * Hashes the string's UTF-8 bytes with MD5 and writes the 16-byte digest as 32 hex digits.
 */
package com.jalnotia.callerid.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex.
 */
public class MD5 {

    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x pads each byte and prints it unsigned: -1 gives "ff", 10 gives "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Java platforms must support MD5 and UTF-8, so this is not expected to throw.
            throw new IllegalStateException(e);
        }
    }
}

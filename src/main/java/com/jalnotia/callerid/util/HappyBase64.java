package com.jalnotia.callerid.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The server protocol's encoding of request and reply texts: Base64 of their UTF-8 bytes.
 */
public class HappyBase64 {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String happy_base64_encode(String text) {
        return Base64.encodeToString(text.getBytes(UTF8), Base64.NO_WRAP);
    }

    public static String happy_base64_decode(String text) {
        return new String(Base64.decode(text, Base64.DEFAULT), UTF8);
    }
}

package com.jalnotia.callerid;

import android.content.Context;

import java.security.SecureRandom;

/**
 * Stand-in for the app's missing native key library. It decodes nothing and holds no key: it
 * makes a random key once per install and keeps it in the app's preferences.
 */
public class YH_JNITest {

    public static void getSuccessKey(Context context) {
        if (context.getSharedPreferences("sharekey", Context.MODE_PRIVATE).getString("success_key", null) != null) {
            return;
        }
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder key = new StringBuilder();
        for (byte b : bytes) {
            key.append(String.format("%02x", b));
        }
        context.getSharedPreferences("sharekey", Context.MODE_PRIVATE).edit()
                .putString("success_key", key.toString()).apply();
    }
}

// Stand-in for the app's missing native key library, written for this app from its callers.
package com.jalnotia.callerid;

import android.content.Context;

import java.security.SecureRandom;

/**
 * Decodes nothing and holds no key: it makes a random key once per install and keeps it in the
 * app's preferences.
 */
public class YH_JNITest {

    public static void getSuccessKey(Context context) {
        key(context, "success_key", 16);
    }

    /** This install's key for signing recording uploads (32 hex digits). */
    public static String getRecordingKey(Context context) {
        return key(context, "recording_key", 16);
    }

    /** This install's AES key for recording uploads: 32 hex digits, used as 32 key bytes. */
    public static String getRecordingAesKey(Context context) {
        return key(context, "recording_aes_key", 16);
    }

    /** The key kept under the name, made once from the given number of random bytes, as hex. */
    private static synchronized String key(Context context, String name, int bytes) {
        String key = context.getSharedPreferences("sharekey", Context.MODE_PRIVATE).getString(name, null);
        if (key != null) {
            return key;
        }
        byte[] random = new byte[bytes];
        new SecureRandom().nextBytes(random);
        StringBuilder hex = new StringBuilder();
        for (byte b : random) {
            hex.append(String.format("%02x", b));
        }
        context.getSharedPreferences("sharekey", Context.MODE_PRIVATE).edit()
                .putString(name, hex.toString()).commit();
        return hex.toString();
    }
}

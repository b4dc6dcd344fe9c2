package com.jalnotia.callerid.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.jalnotia.callerid.R;

import java.util.Locale;

/**
 * App-wide helpers: network and SIM state, the user's region, and the guide's animations.
 */
public class AppUtils {

    /** The block badge pops in from nothing. */
    public static Animation getBlockAnimation() {
        ScaleAnimation scale = new ScaleAnimation(0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(400);
        scale.setFillAfter(true);
        return scale;
    }

    /** The pointer and its arrow pulse to show where to tap. */
    public static Animation getPointAnimation() {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(0f, 1f));
        ScaleAnimation scale = new ScaleAnimation(1.2f, 1f, 1.2f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setRepeatCount(Animation.INFINITE);
        scale.setRepeatMode(Animation.REVERSE);
        set.addAnimation(scale);
        set.setDuration(600);
        set.setFillAfter(true);
        return set;
    }

    /** The caller card slides up into place. */
    public static Animation getCardAnimation() {
        TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.3f, Animation.RELATIVE_TO_SELF, 0f);
        translate.setDuration(500);
        translate.setFillAfter(true);
        return translate;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Whether the connection in use is mobile data (paid by traffic). */
    public static boolean isTraffic(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean hasSimCard(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /** The network's ISO country in upper case, as the country list writes it; "" without one. */
    public static String getNetworkCountryIso(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getNetworkCountryIso();
        return iso == null ? "" : iso.toUpperCase(Locale.US);
    }

    /** The user's region: the SIM's country, else the network's, else the locale's. */
    public static String getRegionCode(Context context) {
        String region = CountryUtil.getSimCountryIso(context);
        if (region.length() == 0) {
            region = getNetworkCountryIso(context);
        }
        if (region.length() == 0) {
            region = Locale.getDefault().getCountry();
        }
        return region;
    }

    /**
     * Applies the chosen language to the app's resources. The app has no language of its own to
     * offer, so every index, 0 included, follows the system's.
     */
    public static void applyLanguage(Context context, int language) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(Locale.getDefault());
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static boolean isRtl(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
    }

    /** The shown name of a number's type label: the report categories in the app's language. */
    public static String getTypeLabelName(Context context, String typeLabel) {
        if (typeLabel == null) {
            return "";
        }
        if (typeLabel.equalsIgnoreCase("Scam")) {
            return context.getString(R.string.label_scam);
        }
        if (typeLabel.equalsIgnoreCase("Spam")) {
            return context.getString(R.string.label_spam);
        }
        if (typeLabel.equalsIgnoreCase("Telemarketing")) {
            return context.getString(R.string.label_telemarketing);
        }
        return typeLabel;
    }

    /** The shown name of a line type, "Mobile" or "Fixed line". */
    public static String getTypeName(Context context, String type) {
        return context.getString("Mobile".equals(type) ? R.string.mobile : R.string.fixed_line);
    }

    /** The number without its spaces, dashes, dots and brackets. */
    public static String parseNumber(String number) {
        return number == null ? "" : number.replaceAll("[\\s\\-().]", "");
    }

    /** The name the number has in the contacts, or null. */
    public static String getContactName(Context context, String number) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        String name = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
            cursor.close();
        }
        return name;
    }

    /** Whether this install has fetched its key (YH_JNITest.getSuccessKey). */
    public static boolean hasSuccessKey(Context context) {
        return context.getSharedPreferences("sharekey", Context.MODE_PRIVATE).getString("success_key", null) != null;
    }

    /**
     * Whether the text is no number to call or block: empty, one of the call log's markers of a
     * hidden caller ("-1", "-2", ...), or more than digits with a leading "+".
     */
    public static boolean isInvalidNumber(String number) {
        return number.trim().startsWith("-") || !parseNumber(number).matches("\\+?[0-9]+");
    }
}

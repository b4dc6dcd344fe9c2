package com.jalnotia.callerid.util;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.Patterns;

import com.jalnotia.callerid.bean.NumberContent;
import com.jalnotia.callerid.main.EZCallApplication;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.InputStream;

/**
 * Helpers for contacts and images.
 */
public class Utils {

    /** Set when a setting changed that the settings screen must show again on return. */
    public static boolean isChange = false;

    /** The photo of the contact that has this number, or null when there is none. */
    public static Bitmap get_people_image(Context context, String number) {
        if (number == null || "".equals(number)) {
            return null;
        }
        long id = findContact(context, number);
        if (id < 0) {
            return null;
        }
        InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id));
        return in == null ? null : BitmapFactory.decodeStream(in);
    }

    /** The id of the contact that has this number, or -1. */
    public static long findContact(Context context, String number) {
        long id = -1;
        if (number == null || "".equals(number)) {
            return id;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
            cursor.close();
        }
        return id;
    }

    public static Bitmap drawable2Bitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static boolean isEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** This install's id, as the server knows the user. */
    public static String getUID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The device's maker and model, e.g. "Google Pixel 7". */
    public static String getPhoneModel() {
        return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The signature sent with a request about the given text (a number or the uid). */
    public static String getStamp(Context context, String text) {
        return MD5.getMD5(text + getUID(context));
    }

    /** Opens the app's page in the market app, or on the web when there is none. */
    public static void showMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(intent);
        }
    }

    public static String getPackageNameString(Context context) {
        return context.getPackageName();
    }

    /** Whether the user has reported this number (its NumberContent has a report type). */
    public static boolean checkReport(String number) throws DbException {
        NumberContent content = EZCallApplication.dbNumber.findFirst(Selector.from(NumberContent.class).where("number", "=", number));
        return content != null && content.getReport_type() != null;
    }

    /** Whether the user has commented on this number. */
    public static boolean checkComment(String number) throws DbException {
        NumberContent content = EZCallApplication.dbNumber.findFirst(Selector.from(NumberContent.class).where("number", "=", number));
        return content != null && content.isIs_comments();
    }
}

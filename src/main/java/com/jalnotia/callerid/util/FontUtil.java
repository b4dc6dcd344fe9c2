package com.jalnotia.callerid.util;

import android.graphics.Typeface;

import com.jalnotia.callerid.main.EZCallApplication;

/**
 * The app's text typeface, loaded once from its assets.
 */
public class FontUtil {

    private static Typeface regular;

    public static Typeface getTypeface() {
        if (regular == null) {
            regular = Typeface.createFromAsset(EZCallApplication.getInstance().getAssets(), "Roboto-Regular.ttf");
        }
        return regular;
    }

    /** The bold weight of the app's typeface, for names and titles. */
    public static Typeface getBoldTypeface() {
        return Typeface.create(getTypeface(), Typeface.BOLD);
    }

    /** The medium weight of the system's sans-serif, for the field prompts. */
    public static Typeface getMedium() {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }
}

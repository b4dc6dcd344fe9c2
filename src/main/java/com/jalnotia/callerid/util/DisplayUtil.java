/*
 * Turns dp sizes into pixels by the display density.
 */
package com.jalnotia.callerid.util;

import android.content.Context;

/**
 * Converts layout sizes to pixels.
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds half away from zero: 3 dp at density 1.5 gives 5, and -3 gives -5.
        return (int) (dip * density + (dip < 0 ? -0.5f : 0.5f));
    }
}

package com.jalnotia.callerid.util;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads a caller's round photo into a view; the placeholder shows while it loads and stays if it
 * fails.
 */
public class ImageLoader {

    /** A photo from a content Uri (a contact's). */
    public static void loadUri(Context context, Uri uri, int placeholder, ImageView view) {
        Glide.with(context).load(uri).apply(options(placeholder)).into(view);
    }

    /** A photo from the web (the server's avatar). */
    public static void loadUrl(Context context, String url, int placeholder, ImageView view) {
        Glide.with(context).load(url).apply(options(placeholder)).into(view);
    }

    private static RequestOptions options(int placeholder) {
        return new RequestOptions().placeholder(placeholder).error(placeholder).circleCrop();
    }
}

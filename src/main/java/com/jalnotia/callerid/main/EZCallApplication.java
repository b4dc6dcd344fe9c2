package com.jalnotia.callerid.main;

import android.app.Application;

import com.lidroid.xutils.DbUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's Application: keeps the one instance for the code that needs a Context anywhere.
 */
public class EZCallApplication extends Application {

    private static EZCallApplication instance;
    /** The search cache and the search history. */
    public static DbUtils dbUtilshis;
    /** What the user did with each number: reported, commented (bean.NumberContent). */
    public static DbUtils dbNumber;

    public static EZCallApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        dbUtilshis = DbUtils.create(this, "search_his.db");
        dbNumber = DbUtils.create(this, "number.db");
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}

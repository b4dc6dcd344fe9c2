package com.jalnotia.callerid.mvc.controller;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.main.BaseActivity;
import com.jalnotia.callerid.start.EZGuideTipsActivity;
import com.jalnotia.callerid.util.AppPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen and the app's start. The first run opens the guide, which comes back here with
 * "is_first"; on entry the overlay tip shows until it has shown once while the app may not draw
 * over other apps.
 */
public class MainActivity extends BaseActivity {

    private ViewPager viewPager;
    private final List<Fragment> pages = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("is_first", false)) {
            AppPrefs.setGuideDone(this);
        } else if (!AppPrefs.isGuideDone(this)) {
            startActivity(new Intent(this, EZGuideTipsActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        viewPager = (ViewPager) findViewById(R.id.main_viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        if (AppPrefs.isShowFloatTip(this) && !Settings.canDrawOverlays(this)) {
            startActivity(new Intent(this, ShowTipDialogActivityNew.class));
        }
    }
}

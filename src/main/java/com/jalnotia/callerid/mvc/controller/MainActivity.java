/*
 * onCreate first runs the guide gate, and only past it builds the views, the tabs and the pager.
 * Tabs are added in order through addTab, which keeps pages and the tab row in step by index. The
 * pager's adapter reads pages, and its page listener marks the matching tab as selected. The
 * overlay tip is launched last, on any create where AppPrefs asks for it and the app may not draw
 * overlays.
 */
package com.jalnotia.callerid.mvc.controller;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.callrecorder.ui.RecorderActivity;
import com.jalnotia.callerid.main.BaseActivity;
import com.jalnotia.callerid.mvc.controller.block.BlockedFragment;
import com.jalnotia.callerid.mvc.controller.block.TopSpamsFragment;
import com.jalnotia.callerid.mvc.controller.report.MyReportFragment;
import com.jalnotia.callerid.mvc.controller.report.ReportListFragment;
import com.jalnotia.callerid.search.EZSearchNumFragment;
import com.jalnotia.callerid.start.CommonSetting;
import com.jalnotia.callerid.start.EZGuideTipsActivity;
import com.jalnotia.callerid.util.AppPrefs;
import com.jalnotia.callerid.util.FontUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen and the app's start. The first run opens the guide, which comes back here with
 * "is_first"; on entry the overlay tip shows until it has shown once while the app may not draw
 * over other apps.
 */
public class MainActivity extends BaseActivity {

    private ViewPager viewPager;
    private LinearLayout tabs;
    private final List<Fragment> pages = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Coming back from the guide marks it done. Without the extra, and with the guide not
        // done, the guide opens and this screen finishes, and the return keeps the layout from
        // being built on a finishing activity.
        if (getIntent().getBooleanExtra("is_first", false)) {
            AppPrefs.setGuideDone(this);
        } else if (!AppPrefs.isGuideDone(this)) {
            startActivity(new Intent(this, EZGuideTipsActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        findViewById(R.id.main_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, CommonSetting.class));
            }
        });
        viewPager = (ViewPager) findViewById(R.id.main_viewpager);
        tabs = (LinearLayout) findViewById(R.id.main_tabs);
        // Added first, so it is page 0, the one the pager opens on and the only tab marked
        // selected at the start.
        addTab(R.string.tab_search, new EZSearchNumFragment());
        findViewById(R.id.main_recorder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, RecorderActivity.class));
            }
        });
        // The order of these calls is the page order: search, block, top spams, my reports, recent
        // calls.
        addTab(R.string.tab_block, BlockedFragment.newInstance());
        addTab(R.string.tab_top_spams, TopSpamsFragment.newInstance());
        addTab(R.string.tab_my_reports, MyReportFragment.newInstance());
        addTab(R.string.tab_recent_calls, ReportListFragment.newInstance());
        // All pages are added before the adapter is set, so getCount is already 5 when the pager
        // first asks. Pages added later would need the adapter to be notified.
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
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Exactly one tab ends up selected, the one at the page's index. This relies on
                // tabs holding only the views addTab added, in the same order as pages.
                for (int i = 0; i < tabs.getChildCount(); i++) {
                    tabs.getChildAt(i).setSelected(i == position);
                }
            }
        });
        if (AppPrefs.isShowFloatTip(this) && !Settings.canDrawOverlays(this)) {
            startActivity(new Intent(this, ShowTipDialogActivityNew.class));
        }
    }

    /** A tab of the home screen: its title in the tab row and its page in the pager. */
    private void addTab(int title, Fragment page) {
        // Read before the add, so the first tab gets 0 while pages goes from size 0 to 1. The
        // click listener below keeps this index.
        final int index = pages.size();
        pages.add(page);
        // Inflated without attaching, so the tab row's layout params apply, and it is added once
        // at the end of this method.
        TextView tab = (TextView) getLayoutInflater().inflate(R.layout.item_main_tab, tabs, false);
        tab.setText(title);
        tab.setTypeface(FontUtil.getTypeface());
        tab.setSelected(index == 0);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only moves the pager; the page listener then updates which tab looks selected.
                viewPager.setCurrentItem(index);
            }
        });
        tabs.addView(tab);
    }
}

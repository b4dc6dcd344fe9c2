/*
 * Hosts two pages in a ViewPager, unknown numbers' recordings at index 0 and contacts' at index 1;
 * the pager's adapter hands out the same two fragment instances held in fields. Tab views and
 * pages share indexes: a tab click moves the pager, and a page change marks the matching tab
 * selected. When the microphone is granted through a request made with
 * RecorderUtils.REQUEST_RECORD_AUDIO, the recorder's main switch is turned on and both pages
 * reload.
 */
package com.jalnotia.callerid.callrecorder.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.callrecorder.CheckAudioPermission;
import com.jalnotia.callerid.callrecorder.fragment.ContactRecordFragment;
import com.jalnotia.callerid.callrecorder.fragment.StrangerRecordFragment;
import com.jalnotia.callerid.callrecorder.util.AppPreferences;
import com.jalnotia.callerid.callrecorder.util.RecorderUtils;
import com.jalnotia.callerid.main.BaseActivity;

/**
 * The call recordings: a tab for the unknown numbers' recordings and one for the contacts'.
 */
public class RecorderActivity extends BaseActivity {

    /**
     * Kept as fields so loadData reaches the same instances the pager shows.
     */
    private final StrangerRecordFragment strangerFragment = new StrangerRecordFragment();
    private final ContactRecordFragment contactFragment = new ContactRecordFragment();
    private ViewPager pager;
    private View[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder);
        findViewById(R.id.recorder_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pager = (ViewPager) findViewById(R.id.recorder_pager);
        // Order must match pages below: tabs[i] moves the pager to page i.
        tabs = new View[]{findViewById(R.id.recorder_tab_unknown), findViewById(R.id.recorder_tab_contacts)};
        final Fragment[] pages = {strangerFragment, contactFragment};
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        for (int i = 0; i < tabs.length; i++) {
            // Copied into a final local so each listener keeps its own index rather than the loop
            // variable.
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(index);
                }
            });
        }
        // The pager starts on page 0, so the first tab is marked here to match.
        select(0);
    }

    private void select(int position) {
        // For a valid position exactly one tab ends up selected; an out-of-range position clears
        // every tab.
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
        }
    }

    /** After the microphone guide: asks for the microphone. */
    public void showGuide() {
        // Asks only when the microphone is not yet allowed; the answer arrives in
        // onRequestPermissionsResult below.
        if (!CheckAudioPermission.isAudioPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                    RecorderUtils.REQUEST_RECORD_AUDIO);
        }
    }

    /** Reloads both tabs. */
    public void loadData() {
        // Skips a page whose view is not created, so loadData never runs on a fragment without its
        // views.
        if (strangerFragment.getView() != null) {
            strangerFragment.loadData();
        }
        if (contactFragment.getView() != null) {
            contactFragment.loadData();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, since the request asks for the single RECORD_AUDIO
        // permission; a denial or an empty result changes nothing.
        if (requestCode == RecorderUtils.REQUEST_RECORD_AUDIO && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Granting the microphone also turns on the recorder's main switch, which
            // CallRecorder.shouldRecord needs together with the permission.
            AppPreferences.setIsOpenRecorder(true);
            loadData();
        }
    }
}

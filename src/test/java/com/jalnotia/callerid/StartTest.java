/*
 * Robolectric tests of how the app starts: the first-run redirect to the guide, the
 * overlay-permission tip shown once, and storing the install referrer. Each test builds
 * MainActivity itself and inspects the intent it started, then builds that next screen by hand
 * when the test goes further. Nothing is set up before each test, so a test that sets no
 * preferences sees a first run.
 */
package com.jalnotia.callerid;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.jalnotia.callerid.mvc.controller.MainActivity;
import com.jalnotia.callerid.mvc.controller.ShowTipDialogActivityNew;
import com.jalnotia.callerid.start.EZGuideTipsActivity;
import com.jalnotia.callerid.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: launcher, first-run guide, overlay tip, install channel. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void firstRunOpensTheGuide() {
        // No guide-done flag is set, so this is the first run.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(EZGuideTipsActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity starts the guide and finishes itself, so it is not left under the guide.
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void entryShowsTheOverlayTipOnceAndItsButtonAsksForTheSetting() {
        // The guide is marked done but the float tip is left at its default, so entry starts the
        // tip screen.
        AppPrefs.setGuideDone(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent tip = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowTipDialogActivityNew.class.getName(), tip.getComponent().getClassName());

        ShowTipDialogActivityNew dialog = Robolectric.buildActivity(ShowTipDialogActivityNew.class, tip).setup().get();
        dialog.findViewById(R.id.fl_btn_open).performClick();
        Intent settings = shadowOf(dialog).getNextStartedActivity();
        // The button opens the system overlay-permission screen for this app's package, shown by
        // the package: data URI, and closes the tip.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertTrue(dialog.isFinishing());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A second MainActivity starts nothing: the tip is shown only once.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void installReferrerIsStoredAsTheChannel() {
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test");
        // A broadcast with the store's referrer action, sent to the app; idling the main looper
        // delivers it to the receiver.
        app.sendBroadcast(referrer);
        shadowOf(Looper.getMainLooper()).idle();
        // The referrer extra is stored unchanged under channel in the sharekey preferences.
        assertEquals("utm_source=test", app.getSharedPreferences("sharekey", Context.MODE_PRIVATE).getString("channel", null));
    }
}

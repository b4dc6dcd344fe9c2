/*
 * Checks the first-run guide under Robolectric: which country it stores at startup and how each
 * exit leads to the home screen. Each test sets the SIM and network country through the telephony
 * shadow, and the locale through @Config qualifiers, before building the guide with setup(). It
 * then reads the outcome from the "sharekey" preferences or from the next started activity.
 */
package com.jalnotia.callerid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.jalnotia.callerid.mvc.controller.MainActivity;
import com.jalnotia.callerid.start.EZGuideTipsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowTelephonyManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first-run guide: its pages and exits, and the country it detects. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private ShadowTelephonyManager telephony;

    @Before
    public void noSim() {
        // Frames only as the clock moves, so the guide's endless animations end with the test.
        ShadowChoreographer.setPaused(true);
        // Both country codes are cleared, so a test gets a country from the SIM or network only
        // when it sets one itself.
        telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setSimCountryIso("");
        telephony.setNetworkCountryIso("");
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("sharekey", Context.MODE_PRIVATE);
    }

    /**
     * Every exit is expected to open MainActivity with is_first set to true and to finish the
     * guide.
     */
    private static void assertOpensMainFirstTime(EZGuideTipsActivity guide) {
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_first", false));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void nextThroughThreePagesReachesHomeAndStoresTheSimCountry() {
        telephony.setSimCountryIso("in");
        // With the SIM ready and reporting "in", the country is stored while the guide is created,
        // before any tap: "IN/IND" with dialing code "91".
        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        EZGuideTipsActivity guide = Robolectric.buildActivity(EZGuideTipsActivity.class).setup().get();
        assertEquals("IN/IND", prefs().getString("country_iso", null));
        assertEquals("91", prefs().getString("country_code", null));

        TextView next = (TextView) guide.findViewById(R.id.tv_guide_tips);
        guide.findViewById(R.id.guide_tips_button).performClick();
        guide.findViewById(R.id.guide_tips_button).performClick();
        // Queued work is run before the button label and user_region are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(guide.getString(R.string.tip_show2), next.getText().toString());
        assertEquals("IN", prefs().getString("user_region", null));
        guide.findViewById(R.id.guide_tips_button).performClick();
        assertOpensMainFirstTime(guide);
    }

    @Test
    public void skipAndBackReachHome() {
        EZGuideTipsActivity guide = Robolectric.buildActivity(EZGuideTipsActivity.class).setup().get();
        guide.findViewById(R.id.guide_tips_skip).performClick();
        assertOpensMainFirstTime(guide);

        guide = Robolectric.buildActivity(EZGuideTipsActivity.class).setup().get();
        // Back is delivered straight to onKeyDown, without going through key dispatch.
        guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertOpensMainFirstTime(guide);
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void withoutSimTheLocaleGivesTheCountry() {
        // With no SIM or network country, the region of the fr-rFR locale gives "FR/FRA".
        Robolectric.buildActivity(EZGuideTipsActivity.class).setup();
        assertEquals("FR/FRA", prefs().getString("country_iso", null));
    }

    @Test
    @Config(qualifiers = "fr")
    public void withoutSimOrLocaleCountryTheNetworkGivesIt() {
        // The "fr" locale has no region, so the network's "de" is what gives "DE/DEU".
        telephony.setNetworkCountryIso("de");
        Robolectric.buildActivity(EZGuideTipsActivity.class).setup();
        assertEquals("DE/DEU", prefs().getString("country_iso", null));
    }

    @Test
    public void aStoredCountryIsKept() {
        // A stored country name and ISO are left as they are, even though a SIM country is set.
        prefs().edit().putString("country_name", "Kenya").putString("country_iso", "KE/KEN").commit();
        telephony.setSimCountryIso("in");
        Robolectric.buildActivity(EZGuideTipsActivity.class).setup();
        assertEquals("KE/KEN", prefs().getString("country_iso", null));
    }
}

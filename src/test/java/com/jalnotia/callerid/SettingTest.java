/*
 * Robolectric tests of the settings screen and the offline database update. Screens are reached as
 * a user reaches them: a click starts an activity, and the helpers build the next screen from that
 * started intent. Before each test, the last-update time is set to the fixed value OLD, so a
 * successful update shows as a new date and a failed or refused one leaves OLD in place. Network
 * loss is simulated by clearing the active network on the connectivity manager's shadow, and an
 * unreachable server by routing every connection through a dead proxy.
 */
package com.jalnotia.callerid;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.callerid.db.ContactRepository;
import com.jalnotia.callerid.model.EZCountryCode;
import com.jalnotia.callerid.mvc.controller.EZSearchNumberActivity;
import com.jalnotia.callerid.mvc.controller.MainActivity;
import com.jalnotia.callerid.start.CommonSetting;
import com.jalnotia.callerid.start.OfflineDatabaseActivity;
import com.jalnotia.callerid.util.AppPrefs;
import com.jalnotia.callerid.util.CountryUtil;
import com.jalnotia.callerid.util.DateUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen and the offline database update. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * A fixed past time in milliseconds; a successful update replaces it with the current time.
     */
    private static final long OLD = 1577934000000L; // 2020-01-02

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Its shadow lets a test remove the active network, which the app then sees as offline.
     */
    private final ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Before
    public void home() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppPrefs.setGuideDone(app);
        AppPrefs.setShowFloatTip(app, false);
        app.getSharedPreferences("sharekey", Context.MODE_PRIVATE).edit().putString("country_code", "1").commit();
        // Set before any screen is built, so the offline screen first shows OLD as its date.
        AppPrefs.setLastUpdateTime(app, OLD);
    }

    /**
     * MainActivity is built anew here, and the settings screen is built from the intent its
     * settings button started.
     */
    private CommonSetting settings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_setting).performClick();
        return Robolectric.buildActivity(CommonSetting.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Goes through the settings screen, as the offline row is the way the app opens this screen.
     */
    private OfflineDatabaseActivity offlineScreen() {
        CommonSetting settings = settings();
        settings.findViewById(R.id.setting_offline).performClick();
        return Robolectric.buildActivity(OfflineDatabaseActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Builds the exact label the offline screen shows: the lastupdate string, a colon and a space,
     * then the formatted date.
     */
    private String lastUpdate(long time) {
        return app.getString(R.string.lastupdate) + ": " + DateUtil.formatDate(time);
    }

    @Test
    public void settingsRowsOpenTheRecorderSettingsAndTheOfflineDatabaseAndChooseTheCountry() {
        CommonSetting settings = settings();
        settings.findViewById(R.id.setting_recorder).performClick();
        // The recorder screen is checked by class name string only.
        assertEquals("com.jalnotia.callerid.start.RecordSetting",
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.setting_offline).performClick();
        assertEquals(OfflineDatabaseActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // The chooser lays out its rows; the user scrolls to a country and taps its row.
        settings.findViewById(R.id.setting_country).performClick();
        // The country chooser's list inside the dialog that the country row opened.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_country);
        // Idling lets the list lay out its rows before it is searched and scrolled.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getCount(); i++) {
            if ("United Kingdom".equals(((EZCountryCode) list.getAdapter().getItem(i)).getCountry_name())) {
                // Scrolls so the United Kingdom row becomes the first visible child; that is why
                // child 0 is tapped below.
                list.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).findViewById(R.id.ripple_bg).performClick();
        // Tapping that row stores 44 as the current country code and updates the name on the
        // settings row.
        assertEquals("44", CountryUtil.getCurrentCountry(app).getCountry_code());
        assertEquals("United Kingdom", text(settings, R.id.setting_country_name));
    }

    @Test
    public void anUpdateStoresTheServersNumbersForTheSearchAndShowsTheNewDate() {
        OfflineDatabaseActivity screen = offlineScreen();
        assertEquals(lastUpdate(OLD), text(screen, R.id.tv_offline_date));
        screen.findViewById(R.id.fl_update).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the update, the label is built from the current time instead of OLD.
        assertEquals(lastUpdate(System.currentTimeMillis()), text(screen, R.id.tv_offline_date));

        // Without the network, the search answers from the offline database.
        shadowOf(network).setActiveNetworkInfo(null);
        // Built without an intent, directly rather than through MainActivity.
        EZSearchNumberActivity search = Robolectric.buildActivity(EZSearchNumberActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_search_number)).setText("415 555 0123");
        // No looper idle follows: the offline answer is already on screen right after the click.
        search.findViewById(R.id.fl_search).performClick();
        // The same name and area the server gives for this number, now read from the stored
        // offline data.
        assertEquals("Bayside Pharmacy", text(search, R.id.tv_result_name));
        assertEquals("San Francisco CA", text(search, R.id.tv_result_area));
    }

    @Test
    public void offlineTheUpdateShowsAToastAndRecordsNothing() throws Exception {
        OfflineDatabaseActivity screen = offlineScreen();
        // The network is removed before the click, so the update is refused and nothing is
        // downloaded.
        shadowOf(network).setActiveNetworkInfo(null);
        screen.findViewById(R.id.fl_update).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.search_desc), ShadowToast.getTextOfLatestToast());
        assertEquals(OLD, AppPrefs.getLastUpdateTime(app));
        // The number the update would have stored is absent from the repository.
        assertNull(ContactRepository.getInstance().findByNumber("4155550123"));
    }

    @Test
    public void aFailedCheckIsNotRecordedAsAnUpdate() throws Exception {
        OfflineDatabaseActivity screen = offlineScreen();
        // Kept so the finally block can restore it, even if the click throws, before any other
        // test runs.
        ProxySelector normal = ProxySelector.getDefault();
        // The server can't be reached: every connection goes through a port where nothing listens.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every URI is sent through an HTTP proxy at localhost port 1, so each connection
                // attempt fails.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            screen.findViewById(R.id.fl_update).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Restored before the assertions, so a failing assertion cannot leave the dead proxy
            // in place.
            ProxySelector.setDefault(normal);
        }
        // No animation is left on the update icon once the check has failed.
        assertNull(screen.findViewById(R.id.iv_update).getAnimation());
        assertEquals(lastUpdate(OLD), text(screen, R.id.tv_offline_date));
        // The stored time also stays OLD, matching the unchanged label.
        assertEquals(OLD, AppPrefs.getLastUpdateTime(app));
    }
}

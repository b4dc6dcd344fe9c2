package com.jalnotia.callerid;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.callerid.db.ContactRepository;
import com.jalnotia.callerid.db.HistoryRepository;
import com.jalnotia.callerid.model.EZSearchContacts;
import com.jalnotia.callerid.mvc.controller.EZSearchNumberActivity;
import com.jalnotia.callerid.mvc.controller.MainActivity;
import com.jalnotia.callerid.util.AppPrefs;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Searching a number from the search tab, and the search history. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * The Robolectric application; the preferences, string lookups and content resolver calls all
     * go through it.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Before
    public void home() {
        // AsyncTask bodies now run on the thread that executes them, so background search work has
        // finished once the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // With the guide marked done, MainActivity no longer starts the first-run guide and
        // finishes on setup (see StartTest); the float tip is switched off as well.
        AppPrefs.setGuideDone(app);
        AppPrefs.setShowFloatTip(app, false);
        // commit() writes synchronously, so the country code is stored before MainActivity is
        // built and reads it.
        app.getSharedPreferences("sharekey", Context.MODE_PRIVATE).edit().putString("country_code", "1").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns the search screen after one search; each call adds an entry to MainActivity's
     * history when the number is accepted.
     */
    private EZSearchNumberActivity search(String number) {
        main.findViewById(R.id.home_input_layout).performClick();
        // The started intent is not launched by Robolectric, so the screen is built from it by
        // hand to keep its extras.
        Intent intent = shadowOf(main).getNextStartedActivity();
        EZSearchNumberActivity screen = Robolectric.buildActivity(EZSearchNumberActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_search_number)).setText(number);
        screen.findViewById(R.id.fl_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Looked up again on each call, so it always reflects the list after the latest search or
     * delete.
     */
    private ListView history() {
        return (ListView) main.findViewById(R.id.list_search_his);
    }

    @Test
    public void serverAnswersGoOnScreenAndIntoTheHistory() {
        // The dashed form 415-555-0123 still gets the server's answer for that number.
        EZSearchNumberActivity known = search("415-555-0123");
        assertEquals("Bayside Pharmacy", text(known, R.id.tv_result_name));
        assertEquals("Pacific Telephone", text(known, R.id.tv_result_operator));
        assertEquals("San Francisco CA", text(known, R.id.tv_result_area));

        EZSearchNumberActivity unknown = search("2025550100");
        assertEquals(app.getString(R.string.contact_unknown), text(unknown, R.id.tv_result_name));

        // Two searches give two rows, newest first: position 0 is 2025550100 and position 1 is the
        // earlier pharmacy lookup.
        assertEquals(2, history().getAdapter().getCount());
        // Passing null as the convert view makes the adapter build a fresh row, which is read
        // directly.
        View newest = history().getAdapter().getView(0, null, history());
        assertEquals("2025550100", ((TextView) newest.findViewById(R.id.tv_row_number)).getText().toString());
        View older = history().getAdapter().getView(1, null, history());
        assertEquals("Bayside Pharmacy", ((TextView) older.findViewById(R.id.tv_row_name)).getText().toString());

        main.findViewById(R.id.lib_delete_his).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, history().getAdapter().getCount());
        // Once the history is emptied, iv_map is shown in its place.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_map).getVisibility());
    }

    @Test
    public void anEmptyNumberIsRefused() throws Exception {
        // A whitespace-only number is refused: a toast appears, the result layout stays hidden and
        // nothing is written to the history.
        EZSearchNumberActivity screen = search("  ");
        assertEquals(app.getString(R.string.invalid_nubmer), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_search_result).getVisibility());
        assertTrue(HistoryRepository.getInstance().getAllHistory().isEmpty());
    }

    @Test
    public void theCacheAnswersBeforeTheServer() throws Exception {
        // A cached entry marked as searched, for the same number the server answers with Bayside
        // Pharmacy; the search shows Cached Name instead.
        EZSearchContacts cached = new EZSearchContacts();
        cached.setOld_tel_number("4155550123");
        cached.setName("Cached Name");
        cached.setSearched(true);
        ContactRepository.getInstance().save(cached);
        assertEquals("Cached Name", text(search("4155550123"), R.id.tv_result_name));
    }

    @Test
    public void aContactIsAnsweredByItsName() {
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        ContentValues raw = new ContentValues();
        // The new raw contact's id is the last path segment of the URI that insert returns.
        long id = Long.parseLong(app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, raw).getLastPathSegment());
        ContentValues phone = new ContentValues();
        phone.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        // The phone row and the name row both carry the raw contact id, which links them into one
        // contact.
        phone.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "4155550123");
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, phone);
        ContentValues name = new ContentValues();
        name.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        name.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        name.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, "Aunt May");
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, name);

        EZSearchNumberActivity screen = search("4155550123");
        assertEquals("Aunt May", text(screen, R.id.tv_result_name));
        // The status line reports that the answer came from the contacts.
        assertEquals(app.getString(R.string.search_in_contacts), text(screen, R.id.tv_search_status));
    }
}

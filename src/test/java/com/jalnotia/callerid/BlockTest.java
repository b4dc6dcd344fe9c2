/*
 * Robolectric tests of the home screen's block tab: typing a number, picking one from the call log
 * or contacts, custom prefixes, and the list of refused calls. setUp starts TestServer, runs
 * AsyncTasks inline and puts CallLogStandIn in place of the call log. It also sets the guide and
 * float-tip preferences before any activity starts. settle pumps the main looper and sleeps in
 * turns so work on other threads can post its results. page builds a fresh MainActivity and clicks
 * its tabs until the wanted fragment is visible. save fills in and confirms the add dialog, and
 * each test then checks the outcome through BlackListDao.
 */
package com.jalnotia.callerid;

import android.content.ContentValues;
import android.content.Context;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.callerid.intercept.AddCustomNumActivity;
import com.jalnotia.callerid.mvc.controller.MainActivity;
import com.jalnotia.callerid.mvc.controller.block.BlockedFragment;
import com.jalnotia.callerid.util.AppPrefs;
import com.jalnotia.callerid.util.BlackListDao;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The block tab: adding numbers (typed, from the call log, from contacts, custom) and the blocked calls. */
@RunWith(RobolectricTestRunner.class)
public class BlockTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Reads the same blacklist store the app writes, so checks see what the screens saved.
     */
    private BlackListDao dao;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // AsyncTasks run at once on the calling thread, so their results are in place when the
        // call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registering the provider again in each test creates a new in-memory table, so every test
        // starts with an empty call log.
        Robolectric.setupContentProvider(CallLogStandIn.class, CallLog.AUTHORITY);
        AppPrefs.setGuideDone(app);
        AppPrefs.setShowFloatTip(app, false);
        dao = new BlackListDao(app);
    }

    /** Lets background work (query threads, posted results) run. */
    static void settle() throws InterruptedException {
        // Twenty rounds of 25 ms looper time and a 10 ms real sleep give about 500 ms of
        // main-looper time and about 200 ms of wall time for background threads to post their
        // results.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** The home screen's page of the given type. */
    static <T extends Fragment> T page(Class<T> type) throws InterruptedException {
        // A new activity on each call, so a later page call reloads its lists from the stores
        // instead of reusing views already built.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tabs);
        // Clicks each tab in order, including one already shown, and settles before checking. It
        // returns the first fragment of the type whose user-visible hint is set.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).performClick();
            settle();
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getUserVisibleHint()) {
                    return type.cast(f);
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " page");
    }

    /** The add dialog that is showing: fills in the number and saves. */
    private static void save(BlockedFragment block, String number) throws InterruptedException {
        settle();
        DialogFragment shown = null;
        // When several dialog fragments are attached, the last one in the manager's list is used.
        for (Fragment f : block.getFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                shown = (DialogFragment) f;
            }
        }
        // With null, the number the picker already put in the dialog is kept.
        if (number != null) {
            ((EditText) shown.getDialog().findViewById(R.id.edit_number)).setText(number);
        }
        shown.getDialog().findViewById(Dialog.ACTION_POSITIVE).performClick();
        settle();
    }

    private static ListView pickerList(int id) {
        return (ListView) ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void aTypedNumberIsBlockedAndItsRefusedCallsShow() throws Exception {
        // Two refused calls are added, but only the first number gets blocked. The list must then
        // show one row, which ties the list to blocked numbers.
        CallLogStandIn.add("2025550111", CallLog.Calls.REJECTED_TYPE, null);
        CallLogStandIn.add("2025550199", CallLog.Calls.REJECTED_TYPE, null);
        BlockedFragment block = page(BlockedFragment.class);
        assertEquals(0, ((ListView) block.getView().findViewById(R.id.lv_blocked)).getAdapter().getCount());

        block.getView().findViewById(R.id.fab_enter_number).performClick();
        // Typed with dashes and then checked in the +1 spaced form, so BlackListDao must match
        // both forms of the number.
        save(block, "202-555-0111");
        assertEquals(app.getString(R.string.blocked_to_list), ShadowToast.getTextOfLatestToast());
        assertTrue(dao.isBlocked("+1 202 555 0111"));
        assertFalse(dao.isBlocked("2025550199"));

        // A fresh page is needed because the first one's list was built before the block existed.
        ListView list = (ListView) page(BlockedFragment.class).getView().findViewById(R.id.lv_blocked);
        assertEquals(1, list.getAdapter().getCount());
        TextView number = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_row_number);
        assertEquals("2025550111", number.getText().toString());
    }

    @Test
    public void numbersArePickedFromTheCallLogAndTheContacts() throws Exception {
        CallLogStandIn.add("4155550142", CallLog.Calls.MISSED_TYPE, null);
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        ContentValues raw = new ContentValues();
        // The new raw contact's id is the last path segment of the URI that the insert returns.
        long id = Long.parseLong(app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, raw).getLastPathSegment());
        // Phone and name rows for that contact, each with its value in DATA1.
        for (String[] row : new String[][]{{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "6505550123"},
                {ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Pushy Seller"}}) {
            ContentValues data = new ContentValues();
            data.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            data.put(ContactsContract.Data.MIMETYPE, row[0]);
            data.put(ContactsContract.Data.DATA1, row[1]);
            app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, data);
        }
        BlockedFragment block = page(BlockedFragment.class);

        block.getView().findViewById(R.id.fab_from_his).performClick();
        settle();
        ListView calls = pickerList(R.id.list_addblock_logs);
        assertEquals(1, calls.getAdapter().getCount());
        calls.performItemClick(calls.getAdapter().getView(0, null, calls), 0, 0);
        // Null keeps the number that the call-log picker filled in.
        save(block, null);
        assertTrue(dao.isBlocked("4155550142"));

        block.getView().findViewById(R.id.fab_from_contacts).performClick();
        settle();
        ListView contacts = pickerList(R.id.list_addblock_contact);
        TextView name = (TextView) contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.name_blcok_item);
        assertEquals("Pushy Seller", name.getText().toString());
        // Clicks the row's name view, which the picker must treat as choosing that contact.
        contacts.performItemClick(name, 0, 0);
        save(block, null);
        assertTrue(dao.isBlocked("6505550123"));
        // The test expects the contact's entry at index 0 of findAll, saved with the contact's
        // name.
        assertEquals("Pushy Seller", dao.findAll().get(0).getName());
    }

    @Test
    public void anEmptyNumberIsRefusedAndANumberIsListedOnce() throws Exception {
        BlockedFragment block = page(BlockedFragment.class);
        block.getView().findViewById(R.id.fab_enter_number).performClick();
        // An empty number must show the invalid-number toast and store nothing.
        save(block, "");
        assertEquals(app.getString(R.string.invalid_nubmer), ShadowToast.getTextOfLatestToast());
        assertTrue(dao.findAll().isEmpty());

        // Saving the same number twice must leave a single entry.
        for (int i = 0; i < 2; i++) {
            block.getView().findViewById(R.id.fab_enter_number).performClick();
            save(block, "3125550100");
        }
        assertEquals(1, dao.findAll().size());
    }

    @Test
    public void aCustomNumberBlocksTheNumbersBeginningWithIt() throws Exception {
        BlockedFragment block = page(BlockedFragment.class);
        block.getView().findViewById(R.id.fab_custom_num).performClick();
        // The custom-number button starts AddCustomNumActivity, which is built here from the
        // intent it launched.
        AddCustomNumActivity custom = Robolectric.buildActivity(AddCustomNumActivity.class,
                shadowOf(block.getActivity()).getNextStartedActivity()).setup().get();
        EditText input = (EditText) custom.findViewById(R.id.et_custom_num);
        input.setText("+1900");
        custom.findViewById(R.id.btn_custom_add).performClick();
        // The prefix matches despite the spaces and dashes in the number, while a number with a
        // different prefix stays unblocked.
        assertTrue(dao.isBlocked("+1 900-555-0100"));
        assertFalse(dao.isBlocked("+1800-555-0100"));

        // Adding the same prefix again must be refused with a toast, and the list stays at one
        // row.
        input.setText("+1900");
        custom.findViewById(R.id.btn_custom_add).performClick();
        assertEquals(app.getString(R.string.custom_num_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ListView) custom.findViewById(R.id.lv_custom_num)).getAdapter().getCount());
    }
}

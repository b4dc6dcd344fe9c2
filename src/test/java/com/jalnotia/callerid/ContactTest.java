/*
 * Drives the contact screens end to end under Robolectric, with ContactsStandIn registered as the
 * contacts provider, so the screens' reads and writes land in its SQLite tables. Each test opens a
 * screen with open() and taps through click(). It hands the intent one screen starts for a result
 * to the next screen, then feeds that screen's result code and intent back with receiveResult, as
 * the system would. What is finally stored is checked through phones(), which lists every phone
 * row. AsyncTasks run inline and click() advances the main looper, so each assertion sees the work
 * its tap started already done.
 */
package com.jalnotia.callerid;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnotia.callerid.contact.AddContactActivity;
import com.jalnotia.callerid.contact.ContactActivity;
import com.jalnotia.callerid.contact.EditContactNameActivity;
import com.jalnotia.callerid.contact.EditContactNumberActivity;
import com.jalnotia.callerid.contact.UnknownContactActivity;
import com.jalnotia.callerid.search.CallLogBean;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contact screens and the editor, over a stand-in for the system contacts provider. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    /**
     * Resolver of the test application; store() and phones() use it, so they read and write the
     * same provider the screens use.
     */
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Registers a new provider instance for the contacts authority before each test, so no
        // rows carry over from one test to the next.
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The editor's reads and writes run in AsyncTasks: run them at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void addFromUnknownNumberScreenShowsTheSavedContact() {
        CallLogBean bean = new CallLogBean();
        bean.setNumber("5551234");
        bean.setSearch_name("Pizza Place");
        bean.setReport_count("2");
        // The unknown-number screen reads its CallLogBean from the "contact_tony" extra; the bean
        // is not marked as a contact, so the screen shows the searched name and the report count.
        UnknownContactActivity unknown = open(UnknownContactActivity.class, new Intent().putExtra("contact_tony", bean));
        assertEquals("Pizza Place", text(unknown, R.id.tv_unknown_name));
        assertEquals("Reported 2 times", text(unknown, R.id.tv_unknown_reports));

        click(unknown, R.id.btn_unknown_add);
        // The add button starts the editor for a result; its intent carries the name and number,
        // since saving without typing anything stores "Pizza Place 5551234".
        Intent add = shadowOf(unknown).getNextStartedActivityForResult().intent;
        AddContactActivity editor = open(AddContactActivity.class, add);
        click(editor, R.id.lb_edit_done);
        assertEquals(201, shadowOf(editor).getResultCode());
        assertEquals("[Pizza Place 5551234]", phones());

        // Returning result code 201 to the unknown screen makes it open the saved contact's screen
        // and finish itself.
        shadowOf(unknown).receiveResult(add, 201, null);
        ContactActivity contact = open(ContactActivity.class, shadowOf(unknown).getNextStartedActivity());
        assertEquals("Pizza Place", text(contact, R.id.tv_detail_name));
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void editNameAndNumberThroughTheEditors() {
        store("Ann Lee", "5550001");
        // bean() marks the number as a saved contact, so the contact screen looks it up in the
        // provider and shows the stored name.
        ContactActivity contact = open(ContactActivity.class, new Intent().putExtra("contact_tony", bean("5550001")));
        assertEquals("Ann Lee", text(contact, R.id.tv_detail_name));
        click(contact, R.id.btn_detail_edit);
        Intent edit = shadowOf(contact).getNextStartedActivityForResult().intent;
        AddContactActivity editor = open(AddContactActivity.class, edit);

        click(editor, R.id.lf_add_name);
        ShadowActivity.IntentForResult nameRequest = shadowOf(editor).getNextStartedActivityForResult();
        EditContactNameActivity name = open(EditContactNameActivity.class, nameRequest.intent);
        ((EditText) name.findViewById(R.id.input_name)).setText("Ann Smith");
        click(name, R.id.lb_edit_name_done);
        // The name editor's own result code and intent are passed back unchanged, so the editor
        // receives the typed name as it would from the system.
        shadowOf(editor).receiveResult(nameRequest.intent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());

        click(editor, R.id.lf_add_number);
        ShadowActivity.IntentForResult numberRequest = shadowOf(editor).getNextStartedActivityForResult();
        EditContactNumberActivity number = open(EditContactNumberActivity.class, numberRequest.intent);
        EditText input = (EditText) number.findViewById(R.id.input_number);
        // The number editor opens prefilled with the contact's current number.
        assertEquals("5550001", input.getText().toString());
        input.setText("5550002");
        click(number, R.id.lb_edit_number_done);
        shadowOf(editor).receiveResult(numberRequest.intent, shadowOf(number).getResultCode(), shadowOf(number).getResultIntent());

        click(editor, R.id.lb_edit_done);
        assertEquals("[Ann Smith 5550002]", phones());
        // The contact screen reloads from the provider once it receives the editor's result, so it
        // shows both new values.
        shadowOf(contact).receiveResult(edit, shadowOf(editor).getResultCode(), null);
        assertEquals("Ann Smith", text(contact, R.id.tv_detail_name));
        assertEquals("5550002", text(contact, R.id.tv_detail_number));
    }

    @Test
    public void deleteRemovesOnlyThatContact() {
        store("Sam Hill", "5550003");
        // Two contacts share a name and differ only by number; the remaining row shows the delete
        // acts on the raw contact behind 5550003, not on every contact with that name.
        store("Sam Hill", "5550004");
        ContactActivity contact = open(ContactActivity.class, new Intent().putExtra("contact_tony", bean("5550003")));
        click(contact, R.id.btn_detail_edit);
        Intent edit = shadowOf(contact).getNextStartedActivityForResult().intent;
        AddContactActivity editor = open(AddContactActivity.class, edit);

        click(editor, R.id.lb_edit_delete);
        // The confirm dialog is a DialogFragment added under the editor's simple class name as its
        // tag.
        DialogFragment confirm = (DialogFragment) editor.getSupportFragmentManager()
                .findFragmentByTag(AddContactActivity.class.getSimpleName());
        confirm.getDialog().findViewById(Dialog.ACTION_POSITIVE).performClick();
        // The positive button is tapped directly rather than through click(), so the looper is
        // advanced here for the delete to finish.
        idle();
        assertEquals("[Sam Hill 5550004]", phones());
        shadowOf(contact).receiveResult(edit, shadowOf(editor).getResultCode(), null);
        // After a delete, the editor's result makes the contact screen close.
        assertTrue(contact.isFinishing());
    }

    @Test
    public void emptyNameIsRefused() {
        // An insert intent carrying only Insert.PHONE opens the editor with the number filled in
        // and the name empty.
        Intent insert = new Intent(Intent.ACTION_INSERT).setClass(RuntimeEnvironment.getApplication(), AddContactActivity.class)
                .putExtra(ContactsContract.Intents.Insert.PHONE, "5550005");
        AddContactActivity editor = open(AddContactActivity.class, insert);
        assertEquals("5550005", text(editor, R.id.tv_add_contact_number));
        // Saving with no name is stopped before any write: a toast, the editor stays open and the
        // provider holds no phone row.
        click(editor, R.id.lb_edit_done);
        assertEquals(editor.getString(R.string.name_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertEquals("[]", phones());
    }

    @Test
    public void systemEditUpdatesTheContactItNames() {
        long id = store("Bo Ray", "5550006");
        // store() returns the raw contact id, and ContactsStandIn gives each contact the id of its
        // raw contact, so this URI names the stored contact.
        Intent edit = new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id))
                .setClass(RuntimeEnvironment.getApplication(), AddContactActivity.class);
        AddContactActivity editor = open(AddContactActivity.class, edit);
        assertEquals("Bo Ray", text(editor, R.id.tv_contact_name));
        click(editor, R.id.lf_add_name);
        Intent nameRequest = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The name editor is never opened: its result is faked with code 111 and the "resule_name"
        // extra, the key the editor takes the new name from, as the saved "Bo Roy" shows.
        shadowOf(editor).receiveResult(nameRequest, 111, new Intent().putExtra("resule_name", "Bo Roy"));
        click(editor, R.id.lb_edit_done);
        assertEquals("[Bo Roy 5550006]", phones());
    }

    @Test
    public void editingOneNumberKeepsTheContactsOtherNumbers() {
        long id = store("Cy Park", "5550007");
        // A second phone row on the same raw contact, so the contact has two numbers.
        ContentValues second = new ContentValues();
        second.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        second.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        second.put(Phone.NUMBER, "5550008");
        resolver.insert(ContactsContract.Data.CONTENT_URI, second);
        AddContactActivity editor = editor("5550007");
        click(editor, R.id.lf_add_number);
        Intent numberRequest = shadowOf(editor).getNextStartedActivityForResult().intent;
        // Result code 113 with the "resule_number" extra replaces only the number the editor was
        // opened for.
        shadowOf(editor).receiveResult(numberRequest, 113, new Intent().putExtra("resule_number", "5550009"));
        click(editor, R.id.lb_edit_done);
        // phones() orders rows by _id. The name row is 1, 5550007 is 2 and 5550008 is 3, so the
        // edited row listed first shows it was updated in place. A delete and re-insert would have
        // given it id 4 and listed it last.
        assertEquals("[Cy Park 5550009, Cy Park 5550008]", phones());
    }

    @Test
    public void aFailedSaveOrDeleteIsNotShownAsDone() {
        store("Di Fox", "5550010");
        // The editor is opened and has loaded the contact before the provider is swapped, so only
        // its later writes reach the failing provider.
        AddContactActivity editor = editor("5550010");
        // The phone's storage is full: the contacts provider refuses every write.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContactsStandIn() {
            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                throw new SQLiteFullException();
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                throw new SQLiteFullException();
            }
        });
        click(editor, R.id.lb_edit_done);
        // A failed update shows save_failed and leaves the editor open instead of returning a
        // result.
        assertEquals(editor.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        click(editor, R.id.lb_edit_delete);
        DialogFragment confirm = (DialogFragment) editor.getSupportFragmentManager()
                .findFragmentByTag(AddContactActivity.class.getSimpleName());
        confirm.getDialog().findViewById(Dialog.ACTION_POSITIVE).performClick();
        idle();
        // A failed delete likewise shows delete_failed and keeps the editor open.
        assertEquals(editor.getString(R.string.delete_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }

    /** The editor as the contact screen of the number opens it. */
    private static AddContactActivity editor(String number) {
        ContactActivity contact = open(ContactActivity.class, new Intent().putExtra("contact_tony", bean(number)));
        click(contact, R.id.btn_detail_edit);
        return open(AddContactActivity.class, shadowOf(contact).getNextStartedActivityForResult().intent);
    }

    /**
     * Builds the extra the contact screen reads; setContact(true) tells it the number belongs to a
     * stored contact.
     */
    private static CallLogBean bean(String number) {
        CallLogBean bean = new CallLogBean();
        bean.setNumber(number);
        bean.setContact(true);
        return bean;
    }

    /** Saves a contact as a contacts app would; returns its id. */
    private long store(String name, String number) {
        // An empty raw contact row comes first; its id, parsed from the URI the provider returns,
        // links the name row and phone row that follow.
        long id = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        // DISPLAY_NAME is the data1 column, which the phones view reads as the contact's display
        // name.
        values.put(StructuredName.DISPLAY_NAME, name);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        values.put(Phone.NUMBER, number);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        return id;
    }

    /** Every stored phone row as "name number". */
    private String phones() {
        StringBuilder all = new StringBuilder();
        // Phone.CONTENT_URI has the path /data/phones, which ContactsStandIn answers from its
        // phones view. Ordering by _id keeps rows in insertion order: no rows give "[]", and two
        // give "[A 1, B 2]".
        Cursor cursor = resolver.query(Phone.CONTENT_URI, new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone._ID);
        while (cursor.moveToNext()) {
            // A comma goes before every row but the first.
            all.append(all.length() > 0 ? ", " : "").append(cursor.getString(0)).append(' ').append(cursor.getString(1));
        }
        cursor.close();
        return "[" + all + "]";
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start, resume and visible, so its views exist
        // and are laid out before the test touches them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a view and lets the screen finish what the tap started (the editor waits 300 ms). */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        // idleFor moves the paused main looper's clock two seconds and runs every task due by
        // then, which covers delayed posts such as the editor's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}

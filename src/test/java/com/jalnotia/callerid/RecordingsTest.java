/*
 * Opens the recordings screens over calls made with RecKit.record, then drives them with clicks
 * and waits out their background loads. setUp registers ContactsStandIn for the contacts
 * authority, so the entries RecKit.contact adds are what the contacts tab sees. Some tests rewrite
 * stored columns through stored(), because the recorder stamps real times and lengths. Others
 * follow a row from the list through its long-press menu and dialogs down to the database and the
 * file on disk. The time-zone test restores the default zone in a finally block, since
 * TimeZone.setDefault is process-wide.
 */
package com.jalnotia.callerid;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnotia.callerid.callrecorder.db.RecordCallDb;
import com.jalnotia.callerid.callrecorder.model.RecordCall;
import com.jalnotia.callerid.callrecorder.ui.RecordListActivity;
import com.jalnotia.callerid.callrecorder.ui.RecorderActivity;
import com.jalnotia.callerid.callrecorder.util.AppPreferences;
import com.jalnotia.callerid.util.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Date;
import java.util.TimeZone;

import static com.jalnotia.callerid.RecKit.find;
import static com.jalnotia.callerid.RecKit.row;
import static com.jalnotia.callerid.RecKit.tapInDialog;
import static com.jalnotia.callerid.RecKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recordings screen, its unknown-numbers tab and its contacts tab. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {

    @Before
    public void setUp() throws Exception {
        RecKit.freshStores();
        RecKit.recorderOn();
        AppPreferences.setIsOpenRecordUploadTip(true);
        // Registering under ContactsContract.AUTHORITY sends both the test's inserts and the
        // screens' contact queries to ContactsStandIn.
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void unknownTabListsTheRecordingAndKeepsItsRemarkAndDeletesIt() throws Exception {
        // Asking for 8000 bytes writes the 6-byte AMR header plus 7,994 zero bytes, so the file
        // exists and the delete check below has something to remove.
        final RecordCall call = RecKit.record("2025550140", true, 8000);
        RecorderActivity screen = Robolectric.buildActivity(RecorderActivity.class).setup().visible().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.record_rv);
        waitFor(() -> row(list, "2025550140") != null);

        // The long press goes to the item's content area, which opens the menu. tapInDialog then
        // acts on whichever dialog is newest: first the menu, then the remark box.
        row(list, "2025550140").findViewById(R.id.strang_item_content_click).performLongClick();
        tapInDialog(R.id.record_long_record_click);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.remark_text)).setText("landlord");
        tapInDialog(R.id.remark_ok);
        waitFor(() -> "landlord".equals(RecordCallDb.get().selectDataByNumber("2025550140").get(0).getRemark()));
        assertNotNull(find(list, "landlord"));

        row(list, "2025550140").findViewById(R.id.strang_item_content_click).performLongClick();
        tapInDialog(R.id.record_long_delete_click);
        tapInDialog(R.id.ok);
        // Deleting must clear both the database row and the audio file, so the wait polls both
        // until they hold.
        waitFor(() -> RecordCallDb.get().selectRecording(100).isEmpty() && !new File(call.getFilepath()).exists());
        assertNull(row(list, "2025550140"));
    }

    @Test
    public void contactsTabCountsEachContactsRecordingsAndOpensThem() throws Exception {
        RecKit.contact("Ann Lee", "2025550150");
        // Two recordings of one number, one incoming and one outgoing, both count toward the
        // contact.
        RecKit.record("2025550150", true, 8000);
        RecKit.record("2025550150", false, 8000);
        RecorderActivity screen = Robolectric.buildActivity(RecorderActivity.class).setup().visible().get();
        screen.findViewById(R.id.recorder_tab_contacts).performClick();
        final View contacts = screen.findViewById(R.id.recorder_pager);
        waitFor(() -> find(contacts, "Ann Lee") != null);
        // The name's TextView sits two levels below the clickable contact row, so two getParent
        // calls reach that row.
        View annRow = (View) find(contacts, "Ann Lee").getParent().getParent();
        assertEquals("2", ((TextView) annRow.findViewById(R.id.contact_record_count)).getText().toString());

        annRow.performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        RecordListActivity recordings = Robolectric.buildActivity(RecordListActivity.class, open).setup().visible().get();
        final RecyclerView rows = (RecyclerView) recordings.findViewById(R.id.record_list_rv);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("Ann Lee", ((TextView) recordings.findViewById(R.id.record_list_title)).getText().toString());
        // With the number saved as a contact, its rows answer to selectRecording(101) and none to
        // 100, the value the unknown-number tests query with.
        assertFalse(RecordCallDb.get().selectRecording(101).isEmpty());
        assertTrue(RecordCallDb.get().selectRecording(100).isEmpty());
    }

    /** Sets a stored column of a recording (the recorder stamps the real time and length). */
    private static void stored(RecordCall call, String column, long value) {
        // Opens the recorder's database by name and updates it directly. Matching on the file path
        // picks out this recording's row.
        SQLiteDatabase db = RecKit.app().openOrCreateDatabase("RecordCallDb", Context.MODE_PRIVATE, null);
        db.execSQL("UPDATE RecordCall SET " + column + " = ? WHERE filepath = ?", new Object[]{value, call.getFilepath()});
        db.close();
    }

    @Test
    public void rowsShowTheCallsLengthInAHalfHourTimeZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Asia/Kolkata is 5 hours 30 minutes from UTC. A length formatted as a clock time in the
        // default zone would come out 30 minutes off and fail the checks.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            // 95,000 ms is 95 seconds, shown as 01:35. 3,725,000 ms is 3,725 seconds, which must
            // show as 62:05, with the minutes running past 60 and no hour field.
            stored(RecKit.record("2025550141", true, 8000), "timespan", 95000);
            stored(RecKit.record("2025550142", true, 8000), "timespan", 3725000);
            RecorderActivity screen = Robolectric.buildActivity(RecorderActivity.class).setup().visible().get();
            final RecyclerView list = (RecyclerView) screen.findViewById(R.id.record_rv);
            waitFor(() -> row(list, "2025550141") != null && row(list, "2025550142") != null);
            assertNotNull(find(row(list, "2025550141"), "01:35"));
            assertNotNull(find(row(list, "2025550142"), "62:05"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void stickyDateFollowsTheRowsScrolledTo() throws Exception {
        // 3 × 86,400,000 ms puts these rows three days before now.
        long old = System.currentTimeMillis() - 3 * 86400000L;
        for (int i = 0; i < 12; i++) {
            RecordCall call = RecKit.record("20255502" + (10 + i), true, 8000);
            // Only the rows for i from 0 to 8 are backdated, which leaves three with today's time.
            if (i < 9) {
                stored(call, "starttime", old);
            }
        }
        RecorderActivity screen = Robolectric.buildActivity(RecorderActivity.class).setup().visible().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.record_rv);
        waitFor(() -> list.getChildCount() > 1);
        LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
        // With nine old rows and three new ones, positions 3 to 8 are old whichever way the list
        // is sorted by time. Stopping once the first visible position reaches 5 therefore lands on
        // an old row. The 100 steps of 20 pixels bound the scroll.
        for (int i = 0; i < 100 && rows.findFirstVisibleItemPosition() < 5; i++) {
            list.scrollBy(0, 20);
        }
        assertEquals(DateUtil.formatCallLogDate(new Date(old)),
                ((TextView) screen.findViewById(R.id.tv_filter)).getText().toString());
    }

    @Test
    public void aLongPressOnARecordingOpensItsMenuAlone() throws Exception {
        RecKit.record("2025550160", true, 8000);
        // Opens the per-number list directly through the number extra; it is the same screen the
        // contacts tab starts.
        Intent open = new Intent(RecKit.app(), RecordListActivity.class).putExtra("number", "2025550160");
        RecordListActivity recordings = Robolectric.buildActivity(RecordListActivity.class, open).setup().visible().get();
        final RecyclerView rows = (RecyclerView) recordings.findViewById(R.id.record_list_rv);
        waitFor(() -> rows.getChildCount() == 1);
        // RecKit.longPress holds a real touch past the long-press timeout, so the item's own touch
        // handling decides what opens, unlike performLongClick.
        RecKit.longPress(rows.getChildAt(0).findViewById(R.id.strang_item_content_click));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.record_long_delete_click));
        // No toast was shown, so the press produced the menu and nothing else.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}

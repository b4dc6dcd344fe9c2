/*
 * Exercises the missed-call card for a number not in the contacts, against the server started by
 * TestServer and a cached search result. setUp seeds the cache with one comment for a random
 * number and opens the card for it. Tests then tap the card's buttons and check the block list,
 * the local report record, the comment list and, through searched(), what the server now holds.
 * AsyncTasks run inline, and the main looper is idled after taps that post work.
 */
package com.jalnotia.callerid;

import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotia.callerid.db.ContactRepository;
import com.jalnotia.callerid.dialog.DialogToRate;
import com.jalnotia.callerid.model.EZSearchContacts;
import com.jalnotia.callerid.mvc.controller.MissedCallActivity;
import com.jalnotia.callerid.numbersearch.SearchDetailClient;
import com.jalnotia.callerid.util.AppPrefs;
import com.jalnotia.callerid.util.BlackListDao;
import com.jalnotia.callerid.util.CallPrefs;
import com.jalnotia.callerid.util.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The missed-call card of an unknown number: report and block, comment. */
@RunWith(RobolectricTestRunner.class)
public class MissedCallTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The number under test, drawn afresh by each run of setUp.
     */
    private String number;
    private MissedCallActivity card;
    /**
     * Kept so a test can deliver a new intent to the same card instance.
     */
    private ActivityController<MissedCallActivity> shown;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Stores the dialing code under the same "sharekey" preferences the first-run guide writes
        // it to.
        app.getSharedPreferences("sharekey", Context.MODE_PRIVATE).edit().putString("country_code", "1").commit();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2a9c");
        // The phone's own number, the comments' author.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("2025550100");
        // nextInt(89999) gives 0 to 89998, so the last five digits run from 10000 to 99998 and the
        // number always has ten digits, for example 7025510000.
        number = "70255" + (10000 + new Random().nextInt(89999));
        EZSearchContacts cached = new EZSearchContacts();
        cached.setOld_tel_number(number);
        // Marked as already searched with one comment in soft_comments, which is why the card
        // opens listing exactly one comment.
        cached.setSearched(true);
        cached.setSoft_comments("[{\"id\":\"7\",\"tel_number\":\"" + number + "\",\"author\":\"\",\"create_time\":\"2024-05-01 10:00:00\","
                + "\"content\":\"Robocall about a car warranty\",\"audit\":\"\",\"inform\":\"\"}]");
        ContactRepository.getInstance().save(cached);
        // The card takes the number to show from the "number" extra.
        shown = Robolectric.buildActivity(MissedCallActivity.class,
                new Intent(app, MissedCallActivity.class).putExtra("number", number)).setup();
        card = shown.get();
    }

    private RecyclerView comments() {
        RecyclerView list = (RecyclerView) card.findViewById(R.id.lv_comments);
        // Measuring and laying out at 1000 by 1000 makes the list create its child views; a
        // RecyclerView with no layout pass has no children for getChildAt(0) to return.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    /** What the server now answers to a search for the number. */
    private JSONObject searched() throws Exception {
        // A one-slot array lets the callback hand back the reply, since a lambda can only capture
        // effectively final locals.
        final String[] reply = new String[1];
        SearchDetailClient.searchDetail(app, number, 0, 1, result -> reply[0] = result);
        // The callback runs through the main looper, so it is idled before the reply is read.
        shadowOf(Looper.getMainLooper()).idle();
        return new JSONObject(reply[0]);
    }

    @Test
    public void spamIsReportedAndBlockedAndACommentIsSent() throws Exception {
        assertEquals(number, ((TextView) card.findViewById(R.id.tv_number_name)).getText().toString());
        assertEquals(1, comments().getAdapter().getItemCount());
        // The user has not reported the comment: its report button shows the plain icon.
        ImageView report = (ImageView) comments().getChildAt(0).findViewById(R.id.lib_report_comment);
        assertEquals(R.drawable.report, shadowOf(report.getDrawable()).getCreatedFromResId());

        // One spam tap does three things: it blocks the number, records the report locally and
        // reports it to the server, which then labels the number "Spam".
        card.findViewById(R.id.btn_spam).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new BlackListDao(app).isBlocked(number));
        assertTrue(Utils.checkReport(number));
        assertEquals("Spam", searched().getString("type_label"));

        EditText input = (EditText) card.findViewById(R.id.et_comment);
        input.requestFocus();
        input.setText("Asked for my bank details");
        card.findViewById(R.id.btn_comment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The posted comment joins the cached one in the list and is also stored on the server.
        assertEquals(2, comments().getAdapter().getItemCount());
        assertTrue(searched().getString("soft_comments").contains("Asked for my bank details"));
    }

    @Test
    public void aSecondMissedCallShowsItsNumberOnTheOpenCard() {
        // The card is single-task: the system hands the open one the second call's intent.
        shown.newIntent(new Intent(app, MissedCallActivity.class).putExtra("number", "2025550188"));
        // Runs the work the new intent posts before the shown number is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2025550188", ((TextView) card.findViewById(R.id.tv_number_name)).getText().toString());
    }

    @Test
    public void aLongOrSecondCommentIsRefused() {
        EditText input = (EditText) card.findViewById(R.id.et_comment);
        input.requestFocus();
        // A string of 141 'x' characters, refused with comments_long, so the length limit lies
        // below 141.
        input.setText(new String(new char[141]).replace('\0', 'x'));
        card.findViewById(R.id.btn_comment).performClick();
        assertEquals(app.getString(R.string.comments_long), ShadowToast.getTextOfLatestToast());

        input.setText("Sales call");
        card.findViewById(R.id.btn_comment).performClick();
        // After the first accepted comment, a second one from the same phone is refused with
        // commented. The list then holds only the cached comment and "Sales call".
        shadowOf(Looper.getMainLooper()).idle();
        input.setText("Sales call again");
        card.findViewById(R.id.btn_comment).performClick();
        assertEquals(app.getString(R.string.commented), ShadowToast.getTextOfLatestToast());
        assertEquals(2, comments().getAdapter().getItemCount());
    }

    @Test
    public void closingTheCardAsksForARatingOnce() {
        // A spam name count of 1 and the overlay permission are set beforehand, and closing the
        // card then offers the rating dialog.
        CallPrefs.setSpamNameCount(1);
        ShadowSettings.setCanDrawOverlays(true);
        card.findViewById(R.id.ib_close).performClick();
        // Closing shows a popup window; tapping tv_delete_contact in it finishes the card and
        // opens DialogToRate.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_delete_contact).performClick();
        assertTrue(card.isFinishing());
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof DialogToRate);
        rate.findViewById(R.id.tv_accept).performClick();
        // Accepting clears the show-rate flag, so the rating dialog is not offered again, and
        // opens the app's store page through a market URI.
        assertFalse(AppPrefs.isShowRate(app));
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }
}

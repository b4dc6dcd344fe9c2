/*
 * Robolectric tests that drive RecorderActivity's list rows and dialogs while the TestServer
 * process runs, then check the upload flag stored in RecordCallDb and the latest toast. setUp
 * gives each test fresh stores, a new ANDROID_ID, country code "1" in the sharekey preferences,
 * and AsyncTasks that run on the calling thread. spamCall saves a contact labelled Spam before
 * recording a number, and the tests that use it wait for the spam section's views before tapping.
 */
package com.jalnotia.callerid;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalnotia.callerid.callrecorder.db.RecordCallDb;
import com.jalnotia.callerid.callrecorder.model.RecordCall;
import com.jalnotia.callerid.callrecorder.ui.RecorderActivity;
import com.jalnotia.callerid.callrecorder.uploadrecord.UploadRecorder;
import com.jalnotia.callerid.callrecorder.util.AppPreferences;
import com.jalnotia.callerid.db.ContactRepository;
import com.jalnotia.callerid.model.EZSearchContacts;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.UUID;

import static com.jalnotia.callerid.RecKit.app;
import static com.jalnotia.callerid.RecKit.row;
import static com.jalnotia.callerid.RecKit.tapInDialog;
import static com.jalnotia.callerid.RecKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Uploading recordings of spam calls to the server, one or the batch, and what refuses them. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /**
     * Kept so tearDown can restore it: setUp replaces the process-wide map with a wrapper, and
     * without the restore the AMR rule would stay for later test classes in the same JVM.
     */
    private static final FileNameMap JDK_MIME = URLConnection.getFileNameMap();

    @BeforeClass
    public static void server() throws Exception {
        // Runs once per class; start returns at once when its process or a listener on the port
        // already exists, so later classes share one server.
        TestServer.start();
    }

    @Before
    public void setUp() throws Exception {
        RecKit.freshStores();
        RecKit.recorderOn();
        AppPreferences.setIsOpenRecordUploadTip(true);
        // Each AsyncTask's work then runs on the thread that starts it, so an upload begun by a
        // tap has run by the time the tap returns; batchThatCannotGoOnOffersUploadAllAgain asserts
        // right after tapInDialog without waiting.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app().getSharedPreferences("sharekey", Context.MODE_PRIVATE).edit().putString("country_code", "1").commit();
        // Each test is a user of its own on the shared server.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
        // The phone's MIME map knows AMR files (the JDK's does not).
        URLConnection.setFileNameMap(name -> name.endsWith(".amr") ? "audio/amr" : JDK_MIME.getContentTypeFor(name));
    }

    @After
    public void tearDown() {
        URLConnection.setFileNameMap(JDK_MIME);
    }

    /** A recorded call from a number the search knows as spam. */
    private static RecordCall spamCall(String number) throws Exception {
        // The contact goes into ContactRepository before the recording and before the caller
        // builds the activity, so it is present whenever the list is loaded.
        EZSearchContacts known = new EZSearchContacts();
        known.setOld_tel_number(number);
        known.setType_label("Spam");
        ContactRepository.getInstance().save(known);
        return RecKit.record(number, true, 8000);
    }

    private static int uploaded(String number) {
        // get(0) throws when no row is stored for the number, so every caller records the number
        // first; the tests read 1 as uploaded and 0 as not yet.
        return RecordCallDb.get().selectDataByNumber(number).get(0).getIsupload();
    }

    @Test
    public void oneRecordingReachesTheServerAndIsMarkedUploaded() throws Exception {
        RecKit.record("2025550160", true, 8000);
        RecorderActivity screen = Robolectric.buildActivity(RecorderActivity.class).setup().visible().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.record_rv);
        waitFor(() -> row(list, "2025550160") != null);

        row(list, "2025550160").findViewById(R.id.strang_item_upload).performClick();
        // The upload click opens a dialog, and the upload is expected only after its confirm view
        // is tapped.
        tapInDialog(R.id.record_upload_dialog_confirm_fl);
        waitFor(() -> uploaded("2025550160") == 1);
        assertEquals(app().getString(R.string.Upload_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void spamCardUploadsItsRecordingsInOneBatch() throws Exception {
        spamCall("2025550171");
        spamCall("2025550172");
        RecorderActivity screen = Robolectric.buildActivity(RecorderActivity.class).setup().visible().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.record_rv);
        waitFor(() -> list.findViewById(R.id.fl_upload_all) != null);

        list.findViewById(R.id.fl_upload_all).performClick();
        tapInDialog(R.id.record_upload_dialog_confirm_fl);
        // Both numbers of the batch must be marked before the spam upload view is expected to
        // leave the list.
        waitFor(() -> uploaded("2025550171") == 1 && uploaded("2025550172") == 1);
        waitFor(() -> list.findViewById(R.id.spam_upload_fl) == null);
        assertEquals(app().getString(R.string.Upload_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void batchThatCannotGoOnOffersUploadAllAgain() throws Exception {
        spamCall("2025550175");
        RecorderActivity screen = Robolectric.buildActivity(RecorderActivity.class).setup().visible().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.record_rv);
        waitFor(() -> list.findViewById(R.id.fl_upload_all) != null);
        // With no active network the confirm must upload nothing: a search_desc toast,
        // fl_upload_all still visible for another try, and the flag still 0.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        list.findViewById(R.id.fl_upload_all).performClick();
        tapInDialog(R.id.record_upload_dialog_confirm_fl);
        // No waitFor here, so the toast must already be showing when tapInDialog returns.
        assertEquals(app().getString(R.string.search_desc), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, list.findViewById(R.id.fl_upload_all).getVisibility());
        assertEquals(0, uploaded("2025550175"));
    }

    @Test
    public void refusedUploadsSayWhy() throws Exception {
        AppPreferences.setIsShowUploadTipDialog(true);
        RecorderActivity screen = Robolectric.buildActivity(RecorderActivity.class).setup().get();
        RecordCall first = RecKit.record("2025550181", true, 8000);
        // Marks the first recording of 2025550181 uploaded, so starting the second one of the same
        // number must give the already-uploaded refusal.
        RecordCallDb.get().updateUploadedData(first.getFilepath());
        UploadRecorder.startUpload(screen, RecKit.record("2025550181", false, 8000));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app().getString(R.string.Upload_failed_number_has_been_uploaded), ShadowToast.getTextOfLatestToast());

        // For i from 0 to 8 this records and marks 2025550190 to 2025550198; with 2025550181 that
        // makes ten uploaded, so the start for 2025550199 must hit the per-day limit message.
        for (int i = 0; i < 9; i++) {
            RecordCallDb.get().updateUploadedData(RecKit.record("20255501" + (90 + i), true, 8000).getFilepath());
        }
        // Clears the first refusal so the waitFor below returns only on the toast of the second
        // start.
        ShadowToast.reset();
        UploadRecorder.startUpload(screen, RecKit.record("2025550199", true, 8000));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app().getString(R.string.Upload_failed_each_user_uploads_up_to_10_times_per_day),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressOpensTheMenuAndNotThePlayer() throws Exception {
        spamCall("2025550176");
        RecKit.record("2025550177", true, 8000);
        RecorderActivity screen = Robolectric.buildActivity(RecorderActivity.class).setup().visible().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.record_rv);
        waitFor(() -> list.findViewById(R.id.lv_spamcalls) != null && row(list, "2025550177") != null);

        // One row inside the spam list and one plain row; each long press must open the menu with
        // the delete item and no toast, and the dialog is dismissed before the next row.
        for (View row : new View[]{row(list.findViewById(R.id.lv_spamcalls), "2025550176"), row(list, "2025550177")}) {
            RecKit.longPress(row.findViewById(R.id.strang_item_content_click));
            assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.record_long_delete_click));
            assertNull(ShadowToast.getTextOfLatestToast());
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void uploadMoreDialogComesOnceAfterAnUpload() throws Exception {
        spamCall("2025550178");
        spamCall("2025550179");
        ActivityController<RecorderActivity> controller = Robolectric.buildActivity(RecorderActivity.class).setup().visible();
        final RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.record_rv);
        waitFor(() -> list.findViewById(R.id.lv_spamcalls) != null);

        // Long-pressing the first content view in the spam list opens the menu; its upload item
        // leads to the confirm dialog.
        list.findViewById(R.id.lv_spamcalls).findViewById(R.id.strang_item_content_click).performLongClick();
        tapInDialog(R.id.record_long_upload_click);
        tapInDialog(R.id.record_upload_dialog_confirm_fl);
        // After the upload a dialog holding fl_upload must appear; it is closed through
        // lb_ad_close.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.fl_upload) != null);
        tapInDialog(R.id.lb_ad_close);
        android.app.Dialog closed = ShadowDialog.getLatestDialog();

        RecKit.record("2025550180", true, 8000);
        // Pause and resume with a new recording present; once its row shows, the latest dialog
        // must still be the one closed above.
        controller.pause().resume();
        waitFor(() -> row(list, "2025550180") != null);
        assertSame(closed, ShadowDialog.getLatestDialog());
    }
}

/*
 * Drives the recorder settings screen and the screens it opens. Robolectric builds each activity,
 * and clicks stand in for taps. Each test reaches its state through the UI, then checks what
 * landed in AppPreferences, the custom-number store or the audio-source store, reopening or
 * re-reading to show the choice persisted. Lists that load off the main thread are polled with
 * RecKit.waitFor rather than checked at once. The last test reaches into the photo cache by
 * reflection to see how it weighs entries.
 */
package com.jalnotia.callerid;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.LruCache;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.jalnotia.callerid.callrecorder.db.CustomRecordDb;
import com.jalnotia.callerid.callrecorder.db.RecorderConfigurationDb;
import com.jalnotia.callerid.callrecorder.lrccache.IconLruCache;
import com.jalnotia.callerid.callrecorder.model.AudioSourceInfo;
import com.jalnotia.callerid.callrecorder.ui.CustomActivity;
import com.jalnotia.callerid.callrecorder.ui.RecordProblemActivity;
import com.jalnotia.callerid.callrecorder.util.AppPreferences;
import com.jalnotia.callerid.start.RecordSetting;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static com.jalnotia.callerid.RecKit.app;
import static com.jalnotia.callerid.RecKit.find;
import static com.jalnotia.callerid.RecKit.row;
import static com.jalnotia.callerid.RecKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recorder settings, the custom list and the recording problems. */
@RunWith(RobolectricTestRunner.class)
public class RecordSettingTest {

    @Before
    public void setUp() throws Exception {
        // The stores are static singletons; clearing them makes this test's fresh application open
        // its own databases instead of reusing the previous test's.
        RecKit.freshStores();
    }

    private static RecordSetting open() {
        // setup() runs create, start and resume, and visible() attaches the window, so clicks and
        // popup windows behave as on a device.
        return Robolectric.buildActivity(RecordSetting.class).setup().visible().get();
    }

    @Test
    public void switchModeAndCallChoicesPersist() {
        RecordSetting screen = open();
        // Nothing in this class grants RECORD_AUDIO, so switching the recorder on also shows the
        // microphone explanation counted below.
        screen.findViewById(R.id.setting_record_fl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppPreferences.getIsOpenRecorder());
        // Turning it on without the microphone explains once why it is needed.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // The tip row opens the mode popup. Its popuwindow_layout_nd entry is the choice stored as
        // record mode 1, which is asserted after the reopen.
        screen.findViewById(R.id.setting_record_tip_ll).performClick();
        PopupWindow modes = shadowOf(app()).getLatestPopupWindow();
        modes.getContentView().findViewById(R.id.popuwindow_layout_nd).performClick();
        // The taps go to the rows around the checkboxes. The reopened screen must show unknown off
        // and contact on, read back from storage.
        screen.findViewById(R.id.setting_diy_record_unknown_ll).performClick();
        screen.findViewById(R.id.setting_diy_record_contact_ll).performClick();

        // getShownDialogs counts every dialog since the test began, so a count still at 1 means
        // this second screen showed none.
        RecordSetting again = open();
        // Reopening the screen with the recorder on explains nothing again.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(((Switch) again.findViewById(R.id.setting_record_switch)).isChecked());
        assertEquals(View.VISIBLE, again.findViewById(R.id.setting_diy_record_ex).getVisibility());
        assertEquals(1, AppPreferences.getRecordMode());
        assertFalse(((CheckBox) again.findViewById(R.id.setting_diy_record_unknown_cb)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.setting_diy_record_contact_cb)).isChecked());
    }

    @Test
    public void customListTakesATypedNumberAndDeletesItAgain() throws Exception {
        RecordSetting settings = open();
        // The recorder is switched on in preferences after the screen is built and before the tap
        // that opens the custom list.
        AppPreferences.setIsOpenRecorder(true);
        settings.findViewById(R.id.setting_diy_record_diy_ll).performClick();
        // The started intent asks for list type 0, the same type that selectAllData(0) reads back
        // below. Building CustomActivity from this intent gives the screen that list.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(0, intent.getIntExtra("customType", -1));
        CustomActivity custom = Robolectric.buildActivity(CustomActivity.class, intent).setup().visible().get();

        custom.findViewById(R.id.fab_enter_number).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_custom_name)).setText("Plumber");
        ((EditText) dialog.findViewById(R.id.dialog_custom_number)).setText("2025550190");
        // Saving goes to CustomRecordDb and the list reloads on its own thread, so the test polls
        // for the name instead of asserting right away.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final RecyclerView list = (RecyclerView) custom.findViewById(R.id.custom_rl);
        waitFor(() -> find(list, "Plumber") != null);
        assertEquals("2025550190", CustomRecordDb.get().selectAllData(0).get(0).getPhone());

        // The long click puts the row into selection, and the delete button acts on it. The wait
        // ends only when both the store and the shown list no longer hold the entry.
        row(list, "Plumber").performLongClick();
        custom.findViewById(R.id.custom_select_delete).performClick();
        waitFor(() -> CustomRecordDb.get().selectAllData(0).isEmpty() && find(list, "Plumber") == null);
    }

    @Test
    public void problemScreenSwitchesTheAudioSource() throws Exception {
        // The recorder is on before the settings screen is built, so the screen opens in that
        // state.
        AppPreferences.setIsOpenRecorder(true);
        RecordSetting settings = open();
        settings.findViewById(R.id.setting_configuration_fl).performClick();
        RecordProblemActivity problems = Robolectric.buildActivity(RecordProblemActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().visible().get();
        View sources = problems.findViewById(R.id.record_problem_rv);
        // row() climbs from the label to the list's direct child, so the click lands on the item
        // itself and not on its text.
        row(sources, app().getString(R.string.audio_source_call)).performClick();
        waitFor(() -> AppPreferences.getAudioSource() == MediaRecorder.AudioSource.VOICE_CALL);

        // A name no source has changes nothing: the chosen one stays chosen.
        assertFalse(RecorderConfigurationDb.get().updateDataByName("Speaker"));
        // After the rejected name, each configuration row must be selected exactly when its source
        // is VOICE_CALL.
        for (AudioSourceInfo source : RecorderConfigurationDb.get().selectConfigurationAll()) {
            assertEquals(source.getAudiosource() == MediaRecorder.AudioSource.VOICE_CALL, source.isselected());
        }
    }

    @Test
    public void contactPhotoCacheCountsEachPhotoBySize() throws Exception {
        Field field = IconLruCache.class.getDeclaredField("lruCache");
        field.setAccessible(true);
        // The cache is a shared singleton that may already hold entries, so the check is on how
        // much it grows, not on its total.
        LruCache<?, ?> cache = (LruCache<?, ?>) field.get(IconLruCache.get());
        int before = cache.size();
        Bitmap photo = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        IconLruCache.get().put("2025550191", photo);
        // The cache weighs entries in kilobytes. At 96 by 96 pixels and 4 bytes each, the photo is
        // 36,864 bytes, and 36,864 / 1024 adds 36.
        assertEquals(before + photo.getByteCount() / 1024, cache.size());
    }
}

/*
 * Calls CallRecorder.start and stop directly, checking when a call is taken and what its recording
 * row holds. setUp gives each test fresh stores, the microphone permission and the recorder
 * switched on, and each test then changes preferences to vary the case. The running MediaRecorder
 * is read out of CallRecorder by reflection and inspected through its Robolectric shadow, while
 * RecordCallDb shows the stored row.
 */
package com.jalnotia.callerid;

import android.media.MediaRecorder;

import com.jalnotia.callerid.callrecorder.db.CustomRecordDb;
import com.jalnotia.callerid.callrecorder.db.RecordCallDb;
import com.jalnotia.callerid.callrecorder.model.CustomRecord;
import com.jalnotia.callerid.callrecorder.model.RecordCall;
import com.jalnotia.callerid.callrecorder.util.AppPreferences;
import com.jalnotia.callerid.callrecorder.util.CallRecorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.lang.reflect.Field;
import java.util.List;

import static com.jalnotia.callerid.RecKit.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Calls are recorded as the recorder settings say. */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {

    @Before
    public void setUp() throws Exception {
        // The stores are reset before the recorder is switched on, so each test starts with no
        // recorded rows from earlier tests.
        RecKit.freshStores();
        RecKit.recorderOn();
    }

    /**
     * Reads the private static recorder field. It is called between start and stop, while that
     * field holds the MediaRecorder in use.
     */
    private static ShadowMediaRecorder running() throws Exception {
        Field field = CallRecorder.class.getDeclaredField("recorder");
        field.setAccessible(true);
        return shadowOf((MediaRecorder) field.get(null));
    }

    @Test
    public void recordsAnUnknownCallAsAmrWhenSwitchedOnAndNotWhenOff() throws Exception {
        // With the switch off, start returns false even though setUp granted the permission.
        AppPreferences.setIsOpenRecorder(false);
        assertFalse(CallRecorder.start(app(), "2025550101", true));

        AppPreferences.setIsOpenRecorder(true);
        assertTrue(CallRecorder.start(app(), "2025550101", true));
        ShadowMediaRecorder recorder = running();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.OutputFormat.AMR_NB, recorder.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AMR_NB, recorder.getAudioEncoder());
        // The output goes under the configured record path with an .amr name, which matches the
        // AMR_NB format and encoder checked above.
        assertTrue(recorder.getOutputPath().startsWith(AppPreferences.getRecordFilePath()));
        assertTrue(recorder.getOutputPath().endsWith(".amr"));
        CallRecorder.stop(app());

        List<RecordCall> rows = RecordCallDb.get().selectRecording(100);
        assertEquals(1, rows.size());
        assertEquals("2025550101", rows.get(0).getNumber());
        // An incoming call from an unsaved number is stored with status 110 and is not yet marked
        // for upload.
        assertEquals(110, rows.get(0).getPhonestatus());
        assertEquals(recorder.getOutputPath(), rows.get(0).getFilepath());
        assertEquals(0, rows.get(0).getIsupload());
        assertFalse(RecordCallDb.get().selectIsUploadedOrIng("2025550101"));
        // updateToUpload finds the row by its file path. After it, the number counts as uploaded
        // or uploading.
        RecordCallDb.get().updateToUpload(rows.get(0).getFilepath());
        assertTrue(RecordCallDb.get().selectIsUploadedOrIng("2025550101"));
    }

    @Test
    public void customModeRecordsListedNumbersOnly() {
        AppPreferences.setRecordMode(1);
        AppPreferences.setRecordUnknownCall(false);
        CustomRecord listed = new CustomRecord();
        // The listed number carries a country code, spaces and dashes, yet the call to 2025550112
        // below matches it, so the matching looks past that formatting.
        listed.setPhone("+1 202-555-0112");
        listed.setType(0);
        CustomRecordDb.get().addPhoneNumber(listed);

        // In custom mode with unknown-call recording off, a number missing from list type 0 is
        // refused.
        assertFalse(CallRecorder.start(app(), "2025550113", false));
        assertTrue(CallRecorder.start(app(), "2025550112", false));
        CallRecorder.stop(app());
        // This call was outgoing, and its row carries 111, where the incoming call in the first
        // test got 110.
        assertEquals(111, RecordCallDb.get().selectRecording(100).get(0).getPhonestatus());

        // Turning on unknown-call recording lets the unlisted number through while mode 1 stays
        // set.
        AppPreferences.setRecordUnknownCall(true);
        assertTrue(CallRecorder.start(app(), "2025550113", false));
        CallRecorder.stop(app());
    }
}

package com.jalnotia.callerid;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnotia.callerid.callrecorder.db.CustomRecordDb;
import com.jalnotia.callerid.callrecorder.db.RecordCallDb;
import com.jalnotia.callerid.callrecorder.db.RecorderConfigurationDb;
import com.jalnotia.callerid.callrecorder.model.RecordCall;
import com.jalnotia.callerid.callrecorder.util.AppPreferences;
import com.jalnotia.callerid.callrecorder.util.CallRecorder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the recorder tests share: a recorded call, waiting for the screens' threads, finding views. */
final class RecKit {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The recorder's stores are process-wide singletons over the app's databases: each test's
     * fresh app gets fresh ones.
     */
    static void freshStores() throws Exception {
        for (Object[] store : new Object[][]{{RecordCallDb.class, "recordCallDb"},
                {CustomRecordDb.class, "customRecordDb"}, {RecorderConfigurationDb.class, "configurationDb"}}) {
            Field field = ((Class<?>) store[0]).getDeclaredField((String) store[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** The recorder on, the microphone allowed. */
    static void recorderOn() {
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AppPreferences.setIsOpenRecorder(true);
    }

    /**
     * A call recorded by the app's recorder; the file then gets the given number of bytes of AMR
     * (the shadow MediaRecorder writes nothing). Returns the stored row.
     */
    static RecordCall record(String number, boolean incoming, int bytes) throws Exception {
        if (!CallRecorder.start(app(), number, incoming)) {
            fail("not recorded: " + number);
        }
        CallRecorder.stop(app());
        List<RecordCall> rows = RecordCallDb.get().selectDataByNumber(number);
        RecordCall row = rows.get(0);
        FileOutputStream out = new FileOutputStream(row.getFilepath());
        out.write("#!AMR\n".getBytes("US-ASCII"));
        out.write(new byte[bytes - 6]);
        out.close();
        return row;
    }

    /** A contact with this name and number in the stand-in contacts provider. */
    static void contact(String name, String number) {
        Uri raw = app().getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
        long id = Long.parseLong(raw.getLastPathSegment());
        ContentValues nameRow = new ContentValues();
        nameRow.put("raw_contact_id", id);
        nameRow.put("mimetype", StructuredName.CONTENT_ITEM_TYPE);
        nameRow.put("data1", name);
        app().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, nameRow);
        ContentValues phoneRow = new ContentValues();
        phoneRow.put("raw_contact_id", id);
        phoneRow.put("mimetype", Phone.CONTENT_ITEM_TYPE);
        phoneRow.put("data1", number);
        app().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, phoneRow);
    }

    /** Runs the main thread until the condition holds (the screens load on their own threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("waited in vain");
    }

    /** The shown view whose text is this, or null. */
    static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row (a list item) that holds this text. */
    static View row(View list, String text) {
        View v = find(list, text);
        while (v != null && v.getParent() != list) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the view with this id in the dialog shown last. */
    static void tapInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the view with a finger past the long-press time, then lifts it. */
    static void longPress(View view) {
        long down = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}

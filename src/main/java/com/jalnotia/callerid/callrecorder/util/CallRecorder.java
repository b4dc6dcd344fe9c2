package com.jalnotia.callerid.callrecorder.util;

import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.telephony.PhoneNumberUtils;

import com.jalnotia.callerid.callrecorder.CheckAudioPermission;
import com.jalnotia.callerid.callrecorder.db.CustomRecordDb;
import com.jalnotia.callerid.callrecorder.db.RecordCallDb;
import com.jalnotia.callerid.callrecorder.model.CustomRecord;
import com.jalnotia.callerid.callrecorder.model.RecordCall;
import com.jalnotia.callerid.db.ContactRepository;
import com.jalnotia.callerid.model.EZSearchContacts;
import com.jalnotia.callerid.util.AppUtils;
import com.jalnotia.callerid.util.LogUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Records calls as the recorder settings say: the call service calls start when a call is
 * answered and stop when it ends. The recording is an AMR file under
 * AppPreferences.getRecordFilePath(), kept as a RecordCall row.
 */
public class CallRecorder {

    private static MediaRecorder recorder;
    private static RecordCall current;

    /**
     * Starts recording the call with this number if the settings want it; returns whether it
     * records. A call being recorded already is left as it is.
     */
    public static synchronized boolean start(Context context, String number, boolean isIncoming) {
        if (recorder != null || number == null || number.length() == 0 || !shouldRecord(context, number)) {
            return false;
        }
        long now = System.currentTimeMillis();
        File dir = new File(AppPreferences.getRecordFilePath());
        dir.mkdirs();
        String digits = AppUtils.parseNumber(number).replaceAll("[^0-9+]", "");
        String fileName = digits + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date(now)) + ".amr";
        File file = new File(dir, fileName);
        MediaRecorder mr = new MediaRecorder();
        try {
            mr.setAudioSource(AppPreferences.getAudioSource());
            mr.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mr.setOutputFile(file.getAbsolutePath());
            mr.prepare();
            mr.start();
        } catch (Exception e) {
            if (LogUtil.enabled)
                LogUtil.log("recorder", "recording not started: " + e);
            mr.release();
            file.delete();
            return false;
        }
        String name = contactName(context, number);
        RecordCall call = new RecordCall();
        call.setNumber(number);
        call.setName(name);
        call.setNumbertype(name == null ? 100 : 101);
        call.setPhonestatus(isIncoming ? 110 : 111);
        call.setStarttime(now);
        call.setFilepath(file.getAbsolutePath());
        call.setFilename(fileName);
        recorder = mr;
        current = call;
        return true;
    }

    /** Ends the recording if it is of this number's call; returns whether it was. */
    public static synchronized boolean stop(Context context, String number) {
        if (current == null || !current.getNumber().equals(number)) {
            return false;
        }
        stop(context);
        return true;
    }

    /** Ends the recording, if one runs, and stores it; the recordings screen reloads. */
    public static synchronized void stop(Context context) {
        if (recorder == null) {
            return;
        }
        MediaRecorder mr = recorder;
        RecordCall call = current;
        recorder = null;
        current = null;
        boolean stopped = true;
        try {
            mr.stop();
        } catch (RuntimeException e) {
            // Stopped before any sound was written: there is no recording.
            stopped = false;
        }
        mr.release();
        File file = new File(call.getFilepath());
        if (!stopped) {
            file.delete();
            return;
        }
        call.setTimespan(System.currentTimeMillis() - call.getStarttime());
        call.setFilesizestring(String.format(Locale.ENGLISH, "%.1fKB", file.length() / 1024f));
        try {
            EZSearchContacts known = ContactRepository.getInstance().findByNumber(call.getNumber());
            if (known != null && isHarassLabel(known.getType_label())) {
                call.setHarassstatus(121);
                call.setPhoneType(known.getType_label());
            }
        } catch (Exception e) {
            if (LogUtil.enabled)
                LogUtil.log("recorder", "no search result for the recording: " + e);
        }
        RecordCallDb.get().addRecordCall(call);
        Intent update = new Intent("updateview");
        update.setPackage(context.getPackageName());
        context.sendBroadcast(update);
    }

    private static boolean isHarassLabel(String label) {
        return "Scam".equalsIgnoreCase(label) || "Spam".equalsIgnoreCase(label)
                || "Telemarketing".equalsIgnoreCase(label);
    }

    /** The number's name in the contacts; null when it has none or the contacts may not be read. */
    private static String contactName(Context context, String number) {
        try {
            return AppUtils.getContactName(context, number);
        } catch (SecurityException e) {
            return null;
        }
    }

    /** The settings' answer for a call with this number. */
    static boolean shouldRecord(Context context, String number) {
        if (!AppPreferences.getIsOpenRecorder() || !CheckAudioPermission.isAudioPermission()) {
            return false;
        }
        if (AppPreferences.getRecordMode() == 0) {
            return true;
        }
        boolean contact = contactName(context, number) != null;
        if (contact ? AppPreferences.getRecordContactCall() : AppPreferences.getRecordUnknownCall()) {
            return true;
        }
        List<CustomRecord> custom = CustomRecordDb.get().selectAllData(0);
        if (custom != null) {
            for (CustomRecord record : custom) {
                if (PhoneNumberUtils.compare(number, record.getPhone())) {
                    return true;
                }
            }
        }
        return false;
    }
}

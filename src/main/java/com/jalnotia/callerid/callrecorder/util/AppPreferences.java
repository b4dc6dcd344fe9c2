package com.jalnotia.callerid.callrecorder.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaRecorder;

import com.jalnotia.callerid.callrecorder.CheckAudioPermission;
import com.jalnotia.callerid.main.EZCallApplication;

import java.io.File;

/**
 * The call recorder's settings and its one-time tips, in the app's "sharekey" preferences.
 */
public class AppPreferences {

    private static SharedPreferences prefs() {
        return EZCallApplication.getInstance().getSharedPreferences("sharekey", Context.MODE_PRIVATE);
    }

    private static void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /** The recorder's main switch. */
    public static boolean getIsOpenRecorder() {
        return prefs().getBoolean("record_open", false);
    }

    public static void setIsOpenRecorder(boolean open) {
        put("record_open", open);
    }

    /** Whether the recorder may record: the user has allowed the microphone. */
    public static boolean getIsOpenRecorderGuide() {
        return CheckAudioPermission.isAudioPermission();
    }

    /** 0: record every call; 1: custom (unknown numbers, contacts, the custom list, as chosen). */
    public static int getRecordMode() {
        return prefs().getInt("record_mode", 0);
    }

    public static void setRecordMode(int mode) {
        prefs().edit().putInt("record_mode", mode).apply();
    }

    public static boolean getRecordUnknownCall() {
        return prefs().getBoolean("record_unknown", true);
    }

    public static void setRecordUnknownCall(boolean record) {
        put("record_unknown", record);
    }

    public static boolean getRecordContactCall() {
        return prefs().getBoolean("record_contact", false);
    }

    public static void setRecordContactCall(boolean record) {
        put("record_contact", record);
    }

    /** The MediaRecorder.AudioSource the recorder uses. */
    public static int getAudioSource() {
        return prefs().getInt("record_audio_source", MediaRecorder.AudioSource.MIC);
    }

    public static void setAudioSource(int source) {
        prefs().edit().putInt("record_audio_source", source).apply();
    }

    /** The folder the recordings are written to (the app's own folder on the shared storage). */
    public static String getRecordFilePath() {
        Context app = EZCallApplication.getInstance();
        File dir = app.getExternalFilesDir("CallRecorder");
        if (dir == null) {
            dir = new File(app.getFilesDir(), "CallRecorder");
        }
        return dir.getAbsolutePath();
    }

    /** Whether the tip card above the recordings was dismissed. */
    public static boolean getIsOpenRecordTip() {
        return prefs().getBoolean("record_tip_closed", false);
    }

    public static void setIsOpenRecordTip(boolean closed) {
        put("record_tip_closed", closed);
    }

    /** Whether the card offering to upload the spam recordings may show. */
    public static boolean getShowSpam() {
        return prefs().getBoolean("record_show_spam", true);
    }

    public static void setShowSpam(boolean show) {
        put("record_show_spam", show);
    }

    /** Whether the bubble pointing at the upload button has shown. */
    public static boolean getIsOpenRecordUploadTip() {
        return prefs().getBoolean("record_upload_tip_shown", false);
    }

    public static void setIsOpenRecordUploadTip(boolean shown) {
        put("record_upload_tip_shown", shown);
    }

    /** true: the user chose not to see the upload dialog again. */
    public static boolean getIsShowUploadTipDialog() {
        return prefs().getBoolean("record_upload_dialog_off", false);
    }

    public static void setIsShowUploadTipDialog(boolean off) {
        put("record_upload_dialog_off", off);
    }
}

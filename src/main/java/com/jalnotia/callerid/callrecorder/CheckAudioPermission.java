/*
 * Checks microphone access in two ways. One asks the runtime permission system through the
 * application instance; the other builds a real AudioRecord from the public static settings and
 * starts and stops it. These settings are shared mutable state, so a caller that changes any of
 * them also changes the probe. Each probe also overwrites bufferSizeInBytes.
 */
package com.jalnotia.callerid.callrecorder;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.support.v4.content.ContextCompat;

import com.jalnotia.callerid.main.EZCallApplication;

public class CheckAudioPermission {
    public static int audioSource = MediaRecorder.AudioSource.MIC;
    public static int sampleRateInHz = 44100;
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT; //量化位数
    /**
     * Holds the minimum buffer size from the last isHasPermission call, and 0 until the first
     * call.
     */
    public static  int bufferSizeInBytes = 0;
    /**
     * Returns true only when checkSelfPermission reports PERMISSION_GRANTED for RECORD_AUDIO.
     */
    public static boolean isAudioPermission() {
        if (ContextCompat.checkSelfPermission(EZCallApplication.getInstance(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Opens, starts, stops and releases an AudioRecord with the static settings. Returns false
     * when any step throws; the AudioRecord is released either way.
     */
    public static boolean isHasPermission() {
        AudioRecord audioRecord = null;
        try {
            bufferSizeInBytes = 0;
            bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz,
                    channelConfig, audioFormat);
            audioRecord = new AudioRecord(audioSource, sampleRateInHz,
                    channelConfig, audioFormat, bufferSizeInBytes);
            // startRecording throws IllegalStateException when the AudioRecord did not initialise,
            // for example when the microphone cannot be opened, so reaching stop means capture
            // really started.
            audioRecord.startRecording();
            audioRecord.stop();
        }  catch (Exception e) {
            e.getMessage();
            return false;
        } finally {
            if (audioRecord != null) {
                audioRecord.release();
            }
        }
        return  true;
    }
}

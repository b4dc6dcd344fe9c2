/*
 * Seeds RecorderConfigurationDb once with four MediaRecorder audio sources and their display
 * names. The source AppPreferences currently holds is marked as in use.
 */
package com.jalnotia.callerid.callrecorder.util;

import android.content.Context;
import android.media.MediaRecorder;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.callrecorder.db.RecorderConfigurationDb;
import com.jalnotia.callerid.callrecorder.model.AudioSourceInfo;
import com.jalnotia.callerid.main.EZCallApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio sources offered on the recording-problems screen.
 */
public class AudioSourceConfiguration {

    /** Stores the choices once, the one in use (AppPreferences.getAudioSource) marked. */
    public static void initConfiguration() {
        List<AudioSourceInfo> stored = RecorderConfigurationDb.get().selectConfigurationAll();
        // Any stored row, even a single one, skips the seeding, so a later change of the
        // preference does not re-mark rows here.
        if (stored != null && !stored.isEmpty()) {
            return;
        }
        Context app = EZCallApplication.getInstance();
        // Parallel to names: index i pairs a source with its label, so both arrays must keep the
        // same order and length.
        int[] sources = {MediaRecorder.AudioSource.MIC, MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                MediaRecorder.AudioSource.VOICE_RECOGNITION, MediaRecorder.AudioSource.VOICE_CALL};
        int[] names = {R.string.audio_source_mic, R.string.audio_source_communication,
                R.string.audio_source_recognition, R.string.audio_source_call};
        int inUse = AppPreferences.getAudioSource();
        List<AudioSourceInfo> list = new ArrayList<AudioSourceInfo>();
        for (int i = 0; i < sources.length; i++) {
            // If the preference holds a source outside these four, no row is marked.
            list.add(new AudioSourceInfo(app.getString(names[i]), sources[i], sources[i] == inUse));
        }
        RecorderConfigurationDb.get().addAudioSourceInfo(list);
    }
}

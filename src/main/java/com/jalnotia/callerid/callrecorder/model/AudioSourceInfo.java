package com.jalnotia.callerid.callrecorder.model;

import com.lidroid.xutils.db.annotation.Table;

/**
 * An audio source the recorder can use (RecorderConfigurationDb): its shown name, its
 * MediaRecorder.AudioSource value, and whether it is the one in use.
 */
@Table(name = "AudioSourceInfo")
public class AudioSourceInfo {

    private int id;
    private String showname;
    private int audiosource;
    private boolean isselected;

    public AudioSourceInfo() {
    }

    public AudioSourceInfo(String showname, int audiosource, boolean isselected) {
        this.showname = showname;
        this.audiosource = audiosource;
        this.isselected = isselected;
    }

    public String getShowname() {
        return showname;
    }

    public int getAudiosource() {
        return audiosource;
    }

    public boolean isselected() {
        return isselected;
    }

    public void setIsselected(boolean isselected) {
        this.isselected = isselected;
    }
}

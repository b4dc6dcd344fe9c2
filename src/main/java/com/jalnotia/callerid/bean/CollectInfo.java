/*
 * Carries one number and four per-number flags as strings, set through the setters and read back
 * through the getters. It holds no logic and checks nothing, so any string, null included, can be
 * stored.
 */
package com.jalnotia.callerid.bean;

/**
 * What the user did with a number, sent to the server (CollectInfoUploader): each flag "1" or "0".
 */
public class CollectInfo {

    private String number;
    /**
     * The flags are Strings, not booleans, so each one must be set explicitly; a flag that was
     * never set stays null.
     */
    private String user_blocked;
    private String user_commented;
    private String user_reported;
    private String user_upload_recording;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getUser_blocked() {
        return user_blocked;
    }

    public void setUser_blocked(String user_blocked) {
        this.user_blocked = user_blocked;
    }

    public String getUser_commented() {
        return user_commented;
    }

    public void setUser_commented(String user_commented) {
        this.user_commented = user_commented;
    }

    public String getUser_reported() {
        return user_reported;
    }

    public void setUser_reported(String user_reported) {
        this.user_reported = user_reported;
    }

    public String getUser_upload_recording() {
        return user_upload_recording;
    }

    public void setUser_upload_recording(String user_upload_recording) {
        this.user_upload_recording = user_upload_recording;
    }

}

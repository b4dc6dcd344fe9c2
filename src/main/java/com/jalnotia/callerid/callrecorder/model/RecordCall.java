/*
 * Holds one recorded call's stored columns plus four display-only fields that the xUtils table
 * mapping skips through @Transient. Apart from getShowName, every method is a plain accessor with
 * no conversion or checks, and uploaddate has a setter only. The stored fields come from whoever
 * saves the recording. The transient ones are never read back from the table, so a loader must
 * fill them before a list binds them, as ContactRecordAdapter does with recordcount.
 */
package com.jalnotia.callerid.callrecorder.model;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

/**
 * One recorded call (RecordCallDb). numbertype: 100 unknown number, 101 contact; phonestatus: 110
 * incoming, 111 outgoing; harassstatus 121: the number is known as scam, spam or telemarketing
 * (phoneType holds that label); isupload: 0 not uploaded, 1 uploaded (on uploaddate, yyyy-MM-dd),
 * 2 waiting to be uploaded again. Rows with the numbers "tip" and "spam_list" are only the list's
 * cards and are never stored.
 */
@Table(name = "RecordCall")
public class RecordCall {

    private int id;
    private String number;
    private String name;
    private int numbertype;
    private int phonestatus;
    private long starttime;
    /** The call's length in milliseconds. */
    private long timespan;
    private String filepath;
    private String filename;
    /**
     * The size is stored already formatted as text; nothing here computes it from the file.
     */
    private String filesizestring;
    private int harassstatus;
    private String phoneType;
    private int isupload;
    private String uploaddate;
    private String remark;

    // Shown only, set when a list is loaded.
    @Transient
    private String recordtime;
    @Transient
    private String recordtimems;
    /**
     * The display form of timespan; this class does no formatting, so it stays null until a loader
     * sets it.
     */
    @Transient
    private String timespanstring;
    /**
     * The number of recordings for this number, shown by ContactRecordAdapter's count view.
     */
    @Transient
    private int recordcount;

    /** The contact's name when there is one, else the number. */
    public String getShowName() {
        // An empty name also falls back, so a name of "" with the number "123" shows "123". With
        // no name and a null number, the result is null.
        return name != null && name.length() > 0 ? name : number;
    }

    /**
     * Card rows carry "tip" or "spam_list" here instead of a real number, so code that acts on the
     * number has to tell them apart.
     */
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumbertype() {
        return numbertype;
    }

    public void setNumbertype(int numbertype) {
        this.numbertype = numbertype;
    }

    public int getPhonestatus() {
        return phonestatus;
    }

    public void setPhonestatus(int phonestatus) {
        this.phonestatus = phonestatus;
    }

    public long getStarttime() {
        return starttime;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public long getTimespan() {
        return timespan;
    }

    public void setTimespan(long timespan) {
        this.timespan = timespan;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilesizestring() {
        return filesizestring;
    }

    public void setFilesizestring(String filesizestring) {
        this.filesizestring = filesizestring;
    }

    public int getHarassstatus() {
        return harassstatus;
    }

    public void setHarassstatus(int harassstatus) {
        this.harassstatus = harassstatus;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public int getIsupload() {
        return isupload;
    }

    public void setIsupload(int isupload) {
        this.isupload = isupload;
    }

    /**
     * The date is written only through this setter; this class offers no getter for it.
     */
    public void setUploaddate(String uploaddate) {
        this.uploaddate = uploaddate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Transient, so a row read back from the table has null here until the loader sets it again.
     */
    public String getRecordtime() {
        return recordtime;
    }

    public void setRecordtime(String recordtime) {
        this.recordtime = recordtime;
    }

    public String getRecordtimems() {
        return recordtimems;
    }

    public void setRecordtimems(String recordtimems) {
        this.recordtimems = recordtimems;
    }

    public String getTimespanstring() {
        return timespanstring;
    }

    public void setTimespanstring(String timespanstring) {
        this.timespanstring = timespanstring;
    }

    /**
     * Transient, so it is never saved and reads 0 on a freshly loaded row until it is set.
     */
    public int getRecordcount() {
        return recordcount;
    }

    public void setRecordcount(int recordcount) {
        this.recordcount = recordcount;
    }
}

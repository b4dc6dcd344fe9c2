/*
 * Plain record of one searched number with its id and time, set and read through accessors with no
 * logic of their own.
 */
package com.jalnotia.callerid.bean;

/**
 * A number the user searched, kept for the search history.
 */
public class SearchHis {

    private int id;
    private String number;
    private long time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}

package com.jalnotia.callerid.bean;

/**
 * What the user has done with a number (EZCallApplication.dbNumber): commented on it, and the category
 * it was reported as (Scam, Spam or Telemarketing; null while not reported).
 */
public class NumberContent {

    private int id;
    private String number;
    private boolean is_comments;
    private String report_type;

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

    public boolean isIs_comments() {
        return is_comments;
    }

    public void setIs_comments(boolean is_comments) {
        this.is_comments = is_comments;
    }

    public String getReport_type() {
        return report_type;
    }

    public void setReport_type(String report_type) {
        this.report_type = report_type;
    }

}

/*
 * A plain, mutable holder of one caller's search data, with a getter and a setter for each of its
 * sixteen fields and no logic beyond toString. Nothing links or checks the fields, so a caller
 * sets what it knows and the rest stay null, 0 or false.
 */
package com.jalnotia.callerid.search;

/**
 * What the app knows of a caller's number, for the in-call screen and the missed-call card.
 * date is 1 for a missed call.
 */
public class EZSearchResult {

    /**
     * The text fields are null until set, and nothing here keeps number, tel_number and
     * old_tel_number consistent with each other.
     */
    private String number;
    private String name;
    private String address;
    private String website;
    private String icon;
    private String type;
    private String type_label;
    private String t_p;
    private String tel_number;
    private String old_tel_number;
    private String soft_comments;
    private String location;
    /**
     * report_count is an int here but a String in CallLogBean, so moving the value between the two
     * needs a conversion, which fails on text that isn't a number.
     */
    private int report_count;
    /**
     * Stays 0, the default, until setDate is called; the class gives no meaning to any value other
     * than 1.
     */
    private int date;
    private boolean contact;
    private boolean isSpam;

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType_label() {
        return type_label;
    }

    public void setType_label(String type_label) {
        this.type_label = type_label;
    }

    public String getT_p() {
        return t_p;
    }

    public void setT_p(String t_p) {
        this.t_p = t_p;
    }

    public String getTel_number() {
        return tel_number;
    }

    public void setTel_number(String tel_number) {
        this.tel_number = tel_number;
    }

    public String getOld_tel_number() {
        return old_tel_number;
    }

    public void setOld_tel_number(String old_tel_number) {
        this.old_tel_number = old_tel_number;
    }

    public String getSoft_comments() {
        return soft_comments;
    }

    public void setSoft_comments(String soft_comments) {
        this.soft_comments = soft_comments;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getReport_count() {
        return report_count;
    }

    public void setReport_count(int report_count) {
        this.report_count = report_count;
    }

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public boolean isContact() {
        return contact;
    }

    public void setContact(boolean contact) {
        this.contact = contact;
    }

    public boolean isSpam() {
        return isSpam;
    }

    /**
     * The setter is named setIsSpam while the getter is isSpam, so code that looks up the pair by
     * name has to use these exact names.
     */
    public void setIsSpam(boolean isSpam) {
        this.isSpam = isSpam;
    }

    /**
     * Leaves out address, website, icon, location and the other fields, so it is not a full dump;
     * a null name prints as "null".
     */
    @Override
    public String toString() {
        return "EZSearchResult{number=" + number + ", name=" + name + ", type_label=" + type_label
                + ", report_count=" + report_count + ", date=" + date + ", contact=" + contact + "}";
    }
}

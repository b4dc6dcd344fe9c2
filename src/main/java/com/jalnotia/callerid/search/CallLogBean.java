/*
 * A mutable holder of one number's display data that can travel between components as a Parcel:
 * setters fill it, getters read it, and writeToParcel together with the Parcel constructor flatten
 * it to a sequence of values and rebuild it. A Parcel carries no field names, so the write and the
 * read must list the fields in the same order and as the same kinds. A field added to the class
 * needs a write and a read at the same place in each.
 */
package com.jalnotia.callerid.search;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * One number as the lists and screens show it: a call-log row or a contact, with what the app
 * knows of the number from the search (name, type label, report count, area, operator).
 */
public class CallLogBean implements Parcelable {
    /**
     * Every text field, report_count and date included, is kept as a String, so the bean does no
     * parsing and holds whatever text it was given; each stays null until set.
     */
    private String name;
    private String number;
    private String address;
    private String website;
    private String avatar;
    private String search_type;
    private String type_label;
    private String t_p;
    private String tel_number;
    private String report_count;
    private String tempId;
    private String photo_id;
    private String numberlabel;
    private String date;
    private String belong_area;
    private String search_name;
    private String old_tel_number;
    private String format_tel_number;
    private String operator;
    private String fb_avatar;
    private String type_tags;
    private String name_tags;
    private String comment_tags;
    private String country;
    private String search_time;
    private String logTime;
    private String type_label_name;
    private String subtype;
    private String subtype_cc;
    private String keyword;
    private String parsed_number;
    private String contact_name;
    /**
     * Under the no-argument constructor the ints start at 0 and the booleans at false; nothing
     * here marks 0 as unset, so an unset id can't be told apart from an id of 0.
     */
    private int id;
    private int type;
    private int raw_contact_id;
    private int faild_error_log;
    private boolean searched;
    private boolean contact;
    /**
     * lookuri and befor_date are the only fields that are neither String nor primitive, and each
     * needs its own encoding in the parcel.
     */
    private Uri lookuri;
    private Date befor_date;

    /**
     * Leaves every field at its default; a caller fills the bean through the setters.
     */
    public CallLogBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSearch_type() {
        return search_type;
    }

    public void setSearch_type(String search_type) {
        this.search_type = search_type;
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

    public String getReport_count() {
        return report_count;
    }

    public void setReport_count(String report_count) {
        this.report_count = report_count;
    }

    public String getTempId() {
        return tempId;
    }

    public void setTempId(String tempId) {
        this.tempId = tempId;
    }

    public String getPhoto_id() {
        return photo_id;
    }

    public void setPhoto_id(String photo_id) {
        this.photo_id = photo_id;
    }

    public String getNumberlabel() {
        return numberlabel;
    }

    public void setNumberlabel(String numberlabel) {
        this.numberlabel = numberlabel;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getBelong_area() {
        return belong_area;
    }

    public void setBelong_area(String belong_area) {
        this.belong_area = belong_area;
    }

    public String getSearch_name() {
        return search_name;
    }

    public void setSearch_name(String search_name) {
        this.search_name = search_name;
    }

    public String getOld_tel_number() {
        return old_tel_number;
    }

    public void setOld_tel_number(String old_tel_number) {
        this.old_tel_number = old_tel_number;
    }

    public String getFormat_tel_number() {
        return format_tel_number;
    }

    public void setFormat_tel_number(String format_tel_number) {
        this.format_tel_number = format_tel_number;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getFb_avatar() {
        return fb_avatar;
    }

    public void setFb_avatar(String fb_avatar) {
        this.fb_avatar = fb_avatar;
    }

    public String getType_tags() {
        return type_tags;
    }

    public void setType_tags(String type_tags) {
        this.type_tags = type_tags;
    }

    public String getName_tags() {
        return name_tags;
    }

    public void setName_tags(String name_tags) {
        this.name_tags = name_tags;
    }

    public String getComment_tags() {
        return comment_tags;
    }

    public void setComment_tags(String comment_tags) {
        this.comment_tags = comment_tags;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getSearch_time() {
        return search_time;
    }

    public void setSearch_time(String search_time) {
        this.search_time = search_time;
    }

    public String getLogTime() {
        return logTime;
    }

    public void setLogTime(String logTime) {
        this.logTime = logTime;
    }

    public String getType_label_name() {
        return type_label_name;
    }

    public void setType_label_name(String type_label_name) {
        this.type_label_name = type_label_name;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getSubtype_cc() {
        return subtype_cc;
    }

    public void setSubtype_cc(String subtype_cc) {
        this.subtype_cc = subtype_cc;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setParsed_number(String parsed_number) {
        this.parsed_number = parsed_number;
    }

    public String getContact_name() {
        return contact_name;
    }

    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRaw_contact_id() {
        return raw_contact_id;
    }

    public void setRaw_contact_id(int raw_contact_id) {
        this.raw_contact_id = raw_contact_id;
    }

    public int getFaild_error_log() {
        return faild_error_log;
    }

    public void setFaild_error_log(int faild_error_log) {
        this.faild_error_log = faild_error_log;
    }

    public boolean isSearched() {
        return searched;
    }

    public void setSearched(boolean searched) {
        this.searched = searched;
    }

    public boolean isContact() {
        return contact;
    }

    public void setContact(boolean contact) {
        this.contact = contact;
    }

    public void setLookuri(Uri lookuri) {
        this.lookuri = lookuri;
    }

    public void setBefor_date(Date befor_date) {
        this.befor_date = befor_date;
    }

    /**
     * Prints only name, number, type_label and report_count, so two beans that differ in any other
     * field print alike; a null field prints as "null".
     */
    @Override
    public String toString() {
        return "CallLogBean{name=" + name + ", number=" + number + ", type_label=" + type_label
                + ", report_count=" + report_count + "}";
    }

    /**
     * 0, because the parcel carries only strings, ints, a long and a Uri, and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields as a flat sequence; CallLogBean(Parcel) reads them back purely by
     * position, so a write added or moved here without the same change there shifts every later
     * read onto the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString gives null back, so unset text fields survive
        // the round trip.
        dest.writeString(name);
        dest.writeString(number);
        dest.writeString(address);
        dest.writeString(website);
        dest.writeString(avatar);
        dest.writeString(search_type);
        dest.writeString(type_label);
        dest.writeString(t_p);
        dest.writeString(tel_number);
        dest.writeString(report_count);
        dest.writeString(tempId);
        dest.writeString(photo_id);
        dest.writeString(numberlabel);
        dest.writeString(date);
        dest.writeString(belong_area);
        dest.writeString(search_name);
        dest.writeString(old_tel_number);
        dest.writeString(format_tel_number);
        dest.writeString(operator);
        dest.writeString(fb_avatar);
        dest.writeString(type_tags);
        dest.writeString(name_tags);
        dest.writeString(comment_tags);
        dest.writeString(country);
        dest.writeString(search_time);
        dest.writeString(logTime);
        dest.writeString(type_label_name);
        dest.writeString(subtype);
        dest.writeString(subtype_cc);
        dest.writeString(keyword);
        dest.writeString(parsed_number);
        dest.writeString(contact_name);
        // The four ints follow the 32 strings and must be read with readInt at the same position.
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeInt(raw_contact_id);
        dest.writeInt(faild_error_log);
        // Each boolean travels as an int, 1 for true and 0 for false.
        dest.writeInt(searched ? 1 : 0);
        dest.writeInt(contact ? 1 : 0);
        // The Uri is written with its class name so readParcelable can rebuild it; a null Uri is
        // written as a null marker and read back as null.
        dest.writeParcelable(lookuri, flags);
        // A Date is sent as its milliseconds, with -1 standing for no date: a date at 1500 ms
        // writes 1500, a null date writes -1.
        dest.writeLong(befor_date == null ? -1 : befor_date.getTime());
    }

    /**
     * Rebuilds a bean from a parcel made by writeToParcel, reading in exactly the order written;
     * it is protected, so code outside the package goes through CREATOR.
     */
    protected CallLogBean(Parcel in) {
        name = in.readString();
        number = in.readString();
        address = in.readString();
        website = in.readString();
        avatar = in.readString();
        search_type = in.readString();
        type_label = in.readString();
        t_p = in.readString();
        tel_number = in.readString();
        report_count = in.readString();
        tempId = in.readString();
        photo_id = in.readString();
        numberlabel = in.readString();
        date = in.readString();
        belong_area = in.readString();
        search_name = in.readString();
        old_tel_number = in.readString();
        format_tel_number = in.readString();
        operator = in.readString();
        fb_avatar = in.readString();
        type_tags = in.readString();
        name_tags = in.readString();
        comment_tags = in.readString();
        country = in.readString();
        search_time = in.readString();
        logTime = in.readString();
        type_label_name = in.readString();
        subtype = in.readString();
        subtype_cc = in.readString();
        keyword = in.readString();
        parsed_number = in.readString();
        contact_name = in.readString();
        id = in.readInt();
        type = in.readInt();
        raw_contact_id = in.readInt();
        faild_error_log = in.readInt();
        // Only 1 reads back as true; any other int gives false, matching the 1/0 written above.
        searched = in.readInt() == 1;
        contact = in.readInt() == 1;
        // Uri's class loader is passed so the parcel can find the Uri class and its creator when
        // it rebuilds lookuri.
        lookuri = in.readParcelable(Uri.class.getClassLoader());
        long time = in.readLong();
        // Reverses the rule above: -1 gives null, and any other value gives a Date at that many
        // milliseconds, so 1500 comes back as a Date at 1500 ms after the epoch.
        befor_date = time == -1 ? null : new Date(time);
    }

    /**
     * Android looks up this public static CREATOR field to rebuild a CallLogBean from a parcel or
     * an Intent extra; without it, unparcelling the bean fails.
     */
    public static final Creator<CallLogBean> CREATOR = new Creator<CallLogBean>() {
        @Override
        public CallLogBean createFromParcel(Parcel in) {
            return new CallLogBean(in);
        }

        @Override
        public CallLogBean[] newArray(int size) {
            // Returns an array of nulls of the requested size, which the framework fills when it
            // reads a typed array of beans.
            return new CallLogBean[size];
        }
    };
}

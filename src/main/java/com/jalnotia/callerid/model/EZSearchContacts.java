/*
 * A plain bean with no logic of its own. Every field has a getter and a setter, except
 * e164_tel_number and cc, which have setters only. Readers go through
 * ContactRepository.findByNumber. The search screen trusts a cached instance only when searched is
 * true, while the missed-call card uses whatever instance it finds.
 */
package com.jalnotia.callerid.model;

/**
 * What the app knows of a searched number, as the server answered it: the search cache
 * (EZCallApplication.dbUtilshis), keyed by old_tel_number, the number as it was searched.
 */
public class EZSearchContacts {

    /**
     * Row id of the cached record.
     */
    private int id;
    private int faild_error_log;
    /**
     * The number exactly as it was searched; this is the lookup key, and it can differ from
     * tel_number, which holds the number the server answered with.
     */
    private String old_tel_number;
    private String tel_number;
    private String format_tel_number;
    private String e164_tel_number;
    private String cc;
    /**
     * When this is null or empty, the search screen shows its unknown-contact text; the
     * missed-call card uses it only when the number is not in the contacts.
     */
    private String name;
    private String type;
    /**
     * Passed to AppUtils.getTypeLabelName to get the label text the search screen shows.
     */
    private String type_label;
    /**
     * Kept as text. The missed-call card turns null or empty into 0 and otherwise parses it with
     * Integer.parseInt, so "12" becomes 12. A value that will not parse throws inside that card's
     * try block, and the copy stops there. The search screen hides the count for null, empty or
     * "0".
     */
    private String report_count;
    /**
     * Shown as it stands on the search screen, as is operator.
     */
    private String belong_area;
    private String operator;
    private String t_p;
    private String address;
    /**
     * Becomes the missed-call card's icon.
     */
    private String avatar;
    private String fb_avatar;
    private String type_tags;
    private String name_tags;
    private String comment_tags;
    /**
     * Copied as it stands to the missed-call card.
     */
    private String soft_comments;
    private String country;
    private String search_time;
    private String subtype;
    private String subtype_cc;
    private String keyword;
    /**
     * Set only on a record that holds a finished search. The search screen goes back to the server
     * for any cached record whose flag is still false.
     */
    private boolean searched;
    private boolean searched_buyu;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFaild_error_log() {
        return faild_error_log;
    }

    public void setFaild_error_log(int faild_error_log) {
        this.faild_error_log = faild_error_log;
    }

    public String getOld_tel_number() {
        return old_tel_number;
    }

    public void setOld_tel_number(String old_tel_number) {
        this.old_tel_number = old_tel_number;
    }

    public String getTel_number() {
        return tel_number;
    }

    public void setTel_number(String tel_number) {
        this.tel_number = tel_number;
    }

    public String getFormat_tel_number() {
        return format_tel_number;
    }

    public void setFormat_tel_number(String format_tel_number) {
        this.format_tel_number = format_tel_number;
    }

    /**
     * There are no getters for this field or for cc, so nothing in this class reads them back.
     */
    public void setE164_tel_number(String e164_tel_number) {
        this.e164_tel_number = e164_tel_number;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getReport_count() {
        return report_count;
    }

    public void setReport_count(String report_count) {
        this.report_count = report_count;
    }

    public String getBelong_area() {
        return belong_area;
    }

    public void setBelong_area(String belong_area) {
        this.belong_area = belong_area;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getT_p() {
        return t_p;
    }

    public void setT_p(String t_p) {
        this.t_p = t_p;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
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

    public String getSoft_comments() {
        return soft_comments;
    }

    public void setSoft_comments(String soft_comments) {
        this.soft_comments = soft_comments;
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

    public boolean isSearched() {
        return searched;
    }

    public void setSearched(boolean searched) {
        this.searched = searched;
    }

    public boolean isSearched_buyu() {
        return searched_buyu;
    }

    public void setSearched_buyu(boolean searched_buyu) {
        this.searched_buyu = searched_buyu;
    }
}

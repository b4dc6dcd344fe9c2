/*
 * Holds one comment's fields as the strings received, with no parsing or checks. Getters exist for
 * id, t_p, tel_number, create_time and content, while author, audit and inform have setters only,
 * so they cannot be read back through this class.
 */
package com.jalnotia.callerid.bean;

/**
 * A comment on a number, as the server sends it in soft_comments.
 */
public class CommentContent {

    private String id;
    private String t_p;
    private String tel_number;
    private String author;
    /**
     * Kept as the server's text; nothing here turns it into a date or checks its format.
     */
    private String create_time;
    private String content;
    private String audit;
    private String inform;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setAudit(String audit) {
        this.audit = audit;
    }

    public void setInform(String inform) {
        this.inform = inform;
    }
}

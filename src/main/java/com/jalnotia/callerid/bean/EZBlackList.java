package com.jalnotia.callerid.bean;

/**
 * A number on the block list (BlackListDao). is_myblock is "true" for the numbers the user added on the block screen.
 */
public class EZBlackList {

    private String id;
    private String name;
    private String number;
    private String is_myblock;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getIs_myblock() {
        return is_myblock;
    }

    public void setIs_myblock(String is_myblock) {
        this.is_myblock = is_myblock;
    }

}

package com.jalnotia.callerid.search;

/**
 * What a search found out about a number: its name, type label, location and whether it is spam.
 */
public class EZSearchResult {

    private String number;
    private String type;
    private String name;
    private boolean isSpam;
    private String old_tel_number;
    private String location;

    public void setNumber(String number) {
        this.number = number;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSpam() {
        return isSpam;
    }

    public void setIsSpam(boolean isSpam) {
        this.isSpam = isSpam;
    }

    public void setOld_tel_number(String old_tel_number) {
        this.old_tel_number = old_tel_number;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}

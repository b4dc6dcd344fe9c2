package com.jalnotia.callerid.callrecorder.model;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

/**
 * A number of a custom recording list (CustomRecordDb); type 0 is the list of numbers whose calls
 * are recorded in the custom mode.
 */
@Table(name = "CustomRecord")
public class CustomRecord {

    private int id;
    private String phone;
    private String name;
    private int type;
    /** Marked in the list's selection, not stored. */
    @Transient
    private boolean select;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}

/*
 * Fills the search history rows through BlockedCallAdapter's getView and changes only its two
 * hooks. name picks the contact name or the looked-up name, and more builds the info text from the
 * report count and the area. A null from more leaves only the label on the info line.
 */
package com.jalnotia.callerid.adapter;

import android.content.Context;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.search.CallLogBean;

import java.util.List;

/**
 * Rows of the search history: the name the number is known by, the number, and what the search
 * said of it.
 */
public class CallLogAdapter2 extends BlockedCallAdapter {

    public CallLogAdapter2(Context context, List<CallLogBean> list) {
        super(context, list, null);
    }

    @Override
    protected String name(CallLogBean call) {
        // isContact decides which name field counts, and the other is ignored even when set; a
        // null or empty result falls back to the number.
        String name = call.isContact() ? call.getContact_name() : call.getName();
        return name == null || name.length() == 0 ? call.getNumber() : name;
    }

    @Override
    protected String more(CallLogBean call) {
        StringBuilder more = new StringBuilder();
        // A count of "0" counts as no reports. With count "3" and an area set, the text is the
        // reports string, then " · ", then the area.
        if (call.getReport_count() != null && call.getReport_count().length() > 0 && !"0".equals(call.getReport_count())) {
            more.append(context.getString(R.string.contact_reports, call.getReport_count()));
        }
        if (call.getBelong_area() != null && call.getBelong_area().length() > 0) {
            more.append(more.length() > 0 ? " · " : "").append(call.getBelong_area());
        }
        // Returns null rather than an empty string, so getView adds no separator after the label.
        return more.length() == 0 ? null : more.toString();
    }
}

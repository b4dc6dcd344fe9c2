package com.jalnotia.callerid.adapter;

import android.content.Context;
import android.view.View;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.search.CallLogBean;

import java.util.ArrayList;

/**
 * Rows of the top spams: who, the number, and how often it was reported as what.
 */
public class SpamAdapter extends BlockedCallAdapter {

    /**
     * @param listener the screen's click handler; the rows have no buttons of their own
     */
    public SpamAdapter(Context context, ArrayList<CallLogBean> spams, View.OnClickListener listener) {
        super(context, spams, null);
    }

    @Override
    protected String more(CallLogBean spam) {
        String count = spam.getReport_count();
        return count == null || count.length() == 0 || "0".equals(count) ? null
                : context.getString(R.string.contact_reports, count);
    }
}

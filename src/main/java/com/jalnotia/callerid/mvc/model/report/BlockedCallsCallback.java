/*
 * Gets the blocked calls with contact and cached search data filled in.
 */
package com.jalnotia.callerid.mvc.model.report;

import com.jalnotia.callerid.search.CallLogBean;

import java.util.ArrayList;

/**
 * Receives the filled list (ReportLoader.loadBlockedCalls).
 */
public interface BlockedCallsCallback {
    void onBlockedCallsLoaded(ArrayList<CallLogBean> calls);
}

package com.jalnotia.callerid.mvc.model.report;

import com.jalnotia.callerid.search.CallLogBean;

import java.util.ArrayList;

/**
 * Receives the user's reported numbers and the counts by category (ReportLoader.queryReportCounts).
 */
public interface ReportCountCallback {
    void onReportCountsLoaded(ArrayList<CallLogBean> calls, int scam, int spam, int tele);
}

package com.jalnotia.callerid.mvc.model.report;

import com.jalnotia.callerid.search.CallLogBean;

import java.util.HashMap;
import java.util.List;

/**
 * Receives the recent unknown calls and their counts (ReportLoader.loadReportList).
 */
public interface ReportListCallback {
    void onReportListLoaded(List<CallLogBean> calls, HashMap<String, Integer> counts);
}

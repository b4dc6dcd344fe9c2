package com.jalnotia.callerid.mvc.model.blocklog;

import com.jalnotia.callerid.search.CallLogBean;

import java.util.ArrayList;

/**
 * Receives a list of calls or numbers on the main thread; null when it could not be read.
 */
public interface CallLogLoadCallback {
    void onLoaded(ArrayList<CallLogBean> logs);
}

package com.jalnotia.callerid.offline.update;

/**
 * Hears how a check of the offline database ended, on the main thread: onSuccess when the server
 * answered and the database is current, then onEnd in every case.
 */
public interface UpdateCallback {
    void onSuccess();

    void onEnd();
}

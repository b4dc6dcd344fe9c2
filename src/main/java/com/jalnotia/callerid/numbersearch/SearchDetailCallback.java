package com.jalnotia.callerid.numbersearch;

/**
 * Receives the server's answer for a number (decoded JSON), or null when there is none.
 */
public interface SearchDetailCallback {
    void onResult(String json);
}

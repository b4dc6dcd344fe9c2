package com.jalnotia.callerid.numbersearch;

/**
 * Receives the supplementary search's answer (decoded JSON), or null when there is none.
 */
public interface SearchCallback {
    void onResult(String json);
}

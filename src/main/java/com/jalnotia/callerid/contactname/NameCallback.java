package com.jalnotia.callerid.contactname;

/**
 * Receives a number's name in the contacts, or null when it has none.
 */
public interface NameCallback {
    void onName(String name);
}

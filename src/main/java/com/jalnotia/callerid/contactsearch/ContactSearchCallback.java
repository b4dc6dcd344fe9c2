package com.jalnotia.callerid.contactsearch;

import com.jalnotia.callerid.model.EZSearchContacts;

/**
 * Receives what the search cache holds for a number, or null when it holds nothing.
 */
public interface ContactSearchCallback {
    void onContact(EZSearchContacts contacts);
}

package com.jalnotia.callerid.contactid;

/**
 * Receives the id of the contact that has a number, or 0 when none has.
 */
public interface ContactIdCallback {
    void onContactId(long contactId);
}

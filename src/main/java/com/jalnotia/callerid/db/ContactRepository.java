/*
 * Keeps cached search records in the dbUtilshis database, matched by the old_tel_number column,
 * through one shared instance.
 */
package com.jalnotia.callerid.db;

import com.jalnotia.callerid.main.EZCallApplication;
import com.jalnotia.callerid.model.EZSearchContacts;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

/**
 * The search cache: one EZSearchContacts per searched number.
 */
public class ContactRepository {

    private static final ContactRepository instance = new ContactRepository();

    public static ContactRepository getInstance() {
        return instance;
    }

    public EZSearchContacts findByNumber(String number) throws DbException {
        return EZCallApplication.dbUtilshis.findFirst(
                Selector.from(EZSearchContacts.class).where("old_tel_number", "=", number));
    }

    /** Stores the record, replacing the one kept for the same number. */
    public void save(EZSearchContacts contact) throws DbException {
        EZSearchContacts old = findByNumber(contact.getOld_tel_number());
        if (old != null) {
            // Copying the stored id makes saveOrUpdate overwrite that row instead of adding a
            // second one for the number; with no match, the given id is kept.
            contact.setId(old.getId());
        }
        EZCallApplication.dbUtilshis.saveOrUpdate(contact);
    }
}

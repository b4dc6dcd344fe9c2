/*
 * Merges the server's JSON answers for a searched number into the cached EZSearchContacts row,
 * which it loads through ContactRepository or creates with the searched number as old_tel_number.
 * saveDetailResult overwrites every field it names from the detail answer and stamps the row as
 * searched. saveResult only overwrites fields that the supplementary answer fills with non-empty
 * text, then marks that search done. Both catch any exception and log it only when LogUtil.enabled
 * is set, so callers never learn that a save failed.
 */
package com.jalnotia.callerid.util;

import com.jalnotia.callerid.db.ContactRepository;
import com.jalnotia.callerid.model.EZSearchContacts;

import org.json.JSONObject;

/**
 * Keeps the server's answer for a number in the search cache.
 */
public class SearchResultStore {

    /**
     * Stores a search answer under the number as it was searched.
     *
     * @param searchedBuyu whether the supplementary search has already run for the number
     */
    public static void saveDetailResult(JSONObject json, String number, boolean searchedBuyu) {
        try {
            // Reusing the stored row keeps the fields not set below, such as an existing
            // old_tel_number.
            EZSearchContacts contact = ContactRepository.getInstance().findByNumber(number);
            if (contact == null) {
                contact = new EZSearchContacts();
                contact.setOld_tel_number(number);
            }
            // optString gives "" for an absent key, so a detail answer without "name" clears a
            // name kept earlier.
            contact.setName(json.optString("name"));
            contact.setType_label(json.optString("type_label"));
            contact.setType(json.optString("type"));
            contact.setReport_count(json.optString("report_count", "0"));
            contact.setBelong_area(json.optString("belong_area"));
            contact.setOperator(json.optString("operator"));
            contact.setSoft_comments(json.optString("soft_comments"));
            contact.setAvatar(json.optString("avatar"));
            // Both tel_number and e164_tel_number take the e164 value, and both become "" when the
            // answer lacks it.
            contact.setTel_number(json.optString("e164_tel_number"));
            contact.setE164_tel_number(json.optString("e164_tel_number"));
            // When the answer has no format_tel_number, the row shows the number as it was
            // searched.
            contact.setFormat_tel_number(json.optString("format_tel_number", number));
            contact.setCc(json.optString("cc"));
            // optInt gives 0 when the key is absent or is not a number.
            contact.setFaild_error_log(json.optInt("faild_error_log"));
            contact.setSearched(true);
            contact.setSearched_buyu(searchedBuyu);
            contact.setSearch_time(String.valueOf(System.currentTimeMillis()));
            ContactRepository.getInstance().save(contact);
        } catch (Exception e) {
            if (LogUtil.enabled)
                LogUtil.log("search", "search result not saved: " + e);
        }
    }

    /**
     * Adds the supplementary search's answer to what is kept for the number (the fields it names)
     * and marks that search done.
     */
    public static void saveResult(JSONObject json, String number) {
        try {
            EZSearchContacts contact = ContactRepository.getInstance().findByNumber(number);
            if (contact == null) {
                contact = new EZSearchContacts();
                contact.setOld_tel_number(number);
            }
            // Empty values leave the kept ones alone. For example, an answer holding only "type"
            // changes the type and keeps the name. report_count, belong_area and soft_comments are
            // never touched here.
            if (json.optString("name").length() > 0) {
                contact.setName(json.optString("name"));
            }
            if (json.optString("type_label").length() > 0) {
                contact.setType_label(json.optString("type_label"));
            }
            if (json.optString("type").length() > 0) {
                contact.setType(json.optString("type"));
            }
            if (json.optString("operator").length() > 0) {
                contact.setOperator(json.optString("operator"));
            }
            if (json.optString("avatar").length() > 0) {
                contact.setAvatar(json.optString("avatar"));
            }
            if (json.optString("format_tel_number").length() > 0) {
                contact.setFormat_tel_number(json.optString("format_tel_number"));
            }
            // Set even when the answer filled none of the fields, so the number still counts as
            // searched this way.
            contact.setSearched_buyu(true);
            ContactRepository.getInstance().save(contact);
        } catch (Exception e) {
            if (LogUtil.enabled)
                LogUtil.log("search", "supplementary result not saved: " + e);
        }
    }
}

package com.jalnotia.callerid.model;

/**
 * A country of the country list: ISO code ("US/USA"), calling code and name.
 */
public class EZCountryCode {

    private String iso_code;
    private String country_code;
    private String country_name;

    public EZCountryCode(String iso_code, String country_code, String country_name) {
        this.iso_code = iso_code;
        this.country_code = country_code;
        this.country_name = country_name;
    }

    public String getIso_code() {
        return iso_code;
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getCountry_name() {
        return country_name;
    }
}

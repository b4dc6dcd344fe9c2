package com.jalnotia.callerid.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.jalnotia.callerid.model.EZCountryCode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Country lookups: the SIM's country, the country list (assets/country_code.csv: iso,code,name)
 * and the country stored in the "sharekey" preferences.
 */
public class CountryUtil {

    /** The SIM's ISO country in upper case, as the country list writes it; "" without a SIM. */
    public static String getSimCountryIso(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getSimCountryIso();
        return iso == null ? "" : iso.toUpperCase(Locale.US);
    }

    public static List<EZCountryCode> getCountryList(Context context) throws IOException {
        List<EZCountryCode> list = new ArrayList<EZCountryCode>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open("country_code.csv"), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split(",", 3);
                if (parts.length == 3) {
                    list.add(new EZCountryCode(parts[0], parts[1], parts[2]));
                }
            }
        } finally {
            reader.close();
        }
        return list;
    }

    /** The stored country; its fields are empty until one is stored. */
    public static EZCountryCode getCurrentCountry(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sharekey", Context.MODE_PRIVATE);
        return new EZCountryCode(sp.getString("country_iso", ""), sp.getString("country_code", ""),
                sp.getString("country_name", ""));
    }
}

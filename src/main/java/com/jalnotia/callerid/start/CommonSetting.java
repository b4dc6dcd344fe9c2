/*
 * Routes each tap on the screen's rows: back finishes the activity, two rows start further
 * activities, and the country row opens a list dialog. A chosen country is written straight to the
 * "sharekey" preferences and then shown in the row, so the screen keeps no other state.
 */
package com.jalnotia.callerid.start;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.adapter.EZChooseCountryAdapter;
import com.jalnotia.callerid.main.BaseActivity;
import com.jalnotia.callerid.model.EZCountryCode;
import com.jalnotia.callerid.util.CountryUtil;
import com.jalnotia.callerid.util.LogUtil;

import java.util.List;

/**
 * The settings screen: the recorder settings, the offline database and the user's country (which
 * the searches send, and which the guide leaves unset when it can't detect it). Opened from the
 * home screen's title bar and from the missed-call card.
 */
public class CommonSetting extends BaseActivity implements View.OnClickListener {

    /**
     * Held so showCountry can update the row after a choice without looking the view up again.
     */
    private TextView countryText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_setting);
        countryText = (TextView) findViewById(R.id.setting_country_name);
        findViewById(R.id.lb_common_back).setOnClickListener(this);
        findViewById(R.id.setting_recorder).setOnClickListener(this);
        findViewById(R.id.setting_offline).setOnClickListener(this);
        findViewById(R.id.setting_country).setOnClickListener(this);
        // Read once here; after that, only a choice made in the dialog updates the row.
        showCountry(CountryUtil.getCurrentCountry(this).getCountry_name());
    }

    @Override
    public void onClick(View v) {
        // A click on a view whose id has no case does nothing.
        switch (v.getId()) {
            case R.id.lb_common_back:
                finish();
                break;
            case R.id.setting_recorder:
                startActivity(new Intent(this, RecordSetting.class));
                break;
            case R.id.setting_offline:
                startActivity(new Intent(this, OfflineDatabaseActivity.class));
                break;
            case R.id.setting_country:
                chooseCountry();
                break;
        }
    }

    /**
     * A null or empty name, as when no country is set, shows the setting_country_none text instead
     * of a blank row.
     */
    private void showCountry(String name) {
        countryText.setText(name == null || name.length() == 0 ? getString(R.string.setting_country_none) : name);
    }

    /** The country list; the chosen one is stored where the guide stores the detected one. */
    private void chooseCountry() {
        final List<EZCountryCode> countries;
        try {
            // Any failure to load the list is caught; it is logged only when LogUtil.enabled is
            // set, and the method returns without a dialog or any message to the user.
            countries = CountryUtil.getCountryList(this);
        } catch (Exception e) {
            if (LogUtil.enabled)
                LogUtil.log("country", "no country list: " + e);
            return;
        }
        View content = getLayoutInflater().inflate(R.layout.dialog_choose_country, null);
        ListView list = (ListView) content.findViewById(R.id.lv_country);
        // The adapter gets the same list, so a clicked position is also the index into countries
        // in the listener.
        list.setAdapter(new EZChooseCountryAdapter(this, countries, list));
        // show() builds and opens the dialog; the reference is kept so the item listener can close
        // the dialog after a choice.
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.setting_country).setView(content).show();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EZCountryCode country = countries.get(position);
                // Code, ISO code and name go in one edit under separate keys, and commit writes
                // them synchronously, so all three are stored before the row and the dialog
                // change.
                getSharedPreferences("sharekey", MODE_PRIVATE).edit()
                        .putString("country_code", country.getCountry_code())
                        .putString("country_iso", country.getIso_code())
                        .putString("country_name", country.getCountry_name())
                        .commit();
                showCountry(country.getCountry_name());
                dialog.dismiss();
            }
        });
    }
}

/*
 * Keeps the custom-number list on screen and in the store in step. The list is read once from
 * BlackListDao when the screen is created. Each accepted entry is written to the DAO first, then
 * put at the head of the in-memory list that the adapter shows. Duplicates are checked only
 * against that in-memory list, so it must mirror what the DAO holds.
 */
package com.jalnotia.callerid.intercept;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.main.BaseActivity;
import com.jalnotia.callerid.util.AppUtils;
import com.jalnotia.callerid.util.BlackListDao;
import com.jalnotia.callerid.util.FontUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom numbers: calls whose number begins with one of them are blocked (e.g. a prefix that
 * only sales lines use). Lists them and adds one.
 */
public class AddCustomNumActivity extends BaseActivity implements View.OnClickListener {

    private BlackListDao blackListDao;
    private EditText numberEdit;
    /**
     * The adapter is built on this very list object. Adding to it and then calling
     * notifyDataSetChanged is how the list view learns of a new entry, so the list must be changed
     * in place and never replaced.
     */
    private final List<String> customNumbers = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_custom_num);
        blackListDao = new BlackListDao(this);
        numberEdit = (EditText) findViewById(R.id.et_custom_num);
        numberEdit.setTypeface(FontUtil.getTypeface());
        ((TextView) findViewById(R.id.tv_custom_tip)).setTypeface(FontUtil.getTypeface());
        findViewById(R.id.lb_custom_back).setOnClickListener(this);
        findViewById(R.id.btn_custom_add).setOnClickListener(this);
        // Filled before the adapter is built, so the first layout already shows the stored
        // entries.
        customNumbers.addAll(blackListDao.findAllCustom());
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, customNumbers);
        ((ListView) findViewById(R.id.lv_custom_num)).setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lb_custom_back:
                finish();
                break;
            case R.id.btn_custom_add:
                // Both the checks and the insert use the result of AppUtils.parseNumber, not the
                // raw text, so two inputs that parse alike count as the same number.
                String number = AppUtils.parseNumber(numberEdit.getText().toString());
                // An empty parse result is rejected here, along with anything
                // AppUtils.isInvalidNumber flags.
                if (number.length() == 0 || AppUtils.isInvalidNumber(number)) {
                    Toast.makeText(this, R.string.invalid_nubmer, Toast.LENGTH_SHORT).show();
                } else if (customNumbers.contains(number)) {
                    Toast.makeText(this, R.string.custom_num_exists, Toast.LENGTH_SHORT).show();
                } else {
                    blackListDao.insertCustom(number);
                    // Index 0 puts the newest entry at the top. The DAO insert runs first, so if
                    // it throws, the list and the field are left unchanged.
                    customNumbers.add(0, number);
                    adapter.notifyDataSetChanged();
                    numberEdit.setText("");
                    Toast.makeText(this, R.string.blocked_to_list, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}

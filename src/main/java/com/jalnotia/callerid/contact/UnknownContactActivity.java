/*
 * Fills a read-only detail screen from the CallLogBean in the intent. The name falls back from the
 * contact name to the search name to a placeholder string, and the optional rows are shown only
 * when their text is non-empty. The call button reuses ContactActivity.call. The add button opens
 * AddContactActivity under REQUEST_ADD. On a 201 answer the number is looked up again, and only a
 * match hands the bean to ContactActivity and finishes this screen.
 */
package com.jalnotia.callerid.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.customview.RoundImageView;
import com.jalnotia.callerid.main.BaseActivity;
import com.jalnotia.callerid.search.CallLogBean;
import com.jalnotia.callerid.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A number that is not in the contacts: what the app knows of it (the name the search found, the
 * type label, the report count, the area), with call and add to contacts. It opens with the
 * number's bean under "contact_tony". Once the number is saved, the contact screen takes over.
 */
public class UnknownContactActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_ADD = 1;

    private CallLogBean contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unknown_contact);
        findViewById(R.id.lb_unknown_back).setOnClickListener(this);
        findViewById(R.id.btn_unknown_call).setOnClickListener(this);
        findViewById(R.id.btn_unknown_add).setOnClickListener(this);

        // Callers must put the bean under this key: with no extra, contact is null and the next
        // line throws.
        contact = getIntent().getParcelableExtra("contact_tony");
        String name = contact.getName();
        // An empty name counts as missing, so the search name is tried next; if that is empty too,
        // the placeholder string is shown.
        if (name == null || "".equals(name)) {
            name = contact.getSearch_name();
        }
        ((TextView) findViewById(R.id.tv_unknown_name)).setText(name != null && !"".equals(name)
                ? name : getString(R.string.contact_unknown));
        ((TextView) findViewById(R.id.tv_unknown_number)).setText(contact.getNumber());
        show(R.id.tv_unknown_label, contact.getType_label());
        String count = contact.getReport_count();
        // A count of "0" is treated like no count and the reports row keeps its layout visibility;
        // "3" fills the contact_reports format with 3.
        if (count != null && !"".equals(count) && !"0".equals(count)) {
            show(R.id.tv_unknown_reports, getString(R.string.contact_reports, count));
        }
        show(R.id.tv_unknown_area, contact.getBelong_area());
        // With no avatar URL, the image the layout gives the view stays.
        if (contact.getAvatar() != null && !"".equals(contact.getAvatar())) {
            ImageLoader.getInstance().displayImage(contact.getAvatar(), (RoundImageView) findViewById(R.id.iv_unknown_photo));
        }
    }

    /**
     * Only ever makes a row visible, never hides it, so null or empty text leaves the row in
     * whatever visibility the layout set.
     */
    private void show(int id, String text) {
        if (text != null && !"".equals(text)) {
            TextView view = (TextView) findViewById(id);
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lb_unknown_back:
                finish();
                break;
            case R.id.btn_unknown_call:
                ContactActivity.call(this, contact.getNumber());
                break;
            case R.id.btn_unknown_add:
                Intent intent = new Intent(this, AddContactActivity.class);
                intent.putExtra("contact_add", contact);
                // Always false here, whereas ContactActivity sends whether its number was found.
                intent.putExtra("is_contact", false);
                startActivityForResult(intent, REQUEST_ADD);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The editor answers 201 after a save: the number is a contact now.
        if (requestCode == REQUEST_ADD && resultCode == 201
                && Utils.findContact(this, contact.getNumber()) >= 0) {
            contact.setContact(true);
            Intent intent = new Intent(this, ContactActivity.class);
            intent.putExtra("contact_tony", contact);
            startActivity(intent);
            // Finishing takes this screen off the back stack, so going back from the contact
            // screen skips it.
            finish();
        }
    }
}

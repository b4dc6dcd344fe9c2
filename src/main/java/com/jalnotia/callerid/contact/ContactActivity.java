package com.jalnotia.callerid.contact;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.TextView;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.customview.RoundImageView;
import com.jalnotia.callerid.main.BaseActivity;
import com.jalnotia.callerid.search.CallLogBean;
import com.jalnotia.callerid.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A number that is in the contacts: the contact's photo, name and number, with call and edit.
 * It opens with the number's bean under "contact_tony"; the contact is found by that number and
 * read again when the editor comes back, so a saved edit shows and a deleted contact closes it.
 */
public class ContactActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_EDIT = 1;

    private CallLogBean contact;
    private long contact_id;
    private RoundImageView iv_detail_photo;
    private TextView tv_detail_name;
    private TextView tv_detail_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        iv_detail_photo = (RoundImageView) findViewById(R.id.iv_detail_photo);
        tv_detail_name = (TextView) findViewById(R.id.tv_detail_name);
        tv_detail_number = (TextView) findViewById(R.id.tv_detail_number);
        findViewById(R.id.lb_detail_back).setOnClickListener(this);
        findViewById(R.id.btn_detail_call).setOnClickListener(this);
        findViewById(R.id.btn_detail_edit).setOnClickListener(this);

        contact = getIntent().getParcelableExtra("contact_tony");
        contact_id = Utils.findContact(this, contact.getNumber());
        readContact();
        showContact();
    }

    /** Calls the number, or hands it to the dialer when calls may not be placed directly. */
    static void call(Activity activity, String number) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        try {
            activity.startActivity(intent);
        } catch (SecurityException e) {
            activity.startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
        }
    }

    /** Reads the contact's raw contact, name, number and number type into the bean. */
    private boolean readContact() {
        if (contact_id < 0) {
            return false;
        }
        boolean found = false;
        Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.RAW_CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Phone.LABEL},
                Phone.CONTACT_ID + "=?", new String[]{String.valueOf(contact_id)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                found = true;
                contact.setRaw_contact_id(cursor.getInt(0));
                contact.setName(cursor.getString(1));
                contact.setNumber(cursor.getString(2));
                // The editor shows the stored number, not the search's formatted one.
                contact.setFormat_tel_number(null);
                contact.setNumberlabel(Phone.getTypeLabel(getResources(), cursor.getInt(3), cursor.getString(4)).toString());
            }
            cursor.close();
        }
        return found;
    }

    private void showContact() {
        String name = contact.getName();
        tv_detail_name.setText(name != null && !"".equals(name) ? name : contact.getNumber());
        tv_detail_number.setText(contact.getNumber());
        Bitmap photo = Utils.get_people_image(this, contact.getNumber());
        if (photo != null) {
            iv_detail_photo.setImageBitmap(photo);
        } else if (contact.getAvatar() != null && !"".equals(contact.getAvatar())) {
            ImageLoader.getInstance().displayImage(contact.getAvatar(), iv_detail_photo);
        } else {
            iv_detail_photo.setImageResource(R.drawable.ic_contact_icon);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lb_detail_back:
                finish();
                break;
            case R.id.btn_detail_call:
                call(this, contact.getNumber());
                break;
            case R.id.btn_detail_edit:
                Intent intent = new Intent(this, AddContactActivity.class);
                intent.putExtra("contact_add", contact);
                intent.putExtra("is_contact", contact_id >= 0);
                startActivityForResult(intent, REQUEST_EDIT);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The editor answers 201 after a save and after a delete.
        if (requestCode == REQUEST_EDIT && resultCode == 201) {
            if (contact_id < 0) {
                contact_id = Utils.findContact(this, contact.getNumber());
            }
            if (readContact()) {
                showContact();
            } else {
                finish();
            }
        }
    }
}

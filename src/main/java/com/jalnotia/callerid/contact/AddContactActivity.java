/*
 * Shows a form for creating a phone contact, or for editing or deleting an existing one, and
 * writes the result to the Android contacts provider. onCreate wires the views in initView and
 * fills them in setData from a "contact_add" bean. It then applies ACTION_INSERT extras or, for
 * ACTION_EDIT, reloads the contact in setContact. Each field row opens its own editor screen,
 * onActivityResult copies the returned text into the TextViews, and checkResult switches every
 * field between its empty prompt and its filled row. Those TextViews hold the form state: the done
 * button reads them and runs insert or updateContact on a background AsyncTask, choosing by
 * is_contact. A successful save or delete sends the "reload_data" and "starred_data" broadcasts,
 * sets result 201 and finishes.
 */
package com.jalnotia.callerid.contact;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.customview.LFrameLayout;
import com.jalnotia.callerid.customview.LImageButton;
import com.jalnotia.callerid.customview.RoundImageView;
import com.jalnotia.callerid.main.BaseActivity;
import com.jalnotia.callerid.main.EZCallApplication;
import com.jalnotia.callerid.search.CallLogBean;
import com.jalnotia.callerid.util.DisplayUtil;
import com.jalnotia.callerid.util.EZSingletonHelper;
import com.jalnotia.callerid.util.LogUtil;
import com.jalnotia.callerid.util.FontUtil;
import com.jalnotia.callerid.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.ProgressView;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;

/**
 * One screen serves both modes. is_contact selects whether saving rewrites an existing raw contact
 * or creates a new one, and the bean in contact carries the raw contact id, the original number
 * and the avatar between the loaders and the writers.
 */
public class AddContactActivity extends BaseActivity implements View.OnClickListener{

    /**
     * The back, done and delete buttons in the title bar; the delete button starts hidden and is
     * made visible only in edit mode.
     */
    private LImageButton lb_edit_back;
    private LImageButton lb_edit_done;
    private LImageButton lb_edit_delete;
    /**
     * The avatar view. Clicking it opens the photo dialog, and insert and updateContact read its
     * current drawable when they save a photo.
     */
    private RoundImageView ic_contact_icon;
    /**
     * Shows the phone number being edited. On save this text, not the bean's number, is the number
     * written to the provider.
     */
    private TextView tv_add_contact_number;
    /**
     * Shows the phone type label. On save its text is compared with the localized home, mobile,
     * work and other strings to choose Phone.TYPE.
     */
    private TextView tv_add_contact_type;

    /**
     * Clickable row containers; each opens the matching editor screen through onClick.
     */
    private LFrameLayout lf_add_name;
    private LFrameLayout lf_add_tagline;

    //Contact Number
    private LFrameLayout lf_add_number;
    private LFrameLayout lf_add_pnone;

    private LFrameLayout lf_add_address;
    private LFrameLayout lf_add_email;
    private LFrameLayout lf_add_link;
    /**
     * Spinner started when a delete or save begins and stopped when the background task reports
     * back.
     */
    private ProgressView progress_search;
    /**
     * True when the bean arrived with the "is_contact" extra set or the screen was opened with
     * ACTION_EDIT; it routes saving to updateContact instead of insert.
     */
    private boolean is_contact;
    /**
     * Set only in onActivityResult after a gallery pick or a camera shot. It makes insert and
     * updateContact store the avatar drawable as the contact photo.
     */
    private boolean is_choose_photo = false;

    /**
     * Title text; it switches to the edit title in edit mode.
     */
    private TextView add_title;
    /**
     * Each field has a prompt view (tv_add_*) shown while the field is empty and a row (ll_add_*)
     * holding the value view (tv_contact_*) shown once a value exists; checkResult keeps these
     * pairs in step.
     */
    private TextView tv_add_name;
    private TextView tv_contact_name;
    private LinearLayout ll_add_name;

    private TextView tv_add_tagline;
    private TextView tv_contact_tagline;
    private LinearLayout ll_add_tagline;

    private TextView tv_add_address;
    private TextView tv_add_number;
    private TextView tv_contact_address;
    private TextView tv_add_address_type;
    private LinearLayout ll_add_address;
    private LinearLayout ll_add_number;

    private TextView tv_add_email;
    private TextView tv_contact_email;
    private TextView tv_add_email_type;
    private LinearLayout ll_add_email;

    private TextView tv_add_link;
    private TextView tv_contact_link;
    private TextView tv_add_link_type;
    private LinearLayout ll_add_link;

    /**
     * Bean for the contact being shown. It comes from the intent, or is built fresh for
     * ACTION_EDIT, and stays null for a plain insert without one. Its number is the key for photo
     * lookups and for matching the phone row in updateContact.
     */
    private CallLogBean contact;
    /**
     * Set to true only in setContactEmailData when a legacy email row is found.
     */
    private boolean is_exist_email;
    /**
     * Raw contact id as text, taken from the bean when done is clicked and passed to updateContact
     * as the selection argument.
     */
    private String contact_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run after setContentView and before setData, because setData writes
        // straight into the views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        initView();
        setData();

        //如果是添加联系人
        Intent in = getIntent();
        // An insert intent may carry a number and a type label; they overwrite whatever setData
        // put in the number row.
        if(Intent.ACTION_INSERT.equals(in.getAction())){
            String phone = getIntent().getStringExtra("phone");
            String phone_type = getIntent().getStringExtra("phone_type");
            Log.e("dialnumber", "number:" + phone + "  type:" + phone_type);
            // With no phone extra the number row keeps what setData showed, and checkResult is not
            // called here.
            if(phone != null && !"".equals(phone)){
                tv_add_contact_number.setText(phone);
                if(phone_type != null && !"".equals(phone_type)){
                    tv_add_contact_type.setText(phone_type);
                }
                // The number text just changed, so the prompt and row visibility are recomputed
                // from it.
                checkResult();
            }
        }
        //如果是编辑联系人
        if(Intent.ACTION_EDIT.equals(in.getAction())){
            // Edit mode replaces any bean from setData with a new one that holds only the id, and
            // setContact fills in name, number and type later.
            Uri uri = getIntent().getData();
            // The value returned for the Uri is used both as the bean's raw contact id and as the
            // id passed to setContact.
            long raw_contact_id = EZSingletonHelper.getContactId(getApplicationContext(), uri);
            //显示删除按钮
            lb_edit_delete.setVisibility(View.VISIBLE);
            add_title.setText(getResources().getString(R.string.edit_contact));
            is_contact = true;
            contact = new CallLogBean();
            // The long id is narrowed to int for the bean; setContact later swaps it for the
            // RAW_CONTACT_ID column read from the provider.
            contact.setRaw_contact_id((int) raw_contact_id);
            setContact(raw_contact_id);
            LogUtil.log("dialnumber","raw_contact_id:"+raw_contact_id+" uri:"+uri);
        }
    }

    /**
     * Loads the first phone row of a contact off the UI thread and copies its number, name and
     * type label into the bean and the views. The task fields carry values from doInBackground to
     * onPostExecute, which runs on the UI thread.
     */
    private void setContact(final long raw_contact_id) {
        AsyncTask<Void, Void, String> task = (new AsyncTask<Void, Void, String>(){
            // Defaults are empty so that onPostExecute's non-empty checks skip any value the query
            // did not supply; raw_id stays 0 when no row is found.
            private String number = "";
            private String name = "";
            private String type = "";
            private int raw_id;

            @Override
            protected String doInBackground(Void... params) {
                ContentResolver cr = EZCallApplication.getInstance().getContentResolver();
                // The selection matches the CONTACT_ID column; only the first returned row is
                // read, so a contact with several numbers shows just one of them.
                Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID},
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                        new String[]{raw_contact_id + ""}, null);
                if (cursor.moveToNext()) {
                    number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    raw_id = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));

                    // TYPE is read as text and parsed to an int below. A parse failure is caught
                    // and printed and leaves type empty.
                    String type_string = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

                    if(type_string != null && !"".equals(type_string)){
                        try {
                            if (type_string.contains(" ")){
                                type_string.replaceAll(" ", "");
                            }
                            if (type_string.contains("+")){
                                type_string.replace("+", "");
                            }
                            // Only codes 1 to 4 get a label; any other code, such as a custom
                            // type, leaves type empty and the type view unchanged. The workfax
                            // label set here matches none of the strings insert and updateContact
                            // compare against, so saving it writes no TYPE.
                            switch (Integer.parseInt(type_string)){
                                case 1://ContactsContract.CommonDataKinds.Phone.TYPE_HOME
                                    type = getApplicationContext().getResources().getString(R.string.home);
                                    break;
                                case 2://ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
                                    type = getApplicationContext().getResources().getString(R.string.mobile);
                                    break;
                                case 3://ContactsContract.CommonDataKinds.Phone.TYPE_WORK
                                    type = getApplicationContext().getResources().getString(R.string.work);
                                    break;
                                case 4://ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK
                                    type = getApplicationContext().getResources().getString(R.string.workfax);
                                    break;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    LogUtil.log("dialnumber", "number:"+number+" name:"+name+" type:"+type);
                    // Returns early once a non-empty number is read, closing the cursor on that
                    // path; the fall-through below closes it when there is no row or the number is
                    // empty.
                    if(number != null && !"".equals(number)){
                       cursor.close();
                       return number;
                    }
                }
                if(cursor != null){
                    cursor.close();
                }
                // The returned number is what onPostExecute receives; the name, type and raw id
                // travel through the task fields instead.
                return number;
            }

            @Override
            protected void onPostExecute(String number) {
                super.onPostExecute(number);
                // The Uri gives the contact id; saving and deleting work on its raw contact.
                if(raw_id != 0){
                    contact.setRaw_contact_id(raw_id);
                }
                if(name != null && !"".equals(name)){
                    contact.setName(name);
                    tv_contact_name.setText(name);
                }
                if(number != null && !"".equals(number)){
                    contact.setNumber(number);
                    // The photo lookup is keyed by number, so it starts only after the bean's
                    // number has been set just above.
                    setContactIcon();
                    tv_add_contact_number.setText(number);
                }
                if(type != null && !"".equals(type)){
                    contact.setNumberlabel(type);
                    tv_add_contact_type.setText(type);
                }
                // The number, type and name texts may have changed, so the field visibility is
                // refreshed.
                checkResult();
            }
        });
        // THREAD_POOL_EXECUTOR lets this run in parallel with the other AsyncTasks on this screen
        // rather than queuing behind them on the serial default executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void checkResult() {
        if(tv_add_contact_number.getText().toString() != null && !"".equals(tv_add_contact_number.getText().toString())){
            tv_add_number.setVisibility(View.GONE);
            ll_add_number.setVisibility(View.VISIBLE);
        }else{
            tv_add_number.setVisibility(View.VISIBLE);
            ll_add_number.setVisibility(View.GONE);
        }
        // Each branch sets the type label twice and the second call wins: VISIBLE when the label
        // has text, GONE when it is empty.
        if(tv_add_contact_type.getText().toString() != null && !"".equals(tv_add_contact_type.getText().toString())){
            tv_add_contact_type.setVisibility(View.GONE);
            tv_add_contact_type.setVisibility(View.VISIBLE);
        }else{
            tv_add_contact_type.setVisibility(View.VISIBLE);
            tv_add_contact_type.setVisibility(View.GONE);
        }
        if(tv_contact_name.getText().toString() != null && !"".equals(tv_contact_name.getText().toString())){
            tv_add_name.setVisibility(View.GONE);
            ll_add_name.setVisibility(View.VISIBLE);
        }else{
            tv_add_name.setVisibility(View.VISIBLE);
            ll_add_name.setVisibility(View.GONE);
        }
        // For email, link and address, the type label is considered only when the value itself is
        // present; when the value is empty, the whole row, label included, is hidden.
        if(tv_contact_email.getText().toString() != null && !"".equals(tv_contact_email.getText().toString())){
            tv_add_email.setVisibility(View.GONE);
            ll_add_email.setVisibility(View.VISIBLE);
            if(tv_add_email_type.getText().toString() != null && !"".equals(tv_add_email_type.getText().toString())){
                tv_add_email_type.setVisibility(View.VISIBLE);
            }else{
                tv_add_email_type.setVisibility(View.GONE);
            }
        }else{
            tv_add_email.setVisibility(View.VISIBLE);
            ll_add_email.setVisibility(View.GONE);
        }
        if(tv_contact_link.getText().toString() != null && !"".equals(tv_contact_link.getText().toString())){
            tv_add_link.setVisibility(View.GONE);
            ll_add_link.setVisibility(View.VISIBLE);
            if(tv_add_link_type.getText().toString() != null && !"".equals(tv_add_link_type.getText().toString())){
                tv_add_link_type.setVisibility(View.VISIBLE);
            }else{
                tv_add_link_type.setVisibility(View.GONE);
            }
        }else{
            tv_add_link.setVisibility(View.VISIBLE);
            ll_add_link.setVisibility(View.GONE);
        }
        if(tv_contact_address.getText().toString() != null && !"".equals(tv_contact_address.getText().toString())){
            tv_add_address.setVisibility(View.GONE);
            ll_add_address.setVisibility(View.VISIBLE);
            if(tv_add_address_type.getText().toString() != null && !"".equals(tv_add_address_type.getText().toString())){
                tv_add_address_type.setVisibility(View.VISIBLE);
            }else{
                tv_add_address_type.setVisibility(View.GONE);
            }
        }else{
            tv_add_address.setVisibility(View.VISIBLE);
            ll_add_address.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every view from the content layout set in onCreate, applies the regular or medium
     * typeface to the texts and registers this activity as click listener. onClick then dispatches
     * on the view id.
     */
    private void initView() {
        lb_edit_back = (LImageButton)findViewById(R.id.lb_edit_back);
        lb_edit_done = (LImageButton)findViewById(R.id.lb_edit_done);
        lb_edit_delete = (LImageButton)findViewById(R.id.lb_edit_delete);
        ic_contact_icon = (RoundImageView)findViewById(R.id.ic_contact_icon);
        tv_add_contact_number = (TextView)findViewById(R.id.tv_add_contact_number);
        tv_add_contact_type = (TextView)findViewById(R.id.tv_add_contact_type);

        lf_add_name = (LFrameLayout)findViewById(R.id.lf_add_name);
        lf_add_tagline = (LFrameLayout)findViewById(R.id.lf_add_tagline);

        //Contact Number
        lf_add_number = (LFrameLayout)findViewById(R.id.lf_add_number);
        lf_add_pnone = (LFrameLayout)findViewById(R.id.lf_add_pnone);

        lf_add_address = (LFrameLayout)findViewById(R.id.lf_add_address);
        lf_add_email = (LFrameLayout)findViewById(R.id.lf_add_email);
        lf_add_link = (LFrameLayout)findViewById(R.id.lf_add_link);

        progress_search = (ProgressView)findViewById(R.id.progress_search);

        add_title = (TextView)findViewById(R.id.add_title);

        tv_add_name = (TextView)findViewById(R.id.tv_add_name);
        tv_contact_name = (TextView)findViewById(R.id.tv_contact_name);
        ll_add_name = (LinearLayout)findViewById(R.id.ll_add_name);

        tv_add_tagline = (TextView)findViewById(R.id.tv_add_tagline);
        tv_contact_tagline = (TextView)findViewById(R.id.tv_contact_tagline);
        ll_add_tagline = (LinearLayout)findViewById(R.id.ll_add_tagline);

        tv_add_address = (TextView)findViewById(R.id.tv_add_address);
        tv_add_number = (TextView)findViewById(R.id.tv_add_number);
        tv_contact_address = (TextView)findViewById(R.id.tv_contact_address);
        tv_add_address_type = (TextView)findViewById(R.id.tv_add_address_type);
        ll_add_address = (LinearLayout)findViewById(R.id.ll_add_address);
        ll_add_number = (LinearLayout)findViewById(R.id.ll_add_number);

        tv_add_email = (TextView)findViewById(R.id.tv_add_email);
        tv_contact_email = (TextView)findViewById(R.id.tv_contact_email);
        tv_add_email_type = (TextView)findViewById(R.id.tv_add_email_type);
        ll_add_email = (LinearLayout)findViewById(R.id.ll_add_email);

        tv_add_link = (TextView)findViewById(R.id.tv_add_link);
        tv_contact_link = (TextView)findViewById(R.id.tv_contact_link);
        tv_add_link_type = (TextView)findViewById(R.id.tv_add_link_type);
        ll_add_link = (LinearLayout)findViewById(R.id.ll_add_link);

        // FontUtil.getTypeface is used for values and titles and FontUtil.getMedium for the "add"
        // prompts.
        add_title.setTypeface(FontUtil.getTypeface());
        tv_add_contact_number.setTypeface(FontUtil.getTypeface());

        tv_add_name.setTypeface(FontUtil.getMedium());
        tv_contact_name.setTypeface(FontUtil.getTypeface());

        tv_add_tagline.setTypeface(FontUtil.getMedium());
        tv_contact_tagline.setTypeface(FontUtil.getTypeface());

        tv_add_address.setTypeface(FontUtil.getMedium());
        tv_add_number.setTypeface(FontUtil.getMedium());
        tv_contact_address.setTypeface(FontUtil.getTypeface());

        tv_add_email.setTypeface(FontUtil.getMedium());
        tv_contact_email.setTypeface(FontUtil.getTypeface());

        tv_add_link.setTypeface(FontUtil.getMedium());
        tv_contact_link.setTypeface(FontUtil.getTypeface());

        tv_add_contact_type.setTypeface(FontUtil.getTypeface());

        ic_contact_icon.setOnClickListener(this);
        lb_edit_back.setOnClickListener(this);
        lb_edit_done.setOnClickListener(this);
        lb_edit_delete.setOnClickListener(this);

        lf_add_name.setOnClickListener(this);
        lf_add_tagline.setOnClickListener(this);
        lf_add_number.setOnClickListener(this);
        lf_add_pnone.setOnClickListener(this);

        lf_add_address.setOnClickListener(this);
        lf_add_email.setOnClickListener(this);
        lf_add_link.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            // Leaves without saving, using the fade transition that every exit path of this screen
            // uses.
            case R.id.lb_edit_back:
                finish();
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                break;
            // Asks for confirmation first. The delete runs on a background task only after the
            // positive button, and the negative button just closes the dialog.
            case R.id.lb_edit_delete:
                Dialog.Builder builder_delet = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
                    @Override
                    protected void onBuildDone(Dialog dialog) {
                        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height fitted
                        // to content.
                        dialog.layoutParams(-1, -2);
                    }
                    @Override
                    public void onPositiveActionClicked(DialogFragment fragment) {
                        super.onPositiveActionClicked(fragment);
                        // The spinner is stopped on both outcomes: at once on failure, or inside
                        // the delayed runnable on success.
                        progress_search.start();
                        AsyncTask<Void, Void, Boolean> task = (new AsyncTask<Void, Void, Boolean>(){
                            @Override
                            protected Boolean doInBackground(Void... params) {
                                // Two deletes, both by the raw contact id: the raw contact and its
                                // Data rows, so other contacts of the same name stay. The result
                                // tells whether the raw contact was deleted; exceptions are
                                // printed and count as not deleted.
                                boolean deleted = false;
                                try {
                                    // Hard-coded URIs for the contacts provider's data and
                                    // raw_contacts tables, the same tables that Data.CONTENT_URI
                                    // and RawContacts.CONTENT_URI name.
                                    Uri uri = Uri.parse("content://com.android.contacts/data");
                                    Uri uris = Uri.parse("content://com.android.contacts/raw_contacts");
                                    ContentResolver resolver = getContentResolver();
                                    // The raw contact is deleted first, and its delete count alone
                                    // decides the reported result; the Data row delete that
                                    // follows does not affect it.
                                    deleted = resolver.delete(uris, "_id=?",new String[]{""+contact.getRaw_contact_id()}) > 0;
                                    resolver.delete(uri, "raw_contact_id=?",new String[]{""+contact.getRaw_contact_id()});
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                return deleted;
                            }
                            @Override
                            protected void onPostExecute(Boolean deleted) {
                                super.onPostExecute(deleted);
                                // On failure the screen stays open and shows a toast, with no
                                // broadcast and no result set.
                                if(!deleted){
                                    progress_search.stop();
                                    Toast.makeText(AddContactActivity.this, getResources().getString(R.string.delete_failed), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // After a 300 ms pause the success path shows a toast, broadcasts
                                // the reload actions, returns 201 and closes.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        progress_search.stop();
                                        Toast.makeText(AddContactActivity.this, getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                                        Intent broadcast = new Intent();
                                        // Receivers of these action strings are registered outside
                                        // this screen. Both broadcasts go out as ordered
                                        // broadcasts with no required permission.
                                        broadcast.setAction("reload_data");
                                        sendOrderedBroadcast(broadcast, null);
                                        Intent broadcast_starred = new Intent();
                                        broadcast_starred.setAction("starred_data");
                                        sendOrderedBroadcast(broadcast_starred, null);
                                        // 201 is the result code this screen returns after a
                                        // successful delete, and also after a save.
                                        setResult(201);
                                        finish();
                                        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                                    }
                                }, 300);
                            }
                        });
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    @Override
                    public void onNegativeActionClicked(DialogFragment fragment) {
                        super.onNegativeActionClicked(fragment);
                    }
                };
                // The builder is typed as Dialog.Builder, so it is cast back to
                // SimpleDialog.Builder to set the message.
                builder_delet.positiveAction(getResources().getString(R.string.delete_dialog)).negativeAction(getResources().getString(R.string.cancel_dialog));
                ((SimpleDialog.Builder)builder_delet).message(getResources().getString(R.string.delete_tip));
                // The dialog is shown as a fragment added through a support FragmentTransaction
                // and tagged with this class's simple name.
                DialogFragment fragment_delete = DialogFragment.newInstance(builder_delet);
                FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
                fm.add(fragment_delete, this.getClass().getSimpleName());
                fm.commit();
                break;
            // Saving reads the current TextView texts, not the bean, so whatever the editors
            // returned is what gets written.
            case R.id.lb_edit_done:
                //contact
                String name = tv_contact_name.getText().toString();
                String number = tv_add_contact_number.getText().toString();
                String email = tv_contact_email.getText().toString();
                String website = tv_contact_link.getText().toString();
                String address = tv_contact_address.getText().toString();

                // Edit mode needs the raw contact id; when no bean exists contact_id stays null,
                // and only insert, which ignores it, can run.
                if(contact != null){
                    contact_id = String.valueOf(contact.getRaw_contact_id());
                }

                // Both the name and the number are required. For example, name "Ann" with an empty
                // number shows the name_empty toast and writes nothing; email, website and address
                // may be empty, and the writers skip them.
                if(name != null && !"".equals(name) && number != null && !"".equals(number)){
                    //loading
                    progress_search.start();
                    // Final copies so that the anonymous AsyncTask can capture the values read on
                    // the UI thread.
                    final String finalName = name;
                    final String finalNumber = number;
                    final String finalEmail = email;
                    final String finalWebsite = website;
                    final String finalAddress = address;
                    AsyncTask<Void, Void, Boolean> task = (new AsyncTask<Void, Void, Boolean>(){
                        @Override
                        protected Boolean doInBackground(Void... params) {
                            // Updates when the bean came in with is_contact true or the screen was
                            // opened with ACTION_EDIT; every other path inserts a new raw contact.
                            if(contact != null && is_contact){
                                //更新数据
                                boolean is_update = updateContact(contact_id,finalName, finalNumber,finalEmail,finalWebsite,finalAddress);
                                LogUtil.log("instrt_contact", "is=" + is_update);
                                return is_update;
                            }else{
                                //插入数据
                                boolean is_insert = insert(finalName, finalNumber,finalEmail,finalWebsite,finalAddress);
                                LogUtil.log("instrt_contact", "is="+is_insert);
                                return is_insert;
                            }
                        }
                        @Override
                        protected void onPostExecute(Boolean saved) {
                            super.onPostExecute(saved);
                            // The spinner stops before the result is checked, so it is never left
                            // running.
                            progress_search.stop();
                            // A failed write keeps the screen open with what the user entered.
                            if(!saved){
                                Toast.makeText(AddContactActivity.this, getResources().getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The toast, the reload broadcasts, result 201 and finish all run 300
                            // ms after a successful write.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(AddContactActivity.this, getResources().getString(R.string.save_success), Toast.LENGTH_SHORT).show();
                                    Intent broadcast = new Intent();
                                    broadcast.setAction("reload_data");
                                    sendOrderedBroadcast(broadcast,null);
                                    Intent broadcast_starred = new Intent();
                                    broadcast_starred.setAction("starred_data");
                                    sendOrderedBroadcast(broadcast_starred,null);
                                    setResult(201);
                                    finish();
                                    overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                                }
                            },300);
                        }
                    });
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else{
                    //if name is null or number is null
                    Toast.makeText(this, getResources().getString(R.string.name_empty), Toast.LENGTH_SHORT).show();
                }
                break;
            // Opens a dialog whose custom layout offers take-photo and choose-photo items. Each
            // item calls clickPhotoItem and then dismisses the dialog.
            case R.id.ic_contact_icon:
                Dialog.Builder builder_icon = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
                    @Override
                    protected void onBuildDone(final Dialog dialog) {
                        dialog.layoutParams(-1, -2);
                        // Action colors come from app resources, and the bottom margin is pulled
                        // in by 25 dp converted to pixels for this screen.
                        dialog.positiveActionTextColor(getResources().getColor(R.color.colorPrimary)).negativeActionTextColor(getResources().getColor(R.color.btn_gray));
                        dialog.contentMargin(0, 0, 0, DisplayUtil.dip2px(AddContactActivity.this, -25.0F));
                        final com.rey.material.widget.TextView take_photo = (com.rey.material.widget.TextView)dialog.findViewById(R.id.take_photo);
                        final com.rey.material.widget.TextView choose_photo = (com.rey.material.widget.TextView)dialog.findViewById(R.id.choose_photo);
                        // The Roboto-Regular font is loaded from assets each time the dialog is
                        // built.
                        take_photo.setTypeface(Typeface.createFromAsset(EZCallApplication.getInstance().getAssets(), "Roboto-Regular.ttf"));
                        choose_photo.setTypeface(Typeface.createFromAsset(EZCallApplication.getInstance().getAssets(), "Roboto-Regular.ttf"));
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                clickPhotoItem(view);
                                dialog.dismiss();
                            }
                        };
                        take_photo.setOnClickListener(listener);
                        choose_photo.setOnClickListener(listener);
                    }

                    @Override
                    public void onPositiveActionClicked(DialogFragment fragment) {
                        super.onPositiveActionClicked(fragment);
                    }

                    @Override
                    public void onNegativeActionClicked(DialogFragment fragment) {
                        super.onNegativeActionClicked(fragment);
                    }
                };
                builder_icon.contentView(R.layout.view_dialog_change_icon).positiveAction("")
                        .negativeAction("");
                DialogFragment fragment = DialogFragment.newInstance(builder_icon);
                FragmentTransaction fm_icon = getSupportFragmentManager().beginTransaction();
                fm_icon.add(fragment, this.getClass().getSimpleName());
                fm_icon.commit();
                break;
            // Each field row opens its editor with the current value, plus its type label where
            // the field has one. The request codes 110, 112, 118, 114 and 116 must match the cases
            // in onActivityResult, which copy the returned extras back.
            case R.id.lf_add_name:
                intent = new Intent(this, EditContactNameActivity.class);
                intent.putExtra("contact_name",tv_contact_name.getText().toString());
                startActivityForResult(intent, 110);
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                break;
            case R.id.lf_add_number:
                intent = new Intent(this, EditContactNumberActivity.class);
                intent.putExtra("contact_number", tv_add_contact_number.getText().toString());
                intent.putExtra("contact_number_type", tv_add_contact_type.getText().toString());
                startActivityForResult(intent, 112);
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                break;
            case R.id.lf_add_address:
                intent = new Intent(this, EditContactAddressActivity.class);
                intent.putExtra("contact_address",tv_contact_address.getText().toString());
                intent.putExtra("contact_address_type", tv_add_address_type.getText().toString());
                startActivityForResult(intent, 118);
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                break;
            case R.id.lf_add_email:
                intent = new Intent(this, EditContactEmailActivity.class);
                intent.putExtra("contact_email",tv_contact_email.getText().toString());
                intent.putExtra("contact_email_type", tv_add_email_type.getText().toString());
                startActivityForResult(intent, 114);
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                break;
            case R.id.lf_add_link:
                intent = new Intent(this, EditContactWebsiteActivity.class);
                intent.putExtra("contact_website",tv_contact_link.getText().toString());
                intent.putExtra("contact_website_type",tv_add_link_type.getText().toString());
                startActivityForResult(intent, 116);
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                break;
            default:
                break;
        }
    }

    /**
     * Analytics session calls are paired in onPause and onResume, as the analytics library
     * expects.
     */
    @Override
    protected void onPause() {
        //友盟统计
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        //如果是添加联系人，查看是否已经保存成功，且更新头像
        if(contact != null && !is_contact){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bitmap people_image = Utils.get_people_image(EZCallApplication.getInstance(), contact.getNumber());
                    if(people_image != null){
                        ic_contact_icon.setImageBitmap(people_image);
                    }
                }
            }, 1500);
        }

        //友盟统计
        MobclickAgent.onResume(this);
        super.onResume();
    }

    /**
     * Back does the same as the title-bar back button: finish with a fade. Returning true consumes
     * the key, so the default back handling does not also run; other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 添加联系人,要手动的进行关联
     */
    public boolean insert(String str_name, String str_phone, String str_email, String str_website, String str_adress) {
            // Creates an empty raw contact, then adds one Data row per non-empty field, each
            // linked by RAW_CONTACT_ID and tagged with its MIMETYPE. Any exception returns false,
            // but rows inserted before it, the raw contact included, are not removed.
            try {
                // 创建一个空的ContentValues
                ContentValues values = new ContentValues();
                // 向RawContacts.CONTENT_URI空值插入，
                // 先获取Android系统返回的rawContactId
                // 后面要基于此id插入值
                Uri rawContactUri = getContentResolver().insert(RawContacts.CONTENT_URI,
                        values);
                // parseId reads the trailing id segment of the returned Uri; for example, a Uri
                // ending in raw_contacts/57 gives 57. A null Uri makes it throw, which the catch
                // turns into false.
                long rawContactId = ContentUris.parseId(rawContactUri);

                // 向联系人URI添加联系人名字
                if(!"".equals(str_name)){
                    // The same ContentValues is reused for each row, so clearing first keeps one
                    // row's columns out of the next insert.
                    values.clear();
                    values.put(Data.RAW_CONTACT_ID, rawContactId);
                    // 内容类型
                    values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
                    // 联系人名字
                    values.put(StructuredName.GIVEN_NAME, str_name);
                    getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                }

                if(!"".equals(str_phone)){
                    values.clear();
                    values.put(Data.RAW_CONTACT_ID, rawContactId);
                    values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                    // 联系人的电话号码
                    values.put(Phone.NUMBER, str_phone);
                    // 电话类型
                    String type = tv_add_contact_type.getText().toString();
                    if(type != null && !"".equals(type)){
                        if(type.equals(getResources().getString(R.string.mobile))){
                            values.put(Phone.TYPE,Phone.TYPE_MOBILE);
                        }
                        if(type.equals(getResources().getString(R.string.work))){
                            values.put(Phone.TYPE,Phone.TYPE_WORK);
                        }
                        if(type.equals(getResources().getString(R.string.home))){
                            values.put(Phone.TYPE,Phone.TYPE_HOME);
                        }
                        if(type.equals(getResources().getString(R.string.other))){
                            values.put(Phone.TYPE,Phone.TYPE_OTHER);
                        }
                    }
                    // 向联系人Phone表添加电话号码
                    getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                }

                //email
                if(!"".equals(str_email)){
                    values.clear();
                    values.put(Data.RAW_CONTACT_ID, rawContactId);
                    values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
                    // Email.DATA1 is the generic data column that holds the email address.
                    values.put(Email.DATA1, str_email);
                    String type = tv_add_email_type.getText().toString();
                    if(type != null && !"".equals(type)){
                        if(type.equals(getResources().getString(R.string.work))){
                            values.put(Email.TYPE,Email.TYPE_WORK);
                        }
                        if(type.equals(getResources().getString(R.string.home))){
                            values.put(Email.TYPE,Email.TYPE_HOME);
                        }
                        if(type.equals(getResources().getString(R.string.other))){
                            values.put(Email.TYPE,Email.TYPE_OTHER);
                        }
                    }
                    getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                }

                //website
                if(!"".equals(str_website)){
                    values.clear();
                    values.put(Data.RAW_CONTACT_ID, rawContactId);
                    values.put(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
                    values.put(Website.URL, str_website);
                    String type = tv_add_link_type.getText().toString();
                    if(type != null && !"".equals(type)){
                        if(type.equals(getResources().getString(R.string.work))){
                            values.put(Website.TYPE,Website.TYPE_WORK);
                        }
                        if(type.equals(getResources().getString(R.string.home))){
                            values.put(Website.TYPE,Website.TYPE_HOME);
                        }
                        if(type.equals(getResources().getString(R.string.other))){
                            values.put(Website.TYPE,Website.TYPE_OTHER);
                        }
                    }
                    getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                }

                //address
                if(!"".equals(str_adress)){
                    values.clear();
                    values.put(Data.RAW_CONTACT_ID, rawContactId);
                    // The address field is stored as a postal address row. updateContact finds it
                    // by the same MIME type, so both places must change together.
                    values.put(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
                    values.put(StructuredPostal.FORMATTED_ADDRESS, str_adress);
                    String type = tv_add_address_type.getText().toString();
                    if(type != null && !"".equals(type)){
                        if(type.equals(getResources().getString(R.string.work))){
                            values.put(StructuredPostal.TYPE,StructuredPostal.TYPE_WORK);
                        }
                        if(type.equals(getResources().getString(R.string.home))){
                            values.put(StructuredPostal.TYPE,StructuredPostal.TYPE_HOME);
                        }
                        if(type.equals(getResources().getString(R.string.other))){
                            values.put(StructuredPostal.TYPE,StructuredPostal.TYPE_OTHER);
                        }
                    }
                    getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                }

                //photo
                if(is_choose_photo || (contact != null && contact.getAvatar() !=null && !"".equals(contact.getAvatar()))){
                    Drawable photodraw = ic_contact_icon.getDrawable();
                    Bitmap photo_bitamp = Utils.drawable2Bitmap(photodraw);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // The bitmap is encoded as PNG, which is lossless, and the bytes go into the
                    // Photo.PHOTO column.
                    photo_bitamp.compress(Bitmap.CompressFormat.PNG, 50, stream);
                    byte[] photo_bitmap_byte = stream.toByteArray();
                    values.clear();
                    values.put(Data.RAW_CONTACT_ID, rawContactId);
                    values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
                    values.put(Photo.PHOTO, photo_bitmap_byte);//这是你的图片的二进制内容
                    getContentResolver().insert(ContactsContract.Data.CONTENT_URI,values);
                }
            } catch (Exception e) {
                return false;
            }
        return true;
    }

    /**
     * Rewrites rows of the raw contact given by contactId. Rows are matched on RAW_CONTACT_ID plus
     * MIMETYPE, so every row of that kind changes at once, except the phone row, which is also
     * matched on the number the editor opened with. A kind other than the name with no matching
     * row is inserted instead. An empty string leaves that kind untouched and never clears it.
     * Any exception returns false, and writes made before it stay in place.
     */
    public boolean updateContact(String contactId, String str_name, String str_phone, String str_email, String str_website, String str_adress) {
        try {
            ContentValues values = new ContentValues();
            // The name is written into the DISPLAY_NAME column of the StructuredName rows; unlike
            // the other kinds, nothing is inserted when no such row matches.
            if(!"".equals(str_name)){
                values.clear();
                values.put(StructuredName.DISPLAY_NAME, str_name);
                // The selection arguments must stay in placeholder order: raw contact id, then
                // MIME type.
                String[] args = { contactId, StructuredName.CONTENT_ITEM_TYPE };
                getContentResolver().update(ContactsContract.Data.CONTENT_URI, values, ContactsContract.Data.RAW_CONTACT_ID + "= ? AND " + ContactsContract.Data.MIMETYPE + " = ?", args);
            }
            if(!"".equals(str_phone)){
                values.clear();
                // 联系人的电话号码
                values.put(Phone.NUMBER, str_phone);
                // 电话类型
                String type = tv_add_contact_type.getText().toString();
                if(type != null && !"".equals(type)){
                    if(type.equals(getResources().getString(R.string.mobile))){
                        values.put(Phone.TYPE,Phone.TYPE_MOBILE);
                    }
                    if(type.equals(getResources().getString(R.string.work))){
                        values.put(Phone.TYPE,Phone.TYPE_WORK);
                    }
                    if(type.equals(getResources().getString(R.string.home))){
                        values.put(Phone.TYPE,Phone.TYPE_HOME);
                    }
                    if(type.equals(getResources().getString(R.string.other))){
                        values.put(Phone.TYPE,Phone.TYPE_OTHER);
                    }
                }
                // Only the row of the number the editor opened with changes; the contact's other
                // numbers stay. A contact that had no number gets the new one.
                String[] args = { contactId,Phone.CONTENT_ITEM_TYPE, ""+contact.getNumber() };
                if(getContentResolver().update(ContactsContract.Data.CONTENT_URI, values, ContactsContract.Data.RAW_CONTACT_ID+"= ? AND "+ContactsContract.Data.MIMETYPE+" = ? AND "+Phone.NUMBER+" = ?", args) == 0){
                    // When no row matched, the insert reuses the NUMBER and TYPE already in values
                    // and adds the MIME type and raw contact id.
                    values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                    values.put(Data.RAW_CONTACT_ID, contactId);
                    getContentResolver().insert(ContactsContract.Data.CONTENT_URI,values);
                }

            }
            //email
            if(!"".equals(str_email)){
                values.clear();
                // MIMETYPE is put before the update so that a fallback insert already carries it;
                // only RAW_CONTACT_ID then needs adding.
                values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
                values.put(Email.DATA1, str_email);
                String type = tv_add_email_type.getText().toString();
                if(type != null && !"".equals(type)){
                    if(type.equals(getResources().getString(R.string.work))){
                        values.put(Email.TYPE,Email.TYPE_WORK);
                    }
                    if(type.equals(getResources().getString(R.string.home))){
                        values.put(Email.TYPE,Email.TYPE_HOME);
                    }
                    if(type.equals(getResources().getString(R.string.other))){
                        values.put(Email.TYPE,Email.TYPE_OTHER);
                    }
                }
                // The email row is updated; when the contact has none, a new one is inserted under
                // this raw contact.
                String[] args = { contactId, Email.CONTENT_ITEM_TYPE };
                if(getContentResolver().update(ContactsContract.Data.CONTENT_URI, values, ContactsContract.Data.RAW_CONTACT_ID + "= ? AND " + ContactsContract.Data.MIMETYPE + " = ?", args) == 0){
                    values.put(Data.RAW_CONTACT_ID, contactId);
                    getContentResolver().insert(ContactsContract.Data.CONTENT_URI,values);
                }
            }
            //website
            if(!"".equals(str_website)){
                values.clear();
                values.put(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
                values.put(Website.URL, str_website);
                String type = tv_add_link_type.getText().toString();
                if(type != null && !"".equals(type)){
                    if(type.equals(getResources().getString(R.string.work))){
                        values.put(Website.TYPE,Website.TYPE_WORK);
                    }
                    if(type.equals(getResources().getString(R.string.home))){
                        values.put(Website.TYPE,Website.TYPE_HOME);
                    }
                    if(type.equals(getResources().getString(R.string.other))){
                        values.put(Website.TYPE,Website.TYPE_OTHER);
                    }
                }
                String[] args = { contactId, Website.CONTENT_ITEM_TYPE };
                if(getContentResolver().update(ContactsContract.Data.CONTENT_URI, values, ContactsContract.Data.RAW_CONTACT_ID + "= ? AND " + ContactsContract.Data.MIMETYPE + " = ?", args) == 0){
                    values.put(Data.RAW_CONTACT_ID, contactId);
                    getContentResolver().insert(ContactsContract.Data.CONTENT_URI,values);
                }
            }

            //address
            if(!"".equals(str_adress)){
                values.clear();
                values.put(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
                values.put(StructuredPostal.FORMATTED_ADDRESS, str_adress);
                String type = tv_add_address_type.getText().toString();
                if(type != null && !"".equals(type)){
                    if(type.equals(getResources().getString(R.string.work))){
                        values.put(StructuredPostal.TYPE,StructuredPostal.TYPE_WORK);
                    }
                    if(type.equals(getResources().getString(R.string.home))){
                        values.put(StructuredPostal.TYPE,StructuredPostal.TYPE_HOME);
                    }
                    if(type.equals(getResources().getString(R.string.other))){
                        values.put(StructuredPostal.TYPE,StructuredPostal.TYPE_OTHER);
                    }
                }
                String[] args = { contactId, StructuredPostal.CONTENT_ITEM_TYPE };
                if(getContentResolver().update(ContactsContract.Data.CONTENT_URI, values, ContactsContract.Data.RAW_CONTACT_ID + "= ? AND " + ContactsContract.Data.MIMETYPE + " = ?", args) == 0){
                    values.put(Data.RAW_CONTACT_ID, contactId);
                    getContentResolver().insert(ContactsContract.Data.CONTENT_URI,values);
                }
            }

            //photo
            if(is_choose_photo){
                Drawable photodraw = ic_contact_icon.getDrawable();
                Bitmap photo_bitamp = Utils.drawable2Bitmap(photodraw);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                photo_bitamp.compress(Bitmap.CompressFormat.PNG, 50, stream);
                byte[] photo_bitmap_byte = stream.toByteArray();
                values.clear();
                values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
                values.put(Photo.PHOTO, photo_bitmap_byte);//这是你的图片的二进制内容
                String[] args = { contactId, Photo.CONTENT_ITEM_TYPE };
                // Whether a photo already exists is judged by looking up an image for the bean's
                // number: if one is found, the Photo rows are updated; otherwise a new Photo row
                // is inserted.
                Bitmap bitmap = Utils.get_people_image(EZCallApplication.getInstance(), contact.getNumber());
                if(bitmap != null){
                    getContentResolver().update(ContactsContract.Data.CONTENT_URI, values, ContactsContract.Data.RAW_CONTACT_ID + "= ? AND " + ContactsContract.Data.MIMETYPE + " = ?", args);
                }else{
                    values.put(Data.RAW_CONTACT_ID, contactId);
                    getContentResolver().insert(ContactsContract.Data.CONTENT_URI,values);
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Starts the image source for the item tapped in the photo dialog. The request codes used here
     * are the ones onActivityResult handles to set the avatar.
     */
    public void clickPhotoItem(View view) {
        Intent intent;
        switch  (view.getId()){
            case R.id.take_photo:
                // Camera capture is started only while external storage is mounted.
                if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                    intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // The capture intent carries no output Uri, so onActivityResult may receive
                    // the picture as a Bitmap in the "data" extra instead of a Uri.
                    startActivityForResult(intent, 0x3CA);
                }else{
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_sd), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.choose_photo:
                intent = new Intent(
                        Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 0x3E7);
                break;
            default:
                break;
        }
    }

    /**
     * Copies each editor's returned extras into the matching views and then calls checkResult;
     * photo results set the avatar and mark is_choose_photo. The branches check only that the data
     * Intent is non-null; resultCode is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        ContentResolver resolver = getContentResolver();
        switch (requestCode)
        {
            case 110://修改联系人Name
                if(data !=null){
                    // The extra keys are read as they are spelled here and must match the keys
                    // each editor screen puts in its result.
                    tv_contact_name.setText(data.getStringExtra("resule_name"));
                    //更新界面
                    checkResult();
                }
                break;
            case 112://修改联系人号码
                if(data !=null){
                    // Number and type come back together, and a missing extra sets the view to
                    // empty text.
                    tv_add_contact_number.setText(data.getStringExtra("resule_number"));
                    tv_add_contact_type.setText(data.getStringExtra("resule_type"));
                    //更新界面
                    checkResult();
                }
                break;
            case 114://修改联系人邮箱
                if(data !=null){
                    tv_contact_email.setText(data.getStringExtra("resule_email"));
                    tv_add_email_type.setText(data.getStringExtra("resule_email_type"));
                    //更新界面
                    checkResult();
                }
                break;
            case 116://修改联系人网址
                if(data !=null){
                    tv_contact_link.setText(data.getStringExtra("resule_website"));
                    tv_add_link_type.setText(data.getStringExtra("resule_website_type"));
                    //更新界面
                    checkResult();
                }
                break;

            case 118://修改联系人地址
                if(data !=null){
                    tv_contact_address.setText(data.getStringExtra("resule_address"));
                    tv_add_address_type.setText(data.getStringExtra("resule_address_type"));
                    //更新界面
                    checkResult();
                }
                break;

            // 0x3E7 is 999 and 0x3CA is 970, the request codes clickPhotoItem uses.
            case 0x3E7://选择联系人人物头像
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        is_choose_photo = true;
                        // setImageURI shows the picked image; insert and updateContact later read
                        // that drawable to store the photo.
                        ic_contact_icon.setImageURI(uri);
                    }
                }
                break;
            case 0x3CA://照相机照相
                // The camera result is a content Uri when one is returned; otherwise the code
                // falls back to the Bitmap in the "data" extra.
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri == null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            Bitmap bitmap = (Bitmap) bundle.get("data");
                            is_choose_photo = true;
                            ic_contact_icon.setImageBitmap(bitmap);
                        }
                    }else{
                        is_choose_photo = true;
                        ic_contact_icon.setImageURI(uri);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Fills the form from the "contact_add" bean. The formatted number is preferred over the raw
     * number, the number label over search_type and the name over search_name. For example, a bean
     * with only search_name "Bob" shows "Bob" in the name row. Email is not read from the bean.
     */
    private void setData() {
        Intent in = getIntent();
        if(in != null){
            contact = in.getParcelableExtra("contact_add");
            if(contact != null){
                LogUtil.log("contact_add", contact.toString());
                // "is_contact" is read only when a bean is present. When true, the screen takes
                // the edit title and the delete button, and the avatar comes from the contacts
                // photo lookup rather than the bean's avatar URL.
                is_contact = in.getBooleanExtra("is_contact",false);
                if(is_contact){
                    //显示删除按钮
                    add_title.setText(getResources().getString(R.string.edit_contact));
                    lb_edit_delete.setVisibility(View.VISIBLE);
                    setContactIcon();
                }else{
                    if(contact.getAvatar() != null && !"".equals(contact.getAvatar())){
                        // A non-contact bean with an avatar URL has the image loaded into the icon
                        // asynchronously by ImageLoader.
                        ImageLoader.getInstance().displayImage(contact.getAvatar(), ic_contact_icon);
                    }
                }
            }
        }
        if(contact != null){
            // Number and name visibility are set here directly, without checkResult; address and
            // website rows follow the same pattern below.
            if(contact.getFormat_tel_number() != null && !"".equals(contact.getFormat_tel_number())){
                tv_add_contact_number.setText(contact.getFormat_tel_number());
                tv_add_number.setVisibility(View.GONE);
                ll_add_number.setVisibility(View.VISIBLE);
            }else{
                if(contact.getNumber() != null && !"".equals(contact.getNumber())){
                    tv_add_contact_number.setText(contact.getNumber());
                    tv_add_number.setVisibility(View.GONE);
                    ll_add_number.setVisibility(View.VISIBLE);
                }
            }
            // The type label is only made visible here when text exists; when neither label is
            // present the view keeps its layout visibility.
            if(contact.getNumberlabel() != null && !"".equals(contact.getNumberlabel())){
                tv_add_contact_type.setText(contact.getNumberlabel());
                tv_add_contact_type.setVisibility(View.VISIBLE);
            }else{
                if(contact.getSearch_type() != null && !"".equals(contact.getSearch_type())){
                    tv_add_contact_type.setText(contact.getSearch_type());
                    tv_add_contact_type.setVisibility(View.VISIBLE);
                }
            }

            if(contact.getName() != null && !"".equals(contact.getName())){
                tv_add_name.setVisibility(View.GONE);
                ll_add_name.setVisibility(View.VISIBLE);
                tv_contact_name.setText(contact.getName());
            }else{
                if(contact.getSearch_name() != null && !"".equals(contact.getSearch_name())){
                    tv_add_name.setVisibility(View.GONE);
                    ll_add_name.setVisibility(View.VISIBLE);
                    tv_contact_name.setText(contact.getSearch_name());
                }else{
                    tv_add_name.setVisibility(View.VISIBLE);
                    ll_add_name.setVisibility(View.GONE);
                }
            }

            if(contact.getAddress() != null && !"".equals(contact.getAddress())){
                tv_add_address.setVisibility(View.GONE);
                ll_add_address.setVisibility(View.VISIBLE);
                tv_contact_address.setText(contact.getAddress());
            }else{
                tv_add_address.setVisibility(View.VISIBLE);
                ll_add_address.setVisibility(View.GONE);
            }

            if(contact.getWebsite() != null && !"".equals(contact.getWebsite())){
                tv_add_link.setVisibility(View.GONE);
                ll_add_link.setVisibility(View.VISIBLE);
                tv_contact_link.setText(contact.getWebsite());
            }else{
                tv_add_link.setVisibility(View.VISIBLE);
                ll_add_link.setVisibility(View.GONE);
            }

        }



    }

    /**
     * Looks up a photo for the bean's number off the UI thread and shows it, or the default
     * contact icon when none is found. contact must be non-null and hold a number before this is
     * called.
     */
    private void setContactIcon() {
        AsyncTask<Void, Void, Bitmap> task = (new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return Utils.get_people_image(EZCallApplication.getInstance(), contact.getNumber());
            }
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                if(bitmap != null){
                    ic_contact_icon.setImageBitmap(bitmap);
                }else{
                    ic_contact_icon.setImageResource(R.drawable.ic_contact_icon);
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reads an email from the legacy Contacts.ContactMethods table where person equals the raw
     * contact id. Each row whose kind is 1 to 5 overwrites email, so the last such row in name
     * order wins. A found email sets is_exist_email.
     */
    private void setContactEmailData() {
        AsyncTask<Void, Void, String> task = (new AsyncTask<Void, Void, String>(){
            @Override
            protected String doInBackground(Void... params) {
                String email = null;
                Uri uri = Contacts.ContactMethods.CONTENT_URI;
                // The selection concatenates the raw contact id into "person = <id>", and "name
                // ASC" fixes the row order, so the last qualifying row decides the email.
                Cursor cursor = getContentResolver().query(uri, null, "person = "+contact.getRaw_contact_id(), null, "name ASC");
                while (cursor.moveToNext()) {
                    // contact method kind
                    int kind = cursor.getInt(cursor.getColumnIndex("kind"));
                    if(1 == kind){
                        email = cursor.getString(cursor.getColumnIndex("data"));
                    }else if(3 == kind){
                        email = cursor.getString(cursor.getColumnIndex("data"));
                    }else if(4 == kind){
                        email = cursor.getString(cursor.getColumnIndex("data"));
                    }else if(5 == kind){
                        email = cursor.getString(cursor.getColumnIndex("data"));
                    }else if(2 == kind){
                        email = cursor.getString(cursor.getColumnIndex("data"));
                    }
                    LogUtil.log("searchcalllog", "email:" + email);
                }
                // The cursor is closed once every row has been read.
                if(cursor != null){
                    cursor.close();
                }
                return email;
            }

            @Override
            protected void onPostExecute(String email) {
                super.onPostExecute(email);
                // An empty or null result leaves the email row and the flag unchanged, so
                // checkResult runs only when an email was found.
                if(email != null && !"".equals(email)){
                    tv_contact_email.setText(email);
                    is_exist_email = true;
                    checkResult();
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}

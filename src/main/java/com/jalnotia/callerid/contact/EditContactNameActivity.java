/*
 * Lets the user edit a contact's name and returns it to the screen that opened it. onCreate sets
 * the layout, initView binds the title, field and buttons, and setData prefills the field from the
 * "contact_name" extra. Done returns the name under result code 111 unless the field is empty, in
 * which case a toast is shown and the screen stays; Back finishes without setting a result.
 */
package com.jalnotia.callerid.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.customview.DeletableEditText;
import com.jalnotia.callerid.customview.LImageButton;
import com.jalnotia.callerid.main.BaseActivity;
import com.jalnotia.callerid.util.FontUtil;
import com.umeng.analytics.MobclickAgent;

public class EditContactNameActivity extends BaseActivity implements View.OnClickListener {

	private LImageButton  lb_edit_back,lb_edit_done;
	private DeletableEditText input_name;
	private TextView tv_title_edit_name;
	
	/**
	 * Must follow setContentView, because the lookups search that layout and a null view would
	 * make the listener calls throw.
	 */
	private void initView() {
		lb_edit_back = (LImageButton) findViewById(R.id.lb_edit_name_back);
		lb_edit_done = (LImageButton) findViewById(R.id.lb_edit_name_done);
		
		input_name = (DeletableEditText) findViewById(R.id.input_name);
		
		tv_title_edit_name=(TextView)findViewById(R.id.tv_title_edit_name);
		tv_title_edit_name.setTypeface(FontUtil.getTypeface());
		
		lb_edit_back.setOnClickListener(this);
		lb_edit_done.setOnClickListener(this);
		
		//set typeface
		input_name.setTypeface(FontUtil.getTypeface());
	}

	/**
	 * A missing extra gives null, shown as empty text; any exception is printed and skips the
	 * cursor step.
	 */
	private void setData() {
		try {
			input_name.setText(getIntent()
					.getStringExtra("contact_name"));

			// Moves the cursor after the last character, e.g. index 5 for "Alice".
			input_name.setSelection(input_name.getText().length());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lb_edit_name_back:
			finish();
			overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
			break;
		case R.id.lb_edit_name_done:
			// Only an exactly empty field is rejected; the text is not trimmed, so a single space
			// is returned as the name.
			if (input_name.getText().toString() != null
					&& !"".equals(input_name.getText().toString())) {
				Intent intent = new Intent();
				intent.putExtra("resule_name", input_name
						.getText().toString());
				setResult(111, intent);
				finish();
				overridePendingTransition(R.anim.abc_fade_in,
						R.anim.abc_fade_out);
			} else {
				Toast.makeText(this, getResources().getString(R.string.contact_name_empaty),Toast.LENGTH_LONG).show();
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact_name);
		initView();
		setData();
	}

	/**
	 * Notifies the analytics agent on each pause and resume, before the superclass call.
	 */
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

}

/*
 * Lets the user edit one contact website and pick its type, then hands both back to the calling
 * screen. onCreate sets the layout, initView binds the views and routes their clicks to onClick,
 * and setData prefills the field and the type label from the "contact_website" and
 * "contact_website_type" extras. Tapping the type row builds a popup of three choices; picking one
 * writes that choice into the label and closes the popup. Done returns the field text and the
 * label under result code 117, while back just finishes.
 */
package com.jalnotia.callerid.contact;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.customview.DeletableEditText;
import com.jalnotia.callerid.customview.LFrameLayout;
import com.jalnotia.callerid.customview.LImageButton;
import com.jalnotia.callerid.main.BaseActivity;
import com.jalnotia.callerid.main.EZCallApplication;
import com.jalnotia.callerid.util.FontUtil;
import com.umeng.analytics.MobclickAgent;

public class EditContactWebsiteActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tv_add_website_type;
	private TextView tv_edit_website;
	private LImageButton lb_edit_back;
	private LImageButton lb_edit_done;
	private LFrameLayout rf_add_website_type;
	private RelativeLayout rl_add_website_type;
	private PopupWindow mWindow;
	private DeletableEditText input_website;

	/**
	 * Builds a new popup on every tap of the type row and stores it in mWindow, which onClick
	 * later dismisses. Its three rows send their clicks to this activity, so their ids arrive in
	 * onClick beside the screen's own buttons.
	 */
	private void initPopuWindow() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.popuwindow_email_type, null);

		com.rey.material.widget.TextView tv_home = (com.rey.material.widget.TextView) view
				.findViewById(R.id.tv_home);
		com.rey.material.widget.TextView tv_work = (com.rey.material.widget.TextView) view.findViewById(R.id.tv_work);
		com.rey.material.widget.TextView tv_other = (com.rey.material.widget.TextView) view
				.findViewById(R.id.tv_other);
		// The popup rows use the Roboto-Regular asset font to match the screen's other text, which
		// comes from FontUtil.getTypeface().
		tv_home.setTypeface(Typeface.createFromAsset(EZCallApplication.getInstance().getAssets(),"Roboto-Regular.ttf"));
		tv_work.setTypeface(Typeface.createFromAsset(EZCallApplication.getInstance().getAssets(),"Roboto-Regular.ttf"));
		tv_other.setTypeface(Typeface.createFromAsset(EZCallApplication.getInstance().getAssets(),"Roboto-Regular.ttf"));
		tv_home.setOnClickListener(this);
		tv_work.setOnClickListener(this);
		tv_other.setOnClickListener(this);
		mWindow = new PopupWindow(view);

		getWindowManager().getDefaultDisplay().getHeight();
		// The popup is a third of the display width, using integer division: a display 1080 pixels
		// wide gives 360.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		mWindow.setWidth(width / 3);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the popup take input focus while it is shown, and the fully transparent
		// background lets the popup layout's own drawing show through.
		mWindow.setFocusable(true);
		ColorDrawable cd = new ColorDrawable(0x00000000);
		mWindow.setBackgroundDrawable(cd);
	}

	private void initView() {
		lb_edit_back = (LImageButton) findViewById(R.id.lb_edit_website_back);
		lb_edit_done = (LImageButton) findViewById(R.id.lb_edit_website_done);
		input_website = (DeletableEditText) findViewById(R.id.input_website);
		tv_add_website_type = (TextView) findViewById(R.id.tv_add_website_type);
		tv_edit_website = (TextView) findViewById(R.id.tv_edit_website);
		rf_add_website_type = (LFrameLayout) findViewById(R.id.rf_add_website_type);
		rl_add_website_type = (RelativeLayout) findViewById(R.id.rl_add_website_type);
		lb_edit_back.setOnClickListener(this);
		lb_edit_done.setOnClickListener(this);
		rf_add_website_type.setOnClickListener(this);
		input_website.setTypeface(FontUtil.getTypeface());
		tv_edit_website.setTypeface(FontUtil.getTypeface());
		tv_add_website_type.setTypeface(FontUtil.getTypeface());
	}

	/**
	 * A missing extra gives null, which a text view shows as empty text, so the cursor move then
	 * lands at position 0. Any exception is printed and leaves the fields as they are.
	 */
	private void setData() {
		try {
			input_website.setText(getIntent().getStringExtra("contact_website"));
			tv_add_website_type.setText(getIntent().getStringExtra(
					"contact_website_type"));
			input_website.setSelection(input_website.getText().length());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact_website);
		initView();
		setData();
	}

	/**
	 * Reports the session pause to the Umeng analytics agent before the framework pause, and
	 * onResume mirrors this.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lb_edit_website_back:
			finish();
			overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
			break;
		case R.id.lb_edit_website_done:
			// The caller reads the values under these exact keys, "resule_website" and
			// "resule_website_type", and must check for result code 117.
			Intent it = new Intent();
			it.putExtra("resule_website", input_website.getText().toString());
			it.putExtra("resule_website_type", tv_add_website_type.getText()
					.toString());
			setResult(117, it);
			finish();
			overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
			break;
		case R.id.rf_add_website_type:
			initPopuWindow();
			mWindow.showAsDropDown(rl_add_website_type);

			break;
		case R.id.tv_home:
			tv_add_website_type.setText(getResources().getString(R.string.home));
			mWindow.dismiss();
			break;
		case R.id.tv_work:
			tv_add_website_type.setText(getResources().getString(R.string.work));
			mWindow.dismiss();
			break;
		case R.id.tv_other:
			tv_add_website_type.setText(getResources()
					.getString(R.string.other));
			mWindow.dismiss();
			break;

		default:
			break;
		}
	}
}

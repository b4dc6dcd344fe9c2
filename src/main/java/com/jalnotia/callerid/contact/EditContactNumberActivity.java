/*
 * Lets the user edit one phone number and its label, then returns both to the screen that opened
 * it. onCreate sets the layout, initView binds the views and routes clicks to onClick, and setData
 * fills the field and label from the "contact_number" and "contact_number_type" extras. Tapping
 * the type row opens a four-option drop-down of Mobile, Home, Work and Other whose choice
 * overwrites the label. Done returns the number and label under result code 113 unless the number
 * is empty, which shows a toast and keeps the screen open.
 */
package com.jalnotia.callerid.contact;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.customview.DeletableEditText;
import com.jalnotia.callerid.customview.LFrameLayout;
import com.jalnotia.callerid.customview.LImageButton;
import com.jalnotia.callerid.main.BaseActivity;
import com.jalnotia.callerid.main.EZCallApplication;
import com.jalnotia.callerid.util.FontUtil;
import com.umeng.analytics.MobclickAgent;

public class EditContactNumberActivity extends BaseActivity implements View.OnClickListener {

	private LImageButton  lb_edit_back,lb_edit_done;
	private DeletableEditText input_number;

	private TextView tv_add_number_type,tv_edit_number ;
	private RelativeLayout rl_add_number_type;
	private LFrameLayout rf_add_number_type;
	
	/**
	 * Replaced on every tap of the type row, so the option cases always dismiss the popup that was
	 * most recently shown.
	 */
	private PopupWindow mWindow;
	
    /**
     * Inflates the four-option number-type list, sets the Roboto asset font on each option, makes
     * this activity their click listener, and sizes the popup to a third of the display width
     * (1080 pixels gives 360) with height wrapping its content.
     */
    private void initPopuWindow(){
    	View popupWindow_view = LayoutInflater.from(
    			EditContactNumberActivity.this).inflate(
    					R.layout.popuwindow_number_type, null);

    	com.rey.material.widget.TextView tv_mobile = (com.rey.material.widget.TextView) popupWindow_view
    			.findViewById(R.id.tv_mobile);
    	com.rey.material.widget.TextView tv_home = (com.rey.material.widget.TextView) popupWindow_view
    			.findViewById(R.id.tv_home);
    	com.rey.material.widget.TextView tv_work = (com.rey.material.widget.TextView) popupWindow_view
    			.findViewById(R.id.tv_work);
    	com.rey.material.widget.TextView tv_other = (com.rey.material.widget.TextView) popupWindow_view
    			.findViewById(R.id.tv_other);
    	tv_mobile.setTypeface(Typeface.createFromAsset(EZCallApplication
    			.getInstance().getAssets(), "Roboto-Regular.ttf"));
    	tv_home.setTypeface(Typeface.createFromAsset(EZCallApplication
    			.getInstance().getAssets(), "Roboto-Regular.ttf"));
    	tv_work.setTypeface(Typeface.createFromAsset(EZCallApplication
    			.getInstance().getAssets(), "Roboto-Regular.ttf"));
    	tv_other.setTypeface(Typeface.createFromAsset(EZCallApplication
    			.getInstance().getAssets(), "Roboto-Regular.ttf"));
    	
    	
    		// These listeners are attached only to views inside the popup, so mWindow is already
    		// set whenever onClick handles an option id.
    		tv_mobile.setOnClickListener(this);
    		tv_home.setOnClickListener(this);
    		tv_work.setOnClickListener(this);
    		tv_other.setOnClickListener(this);

    	// PopuWindow
    	mWindow = new PopupWindow(popupWindow_view);
    	getWindowManager().getDefaultDisplay().getHeight();
    	int width = getWindowManager().getDefaultDisplay().getWidth();
    	mWindow.setWidth(width/3);
    	mWindow.setHeight(LayoutParams.WRAP_CONTENT);
    	// Focusable so the popup takes input while shown and the Back key can close it.
    	mWindow.setFocusable(true);
    	ColorDrawable colorDrawable =  new ColorDrawable(Color.TRANSPARENT);
    	mWindow.setBackgroundDrawable(colorDrawable);
    	
    }
	/**
	 * Runs after setContentView; each lookup searches that layout, and a null view would make the
	 * listener calls below throw.
	 */
	private void initView() {
		lb_edit_back = (LImageButton) findViewById(R.id.lb_edit_number_back);
		lb_edit_done = (LImageButton) findViewById(R.id.lb_edit_number_done);
		input_number = (DeletableEditText) findViewById(R.id.input_number);
		tv_add_number_type=(TextView)findViewById(R.id.tv_add_number_type);
		tv_edit_number=(TextView)findViewById(R.id.tv_edit_number);
		rf_add_number_type = (LFrameLayout) findViewById(R.id.rf_add_number_type);
		rl_add_number_type=(RelativeLayout)findViewById(R.id.rl_add_number_type);
		
		lb_edit_back.setOnClickListener(this);
		lb_edit_done.setOnClickListener(this);
		// The outer frame takes the tap, while rl_add_number_type is only the anchor the popup
		// drops below.
		rf_add_number_type.setOnClickListener(this);
		
		//set typeface
		input_number.setTypeface(FontUtil.getTypeface());
		tv_edit_number.setTypeface(FontUtil.getTypeface());
		tv_add_number_type.setTypeface(FontUtil.getTypeface());
		
	}

	/**
	 * A missing extra yields null, which setText shows as empty. Any exception is printed and
	 * skips the remaining steps instead of ending the activity.
	 */
	private void setData() {
		try {
			input_number.setText(getIntent()
					.getStringExtra("contact_number"));

			tv_add_number_type.setText(getIntent().getStringExtra("contact_number_type"));
			
			// Puts the cursor after the existing digits; for "5551234" (length 7) it lands at
			// index 7.
			input_number.setSelection(input_number.getText().length());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.lb_edit_number_back:
			finish();
			overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
			break;
		case R.id.lb_edit_number_done:
			// Only an exactly empty field is rejected; no trimming or number format check is done,
			// so any other text is returned as is.
			if (input_number.getText().toString() != null
					&& !"".equals(input_number.getText().toString())) {
				intent.putExtra("resule_number", input_number
						.getText().toString());
			
				// The label is returned under the key "resule_type", not a number-specific key, so
				// a caller must read that exact name.
				intent.putExtra("resule_type", tv_add_number_type
						.getText().toString());
				setResult(113, intent);
				finish();
				overridePendingTransition(R.anim.abc_fade_in,
						R.anim.abc_fade_out);
			} else {
				Toast.makeText(this, getResources().getString(R.string.contact_number_empaty),Toast.LENGTH_LONG).show();
			}

			break;
		
		// Each tap inflates a new popup and shows it below the type row.
		case R.id.rf_add_number_type:
			initPopuWindow();
			
			mWindow.showAsDropDown(rl_add_number_type);
			break;
		
		// Each option writes its localized label into the type field and closes the popup while
		// staying on this screen.
		case R.id.tv_mobile:
			tv_add_number_type.setText(getResources().getString(
					R.string.mobile));
			mWindow.dismiss();
			break;	
			
		case R.id.tv_home:
			tv_add_number_type.setText(getResources().getString(R.string.home));
            mWindow.dismiss();
			break;
			
		case R.id.tv_work:
			tv_add_number_type.setText(getResources().getString(R.string.work));
            mWindow.dismiss();
			break;
			
		case R.id.tv_other:
			tv_add_number_type.setText(getResources().getString(R.string.other));
            mWindow.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact_number);
		initView();
		setData();
	}

	/**
	 * The analytics agent is notified on every pause and resume, each time before the superclass
	 * call.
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

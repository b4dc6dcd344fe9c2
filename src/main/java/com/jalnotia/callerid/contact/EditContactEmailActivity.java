/*
 * Lets the user edit one email address and its label, then returns both to the screen that opened
 * it. onCreate sets the layout, initView binds the views and routes clicks to onClick, and setData
 * fills the field and label from the "contact_email" and "contact_email_type" extras. The type row
 * opens a Home, Work and Other drop-down whose choice overwrites the label. Done returns the
 * address and label under result code 115 only when the field is empty or passes Utils.isEmail;
 * otherwise a toast is shown and the screen stays open.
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
import com.jalnotia.callerid.util.Utils;
import com.umeng.analytics.MobclickAgent;

public class EditContactEmailActivity extends BaseActivity implements View.OnClickListener {

	private LImageButton  lb_edit_back,lb_edit_done;
	private DeletableEditText input_email;

	private TextView tv_add_email_type,tv_edit_email ;
	private RelativeLayout rl_add_email_type;
	private LFrameLayout rf_add_email_type;
	
	/**
	 * Reassigned by each initPopuWindow call, so the option cases always dismiss the popup most
	 * recently shown.
	 */
	private PopupWindow mWindow;
	
    /**
     * Inflates the type list, applies the Roboto asset font to the three options, makes this
     * activity their click listener, and sets the popup to one third of the display width (a
     * 720-pixel display gives 240 pixels) with height wrapping its content.
     */
    private void initPopuWindow(){
    	View popupWindow_view = LayoutInflater.from(
    			EditContactEmailActivity.this).inflate(
    					R.layout.popuwindow_email_type, null);

    	com.rey.material.widget.TextView tv_home = (com.rey.material.widget.TextView) popupWindow_view
    			.findViewById(R.id.tv_home);
    	com.rey.material.widget.TextView tv_work = (com.rey.material.widget.TextView) popupWindow_view
    			.findViewById(R.id.tv_work);
    	com.rey.material.widget.TextView tv_other = (com.rey.material.widget.TextView) popupWindow_view
    			.findViewById(R.id.tv_other);
    	tv_home.setTypeface(Typeface.createFromAsset(EZCallApplication
    			.getInstance().getAssets(), "Roboto-Regular.ttf"));
    	tv_work.setTypeface(Typeface.createFromAsset(EZCallApplication
    			.getInstance().getAssets(), "Roboto-Regular.ttf"));
    	tv_other.setTypeface(Typeface.createFromAsset(EZCallApplication
    			.getInstance().getAssets(), "Roboto-Regular.ttf"));
    	
    	// These listeners exist only inside the popup, so when an option case runs in onClick,
    	// mWindow has already been assigned.
    	tv_home.setOnClickListener(this);
		tv_work.setOnClickListener(this);
		tv_other.setOnClickListener(this);

    	// PopuWindow
    	mWindow = new PopupWindow(popupWindow_view);
    	getWindowManager().getDefaultDisplay().getHeight();
    	int width = getWindowManager().getDefaultDisplay().getWidth();
    	mWindow.setWidth(width/3);
    	mWindow.setHeight(LayoutParams.WRAP_CONTENT);
    	// Focusable so the popup receives input while open and the Back key can close it.
    	mWindow.setFocusable(true);
    	ColorDrawable colorDrawable =  new ColorDrawable(Color.TRANSPARENT);
    	mWindow.setBackgroundDrawable(colorDrawable);
    	
    }
	/**
	 * Depends on setContentView having run first; every lookup searches that layout, and a null
	 * result would make the listener calls below throw.
	 */
	private void initView() {
		lb_edit_back = (LImageButton) findViewById(R.id.lb_edit_email_back);
		lb_edit_done = (LImageButton) findViewById(R.id.lb_edit_email_done);
		input_email = (DeletableEditText) findViewById(R.id.input_email);
		tv_add_email_type=(TextView)findViewById(R.id.tv_add_email_type);
		tv_edit_email=(TextView)findViewById(R.id.tv_edit_email);
		rf_add_email_type = (LFrameLayout) findViewById(R.id.rf_add_email_type);
		rl_add_email_type=(RelativeLayout)findViewById(R.id.rl_add_email_type);
		
		lb_edit_back.setOnClickListener(this);
		lb_edit_done.setOnClickListener(this);
		rf_add_email_type.setOnClickListener(this);
		
		//set typeface
		input_email.setTypeface(FontUtil.getTypeface());
		tv_edit_email.setTypeface(FontUtil.getTypeface());
		tv_add_email_type.setTypeface(FontUtil.getTypeface());
	}

	/**
	 * A missing extra yields null, which setText shows as empty. Any exception is printed and
	 * skips the remaining steps rather than ending the activity.
	 */
	private void setData() {
		try {
			input_email.setText(getIntent()
					.getStringExtra("contact_email"));

			tv_add_email_type.setText(getIntent().getStringExtra("contact_email_type"));
			
			input_email.setSelection(input_email.getText().length());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.lb_edit_email_back:
			finish();
			overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
			break;
		case R.id.lb_edit_email_done:
			// Only a non-empty field is checked; the field is read as typed, so " " counts as
			// non-empty and must pass Utils.isEmail.
			if(!"".equals(input_email.getText().toString())){
				if(Utils.isEmail(input_email.getText().toString())){
					intent.putExtra("resule_email", input_email
							.getText().toString());
				
					intent.putExtra("resule_email_type", tv_add_email_type
							.getText().toString());
					setResult(115, intent);
					finish();
					overridePendingTransition(R.anim.abc_fade_in,
							R.anim.abc_fade_out);
				}else{
					// On a rejected address no result is set and the activity stays open, so the
					// user can correct the text.
					Toast.makeText(this, "invalid email", Toast.LENGTH_LONG).show();
				}
			} else {
				// an empty email is accepted without validation
				intent.putExtra("resule_email", input_email
						.getText().toString());
			
				intent.putExtra("resule_email_type", tv_add_email_type
						.getText().toString());
				setResult(115, intent);
				finish();
				overridePendingTransition(R.anim.abc_fade_in,
						R.anim.abc_fade_out);
			}

			break;
		
		// Each tap inflates a new popup and shows it below the type row.
		case R.id.rf_add_email_type:
			initPopuWindow();
			
			mWindow.showAsDropDown(rl_add_email_type);
			break;
			
		// Each option writes its localized label and closes the popup without leaving this screen.
		case R.id.tv_home:
			tv_add_email_type.setText(getResources().getString(R.string.home));
            mWindow.dismiss();
			break;
			
		case R.id.tv_work:
			tv_add_email_type.setText(getResources().getString(R.string.work));
            mWindow.dismiss();
			break;
			
		case R.id.tv_other:
			tv_add_email_type.setText(getResources().getString(R.string.other));
            mWindow.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact_email);
		initView();
		setData();
	}

	/**
	 * The analytics agent is notified of each pause and resume before the superclass handles it.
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

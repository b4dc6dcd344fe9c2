/*
 * Lets the user edit one postal address and its label, then hands both back to the screen that
 * opened it. onCreate sets the layout, initView binds the views and routes their clicks to
 * onClick, and setData fills the field and label from the "contact_address" and
 * "contact_address_type" extras. Tapping the type row opens a drop-down of Home, Work and Other,
 * and the chosen option overwrites the label. Done returns the text and label under result code
 * 119; Back finishes without setting a result.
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

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.customview.DeletableEditText;
import com.jalnotia.callerid.customview.LFrameLayout;
import com.jalnotia.callerid.customview.LImageButton;
import com.jalnotia.callerid.main.BaseActivity;
import com.jalnotia.callerid.main.EZCallApplication;
import com.jalnotia.callerid.util.FontUtil;
import com.umeng.analytics.MobclickAgent;

public class EditContactAddressActivity extends BaseActivity implements View.OnClickListener {

	private LImageButton  lb_edit_back,lb_edit_done;
	private DeletableEditText input_address;

	private TextView tv_add_address_type,tv_edit_address ;
	private RelativeLayout rl_add_address_type;
	private LFrameLayout rf_add_address_type;
	
	/**
	 * Replaced by initPopuWindow on every tap of the type row, so it holds the most recently shown
	 * popup; the option cases in onClick dismiss through it.
	 */
	private PopupWindow mWindow;
	
    /**
     * Builds the three-option type list, gives each option the Roboto asset font and this activity
     * as its click listener, and sizes the popup to a third of the display width; on a
     * 1080-pixel-wide display it is 360 pixels wide and as tall as its content.
     */
    private void initPopuWindow(){
    	View popupWindow_view = LayoutInflater.from(
    			EditContactAddressActivity.this).inflate(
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

    	
    		// Option taps reach onClick, where the view id picks the label; these listeners exist
    		// only inside the popup, so mWindow is already assigned when those cases run.
    		tv_home.setOnClickListener(this);
    		tv_work.setOnClickListener(this);
    		tv_other.setOnClickListener(this);
    	

    	// PopuWindow
    	mWindow = new PopupWindow(popupWindow_view);
    	getWindowManager().getDefaultDisplay().getHeight();
    	int width = getWindowManager().getDefaultDisplay().getWidth();
    	mWindow.setWidth(width/3);
    	mWindow.setHeight(LayoutParams.WRAP_CONTENT);
    	// Focusable so the popup takes input while it is shown, which also lets the Back key close
    	// it.
    	mWindow.setFocusable(true);
    	ColorDrawable colorDrawable =  new ColorDrawable(Color.TRANSPARENT);
    	mWindow.setBackgroundDrawable(colorDrawable);
    	
    }
	/**
	 * Must run after setContentView, because every findViewById here searches that layout; an id
	 * absent from it would leave a null field and the setOnClickListener calls below would throw.
	 */
	private void initView() {
		lb_edit_back = (LImageButton) findViewById(R.id.lb_edit_address_back);
		lb_edit_done = (LImageButton) findViewById(R.id.lb_edit_address_done);
		input_address = (DeletableEditText) findViewById(R.id.input_address);
		tv_add_address_type=(TextView)findViewById(R.id.tv_add_address_type);
		tv_edit_address=(TextView)findViewById(R.id.tv_edit_address);
		rf_add_address_type = (LFrameLayout) findViewById(R.id.rf_add_address_type);
		rl_add_address_type=(RelativeLayout)findViewById(R.id.rl_add_address_type);
		
		lb_edit_back.setOnClickListener(this);
		lb_edit_done.setOnClickListener(this);
		// The outer frame receives the tap, while rl_add_address_type serves only as the anchor
		// the popup drops below.
		rf_add_address_type.setOnClickListener(this);
		
		//set typeface
		input_address.setTypeface(FontUtil.getTypeface());
		tv_edit_address.setTypeface(FontUtil.getTypeface());
		tv_add_address_type.setTypeface(FontUtil.getTypeface());
		
	}

	/**
	 * A missing extra comes back as null, which setText shows as empty text. Any exception is
	 * printed and the remaining steps are skipped, so the screen may be left partly filled instead
	 * of crashing.
	 */
	private void setData() {
		try {
			input_address.setText(getIntent()
					.getStringExtra("contact_address"));

			tv_add_address_type.setText(getIntent().getStringExtra("contact_address_type"));
			
			// Moves the cursor past the last character; for "12 Main St" (length 10) typing
			// resumes at index 10.
			input_address.setSelection(input_address.getText().length());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.lb_edit_address_back:
			finish();
			// Called right after finish so this screen's exit uses the fade animations instead of
			// the default transition.
			overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
			break;
		// Accepts any text, including an empty field, and returns the raw field and the label
		// exactly as displayed.
		case R.id.lb_edit_address_done:
				intent.putExtra("resule_address", input_address
						.getText().toString());
			
				intent.putExtra("resule_address_type", tv_add_address_type
						.getText().toString());
				setResult(119, intent);
				finish();
				overridePendingTransition(R.anim.abc_fade_in,
						R.anim.abc_fade_out);

			break;
		
		// A fresh popup is inflated on each tap and shown below the type row.
		case R.id.rf_add_address_type:
			initPopuWindow();
			
			mWindow.showAsDropDown(rl_add_address_type);
			break;
			
		// Each option writes its localized label into the type field and closes the popup, leaving
		// the user on this screen.
		case R.id.tv_home:
			tv_add_address_type.setText(getResources().getString(R.string.home));
            mWindow.dismiss();
			break;
			
		case R.id.tv_work:
			tv_add_address_type.setText(getResources().getString(R.string.work));
            mWindow.dismiss();
			break;
			
		case R.id.tv_other:
			tv_add_address_type.setText(getResources().getString(R.string.other));
            mWindow.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact_address);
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

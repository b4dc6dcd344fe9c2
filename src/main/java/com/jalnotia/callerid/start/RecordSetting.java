/*
 * Runs the call-recording settings screen and keeps its widgets in step with the values stored in
 * AppPreferences. onCreate inflates the layout, forces right-to-left direction when needed, then
 * initView binds the views, restores saved state and attaches listeners. A master switch, or a tap
 * on its row, turns recording on or off; either path stores the flag and dims the dependent rows
 * to 0.3 alpha and makes them unclickable, or restores them to full alpha and clickable. A popup
 * picks record mode 0 or 1, which collapses or expands the panel holding the unknown-number and
 * contact checkboxes and a row that opens CustomActivity.
 */
package com.jalnotia.callerid.start;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.callrecorder.popwindow.TextPopupWindow;
import com.jalnotia.callerid.callrecorder.ui.CustomActivity;
import com.jalnotia.callerid.callrecorder.ui.RecordProblemActivity;
import com.jalnotia.callerid.callrecorder.util.AppPreferences;
import com.jalnotia.callerid.callrecorder.util.AudioSourceConfiguration;
import com.jalnotia.callerid.callrecorder.util.RecorderUtils;
import com.jalnotia.callerid.callrecorder.view.ExpandLayout;
import com.jalnotia.callerid.customview.LImageButton;
import com.jalnotia.callerid.main.BaseActivity;
import com.jalnotia.callerid.util.AppUtils;
import com.jalnotia.callerid.util.Utils;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.Switch;
import com.umeng.analytics.MobclickAgent;

/**
 * Also serves as the shared click listener for the configuration row, the mode row and the three
 * option rows; the other widgets get inline listeners.
 */
public class RecordSetting extends BaseActivity implements View.OnClickListener {

	/**
	 * Every view field is looked up once in initView and stays null until onCreate has called it.
	 */
	private FrameLayout mSettingRecordFl;
	private FrameLayout mSettingDiyRecordFl;
	private FrameLayout mSettingLocationFl;
	private TextView mSettingRecordTitle;
	private TextView mSettingRecordTip;
	private TextView mSettingLocationTv;
	private TextView mSettingDiyRecordTitle;
	private TextView mSettingDiyRecordTip;
	private TextView mSettingDiyRecordContactText;
	private TextView mSettingDiyRecordDiyText;
	private TextView mSettingDiyRecordUnknownText;
	private TextView mSettingLocationPathTv;
	private LinearLayout mSettingRecordTipLl;
	private LinearLayout mSettingDiyRecordUnknownLl;
	private LinearLayout mSettingDiyRecordContactLl;
	private LinearLayout mSettingDiyRecordDiyLl;
	private CheckBox mSettingDiyRecordUnknownCb;
	private CheckBox mSettingDiyRecordContactCb;
	private Switch mSettingRecordSwitch;
	private ImageView mSettingDiyRecordTipTriangle;
	private ExpandLayout mSettingDiyRecordEx;

	/**
	 * Single Typeface built from the bundled asset and shared by every label on the screen.
	 */
	private Typeface type_regu;

	private LImageButton mSettingBack;

	private ImageView mSettingDiyRecordImage;
	private ImageView mSettingDiyRecordDiyImage;
	private FrameLayout mSettingConfigurationFl;
	private TextView mSettingConfigurationTv;

	/**
	 * Binds views and restores state in an order that matters: the checkboxes and the switch get
	 * their saved values before their listeners exist, so restoring writes nothing back and logs
	 * no analytics event. Because of that, the enable or disable styling for the saved flag is
	 * applied by hand at the end.
	 */
	private void initView() {
		mSettingDiyRecordFl = (FrameLayout) findViewById(R.id.setting_diy_record_fl);
		mSettingDiyRecordImage = (ImageView) findViewById(R.id.setting_diy_record_image);
		mSettingDiyRecordTitle = (TextView) findViewById(R.id.setting_diy_record_title);

		mSettingRecordTipLl = (LinearLayout) findViewById(R.id.setting_record_tip_ll);
		mSettingDiyRecordTip = (TextView) findViewById(R.id.setting_diy_record_tip);
		mSettingDiyRecordTipTriangle = (ImageView) findViewById(R.id.setting_diy_record_tip_triangle);
		mSettingDiyRecordEx = (ExpandLayout) findViewById(R.id.setting_diy_record_ex);

		mSettingDiyRecordUnknownLl = (LinearLayout) findViewById(R.id.setting_diy_record_unknown_ll);
		mSettingDiyRecordUnknownText = (TextView) findViewById(R.id.setting_diy_record_unknown_text);
		mSettingDiyRecordUnknownCb = (CheckBox) findViewById(R.id.setting_diy_record_unknown_cb);

		mSettingDiyRecordContactLl = (LinearLayout) findViewById(R.id.setting_diy_record_contact_ll);
		mSettingDiyRecordContactText = (TextView) findViewById(R.id.setting_diy_record_contact_text);
		mSettingDiyRecordContactCb = (CheckBox) findViewById(R.id.setting_diy_record_contact_cb);

		mSettingDiyRecordDiyLl = (LinearLayout) findViewById(R.id.setting_diy_record_diy_ll);
		mSettingDiyRecordDiyText = (TextView) findViewById(R.id.setting_diy_record_diy_text);
		mSettingDiyRecordDiyImage = (ImageView) findViewById(R.id.setting_diy_record_diy_image);

		mSettingRecordFl = (FrameLayout) findViewById(R.id.setting_record_fl);
		mSettingRecordTitle = (TextView) findViewById(R.id.setting_record_title);
		mSettingRecordTip = (TextView) findViewById(R.id.setting_record_tip);
		mSettingRecordSwitch = (Switch) findViewById(R.id.setting_record_switch);

		mSettingLocationFl = (FrameLayout) findViewById(R.id.setting_location_fl);
		mSettingLocationTv = (TextView) findViewById(R.id.setting_location_tv);
		mSettingLocationPathTv = (TextView) findViewById(R.id.setting_location_path_tv);

		mSettingConfigurationFl = (FrameLayout) findViewById(R.id.setting_configuration_fl);
		mSettingConfigurationTv = (TextView) findViewById(R.id.setting_configuration_tv);
		TextView mSettingConfigurationConentTv = (TextView) findViewById(R.id.setting_configuration_conent_tv);

		// 设置字体
		type_regu = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
		mSettingRecordTitle.setTypeface(type_regu);
		mSettingRecordTip.setTypeface(type_regu);
		mSettingLocationTv.setTypeface(type_regu);
		mSettingLocationPathTv.setTypeface(type_regu);
		mSettingConfigurationTv.setTypeface(type_regu);

		mSettingDiyRecordTitle.setTypeface(type_regu);
		mSettingDiyRecordTip.setTypeface(type_regu);
		mSettingDiyRecordUnknownText.setTypeface(type_regu);
		mSettingDiyRecordContactText.setTypeface(type_regu);
		mSettingDiyRecordDiyText.setTypeface(type_regu);
		mSettingConfigurationConentTv.setTypeface(type_regu);

		// 返回
		mSettingBack = (LImageButton) findViewById(R.id.lb_setting_back);
		// In a right-to-left locale the back button shows the ic_back_oppo drawable instead of the
		// layout's default image.
		if (AppUtils.isRtl(getApplicationContext())) {
			mSettingBack.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_oppo));
		}
		mSettingBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When Utils.isChange is set it is cleared first, so a later back press only
				// finishes, and CommonSetting is started before this activity closes; otherwise
				// the activity just closes. Both paths end with the fade transition.
				if (Utils.isChange) {
					Utils.isChange = false;
					startActivity(new Intent(RecordSetting.this, CommonSetting.class));
					finish();
				} else {
					finish();
				}
				overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
			}
		});

		// The listeners are not attached yet, so setting these from the stored values neither
		// rewrites the preferences nor fires the unselect event.
		if (AppPreferences.getRecordUnknownCall()) {
			mSettingDiyRecordUnknownCb.setChecked(true);
		} else {
			mSettingDiyRecordUnknownCb.setChecked(false);
		}
		if (AppPreferences.getRecordContactCall()) {
			mSettingDiyRecordContactCb.setChecked(true);
		} else {
			mSettingDiyRecordContactCb.setChecked(false);
		}

		// 点击跳转到录音问题页面
		mSettingConfigurationFl.setOnClickListener(this);
		// The storage path is only displayed; the location row is dimmed to 0.3 and gets no click
		// listener here, so it looks disabled whatever the master switch says.
		mSettingLocationPathTv.setText(AppPreferences.getRecordFilePath());
		mSettingLocationFl.setAlpha(0.3f);

		// Tapping anywhere on the row toggles from the switch's current state: checked goes to
		// off, unchecked goes to on. The switch listener then repeats the same preference write
		// and styling with the same values, so the result matches whichever path runs.
		mSettingRecordFl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSettingRecordSwitch.isChecked()) {
					AppPreferences.setIsOpenRecorder(false);
					mSettingRecordSwitch.setChecked(false);
					mSettingConfigurationFl.setAlpha(0.3f);
					mSettingConfigurationFl.setClickable(false);
					mSettingDiyRecordFl.setAlpha(0.3f);
					mSettingRecordTipLl.setAlpha(0.3f);
					mSettingRecordTipLl.setClickable(false);
					mSettingDiyRecordUnknownLl.setAlpha(0.3f);
					mSettingDiyRecordUnknownLl.setClickable(false);
					mSettingDiyRecordContactLl.setAlpha(0.3f);
					mSettingDiyRecordContactLl.setClickable(false);
					mSettingDiyRecordDiyLl.setAlpha(0.3f);
					mSettingDiyRecordDiyLl.setClickable(false);
					mSettingDiyRecordUnknownCb.setClickable(false);
					mSettingDiyRecordContactCb.setClickable(false);
				} else {
					AppPreferences.setIsOpenRecorder(true);
					mSettingRecordSwitch.setChecked(true);
					mSettingConfigurationFl.setAlpha(1.0f);
					mSettingConfigurationFl.setClickable(true);
					mSettingDiyRecordFl.setAlpha(1.0f);
					mSettingRecordTipLl.setAlpha(1.0f);
					mSettingRecordTipLl.setClickable(true);
					mSettingDiyRecordUnknownLl.setAlpha(1.0f);
					mSettingDiyRecordUnknownLl.setClickable(true);
					mSettingDiyRecordContactLl.setAlpha(1.0f);
					mSettingDiyRecordContactLl.setClickable(true);
					mSettingDiyRecordDiyLl.setAlpha(1.0f);
					mSettingDiyRecordDiyLl.setClickable(true);
					mSettingDiyRecordUnknownCb.setClickable(true);
					mSettingDiyRecordContactCb.setClickable(true);
					// setChecked(true) above fires the switch listener, which shows the guide
					// dialog and sets up the audio sources once.
				}
			}
		});

		// The switch is restored before its listener is attached, so opening the screen shows no
		// guide dialog and sets up nothing.
		mSettingRecordSwitch.setChecked(AppPreferences.getIsOpenRecorder());

		// 确认录音开关
		mSettingRecordSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(Switch view, boolean checked) {
				// Off: the flag is stored as false and the configuration row, mode row, three
				// option rows and both checkboxes are dimmed and made unclickable; the
				// custom-record frame is only dimmed, since it has no listener of its own.
				if (!checked) {
					AppPreferences.setIsOpenRecorder(false);
					mSettingConfigurationFl.setAlpha(0.3f);
					mSettingConfigurationFl.setClickable(false);
					mSettingDiyRecordFl.setAlpha(0.3f);
					mSettingRecordTipLl.setAlpha(0.3f);
					mSettingRecordTipLl.setClickable(false);
					mSettingDiyRecordUnknownLl.setAlpha(0.3f);
					mSettingDiyRecordUnknownLl.setClickable(false);
					mSettingDiyRecordContactLl.setAlpha(0.3f);
					mSettingDiyRecordContactLl.setClickable(false);
					mSettingDiyRecordDiyLl.setAlpha(0.3f);
					mSettingDiyRecordDiyLl.setClickable(false);
					mSettingDiyRecordUnknownCb.setClickable(false);
					mSettingDiyRecordContactCb.setClickable(false);
				} else {
					AppPreferences.setIsOpenRecorder(true);
					mSettingConfigurationFl.setAlpha(1.0f);
					mSettingConfigurationFl.setClickable(true);
					mSettingDiyRecordFl.setAlpha(1.0f);
					mSettingRecordTipLl.setAlpha(1.0f);
					mSettingRecordTipLl.setClickable(true);
					mSettingDiyRecordUnknownLl.setAlpha(1.0f);
					mSettingDiyRecordUnknownLl.setClickable(true);
					mSettingDiyRecordContactLl.setAlpha(1.0f);
					mSettingDiyRecordContactLl.setClickable(true);
					mSettingDiyRecordDiyLl.setAlpha(1.0f);
					mSettingDiyRecordDiyLl.setClickable(true);
					mSettingDiyRecordUnknownCb.setClickable(true);
					mSettingDiyRecordContactCb.setClickable(true);
					// Only the on branch shows the guide dialog and calls initConfiguration, so
					// every user action that turns recording on, from the switch or its row,
					// triggers both.
					RecorderUtils.openGuideDialog(RecordSetting.this);
					AudioSourceConfiguration.initConfiguration();
				}
			}
		});

		// 录音模式初始化
		/*
		 * 0 为自动 1 为自定义
		 */
		switch (AppPreferences.getRecordMode()) {
		case 0:
			mSettingDiyRecordTip.setText(getString(R.string.setting_record_massage_auto));
			mSettingDiyRecordEx.initExpand(false);
			break;
		case 1:
			mSettingDiyRecordTip.setText(getString(R.string.setting_record_massage_jog));
			mSettingDiyRecordEx.initExpand(true);
			break;
		}

		// 自动录音
		// unknown number
		mSettingDiyRecordUnknownCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking logs the auto_record_unknown_call_unselect event before storing
				// false; checking stores true with no event.
				if (isChecked) {
					AppPreferences.setRecordUnknownCall(true);
				} else {
					MobclickAgent.onEvent(getApplicationContext(), "auto_record_unknown_call_unselect");
					AppPreferences.setRecordUnknownCall(false);
				}
			}
		});
		// contact number
		mSettingDiyRecordContactCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The contact option is stored directly as the new checked state, with no
				// analytics event.
				AppPreferences.setRecordContactCall(isChecked);
			}
		});

		// 设置点击监听
		mSettingRecordTipLl.setOnClickListener(this);
		// These rows are dispatched by id in onClick below; the configuration row was registered
		// earlier.
		mSettingDiyRecordUnknownLl.setOnClickListener(this);
		mSettingDiyRecordContactLl.setOnClickListener(this);
		mSettingDiyRecordDiyLl.setOnClickListener(this);

		// 判断总的Recorder是否开启，开启，需要修改所有label为可点击
		// 不开启时，需要全部置灰，置不可点击状态。
		if (AppPreferences.getIsOpenRecorder()) {
			mSettingConfigurationFl.setAlpha(1.0f);
			mSettingConfigurationFl.setClickable(true);
			mSettingDiyRecordFl.setAlpha(1.0f);
			mSettingRecordTipLl.setAlpha(1.0f);
			mSettingRecordTipLl.setClickable(true);
			mSettingDiyRecordUnknownLl.setAlpha(1.0f);
			mSettingDiyRecordUnknownLl.setClickable(true);
			mSettingDiyRecordContactLl.setAlpha(1.0f);
			mSettingDiyRecordContactLl.setClickable(true);
			mSettingDiyRecordDiyLl.setAlpha(1.0f);
			mSettingDiyRecordDiyLl.setClickable(true);
			mSettingDiyRecordUnknownCb.setClickable(true);
			mSettingDiyRecordContactCb.setClickable(true);
		} else {
			mSettingConfigurationFl.setAlpha(0.3f);
			mSettingConfigurationFl.setClickable(false);
			mSettingDiyRecordFl.setAlpha(0.3f);
			mSettingRecordTipLl.setAlpha(0.3f);
			mSettingRecordTipLl.setClickable(false);
			mSettingDiyRecordUnknownLl.setAlpha(0.3f);
			mSettingDiyRecordUnknownLl.setClickable(false);
			mSettingDiyRecordContactLl.setAlpha(0.3f);
			mSettingDiyRecordContactLl.setClickable(false);
			mSettingDiyRecordDiyLl.setAlpha(0.3f);
			mSettingDiyRecordDiyLl.setClickable(false);
			mSettingDiyRecordUnknownCb.setClickable(false);
			mSettingDiyRecordContactCb.setClickable(false);
		}

	}

	/**
	 * Shows a two-entry popup whose labels are the same strings used for the mode tip, so the
	 * chosen entry's text becomes the tip text. The first entry sets mode 0 and the second mode 1.
	 */
	private void settingRecordTip(View anchor) {
		final TextPopupWindow textPopupWindow = new TextPopupWindow(this);
		String[] notifyTextList = new String[] { getString(R.string.setting_record_massage_auto),
				getString(R.string.setting_record_massage_jog),
		};
		textPopupWindow.setText(notifyTextList);
		textPopupWindow.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				/*
				 * 
				 * 录音模式 0 为自动录音 1 为自定义
				 */
				case R.id.popuwindow_layout_st:
					// Mode 0 logs auto_record_all, stores 0, shows the automatic text and
					// collapses the panel only if it is currently expanded, then closes the popup.
					MobclickAgent.onEvent(getApplicationContext(), "auto_record_all");
					AppPreferences.setRecordMode(0);
					mSettingDiyRecordTip.setText(getString(R.string.setting_record_massage_auto));
					if (mSettingDiyRecordEx.isExpand()) {
						mSettingDiyRecordEx.collapse();
					}
					textPopupWindow.dismiss();
					break;
				case R.id.popuwindow_layout_nd:
					// Mode 1 stores 1, shows the custom text and calls expand with no check of the
					// current state and no analytics event.
					AppPreferences.setRecordMode(1);
					mSettingDiyRecordTip.setText(getString(R.string.setting_record_massage_jog));
					mSettingDiyRecordEx.expand();
					textPopupWindow.dismiss();
					break;
				}
			}
		});
		// The popup opens below whatever view is passed in; onClick passes the small triangle
		// image rather than the whole row.
		textPopupWindow.showAsDropDown(anchor);
	}

	@Override
	public void onClick(View v) {
		// Chooses the action by view id; an id not listed here does nothing.
		switch (v.getId()) {
		// 点击跳转到录音问题页面
		case R.id.setting_configuration_fl:
			Intent i = new Intent(RecordSetting.this, RecordProblemActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
			break;
		case R.id.setting_record_tip_ll:
			settingRecordTip(mSettingDiyRecordTipTriangle);
			break;
		case R.id.setting_diy_record_unknown_ll:
			// A tap on the row flips the checkbox from its current state. The checkbox listener
			// stores the new value and the next line stores it again, so both writes agree.
			if (mSettingDiyRecordUnknownCb.isChecked()) {
				// setChecked(false) fires the checkbox listener, which logs the analytics event.
				mSettingDiyRecordUnknownCb.setChecked(false);
				AppPreferences.setRecordUnknownCall(false);
			} else {
				mSettingDiyRecordUnknownCb.setChecked(true);
				AppPreferences.setRecordUnknownCall(true);
			}
			break;
		case R.id.setting_diy_record_contact_ll:
			// Works like the unknown-number row, but the contact listener logs no event, so a tap
			// here only updates the checkbox and the stored flag.
			if (mSettingDiyRecordContactCb.isChecked()) {
				mSettingDiyRecordContactCb.setChecked(false);
				AppPreferences.setRecordContactCall(false);
			} else {
				mSettingDiyRecordContactCb.setChecked(true);
				AppPreferences.setRecordContactCall(true);
			}
			break;
		case R.id.setting_diy_record_diy_ll:
			// Logs auto_record_custom, then opens CustomActivity with customType set to 0 and the
			// same fade transition as the other screens.
			MobclickAgent.onEvent(getApplicationContext(), "auto_record_custom");
			Intent intent = new Intent(RecordSetting.this, CustomActivity.class);
			intent.putExtra("customType", 0);
			startActivity(intent);
			overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_setting);
		
		// setLayoutDirection and LAYOUT_DIRECTION_RTL exist only from API 17, hence the version
		// check alongside the locale test.
		if ((AppUtils.isRtl(getApplicationContext())) && (Build.VERSION.SDK_INT >= 17)) {
			getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		}
		// initView must run after setContentView, because every findViewById in it needs the
		// inflated layout.
		initView();
	}

}

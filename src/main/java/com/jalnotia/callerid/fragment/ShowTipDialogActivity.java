/*
 * Shows a full-screen tip that plays a chain of animations and can send the user to the system
 * screen for the draw-over-other-apps permission. initView finds the views and wires listeners
 * whose onAnimationEnd callbacks start each next stage: the background shakes, iv_spam scales in,
 * the shadow fades in, iv_spam_top grows then shrinks, and the block, point and arrow views
 * appear. On API 23+ without that permission the permission row is shown. Tapping tv_start or
 * pressing Back closes the screen with a fade, and every resume clears the float-tip preference.
 */
package com.jalnotia.callerid.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.dialog.OverlayDialog;
import com.jalnotia.callerid.main.EZCallApplication;
import com.jalnotia.callerid.main.NormalBaseActivity;
import com.jalnotia.callerid.util.AppPrefs;
import com.jalnotia.callerid.util.AppUtils;
import com.jalnotia.callerid.util.FontUtil;
import com.rey.material.widget.CheckBox;
import com.umeng.analytics.MobclickAgent;

public class ShowTipDialogActivity extends NormalBaseActivity{
	private RelativeLayout  rl_shadow,rl_enable_permission;
	private RelativeLayout rl_block;
	private ImageView iv_block,iv_spam,iv_spam_top;
	private ImageView iv_point;
	private ImageView iv_arrow;
	private TextView tv_tip,tv_start;
	private CheckBox cb_permission;
	/**
	 * Kept as fields because listeners use animations loaded later in initView. For example,
	 * anim_shake's listener reads anim_scale before it is assigned, which works because that
	 * callback runs only after initView has returned.
	 */
	private Animation anim_scale,scale_big,scale_small,fade_in,anim_shake;
	private ImageView iv_bg;
	private ScaleAnimation scaleAnimation;
	private OverlayDialog dialog_per; //弹出批评悬浮窗权限的弹出框
	
	private void initView() {
		iv_bg=(ImageView)findViewById(R.id.iv_bg);
		iv_spam=(ImageView)findViewById(R.id.iv_spam);
		iv_spam_top=(ImageView)findViewById(R.id.iv_spam_top);
		rl_shadow=(RelativeLayout)findViewById(R.id.rl_shadow);
		rl_block=(RelativeLayout)findViewById(R.id.rl_block);
		iv_block=(ImageView)findViewById(R.id.iv_block);
		iv_point=(ImageView)findViewById(R.id.iv_point);
		iv_arrow=(ImageView)findViewById(R.id.iv_arrow);
		tv_tip=(TextView)findViewById(R.id.tv_tip);
		tv_start=(TextView)findViewById(R.id.tv_start);
		Typeface tf=FontUtil.getTypeface();
		rl_enable_permission=(RelativeLayout)findViewById(R.id.rl_enable_permission);
		// Settings.canDrawOverlays exists only from API 23. Below that, the row keeps whatever
		// visibility the layout gives it.
		if(android.os.Build.VERSION.SDK_INT>=23){
			if(!Settings.canDrawOverlays(EZCallApplication.getInstance())){
				MobclickAgent.onEvent(EZCallApplication.getInstance(),"fake_call_per_show");
				rl_enable_permission.setVisibility(View.VISIBLE);
			}
		}
		
		cb_permission=(CheckBox)findViewById(R.id.cb_permission);
		cb_permission.setTypeface(tf);
		cb_permission.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only unchecking is reported, and checking sends no event.
				if(!isChecked){
					MobclickAgent.onEvent(EZCallApplication.getInstance(),"fake_call_per_close");
				}
				
			}
		});
		
		
		tv_start.setTypeface(tf);
		tv_tip.setTypeface(tf);
		tv_start.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				MobclickAgent.onEvent(EZCallApplication.getInstance(),"fake_call_got_it");
				// Settings opens only when all three hold: API 23+, the permission is missing, and
				// the box is checked. In every case the activity finishes afterwards.
				if(android.os.Build.VERSION.SDK_INT>=23){
					if(!Settings.canDrawOverlays(EZCallApplication.getInstance())){
						if(cb_permission.isChecked()){   //勾选权限
						try {
							MobclickAgent.onEvent(EZCallApplication.getInstance(),"checkPermission_click");
							// The "package:" URI makes the settings screen open on this app's own
							// entry rather than the full list.
							Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + EZCallApplication.getInstance().getPackageName()));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							// Called after startActivity so the tip dialog lands over the settings
							// screen. Its window is not tied to this activity, which finishes
							// right after.
							showtip();

						} catch (Exception e) {
							// A failed launch, such as no activity handling the action, is only
							// printed, and the screen still closes below.
							e.printStackTrace();
						}
						}
					}
				}
				finish();
				overridePendingTransition(R.anim.abc_fade_in,R.anim.abc_fade_out);
				
			}
		});
		scaleAnimation = new ScaleAnimation(0, 1f, 1f, 1f);
		scaleAnimation.setDuration(3000);
		anim_shake=AnimationUtils.loadAnimation(EZCallApplication.getInstance(), R.anim.animation_shake);
        iv_bg.startAnimation(anim_shake);
        anim_shake.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// A Handler created without a Looper binds to the calling thread's looper, here
				// the main thread. So iv_spam appears 500 ms after the shake ends.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						iv_spam.setVisibility(View.VISIBLE);
						// setAnimation only attaches the animation; it starts on the view's next
						// draw, which the visibility change triggers.
						iv_spam.setAnimation(anim_scale);
						
					}
				}, 500);
				
			}
		});
        
		fade_in=AnimationUtils.loadAnimation(EZCallApplication.getInstance(), R.anim.shadow_fade_in);
		scale_small = AnimationUtils.loadAnimation(EZCallApplication.getInstance(), R.anim.animation_small);
		scale_small.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Final stage: the shadow is removed and the block layer takes its place, with
				// point and arrow following 200 ms later.
				rl_shadow.setVisibility(View.GONE);
				rl_block.setVisibility(View.VISIBLE);
				iv_block.setVisibility(View.VISIBLE);
				iv_block.startAnimation(AppUtils.getBlockAnimation());
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						iv_point.setVisibility(View.VISIBLE);
						iv_point.startAnimation(AppUtils.getPointAnimation());
						iv_arrow.setVisibility(View.VISIBLE);
						iv_arrow.startAnimation(AppUtils.getPointAnimation());
						
					}
				}, 200);
				
				
			}
		});
		
		scale_big = AnimationUtils.loadAnimation(EZCallApplication.getInstance(), R.anim.animation_big);
		scale_big.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Chains shrink after grow; scale_small's end then starts the block stage.
				iv_spam_top.setAnimation(scale_small);
				
			}
		});
		
		anim_scale = AnimationUtils.loadAnimation(EZCallApplication.getInstance(), R.anim.animiation_showtip);
		anim_scale.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Runs once iv_spam's scale-in ends: the shadow fades in, and 2000 ms later
				// iv_spam_top starts growing.
				iv_spam.setVisibility(View.VISIBLE);
				rl_shadow.setVisibility(View.VISIBLE);
				rl_shadow.setAnimation(fade_in);
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						iv_spam_top.setVisibility(View.VISIBLE);
						iv_spam_top.setAnimation(scale_big);
						
					}
				}, 2000);
				
			}
		});
		
	}
	
	private void showtip(){
		try{
		  // Uses the application context, which has no activity window. TYPE_TOAST gives the
		  // dialog its own window without the overlay permission, which is still missing here.
		  dialog_per=new OverlayDialog(EZCallApplication.getInstance(),R.style.CustomDialog4);
		  dialog_per.getWindow().setType((WindowManager.LayoutParams.TYPE_TOAST));
          dialog_per.show();
          // Logged only if show() did not throw.
          MobclickAgent.onEvent(EZCallApplication.getInstance(),"fake_call_per_tip");

		}catch(Exception e){
			e.printStackTrace();
		}

}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_dialog);
		initView();
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes with the same fade as tv_start. Returning true consumes the key so the
		// default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回键
			finish();
			overridePendingTransition(R.anim.abc_fade_in,R.anim.abc_fade_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Cleared on every resume, including the first one after onCreate.
		AppPrefs.setShowFloatTip(EZCallApplication.getInstance(), false);
	}

}

/*
 * Shows a draggable system-alert window that pages through three step layouts on a timer, with dot
 * indicators and step text following the current page. show sets the shared context and typeface,
 * then init builds the window parameters, attaches the layout through the inherited Overlay init
 * and wires the views in initView. setBottomIndicator adds the dots and starts a thread that posts
 * an advance message to MyHandler every five seconds. Nearly all state sits in static fields, so
 * each show replaces the views, handler and thread of the one before. A vertical drag moves the
 * window and may save its height, a horizontal drag snaps back or hides it, and hide removes the
 * view and interrupts the thread.
 */
package com.jalnotia.callerid.util;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.adapter.MyPagerAdapter;
import com.jalnotia.callerid.customview.LImageButton;
import com.jalnotia.callerid.dialog.SettingDialogPermision;
import com.jalnotia.callerid.intercept.Overlay;
import com.jalnotia.callerid.main.EZCallApplication;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SettingOverlayView extends Overlay {	
	/**
	 * Window parameters shared by init and the drag listener; the listener writes x and y into it
	 * and passes it back to updateViewLayout.
	 */
	private static WindowManager.LayoutParams mParams;
	
	private static LImageButton bt_close;
	private static TextView tv_title,tv_step,tv_ram,tv_safety;
    private static Typeface type_reg;
	private static ViewPager vp ;
	private static List<View> mItems;
	private static MyHandler mHandler;
	private static Thread mThread;
	/**
	 * Index of the page last selected or requested; MyHandler increments it before each
	 * setCurrentItem, so under auto-play it only grows and is never wrapped here.
	 */
	private static int currentViewPagerItem;
	private static boolean isAutoPlay;
	private static MyPagerAdapter mAdapter;
	private static Context mContext;
	private SettingDialogPermision dialog_per;
	private static ImageView[] mBottomImages;
	private static LinearLayout ll_dot;
	public static final int VIEW_PAGER_DELAY=5000;
	/**
	 * addLayout inflates these in order, so page 0 is step1, page 1 is step2 and page 2 is step3;
	 * its loop assumes exactly three entries.
	 */
	private static int[] layouts = new int[3];
	private static RelativeLayout rl_float;
	private Typeface regType;
	
	static {
		layouts[0] = R.layout.step1;
		layouts[1] = R.layout.step2;
		layouts[2] = R.layout.step3;
	}
	
	private static void addLayout(Context context) {
		for(int i=0;i<3;i++)
		{
			// A null root with attachToRoot false leaves each page without a parent, ready to be
			// handed to the adapter.
			View view = LayoutInflater.from(context).inflate(layouts[i], null, false);
			mItems.add(view);
		}
	}
	
	private static WindowManager mWindow;
	
	/**
	 * Builds parameters for a full-width, content-height window anchored top-left, so x and y are
	 * offsets from the screen's top-left corner; y starts at the position saved in
	 * SharedPreferencesConfig.
	 */
	private static WindowManager.LayoutParams getShowingParams() {
		WindowManager.LayoutParams p = new WindowManager.LayoutParams();
		p.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		p.gravity = Gravity.LEFT | Gravity.TOP;
		p.format = 1;
		p.y=SharedPreferencesConfig.GetXuanfuPosition(EZCallApplication.getInstance());
		// Not focusable and not touch modal let key input and touches outside the window reach
		// what is underneath; no-limits lets the window be dragged partly off screen.
		p.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
               | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		return p;

	}
	/**
	 * Removal errors are swallowed and mOverlay is cleared in any case, so a second call skips the
	 * removal. The auto-advance thread stops.
	 */
	public static void hide(Context context) {
		// monitor and mOverlay come from Overlay; holding the lock keeps two hide calls from
		// removing the same view at once.
		synchronized (monitor) {
			if (null != mOverlay) {
				try {
					WindowManager window = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
					window.removeView(mOverlay);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mOverlay = null;
			}
			if (mThread != null) {
				mThread.interrupt();
			}
		}
		MobclickAgent.a(context);
	}
	
	/**
	 * Returns null without wiring anything when the inherited Overlay init gives no view;
	 * otherwise initView sets up paging and touch handling, then the layout is pushed again with
	 * mParams.
	 */
	private ViewGroup init(Context context, int layoutId) {
		// mParams and mWindow must be set before initView, since the drag listener reads both.
		mParams = getShowingParams();
		mWindow = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
		ViewGroup overlay = init(context, layoutId, mParams);
		if (overlay != null) {
			initView(overlay, context);
			mWindow.updateViewLayout(overlay, mParams);
		}
		return overlay;
	}

	private void initStep(Context context)
	{
		regType = TypeUtils.getRegular();
		View view = LayoutInflater.from(context).inflate(R.layout.step1, null, false);
		TextView ramView = (TextView)view.findViewById(R.id.tv_ram);
		TextView safeView = (TextView)view.findViewById(R.id.tv_safe);
	
		ramView.setTypeface(regType);
		safeView.setTypeface(regType);
	}
	private void initView(View view, final Context context) {
		rl_float = (RelativeLayout)view.findViewById(R.id.rl_float);
		bt_close =(LImageButton)view.findViewById(R.id.float_close);
		tv_title = (TextView)view.findViewById(R.id.tv_title);
		tv_step = (TextView)view.findViewById(R.id.tv_step);
		vp = (ViewPager)view.findViewById(R.id.vp);
		ll_dot = (LinearLayout)view.findViewById(R.id.ll_dot);
		
		
		
		tv_title.setTypeface(type_reg);
		tv_step.setTypeface(type_reg);
		
		// The handler binds to this thread's looper, so the message sent below is handled only
		// after initView returns, by which time setBottomIndicator has filled mBottomImages, which
		// onPageSelected reads.
		mHandler = new MyHandler(this);
		mItems = new ArrayList<View>();
		
		addLayout(context);
		mAdapter = new MyPagerAdapter(mItems);
		vp.setAdapter(mAdapter);
		// Returning false leaves swipes to the pager's own handling.
		vp.setOnTouchListener(new View.OnTouchListener() {	
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return false;
			}
		});
		vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Syncing here makes a manual swipe the base for the next auto advance.
				currentViewPagerItem = position;
				if(mItems!=null)
				{
					// Wraps the index onto the dots, e.g. position 4 with three dots selects dot
					// 1, and the step text below uses the wrapped value too, showing step2.
					position %= mBottomImages.length;
					
					for(int i = 0,length = mBottomImages.length; i < length; i++)
					{
						if(i==position)
						{
		
							mBottomImages[i].setImageResource(R.drawable.indicator_select);
						}
						else
						{
		
							mBottomImages[i].setImageResource(R.drawable.indicator_no_select);
						}
					}
				}
				if(position==0)
				{
					tv_step.setText(context.getResources().getString(R.string.step));
				}
				if(position==1)
				{
					tv_step.setText(context.getResources().getString(R.string.step2));
				}
				if (position==2) {
					tv_step.setText(context.getResources().getString(R.string.step3));
				}
			}

			@Override
			public void onPageScrolled(int pageindex, float percentage,
					int offsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
			
		});
	
		// Auto-play is on from the start; this message asks MyHandler for one advance.
		isAutoPlay = true;
		mHandler.sendEmptyMessage(0);
		mAdapter.notifyDataSetChanged();
		
		setBottomIndicator(context);
		bt_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try
				{
				  // mContext is the context given to the latest show, not necessarily the one
				  // captured by this listener.
				  hide(mContext);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		

		
		screenWidth = mWindow.getDefaultDisplay().getWidth();
		screenHeight = mWindow.getDefaultDisplay().getHeight();
		view.setOnTouchListener(new View.OnTouchListener()
        {
          public boolean onTouch(View v, MotionEvent event)
          {
        	 
            switch (event.getAction())
            {
              case MotionEvent.ACTION_DOWN:
              {
              	 // Offsets within the view, not screen coordinates; subtracting them from the raw
              	 // move position gives the window origin that keeps the finger on the same point
              	 // of the view.
              	 mTouchStartX = event.getX();
            	 mTouchStartY = event.getY();
            	 
            	 // Each gesture chooses its axis anew; old_x is the x to snap back to on a short
            	 // horizontal drag.
            	 isfirst = true;
            	 isx = isy = false;
                 old_x = mParams.x;
               
                 break;
              }
              case MotionEvent.ACTION_MOVE:
              {
            	 moveX = event.getRawX();
            	 moveY = event.getRawY();
            	 // On the first move, lock the drag to either the vertical or the horizontal axis
            	 if(isfirst)
            	 {
	            	 // Offset from the press point; when either part is zero the break leaves
	            	 // isfirst true, so the axis is chosen on a later move.
	            	 x = (int)(event.getX()-mTouchStartX);
	            	 y = (int)(event.getY()-mTouchStartY);
	            	 if(x==0||y==0)
	            	 {
	            		 break;
	            	 }
	            	 // The four sign branches all compare magnitudes: vertical when |y| > |x|,
	            	 // horizontal only when |x| beats |y| by more than 2 px, otherwise vertical.
	            	 // E.g. x=10, y=9 picks vertical; x=10, y=-5 picks horizontal, since 10-5=5.
	            	 if(y>0)
	            	 {
	            		 if(x>0)
	            		 {
	            			 if(y>x)
	            			 {
	            				 isy = true;
	            				 isx = false;
	            			 }
	            			 else
	            			 {
	            				if(x-y>2)
	            				{
	            					isx = true;
	            					isy = false;
	            				}
	            				else
	            				{
	            					isx = false;
	            					isy = true;
	            				}
	            			 }
	            		 }
	            		 else
	            		 {
	            			 if(y>-x)
	            			 {
	            				 
	            				 isy = true;
	            				 isx = false;
	            			 }
	            			 else
	            			 {
	            				if(-x-y>2)
	            				{
	            					isx = true;
	            					isy = false;
	            				}
	            				else
	            				{
	            					isx = false;
	            					isy = true;
	            				}
	            			 }
	            		 }
	            	 }
	            	 else
	            	 {
	            		 if(x>0)
	            		 {
	            			 if(-y>x)
	            			 {
	            				 isy = true;
	            				 isx = false;
	            			 }
	            			 else
	            			 {
	            				if(x - -y>2)
	            				{
	            					isx = true;
	            					isy = false;
	            				}
	            				else
	            				{
	            					isx = false;
	            					isy = true;
	            				}
	            			 }
	            		 }
	            		 else
	            		 {
	            			 if(-y>-x)
	            			 {
	            				 isy = true;
	            				 isx = false;
	            			 }
	            			 else
	            			 {
	            				if(-x - -y>2)
	            				{
	            					isx = true;
	            					isy = false;
	            				}
	            				else
	            				{
	            					isx = false;
	            					isy = true;
	            				}
	            			 }
	            		 }
	            	 }
	            	 isfirst = false;
            	 }
            	 try
            	 {
            		 if(isy)
            		 {
	            		// The window moves only while the new top stays above the lower bound from
	            		// DisplayUtil and below display height minus view height; outside that the
	            		// window stays put while mParams.y keeps the unclamped value.
	            		mParams.y = (int)(moveY-mTouchStartY);
	            		if(mParams.y>DisplayUtil.dip2px(mContext, 0))
	            		{
	            			if(mParams.y<mWindow.getDefaultDisplay().getHeight()-view.getHeight())
	            			{
	            				mWindow.updateViewLayout(view,mParams);
	            			
	            			}
	            		}
            		 }
            		 if(isx)
            		 {
            			// Horizontal moves are not bounded; FLAG_LAYOUT_NO_LIMITS lets the window
            			// slide off screen.
            			mParams.x = (int)(moveX-mTouchStartX);

		            	mWindow.updateViewLayout(view,mParams);
            		 }
            	 }
            	 catch(Exception e)
            	 {
            		 e.printStackTrace();
            	 }
            	 break;
              }
              case MotionEvent.ACTION_UP:
              {
            	 try
            	 {
	            	 if(isy)
	            	 {
	            		mParams.y = (int)(moveY-mTouchStartY);
		            	if(mParams.y>DisplayUtil.dip2px(mContext, 0))
		            	{
		            		if(mParams.y<mWindow.getDefaultDisplay().getHeight()-view.getHeight())
		            		{
		            			mWindow.updateViewLayout(view,mParams);
		            			// The dragged height is stored only when GetLocation returns -1.
		            			if(SharedPreferencesConfig.GetLocation(EZCallApplication.getInstance())==-1)
		            				SharedPreferencesConfig.SetXuanfuPosition(mContext, mParams.y);
		            		}
		            	}
	            	 }
	            	 if(isx)
	            	 {
	            		 // If the window x the drag would give lies between -100 and 100, the
	            		 // window returns to old_x; beyond that it is dismissed, e.g. releasing at
	            		 // x 150 hides, at x -80 snaps back.
	            		 if((int)(moveX-mTouchStartX)<=100&&(int)(moveX-mTouchStartX)>=-100)
	            		 {
	            		    mParams.x = old_x;
			            	mWindow.updateViewLayout(view,mParams);
	            		 }
	            		 else
	            		 {
	            			 hide(mContext);
	            		 }
	            	 }
					// Stores the height clamped into the same bounds used while dragging, so a
					// release past an edge saves the edge value; this also runs after a tap or a
					// horizontal drag, saving the current y.
					if(SharedPreferencesConfig.GetLocation(EZCallApplication.getInstance())==-1)
					{
						if(mParams.y<DisplayUtil.dip2px(mContext, 0)) {
							SharedPreferencesConfig.SetXuanfuPosition(mContext,DisplayUtil.dip2px(mContext, 0));
						} else if(mParams.y>mWindow.getDefaultDisplay().getHeight()-view.getHeight()) {
							SharedPreferencesConfig.SetXuanfuPosition(mContext,mWindow.getDefaultDisplay().getHeight()-view.getHeight());
						} else {
							SharedPreferencesConfig.SetXuanfuPosition(mContext, mParams.y);
						}
					}
            	 }
            	 catch(Exception e)
            	 {
            		 e.printStackTrace();
            	 }
            	 mTouchStartX = mTouchStartY = 0;
                 break;
              }
            }
            // Returning true keeps the rest of the gesture coming to this listener after
            // ACTION_DOWN.
            return true;
          }
        });
        
		
	}
	private static  void setBottomIndicator(Context context) {
		// One dot per page, 20x20 px with 5 px side margins, added to ll_dot; dot 0 starts
		// selected.
		mBottomImages = new ImageView[mItems.size()];
		for(int i=0;i<mBottomImages.length;i++) {
			ImageView imageView = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20,20);
			params.setMargins(5, 0, 5, 0);
			imageView.setLayoutParams(params);
			if (i == 0) {
				imageView.setImageResource(R.drawable.indicator_select);
			} else {
				imageView.setImageResource(R.drawable.indicator_no_select);
			}
			mBottomImages[i] = imageView;
			ll_dot.addView(imageView);
		}
		// Paging starts at item 1 and the counter is set to match, so the next auto advance asks
		// for item 2.
		vp.setCurrentItem(1);
		currentViewPagerItem = 1;
		// Posts an advance message every VIEW_PAGER_DELAY ms (5 s) until interrupted; a new show
		// stops the thread of the one before. The page change itself runs in MyHandler on the
		// thread that created it, not on this thread.
		if (mThread != null) {
			mThread.interrupt();
		}
		mThread = new Thread()
		{
			public void run()
			{
				super.run();
				while(true)
				{
					// Sends before sleeping, so an advance is queued as soon as the thread starts.
					mHandler.sendEmptyMessage(0);
					try
					{
						Thread.sleep(VIEW_PAGER_DELAY);
					}
					catch(InterruptedException e)
					{
						// An interrupt during sleep ends the loop; one arriving outside sleep
						// leaves the interrupt flag set, so the next sleep throws at once.
						return;
					}
				}
			}
		};
		mThread.start();
	}
	
	
	private static class MyHandler extends Handler {
		/**
		 * Weak, so a queued message does not keep the overlay instance reachable.
		 */
		private WeakReference<SettingOverlayView> mWeakReference;
		
		public MyHandler(SettingOverlayView overlayView){
			mWeakReference = new WeakReference<SettingOverlayView>(overlayView);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			SettingOverlayView overlayView = mWeakReference.get();
			
			switch(msg.what)
			{
			case 0:
				// Does nothing when auto-play is off; the page and counter come from static
				// fields, not from the referenced overlay.
				if(isAutoPlay)
					vp.setCurrentItem(++currentViewPagerItem);
				break;
			}
		}
	}
	/**
	 * Drag state shared between the touch cases: start offsets from ACTION_DOWN, latest raw
	 * positions from ACTION_MOVE, and axis flags chosen on the first move.
	 */
	private static int screenWidth,screenHeight;
	private static float mTouchStartX, mTouchStartY,moveX,moveY;
	private static boolean isfirst,isx,isy;
	private static int x,y,old_x;

	/**
	 * Must run on a thread with a Looper, since initView creates MyHandler there; the language
	 * switch happens before init inflates the layout.
	 */
	public void show(Context context) {
		mContext = context;
		type_reg = TypeUtils.getRegular();
		Utils.switchLanguage(context, SharedPreferencesConfig.GetSwitchLanguage(context));
		init(context, R.layout.settingfloat);
	}
}

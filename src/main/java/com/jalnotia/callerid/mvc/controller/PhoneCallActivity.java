/*
 * Drives the call screen: it shows who is on an incoming or outgoing call, runs the call controls
 * through CallManager, and feeds the call notification a name and a rounded avatar. onCreate reads
 * the intent before bindViews picks a layout, and bindViews sets the fonts and the keyboard view
 * before the popup and keypad are wired. Caller data flows from a local name lookup to a contact
 * search, then a detail search and, for incoming callers, a spam search. A second number from
 * onNewIntent follows a parallel path into the New views, and currentCallSelected, bothCallsLive
 * and isMerged decide which call each control acts on.
 */
package com.jalnotia.callerid.mvc.controller;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.support.v7.widget.CardView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.customview.CallKeyboardView;
import com.jalnotia.callerid.main.BaseActivity;
import com.jalnotia.callerid.main.EZCallApplication;
import com.jalnotia.callerid.model.EZSearchContacts;
import com.jalnotia.callerid.search.EZSearchResult;
import com.jalnotia.callerid.service.PhoneCallService;
import com.jalnotia.callerid.util.AvatarCache;
import com.jalnotia.callerid.util.Analytics;
import com.jalnotia.callerid.util.CallPrefs;
import com.jalnotia.callerid.util.CallUtils;
import com.jalnotia.callerid.util.LogUtil;
import com.jalnotia.callerid.util.FontUtil;
import com.jalnotia.callerid.util.ImageLoader;
import com.jalnotia.callerid.util.AppUtils;
import com.jalnotia.callerid.util.CountryUtil;
import com.jalnotia.callerid.util.SearchResultStore;
import com.jalnotia.callerid.util.SpamReporter;
import com.jalnotia.callerid.util.StatsPrefs;
import com.jalnotia.callerid.util.ThreadPool;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.skyfishjy.library.RippleBackground;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import com.jalnotia.callerid.contactname.NameCallback;
import com.jalnotia.callerid.contactname.NameLookup;
import com.jalnotia.callerid.dialer.CallManager;
import com.jalnotia.callerid.contactid.ContactIdCallback;
import com.jalnotia.callerid.contactid.ContactLookup;
import com.jalnotia.callerid.numbersearch.SearchCallback;
import com.jalnotia.callerid.numbersearch.SearchClient;
import com.jalnotia.callerid.numbersearch.SearchDetailCallback;
import com.jalnotia.callerid.numbersearch.SearchDetailClient;
import com.jalnotia.callerid.contactsearch.ContactSearchCallback;
import com.jalnotia.callerid.contactsearch.ContactSearchClient;
import com.jalnotia.callerid.broadcast.LocalBroadcastHelper;
import com.bumptech.glide.request.target.Target;

public class PhoneCallActivity extends BaseActivity implements View.OnClickListener {
   private FrameLayout backgroundLayout;
   private LinearLayout userInfoLayout;
   private TextView appNameText;
   private TextView callNumberLabel;
   private TextView callNumberText;
   private ImageView callIcon;
   private TextView callNameText;
   private TextView callLocationText;
   private TextView callOperatorText;
   private TextView spamTypeText;
   private TextView pointText;
   private TextView reportCountText;
   private LinearLayout spamInfoLayout;
   private RippleBackground rippleAnswer;
   private ImageView leftIcon;
   private ImageView rightIcon;
   private FrameLayout incomingActionLayout;
   private CardView smsCardView;
   private FrameLayout smsOneLayout;
   private TextView smsOneText;
   private FrameLayout smsTwoLayout;
   private TextView smsTwoText;
   private FrameLayout smsThreeLayout;
   private TextView smsThreeText;
   private FrameLayout smsFourLayout;
   private TextView smsFourText;
   private FrameLayout smsFiveLayout;
   private TextView smsFiveText;
   private ImageView endCallIcon;
   private LinearLayout keypadLayout;
   private ImageView quickSmsIcon;
   private PopupWindow quickSmsPopup;
   private CallKeyboardView keyboardView;
   private ImageView closeKeypadIcon;
   private Animation keypadShowAnim;
   private Animation keypadHideAnim;
   private LinearLayout callingLayout;
   private ImageView muteIcon;
   private ImageView mutedIcon;
   private TextView muteText;
   private ImageView keypadIcon;
   private TextView keypadText;
   private ImageView speakerIcon;
   private ImageView speakerOnIcon;
   private TextView speakerText;
   private ImageView addCallIcon;
   private TextView addCallText;
   private ImageView holdIcon;
   private ImageView holdedIcon;
   private TextView holdText;
   private ImageView messageIcon;
   private TextView messageText;
   private ImageView mergeIcon;
   private TextView mergeText;
   private ImageView swapIcon;
   private TextView swapText;
   private LinearLayout newUserInfoLayout;
   private TextView appNameTextNew;
   private TextView callLabelTextNew;
   private TextView callNumberTextNew;
   private ImageView callIconNew;
   private TextView callNameTextNew;
   private LinearLayout spamInfoLayoutNew;
   private TextView spamTypeTextNew;
   private TextView pointTextNew;
   private TextView reportCountTextNew;
   private TextView callLocationTextNew;
   private TextView callOperatorTextNew;
   private LinearLayout twoCallsLayout;
   private FrameLayout multipleCallLayout;
   private ImageView multipleIcon;
   private TextView multipleText;
   private TextView multipleTime;
   private ImageView multipleHoldIcon;
   private FrameLayout multipleNewLayout;
   private ImageView multipleIconNew;
   private TextView multipleTextNew;
   private TextView multipleTimeNew;
   private ImageView multipleHoldIconNew;
   private TextView meetingText;
   private ImageView multipleEndIcon;
   private ImageView multipleEndIconNew;
   private LinearLayout addHoldMessageLayout;
   /**
    * Set true by onNewIntent once a second number arrives; answerCall and hangUp then take their
    * two-call branches. It is static and public, so every instance of this screen shares one value
    * and the value outlives any one of them.
    */
   public static boolean hasNewCall = false;
   /**
    * True while the first and the second call are both connected. answerCall's two-call branch and
    * onOutAnsweredNew set it; hangUp and either end button in the two-call view clear it when they
    * end one call. hangUp reads it to tell a live second call from one that is still ringing or
    * dialing.
    */
   private boolean bothCallsLive;
   /**
    * Set by the merge button and cleared after endConference. While it is true, keypad digits go
    * to the conference and the end-call button ends the conference instead of calling hangUp.
    */
   private boolean isMerged;
   /**
    * 0 selects the first call and 1 the second. DTMF, hang-up, hold, swap and merge are routed by
    * this value. Any other value makes the keypad send no tone.
    */
   private int currentCallSelected;
   /**
    * Carries out every telephony action of this screen. initCallManager creates it and onDestroy
    * releases it. Its static firstCall and secondCall are read to see which call slot is still
    * occupied.
    */
   private CallManager callManager;
   /**
    * 1 for an incoming call and 0 for an outgoing one, first set by bindViews from callType.
    * onNewIntent overwrites it with the second call's direction. The searches take it as a
    * parameter to choose analytics events, and the avatar loads use it to choose the ringing or
    * the in-call cache entry.
    */
   private int callDirection;
   /**
    * Registered with the local broadcast helper in onCreate for the two answered actions, and
    * unregistered in onDestroy.
    */
   private CallResultReceiver callResultReceiver;
   private Typeface regularTypeface;
   private Typeface boldTypeface;
   /**
    * Set in onCreate so getInstance can return the live screen. It is null until the first
    * onCreate runs and once that screen is destroyed.
    */
   private static PhoneCallActivity instance;
   /**
    * Ticks once a second for the first call, started by answerCall or onOutAnswered, and writes
    * the elapsed time into callNumberLabel and multipleTime. stopPrimaryTimer cancels it.
    */
   private Timer callTimer;
   /**
    * The second call's counterpart of callTimer. It drives multipleSeconds and the two second-call
    * time views, and stopMultipleTimer cancels it.
    */
   private Timer multipleTimer;
   /**
    * The first call's number exactly as the launch intent delivered it. The name lookups, the
    * searches, the message button and the conference end button all use this raw form.
    */
   private String phoneNumber;
   /**
    * phoneNumber formatted for the current country. It is shown in place of a name when no search
    * returns one.
    */
   private String formattedNumber;
   /**
    * Direction of the first call from the launch intent. When the intent carried none it is null,
    * and bindViews then sets up neither the incoming nor the outgoing controls.
    */
   private PhoneCallService.CallType callType;
   /**
    * Number of the second call from onNewIntent. While it is set, quick SMS replies go to it
    * rather than to phoneNumber.
    */
   private String newPhoneNumber;
   private String formattedNewNumber;
   private PhoneCallService.CallType newCallType;
   /**
    * True when the second number has a local contact name. Its search then fills only the
    * location, operator and spam data.
    */
   private boolean newNameFound;
   /**
    * Seconds elapsed on the first call. Each timer tick raises it by one, and stopPrimaryTimer
    * resets it to 0.
    */
   private int callSeconds;
   /**
    * Seconds elapsed on the second call, kept by multipleTimer and stopMultipleTimer in the same
    * way callSeconds is kept.
    */
   private int multipleSeconds;
   /**
    * Whether the keypad is showing. The keypad button flips it and the close button clears it, so
    * the next press of the keypad button does the opposite.
    */
   private boolean keypadShown;
   /**
    * True when a local contact name was found for phoneNumber. Together with a non-zero
    * callerContactId it makes loadAvatar use the contact photo instead of a searched avatar.
    */
   private boolean nameFound;
   /**
    * Contact id for phoneNumber, set by loadContactPhoto. 0 means no contact has been found, and
    * loadAvatar then falls back to avatarUrl.
    */
   private long callerContactId;
   /**
    * Placeholder drawable for avatar loads. Each search resets it to the normal photo, and a spam
    * type label switches it to the spam photo. The first and the second call's searches share it,
    * so whichever search writes last sets the placeholder for later loads.
    */
   private int defaultAvatarRes;
   /**
    * Avatar URL from the first call's contact search. It is kept only when no local name was
    * found, so that loadAvatar can redraw the notification avatar after the call is answered.
    */
   private String avatarUrl;
   /**
    * Local contact name of the first caller. The contact photo loads use it as the avatar cache
    * key.
    */
   private String cachedName;
   /**
    * Name the call notification shows. It starts as the formatted number and is replaced by a name
    * from the contact or the detail search. The remote avatar loads use it as the cache key.
    */
   private String callerName;

   /**
    * Starts this screen for a call. FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity,
    * such as a service, start it. The call type travels under EXTRA_MIME_TYPES and the number
    * under EXTRA_PHONE_NUMBER. initCallManager and onNewIntent read these same two keys, so a
    * change to one side must be matched on the other.
    */
   public static void launch(Context context, String phoneNumber, PhoneCallService.CallType callType) {
      Intent intent = new Intent(context, PhoneCallActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra(Intent.EXTRA_MIME_TYPES, callType);
      intent.putExtra(Intent.EXTRA_PHONE_NUMBER, phoneNumber);
      context.startActivity(intent);
   }

   /**
    * Returns the screen last created, or null when none is alive, so callers must check for null.
    */
   public static PhoneCallActivity getInstance() {
      return instance;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_phone_call);
      // The window setup sits in its own try, so a failing flag or color call is logged and the
      // screen still builds.
      try {
         Window window = this.getWindow();
         window.addFlags(LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
         window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_normal));
         if (AppUtils.isRtl(this.getApplicationContext())) {
            View decorView = window.getDecorView();
            decorView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
         }
         window.setNavigationBarColor(ContextCompat.getColor(this, R.color.color_normal));
         // The layout stays stable under the system bars. A swipe shows the bars only briefly
         // before they hide again.
         window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
         // These three flags wake the display, keep it on during the call and let the screen show
         // above the lock screen, so an incoming call is seen on a locked device.
         window.addFlags(LayoutParams.FLAG_TURN_SCREEN_ON);
         window.addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
         window.addFlags(LayoutParams.FLAG_SHOW_WHEN_LOCKED);
      } catch (Exception e) {
         e.printStackTrace();
      }
      // Set before the setup steps run, so getInstance already returns this screen while they run.
      instance = this;
      // Order matters here. initCallManager reads the number and call type that bindViews needs to
      // pick a layout. bindViews sets the typefaces and the keyboard view that setupQuickSmsPopup
      // and setupKeyboard use. loadCallerInfo writes into the views that bindViews found.
      initCallManager();
      bindViews();
      setupQuickSmsPopup();
      setupKeyboard();
      loadCallerInfo();
      // Listens for the outgoing-answered broadcasts of the first and the second call. onDestroy
      // unregisters it.
      callResultReceiver = new CallResultReceiver();
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction("com.jalnotia.callerid.OUTANSWERED");
      intentFilter.addAction("com.jalnotia.callerid.OUTANSWEREDNEW");
      LocalBroadcastHelper.getInstance(this.getApplicationContext()).register(callResultReceiver, intentFilter);
   }

   private void initCallManager() {
      // Both timers are created up front so that answerCall and the answered handlers can schedule
      // on them. With no intent, phoneNumber and callType stay null: bindViews then shows neither
      // set of controls and loadCallerInfo shows the unknown-caller name.
      try {
         callManager = new CallManager(this);
         callTimer = new Timer();
         multipleTimer = new Timer();
         if (this.getIntent() != null) {
            phoneNumber = this.getIntent().getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            callType = (PhoneCallService.CallType) this.getIntent().getSerializableExtra(Intent.EXTRA_MIME_TYPES);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void setupKeyboard() {
      try {
         // Turns each key press from the keyboard view into a DTMF tone on a call.
         keyboardView.setNumberCallBack(new CallKeyboardView.KeyCallback() {
            @Override
            public void onKey(String key, String number) {
               try {
                  // The delete keys and an empty key send no tone.
                  if ("del".equals(key) || "del_all".equals(key)) {
                  } else if ("".equals(key)) {
                  } else {
                     if(LogUtil.enabled) {
                        LogUtil.log("default_dialer", "str:" + key);
                     }
                     // A merged conference takes the tone as a whole. Otherwise the tone goes to
                     // the selected call only.
                     if (isMerged) {
                        callManager.playDtmfConference(key);
                     } else {
                        if (currentCallSelected == 0) {
                           callManager.playDtmfFirstCall(key);
                        } else if (currentCallSelected == 1) {
                           callManager.playDtmfSecondCall(key);
                        }
                     }
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         });
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void setupQuickSmsPopup() {
      try {
         // The popup view is inflated with no parent, so the popup sets its own wrap-content size
         // below. The five reply rows click through to onClick, which sends the reply and hangs
         // up. This runs after bindViews because it applies regularTypeface, which bindViews sets.
         View popupView = LayoutInflater.from(this).inflate(R.layout.popuwindow_quick_sms, null);
         smsCardView = (CardView) popupView.findViewById(R.id.cv_bg);
         smsOneLayout = (FrameLayout) popupView.findViewById(R.id.fl_sms_one);
         smsOneText = (TextView) popupView.findViewById(R.id.tv_sms_one);
         smsTwoLayout = (FrameLayout) popupView.findViewById(R.id.fl_sms_two);
         smsTwoText = (TextView) popupView.findViewById(R.id.tv_sms_two);
         smsThreeLayout = (FrameLayout) popupView.findViewById(R.id.fl_sms_three);
         smsThreeText = (TextView) popupView.findViewById(R.id.tv_sms_three);
         smsFourLayout = (FrameLayout) popupView.findViewById(R.id.fl_sms_four);
         smsFourText = (TextView) popupView.findViewById(R.id.tv_sms_four);
         smsFiveLayout = (FrameLayout) popupView.findViewById(R.id.fl_sms_five);
         smsFiveText = (TextView) popupView.findViewById(R.id.tv_sms_five);
         smsOneLayout.setOnClickListener(this);
         smsTwoLayout.setOnClickListener(this);
         smsThreeLayout.setOnClickListener(this);
         smsFourLayout.setOnClickListener(this);
         smsFiveLayout.setOnClickListener(this);
         smsOneText.setTypeface(regularTypeface);
         smsTwoText.setTypeface(regularTypeface);
         smsThreeText.setTypeface(regularTypeface);
         smsFourText.setTypeface(regularTypeface);
         smsFiveText.setTypeface(regularTypeface);
         quickSmsPopup = new PopupWindow(popupView);
         quickSmsPopup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
         quickSmsPopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
         // Focusable so the popup takes focus while it is open. The transparent background leaves
         // only the card's own background visible, and setSpamTheme may recolor that card.
         quickSmsPopup.setFocusable(true);
         quickSmsPopup.setAnimationStyle(R.style.popwindown_style);
         quickSmsPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Finds every view of the single-call, two-call and keypad layouts, sets their fonts and click
    * handlers, and then shows the incoming or the outgoing controls. It needs callType, which
    * initCallManager sets.
    */
   private void bindViews() {
      this.regularTypeface = FontUtil.getTypeface();
      this.boldTypeface = FontUtil.getBoldTypeface();
      backgroundLayout = (FrameLayout) this.findViewById(R.id.fl_bg);
      userInfoLayout = (LinearLayout) this.findViewById(R.id.rl_user_info);
      appNameText = (TextView) this.findViewById(R.id.tv_app_name);
      callNumberLabel = (TextView) this.findViewById(R.id.tv_call_number_label);
      callNumberText = (TextView) this.findViewById(R.id.tv_call_number);
      callIcon = (ImageView) this.findViewById(R.id.iv_call_icon);
      callNameText = (TextView) this.findViewById(R.id.tv_call_name);
      callLocationText = (TextView) this.findViewById(R.id.tv_call_location);
      callOperatorText = (TextView) this.findViewById(R.id.tv_call_operator);
      spamInfoLayout = (LinearLayout) this.findViewById(R.id.ll_spam_info);
      spamTypeText = (TextView) this.findViewById(R.id.tv_spam_type);
      pointText = (TextView) this.findViewById(R.id.tv_point);
      reportCountText = (TextView) this.findViewById(R.id.tv_report_count);
      rippleAnswer = (RippleBackground) this.findViewById(R.id.ripple_answer);
      leftIcon = (ImageView) this.findViewById(R.id.iv_left);
      rightIcon = (ImageView) this.findViewById(R.id.iv_right);
      incomingActionLayout = (FrameLayout) this.findViewById(R.id.fl_incoming_action);
      endCallIcon = (ImageView) this.findViewById(R.id.iv_endcall);
      quickSmsIcon = (ImageView) this.findViewById(R.id.iv_quick_sms);

      keypadLayout = (LinearLayout) this.findViewById(R.id.ll_keypad);
      keyboardView = (CallKeyboardView) this.findViewById(R.id.keyboard_view);
      closeKeypadIcon = (ImageView) this.findViewById(R.id.mbtn_close_keypad);

      // Both animations play on keyboardView, while visibility is toggled on keypadLayout.
      keypadShowAnim = AnimationUtils.loadAnimation(EZCallApplication.getInstance(), R.anim.animiation_keyboardview);
      keypadHideAnim = AnimationUtils.loadAnimation(EZCallApplication.getInstance(), R.anim.animiation_keyboardviewdown);
      // The keypad is hidden only when the slide-down ends, so the animation plays on a visible
      // layout. toggleKeypad(true) makes the layout visible again before its slide-up starts.
      keypadHideAnim.setAnimationListener(new Animation.AnimationListener(){

         @Override
         public void onAnimationEnd(Animation arg0) {
            keypadLayout.setVisibility(LinearLayout.GONE);
         }

         @Override
         public void onAnimationRepeat(Animation arg0) {
         }

         @Override
         public void onAnimationStart(Animation arg0) {
         }
         
      });
      
      // The show animation needs no callback, because its visibility is set before it starts.
      keypadShowAnim.setAnimationListener(new Animation.AnimationListener(){

         @Override
         public void onAnimationEnd(Animation arg0) {
         }

         @Override
         public void onAnimationRepeat(Animation arg0) {
         }

         @Override
         public void onAnimationStart(Animation arg0) {
         }
         
      });

      // Every control routes to onClick, which tells the controls apart by view id.
      leftIcon.setOnClickListener(this);
      rightIcon.setOnClickListener(this);
      endCallIcon.setOnClickListener(this);
      quickSmsIcon.setOnClickListener(this);
      closeKeypadIcon.setOnClickListener(this);

      callingLayout = (LinearLayout) this.findViewById(R.id.ll_calling);
      muteIcon = (ImageView) this.findViewById(R.id.iv_mute);
      mutedIcon = (ImageView) this.findViewById(R.id.iv_muted);
      muteText = (TextView) this.findViewById(R.id.tv_mute);
      keypadIcon = (ImageView) this.findViewById(R.id.iv_keypad);
      keypadText = (TextView) this.findViewById(R.id.tv_keypad);
      speakerIcon = (ImageView) this.findViewById(R.id.iv_speaker);
      speakerOnIcon = (ImageView) this.findViewById(R.id.iv_speakered);
      speakerText = (TextView) this.findViewById(R.id.tv_speaker);
      addCallIcon = (ImageView) this.findViewById(R.id.iv_add_call);
      addCallText = (TextView) this.findViewById(R.id.tv_add_call);
      holdIcon = (ImageView) this.findViewById(R.id.iv_hold);
      holdedIcon = (ImageView) this.findViewById(R.id.iv_holded);
      holdText = (TextView) this.findViewById(R.id.tv_hold);
      messageIcon = (ImageView) this.findViewById(R.id.iv_message);
      messageText = (TextView) this.findViewById(R.id.tv_message);
      mergeIcon = (ImageView) this.findViewById(R.id.iv_merge);
      mergeText = (TextView) this.findViewById(R.id.tv_merge);
      swapIcon = (ImageView) this.findViewById(R.id.iv_swap);
      swapText = (TextView) this.findViewById(R.id.tv_swap);

      // Mute, speaker and hold each have two icons, one per state. Both icons are wired here, and
      // onClick swaps which one is visible.
      muteIcon.setOnClickListener(this);
      mutedIcon.setOnClickListener(this);
      keypadIcon.setOnClickListener(this);
      speakerIcon.setOnClickListener(this);
      speakerOnIcon.setOnClickListener(this);
      addCallIcon.setOnClickListener(this);
      holdIcon.setOnClickListener(this);
      holdedIcon.setOnClickListener(this);
      messageIcon.setOnClickListener(this);
      mergeIcon.setOnClickListener(this);
      swapIcon.setOnClickListener(this);

      newUserInfoLayout = (LinearLayout) this.findViewById(R.id.rl_user_info_new);
      appNameTextNew = (TextView) this.findViewById(R.id.tv_app_name_new);
      callLabelTextNew = (TextView) this.findViewById(R.id.tv_call_number_label_new);
      callNumberTextNew = (TextView) this.findViewById(R.id.tv_call_number_new);
      callIconNew = (ImageView) this.findViewById(R.id.iv_call_icon_new);
      callNameTextNew = (TextView) this.findViewById(R.id.tv_call_name_new);
      spamInfoLayoutNew = (LinearLayout) this.findViewById(R.id.ll_spam_info_new);
      spamTypeTextNew = (TextView) this.findViewById(R.id.tv_spam_type_new);
      pointTextNew = (TextView) this.findViewById(R.id.tv_point_new);
      reportCountTextNew = (TextView) this.findViewById(R.id.tv_report_count_new);
      callLocationTextNew = (TextView) this.findViewById(R.id.tv_call_location_new);
      callOperatorTextNew = (TextView) this.findViewById(R.id.tv_call_operator_new);
      
      twoCallsLayout = (LinearLayout) this.findViewById(R.id.rl_multiple_call);
      multipleCallLayout = (FrameLayout) this.findViewById(R.id.fl_multiple);
      multipleIcon = (ImageView) this.findViewById(R.id.iv_multiple_icon);
      multipleText = (TextView) this.findViewById(R.id.tv_multiple);
      multipleTime = (TextView) this.findViewById(R.id.tv_multiple_time);
      multipleHoldIcon = (ImageView) this.findViewById(R.id.iv_multiple_hold);
      multipleNewLayout = (FrameLayout) this.findViewById(R.id.fl_multiple_new);
      multipleIconNew = (ImageView) this.findViewById(R.id.iv_multiple_icon_new);
      multipleTextNew = (TextView) this.findViewById(R.id.tv_multiple_new);
      multipleTimeNew = (TextView) this.findViewById(R.id.tv_multiple_time_new);
      multipleHoldIconNew = (ImageView) this.findViewById(R.id.iv_multiple_hold_new);
      meetingText = (TextView) this.findViewById(R.id.tv_meeting);
      multipleEndIcon = (ImageView) this.findViewById(R.id.mb_multiple_end);
      multipleEndIconNew = (ImageView) this.findViewById(R.id.mb_multiple_end_new);
      addHoldMessageLayout = (LinearLayout) this.findViewById(R.id.ll_add_hold_message);
      
      // These end buttons sit in the two-call view and become visible only after a merge.
      multipleEndIcon.setOnClickListener(this);
      multipleEndIconNew.setOnClickListener(this);

      appNameText.setTypeface(boldTypeface);
      appNameTextNew.setTypeface(boldTypeface);
      callNumberLabel.setTypeface(regularTypeface);
      callLabelTextNew.setTypeface(regularTypeface);
      callNumberText.setTypeface(regularTypeface);
      callNumberTextNew.setTypeface(regularTypeface);
      callNameText.setTypeface(boldTypeface);
      callNameTextNew.setTypeface(boldTypeface);
      spamTypeText.setTypeface(regularTypeface);
      spamTypeTextNew.setTypeface(regularTypeface);
      reportCountText.setTypeface(regularTypeface);
      reportCountTextNew.setTypeface(regularTypeface);
      pointText.setTypeface(regularTypeface);
      pointTextNew.setTypeface(regularTypeface);
      callLocationText.setTypeface(regularTypeface);
      callLocationTextNew.setTypeface(regularTypeface);
      callOperatorText.setTypeface(regularTypeface);
      callOperatorTextNew.setTypeface(regularTypeface);
      muteText.setTypeface(regularTypeface);
      keypadText.setTypeface(regularTypeface);
      speakerText.setTypeface(regularTypeface);
      addCallText.setTypeface(regularTypeface);
      holdText.setTypeface(regularTypeface);
      messageText.setTypeface(regularTypeface);
      mergeText.setTypeface(regularTypeface);
      swapText.setTypeface(regularTypeface);
      multipleText.setTypeface(regularTypeface);
      multipleTime.setTypeface(regularTypeface);
      multipleTextNew.setTypeface(regularTypeface);
      multipleTimeNew.setTypeface(regularTypeface);
      meetingText.setTypeface(boldTypeface);

      // An incoming call shows answer and decline with a ripple and hides the in-call controls. An
      // outgoing call shows the in-call controls at once, with add call and hold dimmed to 30
      // percent and not clickable until onOutAnswered restores them. Any other callType, including
      // null, leaves visibility as the layout sets it.
      if (callType == PhoneCallService.CallType.CALL_IN) {
         Analytics.getInstance().logEvent("full_incoming");
         callDirection = 1;
         callNumberLabel.setText(this.getResources().getString(R.string.incoming_call));
         incomingActionLayout.setVisibility(FrameLayout.VISIBLE);
         endCallIcon.setVisibility(FrameLayout.GONE);
         callingLayout.setVisibility(LinearLayout.GONE);
         rippleAnswer.startRippleAnimation();
      }
      else if (callType == PhoneCallService.CallType.CALL_OUT) {
         Analytics.getInstance().logEvent("full_outgoing");
         callDirection = 0;
         callNumberLabel.setText(this.getResources().getString(R.string.calling));
         incomingActionLayout.setVisibility(FrameLayout.GONE);
         endCallIcon.setVisibility(FrameLayout.VISIBLE);
         callingLayout.setVisibility(LinearLayout.VISIBLE);
         addCallIcon.setClickable(false);
         addCallIcon.setAlpha(0.3f);
         addCallText.setAlpha(0.3f);
         holdIcon.setClickable(false);
         holdIcon.setAlpha(0.3f);
         holdText.setAlpha(0.3f);
      }
      
      Analytics.getInstance().logEvent("full_screen_show");
   }

   /**
    * Shows the first caller's formatted number, posts the notification under it, and then starts
    * the name lookup that leads to the contact photo and the searches.
    */
   private void loadCallerInfo() {
      try {
         // Without a number no lookup can run. Only the unknown-caller name is shown, and
         // formattedNumber stays null.
         if (phoneNumber == null || "".equals(phoneNumber)) {
            String unknow_call = this.getResources().getString(R.string.unknow_call);
            callNameText.setText(unknow_call);
            return;
         }

         // 获取国家ISO码
         String isoCode = CountryUtil.getCurrentCountry(EZCallApplication.getInstance()).getIso_code();
         // The ISO field holds two codes joined by a slash, for example US/USA. The part before
         // the slash, US, is the region passed to formatNumber.
         String countryCode = isoCode.split("/")[0];
         formattedNumber = PhoneNumberUtils.formatNumber(phoneNumber, countryCode);
         callNumberText.setText(formattedNumber);
         multipleText.setText(formattedNumber);
         // Until a name is found, the notification shows the formatted number.
         callerName = formattedNumber;
         notifyCall();

         // A local contact name removes the need for a name search, so the search runs with
         // unknowNumber 0 and fills only location, operator and spam data. Without a local name it
         // runs with 1, so the search may also set the name and the avatar.
         NameLookup.lookupName(this, phoneNumber, new NameCallback() {
            @Override
            public void onName(String name) {
               if (name != null && !"".equals(name)) {
                  nameFound = true;
                  callNameText.setText(name);
                  multipleText.setText(name);
                  callNumberText.setVisibility(TextView.GONE);
                  cachedName = name;
                  loadContactPhoto();

                  searchNumber(phoneNumber, callDirection, 0);
               } else {
                  nameFound = false;
                  searchNumber(phoneNumber, callDirection, 1);
               }
            }
         });
      } catch (Resources.NotFoundException e) {
         // Only missing resources are caught here. Any other exception from this method's own
         // steps passes on to onCreate.
         e.printStackTrace();
      }
   }

   /**
    * Posts the call notification under the name the screen shows: with answer and decline while
    * the call rings, else with hang-up and speaker. A screen that is closing posts none.
    */
   private void notifyCall() {
      if (isFinishing()) {
         return;
      }
      // The answer and decline controls are visible only while a call rings, so their visibility
      // selects the ringing form. The avatar is passed as null; the avatar loads write a bitmap to
      // the matching entry later.
      if (incomingActionLayout.getVisibility() == View.VISIBLE) {
         AvatarCache.cacheIncomingAvatar(getApplicationContext(), callerName, null);
      } else {
         AvatarCache.cacheOutgoingAvatar(getApplicationContext(), callerName, null);
      }
   }

   /**
    * Second-call counterpart of loadCallerInfo. It fills only the New views and the lower row of
    * the two-call view, and it leaves callerName and the notification on the first call. Unlike
    * loadCallerInfo, it has no try block.
    */
   private void loadNewCallerInfo() {
      if (newPhoneNumber == null || "".equals(newPhoneNumber)) {
         String unknow_call = this.getResources().getString(R.string.unknow_call);
         callNameTextNew.setText(unknow_call);
         return;
      }

      // 获取国家ISO码
      String isoCode = CountryUtil.getCurrentCountry(EZCallApplication.getInstance()).getIso_code();
      String countryCode = isoCode.split("/")[0];
      formattedNewNumber = PhoneNumberUtils.formatNumber(newPhoneNumber, countryCode);
      callNumberTextNew.setText(formattedNewNumber);
      multipleTextNew.setText(formattedNewNumber);
      // The same split as for the first call: a local name makes the search run with unknowNumber
      // 0, and no local name makes it run with 1.
      NameLookup.lookupName(this, newPhoneNumber, new NameCallback() {
         @Override
         public void onName(String name) {
            if (name != null && !"".equals(name)) {
               newNameFound = true;
               callNameTextNew.setText(name);
               multipleTextNew.setText(name);
               callNumberTextNew.setVisibility(TextView.GONE);
               loadNewContactPhoto();

               searchNewNumber(newPhoneNumber, callDirection, 0);
            } else {
               newNameFound = false;
               searchNewNumber(newPhoneNumber, callDirection, 1);
            }
         }
      });
   }

   /**
    * Shows the first caller's contact photo and writes a rounded copy to the avatar cache for the
    * notification. A contact id of 0 means no match and changes nothing. The id is kept in
    * callerContactId so loadAvatar can reload the photo after the call is answered.
    */
   private void loadContactPhoto() {
      if (phoneNumber == null) {
         return;
      }

      ContactLookup.lookupContactId(phoneNumber, new ContactIdCallback() {
         @Override
         public void onContactId(long contactId) {
            if (contactId != 0) {
               callerContactId = contactId;
               // The single-call icon and the first row of the two-call view both get the photo,
               // with the normal placeholder shown until it loads.
               ImageLoader.loadUri(getApplicationContext(),
                       ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
                       R.drawable.ic_photo_normal, callIcon);
               ImageLoader.loadUri(getApplicationContext(),
                       ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
                       R.drawable.ic_photo_normal, multipleIcon);
               // The callDirection field is read when this callback runs. It picks the ringing or
               // the in-call cache entry, and cachedName, the local contact name, is the key.
               if(callDirection == 1) {
                  Glide.with(getApplicationContext())
                          .asBitmap()
                          .load(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId))
                          .listener(new RequestListener<Bitmap>() {
                             @Override
                             public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                // On failure the entry is still written, with no avatar, so the
                                // notification keeps the name.
                                AvatarCache.cacheIncomingAvatar(getApplicationContext(), cachedName, null);
                                return false;
                             }

                             @Override
                             public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                return onBitmapReady(resource, model, target, dataSource, isFirstResource);
                             }

                             public boolean onBitmapReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                if(LogUtil.enabled) {
                                  LogUtil.log("alex", "resource:" + resource);
                                }
                                if (resource != null) {
                                   // The rounding runs on a pool thread, which then writes the
                                   // cache entry itself.
                                   ThreadPool.getInstance().executor.execute(new Runnable() {
                                      @Override
                                      public void run() {
                                         Bitmap avatarResource = roundBitmap(resource);
                                         AvatarCache.cacheIncomingAvatar(getApplicationContext(), cachedName, avatarResource);
                                      }
                                   });
                                } else {
                                   AvatarCache.cacheIncomingAvatar(getApplicationContext(), cachedName, null);
                                }
                                return false;
                             }
                          })
                          .submit();
               } else if(callDirection == 0) {
                  Glide.with(getApplicationContext())
                          .asBitmap()
                          .load(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId))
                          .listener(new RequestListener<Bitmap>() {
                             @Override
                             public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                AvatarCache.cacheOutgoingAvatar(getApplicationContext(), cachedName, null);
                                return false;
                             }

                             @Override
                             public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                return onBitmapReady(resource, model, target, dataSource, isFirstResource);
                             }

                             // Same steps as the ringing branch above, but this branch writes the
                             // in-call entry.
                             public boolean onBitmapReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                if(LogUtil.enabled) {
                                  LogUtil.log("alex", "resource:" + resource);
                                }
                                if (resource != null) {
                                   ThreadPool.getInstance().executor.execute(new Runnable() {
                                      @Override
                                      public void run() {
                                         Bitmap avatarResource = roundBitmap(resource);
                                         AvatarCache.cacheOutgoingAvatar(getApplicationContext(), cachedName, avatarResource);
                                      }
                                   });
                                } else {
                                   AvatarCache.cacheOutgoingAvatar(getApplicationContext(), cachedName, null);
                                }
                                return false;
                             }
                          })
                          .submit();
               }
            }
         }
      });
   }

   /**
    * Loads only the on-screen icons for the second call. Unlike loadContactPhoto, it writes no
    * avatar cache entry and leaves callerContactId alone.
    */
   private void loadNewContactPhoto() {
      if (newPhoneNumber == null) {
         return;
      }
      ContactLookup.lookupContactId(newPhoneNumber, new ContactIdCallback() {
         @Override
         public void onContactId(long contactId) {
            // A contact id of 0 leaves both icons as they are.
            if (contactId != 0) {
               ImageLoader.loadUri(getApplicationContext(),
                       ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
                       R.drawable.ic_photo_normal, callIconNew);
               ImageLoader.loadUri(getApplicationContext(),
                       ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
                       R.drawable.ic_photo_normal, multipleIconNew);
            }
         }
      });
   }

   /**
    * Looks the first number up in the online contact search and fills location, operator and spam
    * info, plus the name and avatar when unknowNumber is 1. If the search holds no complete
    * result, it goes on to showNumberDetails. When offline, it only logs analytics events and
    * leaves the screen as it is.
    */
   private void searchNumber(final String number, final int callDirection, final int unknowNumber) {
      // Reset first, so a spam placeholder from an earlier result does not carry over.
      defaultAvatarRes = R.drawable.ic_photo_normal;
      // justNumber drops spaces, dashes, stars and hashes, so for example 12 34-56# becomes
      // 123456. The detail search gets this form, while the contact search gets the number as
      // given.
      final String justNumber = number.replace(" ", "").replace("-", "").replace("*", "").replace("#", "");
      if (AppUtils.isOnline(getApplicationContext())) {
         LogUtil.log("TestNet", "判断为有网");

         ContactSearchClient.searchContact(number, new ContactSearchCallback() {
            @Override
            public void onContact(EZSearchContacts contacts) {
               // A null result means nothing was found. Location and operator are hidden, and the
               // detail search runs with searchedBuyu false, so an incoming call can still reach
               // the spam search.
               if (contacts != null) {
                  // Only an unknown caller takes the searched name. Without a searched name, the
                  // formatted number stands as the name and the separate number line is hidden so
                  // the number does not appear twice.
                  if (unknowNumber == 1) {
                     String name = contacts.getName();
                     if (name != null && !"".equals(name)) {
                        callNameText.setText(name);
                        multipleText.setText(name);
                        // callerName changes for the avatar cache key, but notifyCall is not
                        // called here; showNumberDetails reposts the notification when it finds a
                        // name.
                        callerName = name;
                     } else {
                        callNameText.setText(formattedNumber);
                        callNumberText.setVisibility(TextView.GONE);
                     }
                  }

                  String avatar = contacts.getAvatar();

                  // A missing or empty count counts as 0.
                  int report_count = 0;
                  if (contacts.getReport_count() != null && !"".equals(contacts.getReport_count())) {
                     report_count = Integer.parseInt(contacts.getReport_count());
                  }

                  String location = contacts.getBelong_area();
                  String operator = contacts.getOperator();

                  if (location == null || "".equals(location)) {
                     callLocationText.setVisibility(TextView.GONE);
                  } else {
                     callLocationText.setVisibility(TextView.VISIBLE);
                     callLocationText.setText(location);
                  }

                  if (operator == null || "".equals(operator)) {
                     callOperatorText.setVisibility(TextView.GONE);
                  } else {
                     callOperatorText.setText(operator);
                     callOperatorText.setVisibility(TextView.VISIBLE);
                  }

                  // A type label marks the number as spam: the spam theme, the spam placeholder
                  // and the spam info row appear for any count. The row reads the count, a space
                  // and the reports string. The two blocks differ only in the stored spam flag,
                  // which is true only when a label comes with a count above 0. A label with a
                  // count of 0 therefore shows the spam theme but stores false.
                  String spam = contacts.getType_label();
                  if (spam != null && !"".equals(spam) && report_count == 0) {
                     setSpamTheme();
                     defaultAvatarRes = R.drawable.ic_photo_spam;
                     spamInfoLayout.setVisibility(LinearLayout.VISIBLE);
                     spamTypeText.setText(AppUtils.getTypeLabelName(getApplicationContext(), spam));
                     reportCountText.setText(report_count + " " + getResources().getString(R.string.reports));
                  }

                  if (spam != null && !"".equals(spam) && report_count > 0) {
                     setSpamTheme();
                     defaultAvatarRes = R.drawable.ic_photo_spam;
                     spamInfoLayout.setVisibility(LinearLayout.VISIBLE);
                     spamTypeText.setText(AppUtils.getTypeLabelName(getApplicationContext(), spam));
                     reportCountText.setText(report_count + " " + getResources().getString(R.string.reports));
                     CallPrefs.setSpamFlag(true);
                  } else {
                     CallPrefs.setSpamFlag(false);
                  }

                  // Only an unknown caller gets the searched avatar; a known contact keeps the
                  // photo from loadContactPhoto. avatarUrl is kept so loadAvatar can reload it
                  // after the call is answered.
                  if (unknowNumber == 1) {
                     if (avatar != null && !"".equals(avatar)) {
                        avatarUrl = avatar;
                        ImageLoader.loadUrl(getApplicationContext(), avatar, defaultAvatarRes, callIcon);
                        ImageLoader.loadUrl(getApplicationContext(), avatar, defaultAvatarRes, multipleIcon);
                        // The same ringing or in-call choice as in loadContactPhoto, but keyed by
                        // callerName and taken from this method's own direction parameter.
                        if(callDirection == 1) {
                           Glide.with(getApplicationContext())
                                   .asBitmap()
                                   .load(avatar)
                                   .listener(new RequestListener<Bitmap>() {
                                      @Override
                                      public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                         AvatarCache.cacheIncomingAvatar(getApplicationContext(), callerName, null);
                                         return false;
                                      }

                                      @Override
                                      public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                         return onBitmapReady(resource, model, target, dataSource, isFirstResource);
                                      }

                                      public boolean onBitmapReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                         if(LogUtil.enabled) {
                                            LogUtil.log("alex", "resource:" + resource);
                                         }
                                         if (resource != null) {
                                            ThreadPool.getInstance().executor.execute(new Runnable() {
                                               @Override
                                               public void run() {
                                                  Bitmap avatarResource = roundBitmap(resource);
                                                  AvatarCache.cacheIncomingAvatar(getApplicationContext(), callerName, avatarResource);
                                               }
                                            });
                                         } else {
                                            AvatarCache.cacheIncomingAvatar(getApplicationContext(), callerName, null);
                                         }
                                         return false;
                                      }
                                   })
                                   .submit();
                        } else if(callDirection == 0) {
                           Glide.with(getApplicationContext())
                                   .asBitmap()
                                   .load(avatar)
                                   .listener(new RequestListener<Bitmap>() {
                                      @Override
                                      public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                         AvatarCache.cacheOutgoingAvatar(getApplicationContext(), callerName, null);
                                         return false;
                                      }

                                      @Override
                                      public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                         return onBitmapReady(resource, model, target, dataSource, isFirstResource);
                                      }

                                      public boolean onBitmapReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                         if(LogUtil.enabled) {
                                            LogUtil.log("alex", "resource:" + resource);
                                         }
                                         if (resource != null) {
                                            ThreadPool.getInstance().executor.execute(new Runnable() {
                                               @Override
                                               public void run() {
                                                  final Bitmap avatarResource = roundBitmap(resource);
                                                  // This branch posts the cache write back to the UI
                                                  // thread, while the ringing branch above writes from
                                                  // the pool thread.
                                                  runOnUiThread(new Runnable() {
                                                     @Override
                                                     public void run() {
                                                        AvatarCache.cacheOutgoingAvatar(getApplicationContext(), callerName, avatarResource);
                                                     }
                                                  });
                                               }
                                            });
                                         } else {
                                            AvatarCache.cacheOutgoingAvatar(getApplicationContext(), callerName, null);
                                         }
                                         return false;
                                      }
                                   })
                                   .submit();
                        }
                     } else {
                        // With no avatar, the placeholder is shown and the entry for the call's
                        // direction is written without an avatar.
                        callIcon.setImageResource(defaultAvatarRes);
                        if(callDirection == 1) {
                           AvatarCache.cacheIncomingAvatar(getApplicationContext(), callerName, null);
                        } else if(callDirection == 0) {
                           AvatarCache.cacheOutgoingAvatar(getApplicationContext(), callerName, null);
                        } 
                     }
                  }

                  // searched means the contact search already holds a complete result, so only
                  // events are logged. Otherwise the detail search runs, and searched_buyu is
                  // passed on; when it is true, showNumberDetails skips searchSpamInfo.
                  boolean searched = contacts.isSearched();
                  boolean searched_buyu = contacts.isSearched_buyu();
                  if (!searched) {
                     showNumberDetails(justNumber, callDirection, unknowNumber, searched_buyu);
                  } else {
                     Analytics.getInstance().logEvent("searched_ok");
                     if (unknowNumber == 1) {
                        Analytics.getInstance().logEvent("unknow_searched_ok");
                        if (callDirection == 1) {
                           Analytics.getInstance().logEvent("unknow_incoming_searched_ok");
                        }
                     }
                  }
               } else {
                  callLocationText.setVisibility(TextView.GONE);
                  callOperatorText.setVisibility(TextView.GONE);
                  showNumberDetails(justNumber, callDirection, unknowNumber, false);
               }
            }
         });
      } else {
         // Offline, nothing is searched and the screen keeps the formatted number. Only events are
         // logged, with extra ones for unknown and incoming callers and for five countries matched
         // by their ISO field.
         Analytics.getInstance().logEvent("is_not_connected");
         if (unknowNumber == 1) {
            Analytics.getInstance().logEvent("unknow_not_connected");
            if (callDirection == 1) {
               Analytics.getInstance().logEvent("unknow_incoming_not_connected");
            }
         }

         // 获取国家ISO码
         String isoCode = CountryUtil.getCurrentCountry(EZCallApplication.getInstance()).getIso_code();
         // These comparisons use the full two-part ISO field, not the region code split from it.
         if ("US/USA".equals(isoCode)) {
            Analytics.getInstance().logEvent("us_not_connected");
         }
         if ("IN/IND".equals(isoCode)) {
            Analytics.getInstance().logEvent("in_not_connected");
         }
         if ("IQ/IRQ".equals(isoCode)) {
            Analytics.getInstance().logEvent("irq_not_connected");
         }
         if ("EG/EGY".equals(isoCode)) {
            Analytics.getInstance().logEvent("egy_not_connected");
         }
         if ("ID/IDN".equals(isoCode)) {
            Analytics.getInstance().logEvent("idn_not_connected");
         }
      }
   }
   
   /**
    * Second-call counterpart of searchNumber. It writes only the New views, leaves callerName, the
    * theme and the notification alone, and loads a searched avatar into callIconNew only. It
    * shares defaultAvatarRes and the stored spam flag with the first call, so the last search to
    * finish decides both.
    */
   private void searchNewNumber(final String number, final int callDirection, final int unknowNumber) {
      defaultAvatarRes = R.drawable.ic_photo_normal;
      final String justNumber = number.replace(" ", "").replace("-", "").replace("*", "").replace("#", "");
      if (AppUtils.isOnline(getApplicationContext())) {
         LogUtil.log("TestNet", "判断为有网");

         ContactSearchClient.searchContact(number, new ContactSearchCallback() {
            @Override
            public void onContact(EZSearchContacts contacts) {
               if (contacts != null) {
                  if (unknowNumber == 1) {
                     String name = contacts.getName();
                     if (name != null && !"".equals(name)) {
                        callNameTextNew.setText(name);
                        multipleTextNew.setText(name);
                     } else {
                        callNameTextNew.setText(formattedNewNumber);
                        callNumberTextNew.setVisibility(TextView.GONE);
                     }
                  }

                  String avatar = contacts.getAvatar();

                  int report_count = 0;
                  if (contacts.getReport_count() != null && !"".equals(contacts.getReport_count())) {
                     report_count = Integer.parseInt(contacts.getReport_count());
                  }

                  String location = contacts.getBelong_area();
                  String operator = contacts.getOperator();

                  if (location == null || "".equals(location)) {
                     callLocationTextNew.setVisibility(TextView.GONE);
                  } else {
                     callLocationTextNew.setVisibility(TextView.VISIBLE);
                     callLocationTextNew.setText(location);
                  }

                  if (operator == null || "".equals(operator)) {
                     callOperatorTextNew.setVisibility(TextView.GONE);
                  } else {
                     callOperatorTextNew.setText(operator);
                     callOperatorTextNew.setVisibility(TextView.VISIBLE);
                  }

                  // The same spam rules as for the first call, without the spam theme. The flag is
                  // true only for a label with a count above 0.
                  String spam = contacts.getType_label();
                  if (spam != null && !"".equals(spam) && report_count == 0) {
                     defaultAvatarRes = R.drawable.ic_photo_spam;
                     spamInfoLayoutNew.setVisibility(LinearLayout.VISIBLE);
                     spamTypeTextNew.setText(AppUtils.getTypeLabelName(getApplicationContext(), spam));
                     reportCountTextNew.setText(report_count + " " + getResources().getString(R.string.reports));
                  }

                  if (spam != null && !"".equals(spam) && report_count > 0) {
                     defaultAvatarRes = R.drawable.ic_photo_spam;
                     spamInfoLayoutNew.setVisibility(LinearLayout.VISIBLE);
                     spamTypeTextNew.setText(AppUtils.getTypeLabelName(getApplicationContext(), spam));
                     reportCountTextNew.setText(report_count + " " + getResources().getString(R.string.reports));
                     CallPrefs.setSpamFlag(true);
                  } else {
                     CallPrefs.setSpamFlag(false);
                  }

                  if (unknowNumber == 1) {
                     if (avatar != null && !"".equals(avatar)) {
                        ImageLoader.loadUrl(getApplicationContext(), avatar, defaultAvatarRes, callIconNew);
                     } else {
                        callIconNew.setImageResource(defaultAvatarRes);
                     }
                  }

                  // An incomplete result goes on to showNewNumberDetails, which runs only when
                  // unknowNumber is 1.
                  boolean searched = contacts.isSearched();
                  boolean searched_buyu = contacts.isSearched_buyu();
                  if (!searched) {
                     showNewNumberDetails(justNumber, callDirection, unknowNumber, searched_buyu);
                  } else {
                     Analytics.getInstance().logEvent("searched_ok");
                     if (unknowNumber == 1) {
                        Analytics.getInstance().logEvent("unknow_searched_ok");
                        if (callDirection == 1) {
                           Analytics.getInstance().logEvent("unknow_incoming_searched_ok");
                        }
                     }
                  }
               } else {
                  callLocationTextNew.setVisibility(TextView.GONE);
                  callOperatorTextNew.setVisibility(TextView.GONE);
                  showNewNumberDetails(justNumber, callDirection, unknowNumber, false);
               }
            }
         });
      } else {
         Analytics.getInstance().logEvent("is_not_connected");
         if (unknowNumber == 1) {
            Analytics.getInstance().logEvent("unknow_not_connected");
            if (callDirection == 1) {
               Analytics.getInstance().logEvent("unknow_incoming_not_connected");
            }
         }

         // 获取国家ISO码
         String isoCode = CountryUtil.getCurrentCountry(EZCallApplication.getInstance()).getIso_code();
         if ("US/USA".equals(isoCode)) {
            Analytics.getInstance().logEvent("us_not_connected");
         }
         if ("IN/IND".equals(isoCode)) {
            Analytics.getInstance().logEvent("in_not_connected");
         }
         if ("IQ/IRQ".equals(isoCode)) {
            Analytics.getInstance().logEvent("irq_not_connected");
         }
         if ("EG/EGY".equals(isoCode)) {
            Analytics.getInstance().logEvent("egy_not_connected");
         }
         if ("ID/IDN".equals(isoCode)) {
            Analytics.getInstance().logEvent("idn_not_connected");
         }
      }
   }

   /**
    * Runs the detail search for an unknown first caller, and a known caller with unknowNumber 0
    * skips it. A status 1 reply fills the name, spam, operator, location and avatar and stores the
    * reply. Status -20 calls SpamReporter.reportSpam, and every other status only logs. getInt and
    * getString throw when a key is missing, and the catch then logs search_number_exception and
    * skips every step after the failing read.
    */
   private void showNumberDetails(final String number, final int callDirection, final int unknowNumber, final boolean searchedBuyu) {
      try {
         if (unknowNumber == 1) {
            SearchDetailClient.searchDetail(getApplicationContext(), number, callDirection, unknowNumber, new SearchDetailCallback() {
               @Override
               public void onResult(String result) {
                  if (result != null && !"".equals(result)) {
                     EZSearchResult searchResult = new EZSearchResult();
                     searchResult.setNumber(number);

                     try {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        if (status == 1) {
                           Analytics.getInstance().logEvent("search_result_status_ok");
                           String type = jsonObject.getString("type_label");
                           searchResult.setType(type);

                           String e164 = jsonObject.getString("e164_tel_number");
                           // The e164 number only feeds an analytics event here and is passed on
                           // to the spam search below.
                           if (e164 != null && !"".equals(e164) && callDirection == 1) {
                              Analytics.getInstance().logEvent("unknown_incoming_search_e164_ok");
                           }

                           String cc = jsonObject.getString("cc");
                           int faildErrorLog = jsonObject.getInt("faild_error_log");
                           // The spam search runs only for an incoming caller, and only when the
                           // contact search did not mark searched_buyu.
                           if (callDirection == 1 && !searchedBuyu) {
                              searchSpamInfo(number, cc, e164, faildErrorLog);
                           }

                           // A faild_error_log of 0 counts as a failed search and 1 as a success.
                           // The value is also passed on, so searchSpamInfo runs only after a
                           // failure.
                           if(faildErrorLog == 0) {
                              Analytics.getInstance().logEvent("new_search_failed");
                           } else if(faildErrorLog == 1) {
                              if (callDirection == 1) {
                                 Analytics.getInstance().logEvent("unknown_incoming_search_ok");
                              }
                              Analytics.getInstance().logEvent("new_search_success");
                              StatsPrefs.recordSearchSuccess(EZCallApplication.getInstance());
                           }

                           String name = jsonObject.getString("name");
                           if (name != null && !"".equals(name)) {
                              searchResult.setName(name);
                              Analytics.getInstance().logEvent("new_search_name_success");
                              if (callDirection == 1) {
                                 Analytics.getInstance().logEvent("unknown_incoming_search_name_ok");
                              }
                              StatsPrefs.recordNameSuccess(EZCallApplication.getInstance());
                           } else {
                              Analytics.getInstance().logEvent("new_search_name_failed");
                           }

                           String s = jsonObject.getString("report_count");
                           int report_count = 0;
                           if (s != null && !"".equals(s)) {
                              report_count = Integer.parseInt(s);
                           }

                           // A number is spam when a type label exists and the label is either
                           // non-empty or comes with a count above 0. An empty label with a count
                           // of 2 is spam, while an empty label with a count of 0 is not. A null
                           // label is never spam here.
                           if (type != null && (report_count > 0 || !"".equals(type))) {
                              searchResult.setIsSpam(true);
                              if (callDirection == 1) {
                                 Analytics.getInstance().logEvent("unknown_incoming_search_spam_ok");
                              }
                              Analytics.getInstance().logEvent("search_number_float_spam");
                              StatsPrefs.recordSpamFound(EZCallApplication.getInstance());
                           } else {
                              searchResult.setIsSpam(false);
                           }

                           // Always true here, because the whole search runs only for unknowNumber
                           // 1. A found name replaces callerName and reposts the notification.
                           // Otherwise the formatted number becomes the name and the number line
                           // is hidden.
                           if (unknowNumber == 1) {
                              if (searchResult.getName() != null && !"".equals(searchResult.getName())) {
                                 callNameText.setText(searchResult.getName());
                                 multipleText.setText(searchResult.getName());
                                 callerName = searchResult.getName();
                                 notifyCall();
                              } else {
                                 callNameText.setText(formattedNumber);
                                 callNumberText.setVisibility(TextView.GONE);
                              }
                           }

                           String oldTelNumber = jsonObject.getString("old_tel_number");
                           if (oldTelNumber != null && !"".equals(oldTelNumber)) {
                              searchResult.setOld_tel_number(oldTelNumber);
                           }

                           // Each spam or name hit adds one to the stored count, unless the spam
                           // check state is 1.
                           if (searchResult.isSpam() || (searchResult.getName() != null && !"".equals(searchResult.getName()))) {
                              if (CallPrefs.getSpamCheckState() != 1) {
                                 int spam_or_name = CallPrefs.getSpamNameCount();
                                 LogUtil.log("searchNumber", "spam_or_name:" + spam_or_name);
                                 spam_or_name++;
                                 CallPrefs.setSpamNameCount(spam_or_name);
                              }
                           }

                           // The flag is written again below from the label and the count alone,
                           // so that later write is the one that stays. An empty label with a
                           // count of 2 is spam here but ends as false.
                           if (searchResult.isSpam()) {
                              CallPrefs.setSpamFlag(true);
                           } else {
                              CallPrefs.setSpamFlag(false);
                           }

                           String operator = jsonObject.getString("operator");
                           if (operator != null && !"".equals(operator)) {
                              callOperatorText.setText(operator);
                              callOperatorText.setVisibility(TextView.VISIBLE);
                           } else {
                              callOperatorText.setVisibility(TextView.GONE);
                           }

                           // The value is unused. The read still throws if the key is absent,
                           // which ends the update at this point.
                           jsonObject.getString("type");

                           String belong_area = jsonObject.getString("belong_area");
                           if (belong_area != null && !"".equals(belong_area)) {
                              searchResult.setLocation(belong_area);
                              LogUtil.log("searchNumber", "位置：" + belong_area);
                              callLocationText.setText(searchResult.getLocation());
                              callLocationText.setVisibility(TextView.VISIBLE);

                              Analytics.getInstance().logEvent("search_number_float_success");
                              StatsPrefs.recordLocationSuccess(EZCallApplication.getInstance());
                           } else {
                              callLocationText.setVisibility(TextView.GONE);
                           }

                           // The spam row and the placeholder follow the same rules as in
                           // searchNumber, but the spam theme is not applied here.
                           String avatar = jsonObject.getString("avatar");
                           String spam = type;
                           if (spam != null && !"".equals(spam) && report_count == 0) {
                              defaultAvatarRes = R.drawable.ic_photo_spam;
                              spamInfoLayout.setVisibility(LinearLayout.VISIBLE);
                              spamTypeText.setText(AppUtils.getTypeLabelName(getApplicationContext(), spam));
                              reportCountText.setText(report_count + " " + getResources().getString(R.string.reports));
                           }

                           if (spam != null && !"".equals(spam) && report_count > 0) {
                              defaultAvatarRes = R.drawable.ic_photo_spam;
                              spamInfoLayout.setVisibility(LinearLayout.VISIBLE);
                              spamTypeText.setText(AppUtils.getTypeLabelName(getApplicationContext(), spam));
                              reportCountText.setText(report_count + " " + getResources().getString(R.string.reports));
                              CallPrefs.setSpamFlag(true);
                           } else {
                              CallPrefs.setSpamFlag(false);
                           }

                           // With no avatar, only callIcon gets the placeholder; the two-call row
                           // keeps whatever it already shows.
                           if (avatar != null && !"".equals(avatar)) {
                              ImageLoader.loadUrl(getApplicationContext(), avatar, defaultAvatarRes, callIcon);
                              ImageLoader.loadUrl(getApplicationContext(), avatar, defaultAvatarRes, multipleIcon);
                           } else {
                              callIcon.setImageResource(defaultAvatarRes);
                           }

                           // The whole reply is stored under the cleaned number.
                           SearchResultStore.saveDetailResult(jsonObject, number, false);
                        } else {
                           // Status -20 reports spam through SpamReporter, and the failure is then
                           // logged like any other status that is not 1.
                           if (status == -20) {
                              SpamReporter.reportSpam();
                              Analytics.getInstance().logEvent("search_result_status_20");
                           }
                           Analytics.getInstance().logEvent("search_result_status_failed");
                        }
                     } catch (Exception e) {
                        e.printStackTrace();
                        Analytics.getInstance().logEvent("search_number_exception");
                     }
                  }
               }
            });
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Second-call counterpart of showNumberDetails. It uses the same parsing and the same stored
    * counts, but writes to the New views. It never calls searchSpamInfo or notifyCall and never
    * changes the theme. The cc value is read only so that a missing key still ends the update.
    */
   private void showNewNumberDetails(final String number, final int callDirection, final int unknowNumber, final boolean searchedBuyu) {
      try {
         if (unknowNumber == 1) {
            SearchDetailClient.searchDetail(getApplicationContext(), number, callDirection, unknowNumber, new SearchDetailCallback() {
               @Override
               public void onResult(String result) {
                  if (result != null && !"".equals(result)) {
                     EZSearchResult searchResult = new EZSearchResult();
                     searchResult.setNumber(number);

                     try {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        if (status == 1) {
                           Analytics.getInstance().logEvent("search_result_status_ok");
                           String type = jsonObject.getString("type_label");
                           searchResult.setType(type);

                           String e164 = jsonObject.getString("e164_tel_number");
                           if (e164 != null && !"".equals(e164) && callDirection == 1) {
                              Analytics.getInstance().logEvent("unknown_incoming_search_e164_ok");
                           }

                           jsonObject.getString("cc");
                           int faildErrorLog = jsonObject.getInt("faild_error_log");
                           if(faildErrorLog == 0) {
                              Analytics.getInstance().logEvent("new_search_failed");
                           } else if(faildErrorLog == 1) {
                              if (callDirection == 1) {
                                 Analytics.getInstance().logEvent("unknown_incoming_search_ok");
                              }
                              Analytics.getInstance().logEvent("new_search_success");
                              StatsPrefs.recordSearchSuccess(EZCallApplication.getInstance());
                           }

                           String name = jsonObject.getString("name");
                           if (name != null && !"".equals(name)) {
                              searchResult.setName(name);
                              Analytics.getInstance().logEvent("new_search_name_success");
                              if (callDirection == 1) {
                                 Analytics.getInstance().logEvent("unknown_incoming_search_name_ok");
                              }
                              StatsPrefs.recordNameSuccess(EZCallApplication.getInstance());
                           } else {
                              Analytics.getInstance().logEvent("new_search_name_failed");
                           }

                           String s = jsonObject.getString("report_count");
                           int report_count = 0;
                           if (s != null && !"".equals(s)) {
                              report_count = Integer.parseInt(s);
                           }

                           if (type != null && (report_count > 0 || !"".equals(type))) {
                              searchResult.setIsSpam(true);
                              if (callDirection == 1) {
                                 Analytics.getInstance().logEvent("unknown_incoming_search_spam_ok");
                              }
                              Analytics.getInstance().logEvent("search_number_float_spam");
                              StatsPrefs.recordSpamFound(EZCallApplication.getInstance());
                           } else {
                              searchResult.setIsSpam(false);
                           }

                           if (unknowNumber == 1) {
                              if (searchResult.getName() != null && !"".equals(searchResult.getName())) {
                                 callNameTextNew.setText(searchResult.getName());
                                 multipleTextNew.setText(searchResult.getName());
                              } else {
                                 callNameTextNew.setText(formattedNewNumber);
                                 callNumberTextNew.setVisibility(TextView.GONE);
                              }
                           }

                           String oldTelNumber = jsonObject.getString("old_tel_number");
                           if (oldTelNumber != null && !"".equals(oldTelNumber)) {
                              searchResult.setOld_tel_number(oldTelNumber);
                           }

                           if (searchResult.isSpam() || (searchResult.getName() != null && !"".equals(searchResult.getName()))) {
                              if (CallPrefs.getSpamCheckState() != 1) {
                                 int spam_or_name = CallPrefs.getSpamNameCount();
                                 LogUtil.log("searchNumber", "spam_or_name:" + spam_or_name);
                                 spam_or_name++;
                                 CallPrefs.setSpamNameCount(spam_or_name);
                              }
                           }

                           // As for the first call, the flag written further below is the one that
                           // stays.
                           if (searchResult.isSpam()) {
                              CallPrefs.setSpamFlag(true);
                           } else {
                              CallPrefs.setSpamFlag(false);
                           }

                           String operator = jsonObject.getString("operator");
                           if (operator != null && !"".equals(operator)) {
                              callOperatorTextNew.setText(operator);
                              callOperatorTextNew.setVisibility(TextView.VISIBLE);
                           } else {
                              callOperatorTextNew.setVisibility(TextView.GONE);
                           }

                           jsonObject.getString("type");

                           String belong_area = jsonObject.getString("belong_area");
                           if (belong_area != null && !"".equals(belong_area)) {
                              searchResult.setLocation(belong_area);
                              LogUtil.log("searchNumber", "位置：" + belong_area);
                              callLocationTextNew.setText(searchResult.getLocation());
                              callLocationTextNew.setVisibility(TextView.VISIBLE);

                              Analytics.getInstance().logEvent("search_number_float_success");
                              StatsPrefs.recordLocationSuccess(EZCallApplication.getInstance());
                           } else {
                              callLocationTextNew.setVisibility(TextView.GONE);
                           }

                           String avatar = jsonObject.getString("avatar");
                           String spam = type;
                           if (spam != null && !"".equals(spam) && report_count == 0) {
                              defaultAvatarRes = R.drawable.ic_photo_spam;
                              spamInfoLayoutNew.setVisibility(LinearLayout.VISIBLE);
                              spamTypeTextNew.setText(AppUtils.getTypeLabelName(getApplicationContext(), spam));
                              reportCountTextNew.setText(report_count + " " + getResources().getString(R.string.reports));
                           }

                           if (spam != null && !"".equals(spam) && report_count > 0) {
                              defaultAvatarRes = R.drawable.ic_photo_spam;
                              spamInfoLayoutNew.setVisibility(LinearLayout.VISIBLE);
                              spamTypeTextNew.setText(AppUtils.getTypeLabelName(getApplicationContext(), spam));
                              reportCountTextNew.setText(report_count + " " + getResources().getString(R.string.reports));
                              CallPrefs.setSpamFlag(true);
                           } else {
                              CallPrefs.setSpamFlag(false);
                           }

                           if (avatar != null && !"".equals(avatar)) {
                              ImageLoader.loadUrl(getApplicationContext(), avatar, defaultAvatarRes, callIconNew);
                              ImageLoader.loadUrl(getApplicationContext(), avatar, defaultAvatarRes, multipleIconNew);
                           } else {
                              callIconNew.setImageResource(defaultAvatarRes);
                           }

                           SearchResultStore.saveDetailResult(jsonObject, number, false);
                        } else {
                           if (status == -20) {
                              SpamReporter.reportSpam();
                              Analytics.getInstance().logEvent("search_result_status_20");
                           }
                           Analytics.getInstance().logEvent("search_result_status_failed");
                        }
                     } catch (Exception e) {
                        e.printStackTrace();
                        Analytics.getInstance().logEvent("search_number_exception");
                     }
                  }
               }
            });
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Runs the spam search for an incoming unknown caller whose detail search failed. It goes ahead
    * only when the stored block time is in the past, faild_error_log is 0 and an e164 number
    * exists.
    */
   private void searchSpamInfo(final String number, final String cc, String e164, int faildErrorLog) {
      // Positive once the current time has passed the stored block time. A block time 5000 ms in
      // the future gives -5000, and no search runs.
      long delay = System.currentTimeMillis() - CallPrefs.getSearchBlockTime();
      if (delay > 0 && faildErrorLog == 0 && e164 != null && !"".equals(e164)) {
         // Reaching the token limit only logs an event. The search is still sent, but without
         // markSearchStart.
         if (CallPrefs.isSearchTokenMax()) {
            Analytics.getInstance().logEvent("search_buyu_token_max");
         } else {
             StatsPrefs.markSearchStart(getApplicationContext());
         }

         SearchClient.search(getApplicationContext(), cc, e164, new SearchCallback() {
            @Override
            public void onResult(String result) {
               if (result != null && !"".equals(result)) {
                  try {
                     JSONObject jsonObject = new JSONObject(result);
                     int status = jsonObject.getInt("status");
                     // Status 1 clears the retry state and fills the first caller's name, spam
                     // theme and row, and avatar. The name goes only to callNameText, so
                     // callerName and the notification keep their earlier value.
                     if (status == 1) {
                        CallPrefs.setSearchRetry(false);
                        
                        int faildErrorLog = jsonObject.getInt("faild_error_log");
                        if(faildErrorLog == 1) {
                           StatsPrefs.markFaildErrorLog(getApplicationContext());
                        }
                        CallPrefs.setSearchRetryTime(0);

                        String spam = jsonObject.getString("type_label");
                        String name = jsonObject.getString("name");
                        jsonObject.getString("format_tel_number");
                        if (name != null && !"".equals(name)) {
                           callNameText.setText(name);
                        }

                        String avatar = jsonObject.getString("avatar");
                        jsonObject.getString("operator");
                        jsonObject.getString("type");
                        if (spam != null && !"".equals(spam)) {
                           setSpamTheme();
                           defaultAvatarRes = R.drawable.ic_photo_spam;
                           spamInfoLayout.setVisibility(LinearLayout.VISIBLE);
                           spamTypeText.setText(AppUtils.getTypeLabelName(getApplicationContext(), spam));
                           // optString falls back to 0 when the count is missing, so a label on
                           // its own reads 0 followed by the reports string.
                           reportCountText.setText(jsonObject.optString("report_count", "0") + " " + getResources().getString(R.string.reports));
                        }

                        if (avatar != null && !"".equals(avatar)) {
                           ImageLoader.loadUrl(getApplicationContext(), avatar, defaultAvatarRes, callIcon);
                           ImageLoader.loadUrl(getApplicationContext(), avatar, defaultAvatarRes, multipleIcon);
                        } else {
                           callIcon.setImageResource(defaultAvatarRes);
                        }

                        SearchResultStore.saveResult(jsonObject, number);
                     } else if (status == 2) {
                        CallPrefs.setSearchRetry(true);
                        String time_stamp = jsonObject.getString("time_stamp");
                        if (time_stamp != null && !"".equals(time_stamp)) {
                           CallPrefs.setSearchRetryTime(Long.parseLong(time_stamp) * 1000);
                        }
                     } else if (status == -30) {
                        Analytics.getInstance().logEvent("search_buyu_error_30");
                        CallPrefs.setSearchRetry(false);
                     } else {
                        CallPrefs.setSearchRetry(false);
                     }
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            }
         });
      }
   }

   /**
    * Showing makes the layout visible before the slide-up starts. Hiding only starts the
    * slide-down, and the listener set in bindViews hides the layout when it ends.
    */
   private void toggleKeypad(boolean show) {
      if (show) {
         keypadLayout.setVisibility(LinearLayout.VISIBLE);
         keyboardView.startAnimation(keypadShowAnim);
      } else {
         keyboardView.startAnimation(keypadHideAnim);
      }
   }

   /**
    * Gives the bars and the background their normal colors again, as the merge button uses it. The
    * quick SMS card keeps whatever color setSpamTheme gave it.
    */
   private void setNormalTheme() {
      try {
         Window window = this.getWindow();
         window.addFlags(LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
         window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_normal));
         window.setNavigationBarColor(ContextCompat.getColor(this, R.color.color_normal));
         backgroundLayout.setBackgroundResource(R.drawable.bg_incoming_normal);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Switches the bars, the background and the quick SMS card to the spam colors. smsCardView
    * comes from setupQuickSmsPopup; if it is null, the exception is caught after the bars and
    * background have already changed.
    */
   private void setSpamTheme() {
      try {
         Window window = this.getWindow();
         window.addFlags(LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
         window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_spam));
         window.setNavigationBarColor(ContextCompat.getColor(this, R.color.color_spam));
         backgroundLayout.setBackgroundResource(R.drawable.bg_incoming_spam);
         smsCardView.setCardBackgroundColor(ContextCompat.getColor(this, R.color.color_spam_sms));
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Answers whichever call is ringing. With a second call pending, it connects that call beside
    * the first and switches to the two-call view. Otherwise it answers the single ringing call,
    * starts the first timer and redraws the notification avatar.
    */
   private void answerCall() {
      try {
         if(hasNewCall) {
            callManager.answerSecondCall();
            bothCallsLive = true;
            // The answered second call becomes the selected one, so hold, keypad tones and hang-up
            // act on it.
            currentCallSelected = 1;
            incomingActionLayout.setVisibility(FrameLayout.GONE);
            endCallIcon.setVisibility(FrameLayout.VISIBLE);
            callingLayout.setVisibility(LinearLayout.VISIBLE);
            // The timer starts at once and ticks every second. The counter rises before each
            // update, so the first tick shows 00:01.
            multipleTimer.schedule(new TimerTask() {
               @Override
               public void run() {
                  runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                        multipleSeconds++;
                        callLabelTextNew.setText(formatMultipleTime());
                        multipleTimeNew.setText(formatMultipleTime());
                     }
                  });
               }
            }, 0, 1000);
               
            // 0 and 8 are View.VISIBLE and View.GONE. Add call and hold give way to merge and swap
            // while two calls are up.
            addCallIcon.setVisibility(8);
            addCallText.setVisibility(8);
            mergeIcon.setVisibility(0);
            mergeText.setVisibility(0);
            holdIcon.setVisibility(8);
            holdText.setVisibility(8);
            swapIcon.setVisibility(0);
            swapText.setVisibility(0);
            
            // Both single-caller panels hide and the two-call view shows. The first call's row is
            // dimmed to 0.6 with its hold icon, and the second call's row is at full strength with
            // its timer.
            userInfoLayout.setVisibility(8);
            newUserInfoLayout.setVisibility(8);
            twoCallsLayout.setVisibility(0);
            multipleCallLayout.setAlpha(0.6f);
            multipleTime.setVisibility(8);
            multipleHoldIcon.setVisibility(0);
            multipleNewLayout.setAlpha(1f);
            multipleTimeNew.setVisibility(0);
            multipleHoldIconNew.setVisibility(8);
         } else {
            // The other side may have ended the first call while the second rang: the second is
            // the one answered.
            if(CallManager.firstCall == null) {
               callManager.answerSecondCall();
            } else {
               callManager.answer();
            }
            incomingActionLayout.setVisibility(FrameLayout.GONE);
            endCallIcon.setVisibility(FrameLayout.VISIBLE);
            callingLayout.setVisibility(LinearLayout.VISIBLE);
            callTimer.schedule(new TimerTask() {
               @Override
               public void run() {
                  runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                        callSeconds++;
                        callNumberLabel.setText(formatCallTime());
                        multipleTime.setText(formatCallTime());
                     }
                  });
               }
            }, 0, 1000);

            // The cached avatar entry is cleared, and loadAvatar then writes the in-call entry.
            AvatarCache.clear(getApplicationContext());
            loadAvatar();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
   
   /**
    * Writes the in-call avatar entry after a call is answered. A local contact with a known id
    * gets its contact photo, keyed by cachedName. Otherwise a searched avatarUrl is loaded, keyed
    * by callerName. With neither, the entry is written without an avatar. Only the in-call entry
    * is written, whatever the call's direction.
    */
   private void loadAvatar() {
      try {
         if(nameFound && callerContactId != 0) {
            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, callerContactId))
                    .listener(new RequestListener<Bitmap>() {
                       @Override
                       public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                          AvatarCache.cacheOutgoingAvatar(getApplicationContext(), cachedName, null);
                          return false;
                       }

                       @Override
                       public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                          return onBitmapReady(resource, model, target, dataSource, isFirstResource);
                       }

                       public boolean onBitmapReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                          if(LogUtil.enabled) {
                            LogUtil.log("alex", "resource:" + resource);
                          }
                          if (resource != null) {
                             ThreadPool.getInstance().executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                   Bitmap avatarResource = roundBitmap(resource);
                                   AvatarCache.cacheOutgoingAvatar(getApplicationContext(), cachedName, avatarResource);
                                }
                             });
                          } else {
                             AvatarCache.cacheOutgoingAvatar(getApplicationContext(), cachedName, null);
                          }
                          return false;
                       }
                    })
                    .submit();
         } else {
            if(avatarUrl != null && !"".equals(avatarUrl)) {
               Glide.with(getApplicationContext())
                       .asBitmap()
                       .load(avatarUrl)
                       .listener(new RequestListener<Bitmap>() {
                          @Override
                          public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                             AvatarCache.cacheOutgoingAvatar(getApplicationContext(), callerName, null);
                             return false;
                          }

                          @Override
                          public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                             return onBitmapReady(resource, model, target, dataSource, isFirstResource);
                          }

                          public boolean onBitmapReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                             if(LogUtil.enabled) {
                               LogUtil.log("alex", "resource:" + resource);
                             }
                             if (resource != null) {
                                ThreadPool.getInstance().executor.execute(new Runnable() {
                                   @Override
                                   public void run() {
                                      final Bitmap avatarResource = roundBitmap(resource);
                                      runOnUiThread(new Runnable() {
                                         @Override
                                         public void run() {
                                            AvatarCache.cacheOutgoingAvatar(getApplicationContext(), callerName, avatarResource);
                                         }
                                      });
                                   }
                                });
                             } else {
                                AvatarCache.cacheOutgoingAvatar(getApplicationContext(), callerName, null);
                             }
                             return false;
                          }
                       })
                       .submit();
            } else {
               AvatarCache.cacheOutgoingAvatar(getApplicationContext(), callerName, null);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
   
   /**
    * Returns a copy clipped to a rounded rectangle whose corner radius is half the height. A
    * square becomes a circle, and a 200 by 100 bitmap becomes a pill with a radius of 50.
    */
   public Bitmap roundBitmap(Bitmap bitmap) {
      int width = 0;
      int height = 0;
      // output starts as the input, so if creating the new bitmap fails the input comes back
      // unchanged. A null input throws inside the try, and null is returned.
      Bitmap output = bitmap;
      try {
         width = bitmap.getWidth();
         height = bitmap.getHeight();
         output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
         Canvas canvas = new Canvas(output);
         final Paint paint = new Paint();
         final Rect rect = new Rect(0, 0, width, height);
         final RectF rectF = new RectF(rect);
         // Integer division, so a height of 101 gives a radius of 50.
         final float roundPx = height / 2;
   
         paint.setAntiAlias(true);
         // The canvas starts fully transparent. The rounded rectangle acts as a mask, and SRC_IN
         // then draws the source only where the mask is, which leaves the corners transparent.
         canvas.drawARGB(0, 0, 0, 0);
         paint.setColor(0xff424242);
         canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
         paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
         canvas.drawBitmap(bitmap, rect, rect, paint);
      } catch (Exception e) {
         e.printStackTrace();
      }
      return output;
   }

   /**
    * Renders callSeconds as minutes and seconds, each padded to two digits, so 125 gives 02:05.
    * There is no hour field, so 3725 gives 62:05.
    */
   private String formatCallTime() {
      int minutes = callSeconds / 60;
      int seconds = callSeconds % 60;
      return (minutes < 10 ? "0" + minutes : minutes) + ":" + (seconds < 10 ? "0" + seconds : seconds);
   }

   /**
    * The same format as formatCallTime, applied to multipleSeconds.
    */
   private String formatMultipleTime() {
      int minutes = multipleSeconds / 60;
      int seconds = multipleSeconds % 60;
      return (minutes < 10 ? "0" + minutes : minutes) + ":" + (seconds < 10 ? "0" + seconds : seconds);
   }

   /**
    * Turns the outgoing-answered broadcasts into screen updates: OUTANSWERED for the first call
    * and OUTANSWEREDNEW for the second.
    */
   private class CallResultReceiver extends BroadcastReceiver {

      @Override
      public void onReceive(Context context, Intent intent) {
         if("com.jalnotia.callerid.OUTANSWERED".equals(intent.getAction())) {
            onOutAnswered();
         }
         if("com.jalnotia.callerid.OUTANSWEREDNEW".equals(intent.getAction())) {
            onOutAnsweredNew();
         }
      }
   }
   
   /**
    * Starts the first call's timer once the outgoing call is answered, and enables add call and
    * hold. Like answerCall, it updates callNumberLabel and multipleTime.
    */
   private void onOutAnswered() {
      try {
         callTimer.schedule(new TimerTask() {
            @Override
            public void run() {
               runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     callSeconds++;
                     callNumberLabel.setText(formatCallTime());
                     multipleTime.setText(formatCallTime());
                  }
               });
            }
         }, 0, 1000);
         addCallIcon.setClickable(true);
         addCallIcon.setAlpha(1f);
         addCallText.setAlpha(1f);
         holdIcon.setClickable(true);
         holdIcon.setAlpha(1f);
         holdText.setAlpha(1f);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
   
   /**
    * Runs when a second outgoing call is answered. It puts the screen in the same two-call state
    * that answerCall uses for an answered second incoming call: both calls live, the second
    * selected, its timer running, and merge and swap shown.
    */
   private void onOutAnsweredNew() {
      try {
         bothCallsLive = true;
         currentCallSelected = 1;
         endCallIcon.setVisibility(FrameLayout.VISIBLE);
         callingLayout.setVisibility(LinearLayout.VISIBLE);
         multipleTimer.schedule(new TimerTask() {
            @Override
            public void run() {
               runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     multipleSeconds++;
                     callLabelTextNew.setText(formatMultipleTime());
                     multipleTimeNew.setText(formatMultipleTime());
                  }
               });
            }
         }, 0, 1000);
            
         addCallIcon.setVisibility(8);
         addCallText.setVisibility(8);
         mergeIcon.setVisibility(0);
         mergeText.setVisibility(0);
         holdIcon.setVisibility(8);
         holdText.setVisibility(8);
         swapIcon.setVisibility(0);
         swapText.setVisibility(0);
         
         userInfoLayout.setVisibility(8);
         newUserInfoLayout.setVisibility(8);
         twoCallsLayout.setVisibility(0);
         multipleCallLayout.setAlpha(0.6f);
         multipleTime.setVisibility(8);
         multipleHoldIcon.setVisibility(0);
         multipleNewLayout.setAlpha(1f);
         multipleTimeNew.setVisibility(0);
         multipleHoldIconNew.setVisibility(8);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
   
   /**
    * Ends a call, choosing which one from the call state. With a second call present and both
    * calls live, it ends the selected call and shows the caller left alone. With a second call
    * present but not yet live, it ends that second call and restores the first call's view. With
    * no second call, it ends the remaining call, stops both timers and clears the avatar cache.
    */
   private void hangUp() {
      try {
         if(hasNewCall) {
            // bothCallsLive becomes true once the second call is live: answered here, or placed
            // as outgoing and answered by the other side.
            if(bothCallsLive) {
               // Ending the first call leaves the second alone and moves the selection to it.
               // Ending the second call moves the selection back to 0.
               if(currentCallSelected == 0) {
                  callManager.hangUpFirstCall();
                  userInfoLayout.setVisibility(8);
                  newUserInfoLayout.setVisibility(0);
                  twoCallsLayout.setVisibility(8);
                  currentCallSelected = 1;
               } else {
                  callManager.hangUpSecondCall();
                  userInfoLayout.setVisibility(0);
                  newUserInfoLayout.setVisibility(8);
                  twoCallsLayout.setVisibility(8);
                  currentCallSelected = 0;
               }
               addHoldMessageLayout.setVisibility(0);
               bothCallsLive = false;
            } else {
               callManager.hangUpSecondCall();
               // A declined second incoming call hides the answer controls and stops the ripple. A
               // cancelled second outgoing call turns add call and hold back on.
               if(newCallType == PhoneCallService.CallType.CALL_IN) {
                  userInfoLayout.setVisibility(0);
                  newUserInfoLayout.setVisibility(8);
                  incomingActionLayout.setVisibility(8);
                  endCallIcon.setVisibility(FrameLayout.VISIBLE);
                  callingLayout.setVisibility(LinearLayout.VISIBLE);
                  rippleAnswer.stopRippleAnimation();
                  leftIcon.clearAnimation();
               } else if(newCallType == PhoneCallService.CallType.CALL_OUT) {
                  userInfoLayout.setVisibility(0);
                  newUserInfoLayout.setVisibility(8);
                  addCallIcon.setClickable(true);
                  addCallIcon.setAlpha(1f);
                  addCallText.setAlpha(1f);
                  holdIcon.setClickable(true);
                  holdIcon.setAlpha(1f);
                  holdText.setAlpha(1f);
               }
               // The call left is in the first slot: PhoneCallService moves a lone call there
               // before it takes a new one.
               currentCallSelected = 0;
            }
            
            // In each of these cases one call remains, so the single-call controls return.
            addCallIcon.setVisibility(0);
            addCallText.setVisibility(0);
            mergeIcon.setVisibility(8);
            mergeText.setVisibility(8);
            holdIcon.setVisibility(0);
            holdText.setVisibility(0);
            swapIcon.setVisibility(8);
            swapText.setVisibility(8);
         } else {
            if(LogUtil.enabled) {
              LogUtil.log("default_dialer", "单人通话挂断");
              LogUtil.log("default_dialer", "currentCallSelected:" + currentCallSelected);
            }
            // The other side may have ended the selected call: the call left is in the other slot.
            if(CallManager.firstCall == null) {
               currentCallSelected = 1;
            } else if(CallManager.secondCall == null) {
               currentCallSelected = 0;
            }
            if(currentCallSelected == 0) {
               callManager.hangUpFirstCall();
            } else if(currentCallSelected == 1) {
               callManager.hangUpSecondCall();
            }
            // Both timers stop and their counters go back to 0, and the avatar cache is cleared
            // and released.
            stopPrimaryTimer();
            stopMultipleTimer();
            AvatarCache.clear(getApplicationContext());
            AvatarCache.release(getApplicationContext());
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Cancelling the Timer stops its ticks. The counter is reset so the next count starts from 0.
    */
   private void stopPrimaryTimer() {
      if (callTimer != null) {
        callTimer.cancel();
      }
      callSeconds = 0;
   }

   private void stopMultipleTimer() {
      if (multipleTimer != null) {
         multipleTimer.cancel();
      }
      multipleSeconds = 0;
   }

   /**
    * Height of the default display in pixels, read through WindowManager. computePopupOffset uses
    * it together with getScreenWidth.
    */
   public int getScreenHeight(Context context) {
      WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      DisplayMetrics dm = new DisplayMetrics();
      windowManager.getDefaultDisplay().getMetrics(dm);
      return dm.heightPixels;
   }

   public int getScreenWidth(Context context) {
      WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      DisplayMetrics dm = new DisplayMetrics();
      windowManager.getDefaultDisplay().getMetrics(dm);
      return dm.widthPixels;
   }


   /**
    * Sends the reply picked in the popup. Without SEND_SMS, it asks for the permission with
    * request code 999 and sends nothing, and onClick still hangs up afterwards. The reply goes to
    * the second number when one exists, otherwise to the first.
    */
   private void sendQuickSms(int index) {
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
         ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, 999);
      } else {
         String recipient = phoneNumber;
         String newPhoneNumber_ = newPhoneNumber;
         if (newPhoneNumber_ != null && !newPhoneNumber_.isEmpty()) {
            recipient = newPhoneNumber_;
         }

         // Indexes 1 to 4 send a preset text straight away. Index 5 opens a messaging app's
         // compose screen for the number, and any other index does nothing.
         switch (index) {
            case 1:
               CallUtils.sendSms(this, recipient, this.getResources().getString(R.string.quick_sms_one));
               break;
            case 2:
               CallUtils.sendSms(this, recipient, this.getResources().getString(R.string.quick_sms_two));
               break;
            case 3:
               CallUtils.sendSms(this, recipient, this.getResources().getString(R.string.quick_sms_three));
               break;
            case 4:
               CallUtils.sendSms(this, recipient, this.getResources().getString(R.string.quick_sms_four));
               break;
            case 5:
               try {
                  Intent i = new Intent(Intent.ACTION_SENDTO);
                  i.setData(Uri.parse("smsto:" + recipient));
                  // NEW_TASK together with CLEAR_TASK starts the compose screen in a fresh task.
                  i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                  startActivity(i);
               } catch (Exception e) {
                  e.printStackTrace();
               }
               break;
         }
      }
   }
   
   /**
    * 计算 popupwindow 显示的屏幕位置（水平居中）
    * 如果 view 下方的空间不足以放下 popupwindow，就显示到 view 顶部
    * 否则显示到 view 底部
    */
   private int[] computePopupOffset(View view, View popupView) {
      final int[] outValues = new int[2]; //弹窗显示的屏幕坐标

      //view 在屏幕上的位置
      int[] parentOffsetViewPosition = new int[2];
      view.getLocationOnScreen(parentOffsetViewPosition);
      int targetHeight = view.getHeight();
      int windowHeight = getScreenHeight(view.getContext());
      int windowWidth = getScreenWidth(view.getContext());

      // Measuring with UNSPECIFIED gives the popup's natural size before it has ever been shown.
      popupView.measure(View.MeasureSpec.UNSPECIFIED,
              View.MeasureSpec.UNSPECIFIED);

      int contentHeight = popupView.getMeasuredHeight();
      int contentWidth = popupView.getMeasuredWidth();

      // Worked example on a screen 1920 tall and 1080 wide: a view at y 1700 that is 100 tall
      // leaves 120 pixels below it. A popup 300 tall and 600 wide does not fit there, so it goes
      // at y 1400. x is (1080 - 600) / 2 = 240, which centres the popup on the screen rather than
      // on the view.
      int y = parentOffsetViewPosition[1];
      //如果底部空间不足
      if ((windowHeight - y - targetHeight) < contentHeight) {
         //显示在顶部
         outValues[0] = (windowWidth - contentWidth) / 2;
         outValues[1] = (y - contentHeight);
      } else {
         //显示在底部
         outValues[0] = (windowWidth - contentWidth) / 2;
         outValues[1] = y + targetHeight;
      }
      return outValues;
   }
   
   /**
    * Dispatches every control of this screen by view id.
    */
   @Override
   public void onClick(View view) {
      int id = view.getId();
      // The left icon answers the call, and the right icon declines it through hangUp.
      if (id == R.id.iv_left) {
         answerCall();
         Analytics.getInstance().logEvent("answer_click");
      } else if (id == R.id.iv_quick_sms) {
         if (quickSmsPopup != null) {
            int[] offsets = computePopupOffset(view, quickSmsPopup.getContentView());
            quickSmsPopup.showAtLocation(view, Gravity.NO_GRAVITY, offsets[0], offsets[1]);
         }
         Analytics.getInstance().logEvent("quick_sms_click");
      } else if (id == R.id.fl_sms_one) {
         // Each reply row sends its text, closes the popup and then hangs up. A ringing call is
         // therefore rejected once the reply is sent or the permission request is shown.
         sendQuickSms(1);
         if (quickSmsPopup != null) {
            quickSmsPopup.dismiss();
         }
         hangUp();
         Analytics.getInstance().logEvent("quick_sms_one");
      } else if (id == R.id.fl_sms_two) {
         sendQuickSms(2);
         if (quickSmsPopup != null) {
            quickSmsPopup.dismiss();
         }
         hangUp();
         Analytics.getInstance().logEvent("quick_sms_two");
      } else if (id == R.id.fl_sms_three) {
         sendQuickSms(3);
         if (quickSmsPopup != null) {
            quickSmsPopup.dismiss();
         }
         hangUp();
         Analytics.getInstance().logEvent("quick_sms_three");
      } else if (id == R.id.fl_sms_four) {
         sendQuickSms(4);
         if (quickSmsPopup != null) {
            quickSmsPopup.dismiss();
         }
         hangUp();
         Analytics.getInstance().logEvent("quick_sms_four");
      } else if (id == R.id.fl_sms_five) {
         sendQuickSms(5);
         if (quickSmsPopup != null) {
            quickSmsPopup.dismiss();
         }
         hangUp();
         Analytics.getInstance().logEvent("quick_sms_five");
      } else if (id == R.id.iv_right) {
         hangUp();
         Analytics.getInstance().logEvent("decling_click");
      } else if (id == R.id.iv_endcall) {
         // A merged conference ends as a whole. Otherwise hangUp picks which call to end.
         if(isMerged) {
            callManager.endConference();
            isMerged = false;
         } else {
            hangUp();
         }
         Analytics.getInstance().logEvent("endcall_click");
      } else if (id == R.id.iv_mute) {
         // The mute state is held only in which icon is visible: tapping mute shows muted, and
         // tapping muted shows mute.
         callManager.mute();
         muteIcon.setVisibility(8);
         mutedIcon.setVisibility(0);
         Analytics.getInstance().logEvent("mute_click");
      } else if (id == R.id.iv_muted) {
         callManager.unmute();
         muteIcon.setVisibility(0);
         mutedIcon.setVisibility(8);
         Analytics.getInstance().logEvent("mute_click");
      } else if (id == R.id.iv_speaker) {
         callManager.speakerOn();
         speakerIcon.setVisibility(8);
         speakerOnIcon.setVisibility(0);
         Analytics.getInstance().logEvent("speaker_click");
      } else if (id == R.id.iv_speakered) {
         callManager.speakerOff();
         speakerIcon.setVisibility(0);
         speakerOnIcon.setVisibility(8);
         Analytics.getInstance().logEvent("speaker_click");
      } else if (id == R.id.iv_hold) {
         // Hold and unhold act on the second call when it is selected, otherwise on the first.
         if (currentCallSelected == 1) { callManager.holdSecondCall(); } else { callManager.hold(); }
         holdIcon.setVisibility(8);
         holdedIcon.setVisibility(0);
         Analytics.getInstance().logEvent("hold_click");
      } else if (id == R.id.iv_holded) {
         if (currentCallSelected == 1) { callManager.unholdSecondCall(); } else { callManager.unhold(); }
         holdIcon.setVisibility(0);
         holdedIcon.setVisibility(8);
         Analytics.getInstance().logEvent("hold_click");
      } else if (id == R.id.iv_message) {
         try {
            Intent i = new Intent(Intent.ACTION_SENDTO);
            // Opens a compose screen for the first number, even while a second call is up.
            i.setData(Uri.parse("smsto:" + phoneNumber));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            Analytics.getInstance().logEvent("message_click");
         } catch (Exception e) {
            e.printStackTrace();
         }
      } else if (id == R.id.iv_merge) {
         // Merge shows both rows at full strength, with end buttons in place of times and hold
         // icons. It drops any spam theme and marks the calls as merged. The selected call decides
         // which merge CallManager starts from.
         meetingText.setVisibility(View.VISIBLE);
         multipleEndIcon.setVisibility(View.VISIBLE);
         multipleEndIconNew.setVisibility(View.VISIBLE);
         multipleTime.setVisibility(View.GONE);
         multipleTimeNew.setVisibility(View.GONE);
         multipleHoldIcon.setVisibility(View.GONE);
         multipleHoldIconNew.setVisibility(View.GONE);
         multipleCallLayout.setAlpha(1f);
         multipleNewLayout.setAlpha(1f);
         addHoldMessageLayout.setVisibility(View.GONE);
         setNormalTheme();
         isMerged = true;
         if(currentCallSelected == 1) {
            callManager.mergeFromSecondCall();
         } else {
            callManager.mergeFromFirstCall();
         }
         Analytics.getInstance().logEvent("merge_click");
      } else if (id == R.id.iv_swap) {
         // Swap holds the selected call and resumes the other one, swaps the dimming, times and
         // hold icons of the two rows, and moves the selection.
         if(currentCallSelected == 1) {
            callManager.holdSecondCall();
            callManager.unhold();
            multipleCallLayout.setAlpha(1f);
            multipleTime.setVisibility(View.VISIBLE);
            multipleHoldIcon.setVisibility(View.GONE);
            multipleNewLayout.setAlpha(0.6f);
            multipleTimeNew.setVisibility(View.GONE);
            multipleHoldIconNew.setVisibility(View.VISIBLE);
            currentCallSelected = 0;
         } else {
            callManager.hold();
            callManager.unholdSecondCall();
            multipleCallLayout.setAlpha(0.6f);
            multipleTime.setVisibility(View.GONE);
            multipleHoldIcon.setVisibility(View.VISIBLE);
            multipleNewLayout.setAlpha(1f);
            multipleTimeNew.setVisibility(View.VISIBLE);
            multipleHoldIconNew.setVisibility(View.GONE);
            currentCallSelected = 1;
         }
         Analytics.getInstance().logEvent("swap_click");
      } else if (id == R.id.iv_keypad) {
         if (keypadShown) {
            toggleKeypad(false);
            keypadShown = false;
         } else {
            toggleKeypad(true);
            keypadShown = true;
         }
         Analytics.getInstance().logEvent("keypad_click");
      } else if (id == R.id.mbtn_close_keypad) {
         toggleKeypad(false);
         keypadShown = false;
         Analytics.getInstance().logEvent("close_keypad_click");
      } else if (id == R.id.iv_add_call) {
         try {
            // Opens the dialer to place another call.
            startActivity(new Intent(this, EZDialerActivity.class));
            Analytics.getInstance().logEvent("addcall_click");
         } catch (Exception e) {
            e.printStackTrace();
         }
      } else if (id == R.id.mb_multiple_end) {
         try {
           // Ends the first caller by number from the merged view. The second call is left alone
           // and selected, with the single-call controls shown.
           callManager.hangUpNumber(phoneNumber);
           userInfoLayout.setVisibility(8);
           newUserInfoLayout.setVisibility(0);
           twoCallsLayout.setVisibility(8);
           addHoldMessageLayout.setVisibility(0);
           addCallIcon.setVisibility(0);
           addCallText.setVisibility(0);
           mergeIcon.setVisibility(8);
           mergeText.setVisibility(8);
           holdIcon.setVisibility(0);
           holdText.setVisibility(0);
           swapIcon.setVisibility(8);
           swapText.setVisibility(8);
           currentCallSelected = 1;
           bothCallsLive = false;
           Analytics.getInstance().logEvent("multiple_click");
         } catch (Exception e) {
           e.printStackTrace();
         }
      } else if (id == R.id.mb_multiple_end_new) {
         try {
           // Ends the second caller by number from the merged view. The first call is left alone
           // and selected, with the single-call controls shown.
           callManager.hangUpNumber(newPhoneNumber);
           userInfoLayout.setVisibility(0);
           newUserInfoLayout.setVisibility(8);
           twoCallsLayout.setVisibility(8);
           addHoldMessageLayout.setVisibility(0);
           addCallIcon.setVisibility(0);
           addCallText.setVisibility(0);
           mergeIcon.setVisibility(8);
           mergeText.setVisibility(8);
           holdIcon.setVisibility(0);
           holdText.setVisibility(0);
           swapIcon.setVisibility(8);
           swapText.setVisibility(8);
           currentCallSelected = 0;
           bothCallsLive = false;
           Analytics.getInstance().logEvent("multiplenew_click");
         } catch (Exception e) {
           e.printStackTrace();
         }
      }
   }
   
   /**
    * Undoes onCreate's registration, stops both timers and releases the call manager. Any
    * exception is logged, so teardown still finishes.
    */
   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Cleared only if this screen is still the registered one, so a newer screen that has
      // already set itself is not erased.
      if (instance == this) {
         instance = null;
      }
      try {
         stopPrimaryTimer();
         stopMultipleTimer();
         rippleAnswer.stopRippleAnimation();
         leftIcon.clearAnimation();
         this.callManager.release();
         LocalBroadcastHelper.getInstance(this.getApplicationContext()).unregister(this.callResultReceiver);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Handles intents sent to the live screen: an answer request from the notification, and a
    * second call's number and direction.
    */
   @Override
   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      if(LogUtil.enabled) {
        LogUtil.log("default_dialer", "onNewIntent");
      }
      if(intent != null) {
         // is_answer answers whatever is ringing, through the same path as the answer icon.
         boolean is_answer = intent.getBooleanExtra("is_answer", false);
         if(is_answer) {
            if(LogUtil.enabled) {
              LogUtil.log("default_dialer", "notifi_answer");
            }
            Analytics.getInstance().logEvent("notifi_answer");
            answerCall();
         }
         
         newPhoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
         newCallType = (PhoneCallService.CallType) intent.getSerializableExtra(Intent.EXTRA_MIME_TYPES);
         // An intent without a number does nothing more. With a number, the second-call panel
         // replaces the first caller's panel.
         if(newPhoneNumber != null && !"".equals(newPhoneNumber)) {
            hasNewCall = true;
            newUserInfoLayout.setVisibility(0);
            userInfoLayout.setVisibility(8);
            if(LogUtil.enabled) {
              LogUtil.log("default_dialer", "newPhoneNumber:" + newPhoneNumber);
              LogUtil.log("default_dialer", "newCallType:" + newCallType);
            }
            if(newCallType == PhoneCallService.CallType.CALL_IN) {
               // callDirection now follows the second call. Later reads of the field, such as in
               // loadContactPhoto's callback, see this direction.
               callDirection = 1;
               callLabelTextNew.setText(this.getResources().getString(R.string.incoming_call));
               incomingActionLayout.setVisibility(FrameLayout.VISIBLE);
               endCallIcon.setVisibility(FrameLayout.GONE);
               callingLayout.setVisibility(LinearLayout.GONE);
               rippleAnswer.startRippleAnimation();
               Analytics.getInstance().logEvent("full_incoming_new");
            } else if(newCallType == PhoneCallService.CallType.CALL_OUT) {
               callDirection = 0;
               // Until it is answered (onOutAnsweredNew), hangUp ends this call alone and gives the
               // screen back to the first call.
               callLabelTextNew.setText(this.getResources().getString(R.string.calling));
               incomingActionLayout.setVisibility(FrameLayout.GONE);
               endCallIcon.setVisibility(FrameLayout.VISIBLE);
               callingLayout.setVisibility(LinearLayout.VISIBLE);
               addCallIcon.setClickable(false);
               addCallIcon.setAlpha(0.3f);
               addCallText.setAlpha(0.3f);
               holdIcon.setClickable(false);
               holdIcon.setAlpha(0.3f);
               holdText.setAlpha(0.3f);
               Analytics.getInstance().logEvent("full_outgoing_new");
            }
            // Starts the second caller's name lookup, which leads on to its photo and searches.
            loadNewCallerInfo();
         }
      }
   }
   
   @Override
   protected void onResume() {
      super.onResume();
   }
   
   @Override
   protected void onPause() {
      super.onPause();
   }
}

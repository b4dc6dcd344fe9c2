/*
 * Shows a phone number's search result after a missed or just-ended call: its spam label and
 * report count, earlier comments, and buttons to report, block, call, message, comment on it or
 * open its contact screen. onCreateView builds the popup menu, binds the views and fills them from
 * the EZSearchResult given to the constructor. onResume then replaces the call-time text using the
 * system call log. Reports go through ReportNumberAsync and BlackListDao, and comments go through
 * ReportCommentAsync plus two local databases on background threads. comment_list and its adapter
 * are shared between setData and addComment's UI-thread callback, and many actions end by
 * finishing the host activity, sometimes followed by a thanks or rate dialog drawn as a system
 * alert window.
 */
package com.jalnotia.callerid.fragment;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.adapter.CommentAdapter;
import com.jalnotia.callerid.bean.CommentContent;
import com.jalnotia.callerid.bean.EZBlackList;
import com.jalnotia.callerid.bean.NumberContent;
import com.jalnotia.callerid.contact.ContactActivity;
import com.jalnotia.callerid.contact.UnknownContactActivity;
import com.jalnotia.callerid.customview.LImageButton;
import com.jalnotia.callerid.dialog.DialogLiwuhe;
import com.jalnotia.callerid.dialog.DialogThanks;
import com.jalnotia.callerid.dialog.DialogToRate;
import com.jalnotia.callerid.main.EZCallApplication;
import com.jalnotia.callerid.model.EZSearchContacts;
import com.jalnotia.callerid.search.CallLogBean;
import com.jalnotia.callerid.search.EZSearchResult;
import com.jalnotia.callerid.start.CommonSetting;
import com.jalnotia.callerid.util.AppPrefs;
import com.jalnotia.callerid.util.AppUtils;
import com.jalnotia.callerid.util.BlackListDao;
import com.jalnotia.callerid.util.CountryUtil;
import com.jalnotia.callerid.util.DateUtil;
import com.jalnotia.callerid.util.DisplayUtil;
import com.jalnotia.callerid.util.EZSingletonHelper;
import com.jalnotia.callerid.util.HappyBase64;
import com.jalnotia.callerid.util.FontUtil;
import com.jalnotia.callerid.util.LogUtil;
import com.jalnotia.callerid.util.ReportCommentAsync;
import com.jalnotia.callerid.util.ReportNumberAsync;
import com.jalnotia.callerid.util.Utils;
import com.facebook.ads.NativeAd;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.rey.material.widget.Button;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lint check is silenced because of the one-argument constructor. A fragment the system
 * recreates gets the empty constructor, so ezSearchResult is null and setData, onResume and the
 * contact button then do nothing.
 */
@SuppressLint("ValidFragment")
public class CenterFragment extends Fragment implements View.OnClickListener {
	/**
	 * Application context taken when the fragment is created. It serves resources, toasts, the
	 * content resolver and the thanks and rate dialogs, none of which are bound to the activity
	 * window.
	 */
	private Context context = EZCallApplication.getInstance();
	private TextView tv_tag_spam_tip, tv_number_name, tv_missed_time, tv_ring_time;
	private EZSearchResult ezSearchResult;
	/**
	 * Ring duration in milliseconds. setData turns it into seconds or minutes only when it is
	 * non-zero and the call was missed.
	 */
	private long time;
	private PopupWindow mWindow;
	private Button btn_spam, btn_scam, btn_telemarketing, btn_contact, btn_call, btn_sms, btn_comment;
	private RecyclerView lv_comments;
	private ScrollView sv_comments;
	private LImageButton ib_close, lc_liwu;
	private LinearLayout ll_tag_info, ll_more_info, ll_float_top;
	private RelativeLayout rl_comment_empty, rv_liwu_count;
	private TextView  tv_liwu_count;
	private RadioButton radio_tag, radio_more;
	private ImageView iv_fb, iv_tip;
	private FrameLayout fl_fb;
	private TextView tv_fb_title, tv_fb_body, tv_fb_bt;
	private RelativeLayout rl_fb;
	private LinearLayout ll_fb;
	/**
	 * setData fills this in JSON order and addComment inserts new entries at index 0. The adapter
	 * wraps this same list instance, so notifyDataSetChanged is enough to show changes.
	 */
	private List<CommentContent> comment_list = new ArrayList<CommentContent>();
	private CommentAdapter adapter;
	/**
	 * Stays empty until setData copies a non-empty number from the result. Every report, call,
	 * message and comment action checks for empty first, so with no number those buttons do
	 * nothing.
	 */
	private String number = "";
	private EditText et_comment;
	private BlackListDao blackHelper;
	private NativeAd nativeAd;
	private DialogThanks thankDialog;
	private DialogToRate rateDialog;
	private DialogLiwuhe dialog_liwuhe;

	/**
	 * Used when the system recreates the fragment; ezSearchResult stays null.
	 */
	public CenterFragment() {
	}

	public CenterFragment(EZSearchResult ezSearchResult) {
		super();
		this.ezSearchResult = ezSearchResult;
	}

	/**
	 * Click handler handed to DialogLiwuhe. go_tv and big_image both log the same event, open the
	 * market page for a fixed package and dismiss; closeIcon only dismisses. It relies on
	 * dialog_liwuhe having been assigned in onClick before the dialog can show.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.go_tv:
				MobclickAgent.onEvent(EZCallApplication.getInstance(),
						"click_cleaner");
				Utils.showMarket(EZCallApplication.getInstance(),
						"com.evzapp.cleanmaster");
				dialog_liwuhe.dismiss();
				break;
			case R.id.big_image:
				MobclickAgent.onEvent(EZCallApplication.getInstance(),
						"click_cleaner");
				Utils.showMarket(EZCallApplication.getInstance(),
						"com.evzapp.cleanmaster");
				dialog_liwuhe.dismiss();
				break;
			case R.id.closeIcon:
				dialog_liwuhe.dismiss();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Must run before setData, which writes into the views found here. Every button and both tabs
	 * route to this fragment's onClick.
	 */
	private void initView(View v) {
		rv_liwu_count = (RelativeLayout) v.findViewById(R.id.rv_liwu_count);
		lc_liwu = (LImageButton) v.findViewById(R.id.setshangdian);
		lc_liwu.setOnClickListener(this);
		tv_liwu_count = (TextView) v.findViewById(R.id.tv_liwu_count);
		// nextInt(4) yields 0 to 3, so the badge shows a random count from 1 to 4.
		tv_liwu_count.setText(String.valueOf(new Random().nextInt(4) + 1));
		lv_comments = (RecyclerView) v.findViewById(R.id.lv_comments);
		sv_comments = (ScrollView) v.findViewById(R.id.sv_comments);
		// Starts the scroll view at the top.
		sv_comments.smoothScrollTo(0, 0);
		ib_close = (LImageButton) v.findViewById(R.id.ib_close);
		ib_close.setOnClickListener(this);

		ll_float_top = (LinearLayout) v.findViewById(R.id.ll_float_top);

		ll_tag_info = (LinearLayout) v.findViewById(R.id.ll_tag_info);
		ll_more_info = (LinearLayout) v.findViewById(R.id.ll_more_info);
		rl_comment_empty = (RelativeLayout) v.findViewById(R.id.rl_comment_empty);
		radio_tag = (RadioButton) v.findViewById(R.id.radio_tag);
		radio_more = (RadioButton) v.findViewById(R.id.radio_more);
		// Tab label built from two string resources joined by " & ".
		radio_tag.setText(getResources().getString(R.string.report) + " "
				+ "&" + " " + getResources().getString(R.string.block));
		radio_tag.setTypeface(FontUtil.getTypeface());
		radio_more.setTypeface(FontUtil.getTypeface());
		radio_tag.setOnClickListener(this);
		radio_more.setOnClickListener(this);

		btn_scam = (Button) v.findViewById(R.id.btn_scam);
		btn_spam = (Button) v.findViewById(R.id.btn_spam);
		btn_telemarketing = (Button) v.findViewById(R.id.btn_telemarketing);
		btn_contact = (Button) v.findViewById(R.id.btn_contact);
		btn_call = (Button) v.findViewById(R.id.btn_call);
		btn_sms = (Button) v.findViewById(R.id.btn_message);
		btn_comment = (Button) v.findViewById(R.id.btn_comment);
		btn_comment.setTypeface(FontUtil.getTypeface());
		btn_scam.setOnClickListener(this);
		btn_telemarketing.setOnClickListener(this);
		btn_contact.setOnClickListener(this);
		btn_call.setOnClickListener(this);
		btn_sms.setOnClickListener(this);
		btn_spam.setOnClickListener(this);
		btn_comment.setOnClickListener(this);

		((TextView) v.findViewById(R.id.tv_app_name)).setTypeface(FontUtil
				.getTypeface());
		((TextView) v.findViewById(R.id.tv_tag_spam)).setTypeface(FontUtil
				.getTypeface());
		((TextView) v.findViewById(R.id.tv_tag_scam)).setTypeface(FontUtil
				.getTypeface());
		((TextView) v.findViewById(R.id.tv_tag_telemarketing))
				.setTypeface(FontUtil.getTypeface());
		((TextView) v.findViewById(R.id.tv_tag_contact)).setTypeface(FontUtil
				.getTypeface());
		((TextView) v.findViewById(R.id.tv_tag_call)).setTypeface(FontUtil
				.getTypeface());
		((TextView) v.findViewById(R.id.tv_tag_message)).setTypeface(FontUtil
				.getTypeface());
		((TextView) v.findViewById(R.id.tv_comment_tip)).setTypeface(FontUtil
				.getTypeface());
		((TextView) v.findViewById(R.id.tv_comment_example))
				.setTypeface(FontUtil.getTypeface());
		((TextView) v.findViewById(R.id.tv_comment_empty))
				.setTypeface(FontUtil.getTypeface());
		((TextView) v.findViewById(R.id.tv_comment_example_tip))
				.setTypeface(FontUtil.getTypeface());

		tv_tag_spam_tip = (TextView) v.findViewById(R.id.tv_tag_spam_tip);

		tv_number_name = (TextView) v.findViewById(R.id.tv_number_name);
		tv_missed_time = (TextView) v.findViewById(R.id.tv_missed_time);
		tv_ring_time = (TextView) v.findViewById(R.id.tv_ring_time);
		tv_number_name.setTypeface(FontUtil.getMedium());
		tv_missed_time.setTypeface(FontUtil.getTypeface());

		et_comment = (EditText) v.findViewById(R.id.et_comment);
		et_comment.setTypeface(FontUtil.getTypeface());

		tv_tag_spam_tip.setTypeface(FontUtil.getTypeface());
		tv_ring_time.setTypeface(FontUtil.getTypeface());
		tv_liwu_count.setTypeface(FontUtil.getTypeface());

	}

	@SuppressLint("InflateParams")
	private void initPopuWindow() {
		View mView = LayoutInflater.from(context).inflate(
				R.layout.popuwindow_contact, null);

		TextView tv_block = (TextView) mView.findViewById(R.id.tv_block);
		TextView tv_delete_contact = (TextView) mView
				.findViewById(R.id.tv_delete_contact);

		tv_block.setText(getResources().getString(R.string.setting));
		tv_delete_contact.setText(getResources().getString(R.string.close));

		tv_block.setTypeface(FontUtil.getTypeface());
		tv_delete_contact.setTypeface(FontUtil.getTypeface());

		tv_delete_contact.setOnClickListener(this);
		tv_block.setOnClickListener(this);

		mWindow = new PopupWindow(mView);
		int pWidth = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		// The popup is one third of the display width; a 1080 px wide screen gives 360 px.
		mWindow.setWidth(pWidth / 3);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the popup takes touches and the back key, with a transparent background so
		// only the inflated layout is drawn.
		mWindow.setFocusable(true);
		mWindow.setAnimationStyle(R.style.pop_style);
		ColorDrawable d = new ColorDrawable(
				android.graphics.Color.TRANSPARENT);
		mWindow.setBackgroundDrawable(d);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.activity_missed_call, null);
		blackHelper = new BlackListDao(context);
		// The popup is built up front so that the ib_close button and finishactivity can always
		// use mWindow.
		initPopuWindow();
		initView(v);
        // Runs after initView because it fills the views bound there.
        setData();
		return v;
	}

	private void setData() {
		if (ezSearchResult != null) {
			
			// With a label and a non-zero count, the gift badge turns into a white circle with
			// spam-coloured text.
			if (ezSearchResult.getType_label() != null && !"".equals(ezSearchResult.getType_label()) && ezSearchResult.getReport_count()!=0) {
				
				rv_liwu_count.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_white));
				tv_liwu_count.setTextColor(getResources().getColor(R.color.spam));
				
			} 
			LogUtil.log("missed_activity", "ezSearchResult"+ezSearchResult.toString());
			// A date value of 1 is treated as a missed call and any other value as a just-ended
			// call. onResume overwrites this text when the call log has a row for the number.
			if (ezSearchResult.getDate() == 1) {
				tv_missed_time.setText(context.getResources().getString(
						R.string.missed_call_ago));
				if (time != 0) {
					// The long is cast first, then divided. For example, 125000 ms gives 125 s,
					// which is at least 60, so the text shows 125 / 60 = "2 min". At 3600 s or
					// more no ring text is set.
					int timetag = (int) time / 1000;
					if (timetag < 60) {
						tv_ring_time.setText(timetag
								+ " "
								+ getResources().getString(
										R.string.sec));
					} else if (timetag < 3600) {
						tv_ring_time.setText(
								timetag / 60
										+ " "
										+ getResources().getString(
												R.string.min));
					}
				}
			} else {
				tv_missed_time.setText(context.getResources().getString(
						R.string.just_call));
			}
			// If the result has no number, the field stays empty and the number text keeps its
			// layout default.
			if (ezSearchResult.getNumber() != null
					&& !"".equals(ezSearchResult.getNumber())) {
				number = ezSearchResult.getNumber();
				tv_number_name.setText(ezSearchResult.getNumber());
			}

			// With a label and a positive count, the header turns spam-coloured and the tip reads,
			// for example, "12 <spam_as> <label name>". Otherwise the tip shows the generic report
			// hint in the default colour.
			if (ezSearchResult.getType_label() != null
					&& !"".equals(ezSearchResult.getType_label())
					&& ezSearchResult.getReport_count() > 0) {
				ll_float_top.setBackgroundColor(getResources().getColor(
						R.color.spam));
				tv_tag_spam_tip.setTextColor(getResources().getColor(
						R.color.spam));
				tv_tag_spam_tip.setText(
						ezSearchResult.getReport_count()
								+ " "
								+ context.getResources().getString(
										R.string.spam_as)
								+ " "
								+ AppUtils.getTypeLabelName(context,
										ezSearchResult.getType_label()));
			} else {
				tv_tag_spam_tip.setTextColor(getResources().getColor(
						R.color.text_default));

				tv_tag_spam_tip
						.setText(getResources().getString(R.string.report_tip));
			}
			// soft_comments holds a JSON array as text. Each element must carry all seven keys
			// read below. getString throws on a missing key, and the catch then stops the loop, so
			// earlier comments stay in the list but no adapter is attached.
			String soft_comments = ezSearchResult.getSoft_comments();
			String t_p = ezSearchResult.getT_p();
			if (soft_comments != null && !"".equals(soft_comments)) {
				JSONArray ja_comment;
				try {
					ja_comment = new JSONArray(soft_comments);
					if (ja_comment != null && ja_comment.length() != 0) {
						for (int i = 0; i < ja_comment.length(); i++) {
							JSONObject jo_comment = ja_comment
									.getJSONObject(i);
							CommentContent comment = new CommentContent();
							// The same t_p value from the result is copied onto every comment.
							comment.setT_p(t_p);
							comment.setId(jo_comment.getString("id"));
							comment.setTel_number(jo_comment
									.getString("tel_number"));
							comment.setAuthor(jo_comment.getString("author"));
							comment.setCreate_time(jo_comment
									.getString("create_time"));
							comment.setContent(jo_comment.getString("content"));
							comment.setAudit(jo_comment.getString("audit"));
							comment.setInform(jo_comment.getString("inform"));
							comment_list.add(comment);
						}

						// The empty placeholder is hidden only when at least one comment was
						// parsed.
						if (comment_list != null && comment_list.size() > 0) {
							rl_comment_empty.setVisibility(View.GONE);
							lv_comments.setVisibility(View.VISIBLE);
						}
						adapter = new CommentAdapter(getActivity(),
								comment_list);
						lv_comments.setAdapter(adapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onPause() {
		// Ends the analytics session opened in onResume.
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}

	@Override
	public void onResume() {
		MobclickAgent.onResume(getActivity());
		super.onResume();
		// Looks up the newest call-log row whose number equals the stored number with spaces
		// removed. "limit 1" is appended to the sort order. The match is exact, so "+1 555 0100"
		// is queried as "+15550100", and a differently formatted log entry finds no row and leaves
		// setData's text in place. A missing call-log permission throws, and the catch only prints
		// it.
		if (ezSearchResult != null && number != null && !"".equals(number)) {
			try {
				ContentResolver resolver = context.getContentResolver();
				Cursor cursor = resolver.query(CallLog.Calls.CONTENT_URI,
						new String[] { CallLog.Calls.DATE }, "number=?",
						new String[] { number.replace(" ", "") },
						"date desc limit 1");
				if (cursor != null && cursor.moveToFirst()) {
					Long lastCallTime = cursor.getLong(0);
					if (ezSearchResult.getDate() == 1) {
						tv_missed_time.setText(DateUtil
								.formatFriendly(new Date(lastCallTime))
								+ " "
								+ context.getResources().getString(
										R.string.missed_call));
					} else {
						tv_missed_time.setText(DateUtil
								.formatFriendly(new Date(lastCallTime))
								+ " "
								+ context.getResources().getString(
										R.string.just_call));
					}
				}
				// Closes the cursor whether or not a row was found.
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.setshangdian:
				// Opening the gift box hides its count badge for the life of this view.
				rv_liwu_count.setVisibility(View.GONE);
				
			    MobclickAgent.onEvent(EZCallApplication.getInstance(),"missed_liwuhe");
			   
			     
				dialog_liwuhe = new DialogLiwuhe(getActivity(),  R.style.CustomDialog4, itemsOnClick);
				// 点击外部消失
				dialog_liwuhe.setCanceledOnTouchOutside(true);
				
				dialog_liwuhe.show();//显示对话框
				
				
				// The window attributes are changed after show() so they apply to the window the
				// dialog has created. The width is set to the full display width and the dialog is
				// centred.
				Window dialogWindow = dialog_liwuhe.getWindow();
				
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				dialogWindow.setGravity(Gravity.CENTER);
			 
				WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
				Display d = wm.getDefaultDisplay(); //获取屏幕宽度
			
				lp.width = d.getWidth(); //宽度
			
				dialogWindow.setAttributes(lp);
			
				
				break;
			case R.id.ib_close:
				MobclickAgent.onEvent(context, "missed_more");
				// The popup is anchored at the top right, 5 px from the edge and 25 px plus 14 dp
				// down. At density 3 that is 25 + 42 = 67 px.
				int offset = DisplayUtil.dip2px(context, 14f);
				mWindow.showAtLocation(ib_close, Gravity.RIGHT
						| Gravity.TOP, 5, 25 + offset);
				break;
			// The two tabs swap which panel is visible and which label is dark grey.
			case R.id.radio_tag:
				radio_tag.setTextColor(Color.parseColor("#696969"));
				radio_more.setTextColor(Color.parseColor("#C3C3C3"));
				ll_tag_info.setVisibility(View.VISIBLE);
				ll_more_info.setVisibility(View.GONE);
				break;
			case R.id.radio_more:
				radio_more.setTextColor(Color.parseColor("#696969"));
				radio_tag.setTextColor(Color.parseColor("#C3C3C3"));
				ll_more_info.setVisibility(View.VISIBLE);
				ll_tag_info.setVisibility(View.GONE);
				MobclickAgent.onEvent(context, "more_actions");
				break;
			case R.id.btn_scam:
				MobclickAgent.onEvent(context, "missed_scam");
				// Report flow, shared by the scam, spam and telemarketing buttons. If
				// Utils.checkReport says the number was already reported, only a toast shows.
				// Otherwise the stored report counter is increased before the block check, so an
				// already blocked number still raises the counter but is neither reported nor
				// re-added. The block check strips dashes from the result's number, while
				// reportNumber and addBlock get the field as it is.
				if (number != null && !"".equals(number)) {
					if (Utils.checkReport(number)) {
						Toast.makeText(
								context,
								getResources().getString(R.string.reported),
								Toast.LENGTH_LONG).show();
					} else {
						AppPrefs.setReportCounts(EZCallApplication.getInstance(), AppPrefs.getReportCounts(EZCallApplication.getInstance()) + 1);
						if (blackHelper
								.isBlocked(ezSearchResult.getNumber()
										.replace("-", ""))) {
							Toast.makeText(
									context,
									getResources().getString(
											R.string.blocked_to_list),
									Toast.LENGTH_SHORT).show();
						} else {
							reportNumber(number, "is_scam", "Scam");
							addBlock(number, context);

							// From API 23 the thanks dialog, a system alert window, appears only
							// when overlay permission is granted; below 23 it always appears. The
							// blocked toast shows in both cases.
							if ((Build.VERSION.SDK_INT >= 23)) {
								if (Settings.canDrawOverlays(context)) {
									// 有悬浮窗权限

									thanksDialog();

								}
							} else {
							
								thanksDialog();
							}

							Toast.makeText(
									context,
									getResources().getString(
											R.string.blocked_to_list),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			case R.id.btn_spam:
				MobclickAgent.onEvent(context, "missed_spam");
				if (number != null && !"".equals(number)) {
					if (Utils.checkReport(number)) {
						Toast.makeText(
								context,
								getResources().getString(R.string.reported),
								Toast.LENGTH_LONG).show();
					} else {
						AppPrefs.setReportCounts(EZCallApplication.getInstance(), AppPrefs.getReportCounts(EZCallApplication.getInstance()) + 1);
						if (blackHelper
								.isBlocked(ezSearchResult.getNumber()
										.replace("-", ""))) {
							Toast.makeText(
									context,
									getResources().getString(
											R.string.blocked_to_list),
									Toast.LENGTH_SHORT).show();
						} else {
							// Same flow as scam, sending the spam type strings.
							reportNumber(number, "is_spam", "Spam");
							addBlock(number, context);

							if ((Build.VERSION.SDK_INT >= 23)) {
								if (Settings.canDrawOverlays(context)) {
									// 有悬浮窗权限
									thanksDialog();
								}
							} else {
								thanksDialog();
							}

							Toast.makeText(
									context,
									getResources().getString(
											R.string.blocked_to_list),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			case R.id.btn_telemarketing:
				MobclickAgent.onEvent(context, "missed_telemarket");
				if (number != null && !"".equals(number)) {
					if (Utils.checkReport(number)) {
						Toast.makeText(
								context,
								getResources().getString(R.string.reported),
								Toast.LENGTH_LONG).show();
					} else {
						AppPrefs.setReportCounts(EZCallApplication.getInstance(), AppPrefs.getReportCounts(EZCallApplication.getInstance()) + 1);
						if (blackHelper
								.isBlocked(ezSearchResult.getNumber()
										.replace("-", ""))) {
							Toast.makeText(
									context,
									getResources().getString(
											R.string.blocked_to_list),
									Toast.LENGTH_SHORT).show();
						} else {
							// Same flow as scam, sending the telemarketing type strings.
							reportNumber(number, "is_telemarketing",
									"Telemarketing");
							addBlock(number, context);

							if ((Build.VERSION.SDK_INT >= 23)) {
								if (Settings.canDrawOverlays(context)) {
									// 有悬浮窗权限
									thanksDialog();
								}
							} else {
								thanksDialog();
							}

							Toast.makeText(
									context,
									getResources().getString(
											R.string.blocked_to_list),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			case R.id.btn_contact:
				// Both branches build the same CallLogBean under the extra key "contact_tony" and
				// differ only in the target activity, chosen by isContact. The host activity
				// finishes after launch.
				if (ezSearchResult != null) {
					if (ezSearchResult.isContact()) {
						Intent intent = new Intent(context,
								ContactActivity.class);
						CallLogBean bean = new CallLogBean();
						bean.setName(ezSearchResult.getName());
						bean.setNumber(ezSearchResult.getNumber());
						bean.setAddress(ezSearchResult.getAddress());
						bean.setWebsite(ezSearchResult.getWebsite());
						bean.setAvatar(ezSearchResult.getIcon());
						bean.setSearch_type(ezSearchResult.getType());

						bean.setType_label(ezSearchResult.getType_label());
						bean.setT_p(ezSearchResult.getT_p());
						bean.setTel_number(ezSearchResult.getTel_number());
						// The report count travels as a string.
						bean.setReport_count(String.valueOf(ezSearchResult
								.getReport_count()));
						Bundle bundle = new Bundle();
						bundle.putParcelable("contact_tony", bean);
						intent.putExtras(bundle);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						getActivity().finish();
					} else {
						Intent intent = new Intent(context,
								UnknownContactActivity.class);
						CallLogBean bean = new CallLogBean();
						bean.setName(ezSearchResult.getName());
						bean.setNumber(ezSearchResult.getNumber());
						bean.setAddress(ezSearchResult.getAddress());
						bean.setWebsite(ezSearchResult.getWebsite());
						bean.setAvatar(ezSearchResult.getIcon());
						bean.setSearch_type(ezSearchResult.getType());
						bean.setTel_number(ezSearchResult.getTel_number());
						bean.setT_p(ezSearchResult.getT_p());

						bean.setType_label(ezSearchResult.getType_label());
						bean.setReport_count(String.valueOf(ezSearchResult
								.getReport_count()));

						Bundle bundle = new Bundle();
						bundle.putParcelable("contact_tony", bean);
						intent.putExtras(bundle);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						getActivity().finish();
					}
				}
				break;
			case R.id.btn_call:
				if (number != null && !"".equals(number)) {
					try {
						// ACTION_CALL dials straight away and needs the call permission. If
						// startActivity throws, for example on a refused permission or with no
						// phone app, a toast shows instead and the host stays open. The event is
						// logged either way.
						Uri dial = Uri.parse("tel:" + number);
						Intent mCallIntent = new Intent(Intent.ACTION_CALL,
								dial);
						mCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(mCallIntent);
						getActivity().finish();
					} catch (Exception e) {
						Toast.makeText(
								context,
								getResources().getString(
										R.string.no_phone_related),
								Toast.LENGTH_LONG).show();
					}
					MobclickAgent.onEvent(context, "missed_dialog_call");
				}
				break;
			case R.id.btn_message:
				if (number != null && !"".equals(number)) {
					try {
						Intent intentsendmessage = new Intent(
								Intent.ACTION_VIEW);
						intentsendmessage.setType("vnd.android-dir/mms-sms");
						intentsendmessage.setData(Uri.parse("smsto:" + number));
						// NEW_TASK together with CLEAR_TASK starts the messaging screen in a fresh
						// task before the host finishes.
						intentsendmessage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intentsendmessage);
						getActivity().finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.btn_comment:
				try {
					// Comment flow. When offline or with empty text, only a toast shows. If the
					// number was already commented on, the input is cleared with a toast. Text
					// over 140 characters is refused with a toast and left in the box. Otherwise
					// the comment is sent, prepended locally, the number is flagged as commented,
					// the box is cleared and the keyboard hidden.
					if (AppUtils.isOnline(context)) {
						String content = et_comment.getText().toString();
						if (number != null && !"".equals(number)
								&& content != null && !"".equals(content)) {
							if (Utils.checkComment(number)) {
								et_comment.setText(""); // 清空输入内容
								Toast.makeText(
										context,
										getResources().getString(
												R.string.commented),
										Toast.LENGTH_LONG).show();
							} else {
								// length() counts UTF-16 units, so an emoji outside the basic
								// plane uses two of the 140.
								if (content.length() <= 140) {
									reportComment(context, number, content);
									// The local timestamp built here is separate from the one
									// reportComment builds for the server, so the two can differ
									// by the time between the calls.
									addComment(
											DateUtil.formatDateTime(System
													.currentTimeMillis()),
											number, content);
									setComment(number);
									et_comment.setText(""); // 清空输入内容
									InputMethodManager imm = (InputMethodManager) getActivity()
											.getSystemService(Context.INPUT_METHOD_SERVICE);
									// If nothing has focus, getCurrentFocus returns null. The
									// inner catch then skips the thanks toast, but the comment has
									// already been sent and the box cleared.
									imm.hideSoftInputFromWindow(getActivity()
											.getCurrentFocus()
											.getWindowToken(), 0); // 强制隐藏键盘
									Toast.makeText(
											context,
											getResources()
													.getString(
															R.string.comments_thanks),
											Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(
											context,
											getResources().getString(
													R.string.comments_long),
											Toast.LENGTH_LONG).show();
								}
							}
						} else {
							Toast.makeText(
									context,
									getResources().getString(
											R.string.comments_not_empty),
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(context, R.string.search_desc,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Settings row of the popup; it opens settings and then closes this screen.
			case R.id.tv_block:
				MobclickAgent.onEvent(context, "missed_setting");
				startActivity(new Intent(context, CommonSetting.class));
				finishactivity();
				break;
			// Close row of the popup.
			case R.id.tv_delete_contact:
				MobclickAgent.onEvent(context, "missed_close");
				finishactivity();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The popup whose rows call this is dismissed with the activity, which is finished before the
	 * rate dialog is shown. The dialog uses the application context and a system alert window, so
	 * it can outlive the activity. It appears only when all three preferences allow it and the
	 * postponed time has passed.
	 */
	private void finishactivity() {
		mWindow.dismiss();
		if (AppPrefs.isShowRate(context) && AppPrefs.isSpamOrName(context) && System.currentTimeMillis() > AppPrefs.getShowRateTime(context)) {
			getActivity().finish();
			getActivity().overridePendingTransition(
					R.anim.abc_fade_in,
					R.anim.abc_fade_out);
			if ((Build.VERSION.SDK_INT >= 23)) {
				if (Settings.canDrawOverlays(context)) {
					// 有悬浮窗权限
					
					showRateDialog(context);
				}
			} else {
				
				showRateDialog(context);
			}
		} else {
			getActivity().finish();
			getActivity().overridePendingTransition(
					R.anim.abc_fade_in,
					R.anim.abc_fade_out);
		}
	
	}
	
	/**
	 * Does nothing for an empty number or one already blocked, where the lookup strips dashes. A
	 * new entry is stored with the number as given and an empty name, and a "report_block"
	 * broadcast tells receivers the block list changed.
	 */
	private void addBlock(String number, Context context) {
		if (null == number || "".equals(number)) {
			return;
		}

		if (blackHelper.isBlocked(number.replace("-", ""))) {
			return;
		}

		EZBlackList blackList = new EZBlackList();
		blackList.setName("");
		blackList.setNumber(number);
		long insertId = blackHelper.insert(blackList);
		blackList.setId("" + insertId);

		Intent intent = new Intent();
		intent.setAction("report_block");
		context.sendBroadcast(intent);
	}
	/**
	 * Rate prompt. Close and feedback push the next prompt back by 43200000 ms, which is twelve
	 * hours past now, the time finishactivity compares against. Five stars turns the prompt off
	 * for good and opens this app's market page. The window type must be set before show(), and on
	 * API 23 and above callers check overlay permission first.
	 */
	private void showRateDialog(final Context context) {
		rateDialog = new DialogToRate(context, R.style.CustomDialog4,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.lb_missed_close:// 关闭
							AppPrefs.setShowRateTime(context, System.currentTimeMillis() + 43200000);
							rateDialog.dismiss();
							break;
						case R.id.tv_accept:// 五星
							MobclickAgent.onEvent(context, "dialog_rate");
							AppPrefs.setShowRate(context, false);
							Utils.showMarket(context, Utils.getPackageNameString(context));
							rateDialog.dismiss();
							break;
						case R.id.tv_cancel:// 反馈
							MobclickAgent.onEvent(context, "rate_feedback");
							AppPrefs.setShowRateTime(context, System.currentTimeMillis() + 43200000);
							try {
								String appName = "Showcaller";
								// Tries a mailto SENDTO intent with a feedback subject first. If
								// no app can take it, the catch falls back to an RFC 822 SEND
								// intent wrapped in a chooser.
								Intent intent = new Intent(
										android.content.Intent.ACTION_SENDTO);
								intent.setData(Uri
										.parse("mailto:feedback@mail.example"));
								intent.putExtra(Intent.EXTRA_SUBJECT, appName
										+ "-" + "Feedback");
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
								// mWindow is the fragment's PopupWindow. finishactivity
								// dismissed the popup, so this does nothing.
								mWindow.dismiss();
							} catch (Exception e) {
								try {
									String[] emailReciver = new String[] { "feedback@mail.example" };
									Intent emailIntent = new Intent(
											android.content.Intent.ACTION_SEND);
									emailIntent.setType("message/rfc822");
									emailIntent.putExtra(
											android.content.Intent.EXTRA_EMAIL,
											emailReciver);
									Intent chooser = Intent
											.createChooser(emailIntent,
													"E-mail");
									chooser
											.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(chooser);
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
							rateDialog.dismiss();
							break;
						default:
							break;
						}
					}
				});
		Window window = rateDialog.getWindow();
		window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		MobclickAgent.onEvent(context, "rate_dialog");
		rateDialog.show();
	}
	/**
	 * Collects device, version, country and per-number stamp values and posts the report in the
	 * background. From API 11 it runs on the thread pool instead of the default serial executor,
	 * so it does not wait behind other AsyncTasks.
	 */
	private void reportNumber(String number, String num_type, String r_type) {
		String device_type = "android";
		String uid = Utils.getUID(EZCallApplication.getInstance());
		String vname = Utils.getVersionName(EZCallApplication.getInstance());
		String country_code = CountryUtil
				.getCurrentCountry(EZCallApplication.getInstance()).getCountry_code();
		String stamp = Utils.getStamp(EZCallApplication.getInstance(),
				number);

		ReportNumberAsync task = new ReportNumberAsync(context, number,
				num_type, device_type, uid, vname, country_code, stamp,
				r_type);
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}

	}

	/**
	 * The background step rewrites the cached search row found by old_tel_number, putting the new
	 * comment first. It does so only when that row exists and already holds non-empty comment
	 * text. The UI step then prepends the comment to the list whatever the database outcome, so it
	 * shows even when nothing was cached.
	 */
	private void addComment(final String create_time, final String tel_number,
			final String content) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					EZSearchContacts searchContacts = EZCallApplication.dbUtilshis
							.findFirst(Selector.from(EZSearchContacts.class).where(
									"old_tel_number", "=", tel_number));
					if (searchContacts != null) {
						String soft_comments = searchContacts
								.getSoft_comments();
						if (soft_comments != null
								&& !"".equals(soft_comments)) {
							JSONArray ja = new JSONArray(soft_comments);
							// For an empty stored array such as "[]", the new entry is appended,
							// which gives the same order as the prepend branch.
							if (ja.length() == 0) {
								JSONObject jo = new JSONObject();
								jo.put("id", "");
								jo.put("tel_number", tel_number);
								jo.put("author", "");
								jo.put("create_time", create_time);
								jo.put("content", content);
								jo.put("audit", "");
								jo.put("inform", "");
								jo.put("t_p", "");
								ja.put(jo);
							} else {
								// A new array is built because JSONArray has no insert-at-front;
								// the new entry goes first, followed by every old element in
								// order.
								JSONArray ja_new = new JSONArray();
								JSONObject jo_new = new JSONObject();
								jo_new.put("id", "");
								jo_new.put("tel_number", tel_number);
								jo_new.put("author", "");
								jo_new.put("create_time", create_time);
								jo_new.put("content", content);
								jo_new.put("audit", "");
								jo_new.put("inform", "");
								jo_new.put("t_p", "");
								ja_new.put(jo_new);
								for (int i = 0; i < ja.length(); i++) {
									ja_new.put(ja.getJSONObject(i));
								}
								ja = ja_new;
							}
							// Only the soft_comments column is written back.
							searchContacts.setSoft_comments(ja.toString());
							EZCallApplication.dbUtilshis
									.update(searchContacts, "soft_comments");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			// Runs on the UI thread, so it may touch comment_list, the views and the adapter. An
			// existing adapter is notified; otherwise one is created and attached, as setData
			// does.
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				CommentContent comment = new CommentContent();
				comment.setT_p("");
				comment.setId("");
				comment.setTel_number(tel_number);
				comment.setAuthor("");
				comment.setCreate_time(create_time);
				comment.setContent(content);
				comment.setAudit("");
				comment.setInform("");

				if (comment_list != null) {
					comment_list.add(0, comment);
					if (comment_list != null && comment_list.size() > 0) {
						rl_comment_empty.setVisibility(View.GONE);
						lv_comments.setVisibility(View.VISIBLE);
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					} else {
						adapter = new CommentAdapter(getActivity(),
								comment_list);
						lv_comments.setAdapter(adapter);
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Sets the is_comments flag for the number in the number database. An existing row has only
	 * that column updated; otherwise a new row is saved with the flag set.
	 */
	private void setComment(final String tel_number) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					NumberContent num = EZCallApplication.dbNumber
							.findFirst(Selector.from(NumberContent.class).where(
									"number", "=", tel_number));
					if (num != null) {
						num.setIs_comments(true);
						EZCallApplication.dbNumber.update(num, "is_comments");
					} else {
						NumberContent n = new NumberContent();
						n.setNumber(tel_number);
						n.setIs_comments(true);
						EZCallApplication.dbNumber.saveOrUpdate(n);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}


	/**
	 * The comment text is encoded with HappyBase64 before sending. The task starts only when every
	 * field is non-empty, including the local number from EZSingletonHelper; if any field is
	 * missing, nothing is sent and no message shows, while the caller still adds the comment
	 * locally.
	 */
	private void reportComment(Context context, String tel_number,
			String comment) {
		if (AppUtils.isOnline(context)) { // 有网络
			String uid = Utils.getUID(EZCallApplication.getInstance());
			String vname = Utils
					.getVersionName(EZCallApplication.getInstance());
			String country_code = CountryUtil
					.getCurrentCountry(EZCallApplication.getInstance()).getCountry_code();
			String stamp = Utils.getStamp(EZCallApplication.getInstance(),
					tel_number);
			String create_time = DateUtil.formatDateTime(System
					.currentTimeMillis());
			String author = EZSingletonHelper.getLocalNumber(context);
			String content = HappyBase64.happy_base64_encode(comment);
			if (tel_number != null && !"".equals(tel_number) && uid != null
					&& !"".equals(uid) && vname != null && !"".equals(vname)
					&& country_code != null && !"".equals(country_code)
					&& stamp != null && !"".equals(stamp) && author != null
					&& !"".equals(author)) {
				ReportCommentAsync task = new ReportCommentAsync(context,
						"android", uid, vname, country_code, tel_number,
						stamp, author, create_time, content);

				if (Build.VERSION.SDK_INT >= 11) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					task.execute();
				}
			}
		} else {
			// Offline branch; the toast uses the fragment's application context, not the
			// parameter.
			Toast.makeText(this.context, R.string.search_desc,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Thank-you dialog drawn as a system alert window so it can show without the activity window.
	 * Setting the type and showing are wrapped in a try because adding such a window can fail
	 * without overlay permission; its close button only dismisses it.
	 */
	private void thanksDialog() {

		thankDialog = new DialogThanks(context, R.style.CustomDialog4,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.lb_thanks_close:// 取消
							thankDialog.dismiss();
							break;
						default:
							break;
						}
					}
				});

		try {
			Window window = thankDialog.getWindow();
			window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			thankDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
}

/*
 * Shows the phone-number records of one category, read from the "customType" intent extra (default
 * 0), in a RecyclerView backed by CustomAdapter. Each onResume reloads the list from
 * CustomRecordDb on a worker thread and posts it back to the main thread, switching between the
 * list and an empty placeholder. A floating action menu adds a number through a dialog, or opens
 * CustomAddActivity for contacts or call history. A selection bar replaces the main bar in
 * multi-select mode; select-all, delete and clear change the adapter's data and selection lists in
 * AsyncTasks, then refresh the views in onPostExecute.
 */
package com.jalnotia.callerid.callrecorder.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.callrecorder.adapter.CustomAdapter;
import com.jalnotia.callerid.callrecorder.db.CustomRecordDb;
import com.jalnotia.callerid.callrecorder.model.CustomRecord;
import com.jalnotia.callerid.main.BaseActivity;
import com.jalnotia.callerid.util.FontUtil;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;

public class CustomActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mCustomSelectClose, mCustomSelectAll, mCustomSelectDelete,
			mCustonMenu;
	private LinearLayout mMainBarLl, mCustomSelectLl, mCustomEmptyLl;
	private TextView mCustonTitle, mCustomSelectCount, mCustomEmptyTextLeft;
	private RecyclerView mCustomRl;
	private FloatingActionMenu mCustomFbMenu;
	private FloatingActionButton mFabEnterNumber, mFabFromContacts, mFabRecordHis;
	private Typeface typeface;
	private CustomAdapter customAdapter;
	/**
	 * When true, the back key leaves selection mode instead of closing the activity;
	 * showLongBarLayout resets it to false.
	 */
	public boolean isLongSelect = false;
	/**
	 * Record category for this screen; used in the database query, stamped on new records and
	 * forwarded to CustomAddActivity.
	 */
	public int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom);
		// Read before the init methods and before onResume, so loadData and addNumber already see
		// the right category.
		type = this.getIntent().getIntExtra("customType", 0);
		// Views must be found first, because initData configures them and initEvent attaches
		// listeners to them.
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		typeface = FontUtil.getTypeface();
		mCustomSelectLl = (LinearLayout) findViewById(R.id.custom_select_ll);
		mCustomSelectClose = (ImageView) findViewById(R.id.custom_select_close);
		mCustomSelectCount = (TextView) findViewById(R.id.custom_select_count);
		mCustomSelectAll = (ImageView) findViewById(R.id.custom_select_all);
		mCustomSelectDelete = (ImageView) findViewById(R.id.custom_select_delete);
		mMainBarLl = (LinearLayout) findViewById(R.id.main_bar_ll);
		mCustonMenu = (ImageView) findViewById(R.id.custon_menu);
		mCustonTitle = (TextView) findViewById(R.id.custon_title);
		mCustomRl = (RecyclerView) findViewById(R.id.custom_rl);
		mCustomEmptyLl = (LinearLayout) findViewById(R.id.custom_empty_ll);
		mCustomEmptyTextLeft = (TextView) findViewById(R.id.custom_empty_text_left);
		mCustomFbMenu = (FloatingActionMenu) findViewById(R.id.custom_fb_menu);
		mFabEnterNumber = (FloatingActionButton) findViewById(R.id.fab_enter_number);
		mFabFromContacts = (FloatingActionButton) findViewById(R.id.fab_from_contacts);
		mFabRecordHis = (FloatingActionButton) findViewById(R.id.fab_record_his);

		mCustonTitle.setTypeface(typeface);
		mCustomSelectCount.setTypeface(typeface);
		mCustomEmptyTextLeft.setTypeface(typeface);

	}

	private void initData() {
		// A touch outside the floating menu collapses it.
		mCustomFbMenu.setClosedOnTouchOutside(true);
		mCustomFbMenu.setMenuButtonShowAnimation(AnimationUtils.loadAnimation(
				this, R.anim.show_from_bottom));
		mCustomFbMenu.setMenuButtonHideAnimation(AnimationUtils.loadAnimation(
				this, R.anim.hide_to_bottom));
		LinearLayoutManager manager = new LinearLayoutManager(this);
		// vertical orientation
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		mCustomRl.setLayoutManager(manager);
		mCustomRl.setItemAnimator(new DefaultItemAnimator());
		// The adapter starts with an empty list; loadData fills it once the activity resumes.
		customAdapter = new CustomAdapter(this, new ArrayList<CustomRecord>());
		mCustomRl.setAdapter(customAdapter);

	}

	private void initEvent() {
		mCustonMenu.setOnClickListener(this);
		mFabEnterNumber.setOnClickListener(this);
		mFabFromContacts.setOnClickListener(this);
		mFabRecordHis.setOnClickListener(this);
		mCustomSelectClose.setOnClickListener(this);
		mCustomSelectAll.setOnClickListener(this);
		mCustomSelectDelete.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume makes records added in CustomAddActivity appear when the user
		// returns here.
		loadData();
	}

	/**
	 * Shows "selected/total": with 2 of 5 records selected the text is "2/5"; no data, an empty
	 * list or no selection list gives "0/0".
	 */
	public void selectCount() {
		if (customAdapter.getAdapterData() != null
				&& customAdapter.getAdapterData().size() > 0
				&& customAdapter.getSelectList() != null) {
			mCustomSelectCount.setText(customAdapter.getSelectList().size()
					+ "/" + customAdapter.getAdapterData().size());
		} else {
			mCustomSelectCount.setText("0/0");
		}
	}

	public void showLongSelectLayout() {
		mCustomSelectLl.setVisibility(View.VISIBLE);
		mMainBarLl.setVisibility(View.GONE);
	}

	/**
	 * Leaves selection mode: restores the main bar, clears the flag and unselects every record in
	 * the background.
	 */
	public void showLongBarLayout() {
		mCustomSelectLl.setVisibility(View.GONE);
		mMainBarLl.setVisibility(View.VISIBLE);
		isLongSelect = false;
		clearSelectData();
	}

	private void loadData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The query runs off the main thread; the result is cast to ArrayList, so the
				// database must return that type.
				final ArrayList<CustomRecord> list = (ArrayList<CustomRecord>) CustomRecordDb.get()
						.selectAllData(type);
				CustomActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// A non-empty result goes to the adapter and shows the list; a null or
						// empty result shows the empty placeholder and hides the list.
						if (list != null && list.size() > 0) {
							customAdapter.addDataList(list, true);
							customAdapter.notifyDataSetChanged();
							mCustomEmptyLl.setVisibility(View.GONE);
							mCustomRl.setVisibility(View.VISIBLE);
						} else {
							mCustomEmptyLl.setVisibility(View.VISIBLE);
							mCustomRl.setVisibility(View.GONE);
						}
					}
				});

			}
		}).start();

	}

	/**
	 * Opens a dialog for a name and number; submitting saves the record on a worker thread and, on
	 * success, puts it at the top of the list on the main thread.
	 */
	private void addNumber() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_custom_number, null);
		final EditText mDialogCustomName = (EditText) view
				.findViewById(R.id.dialog_custom_name);
		final EditText mDialogCustomNumber = (EditText) view
				.findViewById(R.id.dialog_custom_number);
		mDialogCustomName.setTypeface(typeface);
		mDialogCustomNumber.setTypeface(typeface);
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
		builder.setTitle(R.string.add);
		builder.setView(view);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.suggest_submit,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						new Thread(new Runnable() {

							@Override
							public void run() {
								// The new record takes the dialog text, the screen's category, and
								// starts unselected.
								final CustomRecord customRecord = new CustomRecord();
								customRecord.setPhone(mDialogCustomNumber
										.getText().toString());
								customRecord.setName(mDialogCustomName
										.getText().toString());
								customRecord.setType(type);
								customRecord.setSelect(false);
								boolean isSuccess = CustomRecordDb.get()
										.addPhoneNumber(customRecord);
								// When the insert fails, no row is added and no message is shown.
								if (isSuccess) {
									CustomActivity.this.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											if (customAdapter != null) {
												customAdapter.addDataTop(
														customRecord, false);
												// Animates the new row at position 0, then refreshes
												// the whole range so rows below redraw at their new
												// positions; with 4 rows the range is (0, 4).
												customAdapter.notifyItemInserted(0);
												if (customAdapter
														.getAdapterData() != null) {
													customAdapter
															.notifyItemRangeChanged(
																	0,
																	customAdapter
																			.getAdapterData()
																			.size());
													// If the list was hidden because it had been empty,
													// the first added record makes it visible and hides
													// the placeholder.
													if (mCustomRl
															.getVisibility() == View.GONE) {
														mCustomRl
																.setVisibility(View.VISIBLE);
														mCustomEmptyLl.setVisibility(View.GONE);

													}

												}
												Toast.makeText(
														CustomActivity.this,
														getString(R.string.custom_addnumber_success),
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									});
								}
							}
						}).start();

					}
				}).create().show();
	}

	@Override
	public void onBackPressed() {
		// With selection mode active, back only closes the selection bar.
		if (isLongSelect) {
			showLongBarLayout();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Toggles selection: when the selection holds at least as many records as the data, everything
	 * is unselected; otherwise every record is selected. With 3 of 5 selected, all 5 become
	 * selected; with 5 of 5, none stay selected.
	 */
	private void selectsAll() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				ArrayList<CustomRecord> adapterData = customAdapter
						.getAdapterData();
				ArrayList<CustomRecord> selectList = customAdapter
						.getSelectList();
				if (adapterData != null && adapterData.size() > 0) {
					if (selectList != null) {
						// 全部选择
						if (selectList.size() >= adapterData.size()) {
							for (CustomRecord customRecord : adapterData) {
								customRecord.setSelect(false);
							}
							selectList.clear();
						} else {
							// 选中所有
							selectList.clear();
							for (CustomRecord customRecord : adapterData) {
								customRecord.setSelect(true);
								selectList.add(customRecord);
							}
						}
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The lists changed on a worker thread, so rows and the counter are redrawn here
				// on the main thread.
				customAdapter.notifyDataSetChanged();
				selectCount();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Deletes every selected record, keyed by its phone number, and drops it from the adapter
	 * list on the main thread. An empty selection returns null, so nothing is refreshed and the
	 * selection bar stays open.
	 */
	private void deleteSelected() {
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				String str = null;
				if (customAdapter.getSelectList() != null
						&& customAdapter.getSelectList().size() > 0) {
					for (CustomRecord record : customAdapter.getSelectList()) {
						// Only records whose own select flag is set are deleted from the database.
						if (record.isSelect()) {
							CustomRecordDb.get()
									.deleteData(record.getPhone());
						}
					}
					// The result is "success" whenever the selection was non-empty; it does not
					// depend on what deleteData reports.
					str = "success";
				}
				return str;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Only after a real deletion: drop the rows, refresh, empty the selection, update
				// the count and leave selection mode.
				if ("success".equals(result)) {
					// removeAll matches records with equals, removing from the shown data every
					// record that is in the selection list.
					customAdapter.getAdapterData().removeAll(customAdapter.getSelectList());
					customAdapter.notifyDataSetChanged();
					customAdapter.getSelectList().clear();
					selectCount();
					Toast.makeText(CustomActivity.this,
							getString(R.string.delete_success),
							Toast.LENGTH_SHORT).show();
					CustomActivity.this.overridePendingTransition(R.anim.abc_fade_in,
							R.anim.abc_fade_out);
					// Closes the selection bar, which also clears any remaining select flags in
					// the background.
					showLongBarLayout();
				}
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Unflags every record and empties the selection list off the main thread, then redraws;
	 * nothing changes when the data is empty or the selection list is null.
	 */
	private void clearSelectData() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				if (customAdapter.getAdapterData() != null
						&& customAdapter.getAdapterData().size() > 0) {
					if (customAdapter.getSelectList() != null) {
						for (CustomRecord record : customAdapter
								.getAdapterData()) {
							record.setSelect(false);
						}
						customAdapter.getSelectList().clear();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				customAdapter.notifyDataSetChanged();

			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// All buttons share this listener, and the clicked view's id picks the action.
		switch (v.getId()) {
		case R.id.custon_menu:
			// The back button in the title bar closes the screen with a fade.
			finish();
			this.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
			break;
		case R.id.custom_select_close:
			// 关闭多选条
			showLongBarLayout();
			break;
		case R.id.custom_select_all:
			// 全部选择
			selectsAll();
			break;
		case R.id.custom_select_delete:
			// 删除选中项
			deleteSelected();
			break;
		// The dialog opens first, then the floating menu collapses if it was open.
		case R.id.fab_enter_number:
			addNumber();
			if(mCustomFbMenu.isOpened()){
				mCustomFbMenu.close(true);
			}
			break;
		case R.id.fab_record_his:
			// Call history is requested with phoneDataType 1, while the contacts button sends 0;
			// both also pass the category.
			intent = new Intent(CustomActivity.this,
					CustomAddActivity.class);
			intent.putExtra("customType", type);
			intent.putExtra("phoneDataType",1);// 来自通话记录
			startActivity(intent);
			this.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
			// The menu is collapsed so it is closed when the user comes back to this screen.
			if (mCustomFbMenu.isOpened()) {
				mCustomFbMenu.close(true);
			}
			break;
		case R.id.fab_from_contacts:
			intent = new Intent(CustomActivity.this,
					CustomAddActivity.class);
			intent.putExtra("customType", type);
			intent.putExtra("phoneDataType",0);// 来自联系人
			startActivity(intent);
			this.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
			if (mCustomFbMenu.isOpened()) {
				mCustomFbMenu.close(true);
			}
			break;

		}

	}

}

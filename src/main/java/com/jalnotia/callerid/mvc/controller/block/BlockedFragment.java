/*
 * Shows the user's blocked calls and lets them add numbers to the block list. onCreateView applies
 * the saved language and creates the block-list DAO, and onViewCreated wires the list and floating
 * menu before loading blocked calls through CallLogLoader. The floating menu offers four paths: a
 * blank entry dialog, a picker over the device call log, a picker over phone contacts, and a
 * separate custom-number activity. The pickers query their content providers asynchronously into
 * the shared callLogItems and contacts lists, then open an edit dialog prefilled from the tapped
 * row. Every edit dialog's save button funnels into addToBlackList, and the single dialog field is
 * reassigned by whichever dialog was built most recently.
 */
package com.jalnotia.callerid.mvc.controller.block;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.adapter.BlockedCallAdapter;
import com.jalnotia.callerid.bean.CollectInfo;
import com.jalnotia.callerid.bean.EZBlackList;
import com.jalnotia.callerid.customview.DeletableEditText;
import com.jalnotia.callerid.intercept.AddCustomNumActivity;
import com.jalnotia.callerid.intercept.ContactAdapter;
import com.jalnotia.callerid.main.EZCallApplication;
import com.jalnotia.callerid.contact.ContactActivity;
import com.jalnotia.callerid.contact.UnknownContactActivity;
import com.jalnotia.callerid.mvc.model.collect.CollectInfoUploader;
import com.jalnotia.callerid.mvc.model.blocklog.CallLogLoadCallback;
import com.jalnotia.callerid.mvc.model.blocklog.CallLogLoader;
import com.jalnotia.callerid.search.CallLogBean;
import com.jalnotia.callerid.util.AppPrefs;
import com.jalnotia.callerid.util.AppUtils;
import com.jalnotia.callerid.util.BlackListDao;
import com.jalnotia.callerid.util.EventConstants;
import com.jalnotia.callerid.util.FontUtil;
import com.jalnotia.callerid.util.ListViewUtil;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Expects onCreateView to run before onViewCreated, since addToBlackList and the load path rely on
 * blackListDao and the views set up there.
 */
public class BlockedFragment extends Fragment implements View.OnClickListener {

    /**
     * Rebuilt each time the contacts picker opens, so only the most recent dialog's query delivers
     * into this fragment.
     */
    private ContactQueryHandler contactQueryHandler;
    private CallLogQueryHandler callLogQueryHandler;
    /**
     * Raw list of CallLogBean rows parsed from the call log. Each picker open adapts this same
     * list object, so clearing and refilling it in the query callback changes what the current
     * adapter shows.
     */
    public List callLogItems = new ArrayList();
    /**
     * Raw list of CallLogBean rows from the phone-number query. The contacts adapter wraps this
     * list directly, and its click handler indexes into it by position.
     */
    public List contacts = new ArrayList();
    private ContactAdapter callLogAdapter;
    private ContactAdapter contactAdapter;
    /**
     * Shared by all dialogs. The list pickers assign it when opened, and each edit dialog's
     * onBuildDone reassigns it, so it always points at the most recently built dialog.
     */
    private Dialog dialog;
    private ListView callLogListView;
    private TextView emptyCallLogView;
    private ListView contactListView;
    private TextView emptyContactsView;

    /**
     * Numbers already taken from the current call-log cursor. It is cleared at the start of each
     * parse so only the first row per number is kept.
     */
    private List<String> seenNumbers = new ArrayList<String>();

    private BlackListDao blackListDao;

    public static BlockedFragment newInstance() {
        return new BlockedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Applied before inflating so the layout and its strings resolve in the language saved in
        // preferences.
        AppUtils.applyLanguage(EZCallApplication.getInstance(), AppPrefs.getLanguage(EZCallApplication.getInstance()));
        View rootView = View.inflate(getActivity(), R.layout.fragment_blocked, null);
        // setLayoutDirection needs API 17 (JELLY_BEAN_MR1), so on older devices an RTL language
        // keeps the default direction.
        if (AppUtils.isRtl(getActivity().getApplicationContext()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        // Needed later by addToBlackList for both the duplicate check and the insert.
        blackListDao = new BlackListDao(EZCallApplication.getInstance());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Runs after initViews because the load callback writes into blockedCallLogs and
        // emptyBlockView, which initViews creates.
        loadBlockedCalls();
    }

    /**
     * The list the blocked adapter displays. The load callbacks clear and refill this same object
     * rather than replacing it.
     */
    private ArrayList<CallLogBean> blockedCallLogs;
    /**
     * First batch returned by CallLogLoader.load, kept so it can be handed to
     * CallLogLoader.refresh.
     */
    private ArrayList<CallLogBean> fetchedLogs;
    private ListView blockedListView;
    private BlockedCallAdapter blockedAdapter;
    private RelativeLayout emptyBlockView;

    private void initViews(View v) {
        blockedListView = (ListView) v.findViewById(R.id.lv_blocked);
        emptyBlockView = (RelativeLayout) v.findViewById(R.id.rl_no_block);
        blockedCallLogs = new ArrayList<CallLogBean>();
        // The adapter is built over blockedCallLogs, so the later clear and addAll calls change
        // its contents in place.
        blockedAdapter = new BlockedCallAdapter(EZCallApplication.getInstance(), blockedCallLogs, blockedListView);
        blockedListView.setAdapter(blockedAdapter);
        blockedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards the position lookup below against a click arriving while the list is
                // still empty.
                if (blockedCallLogs == null || blockedCallLogs.size() == 0) {
                    return;
                }
                CallLogBean contact = blockedCallLogs.get(position);
                // Both branches pass the tapped row under the same extra key with the same fade
                // transition. Only the target activity differs, chosen by whether the row belongs
                // to a saved contact.
                if (contact.isContact()) {
                    // 如果电话存在于联系人列表
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("contact_tony", contact);
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), ContactActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                } else {
                    // 如果号码不存在于联系人列表
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("contact_tony", contact);
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), UnknownContactActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                }
            }
        });
        ((TextView) v.findViewById(R.id.tv_no_block)).setTypeface(FontUtil.getTypeface());
        ((TextView) v.findViewById(R.id.tv_no_block_tip)).setTypeface(FontUtil.getTypeface());
        fabMenu = (FloatingActionMenu) v.findViewById(R.id.switch_dial);
        // Tapping outside the expanded menu closes it without firing any of the buttons.
        fabMenu.setClosedOnTouchOutside(true);
        fabEnterNumber = (FloatingActionButton) v.findViewById(R.id.fab_enter_number);
        fabFromHistory = (FloatingActionButton) v.findViewById(R.id.fab_from_his);
        fabFromContacts = (FloatingActionButton) v.findViewById(R.id.fab_from_contacts);
        fabCustomNum = (FloatingActionButton) v.findViewById(R.id.fab_custom_num);

        fabEnterNumber.setOnClickListener(this);
        fabFromHistory.setOnClickListener(this);
        fabFromContacts.setOnClickListener(this);
        fabCustomNum.setOnClickListener(this);

        ((TextView) fabEnterNumber.getTag(com.github.clans.fab.R.id.fab_label)).setTypeface(FontUtil.getTypeface());
        ((TextView) fabFromHistory.getTag(com.github.clans.fab.R.id.fab_label)).setTypeface(FontUtil.getTypeface());
        ((TextView) fabFromContacts.getTag(com.github.clans.fab.R.id.fab_label)).setTypeface(FontUtil.getTypeface());
        ((TextView) fabCustomNum.getTag(com.github.clans.fab.R.id.fab_label)).setTypeface(FontUtil.getTypeface());

        // The main menu button slides up from the bottom when shown and back down when hidden.
        fabMenu.setMenuButtonShowAnimation(AnimationUtils.loadAnimation(getActivity(),
                R.anim.show_from_bottom));
        fabMenu.setMenuButtonHideAnimation(AnimationUtils.loadAnimation(getActivity(),
                R.anim.hide_to_bottom));

        fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                // Only opening the menu is reported to analytics. Closing it sends nothing.
                if (opened) {
                    MobclickAgent.onEvent(EZCallApplication.getInstance(), "addBlockButton");
                }
            }
        });
    }

    /**
     * Does a two-stage load. The first result fills the list and sets the empty view, and only a
     * non-empty first result goes on to refreshBlockedList.
     */
    private void loadBlockedCalls() {
        CallLogLoader.load(new CallLogLoadCallback() {
            @Override
            public void onLoaded(ArrayList<CallLogBean> logs) {
                // Kept in a field because refreshBlockedList passes this batch on to
                // CallLogLoader.refresh.
                fetchedLogs = logs;
                if (fetchedLogs != null && fetchedLogs.size() > 0) {
                    blockedCallLogs.clear();
                    blockedCallLogs.addAll(fetchedLogs);

                    if (blockedCallLogs == null || blockedAdapter == null
                            || blockedCallLogs.size() <= 0) {
                        emptyBlockView.setVisibility(View.VISIBLE);
                    } else {
                        emptyBlockView.setVisibility(View.GONE);
                        blockedAdapter.setCalls(blockedCallLogs);
                    }

                    refreshBlockedList();
                } else {
                    // A null or empty first result shows the empty placeholder and skips the
                    // refresh step entirely.
                    emptyBlockView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Receives the logs produced by CallLogLoader.refresh from the earlier batch and, when
     * non-empty, replaces the displayed list again. An empty result shows the placeholder but
     * leaves the rows already in blockedCallLogs.
     */
    private void refreshBlockedList() {
        CallLogLoader.refresh(new CallLogLoadCallback() {
            @Override
            public void onLoaded(ArrayList<CallLogBean> logs) {
                if (logs != null && logs.size() > 0) {
                    blockedCallLogs.clear();
                    blockedCallLogs.addAll(logs);
                    if (blockedCallLogs != null && blockedAdapter != null
                            && blockedCallLogs.size() > 0) {
                        blockedAdapter.setCalls(blockedCallLogs);
                    }
                } else {
                    emptyBlockView.setVisibility(View.VISIBLE);
                }
            }
        }, fetchedLogs);
    }

    private FloatingActionButton fabEnterNumber;
    private FloatingActionButton fabFromHistory;
    private FloatingActionButton fabFromContacts;
    private FloatingActionButton fabCustomNum;
    private FloatingActionMenu fabMenu;

    @Override
    public void onClick(View v) {
        // Every menu action first closes the expanded menu with animation, so the menu never stays
        // open behind the dialog or new screen.
        switch (v.getId()) {
            case R.id.fab_enter_number:
                if (fabMenu.isOpened()) {
                    fabMenu.close(true);
                }
                showNumberDialog();
                break;
            case R.id.fab_from_his:
                if (fabMenu.isOpened()) {
                    fabMenu.close(true);
                }
                showCallLogDialog();
                break;
            case R.id.fab_from_contacts:
                if (fabMenu.isOpened()) {
                    fabMenu.close(true);
                }
                showContactsDialog();
                break;
            case R.id.fab_custom_num:
                if (fabMenu.isOpened()) {
                    fabMenu.close(true);
                }

                Intent intent = new Intent();
                // getActivity is null when the fragment is detached. In that case the tap records
                // no event and starts nothing.
                if (getActivity() != null) {
                    MobclickAgent.onEvent(EZCallApplication.getInstance(), EventConstants.ADD_CUSTOM_NUM);
                    intent.setClass(getActivity(), AddCustomNumActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                }
                break;
        }
    }

    /**
     * Blank entry path. The name and number fields start empty, and saving passes isCall true, so
     * a successful add also uploads a CollectInfo report.
     */
    private void showNumberDialog() {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                BlockedFragment.this.dialog = dialog;
                // -1 and -2 are Android's MATCH_PARENT and WRAP_CONTENT, so the dialog is full
                // width and as tall as its content.
                dialog.layoutParams(-1, -2);
                dialog.positiveActionTextColor(getResources().getColor(R.color.colorPrimary)).negativeActionTextColor(getResources().getColor(R.color.btn_gray));
                DeletableEditText nameEdit = (DeletableEditText) dialog.findViewById(R.id.edit_name);
                DeletableEditText numberEdit = (DeletableEditText) dialog.findViewById(R.id.edit_number);
                nameEdit.setHint(R.string.block_name);
                numberEdit.setTypeface(FontUtil.getTypeface());
                numberEdit.setHint(R.string.block_number);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                // If reading the fields throws, the error is printed and the builder's default
                // positive handling is skipped.
                try {
                    DeletableEditText nameEdit = (DeletableEditText) fragment.getDialog().findViewById(R.id.edit_name);
                    String number = ((DeletableEditText) fragment.getDialog().findViewById(R.id.edit_number)).getText().toString();
                    String name = nameEdit.getText().toString();
                    // An empty number is rejected inside addToBlackList with a toast, while an
                    // empty name is accepted.
                    addToBlackList(name, number, true);

                    super.onPositiveActionClicked(fragment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };
        builder.contentView(R.layout.view_dialog_block_edit)
                .positiveAction(getResources().getString(R.string.save_small))
                .negativeAction(getResources().getString(R.string.cancel_dialog))
                .title(getResources().getString(R.string.add));

        // The builder is handed to the library's DialogFragment, which calls onBuildDone when the
        // dialog view exists.
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getFragmentManager(), null);
    }

    /**
     * Opens a picker over the device call log. It first shows whatever callLogItems already holds,
     * then starts a fresh query whose callback replaces those rows and resizes the list.
     */
    private void showCallLogDialog() {
        dialog = new Dialog(getActivity(), R.style.SimpleDialogLight);
        dialog.setCancelable(true);
        dialog.positiveActionTextColor(getResources().getColor(R.color.colorPrimary)).negativeActionTextColor(
                getResources().getColor(R.color.btn_gray));
        dialog.setContentView(R.layout.listview_addblock_logs);
        dialog.setTitle(R.string.add_block_log);
        dialog.show();
        dialog.layoutParams(-1, -2);
        // Content margin is zeroed so the list spans the dialog's full width.
        dialog.contentMargin(0);

        callLogListView = (com.rey.material.widget.ListView) dialog.findViewById(R.id.list_addblock_logs);
        emptyCallLogView = (TextView) dialog.findViewById(R.id.tv_nocall);
        // Creates the adapter before the query starts, so the query callback normally finds
        // callLogAdapter already set and only needs notifyDataSetChanged.
        showCallLogs(callLogItems);

        callLogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // At click time the shared field still holds this picker dialog. It is closed
                // before the edit dialog is built, because onBuildDone reassigns the field.
                dialog.dismiss();

                final CallLogBean call = (CallLogBean) callLogItems.get(position);
                Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
                    @Override
                    protected void onBuildDone(Dialog dialog) {
                        BlockedFragment.this.dialog = dialog;
                        dialog.layoutParams(-1, -2);
                        dialog.positiveActionTextColor(getResources().getColor(R.color.colorPrimary)).negativeActionTextColor(
                                getResources().getColor(R.color.btn_gray));
                        DeletableEditText nameEdit = (DeletableEditText) dialog.findViewById(R.id.edit_name);
                        DeletableEditText numberEdit = (DeletableEditText) dialog.findViewById(R.id.edit_number);
                        nameEdit.setHint(R.string.block_name);
                        numberEdit.setTypeface(FontUtil.getTypeface());
                        numberEdit.setHint(R.string.block_number);

                        nameEdit.setText(call.getName());
                        numberEdit.setText(call.getNumber());
                        // Puts the cursor after the last digit so the user can edit the prefilled
                        // number from its end.
                        numberEdit.setSelection(numberEdit.getText().length());
                    }

                    @Override
                    public void onPositiveActionClicked(DialogFragment fragment) {
                        DeletableEditText nameEdit = (DeletableEditText) fragment.getDialog().findViewById(R.id.edit_name);
                        String number = ((DeletableEditText) fragment.getDialog().findViewById(R.id.edit_number)).getText().toString();
                        String name = nameEdit.getText().toString();

                        // Call-log picks pass isCall true, so a new block from here also uploads a
                        // CollectInfo report.
                        addToBlackList(name, number, true);

                        super.onPositiveActionClicked(fragment);
                    }

                    @Override
                    public void onNegativeActionClicked(DialogFragment fragment) {
                        super.onNegativeActionClicked(fragment);
                    }
                };
                builder.contentView(R.layout.view_dialog_block_edit)
                        .positiveAction(getResources().getString(R.string.save_small))
                        .negativeAction(getResources().getString(R.string.cancel_dialog))
                        .title(getResources().getString(R.string.add));

                DialogFragment fragment = DialogFragment.newInstance(builder);
                fragment.show(getFragmentManager(), null);
            }
        });

        // AsyncQueryHandler runs the query off the main thread and delivers onQueryComplete on the
        // thread that created it, here the UI thread, so the callback may touch views.
        callLogQueryHandler = new CallLogQueryHandler(getActivity().getContentResolver());

        queryCallLogs();
    }

    /**
     * Builds a fresh adapter over the given list each time, so an earlier dialog's adapter is not
     * reused.
     */
    private void showCallLogs(List<CallLogBean> list) {
        callLogListView.setVisibility(View.VISIBLE);
        callLogAdapter = new ContactAdapter(getActivity(), list, callLogListView);
        callLogListView.setAdapter(callLogAdapter);
    }

    /**
     * Opens a picker over phone contacts. It adapts the shared contacts list, then queries the
     * contacts provider and fills that list in the handler callback.
     */
    private void showContactsDialog() {
        dialog = new Dialog(getActivity(), R.style.SimpleDialogLight);
        dialog.setCancelable(true);
        dialog.positiveActionTextColor(getResources().getColor(R.color.colorPrimary)).negativeActionTextColor(
                getResources().getColor(R.color.btn_gray));
        dialog.setContentView(R.layout.listview_addblock_contact);
        dialog.setTitle(R.string.add_block_contact);
        dialog.show();
        dialog.layoutParams(-1, -2);
        dialog.contentMargin(0);

        contactListView = (com.rey.material.widget.ListView) dialog.findViewById(R.id.list_addblock_contact);
        emptyContactsView = (TextView) dialog.findViewById(R.id.tv_nocontacts);
        contactAdapter = new ContactAdapter(getActivity(), contacts, contactListView);
        contactListView.setAdapter(contactAdapter);
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();

                // The row is read by position from contacts, the same list the adapter displays,
                // so positions line up.
                final CallLogBean contact = (CallLogBean) contacts.get(position);
                Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
                    @Override
                    protected void onBuildDone(Dialog dialog) {
                        BlockedFragment.this.dialog = dialog;
                        dialog.layoutParams(-1, -2);
                        dialog.positiveActionTextColor(getResources().getColor(R.color.colorPrimary)).negativeActionTextColor(
                                getResources().getColor(R.color.btn_gray));
                        DeletableEditText nameEdit = (DeletableEditText) dialog.findViewById(R.id.edit_name);
                        DeletableEditText numberEdit = (DeletableEditText) dialog.findViewById(R.id.edit_number);
                        // Unlike the other two edit dialogs, this one sets no hints and prefills
                        // both fields from the contact.
                        nameEdit.setText(contact.getName());
                        numberEdit.setTypeface(FontUtil.getTypeface());
                        numberEdit.setText(contact.getNumber());
                        numberEdit.setSelection(numberEdit.getText().length());
                    }

                    @Override
                    public void onPositiveActionClicked(DialogFragment fragment) {
                        DeletableEditText nameEdit = (DeletableEditText) fragment.getDialog().findViewById(R.id.edit_name);
                        String number = ((DeletableEditText) fragment.getDialog().findViewById(R.id.edit_number)).getText().toString();
                        String name = nameEdit.getText().toString();
                        // Contact picks pass isCall false, so adding a contact stores it locally
                        // and uploads no CollectInfo report.
                        addToBlackList(name, number, false);

                        super.onPositiveActionClicked(fragment);
                    }

                    @Override
                    public void onNegativeActionClicked(DialogFragment fragment) {
                        super.onNegativeActionClicked(fragment);
                    }
                };
                builder.contentView(R.layout.view_dialog_block_edit)
                        .positiveAction(getResources().getString(R.string.save_small))
                        .negativeAction(getResources().getString(R.string.cancel_dialog))
                        .title(getResources().getString(R.string.add));

                DialogFragment fragment = DialogFragment.newInstance(builder);
                fragment.show(getFragmentManager(), null);
            }
        });

        contactQueryHandler = new ContactQueryHandler(getActivity().getContentResolver());
        queryContacts();
    }

    /**
     * Queries phone-number rows, not contacts. A contact with two numbers therefore yields two
     * rows, and results come sorted by the primary sort key.
     */
    private void queryContacts() {
        final String contactionsProjection[] = new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.PHOTO_ID
        };
        final Uri contactsUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        // Uses token 0, no cookie and no selection, so every phone row on the device is returned.
        contactQueryHandler.startQuery(0,
                null,
                contactsUri,
                contactionsProjection,
                null,
                null,
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
    }

    /**
     * Reads the whole call log in the provider's default order, newest first, with no selection.
     */
    private void queryCallLogs() {
        final Uri callLogsContentUri = CallLog.Calls.CONTENT_URI;
        final String callLogsProjections[] = new String[]{
                CallLog.Calls.NUMBER,
                CallLog.Calls.TYPE,
                CallLog.Calls.CACHED_NAME,
                CallLog.Calls.CACHED_PHOTO_ID
        };

        callLogQueryHandler.startQuery(0,
                null,
                callLogsContentUri,
                callLogsProjections,
                null,
                null,
                CallLog.Calls.DEFAULT_SORT_ORDER);
    }

    /**
     * Adds one number to the local block list unless it is already blocked. isCall controls
     * whether a CollectInfo report is also uploaded. Any exception is caught and printed, so a
     * failure shows no error to the user.
     */
    private void addToBlackList(String name, String number, boolean isCall) {
        try {
            // A null or empty number shows the invalid-number toast and stores nothing.
            if (number == null || "".equals(number)) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.invalid_nubmer), Toast.LENGTH_SHORT).show();
                return;
            }

            // numbers are stored without dashes
            if (!blackListDao.isBlocked(number.replace("-", ""))) {

                EZBlackList blackListCell = new EZBlackList();
                blackListCell.setNumber(number.replace("-", ""));
                blackListCell.setName(name);
                // The flag is stored as the string "true", not as a boolean.
                blackListCell.setIs_myblock("true");
                blackListDao.insert(blackListCell);
                MobclickAgent.onEvent(getActivity(), "add_blacklist");
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.blocked_to_list),
                        Toast.LENGTH_SHORT).show();

                // Only the manual-entry and call-log paths reach this upload. It sends the number
                // as typed, dashes included, with only the blocked flag set to "1" and the other
                // flags "0".
                if (isCall) {
                    CollectInfo collectInfo = new CollectInfo();
                    collectInfo.setNumber(number);
                    collectInfo.setUser_blocked("1");
                    collectInfo.setUser_commented("0");
                    collectInfo.setUser_reported("0");
                    collectInfo.setUser_upload_recording("0");
                    CollectInfoUploader.upload(EZCallApplication.getInstance(), collectInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the call-log cursor into deduplicated CallLogBean rows in callLogItems, then sizes the
     * picker list to fit its content or three quarters of the screen.
     */
    private class CallLogQueryHandler extends android.content.AsyncQueryHandler {

        public CallLogQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // A null or empty cursor skips the parse, so callLogItems keeps its earlier rows while
            // the list is hidden and the empty text is shown.
            if (cursor != null && cursor.getCount() > 0) {
                callLogItems.clear();
                seenNumbers.clear();
                cursor.moveToFirst();
                // Walks the cursor by index with moveToPosition, so each iteration reads row i
                // regardless of where the previous one left the cursor.
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                    String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                    int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
                    String photoId = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_ID));

                    // skip invalid numbers and numbers already listed
                    if (number == null || AppUtils.isInvalidNumber(number) || seenNumbers.contains(number)) {
                        continue;
                    }

                    seenNumbers.add(number);

                    CallLogBean call = new CallLogBean();
                    call.setNumber(number);
                    call.setName(name);

                    // A null or empty photo id is left unset on the bean.
                    if (photoId != null && !photoId.equals("")) {
                        call.setPhoto_id(photoId);
                    }
                    callLogItems.add(call);
                }

                if (callLogItems.size() > 0) {
                    // Normally non-null because showCallLogDialog created the adapter before
                    // querying. This branch only builds one if that did not happen.
                    if (callLogAdapter == null) {
                        showCallLogs(callLogItems);
                    }

                    emptyCallLogView.setVisibility(View.GONE);
                    callLogListView.setVisibility(View.VISIBLE);

                    callLogAdapter.notifyDataSetChanged();

                    // limit the list to three quarters of the screen height
                    ViewGroup.LayoutParams params = callLogListView.getLayoutParams();
                    // For example, a display 1920 pixels tall gives a maxHeight of 1440, and any
                    // taller list is capped to that.
                    int maxHeight = (int) (getActivity().getWindowManager().getDefaultDisplay().getHeight() * 0.75);
                    // With 20 or fewer rows the list is measured from its children and capped at
                    // maxHeight only if larger. With more rows it goes straight to maxHeight,
                    // skipping the measurement.
                    if (callLogItems.size() <= 20) {
                        ListViewUtil.setListViewHeightBasedOnChildren(callLogListView);

                        if (params.height > maxHeight) {
                            params.height = maxHeight;
                            callLogListView.setLayoutParams(params);
                        }
                    } else {
                        params.height = maxHeight;
                        callLogListView.setLayoutParams(params);
                    }
                } else {
                    emptyCallLogView.setVisibility(View.VISIBLE);
                    callLogListView.setVisibility(View.GONE);
                }
            } else {
                emptyCallLogView.setVisibility(View.VISIBLE);
                callLogListView.setVisibility(View.GONE);
            }
            // The handler closes the cursor itself once parsing is done.
            if (cursor != null) {
                cursor.close();
            }
            super.onQueryComplete(token, cookie, cursor);
        }
    }

    /**
     * Turns the phone-number cursor into CallLogBean rows in contacts, then applies the same
     * height rules as the call-log picker.
     */
    private class ContactQueryHandler extends android.content.AsyncQueryHandler {

        public ContactQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            // Cleared before the null check, so a null or empty cursor leaves contacts empty and
            // the empty view is shown below.
            contacts.clear();
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String photoId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
                    int contact_id = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

                    CallLogBean contact = new CallLogBean();
                    // Each row keeps the owning contact id. Since the query returns one row per
                    // phone number, several rows can share an id.
                    contact.setId(contact_id);
                    contact.setNumber(number);
                    if (photoId != null && !photoId.equals("")) {
                        contact.setPhoto_id(photoId);
                    }

                    // Rows without a display name are dropped, so some phone numbers never appear
                    // in the picker.
                    if (name != null) {
                        contact.setName(name);
                        contacts.add(contact);
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }

            if (contacts.size() > 0) {
                // The adapter wraps this same contacts list, so notifying it is enough to show the
                // new rows.
                contactAdapter.notifyDataSetChanged();
                // limit the list to three quarters of the screen height
                ViewGroup.LayoutParams params = contactListView.getLayoutParams();
                int maxHeight = (int) (getActivity().getWindowManager().getDefaultDisplay().getHeight() * 0.75);

                // Uses the same 20-row threshold and three-quarters cap as the call-log picker,
                // for example 1440 pixels on a 1920-pixel display.
                if (contacts.size() <= 20) {
                    ListViewUtil.setListViewHeightBasedOnChildren(contactListView);

                    if (params.height > maxHeight) {
                        params.height = maxHeight;
                        contactListView.setLayoutParams(params);
                    }
                } else {
                    params.height = maxHeight;
                    contactListView.setLayoutParams(params);
                }
            } else {
                emptyContactsView.setVisibility(View.VISIBLE);
                contactListView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so analytics counts the fragment as visible only
        // between resume and pause.
        MobclickAgent.onPageStart("BlockedFragment"); // 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("BlockedFragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

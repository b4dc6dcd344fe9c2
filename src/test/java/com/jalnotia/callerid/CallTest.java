/*
 * Robolectric tests that drive PhoneCallService with calls from TelecomStandIn. They check
 * PhoneCallActivity, a second call, the call notification, quick SMS, blocking, the missed-call
 * card and recording. The server starts once per class. Before each test, country preferences are
 * written, SMS and call permissions granted and the service created. add hands a call to the
 * service, asserts that the call screen was launched, and either builds the single screen
 * controller or delivers the intent to it. After each test the screen is torn down and
 * CallManager's static calls and PhoneCallActivity.hasNewCall are cleared, because static state
 * outlives a test in the same JVM. telecom.asked records the commands sent to telecom, which the
 * checks look for as text.
 */
package com.jalnotia.callerid;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.TelecomManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.callerid.bean.EZBlackList;
import com.jalnotia.callerid.callrecorder.db.RecordCallDb;
import com.jalnotia.callerid.db.ContactRepository;
import com.jalnotia.callerid.dialer.CallManager;
import com.jalnotia.callerid.model.EZSearchContacts;
import com.jalnotia.callerid.mvc.controller.EZDialerActivity;
import com.jalnotia.callerid.mvc.controller.MissedCallActivity;
import com.jalnotia.callerid.mvc.controller.PhoneCallActivity;
import com.jalnotia.callerid.service.PhoneCallService;
import com.jalnotia.callerid.util.BlackListDao;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-call screen, a second call and the call notification, driven through the in-call service. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Makes the calls and changes their states, as telecom would.
     */
    private final TelecomStandIn telecom = new TelecomStandIn();
    private PhoneCallService service;
    /**
     * Null until add sees its first call. Tests that finish a screen set it back to null so the
     * next add builds a new one.
     */
    private ActivityController<PhoneCallActivity> screen;

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the class, before any service or screen asks for names.
        TestServer.start();
    }

    @Before
    public void phone() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // commit writes at once, so the country values are stored before the service is created
        // below.
        app.getSharedPreferences("sharekey", Context.MODE_PRIVATE).edit()
                .putString("country_iso", "US/USA").putString("country_code", "1").commit();
        // Without these grants, quick SMS could not send a text and add-call could not dial.
        shadowOf(app).grantPermissions("android.permission.SEND_SMS", "android.permission.CALL_PHONE");
        // Creates the service and runs its onCreate, ready for onCallAdded.
        service = Robolectric.setupService(PhoneCallService.class);
    }

    @After
    public void hangUpAll() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        // These statics would otherwise carry one test's calls into the next.
        CallManager.firstCall = CallManager.secondCall = CallManager.conferenceCall = null;
        PhoneCallActivity.hasNewCall = false;
    }

    /** Telecom gives the service the call; the screen it opens (or, when open, is brought back to). */
    private PhoneCallActivity add(Call call) {
        service.onCallAdded(call);
        // Each added call must start the call screen. A test where nothing starts fails here on a
        // null intent.
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(PhoneCallActivity.class.getName(), launched.getComponent().getClassName());
        if (screen == null) {
            screen = Robolectric.buildActivity(PhoneCallActivity.class, launched).setup();
        } else {
            // A later call reaches the same screen through onNewIntent, as on a device where the
            // screen is already open.
            screen.newIntent(launched);
        }
        idle();
        return screen.get();
    }

    /** Lets the screen draw (a pending redraw holds back what the app posts) and its work finish. */
    private static void idle() {
        // Moves the main looper 100 ms ahead, running what is due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        screen.get().findViewById(id).performClick();
        idle();
    }

    private void cache(String number, String name) throws Exception {
        EZSearchContacts known = new EZSearchContacts();
        known.setOld_tel_number(number);
        known.setName(name);
        // With searched set, the screen uses this cached name, as the tests using cache assert.
        known.setSearched(true);
        ContactRepository.getInstance().save(known);
    }

    @Test
    public void anIncomingCallShowsTheServersNameAndIsAnsweredAndEnded() {
        // TestServer answers this number with a name and location that the screen must show.
        Call call = telecom.call("4155550123", Call.STATE_RINGING);
        PhoneCallActivity shown = add(call);
        assertEquals("Bayside Pharmacy", text(shown.getWindow().getDecorView(), R.id.tv_call_name));
        assertEquals("San Francisco CA", text(shown.getWindow().getDecorView(), R.id.tv_call_location));

        // On a ringing call, the left button answers.
        tap(R.id.iv_left);
        assertEquals(Call.STATE_ACTIVE, call.getState());
        tap(R.id.iv_mute);
        tap(R.id.iv_speaker);
        assertTrue(service.getCallAudioState().isMuted());
        assertEquals(CallAudioState.ROUTE_SPEAKER, service.getCallAudioState().getRoute());
        tap(R.id.iv_keypad);
        // The keypad key is found by its tag, and the tone reaches telecom as the "playDtmfTone 1
        // 5" entry checked below.
        shown.findViewById(R.id.keyboard_view).findViewWithTag("5").performClick();
        tap(R.id.iv_hold);
        assertEquals(Call.STATE_HOLDING, call.getState());
        tap(R.id.iv_message);
        // The message button opens an smsto: intent for the caller.
        assertEquals("smsto:4155550123", shadowOf(app).getNextStartedActivity().getDataString());

        tap(R.id.iv_endcall);
        assertEquals(Call.STATE_DISCONNECTED, call.getState());
        assertTrue(telecom.asked.contains("playDtmfTone 1 5"));
        assertTrue(shown.isFinishing());
    }

    @Test
    public void aQuickReplyIsTextedAndTheCallDeclined() throws Exception {
        cache("4155550190", "Cached Caller");
        Call call = telecom.call("4155550190", Call.STATE_RINGING);
        PhoneCallActivity shown = add(call);
        assertEquals("Cached Caller", text(shown.getWindow().getDecorView(), R.id.tv_call_name));

        // The quick-reply popup's second choice sends that text through SmsManager to the caller
        // and declines the call, which shows as "rejectCall 1".
        tap(R.id.iv_quick_sms);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.fl_sms_two).performClick();
        idle();
        assertEquals("4155550190", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals(app.getString(R.string.quick_sms_two), shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertTrue(telecom.asked.contains("rejectCall 1"));
        assertTrue(shown.isFinishing());
    }

    @Test
    public void aWaitingCallIsAnsweredSwappedMergedAndEndedAlone() {
        Call first = telecom.call("4155550123", Call.STATE_RINGING);
        add(first);
        tap(R.id.iv_left);
        Call second = telecom.call("4155550188", Call.STATE_RINGING);
        View shown = add(second).getWindow().getDecorView();
        // The server labels the waiting caller as telemarketing, shown in the new-call area.
        assertEquals(app.getString(R.string.label_telemarketing), text(shown, R.id.tv_spam_type_new));

        tap(R.id.iv_left);
        assertEquals(Call.STATE_ACTIVE, second.getState());
        // With two calls, the two-call bar appears.
        assertEquals(View.VISIBLE, shown.findViewById(R.id.rl_multiple_call).getVisibility());
        // Swap holds the second call and makes the first active. Merge then asks telecom for a
        // conference of both.
        tap(R.id.iv_swap);
        assertEquals(Call.STATE_HOLDING, second.getState());
        assertEquals(Call.STATE_ACTIVE, first.getState());
        tap(R.id.iv_merge);
        assertTrue(telecom.asked.contains("conference 1 2"));

        // The end button in the two-call bar ends only the second call. The first stays active and
        // the screen stays open.
        tap(R.id.mb_multiple_end_new);
        assertEquals(Call.STATE_DISCONNECTED, second.getState());
        assertEquals(Call.STATE_ACTIVE, first.getState());
        assertNull(CallManager.secondCall);
        assertFalse(screen.get().isFinishing());
    }

    @Test
    public void theCallLeftWhenTheWaitingCallerHangsUpEndsWithHangUp() {
        Call first = telecom.call("4155550123", Call.STATE_RINGING);
        add(first);
        tap(R.id.iv_left);
        Call second = telecom.call("4155550188", Call.STATE_RINGING);
        add(second);
        tap(R.id.iv_left);
        // Once the waiting caller hangs up, one call is left, and the main end button must end it.
        telecom.set(second, Call.STATE_DISCONNECTED);
        idle();
        tap(R.id.iv_endcall);
        assertEquals(Call.STATE_DISCONNECTED, first.getState());
    }

    @Test
    public void aWaitingCallIsAnsweredAndEndedAfterTheFirstCallerHungUp() {
        Call first = telecom.call("4155550123", Call.STATE_RINGING);
        add(first);
        tap(R.id.iv_left);
        Call second = telecom.call("4155550188", Call.STATE_RINGING);
        add(second);
        // The first caller hangs up while the second still rings, so the answer button must now
        // answer the second.
        telecom.set(first, Call.STATE_DISCONNECTED);
        idle();
        tap(R.id.iv_left);
        assertEquals(Call.STATE_ACTIVE, second.getState());
        tap(R.id.iv_endcall);
        assertEquals(Call.STATE_DISCONNECTED, second.getState());
    }

    @Test
    public void addCallDialsAContactAndTheNewCallJoinsTheScreen() {
        // A contact whose stored number has dashes, for the dialer to match.
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        ContentValues raw = new ContentValues();
        long id = Long.parseLong(app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, raw).getLastPathSegment());
        ContentValues row = new ContentValues();
        row.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "415-555-0144");
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, row);
        Call first = telecom.call("4155550123", Call.STATE_DIALING);
        add(first);
        telecom.set(first, Call.STATE_ACTIVE);
        idle();

        tap(R.id.iv_add_call);
        EZDialerActivity dialer = Robolectric.buildActivity(EZDialerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Typing 55014 matches the dashed number as one result. Choosing it places the call with
        // the number as stored, and the dialer closes.
        for (String key : new String[]{"5", "5", "0", "1", "4"}) {
            dialer.findViewById(R.id.keyboard_view).findViewWithTag(key).performClick();
        }
        ListView matches = (ListView) dialer.findViewById(R.id.lv_dial_match);
        assertEquals(1, matches.getAdapter().getCount());
        View match = matches.getAdapter().getView(0, null, matches);
        match.findViewById(R.id.ripple_bg).performClick();
        assertEquals("tel:415-555-0144", shadowOf(app.getSystemService(TelecomManager.class)).getLastOutgoingCall().address.toString());
        assertTrue(dialer.isFinishing());

        Call second = telecom.call("415-555-0144", Call.STATE_CONNECTING);
        View shown = add(second).getWindow().getDecorView();
        // A connecting second call shows the calling label in the new-call area. Once both calls
        // are active, swap becomes visible.
        assertEquals(app.getString(R.string.calling), text(shown, R.id.tv_call_number_label_new));
        telecom.set(second, Call.STATE_ACTIVE);
        idle();
        assertEquals(View.VISIBLE, shown.findViewById(R.id.iv_swap).getVisibility());
    }

    @Test
    public void aRingFromANumberTheServerNamesPostsTheNotificationWithThatName() {
        add(telecom.call("4155550123", Call.STATE_RINGING));
        // The ringing notification is titled with the server's name, with answer as action 0 and
        // decline as action 1.
        Notification ringing = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Bayside Pharmacy", ringing.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.call_answer), ringing.actions[0].title.toString());
        assertEquals(app.getString(R.string.call_decline), ringing.actions[1].title.toString());
    }

    @Test
    public void theNotificationAnswersPutsOnTheSpeakerAndHangsUp() throws Exception {
        cache("4155550190", "Cached Caller");
        Call call = telecom.call("4155550190", Call.STATE_RINGING);
        add(call);
        Notification ringing = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Cached Caller", ringing.extras.getString(Notification.EXTRA_TITLE));
        // The answer action starts the screen again, and that intent is delivered to the open
        // screen before the call is checked.
        ringing.actions[0].actionIntent.send();
        screen.newIntent(shadowOf(app).getNextStartedActivity());
        idle();
        assertEquals(Call.STATE_ACTIVE, call.getState());

        // On the ongoing notification, action 1 puts the call on the speaker and action 0 hangs
        // up. After hanging up, no notification is left.
        Notification ongoing = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        ongoing.actions[1].actionIntent.send();
        idle();
        assertEquals(CallAudioState.ROUTE_SPEAKER, service.getCallAudioState().getRoute());
        ongoing.actions[0].actionIntent.send();
        idle();
        assertEquals(Call.STATE_DISCONNECTED, call.getState());
        assertTrue(screen.get().isFinishing());
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void aFirstCallStillDialingGetsTheOutgoingScreen() {
        PhoneCallActivity shown = add(telecom.call("4155550123", Call.STATE_DIALING));
        // A first call that is still dialing shows the calling label on the outgoing layout.
        assertEquals(app.getString(R.string.calling), text(shown.getWindow().getDecorView(), R.id.tv_call_number_label));
    }

    @Test
    public void aCallAfterOneOfTwoEndedGetsTheScreenAndIsAnswered() {
        add(telecom.call("4155550123", Call.STATE_RINGING));
        tap(R.id.iv_left);
        Call second = telecom.call("4155550188", Call.STATE_RINGING);
        add(second);
        // The second call ends before it is answered, leaving one active call, so a third ringing
        // call must still be answerable from the screen.
        telecom.set(second, Call.STATE_DISCONNECTED);
        idle();

        Call third = telecom.call("4155550199", Call.STATE_RINGING);
        add(third);
        tap(R.id.iv_left);
        assertEquals(Call.STATE_ACTIVE, third.getState());
    }

    @Test
    public void endingASecondCallWhileItDialsEndsThatOne() {
        Call first = telecom.call("4155550123", Call.STATE_DIALING);
        add(first);
        telecom.set(first, Call.STATE_ACTIVE);
        Call second = telecom.call("4155550144", Call.STATE_DIALING);
        add(second);
        // With the second call dialing, the end button ends that call and leaves the first active.
        tap(R.id.iv_endcall);
        assertEquals(Call.STATE_DISCONNECTED, second.getState());
        assertEquals(Call.STATE_ACTIVE, first.getState());

        // Telecom takes the first call off hold; it stays the one call on the screen.
        telecom.set(first, Call.STATE_ACTIVE);
        idle();
        tap(R.id.iv_endcall);
        assertEquals(Call.STATE_DISCONNECTED, first.getState());
        // The screen is destroyed and the field cleared, so the next call builds a new screen,
        // where add-call must be clickable again.
        screen.pause().stop().destroy();
        screen = null;
        Call next = telecom.call("4155550199", Call.STATE_DIALING);
        add(next);
        telecom.set(next, Call.STATE_ACTIVE);
        idle();
        assertTrue(screen.get().findViewById(R.id.iv_add_call).isClickable());
    }

    @Test
    public void theCallTimeStopsWhenTheOtherSideEndsTheCall() throws Exception {
        Call call = telecom.call("4155550123", Call.STATE_RINGING);
        View shown = add(call).getWindow().getDecorView();
        tap(R.id.iv_left);
        telecom.set(call, Call.STATE_DISCONNECTED);
        // The screen goes away right after the other side hangs up. The call-time label read then
        // must stay the same after a 1.2 s real wait, which shows the timer stopped.
        screen.pause().stop().destroy();
        screen = null;
        idle();
        String time = text(shown, R.id.tv_call_number_label);
        Thread.sleep(1200);
        idle();
        assertEquals(time, text(shown, R.id.tv_call_number_label));
    }

    @Test
    public void theSupplementarySearchMarksASpamCallerWithItsRealReportCount() throws Exception {
        // The server marks this number as spam with zero reports. The cached row must have
        // searched_buyu set, which both of SearchResultStore's saves write.
        View shown = add(telecom.call("2025550177", Call.STATE_RINGING)).getWindow().getDecorView();
        assertEquals(app.getString(R.string.label_spam), text(shown, R.id.tv_spam_type));
        assertEquals("0 " + app.getString(R.string.reports), text(shown, R.id.tv_report_count));
        assertTrue(ContactRepository.getInstance().findByNumber("2025550177").isSearched_buyu());
    }

    @Test
    public void aCallFromABlockedNumberIsRefusedWithoutAScreen() {
        EZBlackList listed = new EZBlackList();
        listed.setNumber("2025550142");
        new BlackListDao(app).insert(listed);
        Call call = telecom.call("2025550142", Call.STATE_RINGING);
        // Given straight to the service, because no screen may open. The call is rejected as the
        // first telecom command, and no activity starts.
        service.onCallAdded(call);
        assertEquals(Call.STATE_DISCONNECTED, call.getState());
        assertTrue(telecom.asked.get(0).startsWith("rejectCall 1"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anUnknownCallEndingUnansweredShowsTheMissedCallCard() {
        Call call = telecom.call("2025550143", Call.STATE_RINGING);
        add(call);
        telecom.set(call, Call.STATE_DISCONNECTED);
        // An unanswered call from an unknown number ends with the missed-call card, which receives
        // the number as its "number" extra.
        Intent card = shadowOf(app).getNextStartedActivity();
        assertEquals(MissedCallActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("2025550143", card.getStringExtra("number"));
    }

    @Test
    public void anAnsweredCallIsRecordedWhenTheRecorderIsOn() throws Exception {
        // Empty recording stores and the recorder switched on. The answered call must be saved as
        // a recording, and no missed-call card follows.
        RecKit.freshStores();
        RecKit.recorderOn();
        Call call = telecom.call("2025550144", Call.STATE_RINGING);
        add(call);
        tap(R.id.iv_left);
        telecom.set(call, Call.STATE_DISCONNECTED);
        assertEquals("2025550144", RecordCallDb.get().selectRecording(100).get(0).getNumber());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aWaitingCallGetsItsOwnRecordingWhenTheFirstEnds() throws Exception {
        RecKit.freshStores();
        RecKit.recorderOn();
        Call first = telecom.call("2025550145", Call.STATE_RINGING);
        add(first);
        tap(R.id.iv_left);
        Call second = telecom.call("2025550146", Call.STATE_RINGING);
        add(second);
        tap(R.id.iv_left);
        // When the first call ends, only its recording exists. When the waiting call ends, it adds
        // a second recording of its own.
        telecom.set(first, Call.STATE_DISCONNECTED);
        assertEquals(1, RecordCallDb.get().selectRecording(100).size());
        assertEquals("2025550145", RecordCallDb.get().selectRecording(100).get(0).getNumber());
        telecom.set(second, Call.STATE_DISCONNECTED);
        assertEquals(2, RecordCallDb.get().selectRecording(100).size());
    }
}

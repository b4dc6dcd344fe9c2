package com.jalnotia.callerid.service;

import android.content.Intent;
import android.net.Uri;
import android.telecom.Call;
import android.telecom.InCallService;

import com.jalnotia.callerid.callrecorder.util.CallRecorder;
import com.jalnotia.callerid.dialer.CallManager;

import com.jalnotia.callerid.mvc.controller.MissedCallActivity;
import com.jalnotia.callerid.mvc.controller.PhoneCallActivity;
import com.jalnotia.callerid.util.AppUtils;
import com.jalnotia.callerid.util.BlackListDao;
import com.jalnotia.callerid.util.LogUtil;
import com.jalnotia.callerid.util.AvatarCache;

import java.util.HashSet;
import java.util.Set;

import com.jalnotia.callerid.broadcast.LocalBroadcastHelper;

/**
 * Tracks at most two calls in CallManager's static slots plus a merged conference call, launches
 * the call screen for each slotted call, and broadcasts when an outgoing call turns active. It also
 * refuses calls from blocked numbers, records calls as the recorder settings say, and shows the
 * missed-call card for unanswered unknown numbers.
 */
public class PhoneCallService extends InCallService {
    private static PhoneCallService instance;
    private CallType callType = null;
    // Set once the "answered" broadcast was sent for the first outgoing call; set from the start
    // for an incoming first call, which needs none
    private boolean outAnsweredSent;
    // Set once the "answered" broadcast was sent for the second outgoing call
    private boolean outAnsweredNewSent;
    // True while a second outgoing call waits to become active
    private boolean waitingForOutAnswer;
    // Incoming calls not answered yet
    private final Set<Call> unanswered = new HashSet<Call>();


    public enum CallType {
        CALL_IN, CALL_OUT
    }


    /**
     * Returns null until onCreate has run.
     */
    public static PhoneCallService getInstance() {
        return instance;
    }

    @Override
    public void onCallAdded(Call call) {
        super.onCallAdded(call);
        if (LogUtil.enabled) {
            LogUtil.log("default_dialer", "onCallAdded:" + call.toString());
        }
        // A call from a number on the block list is refused before it rings.
        if (call.getState() == Call.STATE_RINGING && number(call) != null && new BlackListDao(this).isBlocked(number(call))) {
            call.reject(false, null);
            return;
        }
        if (call.getState() == Call.STATE_RINGING) {
            unanswered.add(call);
        }
        // Every added call gets the callback, including calls kept in no slot; onCallRemoved
        // unregisters it.
        call.registerCallback(callCallback);
        // A call left alone in the second slot moves to the first, so the new call takes the
        // second slot, as the call screen expects of a call that comes while one is on.
        if (CallManager.firstCall == null && CallManager.secondCall != null) {
            CallManager.firstCall = CallManager.secondCall;
            CallManager.secondCall = null;
        }
        if (CallManager.firstCall == null) {
            CallManager.firstCall = call;
            if (call.getState() == Call.STATE_RINGING) {
                callType = CallType.CALL_IN;
                outAnsweredSent = true;
            } else if (call.getState() == Call.STATE_CONNECTING || call.getState() == Call.STATE_DIALING || call.getState() == Call.STATE_SELECT_PHONE_ACCOUNT) {
                callType = CallType.CALL_OUT;
                outAnsweredSent = false;
            }
            // callType is a field, so a call added in another state (not ringing, not on its way
            // out) reuses the previous type; the screen is skipped only if no type was ever set.
            if (callType != null) {
                Call.Details details = call.getDetails();
                if (details != null) {
                    Uri uri = details.getHandle();
                    // The screen launches only for calls with a handle; for tel:123 the number
                    // passed is 123.
                    if (uri != null) {
                        String phoneNumber = uri.getSchemeSpecificPart();
                        if (LogUtil.enabled) {
                            LogUtil.log("default_dialer", "callType:" + callType);
                            LogUtil.log("default_dialer", "phoneNumber:" + phoneNumber);
                        }
                        PhoneCallActivity.launch(PhoneCallService.this, phoneNumber, callType);
                    }
                }
            }
        } else {
            if (CallManager.secondCall == null) {
                CallManager.secondCall = call;
                if (call.getState() == Call.STATE_RINGING) {
                    callType = CallType.CALL_IN;
                    outAnsweredNewSent = false;
                } else if (call.getState() == Call.STATE_CONNECTING || call.getState() == Call.STATE_DIALING || call.getState() == Call.STATE_SELECT_PHONE_ACCOUNT) {
                    callType = CallType.CALL_OUT;
                    // Sends the next STATE_ACTIVE to the OUTANSWEREDNEW broadcast instead of
                    // OUTANSWERED.
                    waitingForOutAnswer = true;
                    outAnsweredNewSent = false;
                }
                if (callType != null) {
                    Call.Details details = call.getDetails();
                    if (details != null) {
                        Uri uri = details.getHandle();
                        if (uri != null) {
                            String phoneNumber = uri.getSchemeSpecificPart();
                            if (LogUtil.enabled) {
                                LogUtil.log("default_dialer", "callType:" + callType);
                                LogUtil.log("default_dialer", "phoneNumber:" + phoneNumber);
                            }
                            PhoneCallActivity.launch(PhoneCallService.this, phoneNumber, callType);
                        }
                    }
                }
            } else {
                // A third call while two are tracked is the merged conference call
                if (call.getDetails()!=null&&call.getDetails().hasProperty(Call.Details.PROPERTY_CONFERENCE)) {
                    CallManager.conferenceCall = call;
                }
            }
        }
    }


    @Override
    public void onCallRemoved(Call call) {
        super.onCallRemoved(call);
        if (LogUtil.enabled) {
            LogUtil.log("default_dialer", "onCallRemoved:" + call.toString());
        }
        // Slots are not cleared here; that happens on STATE_DISCONNECTED.
        call.unregisterCallback(callCallback);
    }

    /** The call's number; null for a call without one. */
    private static String number(Call call) {
        return call.getDetails() != null && call.getDetails().getHandle() != null
                ? call.getDetails().getHandle().getSchemeSpecificPart() : null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    private final Call.Callback callCallback = new Call.Callback() {

        @Override
        public void onStateChanged(Call call, int state) {
            super.onStateChanged(call, state);
            if (LogUtil.enabled) {
                LogUtil.log("default_dialer", "onStateChanged_state:" + state);
            }
            // One callback serves all calls, so the flags below belong to the service, not to the
            // call reporting the state.
            switch (state) {
                case Call.STATE_ACTIVE:
                    if (LogUtil.enabled) {
                        LogUtil.log("default_dialer", "Call.STATE_ACTIVE");
                    }
                    unanswered.remove(call);
                    CallRecorder.start(PhoneCallService.this, number(call), callType == CallType.CALL_IN);
                    // The call argument is not checked, so any call turning active while this is
                    // set sends OUTANSWEREDNEW.
                    if (waitingForOutAnswer) {
                        if (callType == CallType.CALL_OUT && !outAnsweredNewSent) {
                            outAnsweredNewSent = true;
                            Intent answeredIntent = new Intent();
                            answeredIntent.setAction("com.jalnotia.callerid.OUTANSWEREDNEW");
                            LocalBroadcastHelper.getInstance(getApplicationContext()).sendBroadcast(answeredIntent);
                            waitingForOutAnswer = false;
                        }
                    } else {
                        // onCallAdded resets the sent flags, so each broadcast goes out at most
                        // once per added call.
                        if (callType == CallType.CALL_OUT && !outAnsweredSent) {
                            outAnsweredSent = true;
                            Intent answeredIntent = new Intent();
                            answeredIntent.setAction("com.jalnotia.callerid.OUTANSWERED");
                            LocalBroadcastHelper.getInstance(getApplicationContext()).sendBroadcast(answeredIntent);
                        }
                    }
                    break;
                case Call.STATE_DISCONNECTED:
                    if (LogUtil.enabled) {
                        LogUtil.log("default_dialer", "STATE_DISCONNECTED");
                    }
                    // A second call that ends no longer waits for its answer.
                    if (call == CallManager.secondCall) {
                        waitingForOutAnswer = false;
                    }
                    // An incoming call from a number that is no contact ended unanswered: the
                    // missed-call card shows it.
                    if (unanswered.remove(call) && number(call) != null) {
                        String number = number(call);
                        String contactName = AppUtils.getContactName(PhoneCallService.this, number);
                        if (contactName == null || contactName.length() == 0) {
                            startActivity(new Intent(PhoneCallService.this, MissedCallActivity.class)
                                    .putExtra("number", number).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    }
                    // Ending the conference ends everything: the screen closes, all three slots
                    // empty and hasNewCall resets.
                    if (call.getDetails() != null && call.getDetails().hasProperty(Call.Details.PROPERTY_CONFERENCE)) {
                        if (PhoneCallActivity.getInstance() != null) {
                            PhoneCallActivity.getInstance().finishAndRemoveTask();
                        }
                        AvatarCache.release(PhoneCallService.this.getApplicationContext());
                        CallRecorder.stop(PhoneCallService.this);
                        CallManager.conferenceCall = null;
                        CallManager.firstCall = null;
                        CallManager.secondCall = null;
                        PhoneCallActivity.hasNewCall = false;
                    } else {
                        // While a conference is tracked, its member calls disconnecting changes
                        // nothing.
                        if (CallManager.conferenceCall == null) {
                            if (!PhoneCallActivity.hasNewCall) {
                                if (PhoneCallActivity.getInstance() != null) {
                                    PhoneCallActivity.getInstance().finishAndRemoveTask();
                                }
                                AvatarCache.clear(PhoneCallService.this.getApplicationContext());
                                AvatarCache.release(PhoneCallService.this.getApplicationContext());
                                CallRecorder.stop(PhoneCallService.this);
                                CallManager.firstCall = null;
                                CallManager.secondCall = null;
                            } else {
                                // One of two calls ended: its slot empties, the other stays.
                                // Its recording ends with it; the call left, when on, is then
                                // recorded as when it is answered.
                                Call left = call == CallManager.firstCall ? CallManager.secondCall : CallManager.firstCall;
                                if (CallRecorder.stop(PhoneCallService.this, number(call)) && left != null
                                        && left.getState() == Call.STATE_ACTIVE) {
                                    CallRecorder.start(PhoneCallService.this, number(left), callType == CallType.CALL_IN);
                                }
                                if (call == CallManager.firstCall) {
                                    CallManager.firstCall = null;
                                } else if (call == CallManager.secondCall) {
                                    CallManager.secondCall = null;
                                }
                                PhoneCallActivity.hasNewCall = false;
                            }
                        }
                    }
                    break;
            }
        }


    };

}

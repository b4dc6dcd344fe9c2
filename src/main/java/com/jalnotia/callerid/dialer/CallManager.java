package com.jalnotia.callerid.dialer;

import android.content.Context;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.VideoProfile;

import com.jalnotia.callerid.service.PhoneCallService;

/**
 * The calls on the phone and what can be done to them. PhoneCallService keeps the calls in the
 * static slots (at most two, plus the conference they were merged into); the call screen and the
 * notification act on them through an instance. Mute and the audio route belong to the service.
 */
public class CallManager {

    public static Call firstCall;
    public static Call secondCall;
    public static Call conferenceCall;

    /** Keeps nothing: the calls stay in the slots, the audio in the service. */
    public CallManager(Context context) {
    }

    /** Lets the screen go; the calls go on. */
    public void release() {
    }

    public void answer() {
        answer(firstCall);
    }

    public void answerSecondCall() {
        answer(secondCall);
    }

    public void hangUpFirstCall() {
        end(firstCall);
    }

    public void hangUpSecondCall() {
        end(secondCall);
    }

    /** The notification's hang-up: ends what the call screen shows, the conference or each call. */
    public void hangUp() {
        if (conferenceCall != null) {
            end(conferenceCall);
        } else {
            end(firstCall);
            end(secondCall);
        }
    }

    /** Ends the call, or the conference member, whose number is the one given. */
    public void hangUpNumber(String number) {
        if (conferenceCall != null) {
            for (Call child : conferenceCall.getChildren()) {
                if (hasNumber(child, number)) {
                    end(child);
                    return;
                }
            }
        }
        if (hasNumber(firstCall, number)) {
            end(firstCall);
        } else if (hasNumber(secondCall, number)) {
            end(secondCall);
        }
    }

    public void endConference() {
        end(conferenceCall);
    }

    public void mute() {
        if (PhoneCallService.getInstance() != null) {
            PhoneCallService.getInstance().setMuted(true);
        }
    }

    public void unmute() {
        if (PhoneCallService.getInstance() != null) {
            PhoneCallService.getInstance().setMuted(false);
        }
    }

    public void speakerOn() {
        if (PhoneCallService.getInstance() != null) {
            PhoneCallService.getInstance().setAudioRoute(CallAudioState.ROUTE_SPEAKER);
        }
    }

    public void speakerOff() {
        if (PhoneCallService.getInstance() != null) {
            PhoneCallService.getInstance().setAudioRoute(CallAudioState.ROUTE_WIRED_OR_EARPIECE);
        }
    }

    /** Turns the speaker off if the phone's audio is on it now, else on. */
    public void toggleSpeaker() {
        PhoneCallService service = PhoneCallService.getInstance();
        if (service == null || service.getCallAudioState() == null) {
            return;
        }
        if (service.getCallAudioState().getRoute() == CallAudioState.ROUTE_SPEAKER) {
            speakerOff();
        } else {
            speakerOn();
        }
    }

    public void hold() {
        if (firstCall != null) {
            firstCall.hold();
        }
    }

    public void unhold() {
        if (firstCall != null) {
            firstCall.unhold();
        }
    }

    public void holdSecondCall() {
        if (secondCall != null) {
            secondCall.hold();
        }
    }

    public void unholdSecondCall() {
        if (secondCall != null) {
            secondCall.unhold();
        }
    }

    public void mergeFromFirstCall() {
        if (firstCall != null && secondCall != null) {
            firstCall.conference(secondCall);
        }
    }

    public void mergeFromSecondCall() {
        if (firstCall != null && secondCall != null) {
            secondCall.conference(firstCall);
        }
    }

    public void playDtmfFirstCall(String key) {
        playDtmf(firstCall, key);
    }

    public void playDtmfSecondCall(String key) {
        playDtmf(secondCall, key);
    }

    public void playDtmfConference(String key) {
        playDtmf(conferenceCall, key);
    }

    private static void answer(Call call) {
        if (call != null) {
            call.answer(VideoProfile.STATE_AUDIO_ONLY);
        }
    }

    /** A ringing call is declined, any other ended. */
    private static void end(Call call) {
        if (call == null) {
            return;
        }
        if (call.getState() == Call.STATE_RINGING) {
            call.reject(false, null);
        } else {
            call.disconnect();
        }
    }

    private static boolean hasNumber(Call call, String number) {
        return call != null && number != null && call.getDetails() != null && call.getDetails().getHandle() != null
                && number.equals(call.getDetails().getHandle().getSchemeSpecificPart());
    }

    private static void playDtmf(Call call, String key) {
        if (call != null && key != null && key.length() > 0) {
            call.playDtmfTone(key.charAt(0));
            call.stopDtmfTone();
        }
    }
}

/*
 * Handles the call notification's two buttons: decline clears and releases the avatar cache, hangs
 * up through a new CallManager and closes the call screen if one is open, while speaker toggles
 * the speakerphone.
 */
package com.jalnotia.callerid.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalnotia.callerid.dialer.CallManager;

import com.jalnotia.callerid.mvc.controller.PhoneCallActivity;
import com.jalnotia.callerid.util.LogUtil;
import com.jalnotia.callerid.util.AvatarCache;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (LogUtil.enabled) {
                LogUtil.log("tony", "action:" + intent.getAction());
            }
            CallManager callManager = new CallManager(context);
            // Calling equals on the constant means a null action matches neither branch and does
            // nothing, instead of throwing.
            if ("com.jalnotia.callerid.DECLINE".equals(intent.getAction())) {
                AvatarCache.clear(context);
                AvatarCache.release(context);
                callManager.hangUp();
                if (PhoneCallActivity.getInstance()!=null){
                    PhoneCallActivity.getInstance().finishAndRemoveTask();
                }
            }
            else if ("com.jalnotia.callerid.SPEAKER".equals(intent.getAction())) {
                callManager.toggleSpeaker();
            }
        } catch (Exception e) {
            // Any failure is only printed, so the broadcast never crashes the app.
            e.printStackTrace();
        }
    }
}

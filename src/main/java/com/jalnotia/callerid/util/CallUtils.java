package com.jalnotia.callerid.util;

import android.content.Context;
import android.telephony.SmsManager;

/**
 * The call screen's text replies.
 */
public class CallUtils {

    /** Sends the text as an SMS; needs SEND_SMS. */
    public static void sendSms(Context context, String number, String text) {
        SmsManager.getDefault().sendTextMessage(number, null, text, null, null);
    }
}

package com.jalnotia.callerid.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.mvc.controller.PhoneCallActivity;
import com.jalnotia.callerid.receiver.NotificationReceiver;

/**
 * The caller the call notification shows: the name and round avatar the call screen found. Each
 * entry cached (re)posts the notification with the actions for that stage of the call: a ringing
 * call can be answered (on the call screen) or declined; an answered or outgoing one hung up or
 * put on the speaker (NotificationReceiver).
 */
public class AvatarCache {

    private static final int NOTIFICATION_ID = 1001;

    private static String name;
    private static Bitmap avatar;

    /** The caller of a ringing call. */
    public static synchronized void cacheIncomingAvatar(Context context, String name, Bitmap avatar) {
        cache(context, name, avatar, true);
    }

    /** The other party of an answered or outgoing call. */
    public static synchronized void cacheOutgoingAvatar(Context context, String name, Bitmap avatar) {
        cache(context, name, avatar, false);
    }

    /** Forgets the caller. */
    public static synchronized void clear(Context context) {
        name = null;
        avatar = null;
    }

    /** Takes the call notification away. */
    public static void release(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID);
    }

    private static void cache(Context context, String newName, Bitmap newAvatar, boolean ringing) {
        name = newName;
        avatar = newAvatar;
        Context app = context.getApplicationContext();
        Intent screen = new Intent(app, PhoneCallActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, "call")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(name == null || name.length() == 0 ? app.getString(R.string.unknow_call) : name)
                .setContentText(app.getString(ringing ? R.string.incoming_call : R.string.call_ongoing))
                .setLargeIcon(avatar)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(app, 0, screen, PendingIntent.FLAG_UPDATE_CURRENT));
        if (ringing) {
            Intent answer = new Intent(screen).putExtra("is_answer", true);
            builder.addAction(0, app.getString(R.string.call_answer),
                    PendingIntent.getActivity(app, 1, answer, PendingIntent.FLAG_UPDATE_CURRENT));
            builder.addAction(0, app.getString(R.string.call_decline), action(app, "com.jalnotia.callerid.DECLINE"));
        } else {
            builder.addAction(0, app.getString(R.string.call_hang_up), action(app, "com.jalnotia.callerid.DECLINE"));
            builder.addAction(0, app.getString(R.string.call_speaker), action(app, "com.jalnotia.callerid.SPEAKER"));
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    private static PendingIntent action(Context app, String action) {
        Intent intent = new Intent(app, NotificationReceiver.class).setAction(action);
        return PendingIntent.getBroadcast(app, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}

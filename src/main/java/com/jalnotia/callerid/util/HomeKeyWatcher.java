/*
 * A receiver reads the reason on the system's close-dialogs broadcast and calls the listener for
 * it; start registers that receiver and stop unregisters it, so the listener hears nothing outside
 * that span.
 */
package com.jalnotia.callerid.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the home key is pressed or held, from the system's close-dialogs
 * broadcast and its reason.
 */
public class HomeKeyWatcher {

    public interface Listener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    private final Context context;
    private Listener listener;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            // Broadcasts without a reason, or arriving before a listener is set, are dropped.
            if (listener == null || reason == null) {
                return;
            }
            // Other reasons call nothing.
            if (reason.equals("homekey")) {
                listener.onHomePressed();
            } else if (reason.equals("recentapps")) {
                listener.onHomeLongPressed();
            }
        }
    };

    public HomeKeyWatcher(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * Unregistering a receiver that start did not register throws, so call stop only after start.
     */
    public void stop() {
        context.unregisterReceiver(receiver);
    }
}

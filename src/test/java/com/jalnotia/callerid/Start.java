package com.jalnotia.callerid;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.IBinder;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telecom.Call;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalnotia.callerid.service.PhoneCallService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.net.URLConnection;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from the manifest's launcher intent, as the home screen would, on a phone as a user
 * has it (a device id, a line number, the system's MIME types, contacts and a call log, the app's
 * permissions allowed), and follows each screen it opens. -Dclicks=id1,id2=text taps the view id1,
 * then types text into id2, and so on; a view is named by its id or its shown text, in the screen
 * or a dialog or popup it shows. The step call:number rings the phone from that number (the in-call
 * service gets the call and opens the call screen), hangup:number ends that call from the caller's
 * side; -Dcall=number rings first. Prints the texts of the last screen and writes it to
 * target/screen.png. Run: mvn -q test -Dtest=Start [-Dcall=...] [-Dclicks=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private static final Deque<Activity> shown = new ArrayDeque<Activity>();
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<Activity, ActivityController<? extends Activity>>();
    private static final TelecomStandIn telecom = new TelecomStandIn();
    private static final Map<String, Call> calls = new HashMap<String, Call>();
    private static PhoneCallService service;

    @Test
    public void start() throws Exception {
        phone(RuntimeEnvironment.getApplication());
        ShadowChoreographer.setPaused(true);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = open(launch);
        settle();
        screen = follow(screen);
        String call = System.getProperty("call", "");
        String clicks = (call.isEmpty() ? "" : "call:" + call + ",") + System.getProperty("clicks", "");
        for (String id : clicks.split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            String[] step = id.trim().split("=", 2);
            String number = step[0].substring(step[0].indexOf(':') + 1);
            if (step[0].startsWith("call:")) {
                System.out.println("incoming call from " + number);
                calls.put(number, telecom.call(number, Call.STATE_RINGING));
                if (service == null) {
                    service = Robolectric.setupService(PhoneCallService.class);
                }
                service.onCallAdded(calls.get(number));
            } else if (step[0].startsWith("hangup:")) {
                System.out.println("the caller " + number + " hangs up");
                telecom.set(calls.get(number), Call.STATE_DISCONNECTED);
            } else if (step.length == 2) {
                System.out.println("type " + step[1] + " into " + step[0]);
                View field = find(screen, step[0]);
                field.requestFocus();
                // Robolectric's activity tells no focus of its own.
                shadowOf(screen).setCurrentFocus(screen.getWindow().getDecorView().findFocus());
                ((TextView) field).setText(step[1]);
            } else {
                System.out.println("tap " + id);
                tap(find(screen, step[0]));
            }
            settle();
            screen = follow(screen);
        }
        System.out.println("== " + screen.getClass().getName());
        for (View window : windows(screen)) {
            for (TextView text : texts(window, new ArrayList<TextView>())) {
                System.out.println("  " + text.getText());
            }
        }
        Bitmap bitmap = draw(screen.getWindow().getDecorView());
        List<View> windows = windows(screen);
        for (int i = windows.indexOf(screen.getWindow().getDecorView()) - 1; i >= 0; i--) {
            int[] at = new int[2];
            windows.get(i).getLocationOnScreen(at);
            // A window is kept inside the screen, as the phone's window manager keeps a popup.
            int x = Math.max(0, Math.min(at[0], bitmap.getWidth() - windows.get(i).getWidth()));
            new Canvas(bitmap).drawBitmap(draw(windows.get(i)), x, at[1], null);
        }
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen written to target/screen.png");
    }

    /**
     * What any phone has: a device id, a line number, the system's MIME types (URLConnection's map
     * is the system's on a phone), a contacts and a call-log provider, and the app's permissions
     * allowed.
     */
    private static void phone(Application app) throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setLine1Number("2025550100");
        URLConnection.setFileNameMap(name -> MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1)));
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(CallLogStandIn.class, CallLog.AUTHORITY);
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /**
     * The windows the screen shows, the one on top first: its dialogs and popups (and theirs), then
     * the screen.
     */
    private static List<View> windows(Activity screen) {
        List<View> windows = new ArrayList<View>();
        Set<IBinder> tokens = new HashSet<IBinder>();
        tokens.add(screen.getWindow().getAttributes().token);
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (tokens.contains(((WindowManager.LayoutParams) window.getLayoutParams()).token)) {
                windows.add(0, window);
                tokens.add(window.getWindowToken());
            }
        }
        return windows;
    }

    /** The view named by its id or its shown text, in the window on top that has it. */
    private static View find(Activity screen, String name) {
        int id = screen.getResources().getIdentifier(name, "id", screen.getPackageName());
        for (View window : windows(screen)) {
            if (id != 0 && window.findViewById(id) != null) {
                return window.findViewById(id);
            }
            for (TextView text : texts(window, new ArrayList<TextView>())) {
                if (text.getText().toString().equalsIgnoreCase(name)) {
                    return text;
                }
            }
        }
        throw new IllegalArgumentException("nothing shown is called " + name);
    }

    /** Taps the view as a finger would: the row of a list it is in, else what takes the tap. */
    private static void tap(View view) {
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.isClickable()) {
                v.performClick();
                return;
            } else if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }

    /**
     * Lets the app's background work and what it posts back run for a moment, and draws the shown
     * windows' frames as a phone does (a pager's scroll ends in a frame).
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            for (View window : shown.isEmpty() ? new ArrayList<View>() : windows(shown.peek())) {
                draw(window);
            }
            Thread.sleep(25);
        }
    }

    private static Bitmap draw(View root) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // A single-task screen that is open gets the intent and comes to the front, as the system does.
        int mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        for (Activity open : shown) {
            if (mode == ActivityInfo.LAUNCH_SINGLE_TASK && type.isInstance(open) && !open.isFinishing()) {
                System.out.println("to the front " + type.getName());
                controllers.get(open).newIntent(intent);
                shown.remove(open);
                settle();
                return open;
            }
        }
        System.out.println("open " + type.getName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        settle();
        return controller.get();
    }

    /**
     * Opens the screens that the shown ones started, and drops the ones that finished; returns
     * the screen on top.
     */
    private static Activity follow(Activity screen) throws Exception {
        if (!shown.contains(screen)) {
            shown.push(screen);
        }
        boolean opened = true;
        while (opened) {
            opened = false;
            for (Activity from : shown.toArray(new Activity[0])) {
                Intent next = shadowOf(from).getNextStartedActivity();
                if (next == null) {
                    continue;
                }
                opened = true;
                if (next.getComponent() == null) {
                    System.out.println("asks the system for " + next);
                } else {
                    shown.push(open(next));
                }
            }
            while (shown.size() > 1 && shown.peek().isFinishing()) {
                shown.pop();
            }
        }
        return shown.peek();
    }

    /** The texts the user sees in the view, in drawing order. */
    private static List<TextView> texts(View view, List<TextView> texts) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }
}

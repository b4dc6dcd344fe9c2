package com.jalnotia.callerid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telecom.Call;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnotia.callerid.service.PhoneCallService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from the manifest's launcher intent, as the home screen would, and follows each
 * screen it opens. -Dclicks=id1,id2=text taps the view id1, then types text into id2, and so on. Prints the texts of the last screen
 * and writes it to target/screen.png. -Dcall=number first rings the phone from that number (the
 * in-call service gets the call and opens the call screen). Run: mvn -q test -Dtest=Start [-Dcall=...] [-Dclicks=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private static final Deque<Activity> shown = new ArrayDeque<Activity>();

    @Test
    public void start() throws Exception {
        ShadowChoreographer.setPaused(true);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = open(launch);
        settle();
        screen = follow(screen);
        String call = System.getProperty("call", "");
        if (!call.isEmpty()) {
            System.out.println("incoming call from " + call);
            Robolectric.setupService(PhoneCallService.class).onCallAdded(new TelecomStandIn().call(call, Call.STATE_RINGING));
            shown.push(open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
            screen = follow(shown.peek());
        }
        String clicks = System.getProperty("clicks", "");
        for (String id : clicks.split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            String[] step = id.trim().split("=", 2);
            int res = screen.getResources().getIdentifier(step[0], "id", screen.getPackageName());
            View view = screen.findViewById(res);
            if (step.length == 2) {
                System.out.println("type " + step[1] + " into " + step[0]);
                ((TextView) view).setText(step[1]);
            } else {
                System.out.println("tap " + id);
                view.performClick();
            }
            settle();
            screen = follow(screen);
        }
        System.out.println("== " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen written to target/screen.png");
    }

    /** Lets the app's background work and what it posts back run for a moment. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
    }

    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("open " + type.getName());
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return screen;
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

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}

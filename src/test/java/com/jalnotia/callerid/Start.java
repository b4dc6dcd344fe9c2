package com.jalnotia.callerid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from the manifest's launcher intent, as the home screen would, and follows each
 * screen it opens. -Dclicks=id1,id2 taps those views in turn. Prints the texts of the last screen
 * and writes it to target/screen.png. Run: mvn -q test -Dtest=Start [-Dclicks=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        ShadowChoreographer.setPaused(true);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = follow(open(launch));
        String clicks = System.getProperty("clicks", "");
        for (String id : clicks.split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            int res = screen.getResources().getIdentifier(id.trim(), "id", screen.getPackageName());
            View view = screen.findViewById(res);
            System.out.println("tap " + id);
            view.performClick();
            ShadowLooper.idleMainLooper();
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

    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("open " + type.getName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the screens that the given one started, and returns the last one still showing. */
    private static Activity follow(Activity screen) throws ClassNotFoundException {
        Activity last = screen;
        Intent next;
        while ((next = shadowOf(last).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                System.out.println("asks the system for " + next);
                continue;
            }
            Activity opened = open(next);
            if (!last.isFinishing()) {
                print(last.getWindow().getDecorView());
            }
            last = opened;
        }
        return last;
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

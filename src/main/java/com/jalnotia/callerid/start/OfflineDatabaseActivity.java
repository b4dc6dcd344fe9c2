/*
 * Shows when the offline caller database was last updated and lets the user start an update with
 * one button. A tap while online starts a spinning icon, disables the button and calls
 * DatabaseUpdater.checkUpdate. On success, the callback shows and stores the current time as the
 * new update date. The "launchapp" intent extra decides whether leaving the screen opens
 * MainActivity or simply finishes.
 */
package com.jalnotia.callerid.start;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.customview.LImageButton;
import com.jalnotia.callerid.offline.update.DatabaseUpdater;
import com.jalnotia.callerid.offline.update.UpdateCallback;
import com.jalnotia.callerid.main.BaseActivity;
import com.jalnotia.callerid.main.EZCallApplication;
import com.jalnotia.callerid.mvc.controller.MainActivity;
import com.jalnotia.callerid.util.AppPrefs;
import com.jalnotia.callerid.util.AppUtils;
import com.jalnotia.callerid.util.DateUtil;
import com.jalnotia.callerid.util.FontUtil;
import com.jalnotia.callerid.util.LogUtil;

public class OfflineDatabaseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the "launchapp" extra in onCreate; when true, both back paths start MainActivity
     * before finishing.
     */
    private boolean launchedFromApp = false;
    private Typeface typeface;
    private Animation circleRotateAnimation;
    private LImageButton backLImageButton;
    private TextView titleTextView;
    private ImageView updateImageView;
    private TextView dateTextView;
    private FrameLayout updateFrameLayout;
    private TextView updateTextView;
    private TextView offlineTipTextView;
    private TextView contentTextView;

    /**
     * Binds the update controls, shows the stored update date and prepares the rotation animation
     * that onClick starts.
     */
    private void initViews() {
        updateImageView = (ImageView) findViewById(R.id.iv_update);
        dateTextView = (TextView) findViewById(R.id.tv_offline_date);
        updateTextView = (TextView) findViewById(R.id.tv_update);
        offlineTipTextView = (TextView) findViewById(R.id.tv_offline_tip);
        contentTextView = (TextView) findViewById(R.id.tv_offline_content);
        updateFrameLayout = (FrameLayout) findViewById(R.id.fl_update);
        updateFrameLayout.setOnClickListener(this);
        dateTextView.setTypeface(typeface);
        updateTextView.setTypeface(typeface);
        offlineTipTextView.setTypeface(typeface);
        contentTextView.setTypeface(typeface);
        long time_update = AppPrefs.getLastUpdateTime(getApplicationContext());
        // A stored time of 0 means no update has been recorded, so the current time is shown
        // instead; nothing is written to preferences here.
        if (time_update == 0) {
            dateTextView.setText((getResources().getString(R.string.lastupdate) + ": " + DateUtil.formatDate(System.currentTimeMillis())));
        } else {
            dateTextView.setText((getResources().getString(R.string.lastupdate) + ": " + DateUtil.formatDate(time_update)));
        }
        // The linear interpolator makes the spinner turn at a steady speed instead of easing in
        // and out.
        circleRotateAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animiation_circle);
        circleRotateAnimation.setInterpolator(new LinearInterpolator());
        circleRotateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_database);
        // For right-to-left locales the whole window is mirrored, and the back icon below is
        // swapped to match.
        if (AppUtils.isRtl(getApplicationContext())) {
            // View.setLayoutDirection exists only from API 17 (JELLY_BEAN_MR1), so older devices
            // skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                getWindow().getDecorView().setLayoutDirection(android.util.LayoutDirection.RTL);
            }
        }
        typeface = FontUtil.getTypeface();
        titleTextView = (TextView) findViewById(R.id.tv_title_about);
        backLImageButton = (LImageButton) findViewById(R.id.header_left_about);
        if (AppUtils.isRtl(getApplicationContext())) {
            backLImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_oppo));
        }
        backLImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (launchedFromApp) {
                    Intent intent = new Intent(OfflineDatabaseActivity.this, MainActivity.class);
                    startActivity(intent);
                }
                finish();

                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        });
        titleTextView.setTypeface(typeface);
        if (getIntent() != null) {
            // Defaults to false when the extra is missing, so the screen then just finishes on
            // back.
            launchedFromApp = getIntent().getBooleanExtra("launchapp", false);
        }
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, returning true; every other key falls through to the default handling.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (launchedFromApp) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
            finish();
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_update:
                // When offline, no animation starts and the button stays enabled; only a toast
                // appears.
                if (AppUtils.isOnline(EZCallApplication.getInstance())) {
                    updateImageView.startAnimation(circleRotateAnimation);
                    // The grey background and setClickable(false) stop a second update from
                    // starting while one is running.
                    updateFrameLayout.setBackgroundResource(R.drawable.bg_rect_record_gray);
                    updateFrameLayout.setClickable(false);
                    DatabaseUpdater.checkUpdate(EZCallApplication.getInstance(), new UpdateCallback() {

                        @Override
                        public void onSuccess() {
                            if (LogUtil.enabled)
                                LogUtil.log("checkupdate", "onSuccess");
                            // The finished icon replaces the spinner image; the spinner's
                            // animation itself is cleared in onEnd.
                            updateImageView.setImageResource(R.drawable.offline_finish);
                            dateTextView.setText((getResources().getString(R.string.lastupdate) + ": " + DateUtil.formatDate(System.currentTimeMillis())));
                            // Stores the same moment that was just shown, so initViews shows this
                            // date on the next visit.
                            AppPrefs.setLastUpdateTime(getApplicationContext(), System.currentTimeMillis());
                        }

                        @Override
                        public void onEnd() {
                            if (LogUtil.enabled)
                                LogUtil.log("checkupdate", "onEnd");
                            // The spinner stops whatever the outcome; only onSuccess shows and
                            // stores a new date.
                            updateImageView.clearAnimation();
                        }
                    });
                } else {
                    Toast.makeText(this, getString(R.string.search_desc), Toast.LENGTH_SHORT).show();
                }
                break;

        }

    }
}

/*
 * Shows a prompt asking the user to grant the draw-over-other-apps permission. The open button
 * logs an analytics event, launches the system overlay-permission screen for this app's package in
 * a new task, and then tries to show an OverlayDialog above it. The open button, the close icon
 * and the back key all finish the activity with the same fade transition. Each resume clears the
 * floating-tip preference.
 */
package com.jalnotia.callerid.mvc.controller;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.dialog.OverlayDialog;
import com.jalnotia.callerid.main.EZCallApplication;
import com.jalnotia.callerid.main.NormalBaseActivity;
import com.jalnotia.callerid.util.AppPrefs;
import com.jalnotia.callerid.util.FontUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * Overlay permission guide activity
 */
public class ShowTipDialogActivityNew extends NormalBaseActivity {

    // UI Components
    private FrameLayout openButtonLayout;
    private TextView titleText;
    private TextView contentText;
    private TextView openButtonText;
    private ImageView closeButton;

    // Utility fields
    private OverlayDialog overlayDialog;
    private Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_tip_dialog_new);

        // The typeface is fetched before initViews because initViews applies it to three text
        // views. In the other order they would get null instead of the custom font.
        typeface = FontUtil.getTypeface();
        initViews();
    }

    /**
     * Initialize UI components and set listeners
     */
    private void initViews() {
        openButtonLayout = (FrameLayout) findViewById(R.id.fl_btn_open);
        titleText        = (TextView) findViewById(R.id.tv_float_title);
        contentText      = (TextView) findViewById(R.id.tv_float_content);
        openButtonText   = (TextView) findViewById(R.id.tv_btn_open);
        closeButton      = (ImageView) findViewById(R.id.iv_close);

        // Apply custom typeface
        titleText.setTypeface(typeface);
        contentText.setTypeface(typeface);
        openButtonText.setTypeface(typeface);

        // Open overlay permission settings
        openButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failure here, such as no activity handling the settings action, skips the
                // dialog. Control still falls through to finish(), so the prompt closes either
                // way.
                try {
                    MobclickAgent.onEvent(getApplicationContext(), "checkPermission_show_open");
                    Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                            Uri.parse("package:" + EZCallApplication.getInstance().getPackageName()));
                    // NEW_TASK lets the settings screen run in its own task, separate from this
                    // activity, which finishes right after.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    // The dialog is shown after settings starts so it opens over that screen. Its
                    // context is the application instance rather than this activity, which is
                    // finished on the next lines.
                    showOverlayDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        });

        // Close activity when clicking close icon
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        });
    }

    /**
     * Show the overlay dialog above the settings screen
     */
    private void showOverlayDialog() {
        try {
            // The window type is set before show() so it applies when the window is added.
            // Exceptions from building or showing are printed and ignored, so a failed dialog
            // never undoes the settings launch.
            overlayDialog = new OverlayDialog(EZCallApplication.getInstance(), R.style.CustomDialog4);
            overlayDialog.getWindow().setType(
                    WindowManager.LayoutParams.TYPE_TOAST);
            overlayDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so once this prompt has appeared the flag stays false even if the
        // user leaves without granting the permission.
        super.onResume();
        // Clear the floating tip preference flag
        AppPrefs.setShowFloatTip(EZCallApplication.getInstance(), false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back, so the default exit is replaced by the same fade the two
        // buttons use.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

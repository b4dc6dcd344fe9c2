package com.jalnotia.callerid.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.jalnotia.callerid.R;

/**
 * Shown above the overlay-permission settings: tells the user to turn on this app's switch.
 */
public class OverlayDialog extends Dialog {

    public OverlayDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_overlay);
        setCanceledOnTouchOutside(true);
    }
}

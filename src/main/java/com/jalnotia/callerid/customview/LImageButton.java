package com.jalnotia.callerid.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The icon buttons of the title bars.
 */
public class LImageButton extends ImageButton {

    public LImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

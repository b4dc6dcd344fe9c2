package com.jalnotia.callerid.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A tappable row of a form: a clickable FrameLayout (its layout gives the touch feedback).
 */
public class LFrameLayout extends FrameLayout {

    public LFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }
}

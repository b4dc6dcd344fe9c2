/*
 * Shows the platform clear drawable at the end while the text is non-empty, rechecked on every
 * text change. A finger lift anywhere right of the text area counts as a tap on it.
 */
package com.jalnotia.callerid.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear icon at its end while it holds text; a tap on the icon empties it.
 */
public class DeletableEditText extends EditText {

    private Drawable clear;

    public DeletableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clear = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel, null);
        int size = (int) getTextSize();
        clear.setBounds(0, 0, size, size);
        showClear();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        showClear();
    }

    private void showClear() {
        // onTextChanged can reach here from the superclass constructor before clear is assigned;
        // the null check skips that call.
        if (clear != null) {
            setCompoundDrawables(null, null, length() > 0 ? clear : null, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && length() > 0
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}

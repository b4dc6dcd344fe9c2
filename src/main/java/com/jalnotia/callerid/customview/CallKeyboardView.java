/*
 * Builds the keypad in code. The constructor lays KEYS out three to a row and adds a last row
 * holding only the delete key. All keys share one StringBuilder, so the view itself holds the
 * typed number. A click appends the key or, for delete, drops the last character, and a long press
 * on delete empties it. After each change, report passes the key and the whole number to the
 * callback, if one is set.
 */
package com.jalnotia.callerid.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnotia.callerid.R;

/**
 * A phone keypad: 1-9, *, 0, # and a delete key. Each key reports itself and the number typed so
 * far; delete reports "del", a long press on it "del_all" (the number is then cleared). Each key
 * carries its key as its tag.
 */
public class CallKeyboardView extends LinearLayout {

    /** Told of every key pressed. */
    public interface KeyCallback {
        /**
         * number is the full text after this key took effect: keys 5, 5, del give "5".
         */
        void onKey(String key, String number);
    }

    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};

    private final StringBuilder number = new StringBuilder();
    private KeyCallback callback;

    public CallKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            // i % 3 == 0 starts a row at indexes 0, 3, 6 and 9, giving rows 1-3, 4-6, 7-9 and *0#.
            if (i % 3 == 0) {
                row = newRow();
            }
            row.addView(newKey(KEYS[i], KEYS[i]));
        }
        // The label comes from resources, but the reported key is always "del", which the click
        // listener and the text-size choice test for.
        TextView delete = newKey(context.getString(R.string.key_delete), "del");
        delete.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                number.setLength(0);
                report("del_all");
                // Returning true consumes the long press, so the click that would delete one
                // character does not also fire.
                return true;
            }
        });
        newRow().addView(delete);
    }

    public void setNumberCallBack(KeyCallback callback) {
        this.callback = callback;
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView newKey(String text, final String key) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTag(key);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(getResources().getColor(R.color.text_light));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, "del".equals(key) ? 16 : 26);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        view.setPadding(0, pad, 0, pad);
        view.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("del".equals(key)) {
                    if (number.length() > 0) {
                        number.setLength(number.length() - 1);
                    }
                } else {
                    number.append(key);
                }
                report(key);
            }
        });
        return view;
    }

    private void report(String key) {
        if (callback != null) {
            callback.onKey(key, number.toString());
        }
    }
}

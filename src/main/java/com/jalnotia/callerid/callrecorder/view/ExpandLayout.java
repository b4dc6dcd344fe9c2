/*
 * Shows or hides the panel by its visibility alone, with no animation. The expanded state is read
 * back from that visibility, so a panel made INVISIBLE elsewhere counts as collapsed.
 */
package com.jalnotia.callerid.callrecorder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A panel that is shown (expanded) or hidden (collapsed).
 */
public class ExpandLayout extends LinearLayout {

    public ExpandLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initExpand(boolean expand) {
        setVisibility(expand ? View.VISIBLE : View.GONE);
    }

    public boolean isExpand() {
        return getVisibility() == View.VISIBLE;
    }

    public void expand() {
        setVisibility(View.VISIBLE);
    }

    public void collapse() {
        // GONE gives up the panel's space in the layout.
        setVisibility(View.GONE);
    }
}

/*
 * Shows a guidance popover inflated from a layout with a text and an image on a transparent
 * background. The constructor configures the window and looks up both child views, which the
 * setters then restyle or resize. show() works as a toggle: it places the popup relative to an
 * anchor view's screen position, or dismisses it if already visible.
 */
package com.jalnotia.callerid.callrecorder.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.callrecorder.util.RecorderUtils;
import com.jalnotia.callerid.main.EZCallApplication;
import com.jalnotia.callerid.util.DisplayUtil;
import com.jalnotia.callerid.util.FontUtil;

public class BubblePopupWindow extends PopupWindow {
    private View conentView;
    private TextView mPopoverTv;

    private ImageView mPopoverIv;

    public BubblePopupWindow(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(
                R.layout.popover_guidance, null);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setContentView(conentView);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        // Color 0 is fully transparent, so only the inflated layout's own drawing is visible.
        this.setBackgroundDrawable(new ColorDrawable(0));

        mPopoverTv = (TextView) conentView.findViewById(R.id.popover_tv);
        mPopoverIv = (ImageView) conentView.findViewById(R.id.popover_iv);

        mPopoverTv.setTypeface(FontUtil.getTypeface());
    }

    public int getMeasureHeight() {
        // Measuring with UNSPECIFIED gives the content's natural height even before the popup has
        // been shown or laid out.
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return getContentView().getMeasuredHeight();
    }

    /**
     * The value is in dp and the image gets 16 dp more than the text, e.g. right = 10 gives the
     * text 10 dp and the image 26 dp, each converted to pixels.
     */
    public void setMarginsPopover(int right) {
        RecorderUtils.setMargins(mPopoverTv, 0, 0, DisplayUtil.dip2px(EZCallApplication.getInstance(), right), 0);
        RecorderUtils.setMargins(mPopoverIv, 0, 0, DisplayUtil.dip2px(EZCallApplication.getInstance(), right + 16), 0);
    }

    /**
     * Replaces the WRAP_CONTENT sizes set in the constructor.
     */
    public void setParam(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    public void setText(String text) {
        mPopoverTv.setText(text);
    }

    public void show(View view) {
        show(view, Gravity.TOP);
    }

    // Toggles the popup: shows it relative to the view, or dismisses it if already showing.
    public void show(View view, int gravity) {

        if (!isShowing()) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int y = location[1];
            int x = location[0];
            switch (gravity) {
                case Gravity.TOP:
                    // The popup's top-left corner lands on the view's top-left corner, not above
                    // the view.
                    showAtLocation(view, Gravity.NO_GRAVITY, x, y);
                    break;
                case Gravity.LEFT:
                    // LEFT and RIGHT use the same position, raised by half the view's height, e.g.
                    // y = 200 and height 40 give y = 180.
                    showAtLocation(view, Gravity.NO_GRAVITY, x, y - view.getHeight() / 2);
                    break;
                case Gravity.RIGHT:
                    showAtLocation(view, Gravity.NO_GRAVITY, x, y - view.getHeight() / 2);
                    break;
                case Gravity.BOTTOM:
                    showAsDropDown(view);
                    break;
                // Any other gravity shows nothing.
                default:
                    break;
            }
        } else {
            this.dismiss();
        }
    }
}

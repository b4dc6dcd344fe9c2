/*
 * Popup that shows up to three tappable text rows from an inflated layout, all set in one shared
 * typeface. The constructor inflates the layout and finds each row's container and text view, so
 * setText and setClickListener can only act on views that already exist. setText fills the rows
 * from an array and hides the second and third rows when the array is too short or holds null
 * there. show works as a toggle: it places the popup next to the parent view when hidden and
 * dismisses it when already showing.
 */
package com.jalnotia.callerid.callrecorder.popwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.util.FontUtil;

public class TextPopupWindow extends PopupWindow{

	private View conentView;
	private Context context;

	interface OnItemClickListener {
	}

	private FrameLayout mPopuwindowLayoutSt;
	private TextView mPopuwindowLayoutStText;
	private FrameLayout mPopuwindowLayoutNd;
	private TextView mPopuwindowLayoutNdText;
	private FrameLayout mPopuwindowLayoutTh;
	private TextView mPopuwindowLayoutThText;
	private View.OnClickListener listener;

	/**
	 * The same listener goes on all three row containers, so a handler has to tell rows apart by
	 * the clicked view.
	 */
	public void setClickListener(View.OnClickListener listener){
		this.listener = listener;

		mPopuwindowLayoutSt.setOnClickListener(listener);
		mPopuwindowLayoutNd.setOnClickListener(listener);
		mPopuwindowLayoutTh.setOnClickListener(listener);
	}



	public void setParam(int width, int height) {
		this.setWidth(width);
		this.setHeight(height);
	}
	public void setText(String[] strings){
		// The array must be non-null with at least one element; a null first entry keeps the first
		// row's inflated text and never hides that row.
		if(strings[0] != null){
			mPopuwindowLayoutStText.setText(strings[0]);
		}
		if(strings.length > 1 && strings[1] != null){
			mPopuwindowLayoutNdText.setText(strings[1]);
		}else{
			// Rows hidden here are never made visible again, so a later call with more strings
			// still leaves them gone.
			mPopuwindowLayoutNd.setVisibility(View.GONE);
		}
		if(strings.length > 2 && strings[2] != null){
			mPopuwindowLayoutThText.setText(strings[2]);
		}else{
			mPopuwindowLayoutTh.setVisibility(View.GONE);
		}
	}

	// 显示窗口
	public void show(View parent) {
		show(parent, Gravity.TOP);
	}

	@SuppressLint("RtlHardcoded")
	public void show(View parent, int gravity) {
		if (!this.isShowing()) {
			int[] location = new int[2];
			parent.getLocationOnScreen(location);
			// A gravity other than these four shows nothing. LEFT and RIGHT raise the popup by
			// half the parent's height: a 100 px parent at y=500 puts it at y=450.
			switch (gravity) {
				case Gravity.LEFT:
					this.showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1] - parent.getHeight() / 2);
					break;
				case Gravity.RIGHT:
					this.showAtLocation(parent, Gravity.NO_GRAVITY, location[0] + parent.getWidth(), location[1] - parent.getHeight() / 2);
					break;
				case Gravity.TOP:
					this.showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1]);
					break;
				case Gravity.BOTTOM:
					this.showAsDropDown(parent);
					break;
			}
		} else {
			this.dismiss();
		}
	}

	public TextPopupWindow(Context context) {
		super();
		this.context = context;
		LayoutInflater inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.popuwindow_layout, null);
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setContentView(conentView);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		// A fully transparent background, so only the inflated layout is visible.
		ColorDrawable dw = new ColorDrawable(0x00);
		this.setBackgroundDrawable(dw);
		Typeface typeFace = FontUtil.getTypeface();

		mPopuwindowLayoutSt = (FrameLayout)conentView.findViewById(R.id.popuwindow_layout_st);
		mPopuwindowLayoutStText = (TextView)conentView.findViewById(R.id.popuwindow_layout_st_text);

		mPopuwindowLayoutNd = (FrameLayout)conentView.findViewById(R.id.popuwindow_layout_nd);
		mPopuwindowLayoutNdText = (TextView)conentView.findViewById(R.id.popuwindow_layout_nd_text);

		mPopuwindowLayoutTh = (FrameLayout)conentView.findViewById(R.id.popuwindow_layout_th);
		mPopuwindowLayoutThText = (TextView)conentView.findViewById(R.id.popuwindow_layout_th_text);
		mPopuwindowLayoutStText.setTypeface(typeFace);
		mPopuwindowLayoutNdText.setTypeface(typeFace);
		mPopuwindowLayoutThText.setTypeface(typeFace);
	}
}

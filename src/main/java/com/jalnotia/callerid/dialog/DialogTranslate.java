/*
 * Shows a titled dialog with cancel and accept buttons. Both buttons forward their clicks to the
 * single listener passed to the constructor, which tells them apart by view id (tv_cancel and
 * tv_accept). The Roboto-Regular font is read from assets once, when the dialog is built, and
 * onCreate applies it to the title and both buttons.
 */
package com.jalnotia.callerid.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import com.jalnotia.callerid.R;
import com.rey.material.widget.TextView;

public class DialogTranslate extends Dialog {


	private final Typeface type_regu;
	private android.widget.TextView title;
	private TextView bt_cancel1;
	private TextView bt_gotit1;
	private View.OnClickListener listener;

	public DialogTranslate(Context context, int theme, View.OnClickListener listener) {
		super(context, theme);
		this.listener = listener;
		type_regu = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the findViewById calls below, which would return null without
		// it.
		setContentView(R.layout.dialog_translate);

		super.onCreate(savedInstanceState);
		bt_cancel1 = (TextView) this
				.findViewById(R.id.tv_cancel);
		bt_cancel1.setOnClickListener(listener);
		
		bt_gotit1 = (TextView) this
				.findViewById(R.id.tv_accept);
		bt_gotit1.setOnClickListener(listener);
		
		title = (android.widget.TextView) findViewById(R.id.title1);
		
		title.setTypeface(type_regu);
		bt_cancel1.setTypeface(type_regu);
		bt_gotit1.setTypeface(type_regu);
		
	}
}

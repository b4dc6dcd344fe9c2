package com.jalnotia.callerid.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.util.FontUtil;

/**
 * Thanks the user for a report.
 */
public class DialogThanks extends Dialog {

	private View.OnClickListener listener;

	/**
	 * One listener serves the close button; it tells them apart by view id.
	 */
	public DialogThanks(Context context, int theme, View.OnClickListener listener) {
		super(context, theme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_thanks);
		super.onCreate(savedInstanceState);
		findViewById(R.id.lb_thanks_close).setOnClickListener(listener);
		((TextView) findViewById(R.id.tv_thanks_text)).setTypeface(FontUtil.getTypeface());
	}
}

package com.jalnotia.callerid.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.util.FontUtil;

/**
 * Asks the user to rate the app, or to send feedback instead.
 */
public class DialogToRate extends Dialog {

	private View.OnClickListener listener;

	/**
	 * One listener serves the close icon, rate and feedback; it tells them apart by view id.
	 */
	public DialogToRate(Context context, int theme, View.OnClickListener listener) {
		super(context, theme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_to_rate);
		super.onCreate(savedInstanceState);
		findViewById(R.id.lb_missed_close).setOnClickListener(listener);
		findViewById(R.id.tv_accept).setOnClickListener(listener);
		findViewById(R.id.tv_cancel).setOnClickListener(listener);
		((TextView) findViewById(R.id.tv_rate_text)).setTypeface(FontUtil.getTypeface());
		((TextView) findViewById(R.id.tv_accept)).setTypeface(FontUtil.getTypeface());
		((TextView) findViewById(R.id.tv_cancel)).setTypeface(FontUtil.getTypeface());
	}
}

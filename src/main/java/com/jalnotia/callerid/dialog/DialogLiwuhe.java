package com.jalnotia.callerid.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.util.FontUtil;

/**
 * The gift box of the missed-call card: a suggested app, opened in the market by its picture or
 * its button.
 */
public class DialogLiwuhe extends Dialog {

	private View.OnClickListener listener;

	/**
	 * One listener serves the picture, the button and the close icon; it tells them apart by view id.
	 */
	public DialogLiwuhe(Context context, int theme, View.OnClickListener listener) {
		super(context, theme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_liwuhe);
		super.onCreate(savedInstanceState);
		findViewById(R.id.go_tv).setOnClickListener(listener);
		findViewById(R.id.big_image).setOnClickListener(listener);
		findViewById(R.id.closeIcon).setOnClickListener(listener);
		((TextView) findViewById(R.id.go_tv)).setTypeface(FontUtil.getTypeface());
		((TextView) findViewById(R.id.tv_liwuhe_text)).setTypeface(FontUtil.getTypeface());
	}
}

/*
 * A themed Dialog whose message TextView is filled in and made visible on demand.
 */
package com.example.aa.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.telvevo.android.yuntv.R;

/**
 * 加载中对话框，布局为R.layout.dialog_progress
 */
public class CustomProgress extends Dialog {

	public CustomProgress(Context context, int theme) {
		super(context, theme);
	}

	public void setMessage(CharSequence message) {
		// When no view with that id is present yet, the message is dropped.
		TextView txt = (TextView) findViewById(R.id.message);
		if (txt != null) {
			txt.setText(message);
			txt.setVisibility(View.VISIBLE);
		}
	}
}

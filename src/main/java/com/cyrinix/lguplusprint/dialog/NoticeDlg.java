package com.cyrinix.lguplusprint.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.cyrinix.lguplusprint.R;

/**
 * A notice shown from its layout, without a title; its confirm button (btn_ok) closes it.
 */
class NoticeDlg extends Dialog {
	NoticeDlg(Context context, int layout) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}

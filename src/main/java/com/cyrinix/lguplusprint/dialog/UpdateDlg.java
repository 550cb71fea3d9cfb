package com.cyrinix.lguplusprint.dialog;

import android.content.Context;
import android.view.View;

/**
 * The forced-update notice: UpdateConfirmDlg whose buttons close it (the caller's dismiss
 * listener then opens the store).
 */
public class UpdateDlg extends UpdateConfirmDlg {
	public UpdateDlg(Context context) {
		super(context);
		View.OnClickListener close = new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		};
		setPositiveListener(close);
		setCancelListener(close);
	}
}

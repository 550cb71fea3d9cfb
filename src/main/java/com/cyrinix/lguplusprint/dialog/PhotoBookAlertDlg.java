package com.cyrinix.lguplusprint.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.cyrinix.lguplusprint.R;

/**
 * Editing guide shown when the photobook editor's pages are ready; the confirm button closes it.
 */
public class PhotoBookAlertDlg extends Dialog {
	public PhotoBookAlertDlg(Activity activity) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_photobook_alert);
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}

package com.cyrinix.lguplusprint.dialog;

import android.app.Activity;

import com.cyrinix.lguplusprint.R;

/**
 * Editing guide shown when the photobook editor's pages are ready; the confirm button closes it.
 */
public class PhotoBookAlertDlg extends NoticeDlg {
	public PhotoBookAlertDlg(Activity activity) {
		super(activity, R.layout.dlg_photobook_alert);
	}
}

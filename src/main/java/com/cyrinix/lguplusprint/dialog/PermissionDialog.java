package com.cyrinix.lguplusprint.dialog;

import android.content.Context;

import com.cyrinix.lguplusprint.R;

/**
 * Explains the permissions the app asks for at first start; the confirm button closes it.
 */
public class PermissionDialog extends NoticeDlg {
	public PermissionDialog(Context context) {
		super(context, R.layout.dlg_permission);
	}
}

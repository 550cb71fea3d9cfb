package com.cyrinix.lguplusprint.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.cyrinix.lguplusprint.R;

/**
 * Explains the permissions the app asks for at first start; the confirm button closes it.
 */
public class PermissionDialog extends Dialog {
	public PermissionDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_permission);
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}

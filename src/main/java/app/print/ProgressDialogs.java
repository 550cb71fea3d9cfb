/*
 * Builds, but does not show, a non-cancellable horizontal progress dialog scaled from 0 to 100. A
 * null title leaves the dialog untitled.
 */
package app.print;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogs {
	public static ProgressDialog buildProgressHorizontalDialog(Context context, String title, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		if (title != null) dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		dialog.setMax(100);
		return dialog;
	}
}

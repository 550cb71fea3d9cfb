/*
 * Helper built on Dialog that mostly creates and shows separate platform dialogs: simple and
 * two-button alerts, list pickers and one reusable indeterminate progress dialog. The list dialogs
 * use the context given to the constructor, while the alert methods use the one passed to each
 * call. Cancelling the progress dialog marks it cancelled, dismisses it and finishes the activity
 * passed to showProgressDialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogHelper extends Dialog {

	protected boolean progressCancelled = false;
	private ProgressDialog progressDialog;

	private Context context;

	public DialogHelper (Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Skips dismissing once the user has cancelled; nothing in this class resets
	 * progressCancelled.
	 */
	public void dismissProgressDialog() {
		if(this.progressDialog != null && !  this.progressCancelled) {

			this.progressDialog.dismiss();
		}
	}



	@Override
	public boolean isShowing() {
		return super.isShowing();
	}

	/**
	 * The OK listener is empty; pressing it only closes the alert.
	 */
	public void showAlertDialog (Context context, int message) {
		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		ab.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}
		});
		ab.setMessage(message);
		ab.show();
	}

	/**
	 * message is an array resource id for the items; a title id of zero or less leaves the dialog
	 * untitled. The shown dialog is returned so the caller can dismiss it.
	 */
	public AlertDialog  showListDialog(int titleId, int message, DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		if(titleId > 0) ab.setTitle(titleId);
		ab.setItems(message, onClickListener);
		AlertDialog d = ab.create();
		d.show();
		return d;
	}

	public void showProgressDialog(final Activity a, CharSequence msg) {
		// Created once and reused, so later calls only change the message and cancel handler.
		if(progressDialog == null) {
			progressDialog = new ProgressDialog(this.context);
			progressDialog.setIndeterminate(true);
		}

		this.progressDialog.setCancelable(true);
		this.progressDialog.setOnCancelListener(new OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				progressCancelled = true;
				dialog.dismiss();
				a.finish();
			}
		});

		this.progressDialog.setMessage(msg);
		this.progressDialog.show();
	}

	/**
	 * Not cancellable by back or outside touch; each button is added only when its listener is
	 * non-null.
	 */
	public void showAlertDialog (Context context, int message, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener no) {
		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		ab.setCancelable(false);
		if(ok != null) {
			ab.setPositiveButton(android.R.string.ok, ok);
		}
		if(no != null) {
			ab.setNegativeButton(android.R.string.cancel, no);
		}

		ab.setMessage(message);
		ab.show();
	}

	public AlertDialog  showListDialog(String title, int message, DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		if(title != null) ab.setTitle(title);
		ab.setItems(message, onClickListener);
		AlertDialog d = ab.create();
		d.show();
		return d;
	}

	public void showAlertDialog (Context context, String message, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener no) {
		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		ab.setCancelable(false);
		if(ok != null) {
			ab.setPositiveButton(android.R.string.ok, ok);
		}
		if(no != null) {
			ab.setNegativeButton(android.R.string.cancel, no);
		}

		ab.setMessage(message);
		ab.show();
	}

	public AlertDialog showListDialog(String title, String[] message, DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		if(title != null) ab.setTitle(title);
		ab.setItems(message, onClickListener);
		AlertDialog d = ab.create();
		d.show();
		return d;
	}
}

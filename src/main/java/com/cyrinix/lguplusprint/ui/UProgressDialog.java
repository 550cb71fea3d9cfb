/*
 * A ProgressDialog that ignores touches outside it and asks for confirmation on back press, with a
 * prompt about cancelling the photo calendar template download. Both constructors call init. The
 * static show overloads hide ProgressDialog's own and chain down to the six-argument form. By
 * default they make the dialog determinate, non-cancelable and without a cancel listener, and they
 * return this subclass.
 */
package com.cyrinix.lguplusprint.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class UProgressDialog extends ProgressDialog {
    public UProgressDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    public UProgressDialog(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Outside touches never close it, so the back key is the only user route to cancelling.
        setCanceledOnTouchOutside(false);
    }

    public static UProgressDialog show(Context context, CharSequence title,
     CharSequence message) {
        return show(context, title, message, false);
     }

    public static UProgressDialog show(Context context, CharSequence title,
     CharSequence message, boolean indeterminate)
     {
        return show(context, title, message, indeterminate, false, null);
     }

    public static UProgressDialog show(Context context, CharSequence title,
     CharSequence message, boolean indeterminate, boolean cancelable)
     {
        return show(context, title, message, indeterminate, cancelable, null);
     }

    public static UProgressDialog show(Context context, CharSequence title,
     CharSequence message, boolean indeterminate,
     boolean cancelable, OnCancelListener cancelListener)
     {
        // The single-argument constructor is used, so dialogs made through show() get the default
        // theme.
        UProgressDialog dialog = new UProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
     }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage("포토달력 템플릿 다운로드를 취소하시겠습니까?")
                .setCancelable(true)
                .setPositiveButton("네",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Runs the standard back handling, which cancels the dialog only
                                // if it was made cancelable.
                                UProgressDialog.super.onBackPressed();
                            }
                        })
                .setNegativeButton("아니요",
                        new DialogInterface.OnClickListener() {
                            // "No" only closes the confirmation and leaves the progress dialog
                            // open.
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
        final AlertDialog alert = builder.create();
        alert.show();
    }
}

/*
 * A horizontal-style progress dialog that uses its own layout, with a message text and a circular
 * progress view that shows progress as a number with a percent sign.
 */
package com.cyrinix.lguplusprint;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

public class CustomProgressDialog extends ProgressDialog {

    private TextView tvMessage;
    private CircleProgressView progressView;
    /**
     * Kept so that a message set before the dialog's views exist is shown when onCreate runs.
     */
    private String message;

    public CustomProgressDialog(Context context) {
        super(context, ProgressDialog.STYLE_HORIZONTAL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dlg_progress_view);

        tvMessage = (TextView) this.findViewById(R.id.message);
        tvMessage.setText(this.message);
        progressView = (CircleProgressView) findViewById(R.id.circleView);

    }

    @Override
    public void setMessage(CharSequence message) {
        // Until onCreate has run, the text view is null and only the stored string changes.
        this.message = message.toString();
        if (tvMessage != null) {
            tvMessage.setText(this.message);
        }
    }

    @Override
    public void setProgress(int nProgress) {
        // progressView is set only in onCreate, so the dialog must have been created first.
        progressView.setText(String.valueOf(nProgress)+"%");
        progressView.setValue(nProgress);
    }
}

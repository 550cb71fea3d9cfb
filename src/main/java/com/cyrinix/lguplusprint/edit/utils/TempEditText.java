/*
 * EditText that catches the Back key before the input method sees it, passes the key-down to the
 * delegate set through setOnKeyPreImeListener, and consumes it; all other keys get the default
 * handling.
 */
package com.cyrinix.lguplusprint.edit.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class TempEditText extends EditText {
    private EditTextKeyDelegate editTextKeyListener;

    public TempEditText(Context context) {
        super(context);
    }

    public TempEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TempEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent e) {
        // Only the key-down is intercepted; the Back key-up falls through to the default handling.
        if (e.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
            	editTextKeyListener.onKeyPreImeListener(keyCode, e);
                // Returning true consumes the event, so the default pre-IME handling of Back is
                // skipped.
                return true;
            }
        }
        return super.onKeyPreIme(keyCode, e);
    }

    public void setOnKeyPreImeListener(EditTextKeyDelegate editTextKeyListener) {
    	this.editTextKeyListener = editTextKeyListener;
    }
    
    public interface EditTextKeyDelegate {
    	void onKeyPreImeListener(int keyCode, KeyEvent e);
    }
}

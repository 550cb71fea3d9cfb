/*
 * Confirmation dialog with OK and close buttons whose click handlers come from the caller.
 * onCreate attaches whatever listeners are stored at that moment, so setPositiveListener and
 * setCancelListener must be called before the dialog is first shown. A listener left unset is
 * attached as null, and its button does nothing. The buttons do not dismiss the dialog themselves,
 * so the supplied listeners must close it when needed.
 */
package com.cyrinix.lguplusprint.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cyrinix.lguplusprint.R;

public class UpdateConfirmDlg extends Dialog {

    /**
     * Kept until onCreate binds it to btn_ok; setting it afterward does not reach the button.
     */
    private View.OnClickListener positiveListener;
    private View.OnClickListener cancelListener;

    public UpdateConfirmDlg(Context context) {
        super(context);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //타이틀바 없애기
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //window 배경 기본색
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //window를 full 사이즈로 확장
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(lpWindow.flags, lpWindow.flags);
        setContentView(R.layout.dlg_update_confirm);
        // Binding happens here, once, using the fields as they are at this point.
        findViewById(R.id.btn_ok).setOnClickListener(positiveListener);
        findViewById(R.id.btn_close).setOnClickListener(cancelListener);
        InitView();
    }

    public void setPositiveListener(View.OnClickListener clickListener) {
        this.positiveListener = clickListener;
    }

    public void setCancelListener(View.OnClickListener clickListener) {
        this.cancelListener = clickListener;
    }
    
    private void InitView() {
    }
}

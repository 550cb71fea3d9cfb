/*
 * Full-screen dialog over a translucent dark backdrop with two buttons, each of which closes it.
 * The public flag goToSavebox tells the caller which one was picked. It is true only if the save
 * box button was pressed, and stays false after the OK button or a back-key close.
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

public class SaveboxDlg extends Dialog {
    Context mContext;
    /**
     * Starts false. Only the save box button sets it, just before dismiss, so the value is already
     * in place when the dialog closes.
     */
    public boolean goToSavebox = false;
    public SaveboxDlg(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //타이틀바 없애기
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //window 배경 기본색
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#77000000")));
        //window를 full 사이즈로 확장
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(lpWindow.flags, lpWindow.flags);
        setContentView(R.layout.dlg_savebox);

        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        findViewById(R.id.btnSaveBox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToSavebox = true;
                dismiss();
            }
        });
    }
}

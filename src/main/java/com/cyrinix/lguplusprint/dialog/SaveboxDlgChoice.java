/*
 * Full-screen choice dialog with three buttons, each of which records a type code and closes the
 * dialog. The caller reads the public type field after dismissal to learn which was pressed: 1 for
 * save box, 2 for confirm, 3 for order. If the dialog is closed another way, type keeps its
 * earlier value, which is 0 for a new dialog.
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
import android.widget.TextView;

import com.cyrinix.lguplusprint.R;

public class SaveboxDlgChoice extends Dialog implements View.OnClickListener {

    private TextView btnConfirm;
    private TextView btnSaveBox;
    private TextView btnOrder;

    public static final int TYPE_SAVEBOX = 1;
    public static final int TYPE_CONFIRM = 2;
    public static final int TYPE_ORDER = 3;
    /**
     * Holds one of the TYPE_ constants after a button press; the int default of 0 means no button
     * was chosen.
     */
    public int type;

    Context mContext;
    public SaveboxDlgChoice(Context context) {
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
        setContentView(R.layout.dlg_savebox_choice);

        btnConfirm = (TextView) findViewById(R.id.btnConfirm);
        btnSaveBox = (TextView) findViewById(R.id.btnSaveBox);
        btnOrder = (TextView) findViewById(R.id.btnOrder);

        btnConfirm.setOnClickListener(this);
        btnSaveBox.setOnClickListener(this);
        btnOrder.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // An id that matches none of the cases leaves type unchanged but still dismisses.
        switch(v.getId()) {
            case R.id.btnSaveBox :
                type = TYPE_SAVEBOX;
                break;
            case R.id.btnConfirm :
                type = TYPE_CONFIRM;
                break;
            case R.id.btnOrder :
                type = TYPE_ORDER;
                break;
        }
        // Dismisses after type is set, so the choice is already recorded when the dialog closes.
        dismiss();
    }
}

/*
 * Alert dialog with a title, two memo lines and OK and Cancel buttons, reporting the choice
 * through m_bResult: true after OK, false after Cancel. setShowNoBtn can hide the Cancel side and
 * give OK a single-button background. Its value is read only once, while the content is built in
 * onCreate, so it must be called before the dialog is first shown. The free-message text view is
 * hidden in every case.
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

public class UboxAlertDlg extends Dialog {
    /**
     * Only the OK button sets this true; Cancel sets it false.
     */
    public boolean m_bResult = false;
    String m_strTitle;
    String m_strMemo1;
    String m_strMemo2;
	/**
	 * Read by InitView during onCreate, so changing it after the first show does not alter the
	 * layout.
	 */
	public boolean m_bShow = true;

    boolean isVisibleLteFree = false;

    public UboxAlertDlg(Context context, String strTitle, String strMemo1, String strMemo2) {
        super(context);
        m_strTitle = strTitle;
        m_strMemo1 = strMemo1;
        m_strMemo2 = strMemo2;
    }

    public UboxAlertDlg(Context context, String strTitle, String strMemo1, String strMemo2, boolean isVisibleLteFree) {
        super(context);
        m_strTitle = strTitle;
        m_strMemo1 = strMemo1;
        m_strMemo2 = strMemo2;
        this.isVisibleLteFree = isVisibleLteFree;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(lpWindow.flags, lpWindow.flags);
        setContentView(R.layout.dlg_ubox_alert);
        InitView();

        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                m_bResult = true;
                dismiss();
            }
        });
        
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                m_bResult = false;
                dismiss();
            }
        });
    }

	public void setShowNoBtn(boolean bShow) {
		m_bShow = bShow;
	}
    
    private void InitView() {
        ((TextView)findViewById(R.id.txtAlertTitle)).setText(m_strTitle); 
        ((TextView)findViewById(R.id.txtAlertMemo1)).setText(m_strMemo1);
        ((TextView)findViewById(R.id.txtAlertMemo2)).setText(m_strMemo2);

		// With the cancel side gone, OK gets the btn_update_ok background.
		if (!m_bShow) {
			findViewById(R.id.btn_right_layout).setVisibility(View.GONE);
			findViewById(R.id.btnOk).setBackgroundResource(R.drawable.btn_update_ok);
		}

        // Hidden in every case.
        findViewById(R.id.tvFreeMessage).setVisibility(View.GONE);
    }
}

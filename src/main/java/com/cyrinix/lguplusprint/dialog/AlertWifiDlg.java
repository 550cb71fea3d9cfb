/*
 * Asks for confirmation with a message from a string resource, optionally parsed as HTML, in one
 * of two layouts chosen by m_bRestrict. OK stores the check box in the shared preferences under
 * noshow_wifi_alert and sets m_bResult true. Cancel and the close button both set it false without
 * touching the preference.
 */
package com.cyrinix.lguplusprint.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.R;

public class AlertWifiDlg extends Dialog {
	private Context m_context = null;
	
	CheckBox m_chkNoShow;
	
	private int m_nStringResId = 0;
	private boolean isContentHtml = false;
	private boolean isVisibleLteFree = false;
	
	public boolean m_bResult = false;
	public boolean m_bRestrict = false; //기본은 false , 조건적으로 너비를 변경하기위함 
	
	public AlertWifiDlg(Context context, int nStringResId, boolean isContentHtml, boolean isVisibleLteFree)
	{
		super(context);
		m_context = context;
		
		m_nStringResId = nStringResId;
		this.isContentHtml = isContentHtml;
		this.isVisibleLteFree = isVisibleLteFree;
	}
	
	/**
	 * This five-argument form sets m_bRestrict, and isVisibleLteFree keeps its false default.
	 */
	public AlertWifiDlg(Context context, int nStringResId, boolean isContentHtml, boolean isVisibleLteFree, boolean restrictWidth)
	{
		super(context);
		m_context = context;
		
		m_nStringResId = nStringResId;
		this.isContentHtml = isContentHtml;
		this.m_bRestrict = restrictWidth;

	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // The layout is chosen before InitView, which looks up its views, so both layouts need the
        // same view ids, including btn_close and tvFreeMessage.
        if(m_bRestrict){
        	setContentView(R.layout.dlg_alert_wifi_width);
        }else{
            setContentView(R.layout.dlg_alert_wifi);
        }
        
        InitView();  
	}
	
	private void InitView()
	{
		m_chkNoShow = (CheckBox)findViewById(R.id.chkNotShow);

		// An id of 0 or less keeps the layout's own message. HTML content is read as a string
		// first, because Html.fromHtml takes text rather than a resource id.
		if (m_nStringResId > 0)
		{
			if (isContentHtml) {
				String strText = m_context.getResources().getString(m_nStringResId);
				((TextView)findViewById(R.id.txtMessage)).setText(Html.fromHtml(strText));	
			}
			else {
				((TextView)findViewById(R.id.txtMessage)).setText(m_nStringResId);
			}
		}
		
		findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				boolean bNoMoreShow = m_chkNoShow.isChecked();
				SharedPreferences settings = m_context.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// Writing false as well as true lets an unchecked OK clear an earlier opt-out;
				// commit finishes the write before dismiss.
				editor.putBoolean("noshow_wifi_alert", bNoMoreShow);
				editor.commit();
				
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
		
		// The close button counts as a refusal, the same as Cancel.
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_bResult = false;
				dismiss();
			}
		});
		
		findViewById(R.id.tvFreeMessage).setVisibility(View.GONE);
	}
}

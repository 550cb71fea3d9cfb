/*
 * Shows a message from a string resource, optionally parsed as HTML, with OK, Cancel and a check
 * box. OK saves the check box under the preference key noshow_wifi_alert and sets m_bResult true;
 * Cancel only sets it false.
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

public class AlertOrderDlg extends Dialog {
	private Context m_context = null;
	
	CheckBox m_chkNoShow;
	
	private int m_nStringResId = 0;
	private boolean isContentHtml = false;
	private boolean isVisibleLteFree = false;
	
	public boolean m_bResult = false;
	
	
	public AlertOrderDlg(Context context, int nStringResId, boolean isContentHtml, boolean isVisibleLteFree)
	{
		super(context);
		m_context = context;
		
		m_nStringResId = nStringResId;
		this.isContentHtml = isContentHtml;
		this.isVisibleLteFree = isVisibleLteFree;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dlg_alert_wifi);
        
        InitView();  
	}
	
	private void InitView()
	{
		m_chkNoShow = (CheckBox)findViewById(R.id.chkNotShow);

		// A resource id of 0 or less keeps the message the layout defines. With isContentHtml the
		// raw string is parsed by Html.fromHtml, so tags in it become styling rather than literal
		// text.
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
				// commit writes synchronously, so the stored flag is in place before dismiss runs;
				// an unchecked box is written too, turning a saved true back to false.
				SharedPreferences settings = m_context.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("noshow_wifi_alert", bNoMoreShow);
				editor.commit();
				
				m_bResult = true;
				dismiss();
			}
		});
		
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel leaves the stored preference unchanged.
				m_bResult = false;
				dismiss();
			}
		});
		
		// Hidden whatever isVisibleLteFree holds.
		findViewById(R.id.tvFreeMessage).setVisibility(View.GONE);
	}
}

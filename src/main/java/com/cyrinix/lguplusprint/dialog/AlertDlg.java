/*
 * Shows a modal message with up to two buttons and an optional "do not show again" check box,
 * built from either resource ids or strings. The constructor chosen sets m_bResIdType, and
 * onCreate uses it to pick InitView or InitViewStr; both fill the same layout, hide absent parts
 * and wire the buttons. Callers read m_bResult and m_bNoMoreShow after dismissal: the left button
 * sets m_bResult true and copies the check box, and the right button sets it false. The back key
 * is ignored, so only a button closes the dialog.
 */
package com.cyrinix.lguplusprint.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrinix.lguplusprint.R;

public class AlertDlg extends Dialog {
	private Context m_context = null;
	
	private CheckBox m_chkNoShow;
	
	private int m_nTitleResId = 0;
	private int m_nContentResId = 0;
	private int m_nLeftButtonResId = 0;
	private int m_nRightButtonResId = 0;
	private boolean isVisibleLteFree = false;
	
	private String m_strTitle = "";
	private String m_strContent = "";
	private String m_strLeftButton = "";
	private String m_strRightButton = "";
	
	/**
	 * Stays false unless the left button closes the dialog, so a dialog dismissed in any other way
	 * reads as a refusal.
	 */
	public boolean m_bResult = false;
	/**
	 * Set only by the left button, from the check box state at that moment.
	 */
	public boolean m_bNoMoreShow = false;
	
	/**
	 * 일반적인 ResId타입으로 쓰기 위한 flag
	 */
	private boolean m_bResIdType = true;
	
	/**
	 * check 보임 or 안보임 처리
	 */
	private boolean m_bCheckVisible;

	/**
	 * ResID Constructor
	 * @param context
	 * @param nTitleResId
	 * @param nContentResId
	 * @param nLeftButtonResId
	 * @param nRightButtonResId
	 */
	public AlertDlg(Context context, int nTitleResId, int nContentResId, int nLeftButtonResId, int nRightButtonResId, boolean bCheckVisible)
	{
		super(context);
		m_context = context;
		
		m_context = null;
		
		m_nTitleResId = nTitleResId;
		m_nContentResId = nContentResId;
		m_nLeftButtonResId = nLeftButtonResId;
		m_nRightButtonResId = nRightButtonResId;
		m_bCheckVisible = bCheckVisible;
	}
	
	/**
	 * Default Constructor
	 * @param context
	 * @param nTitleResId
	 * @param nContentResId
	 * @param nLeftButtonResId
	 * @param nRightButtonResId
	 * @param bCheckVisible
	 * @param isVisibleLteFree
	 */
	public AlertDlg(Context context, int nTitleResId, int nContentResId, int nLeftButtonResId, int nRightButtonResId, boolean bCheckVisible, boolean isVisibleLteFree)
	{
		super(context);
		m_context = context;
		
		m_context = null;
		
		m_nTitleResId = nTitleResId;
		m_nContentResId = nContentResId;
		m_nLeftButtonResId = nLeftButtonResId;
		m_nRightButtonResId = nRightButtonResId;
		m_bCheckVisible = bCheckVisible;
		// The only constructor that records isVisibleLteFree; the other two leave it false.
		this.isVisibleLteFree = isVisibleLteFree;
	}
	
	/**
	 * String Constructor
	 * @param context
	 * @param strTitle
	 * @param strContent
	 * @param strLeftButton
	 * @param strRightButton
	 */
	public AlertDlg(Context context, String strTitle, String strContent, String strLeftButton, String strRightButton, boolean bCheckVisible)
	{
		super(context);
		m_context = context;
		
		m_context = null;
		
		m_strTitle = strTitle;
		m_strContent = strContent;
		m_strLeftButton = strLeftButton;
		m_strRightButton = strRightButton;
		m_bCheckVisible = bCheckVisible;
		
		// Without this, onCreate would treat the dialog as resource-based, and with every id at 0
		// it would show neither text nor buttons.
		m_bResIdType = false;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features can only be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dlg_alert);
        
        if (m_bResIdType)
        {
        	InitView();	
        }
        else
        {
        	InitViewStr();
        }
	}
	
	/**
	 * Does nothing, so the back key neither dismisses the dialog nor changes m_bResult.
	 */
	@Override
	public void onBackPressed() {
	};
	
	
	// 레이아웃 수 줄이기 위해 m_nLeftButtonResId == -1인 경우 왼쪽 버튼 없음
	// m_nRightButtonResId == -1인 경우 오른쪽 버튼 없음
	private void InitView()
	{
		// Ids are tested with > 0, so 0 as well as -1 hides a button and leaves the title or
		// content as the layout defines it.
		m_chkNoShow = (CheckBox)findViewById(R.id.chkNotShow);

		if (m_nTitleResId > 0)
			((TextView)findViewById(R.id.tvTitle)).setText(m_nTitleResId);
		if (m_nContentResId > 0)
			((TextView)findViewById(R.id.tvContent)).setText(m_nContentResId);
		
		// 왼쪽 버튼
		if (m_nLeftButtonResId > 0)
		{
			((LinearLayout)findViewById(R.id.liBtnLeft)).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.btnLeft)).setText(m_nLeftButtonResId);
		}
		// left button이 없는 경우 미표시
		else
		{
			((LinearLayout)findViewById(R.id.liBtnLeft)).setVisibility(View.GONE);
			((Button)findViewById(R.id.btnLeft)).setVisibility(View.GONE);
		}
		

		// 오른쪽 버튼
		if (m_nRightButtonResId > 0)
		{
			((LinearLayout)findViewById(R.id.liBtnRight)).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.btnRight)).setText(m_nRightButtonResId);
		}
		else
		{
			((LinearLayout)findViewById(R.id.liBtnRight)).setVisibility(View.GONE);
			((Button)findViewById(R.id.btnRight)).setVisibility(View.GONE);
		}
		
		// 다시보지 않음 체크 컨트롤
		if (m_bCheckVisible)
			((LinearLayout)findViewById(R.id.liCheck)).setVisibility(View.VISIBLE);
		else
			((LinearLayout)findViewById(R.id.liCheck)).setVisibility(View.GONE);
		
		
		findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the left button reads the check box; after the right button, m_bNoMoreShow
				// keeps its earlier value, which is false for a new dialog.
				m_bNoMoreShow = m_chkNoShow.isChecked();
				
				m_bResult = true;
				dismiss();
			}
		});
		findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_bResult = false;
				dismiss();
			}
		});
		
		// The free-data message is always hidden here, whatever isVisibleLteFree holds.
		findViewById(R.id.tvFreeMessage).setVisibility(View.GONE);	
	}
	
	private void InitViewStr()
	{
		// Tests for null instead of ids. An empty string, the field default, still shows its
		// button with no label, while null hides it; a null title or content leaves the layout's
		// text.
		m_chkNoShow = (CheckBox)findViewById(R.id.chkNotShow);

		if (m_strTitle != null)
			((TextView)findViewById(R.id.tvTitle)).setText(m_strTitle);
			
		if (m_strContent != null)
			((TextView)findViewById(R.id.tvContent)).setText(m_strContent);
		
		// 왼쪽 버튼
		if (m_strLeftButton != null)
		{
			((LinearLayout)findViewById(R.id.liBtnLeft)).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.btnLeft)).setText(m_strLeftButton);	
		}
		else
		{
			((LinearLayout)findViewById(R.id.liBtnLeft)).setVisibility(View.GONE);
			((Button)findViewById(R.id.btnLeft)).setVisibility(View.GONE);
		}

		// 오른쪽 버튼
		if (m_strRightButton != null)
		{
			((LinearLayout)findViewById(R.id.liBtnRight)).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.btnRight)).setText(m_strRightButton);
		}
		else
		{
			((LinearLayout)findViewById(R.id.liBtnRight)).setVisibility(View.GONE);
			((Button)findViewById(R.id.btnRight)).setVisibility(View.GONE);
		}
		
		// 다시보지 않음 체크 컨트롤
		if (m_bCheckVisible)
			((LinearLayout)findViewById(R.id.liCheck)).setVisibility(View.VISIBLE);
		else
			((LinearLayout)findViewById(R.id.liCheck)).setVisibility(View.GONE);
		
		
		findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same contract as InitView: the left button means true and records the check box,
				// the right button means false.
				m_bNoMoreShow = m_chkNoShow.isChecked();
				
				m_bResult = true;
				dismiss();
			}
		});
		findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_bResult = false;
				dismiss();
			}
		});
		findViewById(R.id.tvFreeMessage).setVisibility(View.GONE);
	}
}

/*
 * Shows a confirmation dialog whose title, body and two button labels come from string resource
 * ids passed to the constructor. An optional checkbox row can also be shown. InitView applies only
 * ids above zero, and a zero button id hides that button entirely. The caller reads m_bResult and
 * m_bNoMoreShow after the dialog is dismissed.
 */
package com.cyrinix.lguplusprint.flipbook.photo.dialog;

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

public class AlertDlg extends Dialog
{
	private Context m_context   = null;

	/**
	 * Stays false whenever the dialog is closed by anything other than the left button.
	 */
	public boolean  m_bResult   = false;

	/**
	 * Set only from the left button's handler. If the right button closes the dialog, it keeps its
	 * previous value.
	 */
	public boolean  m_bNoMoreShow = false;

	private int m_nTitleResId = 0;
	private int m_nContentResId = 0;
	private int m_nLeftButtonResId = 0;
	private int m_nRightButtonResId = 0;

	private CheckBox m_chkNoShow;

	private boolean m_bCheckVisible;

	/**
	 * Pass 0 for any resource id to leave that text at the layout default, or, for a button, to
	 * hide it.
	 */
	public AlertDlg( Context context, int nTitleResId, int nContentResId, int nLeftButtonResId, int nRightButtonResId, boolean bCheckVisible )
	{
		super( context );

		m_context   = context;

		m_context = null;
		m_nTitleResId      = nTitleResId;
		m_nContentResId    = nContentResId;
		m_nLeftButtonResId = nLeftButtonResId;
		m_nRightButtonResId  = nRightButtonResId;
		m_bCheckVisible = bCheckVisible;
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN
				, WindowManager.LayoutParams.FLAG_FULLSCREEN );
		setContentView( R.layout.dlg_alert );

		InitView();
	}

	private void InitView()
	{
		// The checkbox is looked up even when its row is hidden, because the left button reads its
		// state either way.
		m_chkNoShow = ( CheckBox )findViewById( R.id.chkNotShow );

		// A zero id leaves the layout's own text in place. Resource ids are positive, so this
		// check separates a set id from an unset one.
		if( m_nTitleResId > 0 )
		{
			( (TextView) findViewById(R.id.tvTitle) ).setText( m_nTitleResId );
		}

		if( m_nContentResId > 0 )
		{
			( (TextView) findViewById(R.id.tvContent) ).setText( m_nContentResId );
		}

		// Both the wrapper and the button are hidden, so an unused side takes up no space.
		if( m_nLeftButtonResId > 0 )
		{
			( (LinearLayout)findViewById(R.id.liBtnLeft) ).setVisibility( View.VISIBLE );
			( (Button)findViewById(R.id.btnLeft) ).setText( m_nLeftButtonResId );
		}else{
			( (LinearLayout)findViewById(R.id.liBtnLeft) ).setVisibility( View.GONE );
			( (Button)findViewById(R.id.btnLeft) ).setVisibility( View.GONE );
		}

		if( m_nRightButtonResId > 0 )
		{
			( (LinearLayout)findViewById(R.id.liBtnRight) ).setVisibility( View.VISIBLE );
			( (Button)findViewById(R.id.btnRight) ).setText( m_nRightButtonResId );
		}else{
			( (LinearLayout)findViewById(R.id.liBtnRight) ).setVisibility( View.GONE );
			( (Button)findViewById(R.id.btnRight) ).setVisibility( View.GONE );
		}

		// bCheckVisible only toggles the row's visibility. The checkbox state is still read on the
		// left button.
		if( m_bCheckVisible == true ){
			( (LinearLayout)findViewById(R.id.liCheck) ).setVisibility( View.VISIBLE );
		}else{
			( (LinearLayout)findViewById(R.id.liCheck) ).setVisibility( View.GONE );
		}

		// The left button reports true and the right button reports false. Read m_bResult after
		// dismissal; m_bNoMoreShow holds the checkbox state when the left button is pressed.
		findViewById( R.id.btnLeft ).setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v)
			{
				m_bNoMoreShow = m_chkNoShow.isChecked();

				m_bResult = true;
				dismiss();
			}
		});

		findViewById( R.id.btnRight ).setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v)
			{
				// m_bNoMoreShow is left untouched here.
				m_bResult = false;
				dismiss();
			}
		});
	}
}

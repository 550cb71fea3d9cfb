/*
 * Shows a name entry dialog with a fixed title, prefilled with the current name when one is given.
 * OK stores the raw field text in m_strNewName and sets m_bResult to true only when that text is
 * not blank. Cancel sets m_bResult to false. Both buttons hide the keyboard before dismissing. A
 * delayed handler message opens the keyboard 200 ms after creation.
 */
package com.cyrinix.lguplusprint.flipbook.photo.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrinix.lguplusprint.R;

public class AlbumRenameDlg extends Dialog
{
	private Context m_context   = null;

	ProgressDialog  m_dlgWait   = null;
	public boolean  m_bResult   = false;
	private EditText m_editInput;
	public String m_strNewName;
	
	String m_strOldName;

	public AlbumRenameDlg( Context context, String strName )
	{
		super( context );

		m_context    = context;
		m_strOldName = strName;
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// The feature request must come before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN
				, WindowManager.LayoutParams.FLAG_FULLSCREEN );
		setContentView(R.layout.dlg_album_name_input);

		InitView();

		findViewById( R.id.btnOk ).setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v)
			{
				m_strNewName = m_editInput.getText().toString();
                // Blank or whitespace-only names show a toast and return without dismissing.
                // m_bResult therefore stays false until a valid name is accepted, and Cancel also
                // leaves it false.
                if( m_strNewName.trim().length() < 1 )
                {
                	Toast.makeText( m_context, "이름을 입력하세요.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Any exception while hiding the keyboard is swallowed, so closing still proceeds.
                try
				{
					InputMethodManager manager = ( InputMethodManager )m_context.getSystemService( Context.INPUT_METHOD_SERVICE );
					manager.hideSoftInputFromWindow( m_editInput.getWindowToken(), 0 );
				}catch( Exception e )
				{
					
				}
				m_bResult = true;
				dismiss();
			}
		});

		findViewById( R.id.btnCancel ).setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v)
			{
				try
				{
					InputMethodManager manager = ( InputMethodManager )m_context.getSystemService( Context.INPUT_METHOD_SERVICE );
					manager.hideSoftInputFromWindow( m_editInput.getWindowToken(), 0 );
				}catch( Exception e )
				{
					
				}
				m_bResult = false;
				dismiss();
			}
		});
		
		// The message code 0 carries no meaning. handleMessage ignores it and only shows the
		// keyboard.
		mHander.sendEmptyMessageDelayed( 0, 200 );

	}

	// Opens the soft keyboard shortly after the dialog is shown
	private Handler mHander = new Handler(){
		// Forces the keyboard open for the input field, which it finds by id.
		public void handleMessage(Message msg){
			EditText et = (EditText) findViewById(R.id.editInput);
			InputMethodManager mgr = (InputMethodManager)m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.showSoftInput(et, InputMethodManager.SHOW_FORCED);
		}
	};

	private void InitView()
	{
		m_editInput = ( EditText )findViewById( R.id.editInput );
		// A null name shows a hint in an empty field. Otherwise the field is prefilled, and all of
		// its text is selected on focus so that typing replaces it.
		if( m_strOldName == null )
		{
			((TextView)findViewById( R.id.txtInputTitle )).setText( "포토북명을 입력하세요.");
			((EditText)findViewById( R.id.editInput )).setHint("포토북명");
		}
		else
		{
			((TextView)findViewById( R.id.txtInputTitle )).setText( "포토북명을 입력하세요.");
			((EditText)findViewById( R.id.editInput )).setText( m_strOldName );
			((EditText)findViewById( R.id.editInput )).setSelectAllOnFocus(true);
		}
	}
}

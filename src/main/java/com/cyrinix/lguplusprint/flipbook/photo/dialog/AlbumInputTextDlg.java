/*
 * Shows a text entry dialog that is prefilled with a given string and titled either for entering
 * or for changing text. The caller reads m_bResult and m_strNewName once the dialog is dismissed.
 * OK sets the result to true only for non-blank text, and Cancel sets it to false. A handler
 * message sent at creation opens the soft keyboard 200 ms later.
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

public class AlbumInputTextDlg extends Dialog
{
	private Context m_context   = null;

	ProgressDialog  m_dlgWait   = null;
	public boolean  m_bResult   = false;
	private EditText m_editInput;
	public String m_strNewName;
	/**
	 * TYPE_NEW selects the entry title. Any other value, such as TYPE_CHANGE, selects the change
	 * title.
	 */
	private int type = TYPE_NEW;
	public static final int TYPE_NEW = 0;

	public static final int TYPE_CHANGE = 1;
	
	String m_strOldName;

	public AlbumInputTextDlg( Context context, String strName, int type )
	{
		super( context );

		m_context    = context;
		m_strOldName = strName;
		this.type = type;
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN
				, WindowManager.LayoutParams.FLAG_FULLSCREEN );
		setContentView(R.layout.dlg_ubox_input);

		InitView();

		findViewById( R.id.btnOk ).setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v)
			{
				m_strNewName = m_editInput.getText().toString();
                // Whitespace-only input is rejected with a toast and the dialog stays open.
                // Accepted text is stored untrimmed, so "  a " is kept as is.
                if( m_strNewName.trim().length() < 1 )
                {
                	Toast.makeText( m_context, "텍스트 입력하세요.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Any failure while hiding the keyboard is ignored, so the result is still
                // recorded and the dialog still closes.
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
		
		// The message code 0 carries no meaning. handleMessage only requests the keyboard, 200 ms
		// from now.
		mHander.sendEmptyMessageDelayed( 0, 200 );

	}

	
	@SuppressWarnings("deprecation")
	private void InitView()
	{
		m_editInput = ( EditText )findViewById( R.id.editInput );
		// A null name is normalised to an empty string, so the field starts blank.
		if( m_strOldName == null )
			m_strOldName = "";
		if( type == TYPE_NEW)
			((TextView)findViewById( R.id.txtInputTitle )).setText( "텍스트 입력");
		else
			((TextView)findViewById( R.id.txtInputTitle )).setText( "텍스트 변경");
			
		((EditText)findViewById( R.id.editInput )).setText( m_strOldName );
		((EditText)findViewById( R.id.editInput )).setSelectAllOnFocus(true);
		// The alert line is forced visible and filled with a fixed notice string resource.
		findViewById( R.id.txtAlert ).setVisibility( View.VISIBLE );
		((TextView)findViewById( R.id.txtAlert )).setText( R.string.notice_cannot_input_above_15 );
	}

	// Opens the soft keyboard shortly after the dialog is shown
	private Handler mHander = new Handler(){
		// Looks up the input field again by id and forces the keyboard open with SHOW_FORCED.
		public void handleMessage(Message msg){
			EditText et = (EditText) findViewById(R.id.editInput);
			InputMethodManager mgr = (InputMethodManager)m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.showSoftInput(et, InputMethodManager.SHOW_FORCED);
		}
	};
	
}

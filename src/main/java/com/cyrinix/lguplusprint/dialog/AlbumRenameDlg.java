package com.cyrinix.lguplusprint.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.R;

/**
 * Name input dialog. The caller reads m_bResult, and m_strNewName when the result is true, after
 * dismiss.
 */
public class AlbumRenameDlg extends Dialog {
	private Context m_context = null;
	/**
	 * 입력된 문자열
	 */
	public String m_strNewName;
	
	/**
	 * Wait Dialog(ProgressBar)
	 */
	ProgressDialog m_dlgWait = null;
	/**
	 * 결과
	 */
	public boolean m_bResult = false;
	String m_strOldName;
	
	/**
	 * 특수문자는 큰따움표 사이를 띄어쓰기로 구분 \"\" 특수문자입력창 따옴표가 기준임!!
	 */
	private String validSpecials = "& @ ☜ ☞ ♪ ♬ ^ ☆ ★ ♡ ♥ ~ - _ = + . , < > ( )";

	/**
	 * Default Consturctor
	 * @param context
	 */
	public AlbumRenameDlg(Context context, String strOldName)
	{
		super(context);
		this.m_context = context;
		m_strOldName = strOldName;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dlg_ubox_input);
        
        SMLog.e("DEBUG", "AlbumRenameDlg");
        
        InitView();
        
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_strNewName = m_editInput.getText().toString();
				// Blank or whitespace-only input keeps the dialog open. An accepted name is stored
				// untrimmed, with any leading or trailing spaces kept.
				if (m_strNewName.trim().length() < 1) {
					Toast.makeText(m_context, "이름을 입력 하세요.", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// 입력이 끝나고 키패드 내림
                try{
                	InputMethodManager imn = (InputMethodManager)m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
                	imn.hideSoftInputFromWindow(m_editInput.getWindowToken(), 0);
                }
                catch(Exception e){}
				
				m_bResult = true;
				dismiss();
			}
		});
        
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // 입력이 끝나고 키패드 내림
                try{
                    InputMethodManager imn = (InputMethodManager)m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imn.hideSoftInputFromWindow(m_editInput.getWindowToken(), 0);
                }
                catch(Exception e){}
				m_bResult = false;
				dismiss();
			}
		});
        
        // The keyboard is forced up 200 ms later, once the dialog window is showing.
        mHander.sendEmptyMessageDelayed(0, 200);
	}
	
	private Handler mHander = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			EditText editInput = (EditText)findViewById(R.id.editInput);
            InputMethodManager imn = (InputMethodManager)m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imn.showSoftInput(editInput, InputMethodManager.SHOW_FORCED);
		}
	};
	
	private EditText m_editInput;
	private void InitView()
	{
		m_editInput = (EditText)findViewById(R.id.editInput);
		
		InputFilter sInputFilter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend){
              
                //이모티콘 있을경우 몬 문자 바꾸지말고 걍 이모티콘이 있으면 먹지않게 먹는다
                for(int i = start;i<end;i++){
                    // One rejected character drops the whole inserted chunk: returning "" inserts
                    // nothing, and null accepts it unchanged. Letters, digits, spaces and the
                    // symbols of validSpecials pass; any other symbol is rejected.
                    if(Character.getType(source.charAt(i)) == Character.SURROGATE ||
                            (!Character.isLetterOrDigit(source.charAt(i)) && validSpecials.indexOf(source.charAt(i)) < 0)) {
								Toast.makeText(m_context, "이모티콘은 입력할 수 없습니다.", Toast.LENGTH_SHORT).show();
								return "";
                    }
                }
                return null;
            }
        };
		
		// The character filter runs first, then the limit of 25 UTF-16 units.
		m_editInput.setFilters(new InputFilter[] { sInputFilter,   new InputFilter.LengthFilter(25) });
		
		// The filters are set above, so setText also passes the old name through them. An old name
		// containing a symbol outside validSpecials therefore comes up empty, and one longer than 25
		// is cut. A null old name means a new entry, with no prefill.
		if (m_strOldName == null)
		{
			((TextView)findViewById(R.id.txtInputTitle)).setText("포토북명 입력");
		}
		else
		{
			((TextView)findViewById(R.id.txtInputTitle)).setText("포토북명 변경");
			m_editInput.setText(m_strOldName);
			// The whole prefilled name is selected on focus so that typing replaces it.
			m_editInput.setSelectAllOnFocus(true);
		}
		
		findViewById(R.id.txtAlert).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.txtAlert)).setText(R.string.notice_input_album_name);
	}
}

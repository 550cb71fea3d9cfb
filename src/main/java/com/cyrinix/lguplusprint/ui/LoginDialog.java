/*
 * Shows a title-less login choice dialog over a BaseActivity. Each button stores its choice in
 * DISMISS_TYPE and then dismisses the dialog. Login, password recovery and sign-up first start
 * their activity from the parent with startActivityForResult, so results return to the parent and
 * not to the dialog. The non-member button only dismisses, and callers can read DISMISS_TYPE once
 * the dialog is gone.
 */
package com.cyrinix.lguplusprint.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.info.LoginActivity;
import com.cyrinix.lguplusprint.info.RecoverPasswordActivity;
import com.cyrinix.lguplusprint.info.SignUpActivity;

public class LoginDialog extends Dialog implements android.view.View.OnClickListener{
	
	//-------------------------------------------------------------------------
    //Member variables 
    
    public Button close;
    public Dialog d;
 	private EditText coupon_numText;
 	/**
 	 * Only onClick changes this value, so it stays 0 when the dialog is closed another way, such
 	 * as with the back key. A reused dialog keeps the last button's value.
 	 */
 	public int DISMISS_TYPE = 0;
 	// 이 값은 어떤 버튼을 눌렀는지 표시한다.
 	// 0 : default값
 	// 1 : 로그인
 	// 2 : 패스워드 찾기
 	// 3 : 회원가입 
 	// 4 : 비회원
 	
 	public static final int TYPE_LOGIN = 1;
 	public static final int TYPE_RECOVER_PASSWORD = 2;
 	public static final int TYPE_SIGNUP = 3;
 	public static final int TYPE_NONACCOUNT = 4;
 	
    private BaseActivity parent_Activity;
	

	
	public LoginDialog(BaseActivity activity) {
		super(activity);
		this.parent_Activity = activity;
	}
	
	
	@Override
		protected void onCreate(Bundle savedInstanceState) {
		
			super.onCreate(savedInstanceState);
			
			// Window features must be requested before setContentView; requesting them afterwards
			// throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_login);
			
			findViewById(R.id.btn_Login).setOnClickListener(this);
			
			findViewById(R.id.btn_NonAccount).setOnClickListener(this);
			
			Button btn = (Button) findViewById(R.id.btn_SignUp);
			btn.setOnClickListener(this);
			
			btn = (Button) findViewById(R.id.btn_FindPassword);
			btn.setOnClickListener(this);
		}
		
		
		
	  
	@Override
	public void onClick(View v) {

		// Clicks from any other view fall through the switch and leave DISMISS_TYPE and the dialog
		// unchanged.
		switch(v.getId()) {
		
		case R.id.btn_Login:
			DISMISS_TYPE = TYPE_LOGIN;
			// The activity is started from the parent activity, so dismissing the dialog straight
			// after does not cancel the launch.
			startLoginActivity(); 	
			dismiss();
			break;
			
		
		case R.id.btn_FindPassword:
			DISMISS_TYPE = TYPE_RECOVER_PASSWORD;
			startRecoverPasswordActivity();
			dismiss();
			break;
		
		case R.id.btn_SignUp:
			DISMISS_TYPE = TYPE_SIGNUP;
			startSignUpActivity();
			dismiss();
			break;
			
			
		case R.id.btn_NonAccount:  
			DISMISS_TYPE = TYPE_NONACCOUNT;
			dismiss();
			break;
		}
		
		
	}
	
	
	
	public void startLoginActivity() {

		Intent intent = new Intent();
		intent.setClass(parent_Activity, LoginActivity.class);
		
		parent_Activity.overridePendingTransition(0, 0);
		// Request code 1 equals TYPE_LOGIN, and the other launchers likewise use 2 and 3. The
		// parent's onActivityResult can therefore match a result to a button by these constants.
		parent_Activity.startActivityForResult(
		                                  intent, 1);
	}
	
	
	
	public void startRecoverPasswordActivity() {
		// The two-argument Intent constructor gives the same explicit target as new Intent()
		// followed by setClass.
		Intent intent = new Intent(parent_Activity, RecoverPasswordActivity.class);
		
		parent_Activity.overridePendingTransition(0, 0);
		parent_Activity.startActivityForResult(
		                                  intent, 2);
	}
	
	
	
	
	public void startSignUpActivity() {

		Intent intent = new Intent();
		intent.setClass(parent_Activity, SignUpActivity.class);

		parent_Activity.overridePendingTransition(0, 0);
		parent_Activity.startActivityForResult(
		                                        intent, 3); 
	
	}
    
}

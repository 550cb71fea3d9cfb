/*
 * Collects an email and a name for use without an account, checks the email, and passes both back
 * to the calling activity through GlobalStat. The caller gets RESULT_OK with an empty intent only
 * after the values are stored.
 */
package com.cyrinix.lguplusprint.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.UtilsMe;

public class NonAccountLoginActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nonaccount_login);
		SMLog.e("DEBUG", "NonAccountLoginActivity");
		InitView();
	}

	private void InitView() {
		findViewById(R.id.nonacc_btn_Login).setOnClickListener(this);

		findViewById(R.id.img_Close).setOnClickListener(this);
		
		emailText = (EditText) findViewById(R.id.Text_Email);
		nameText = (EditText) findViewById(R.id.Text_Name);
		
	}
	
	EditText emailText, nameText;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_Close:
			finish();
			break;
		case R.id.nonacc_btn_Login:
			startNonAccountLogin();
			break;
		}
	}
	
	private void startNonAccountLogin() {
		// An email rejected by SignUpActivity.isValidEmail keeps the screen open with focus on
		// that field; the name is stored as typed.
		if (!SignUpActivity.isValidEmail(emailText.getText().toString())) {
			Toast.makeText(this, "사용 불가능한 이메일 주소입니다.", Toast.LENGTH_SHORT).show();
			emailText.requestFocus();
			return;
		}
		
		// Login type 2 marks this non-account mode, as opposed to type 1, which LoggedInActivity
		// checks before sending UserId.
		UtilsMe.setUserLoginType(NonAccountLoginActivity.this, 2);
		
		GlobalStat global = (GlobalStat) getApplication();
		global.setNonAccountName(nameText.getText().toString());
		global.setNonAccountEmail(emailText.getText().toString());
		
		// The intent carries no extras, so the caller must read the name and email from
		// GlobalStat.
		setResult(RESULT_OK, new Intent());
		finish();
	}
}

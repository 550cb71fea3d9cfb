/*
 * Settings screen that shows either a login button or the user's name, id and a logout button. It
 * also shows the installed and market versions, an update button when the market one is newer, and
 * a push-notification checkbox. initView runs in onCreate and again in onStart, so coming back
 * from the login screen redraws the logged-in state, and onResume fills the text views it looked
 * up. Password change and account removal are started for a result. A result of 101 or
 * RESULT_CODE_REMOVE_ACCOUNT is passed on through setResult and the screen finishes, as it does
 * after a confirmed logout with 101.
 */
package com.cyrinix.lguplusprint.info;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.UtilsMe;
import com.kakao.sdk.user.UserApiClient;
import com.nhn.android.naverlogin.OAuthLogin;

public class SettingActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Request code for ChangePasswordActivity; its result 101 is relayed by onActivityResult.
	 */
	public static final int REQ_CODE_PWD_CHANGED = 5;	
	
	private TextView nameText;							//이름뷰
	private TextView idText;							//아이디 뷰
	private TextView currentVersionText;				//현재버전뷰
	private TextView marketVersionText;					//마켓버전뷰
	private TextView versionDescriptionText;			//버전 설명뷰
	GlobalStat globalStat;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		SMLog.e("DEBUG", "SettingActivity");
		
		globalStat = (GlobalStat)getApplication();

		initView();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();	
		
		initView();
	}
	
	private void initView()
	{	
		// Login type 0 shows only the login button. The logout button is made INVISIBLE, so it
		// keeps its layout space, while user info is GONE. Any other type shows logout and user
		// info.
		if(UtilsMe.getUserLoginType(this) == 0)
		{
			findViewById(R.id.btn_logout).setVisibility(View.INVISIBLE);
			findViewById(R.id.UserInfoLayout).setVisibility(View.GONE);
			findViewById(R.id.btn_login).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.btn_login).setVisibility(View.GONE);
			findViewById(R.id.btn_logout).setVisibility(View.VISIBLE);
			findViewById(R.id.UserInfoLayout).setVisibility(View.VISIBLE);
			
			if(globalStat.getUserjtype().equals("naver") || globalStat.getUserjtype().equals("kakao")){
				findViewById(R.id.btn_changePassword).setVisibility(View.GONE);
			}
		}
		// These lookups must run before onResume, which sets their text; initView in onCreate
		// ensures that for the first resume.
		nameText = (TextView)findViewById(R.id.textView_Name);
		idText = (TextView)findViewById(R.id.textView_ID);
		currentVersionText = (TextView)findViewById(R.id.textView_CurrentVer);
		marketVersionText = (TextView)findViewById(R.id.textView_MarketVer);
		versionDescriptionText = (TextView)findViewById(R.id.textView_VerDescription);
		
		// The versions are compared part by part as numbers, so "1.10" sorts after "1.9". An empty
		// market version is treated as up to date.
		if(UtilsMe.getMarketVersion(this).length() <= 0 ||
				compareVersion(UtilsMe.getMarketVersion(this), UtilsMe.getCurrentVersion(this)) <= 0){
			versionDescriptionText.setText("현재 최신 버전입니다.");
			findViewById(R.id.btn_update).setVisibility(View.GONE);
		}else{
			// Shown only when the market version is newer. Market "2.1" against installed "2.0.9"
			// ties on 2, then compares 1 to 0 and returns positive, so the button appears.
			findViewById(R.id.btn_update).setVisibility(View.VISIBLE);
		}
		
		findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SettingActivity.this.finish();
			}
		});
		
		findViewById(R.id.btn_logout).setOnClickListener(this);
		findViewById(R.id.btn_changePassword).setOnClickListener(this);
		findViewById(R.id.btn_removeAccount).setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_update).setOnClickListener(this);
		
		CheckBox chkAlert = (CheckBox)findViewById(R.id.chkAlert);
		// On later calls from onStart the earlier listener is still attached; it fires only if the
		// box's state changes, and then stores the value that was just read.
		if(UtilsMe.getPushReceiveState(this) == GlobalConst.PUSH_RECEIVE_AGREE){
			chkAlert.setChecked(true);
		}else{
			chkAlert.setChecked(false);
		}
		chkAlert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				chkAlert.setChecked(isChecked);
				if(isChecked)
					UtilsMe.setPushReceiveState(SettingActivity.this, GlobalConst.PUSH_RECEIVE_AGREE);
				else
					UtilsMe.setPushReceiveState(SettingActivity.this, GlobalConst.PUSH_RECEIVE_DISAGREE);
			}
		});

	}
	
	/**
	 * Compares dot-separated versions part by part and returns negative, zero or positive; only
	 * the sign counts, since a text comparison returns a character difference. Missing parts count
	 * as "0", so "1.2" equals "1.2.0", and parts are trimmed first. Numeric parts compare as
	 * longs, so "2.0" is below "10.0" though text order would say otherwise. If either part is not
	 * a valid long, those two parts are compared as text.
	 */
	public static int compareVersion(String a, String b)
	{
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for(int i = 0; i < Math.max(pa.length, pb.length); i++){
			String sa = i < pa.length ? pa[i].trim() : "0";
			String sb = i < pb.length ? pb[i].trim() : "0";
			int c;
			try{
				c = Long.compare(Long.parseLong(sa), Long.parseLong(sb));
			}catch(NumberFormatException e){
				c = sa.compareTo(sb);
			}
			if(c != 0)
				return c;
		}
		return 0;
	}
	
	@Override
	public void onResume()
	{
		// onResume follows onStart on every return, so name, id and both versions are refreshed
		// from stored values each time the screen shows.
		nameText.setText("이름 : "+ UtilsMe.getUserName(this));
		idText.setText("아이디 : " + UtilsMe.getUserEmail(this));
		currentVersionText.setText("사용자버전 "+UtilsMe.getCurrentVersion(this));
		marketVersionText.setText("현재버전 "+UtilsMe.getMarketVersion(this));
		
		super.onResume();
	}
	
	private void logOut() {
		// Asks for confirmation first. Only the positive button logs out of the Naver or Kakao SDK
		// for those users, deletes stored user info and credentials, and finishes with 101; the
		// negative button just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage(getResources().getString(R.string.msg_do_you_logout)).setCancelable(false)
				.setPositiveButton("네", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						
						if(globalStat.getUserjtype().equals("naver")){
							OAuthLogin.getInstance().logout(SettingActivity.this);
						}else if(globalStat.getUserjtype().equals("kakao")){
							// The logout callback's error is ignored; returning null satisfies its
							// return type.
							UserApiClient.getInstance().logout(( error) -> {
								return null;
							});
						}
						
						UtilsMe.deleteUserInfo(SettingActivity.this);
						UtilsMe.deleteUserIdPw(SettingActivity.this);	
						setResult(101);
						finish();
					}
				}).setNegativeButton("아니요", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onClick(View v) {
				
		Intent intent;
		
		switch(v.getId()){
			case R.id.btn_changePassword:
				intent = new Intent(SettingActivity.this, ChangePasswordActivity.class);
				overridePendingTransition(0, 0);
				startActivityForResult(intent, REQ_CODE_PWD_CHANGED);
				break;
			case R.id.btn_login:
				intent = new Intent(SettingActivity.this, LoginActivity.class);
				intent.putExtra("key_from_where", 37);
				overridePendingTransition(0, 0);
				startActivity(intent);
				break;
			case R.id.btn_logout:
				logOut();			
				break;
			case R.id.btn_removeAccount:				
				intent = new Intent(SettingActivity.this, RemoveAccountActivity.class);
				overridePendingTransition(0, 0);
				startActivityForResult(intent, RemoveAccountActivity.REQ_CODE_REMOVE_ACCOUNT);
				break;
			case R.id.btn_update:
				// Opens this app's own store page, falling back to the web listing when no store
				// app handles market:, and closes settings either way.
				try
				{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
					finish();
				}
				catch(ActivityNotFoundException e)
				{
					startActivity(new Intent(Intent.ACTION_VIEW, 
							Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
					finish();
				}
				break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results other than the expected code, such as a cancel, leave settings open.
		switch (requestCode) {
		case REQ_CODE_PWD_CHANGED:
			if(resultCode == 101){
				setResult(101);
				finish();
			}
			break;
		case RemoveAccountActivity.REQ_CODE_REMOVE_ACCOUNT:
			if (resultCode == RemoveAccountActivity.RESULT_CODE_REMOVE_ACCOUNT) {
				setResult(RemoveAccountActivity.RESULT_CODE_REMOVE_ACCOUNT);
				finish();
			}
		}
	}
	
}

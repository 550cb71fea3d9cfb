/*
 * Lets a logged-in user delete their account after showing their mileage points and email. Users
 * whose join type is "naver" or "kakao" get no password field and send a gubun value instead;
 * everyone else must type a password. TaskRemoveAccount builds the request on the UI thread, posts
 * it in the background and reads the JSON reply. On success it unlinks the social login, wipes
 * stored credentials and user info, turns off auto-login, and finishes with
 * RESULT_CODE_REMOVE_ACCOUNT, which SettingActivity passes on to its own caller.
 */
package com.cyrinix.lguplusprint.info;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;
import com.kakao.sdk.user.UserApiClient;
import com.nhn.android.naverlogin.OAuthLogin;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RemoveAccountActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Request code SettingActivity uses to start this screen and then match in onActivityResult.
	 */
	public static final int REQ_CODE_REMOVE_ACCOUNT = 6;
	/**
	 * Set only after the server reports success, so the caller can tell a completed deletion from
	 * a cancel.
	 */
	public static final int RESULT_CODE_REMOVE_ACCOUNT = 102;
	
	GlobalStat		globalStat;
	EditText		passwordEdit;
	/**
	 * Static, set in onCreate and read by the Naver unlink thread when it logs error details.
	 */
	private static Context mContext;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remove_account);
		
		SMLog.e("DEBUG", "RemoveAccountActivity");
		
		globalStat = (GlobalStat)getApplication();
		
		mContext = this;
		
		InitView();		
	}
	
	private void InitView()
	{
		if (UtilsMe.getUserLoginType(this) != 1) {
			Toast.makeText(this, "로그인후 이용해주십시오.", Toast.LENGTH_SHORT).show();
			finish();
		}		
		
		findViewById(R.id.imgBack).setOnClickListener(this);
		findViewById(R.id.img_Close).setOnClickListener(this);
		findViewById(R.id.btn_Cancel).setOnClickListener(this);
		findViewById(R.id.btn_Remove).setOnClickListener(this);
		
		if(globalStat.getUserjtype().equals("naver") ||globalStat.getUserjtype().equals("kakao")){
			findViewById(R.id.ll_password_container).setVisibility(View.GONE);
		}
		
		passwordEdit = (EditText)findViewById(R.id.editPassword);
		
		// Points are stored as a string and must parse as an integer, or Integer.valueOf throws.
		// "#,##0" groups thousands, so 12345 shows as 12,345P in red through Html.fromHtml.
		DecimalFormat df = new DecimalFormat("#,##0");
		((TextView)findViewById(R.id.txtMileague)).setText( 
				Html.fromHtml(String.format("현재 고객님의 사용가능 마일리지는 <font color = 'red'>%sP</font>입니다.", 
						df.format(Integer.valueOf(UtilsMe.getUserPoint(this))))) );
		
		((TextView)findViewById(R.id.txtUserId)).setText(UtilsMe.getUserEmail(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgBack:
				finish();
				break;
			case R.id.img_Close:
				finish();
				break;
			case R.id.btn_Cancel:
				finish();
				break;
			case R.id.btn_Remove:
				// Closes the soft keyboard from whichever view has focus; getCurrentFocus returns
				// null when nothing is focused.
				View view = getCurrentFocus();
				if ( view != null )
				{			
					InputMethodManager imm = (InputMethodManager) 
							getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				
				// Social users skip the password check, and the break ends the case before the
				// password test below.
				if(globalStat.getUserjtype().equals("naver") || globalStat.getUserjtype().equals("kakao")){
					new TaskRemoveAccount().execute();
					break;
				}

				if (passwordEdit.getText().length() > 0) {
					new TaskRemoveAccount().execute();
				}
				else {
					Toast.makeText(this, "비밀번호를 입력하십시오.", Toast.LENGTH_SHORT).show();
				}
				break;
			
		}
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker, so the
	 * views and the EditText are read only in the first and last. m_bIsFailed marks a failed
	 * transport, while a bad or negative reply is handled in onPostExecute.
	 */
	private class TaskRemoveAccount extends AsyncTask<Void, Void, Void>
	{		
		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;		
		boolean m_bIsFailed = false;
		String m_strRep;
		GlobalStat m_globalStat;
		
		@Override
        protected void onPreExecute() 
		{
             super.onPreExecute();
        
             if (m_dlgWait != null) m_dlgWait.dismiss();        
             m_dlgWait = new ProgressDialog(RemoveAccountActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
             m_dlgWait.setTitle("");
             m_dlgWait.setMessage("잠시만 기다려주세요..");
             // The user cannot dismiss the wait dialog and act again while the request is in
             // flight.
             m_dlgWait.setCancelable(false);
             m_dlgWait.show();
             
             m_paramList = new ArrayList<>();
             m_globalStat = (GlobalStat)getApplication();     
             
     		m_paramList.add(new BasicNameValuePair(

    				"PrivateKey", m_globalStat.getSessionKey()));
    		
    		m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(RemoveAccountActivity.this)));
    		
    		// Social users send their join type as gubun and an empty UserPwd; others send the
    		// typed password as entered.
    		if(globalStat.getUserjtype().equals("naver") || globalStat.getUserjtype().equals("kakao")){
    			m_paramList.add(new BasicNameValuePair("gubun", globalStat.getUserjtype()));
    			m_paramList.add(new BasicNameValuePair("UserPwd", ""));
    		}else{
    			m_paramList.add(new BasicNameValuePair("UserPwd", passwordEdit.getText().toString()));
    		}
    		
    		// A failure here is only logged, and the request goes out without whichever version
    		// fields were not yet added.
    		try
    		{
    			m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(RemoveAccountActivity.this)));
    			m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(RemoveAccountActivity.this))));
    		}
    		catch(Exception e)
    		{
    			SMLog.e("DEBUG", e);
    		}
             
             m_bIsFailed = false;
		}
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			try
			{
				// Any exception sets m_bIsFailed and leaves m_strRep null, so onPostExecute never
				// parses it.
				m_strRep = Utils.postHttpSSL_euckr(RemoveAccountActivity.this, 
						GlobalConst.URL_REMOVE_ACCOUNT, m_paramList);				
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				m_bIsFailed = true;
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
	        
	        if (m_dlgWait != null)
	        {
	        	m_dlgWait.dismiss();
	        }
	        m_dlgWait = null;
	        
	        // A transport failure shows msg_err_request and keeps the screen open for another try.
	        if( true == m_bIsFailed )
	        {
	        	Toast.makeText(RemoveAccountActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
	        }
	        else
	        {
	        	try 
	        	{	        		
	        		// The reply must be an object with a paramset object holding rt and rtmsg;
	        		// non-JSON or a missing key lands in the catch and shows msg_err_response.
	        		JSONObject jObj = new JSONObject(m_strRep);
	        		JSONObject json = jObj.getJSONObject("paramset");
					
					if(json.getString("rt").equals("success")) {
						// The social unlink runs first. Local credentials and user info are then
						// deleted and auto-login is turned off before the result is set.
						if(globalStat.getUserjtype().equals("naver")){
							unLinkNaverLogin();
						}else if(globalStat.getUserjtype().equals("kakao")){
							// The unlink callback ignores its error; returning null satisfies the
							// callback's return type.
							UserApiClient.getInstance().unlink(( error) -> {

								return null;
							});
						}
						
						UtilsMe.deleteUserIdPw(RemoveAccountActivity.this);
						UtilsMe.deleteUserInfo(RemoveAccountActivity.this);
						UtilsMe.setUserAutoLogin(RemoveAccountActivity.this, false);

						String strMsg = json.getString("rtmsg");
						Toast.makeText(RemoveAccountActivity.this, strMsg, Toast.LENGTH_SHORT).show();
						setResult(RESULT_CODE_REMOVE_ACCOUNT);
						finish();
	        		}
	        		else {
	        			// Any rt other than success shows the server's rtmsg and leaves the screen
	        			// open.
	        			String strMsg = json.getString("rtmsg");
						Toast.makeText(RemoveAccountActivity.this, strMsg, Toast.LENGTH_SHORT).show();
					}
					
				} catch (Exception e) 
	        	{
					e.printStackTrace();
					Toast.makeText(RemoveAccountActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				}
	        }
		}
	}
	
	protected void unLinkNaverLogin() {
		// logoutAndDeleteToken runs on its own thread, so the activity may already be finishing
		// when it completes; its outcome is only logged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean isSuccessDeleteToken = OAuthLogin.getInstance().logoutAndDeleteToken(
						RemoveAccountActivity.this);
				SMLog.e("DEBUG", "isSuccessDeleteToken:" + isSuccessDeleteToken);
				if (!isSuccessDeleteToken) {
					SMLog.e("DEBUG",
							"errorCode:" + OAuthLogin.getInstance().getLastErrorCode(mContext));
					SMLog.e("DEBUG",
							"errorDesc:" + OAuthLogin.getInstance().getLastErrorDesc(mContext));
				}
			}
		}).start();
	}
}

/*
 * Hosts one full-screen WebView that runs sign-in, sign-up and account pages on a fixed HTTPS
 * host, and hands the outcome back to the calling activity through its own launching Intent.
 * onCreate picks a start page and a POST body from the FUNCTION_NAME extra. The page then calls
 * into Java through the HybridApp bridge, which either answers by running page JavaScript
 * functions or puts result extras on that Intent and starts FinishTask. Account-service requests
 * go out through startActivityForResult and are counted in isSendCnt, and FinishTask waits briefly
 * for that count to reach zero before returning RESULT_OK. urlHistory records the pages posted or
 * registered by the page so that the back key can replay the previous request.
 */
package com.lg.das;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class HybridWebView extends Activity  {
	WebView mWebView;
	/**
	 * Set by the page through setChkBackSubmit and cleared in onPageStarted. While it is true, the
	 * back key and webviewFinish call the page's fn_submit instead of navigating back or closing.
	 */
	boolean chkBackSubmit = false;
	/**
	 * Created with the activity on the main thread, so runnables posted here run on the UI thread.
	 * Bridge methods post through it because they are not called on that thread and the WebView
	 * and dialog must be touched from it.
	 */
	private final Handler handler = new Handler();
	Context ctCtext;
	/**
	 * The launching Intent is reused as the result Intent: bridge methods and onActivityResult put
	 * reply extras on it, and it is the object passed to setResult.
	 */
	Intent intent;
	private AlertDialog.Builder accountDlg;
	/**
	 * Account names from AuthenticatorUtil, shown in the selection dialog. The last entry is
	 * treated specially when the choice is confirmed.
	 */
	String[] accountList;
	/**
	 * Index last tapped in the account dialog. It is reset to 0 by getGmail, which matches the
	 * preselected item.
	 */
	int choicdAccount;
	/**
	 * Count of outstanding account-service requests: startIntent increments it, onActivityResult
	 * decrements it for request code 1, and FinishTask waits for it to reach zero.
	 */
	int isSendCnt = 0;
	/**
	 * Back-navigation stack. Each entry is a map with keys url, method ("get" or "post") and
	 * param. Code outside onCreate synchronizes on the list because bridge calls and UI callbacks
	 * both change it.
	 */
	List<Map<String, String>> urlHistory = new ArrayList<Map<String, String>>(); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		// Becomes false only for DEFAULT_LOGIN when the count query was launched; the first page
		// then loads from onActivityResult.
		boolean isLoad = true;
        String startPage = "";
        String sendParam = "";
        
        ctCtext = HybridWebView.this;
        mWebView = new WebView(ctCtext);
        
        accountDlg = new AlertDialog.Builder(ctCtext);
        accountList = AuthenticatorUtil.getAllAccount(ctCtext);        
    		
    	accountDlg.setTitle("계정선택");
        //Dialog 표시
        accountDlg.setSingleChoiceItems(accountList, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	choicdAccount = which;
            }
        });
        accountDlg.setNegativeButton("취소",null);
        accountDlg.setPositiveButton("확인",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handler.post( new Runnable() {
			        public void run() {
			        	// The last list entry sends just the separator ";;" with no account. Any
			        	// other index sends the escaped account name followed by ";;". For
			        	// example, choosing index 0 of three entries sends accountList[0] + ";;".
			        	if (choicdAccount == accountList.length-1)
			        		mWebView.loadUrl("javascript:setGmail('" + ";;" + "')");
			        	else
			        		mWebView.loadUrl("javascript:setGmail('" + jsEscape(accountList[choicdAccount]) + ";;" + "')");
			        }
			    } ); 
			}
		});
        
        accountDlg.setCancelable(true);
        
        RelativeLayout layoutMain = new RelativeLayout(ctCtext);
        LayoutParams layoutMainParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutMain.setLayoutParams(layoutMainParam);
        
        LayoutParams wvParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        wvParams.addRule(RelativeLayout.CENTER_VERTICAL);
		wvParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mWebView.setLayoutParams(wvParams);
		layoutMain.addView(mWebView);
        // JavaScript is required because every exchange with the page, in both directions, runs
        // through script calls.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);        
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setVerticalScrollbarOverlay(true);
        mWebView.getSettings().setTextZoom(100);
    	
        // 자바스크립트 연결인터페이스 설정 (Android->Javascript사용하기위해)
        mWebView.addJavascriptInterface(new AndroidBridge(), "HybridApp");
        
        // 웹뷰클라이언트 연결
        mWebView.setWebViewClient(new HelloWebViewClient());
        mWebView.setWebChromeClient( new HelloWebChromeClient() );
        
        Log.i("AuthenticationService", "#######################################");
        
        Log.i("AuthenticationService", "FUNCTION_NAME : " + intent.getStringExtra("FUNCTION_NAME"));
        
        // DEFAULT_LOGIN first asks the account service for an account count. If the launch fails,
        // the reply is filled at once with failure code 06002 and empty values for every field the
        // other login paths return, and FinishTask closes the screen.
        if (NC(intent.getStringExtra("FUNCTION_NAME")).equals("DEFAULT_LOGIN")) {
        	Intent serviceItn =  new Intent("com.lg.das.intent.service");
        	serviceItn.putExtra("FUNCTION_NAME", "COUNT_ACCOUNT");
            if (startIntent(serviceItn)) {
            	isLoad = false;
            } else {
         		startPage = "";
        		sendParam = "";
        		intent.putExtra("RESULT", "LOGIN_RESPONSE");
            	intent.putExtra("RT", "06002");
            	intent.putExtra("RT_MSG", "계정및 동기화에 계정정보가 존재하지 않습니다.");
            	intent.putExtra("SSO_KEY", "");
            	intent.putExtra("LOGIN_TYPE", "");
            	intent.putExtra("USER_ID", "");
            	intent.putExtra("ONEID_KEY", "");
            	intent.putExtra("SERVICE_KEY", "");
            	intent.putExtra("NAME", "");
            	intent.putExtra("LGT_TYPE", "");
            	intent.putExtra("PW_UPDATE_DT", "");
        		(new FinishTask()).execute();
            }
        }else if (NC(intent.getStringExtra("FUNCTION_NAME")).equals("IDPW_LOGIN")) {
    		// Each branch fills a query-string template. Every placeholder token from
    		// RestAPIParameterEnum is replaced with the intent extra of the same enum name, and NC
    		// turns missing extras into empty text. Only user id, SSO key, password and CI values
    		// are URL-encoded; the rest are inserted as given.
    		startPage = "https://auth.example/das/login/loginView.do";
    		sendParam = "serviceCd={SERVICE_CD}&oneidEmailAddr={USER_ID}&serviceLoginType={SERVICE_LOGIN_TYPE}";
    		sendParam = sendParam.replace(RestAPIParameterEnum.SERVICE_CD.replaceStr(), NC(intent.getStringExtra(RestAPIParameterEnum.SERVICE_CD.name())));
    		sendParam = sendParam.replace(RestAPIParameterEnum.USER_ID.replaceStr(), urlEncode(NC(intent.getStringExtra(RestAPIParameterEnum.USER_ID.name()))));
    		sendParam = sendParam.replace(RestAPIParameterEnum.SERVICE_LOGIN_TYPE.replaceStr(), NC(intent.getStringExtra(RestAPIParameterEnum.SERVICE_LOGIN_TYPE.name())));
    	}else if (NC(intent.getStringExtra("FUNCTION_NAME")).equals("ACCOUNT_IDPW_LOGIN")) {
    		startPage = "https://auth.example/das/login/accountLoginView.do";
    		sendParam = "serviceCd={SERVICE_CD}&oneidEmailAddr={USER_ID}&serviceLoginType={SERVICE_LOGIN_TYPE}";
    		sendParam = sendParam.replace(RestAPIParameterEnum.SERVICE_CD.replaceStr(), NC(intent.getStringExtra(RestAPIParameterEnum.SERVICE_CD.name())));
    		sendParam = sendParam.replace(RestAPIParameterEnum.USER_ID.replaceStr(), urlEncode(NC(intent.getStringExtra(RestAPIParameterEnum.USER_ID.name()))));
    		sendParam = sendParam.replace(RestAPIParameterEnum.SERVICE_LOGIN_TYPE.replaceStr(), NC(intent.getStringExtra(RestAPIParameterEnum.SERVICE_LOGIN_TYPE.name())));
    	}else if (NC(intent.getStringExtra("FUNCTION_NAME")).equals("USER_SIGNUP")) {
    		startPage = "https://auth.example/das/signup/acceptTerms.do";
    		sendParam = "serviceCd={SERVICE_CD}&ctn={CTN}&usim={USIM}&lgtType={LGT_TYPE}&serviceLoginType={SERVICE_LOGIN_TYPE}";
    		sendParam = sendParam.replace(RestAPIParameterEnum.SERVICE_CD.replaceStr(), NC(intent.getStringExtra(RestAPIParameterEnum.SERVICE_CD.name())));
        	// For sign-up, CTN and USIM are read from the device through AuthenticatorUtil rather
        	// than from extras. lgtType is Y only when the network operator name equals the fixed
        	// carrier name, and N otherwise.
        	sendParam = sendParam.replace(RestAPIParameterEnum.CTN.replaceStr(), NC(AuthenticatorUtil.getCTN(ctCtext)));
        	sendParam = sendParam.replace(RestAPIParameterEnum.USIM.replaceStr(), NC(AuthenticatorUtil.getUSIMSerialNo(ctCtext)));
        	sendParam = sendParam.replace(RestAPIParameterEnum.LGT_TYPE.replaceStr(), (AuthenticatorUtil.getNetworkOperatorName(ctCtext).equals("LG U+") ? "Y" : "N"));
        	sendParam = sendParam.replace(RestAPIParameterEnum.SERVICE_LOGIN_TYPE.replaceStr(), NC(intent.getStringExtra(RestAPIParameterEnum.SERVICE_LOGIN_TYPE.name())));
    	}else if (NC(intent.getStringExtra("FUNCTION_NAME")).equals("TEST_USER_SIGNUP")) {
    		startPage = "https://auth.example/das/signup/acceptTest.do";
    		sendParam = "serviceCd={SERVICE_CD}";
    		sendParam = sendParam.replace(RestAPIParameterEnum.SERVICE_CD.replaceStr(), NC(intent.getStringExtra(RestAPIParameterEnum.SERVICE_CD.name())));
    	}else if (NC(intent.getStringExtra("FUNCTION_NAME")).equals("TOS_REQUEST")) {
    		startPage = "https://auth.example/das/login/autoLoginSwitchOneid.do";
    		sendParam = "serviceCd={SERVICE_CD}&loginType={LOGIN_TYPE}&authType={AUTH_TYPE}&oneidEmailAddr={USER_ID}&pswd={USER_PASSWORD}&ssoKey={SSO_KEY}";
    		sendParam = sendParam.replace(RestAPIParameterEnum.SERVICE_CD.replaceStr(), NC(intent.getStringExtra(RestAPIParameterEnum.SERVICE_CD.name())));
    		sendParam = sendParam.replace(RestAPIParameterEnum.LOGIN_TYPE.replaceStr(), NC(intent.getStringExtra(RestAPIParameterEnum.LOGIN_TYPE.name())));
    		sendParam = sendParam.replace(RestAPIParameterEnum.AUTH_TYPE.replaceStr(), NC(intent.getStringExtra(RestAPIParameterEnum.AUTH_TYPE.name())));
    		sendParam = sendParam.replace(RestAPIParameterEnum.USER_ID.replaceStr(), urlEncode(NC(intent.getStringExtra(RestAPIParameterEnum.USER_ID.name()))));
    		// If encoding throws, the exception is ignored and the password placeholder token
    		// stays in sendParam.
    		try {
    			sendParam = sendParam.replace(RestAPIParameterEnum.USER_PASSWORD.replaceStr(), URLEncoder.encode(NC(intent.getStringExtra(RestAPIParameterEnum.USER_PASSWORD.name())), "UTF-8"));
    		}catch (Exception e) {
				
			}
    		sendParam = sendParam.replace(RestAPIParameterEnum.SSO_KEY.replaceStr(), urlEncode(NC(intent.getStringExtra(RestAPIParameterEnum.SSO_KEY.name()))));
    	}else if (NC(intent.getStringExtra("FUNCTION_NAME")).equals("ID_SEARCH")) {
    		startPage = "https://auth.example/das/idPasswordSearch/idSearchView.do";
    		sendParam = "serviceCd={SERVICE_CD}&serviceLoginType={SERVICE_LOGIN_TYPE}";
    		sendParam = sendParam.replace(RestAPIParameterEnum.SERVICE_CD.replaceStr(), NC(intent.getStringExtra(RestAPIParameterEnum.SERVICE_CD.name())));
    		sendParam = sendParam.replace(RestAPIParameterEnum.SERVICE_LOGIN_TYPE.replaceStr(), NC(intent.getStringExtra(RestAPIParameterEnum.SERVICE_LOGIN_TYPE.name())));
    	}else if (NC(intent.getStringExtra("FUNCTION_NAME")).equals("PASSWORD_RESET")) {
    		startPage = "https://auth.example/das/idPasswordSearch/passwordSearchView.do";
    		sendParam = "serviceCd={SERVICE_CD}&serviceLoginType={SERVICE_LOGIN_TYPE}";
    		sendParam = sendParam.replace(RestAPIParameterEnum.SERVICE_CD.replaceStr(), NC(intent.getStringExtra(RestAPIParameterEnum.SERVICE_CD.name())));
    		sendParam = sendParam.replace(RestAPIParameterEnum.SERVICE_LOGIN_TYPE.replaceStr(), NC(intent.getStringExtra(RestAPIParameterEnum.SERVICE_LOGIN_TYPE.name())));
    	}else if (NC(intent.getStringExtra("FUNCTION_NAME")).equals("AUTH_MOBILE")) {
    		startPage = "https://auth.example/das/member/authMobileView.do";
    		sendParam = "serviceCd={SERVICE_CD}&oneidEmailAddr={USER_ID}&oneidMbrNo={ONEID_KEY}";
    		sendParam = sendParam.replace(RestAPIParameterEnum.SERVICE_CD.replaceStr(), NC(intent.getStringExtra(RestAPIParameterEnum.SERVICE_CD.name())));
    		sendParam = sendParam.replace(RestAPIParameterEnum.USER_ID.replaceStr(), urlEncode(NC(intent.getStringExtra(RestAPIParameterEnum.USER_ID.name()))));
    		sendParam = sendParam.replace(RestAPIParameterEnum.ONEID_KEY.replaceStr(), NC(intent.getStringExtra(RestAPIParameterEnum.ONEID_KEY.name())));
    	}else if (NC(intent.getStringExtra("FUNCTION_NAME")).equals("CONVERSION_REQUEST")) {
    		startPage = "https://auth.example/das/switch/oldIdView.do";
    		sendParam = "serviceCd={SERVICE_CD}&serviceKey={SERVICE_KEY}&ci={CI}&ctn={CTN}&entrNo={ENTR_NO}&serviceUserId={SERVICE_USER_ID}&serviceLoginType={SERVICE_LOGIN_TYPE}";
    		sendParam = sendParam.replace(RestAPIParameterEnum.SERVICE_CD.replaceStr(), NC(intent.getStringExtra(RestAPIParameterEnum.SERVICE_CD.name())));
    		sendParam = sendParam.replace(RestAPIParameterEnum.SERVICE_KEY.replaceStr(), NC(intent.getStringExtra(RestAPIParameterEnum.SERVICE_KEY.name())));
    		sendParam = sendParam.replace(RestAPIParameterEnum.SERVICE_USER_ID.replaceStr(), NC(intent.getStringExtra(RestAPIParameterEnum.SERVICE_USER_ID.name())));
    		// As with the password, a failed encoding leaves the CI placeholder token in the body.
    		try {
    			sendParam = sendParam.replace(RestAPIParameterEnum.CI.replaceStr(), URLEncoder.encode(NC(intent.getStringExtra(RestAPIParameterEnum.CI.name())), "UTF-8"));
    		}catch (Exception e) {
				
			}
    		sendParam = sendParam.replace(RestAPIParameterEnum.CTN.replaceStr(), NC(intent.getStringExtra(RestAPIParameterEnum.CTN.name())));
    		sendParam = sendParam.replace(RestAPIParameterEnum.ENTR_NO.replaceStr(), NC(intent.getStringExtra(RestAPIParameterEnum.ENTR_NO.name())));
    		sendParam = sendParam.replace(RestAPIParameterEnum.SERVICE_LOGIN_TYPE.replaceStr(), NC(intent.getStringExtra(RestAPIParameterEnum.SERVICE_LOGIN_TYPE.name())));
    	}else if (NC(intent.getStringExtra("FUNCTION_NAME")).equals("ONEID_CONFIG")) {
    		startPage = "https://auth.example/das/member/loginManagerView.do";
    		sendParam = "serviceCd={SERVICE_CD}&oneidEmailAddr={USER_ID}&oneidMbrNo={ONEID_KEY}";
    		sendParam = sendParam.replace(RestAPIParameterEnum.SERVICE_CD.replaceStr(), NC(intent.getStringExtra(RestAPIParameterEnum.SERVICE_CD.name())));
    		sendParam = sendParam.replace(RestAPIParameterEnum.USER_ID.replaceStr(), urlEncode(NC(intent.getStringExtra(RestAPIParameterEnum.USER_ID.name()))));
    		sendParam = sendParam.replace(RestAPIParameterEnum.ONEID_KEY.replaceStr(), NC(intent.getStringExtra(RestAPIParameterEnum.ONEID_KEY.name())));
    	}else if (NC(intent.getStringExtra("FUNCTION_NAME")).equals("USER_MANUAL_SIGNUP")) {
    		startPage = "https://auth.example/das/signup/m2mSignUpView.do";
    		sendParam = "serviceCd={SERVICE_CD}&ctn={CTN}&lgtType={LGT_TYPE}&serviceLoginType={SERVICE_LOGIN_TYPE}";
    		sendParam = sendParam.replace(RestAPIParameterEnum.SERVICE_CD.replaceStr(), NC(intent.getStringExtra(RestAPIParameterEnum.SERVICE_CD.name())));
        	sendParam = sendParam.replace(RestAPIParameterEnum.CTN.replaceStr(), NC(AuthenticatorUtil.getCTN(ctCtext)));
        	sendParam = sendParam.replace(RestAPIParameterEnum.LGT_TYPE.replaceStr(), (AuthenticatorUtil.getNetworkOperatorName(ctCtext).equals("LG U+") ? "Y" : "N"));
        	sendParam = sendParam.replace(RestAPIParameterEnum.SERVICE_LOGIN_TYPE.replaceStr(), NC(intent.getStringExtra(RestAPIParameterEnum.SERVICE_LOGIN_TYPE.name())));
    	}else if (NC(intent.getStringExtra("FUNCTION_NAME")).equals("UFLIX_INFO")) {
    		startPage = "https://auth.example/das/member/uflixInfoView.do";
    		sendParam = "serviceCd={SERVICE_CD}&ctn={CTN}&usim={USIM}&lgtType={LGT_TYPE}&serviceLoginType={SERVICE_LOGIN_TYPE}";
    		sendParam = sendParam.replace(RestAPIParameterEnum.SERVICE_CD.replaceStr(), NC(intent.getStringExtra(RestAPIParameterEnum.SERVICE_CD.name())));
        	sendParam = sendParam.replace(RestAPIParameterEnum.CTN.replaceStr(), NC(AuthenticatorUtil.getCTN(ctCtext)));
        	sendParam = sendParam.replace(RestAPIParameterEnum.USIM.replaceStr(), NC(AuthenticatorUtil.getUSIMSerialNo(ctCtext)));
        	sendParam = sendParam.replace(RestAPIParameterEnum.LGT_TYPE.replaceStr(), (AuthenticatorUtil.getNetworkOperatorName(ctCtext).equals("LG U+") ? "Y" : "N"));
        	sendParam = sendParam.replace(RestAPIParameterEnum.SERVICE_LOGIN_TYPE.replaceStr(), NC(intent.getStringExtra(RestAPIParameterEnum.SERVICE_LOGIN_TYPE.name())));
    	}
        
        // The first page is pushed as a post entry before it loads, so it forms the base of
        // urlHistory. With only this entry, the back key falls through to closing the activity.
        if (isLoad) {
			Map<String, String> tempMap = new HashMap<String, String>();
			tempMap.put("url", startPage);
			tempMap.put("method", "post");
			tempMap.put("param", sendParam);
			urlHistory.add(tempMap);
			
			mWebView.postUrl(startPage, EncodingUtils.getBytes(sendParam, "BASE64"));
        } 
      	
        // After the layout is attached, the result is preset to RESULT_CANCELED with the intent.
        // Leaving by the back key or through onReceivedError reports that, and FinishTask later
        // replaces it with RESULT_OK.
        setContentView(layoutMain);
        
      //초기 리턴 세팅
        setResult(Activity.RESULT_CANCELED, intent);
	}
	
	/**
	 * Every startIntent call uses request code 1, so each reply to an account-service request
	 * lowers isSendCnt by one before its content is examined.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled reply still lowers the counter, so FinishTask need not wait out its full
		// timeout for it.
		if(resultCode == Activity.RESULT_CANCELED){
			if (requestCode == 1) isSendCnt--;
			return;
		}
		if( data != null){
		 	switch (requestCode) {
			case 1:
				isSendCnt--;
				// Reply to the DEFAULT_LOGIN count query. For example, COUNT "2" loads the
				// easy-login page, while "0" or a missing COUNT produces the 06002 failure reply
				// and closes the screen.
				if (data.getStringExtra("RESULT").equals("COUNT_ACCOUNT")) {					
					String count =  data.getStringExtra("COUNT"); 
					
					if (count != null && Integer.parseInt(count) > 0) {
				    	String sendParam = "serviceCd={SERVICE_CD}&serviceLoginType={SERVICE_LOGIN_TYPE}";
				    	sendParam = sendParam.replace(RestAPIParameterEnum.SERVICE_CD.replaceStr(), NC(intent.getStringExtra(RestAPIParameterEnum.SERVICE_CD.name())));
				    	sendParam = sendParam.replace(RestAPIParameterEnum.SERVICE_LOGIN_TYPE.replaceStr(), NC(intent.getStringExtra(RestAPIParameterEnum.SERVICE_LOGIN_TYPE.name())));
				    	Map<String, String> tempMap = new HashMap<String, String>();
						tempMap.put("url", "https://auth.example/das/login/setEasyLoginView.do");
						tempMap.put("method", "post");
						tempMap.put("param", sendParam);
						// Locked because bridge calls may be changing the same list.
						synchronized (urlHistory) {
							urlHistory.add(tempMap);
						}
						
				    	mWebView.postUrl("https://auth.example/das/login/setEasyLoginView.do", EncodingUtils.getBytes(sendParam, "BASE64"));
					}else{
						intent.putExtra("RESULT", "LOGIN_RESPONSE");
		            	intent.putExtra("RT", "06002");
		            	intent.putExtra("RT_MSG", "계정및 동기화에 계정정보가 존재하지 않습니다.");
		            	intent.putExtra("SSO_KEY", "");
		            	intent.putExtra("LOGIN_TYPE", "");
		            	intent.putExtra("USER_ID", "");
		            	intent.putExtra("ONEID_KEY", "");
		            	intent.putExtra("SERVICE_KEY", "");
		            	intent.putExtra("NAME", "");
		            	intent.putExtra("LGT_TYPE", "");
		            	intent.putExtra("PW_UPDATE_DT", "");
		        		(new FinishTask()).execute();
					}
				}else if (data.getStringExtra("RESULT").equals("LIST_ACCOUNT")){
					// RT and RT_MSG are read and discarded; only the list is forwarded.
					data.getStringExtra("RT"); 
					data.getStringExtra("RT_MSG"); 
					String list =  data.getStringExtra("LIST"); 
					
					mWebView.loadUrl("javascript:setAccountList('" + jsEscape(list) + "')");
				} else if (data.getStringExtra("RESULT").equals("GET_ACCOUNT")){
					data.getStringExtra("RT"); 
					data.getStringExtra("RT_MSG"); 
					String userId =  data.getStringExtra("USER_ID");
					String ssoKey = data.getStringExtra("SSO_KEY");
					
					mWebView.loadUrl("javascript:setAccountSsoKey('" + jsEscape(userId) + "','" + jsEscape(ssoKey) + "')");
				}
		 	}
		}
	   
   }
	
	/**
	 * Methods called by page script. Those that touch mWebView or the dialog post their work to
	 * handler. Those that only write result extras and start FinishTask run directly.
	 */
	private class AndroidBridge {
		@JavascriptInterface
		public void getTosView() {
			handler.post(new Runnable() {
		    	public void run() {
		    		String oneidKey = NC(intent.getStringExtra("ONEID_KEY"));
		    		String userId = NC(intent.getStringExtra("USER_ID"));
		    		String lgtType = NC(intent.getStringExtra("LGT_TYPE"));
		    		
		    		mWebView.loadUrl("javascript:setTosView('" + jsEscape(oneidKey) + "', '" + jsEscape(userId) + "', '" + jsEscape(lgtType) + "')");
		    	}
		    });
		}		
		@JavascriptInterface
		public void idPwSearch(String searchType) {
			intent.putExtra("RESULT", "RC_SEARCH_OLD_IDPW");
	  	    intent.putExtra("SEARCH_TYPE", searchType);
	  	  	(new FinishTask()).execute();
		}	
		@JavascriptInterface
		public void serviceIdSearch() {
			intent.putExtra("RESULT", "SERVICE_ID_SEARCH");
	  	  	(new FinishTask()).execute();
		}	
		@JavascriptInterface
		public void servicePasswordReset() {
			intent.putExtra("RESULT", "SERVICE_PASSWORD_RESET");
	  	  	(new FinishTask()).execute();
		}	
		@JavascriptInterface
		public void getPasswordEncryption(final String pwd) {
		    handler.post(new Runnable() {
		    	public void run() {
		    		try{
		    			String encPwd = CryptUtil.base64_sha512(pwd);
		    			mWebView.loadUrl("javascript:setPasswordEncryption('" + jsEscape(encPwd) + "')");
		    		}catch (Exception e) {
					}
		    	}
		    });
	  	  	
		}
		@JavascriptInterface
		public void logout() {
	  	    intent.putExtra("RESULT", "LOGOUT");
	  	  	(new FinishTask()).execute();
	    }
        @JavascriptInterface
		public void getSignUpData() {
			handler.post( new Runnable() {
		        public void run() {
		        	try{
		        		mWebView.loadUrl("javascript:setSignUpData2('" + jsEscape(NC(AuthenticatorUtil.getCTN(ctCtext))) + 
								  "', '" + jsEscape(NC(AuthenticatorUtil.getUSIMSerialNo(ctCtext))) + 
								  "', '" + (AuthenticatorUtil.getNetworkOperatorName(ctCtext).equals("LG U+") ? "Y" : "N") + "')");
		        	}catch (Exception e) {
						
					}
		        }
		    }); 
	  	  	
		}
		@JavascriptInterface
        public void webviewFinish() {
        	if (chkBackSubmit) {
        		handler.post( new Runnable() {
            		public void run() {
            			try {
            				mWebView.loadUrl("javascript:fn_submit()");
            			} catch (Exception e) {}
            		}
            	});
        	}else {
    			intent.putExtra("RESULT", "CLOSE");
    			intent.putExtra("CLOSE_ST", "1");
    	  	  	(new FinishTask()).execute();
        	}
        }
        @JavascriptInterface
        public void webviewFinish2() {
			intent.putExtra("RESULT", "CLOSE");
			intent.putExtra("CLOSE_ST", "0");
	  	  	(new FinishTask()).execute();
        }
        @JavascriptInterface
		public void setChkBackSubmit() {
			chkBackSubmit = true;
	    }
        @JavascriptInterface
        public void sendRequestParam(String sendUrl, String method, String param) {
        	Map<String, String> tempMap = new HashMap<String, String>();
			tempMap.put("url", sendUrl);
			tempMap.put("method", method.toLowerCase());
			tempMap.put("param", param);
			synchronized (urlHistory) {
				urlHistory.add(tempMap);
			}
        }
        @JavascriptInterface
        public void clearSendRequestParam() {
        	synchronized (urlHistory) {
        	int size = urlHistory.size();
	    	for(int i=0;i<size-1;i++) {	    		
	    		urlHistory.remove(0);
	    	}
        	}
        }
        @JavascriptInterface
        public void clearAllSendRequestParam() {
        	synchronized (urlHistory) {
        	int size = urlHistory.size();
	    	for(int i=0;i<size;i++) {	    		
	    		urlHistory.remove(0);
	    	}
        	}
        }
        @JavascriptInterface
        public void getAcceptTermsUrl(String url) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
        	intent.setData(Uri.parse(url));
        	// 약관 웹 페이지(http, https)만 연다
        	if ("http".equalsIgnoreCase(intent.getScheme()) || "https".equalsIgnoreCase(intent.getScheme())) {
        		startActivity(intent);
        	}
		}
        @JavascriptInterface
        public void getAccountList() {
        	handler.post( new Runnable() {
    			public void run() {
    				Intent serviceItn =  new Intent("com.lg.das.intent.service");
    				serviceItn.putExtra("FUNCTION_NAME", "LIST_ACCOUNT");
    				 if (!startIntent(serviceItn)) {
    					 mWebView.loadUrl("javascript:setAccountList('')");
    				 }
    			}
    		}); 
        }
        @JavascriptInterface
        public void getAccountSsoKey(final String USER_ID) {
        	handler.post( new Runnable() {
    			public void run() {
    				Intent serviceItn =  new Intent("com.lg.das.intent.service");
    				serviceItn.putExtra("FUNCTION_NAME", "GET_ACCOUNT");
    				serviceItn.putExtra("USER_ID", USER_ID);
    				 if (!startIntent(serviceItn)) {
    					 mWebView.loadUrl("javascript:setAccountSsoKey('" + jsEscape(USER_ID) + "','" + "')");
    				 }
    			}
    		}); 
        }
        @JavascriptInterface
        public void getGmail() {
        	handler.post( new Runnable() {
        		public void run() {
        			if (accountList.length > 1) {
        				choicdAccount = 0;
        				accountDlg.show();
        			}
        		}
        	});
        }
		
        @JavascriptInterface
        public void callExistingLogin(final String serviceUserId,final String serviceUserPw,final String loginType) {
		    intent.putExtra("RESULT", "CALL_OLD_LOGIN");
		    intent.putExtra("SERVICE_USER_ID", serviceUserId);
		    intent.putExtra("SERVICE_USER_PW", serviceUserPw);
		    intent.putExtra("LOGIN_TYPE", loginType);
		    (new FinishTask()).execute();
		}
        
        
        @JavascriptInterface
        public void signUpResult(final String rt,final String rtMsg,final String userId) {
		    intent.putExtra("RESULT", "USER_SIGNUP");
		    intent.putExtra("RT", rt);
		    intent.putExtra("RT_MSG", rtMsg);
		    intent.putExtra("USER_ID", userId);
		    (new FinishTask()).execute();
		}
        
        @JavascriptInterface
        public void signUpTransitionResult(final String rt,final String rtMsg,final String oneidKey,final String userId) {
		    intent.putExtra("RESULT", "CONVERSION_RESPONSE");
		    intent.putExtra("RT", rt);
		    intent.putExtra("RT_MSG", rtMsg);
		    intent.putExtra("ONEID_KEY", oneidKey);
		    intent.putExtra("USER_ID", userId);
		  (new FinishTask()).execute();
       }
        
        @JavascriptInterface
        public void signUpResult2(final String rt,final String rtMsg,final String userId,final String closeSt) {
		    intent.putExtra("RESULT", "USER_SIGNUP");
		    intent.putExtra("RT", rt);
		    intent.putExtra("RT_MSG", rtMsg);
		    intent.putExtra("USER_ID", userId);
		    intent.putExtra("CLOSE_ST", closeSt);
		    (new FinishTask()).execute();
		}
        
        @JavascriptInterface
        public void signUpTransitionResult2(final String rt,final String rtMsg,final String oneidKey,final String userId,final String closeSt) {
		    intent.putExtra("RESULT", "CONVERSION_RESPONSE");
		    intent.putExtra("RT", rt);
		    intent.putExtra("RT_MSG", rtMsg);
		    intent.putExtra("ONEID_KEY", oneidKey);
		    intent.putExtra("USER_ID", userId);
		    intent.putExtra("CLOSE_ST", closeSt);
		  (new FinishTask()).execute();
       } 
        @JavascriptInterface
        public void deleteAccountID(String USER_ID) {
        	Intent serviceItn =  new Intent("com.lg.das.intent.service");
  	  	  	serviceItn.putExtra("FUNCTION_NAME", "DELETE_ACCOUNT");
  	  	  	serviceItn.putExtra("SERVICE_CD", "A03");
  	  	  	serviceItn.putExtra("USER_ID", USER_ID);
  	  	  	startIntent(serviceItn);
        }
		
        @JavascriptInterface
        public void addAccountID(String SERVICE_CD, String LOGIN_TYPE, String USER_ID, String SSO_KEY) {
        	Intent serviceItn =  new Intent("com.lg.das.intent.service");
 	  		 serviceItn.putExtra("FUNCTION_NAME", "ADD_ACCOUNT");
 	  		 serviceItn.putExtra("USER_ID", USER_ID);
 	  		serviceItn.putExtra("SSO_KEY", SSO_KEY);
 	  		startIntent(serviceItn);
        }
        
		@JavascriptInterface
        public void loginResult(String rt, String rtMsg, String ssoKey, String LOGIN_TYPE, String USER_ID, String ONEID_KEY, String SERVICE_KEY, String NAME, String LGT_TYPE, String PW_UPDATE_DT, String TOS_SERVICE_CD) {
        	Log.i("loginResult", "RT : " + rt);
        	Log.i("loginResult", "RT_MSG : " + rtMsg);
        	if(rt.equals("00000")){
        		if (LOGIN_TYPE.equals("2")) {
        			Intent serviceItn =  new Intent("com.lg.das.intent.service");
        	  		 serviceItn.putExtra("FUNCTION_NAME", "ADD_ACCOUNT");
        	  		 serviceItn.putExtra("USER_ID", USER_ID);
        	  		serviceItn.putExtra("SSO_KEY", ssoKey);
        	  		startIntent(serviceItn);
        		} 
        	}else if("06001".equals(rt)
    				|| "00005".equals(rt) ){
        		Intent serviceItn =  new Intent("com.lg.das.intent.service");
  	  	  		 serviceItn.putExtra("FUNCTION_NAME", "DELETE_ACCOUNT");
  	  	  		 serviceItn.putExtra("SERVICE_CD", "A03");
  	  	  		 serviceItn.putExtra("USER_ID", USER_ID);
  	  	  		 startIntent(serviceItn);
    		}	    		

    		intent.putExtra("RESULT", "LOGIN_RESPONSE");
        	intent.putExtra("RT", rt);
        	intent.putExtra("RT_MSG", rtMsg);
        	intent.putExtra("SSO_KEY", ssoKey);
        	intent.putExtra("LOGIN_TYPE", LOGIN_TYPE);
        	intent.putExtra("USER_ID", USER_ID);
        	intent.putExtra("ONEID_KEY", ONEID_KEY);
        	intent.putExtra("SERVICE_KEY", SERVICE_KEY);
        	intent.putExtra("NAME", NAME);
        	intent.putExtra("LGT_TYPE", LGT_TYPE);
        	intent.putExtra("PW_UPDATE_DT", PW_UPDATE_DT);
      	  	intent.putExtra("TOS_SERVICE_CD", TOS_SERVICE_CD);
      	  	(new FinishTask()).execute();
        }
		
        @JavascriptInterface
		public void getLibraryVersion() {
			handler.post( new Runnable() {
		        public void run() {
		        	try{
		        		mWebView.loadUrl("javascript:setLibraryVersion('1.3.5')");
		        	}catch (Exception e) {
						
					}
		        }
		    }); 
        }
	}
	
	private class HelloWebViewClient extends WebViewClient {
		private Message mdontResend;
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// mailto: 가 포함될 때
            if (url.indexOf("mailto:") > -1) {
                return false;
            }
            else if (url.indexOf("tel:") > -1) {            	
            	return false;
            } 
            Uri uri = Uri.parse(url);
            // Any URL that is not https on the fixed host, such as an http link to the same host,
            // is handed to another app. A failure to find one is ignored, and the WebView does not
            // load the URL either way.
            if (!"https".equals(uri.getScheme()) || !"auth.example".equals(uri.getHost())) {
            	try {
            		startActivity(new Intent(Intent.ACTION_VIEW, uri));
            	} catch (Exception e) { }
            	return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
		}
		
		@Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            HybridWebView.this.finish();
        }
		
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon){
			// Each new page starts without a back-submit hook until it calls setChkBackSubmit
			// again.
			chkBackSubmit = false;
	        super.onPageStarted(view, url, favicon);
	    }

		@Override
        public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);					
        }
	}
	
	/**
	 * When a script closes the window, the activity returns RESULT_OK with whatever extras have
	 * been collected so far.
	 */
	private class HelloWebChromeClient extends WebChromeClient {
		
		 @Override
		 public void onCloseWindow(WebView window) {
			 Log.i("HelloWebChromeClient", "onCloseWindow"); 
			 (new FinishTask()).execute();
			 super.onCloseWindow(window);
		 }
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
    public void onBackPressed() {
    	
    	// With a back-submit registered, the page's fn_submit handles the back key instead.
    	if (chkBackSubmit) {
    		handler.post( new Runnable() {
        		public void run() {
        			try {
        				mWebView.loadUrl("javascript:fn_submit()");
        			} catch (Exception e) {}
        		}
        	});
    	}else {
    		
    		synchronized (urlHistory) {
    		if (urlHistory != null && urlHistory.size() > 1) {
		        String sendUrl = "";
		        String sendParam = "";
		        String sendMethod = "";
		        Map<String, String> tempMap = new HashMap<String, String> ();
		        
		        
		        // The entry below the top is replayed. For example, with history [A, B, C], B is
		        // reloaded as GET (url?param) or POST, and C is removed, leaving [A, B].
		        tempMap = urlHistory.get(urlHistory.size()-2);
		        sendUrl = tempMap.get("url");
		        sendMethod = tempMap.get("method");
		      sendParam = tempMap.get("param");
		        
		        if (tempMap != null && sendMethod != null && sendMethod.equals("get")) {
		        	mWebView.loadUrl(sendUrl +"?"+ sendParam);
		        }else if(tempMap != null && sendMethod != null && sendMethod.equals("post")) {
		        	mWebView.postUrl(sendUrl, EncodingUtils.getBytes(sendParam, "BASE64"));
		        }else {
		        	// An entry whose method is neither get nor post falls back to the default back
		        	// behaviour, but the top entry is still removed below.
		        	super.onBackPressed();
		        }
		        urlHistory.remove(urlHistory.size()-1);
			}else {
				super.onBackPressed();
			}
    		}
    		
    	}
    }
	/**
	 * Launches an account-service request with request code 1 and reports whether the launch call
	 * returned without throwing.
	 */
	private boolean startIntent(Intent intent) {
		boolean result = false;
	    try {
	    	// The counter rises before the launch so that a FinishTask started right after this
	    	// call already waits for the reply.
	    	isSendCnt++;
	        startActivityForResult(intent, 1);
	        result = true;
	    } catch (Exception e) { }

	    return result;
    }
	
	// 보낸 요청의 응답을 최대 1초까지 기다린 뒤 결과를 설정하고 종료
	private class FinishTask extends AsyncTask<Integer, Void, Integer> {
    	protected void onPreExecute(){
    	}
    	/**
    	 * Polls every 100 ms until no requests are outstanding or more than 1000 ms have passed.
    	 * Because the time is re-read only after each sleep, the loop can run about 1.1 s in the
    	 * worst case.
    	 */
    	protected Integer doInBackground(Integer... arg0) {
    		Long startTime = System.currentTimeMillis();
            Long endTime = System.currentTimeMillis();
            
    		while(true){
            		if((isSendCnt == 0)
            				|| endTime - startTime > 1000) {
            			break;	
            		}
    			try {
        			Thread.sleep(100);
        		}catch (Exception ex) {
        			
        		}
    			
            	endTime = System.currentTimeMillis();
    		}
    		return 1;
    	}
    	/**
    	 * Runs on the UI thread, replacing the preset cancel result with RESULT_OK and the
    	 * collected extras before finishing.
    	 */
    	protected void onPostExecute(Integer result){
    		HybridWebView.this.setResult(Activity.RESULT_OK, intent);
    		HybridWebView.this.finish();
    	}
    	
    }
	
	/**
	 * Converts null to an empty string so that replace and equals calls on the value do not fail.
	 */
	private String NC( String str) {
		if( str == null)
			return "";
		return str;
    }
	
	/**
	 * Form-encodes as UTF-8; for example, "a b@c" becomes "a+b%40c". If encoding throws, the input
	 * is returned unchanged.
	 */
	private String urlEncode(String str) {
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (Exception e) {
			return str;
		}
	}
	
	// 자바스크립트 문자열 리터럴 안에 넣을 값을 \\uXXXX 형식으로 변환
	private String jsEscape(String str) {
		// A null argument becomes the text "null" through String.valueOf rather than throwing.
		String s = String.valueOf(str);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Only ASCII letters and digits pass through unchanged, so quotes, backslashes and all
			// other characters cannot end the script string literal.
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u").append("0000".substring(hex.length())).append(hex);
			}
		}
		return sb.toString();
	}
	
}

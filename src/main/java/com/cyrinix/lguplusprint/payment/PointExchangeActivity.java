/*
 * Shows a point-exchange web page in a WebView for one order and turns the page's navigation into
 * Android actions. onCreate builds the page URL from the intent extras and app data, then
 * initWebView wires a URL-routing client, a dialog-handling chrome client and a JavaScript bridge
 * before loading it. PointExchangeWebClient routes each navigation: web URLs stay in the view,
 * store and app schemes go to other apps through the intent and custom-scheme parsers, and a
 * result scheme ends the flow. When the page reports points through the bridge, member info is
 * refreshed from the server, and the point count is returned to the caller with RESULT_OK.
 */
package com.cyrinix.lguplusprint.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.info.OrderDetailActivity;
import com.cyrinix.lguplusprint.utils.SMWebChromeClient;
import com.cyrinix.lguplusprint.utils.SMWebViewClient;

import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PointExchangeActivity extends Activity {
	final static public int EXCHANGE_REQUEST = 9090;
    Toast toast = null;
    WebView         mWeb;

   	/**
   	 * Order id taken from the "key_order_id" extra and put unescaped into the OrderID query
   	 * parameter.
   	 */
   	String m_strOrderId;
   	String m_strOrderNo;
   	String m_strExchangeKind = "";
   	/**
   	 * Starts empty, and onCreate relies on that: a kind that matches neither branch reaches the
   	 * isEmpty check with nothing built yet.
   	 */
   	String m_strUrl = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		SMLog.e("DEBUG", "PointExchangeActivity");

        m_strOrderId = getIntent().getStringExtra("key_order_id");
        m_strExchangeKind = getIntent().getStringExtra("key_exchange_kind");

        TextView txtTopTitle = (TextView) findViewById(R.id.txtTopTitle);

        // The match ignores case, but the extra is appended as passed. For example, order "A1"
        // with kind "OKCASH" gives "<URL_EXCHANGE>?OrderID=A1&gubun=OKCASH".
        if("okcash".equalsIgnoreCase(m_strExchangeKind)) {
			m_strUrl= String.format("%s?OrderID=%s&gubun=" + m_strExchangeKind, com.cyrinix.lguplusprint.GlobalConst.URL_EXCHANGE, m_strOrderId);
			txtTopTitle.setText(R.string.ex_title_okcashbag);
		}
		else if("tmoa".equalsIgnoreCase(m_strExchangeKind)) {
			m_strUrl= String.format("%s?OrderID=%s&gubun=" + m_strExchangeKind, com.cyrinix.lguplusprint.GlobalConst.URL_EXCHANGE, m_strOrderId);
			txtTopTitle.setText(R.string.ex_title_tmoa);
		}
		else if(m_strUrl.isEmpty()) {
			finish();
			return;
		}

        // Each append runs in order inside one try, so a failure stops the rest. If getting the
        // version name throws, neither versionCode nor PrivateKey is added, but the page still
        // loads with the base URL.
        try{
        	m_strUrl += "&versionName=" + Utils.getAppVersionName(this);
        	m_strUrl += "&versionCode=" + String.valueOf(Utils.getAppVersionCode(this));
        	// The session key is URL-encoded as EUC-KR bytes so the server can decode it with that
        	// charset.
        	m_strUrl += "&PrivateKey=" + URLEncoder.encode( ((GlobalStat)getApplication()).getSessionKey(), "EUC-KR");
        } catch (Exception e) {
            SMLog.e("DEBUG", e);
        }
		
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View view) {
				finish();
			}
        });

        mWeb = (WebView) findViewById(R.id.webSettle);
        
       	// Needs mWeb and m_strUrl to be set first, because it configures that view and loads that
       	// URL at once.
       	initWebView();
	}
	
	private void initWebView() {
		
		mWeb.setWebViewClient( new PointExchangeWebClient());
		mWeb.setWebChromeClient( new PointExchangeWebChromeClient());

		mWeb.getSettings().setJavaScriptEnabled(true);
		mWeb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		mWeb.getSettings().setDomStorageEnabled(true);
		// Mixed-content mode and third-party cookie settings only exist from API 21, so older
		// devices keep the WebView defaults.
		if (Build.VERSION.SDK_INT >= 21 ) {
			mWeb.getSettings().setMixedContentMode( WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE );
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie( true );
			cookieManager.setAcceptThirdPartyCookies( mWeb, true );
		}
		
		mWeb.getSettings().setDomStorageEnabled(true);
		mWeb.getSettings().setBuiltInZoomControls(true);
		// Scripts on the page reach JSInterface as window.jsinterface. This is how the page
		// reports the exchanged points back.
		mWeb.addJavascriptInterface(new JSInterface(), "jsinterface");

		mWeb.loadUrl( m_strUrl );
	}
	
    /**
     * Returning true tells the WebView this code has handled the URL. Returning false lets the
     * WebView load it itself, which happens for unknown custom schemes and failed app launches.
     */
    class PointExchangeWebClient extends SMWebViewClient {        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

        	if (url.startsWith("intent")) {
        		return checkAppInstalled(view, url, "intent");
        	}            

            if(url!= null && url.startsWith("market://")){
                try{    
                	Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if( intent != null)
                        startActivity(intent);
                    return true;
                } catch (URISyntaxException e) {
                	e.printStackTrace();
                	return true;
                }
            }
            
            if( url.startsWith("https://ssl.daoupay.com/m/bank/DaouBankFail.jsp")) // 다우기술 실패일 경우 처리
            {
            	finish();
			}
            else if (url.startsWith("http://") || url.startsWith("https://")) {
            	view.loadUrl(url);
            }
            else if(url.startsWith("lguthepay://") || url.startsWith("lguthepay-xpay://")) {
				// If the payment app's package is present, the URL is opened in it. Otherwise its
				// store page is opened.
				if( chkAppInstalled(view, "com.lguplus.paynow") ) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

					intent.addCategory( Intent.CATEGORY_BROWSABLE );
					// Marks the launch as coming from this app's package, as a browser does when
					// it opens an app link.
					intent.putExtra( "com.android.browser.application_id", getPackageName());

					try {
						startActivity( intent );
					} catch( ActivityNotFoundException e) {
						// If no app resolves the scheme, the WebView is allowed to handle the URL.
						return false;
					}
					return true;
				}
				else {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lguplus.paynow"));

					intent.addCategory( Intent.CATEGORY_BROWSABLE);
					intent.putExtra( "com.android.browser.application_id", getPackageName());

					startActivity( intent);
					// Zero animations, so going to the store shows no activity transition.
					overridePendingTransition(0,0);

					return true;
				}
			}
            else if(url.startsWith("imoryapp")) {
            	Uri uriRedirect = Uri.parse(url);
            	
            	String strOrderId = uriRedirect.getQueryParameter("orderid");
            	String strSuccessGB = uriRedirect.getQueryParameter("successgb");
            	if(strSuccessGB != null) {
	            	if(strSuccessGB.equals("Y")) {
		            	Intent intent2 = new Intent("com.cyrinix.lguplusprint.payment_Finish");
		                sendBroadcast(intent2);
		                
		                Toast.makeText(PointExchangeActivity.this, "결제가 완료되었습니다.", Toast.LENGTH_SHORT).show();
		                
		                Intent intent = new Intent(PointExchangeActivity.this, OrderDetailActivity.class);
						intent.putExtra("key_order_id", strOrderId);
						intent.putExtra("key_from_where", GlobalConst.WHERE_PAY);
			            startActivity(intent);
			            
			            finish();
	            	}
					else if(strSuccessGB.equals("N")) {
                        finish();
                    }
            	}
            }
            else {
            	// Any scheme not matched above goes through the custom card and security app
            	// table. An unmapped scheme returns false to the WebView.
            	return checkAppInstalled(view, url, "customLink");
            }
            
            return true;
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event){
			int keyCode = event.getKeyCode();
			if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
			{
				if(mWeb.canGoBack()) {
					mWeb.goBack();
					return true;
				}
			}
			else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
			{
				if(mWeb.canGoForward()) {
					mWeb.goForward();
					return true;
				}
			}
			return false;
        }
    }
	
	/**
	 * Two-button dialog with the light Holo theme. Either listener may be null, and then that
	 * button just closes the dialog.
	 */
	public void showAlert(String strMesage, String strButton1, DialogInterface.OnClickListener eventButton1
							, String strButton2, DialogInterface.OnClickListener eventButton2 ) {

		AlertDialog.Builder ad = new AlertDialog.Builder(this, ProgressDialog.THEME_HOLO_LIGHT );
		
		ad.setMessage(strMesage);
    	ad.setPositiveButton( strButton1, eventButton1);
		ad.setNegativeButton( strButton2, eventButton2 );
    	ad.show();
    }
    
    /**
     * Back first steps back through the page history, and only closes the activity when there is
     * no history left. Other keys use the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if( keyCode == KeyEvent.KEYCODE_BACK && mWeb.canGoBack() ) {
    		mWeb.goBack();
    		return true;
    	}
    	else if( keyCode == KeyEvent.KEYCODE_BACK ) {
	    	finish();
	    	return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }

    class PointExchangeWebChromeClient extends SMWebChromeClient {

		/**
		 * Shows the page's alert as a dialog that cannot be cancelled, so the only way out is OK,
		 * and that always confirms the JsResult. Returning true suppresses the WebView's own
		 * dialog.
		 */
		@Override
		public boolean onJsAlert( WebView view, String url, String message, final JsResult result)
		{
			new AlertDialog.Builder( PointExchangeActivity.this, ProgressDialog.THEME_HOLO_LIGHT )
					.setTitle("")
					.setMessage(message)
					.setPositiveButton( android.R.string.ok,
							new AlertDialog.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									result.confirm();
								}
							})
							.setCancelable(false)
							.create()
							.show();

			return true;
		}

		/**
		 * Every way out answers the script: OK confirms, Cancel cancels, and dismissing with back
		 * triggers the cancel listener. This way the page's confirm() call is never left waiting.
		 */
		@Override
		public boolean onJsConfirm( WebView view, String url, String message, final JsResult result)
		{
			new AlertDialog.Builder( PointExchangeActivity.this, ProgressDialog.THEME_HOLO_LIGHT )
					.setTitle("")
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new AlertDialog.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									result.confirm();
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new AlertDialog.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									result.cancel();
								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener()
							{
								public void onCancel(DialogInterface dialog)
								{
									result.cancel();
								}
							})
					.create()
					.show();
			return true;
		}
		
		/**
		 * A window.close() from the page ends the whole activity.
		 */
		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
			PointExchangeActivity.this.finish();
		}
    }

    /**
     * Sends the URL to a parser by type. An unknown type returns false, so the WebView keeps the
     * URL.
     */
    private boolean checkAppInstalled(WebView view, String uri, String type){

    	if(type.equals("intent"))
    		return intentSchemeParser(view, uri);
    	else if(type.equals("customLink"))
    		return customSchemeParser(view, uri);
    	
    	return false;
    }
    
  //앱설치 체크
    private boolean intentSchemeParser(WebView view, String intentStr){
        try {
            Intent intent = Intent.parseUri(intentStr, Intent.URI_INTENT_SCHEME);

            Object existIntent = getPackageManager().resolveActivity(intent, 0);
            if (existIntent == null) {
                String packageName = intent.getPackage();
                if (packageName != null) {
                    Uri uri = Uri.parse("market://details?id=" + packageName);                                
                    Intent unknownAppIntent = new Intent(Intent.ACTION_VIEW ,uri);
                    startActivity(unknownAppIntent);
                    return true;
                }
            }
            
            String dataString = intent.getDataString();
            if (dataString == null)
                return true;
            Uri uri = Uri.parse(dataString);
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                return true;
            }
            return true;
        } catch (URISyntaxException e) {
            return false;
        }
    }
    
	// 카드사/보안 앱 스킴을 패키지명에 대응시켜 실행하거나 마켓으로 이동
	private boolean customSchemeParser(WebView view, String weburl){
  		String packageName = "";
 		if(weburl.startsWith("mpocket.online.ansimclick://"))                         //삼성 앱카드
 			packageName = "kr.co.samsungcard.mpocket";
 		else if (weburl.startsWith("shinhan-sr-ansimclick://"))                       //신한
 			packageName = "com.shcard.smartpay";
 		else if(weburl.startsWith("hdcardappcardansimclick://"))                     //현대 - 현대카드 안심클릭
 			packageName = "com.hyundaicard.appcard";
 		else if (weburl.startsWith("droidxantivirusweb:"))                           //X web
 			packageName = "net.nshc.droidxantivirus";
 		else if (weburl.startsWith("vguardstart://") || weburl.startsWith("vguardend://"))   //X web보안 안심클릭
 			packageName = "kr.co.shiftworks.vguardweb";
 		else if(weburl.startsWith("hanaansim"))                    				  //하나카드 안심클릭
 			packageName = "com.ilk.visa3d";
 		else if(weburl.startsWith("nhappcardansimclick://"))                           //NH농협카드 안심클릭
 			packageName = "nh.smart.mobilecard";
 		else if(weburl.startsWith("ahnlabv3mobileplus"))                    				  //V3 백신
 			packageName = "com.ahnlab.v3mobileplus";
 		else if (weburl.startsWith("smartxpay-transfer://"))                          //계좌이체
 			packageName = "kr.co.uplus.ecredit";
 		else
 			return false;

 		if (!chkAppInstalled(view, packageName)) {  //설치되어있지 않다면 마켓으로 이동
 			Uri uriMarket = Uri.parse("market://details?id=" + packageName);
 			Intent intent = new Intent(Intent.ACTION_VIEW, uriMarket);
 			startActivity(intent);
 			return true;
 		} else {
 			try {
                Intent intent = Intent.parseUri(weburl, Intent.URI_INTENT_SCHEME);
                // For a plain custom scheme, parseUri keeps the whole URL as the data, so the same
                // link is reopened as a view intent.
                Uri uri = Uri.parse(intent.getDataString());
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                return true;
            } catch (URISyntaxException e) {
                e.printStackTrace();
                return false;
            }
 		}
 	}

  /**
   * Installed means getPackageInfo finds the package. Only NameNotFoundException is treated as not
   * installed.
   */
  private boolean chkAppInstalled(WebView view, String packageName){
 		boolean isInstalled = true;
 		try {
 			getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
 		} catch (PackageManager.NameNotFoundException e) {
 			isInstalled = false;
 		}

 		return isInstalled;
 	}
  
	/**
	 * Blocking HTTPS POST with an EUC-KR body, so it must not run on the main thread. The
	 * JavaScript bridge calls it from the WebView's bridge thread. The firebase token is sent only
	 * when it is not empty.
	 */
	public void doGetMemberInfo() {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add( new BasicNameValuePair("PrivateKey", GlobalStat.getInstance().getSessionKey()) );
			params.add( new BasicNameValuePair("UserId", UtilsMe.getUserID(getApplicationContext())) );
			params.add( new BasicNameValuePair("AppType", "android") );
			if(!TextUtils.isEmpty(GlobalStat.firebaseToken))
				params.add(new BasicNameValuePair("Token", GlobalStat.firebaseToken));
			try {
				params.add( new BasicNameValuePair("versionName", Utils.getAppVersionName(this)) );
				params.add( new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(this))) );
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}

			String body = Utils.postHttpSSL_euckr(this, com.cyrinix.lguplusprint.GlobalConst.URL_MEMBERINFO, params);
			SMLog.e("DEBUG", body);

			JSONObject mainJSON;
			try {
				mainJSON = new JSONObject(body);
				// A reply is expected in the form {"paramset":{"rt":"success",...}}. Any other rt
				// sets login type 0, and so does any parse failure.
				JSONObject resultSetJSON = mainJSON.getJSONObject("paramset");				
				String strResult = resultSetJSON.getString("rt");
				
				if( strResult.equals("success")) {

					// Fields are stored one at a time. If a later key is missing, getString throws
					// and the catch sets login type 0, but the fields already written are kept.
					UtilsMe.setUserName(getApplicationContext(), resultSetJSON.getString("usernm"));
					UtilsMe.setUserMobile(getApplicationContext(), resultSetJSON.getString("mobile"));
					UtilsMe.setUserPoint(getApplicationContext(), resultSetJSON.getString("point"));
					UtilsMe.setUserMClass(getApplicationContext(), resultSetJSON.getString("mclass"));
					UtilsMe.setUserMclassimg(getApplicationContext(), resultSetJSON.getString("mclassimg"));
					UtilsMe.setUserJtype(getApplicationContext(), resultSetJSON.getString("jtype"));
					UtilsMe.setUserZipcode(getApplicationContext(), resultSetJSON.getString("zipcode"));
					UtilsMe.setUserAddr(getApplicationContext(), resultSetJSON.getString("addr"));
					UtilsMe.setUserAddrdetail(getApplicationContext(), resultSetJSON.getString("addrdetail"));
					UtilsMe.setUserBirthday(getApplicationContext(), resultSetJSON.getString("birthday"));
					UtilsMe.setUserBirthgb(getApplicationContext(), resultSetJSON.getString("birthgb"));
					UtilsMe.setUserEmailrecgb(getApplicationContext(), resultSetJSON.getString("emailrecgb"));
					UtilsMe.setUserSmsgb(getApplicationContext(), resultSetJSON.getString("smsrecgb"));
					UtilsMe.setUserId(getApplicationContext(), resultSetJSON.getString("userid"));
					// Login type 1 is set only after every field has been stored.
					UtilsMe.setUserLoginType(getApplicationContext(), 1);
				}
				else {
					UtilsMe.setUserLoginType(getApplicationContext(), 0);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				UtilsMe.setUserLoginType(getApplicationContext(), 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			UtilsMe.setUserLoginType(getApplicationContext(), 0);
		}
	}

	/**
	 * Its methods run on a WebView background thread and not on the UI thread.
	 */
	class JSInterface {

		JSInterface() {
		}

		@JavascriptInterface
        public void setUserPoint(int nPoint) {
			doGetMemberInfo();

			Intent intent = new Intent();
			intent.putExtra("point", nPoint);
			SMLog.e("DEBUG", "setUserPoint " + nPoint);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
}

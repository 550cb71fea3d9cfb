/*
 * Shows a product detail web page from the URL in the "key_url" extra in a WebView, with
 * JavaScript, script-opened windows and DOM storage enabled; the close button finishes the
 * activity.
 */
package com.cyrinix.lguplusprint.info;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.utils.SMWebChromeClient;
import com.cyrinix.lguplusprint.utils.SMWebViewClient;

public class PrdDetailActivity extends BaseActivity implements View.OnClickListener{
	private String prdDetailUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_prddetail);
		SMLog.e("DEBUG","PrdDetailActivity");

		prdDetailUrl = getIntent().getStringExtra("key_url");

		InitView();
	}
	
	private void InitView(){
		findViewById(R.id.img_Close).setOnClickListener(this);

		WebView webView = (WebView) findViewById(R.id.webView);
		webView.setWebViewClient(new SMWebViewClient());
		webView.setWebChromeClient(new SMWebChromeClient());
		webView.getSettings().setJavaScriptEnabled(true); //웹뷰내 자바스크립트 실행 여부
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); //자바스크립트로 새 창 열기 허용 여부
		webView.getSettings().setDomStorageEnabled(true); //웹뷰내 DOM Storage 사용여부
		// setMixedContentMode exists only from API 21 (Lollipop), so older devices skip this
		// setting.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);//HTTPS 페이지에서 HTTP 이미지 허용
		}
		webView.loadUrl(prdDetailUrl); 
	}
	

	@Override
	public void onClick(View v) {
		// Only the close button is registered with this listener, so any other id falls through
		// and does nothing.
		switch (v.getId()) {
			case R.id.img_Close:
				finish();
				break;
		}
	}
}

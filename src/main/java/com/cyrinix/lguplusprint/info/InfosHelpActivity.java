/*
 * Shows a two-page help screen whose header tabs and swipeable pager pages stay in step through
 * the shared m_nSelTab index: tab taps and page swipes both update it and call drawTab, which
 * restyles the tabs and moves the pager. Each page holds a WebView, and when the adapter creates a
 * page it starts a background task that posts app version details and the session key to a server.
 * The task parses the JSON reply, picks one URL from it and loads that URL into the page's
 * WebView, which the adapter stored in a field. Any request failure, error reply or unreadable
 * reply shows a toast and closes the activity.
 */
package com.cyrinix.lguplusprint.info;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.utils.SMWebChromeClient;
import com.cyrinix.lguplusprint.utils.SMWebViewClient;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class InfosHelpActivity extends BaseActivity 
{	
	/**
	 * Created in InitView and used by drawTab's setCurrentItem, so InitView has to run before the
	 * first drawTab.
	 */
	private ViewPager	mPager    = null;
	
	/**
	 * The tab indices are also pager positions, because drawTab passes m_nSelTab straight to
	 * setCurrentItem.
	 */
	final     int       TAB_PRINT_INFO = 0;
	final     int       TAB_PRICE_INFO = 1;

	/**
	 * Starts from the intent, then changes on tab taps and page swipes.
	 */
	int       m_nSelTab    = 0;
	int       m_nSelAction = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tab_wrapper);
		
		SMLog.e("DEBUG", "InfosHelpActivity");
		
		// A missing extra gives 0, which is not the price action, so the print info tab is shown.
		m_nSelAction = getIntent().getIntExtra("key_action", 0);
		
		// action 31 opens the price info tab
		if (m_nSelAction == GlobalConst.ACTION_HELP_PRICEINFO)
		{
			m_nSelTab = TAB_PRICE_INFO;
		}
		else
		{
			m_nSelTab = TAB_PRINT_INFO;
		}
		
		// Must come before drawTab, which dereferences mPager.
		InitView();
		
		drawTab();		
	}	
	
	private void InitView()
	{
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		((TextView) findViewById(R.id.txtTopTitle)).setText(R.string.title_help);
		
		mPager = (ViewPager)findViewById(R.id.pager);
		mPager.setAdapter(new PagerAdapterClass(getApplicationContext()));
        // Swiping updates the selected index and restyles the header, so the tabs follow the pager
        // as well as the other way round.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
        {
			@Override
			public void onPageSelected(int tabInx) 
			{
				m_nSelTab = tabInx;
				drawTab();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {				
			}
		});

	}
	
	/**
	 * Styles the selected tab as on and the other as off, and attaches a click listener only to
	 * the unselected tab, so tapping the current tab does nothing; for example, m_nSelTab 1
	 * highlights the right tab, lets the left tab switch back to 0, and moves the pager to page 1.
	 */
	private void drawTab()
	{
		TextView txtLeft = (TextView)findViewById(R.id.txtTabLeft);
		TextView txtRight = (TextView)findViewById(R.id.txtTabRight);
		
		txtLeft.setText(R.string.tab_print_info);
		txtRight.setText(R.string.tab_price_info);
		
		if (m_nSelTab == TAB_PRINT_INFO)
		{
			//tab-left:on, tab-right: off
			txtLeft.setTextColor(getResources().getColor(R.color.tab_text_on));
			txtLeft.setBackgroundResource(R.drawable.top_tab_on);
			txtLeft.setOnClickListener(null);
			
			txtRight.setTextColor(getResources().getColor(R.color.tab_text_off));
			txtRight.setBackgroundResource(R.drawable.top_tab);
			txtRight.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					m_nSelTab = TAB_PRICE_INFO;
					drawTab();
				}
			});
			
		}
		else if (m_nSelTab == TAB_PRICE_INFO)
		{
			//tab-left:off, tab-right:on
						
			txtLeft .setTextColor(getResources().getColor(R.color.tab_text_off));
			txtLeft .setBackgroundResource(R.drawable.top_tab);

			txtLeft.setOnClickListener(new View.OnClickListener() 
			{				
				@Override
				public void onClick(View v) {
					m_nSelTab = TAB_PRINT_INFO;
					drawTab();
				}
			});
			
			
			txtRight.setTextColor(getResources().getColor(R.color.tab_text_on));
			txtRight.setBackgroundResource(R.drawable.top_tab_on);		
			txtRight.setOnClickListener(null);
			
		}
	
		// Brings the pager to the page matching the tab that was just styled.
		mPager.setCurrentItem(m_nSelTab);
		
	}
	
	/**
	 * Set by the adapter when each page is created and read by the task when its reply arrives, so
	 * the task loads its URL into the WebView that belongs to its page.
	 */
	WebView    m_webPrintInfo;
	WebView    m_webPriceInfo;
    

    private class PagerAdapterClass extends PagerAdapter
    {
    	
		private LayoutInflater mInflater;

        public PagerAdapterClass(Context c)
        {
            super();
            mInflater = LayoutInflater.from(c);
        }

	
		/**
		 * Fixed at two pages, one for each tab constant.
		 */
		public int getCount() {
			return 2;
		}
		
		/**
		 * Both pages use the same layout. Position 0 fetches info kind 1 and any other position
		 * fetches kind 2, and every call starts a new request, so a page that is destroyed and
		 * created again fetches its URL again.
		 */
		public Object instantiateItem(View pager, int position) 
		{
			View v = null;
			if (position == 0)
			{
				v = mInflater.inflate(R.layout.sub_infoweb, null);
				
				m_webPrintInfo = (WebView)v.findViewById(R.id.webView);
				
				// info kind 1: print info
				TaskGetPrintInfo task = new TaskGetPrintInfo(1);
				task.execute();
		
			}
			else
			{
				v = mInflater.inflate(R.layout.sub_infoweb, null);				
				m_webPriceInfo = (WebView)v.findViewById(R.id.webView);
				
				// info kind 2: price info
				TaskGetPrintInfo task = new TaskGetPrintInfo(2);
				task.execute();
			}
			
			((ViewPager)pager).addView(v, 0);
			
			// The inflated view is itself the page key, which isViewFromObject matches by
			// identity.
			return v;
		}

		public void destroyItem(View pager, int position, Object view) 
		{
			((ViewPager)pager).removeView((View)view);
		}

		public boolean isViewFromObject(View view, Object obj) 
		{
			return view == obj;
		}

		public void startUpdate(View arg0) 
		{
		}

		public void finishUpdate(View arg0) 
		{	
		}


		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * No adapter state is kept across restores.
		 */
		public Parcelable saveState() {
			return null;
		}

    }
    

	/**
	 * Opens every link inside the same WebView and returns true, so the link is not handed to
	 * another app.
	 */
	private class InfosHelpWebViewClient extends SMWebViewClient
	{
		   @Override
		   public boolean shouldOverrideUrlLoading(WebView view, String url) 
		   {
			   view.loadUrl(url);
               return true;
		   }

	}
	
	/**
	 * Turns on JavaScript, DOM storage and zoom, and on Lollipop and later allows mixed-content
	 * compatibility, before loading the URL.
	 */
	private void showWebView(WebView v, String url)
	{
		v.setWebViewClient(new InfosHelpWebViewClient());
		v.setWebChromeClient(new SMWebChromeClient());
		
		
		v.getSettings().setJavaScriptEnabled(true);
		v.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		v.getSettings().setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
		{
			v.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); 
		}
		
		
		v.getSettings().setSupportZoom(true);
		v.getSettings().setBuiltInZoomControls(true);
		// On these old platforms the zoom buttons controller is reached by reflection; any
		// exception is ignored and the buttons stay visible.
		if (Build.VERSION.SDK_INT < 11) 
		{
		    // hide the zoom buttons on old platforms
		    try {
		        Method m = v.getClass().getMethod("getZoomButtonsController");
		        ZoomButtonsController z = (ZoomButtonsController) m.invoke(v, null);
		        z.getContainer().setVisibility(View.GONE);
		    } catch (Exception e) 		    {
		    }
		}
		
		v.loadUrl(url);	
	}
	
	/**
	 * Runs one info request: onPreExecute builds the parameters and shows a non-cancelable wait
	 * dialog on the UI thread, doInBackground posts them, and onPostExecute parses the reply and
	 * loads the page. Kind 1 posts to the print info URL and kind 2 to the cost URL.
	 */
	private class TaskGetPrintInfo extends android.os.AsyncTask<Void, Void, Void> 
	{
		ProgressDialog m_dlgWait = null;
		List<NameValuePair> m_paramList;
		String m_strRep = "";
		boolean m_bIsFailed = false;
		int     m_nFocusedInfoKind = 0;
		
		public TaskGetPrintInfo(int infoKincd)
		{
			m_nFocusedInfoKind = infoKincd;
		}
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();

			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = new ProgressDialog(InfosHelpActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("\uc7a0\uc2dc\ub9cc \uae30\ub2e4\ub824\uc8fc\uc138\uc694..");
			m_dlgWait.setCancelable(false);			
			m_dlgWait.show();
			
			m_paramList = new ArrayList<NameValuePair>();	
			// The first parameter is added outside the try, so if a later lookup throws, the error
			// is logged and the request is still sent with the parameters added so far.
			m_paramList.add(new BasicNameValuePair("Version", Utils.getAppVersion(InfosHelpActivity.this)));
			
			try
			{
				m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(InfosHelpActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(InfosHelpActivity.this))));
				
				GlobalStat globals = (GlobalStat)getApplication();
				m_paramList.add(new BasicNameValuePair("PrivateKey", globals.getSessionKey()));
			}
			catch (Exception ex)
			{
				SMLog.e("DEBUG", ex);
			}
			
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			try 
			{
				if (m_nFocusedInfoKind == 1)
					m_strRep = Utils.postHttpSSL_euckr(InfosHelpActivity.this, GlobalConst.URL_INFO_PRINT, m_paramList);

				else if (m_nFocusedInfoKind == 2)
					m_strRep = Utils.postHttpSSL_euckr(InfosHelpActivity.this, GlobalConst.URL_INFO_COST, m_paramList);

			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				// Only this flag tells onPostExecute that the post itself failed.
				m_bIsFailed = true;
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);			

			// The dialog is closed before any result is handled, so it never stays up on the paths
			// that finish the activity.
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;
			if (m_bIsFailed)
			{
				Toast.makeText(InfosHelpActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				InfosHelpActivity.this.finish();
				return;								
			}
			
			try 
			{
				// Expects a paramset object with rt, and on success an info array whose entries
				// carry htmlgb, htmlurl and imgurl; a missing key or text that is not JSON throws
				// and ends in the error toast below.
				JSONObject jsonRoot = new JSONObject(m_strRep);
				JSONObject jsonData = jsonRoot.getJSONObject("paramset");
				String rt = jsonData.getString("rt");
				if (rt.equals("success"))
				{
					JSONArray  jsonArray = jsonData.getJSONArray("info");
					String strUrl = "";
					
					if (jsonArray.length() > 0)
					{
						// Only the first entry is used: htmlgb "Y" selects htmlurl, and any other
						// value selects imgurl.
						if (jsonArray.getJSONObject(0).getString("htmlgb").equals("Y"))
							strUrl = jsonArray.getJSONObject(0).getString("htmlurl");
						else
							strUrl = jsonArray.getJSONObject(0).getString("imgurl");		
					}
					
					// An empty info array or an empty URL loads nothing and shows no message,
					// leaving the page blank while the activity stays open.
					if (strUrl.length() > 0)
					{
						if (m_nFocusedInfoKind == 1)
						{
							showWebView(m_webPrintInfo, strUrl);
						}
						else if (m_nFocusedInfoKind == 2)
						{
							showWebView(m_webPriceInfo, strUrl);
						}
						else
						{
							Toast.makeText(InfosHelpActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
							InfosHelpActivity.this.finish();
						}
					}
					
				}
				else
				{
					// On any rt other than success, the server's own message is shown before
					// closing.
					String rtmsg = jsonData.getString("rtmsg");
					Toast.makeText(InfosHelpActivity.this, rtmsg, Toast.LENGTH_SHORT).show();
					InfosHelpActivity.this.finish();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(InfosHelpActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				InfosHelpActivity.this.finish();
				return;				
			}		
		}
	}
	
}

/*
 * Shows the product detail screen for the photo calendar whose id arrives in the "key_pidx" intent
 * extra. onCreate checks the id, wires the views and starts TaskGetSizeDetail. That task posts to
 * the detail URL, fills the price, size, name and spec strings, caches up to four banner images
 * and calls showInfo. It then starts TaskGetCalendarData, which parses cover, background, month
 * and memo images and per-page photo rectangles into m_calendarData. The Select button runs
 * TaskGetCalendarTemple, which needs that m_calendarData to download every template image before
 * opening FolderGalleryWithUboxActivity with the computed photo count.
 */
package com.cyrinix.lguplusprint.calendar;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.contents.FolderGalleryWithUboxActivity;
import com.cyrinix.lguplusprint.sliding.HorizontalViewPager;
import com.cyrinix.lguplusprint.sliding.RecycleUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarDetailNewActivity extends BaseActivity {

	GlobalStat	m_globalStat;

	int 				m_nCalendarId;
	String 				m_strPhotoCnt;
	private HorizontalViewPager mViewPager;
	int m_nCurPageIndex = 0;
	String m_strSizeTitle = "";
	JSONObject jsonParams;
	String m_strType = "";
	String m_strPrice = "";
	String m_strName = "";
	String m_strRealSize = "";
	String m_strResolution = "";
	String m_strSpec = "";
	/**
	 * One-based number of each "imgN" banner that ended up on disk, in the same order as
	 * m_vBannerServerPaths. Both vectors are filled on the background thread of TaskGetSizeDetail
	 * and read on the UI thread by showInfo.
	 */
	Vector< Integer > m_vtBannerImageIdxs;
	/**
	 * Server URL of each banner that downloaded or was already cached; its size drives the pager
	 * page count and the prev/next limits.
	 */
	Vector< String > m_vBannerServerPaths;
	/**
	 * Set to true only after TaskGetSizeDetail finishes without failure.
	 */
	boolean				m_bBannerLoaded = false;
	int 				m_nFromWhere = -1;
	int 				m_nSizeId = -1;
	int 				m_nPidx = -1;

	/* Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);


		setContentView(R.layout.activity_calendar_size_detail_new);

		SMLog.e("DEBUG", "CalendarDetailNewActivity");

		m_globalStat = ((GlobalStat)getApplication());

		// A missing extra gives -1, so any negative id is rejected with a toast and the screen
		// closes before any request is sent.
		m_nCalendarId = getIntent().getIntExtra("key_pidx", -1);
		if(m_nCalendarId < 0){
			Toast.makeText(this, "잘못된 캘린더 정보입니다.", Toast.LENGTH_SHORT).show();
			goBack();
			return;
		}

		m_strType = getIntent().getStringExtra("Type");
		m_strSizeTitle = getIntent().getStringExtra("Name");

		m_vtBannerImageIdxs = new Vector<Integer>();
		m_vBannerServerPaths = new Vector<String>();

		initView();

		// Only the first request starts here; TaskGetCalendarData is started from
		// TaskGetSizeDetail.onPostExecute, so the two requests never overlap.
		TaskGetSizeDetail task = new TaskGetSizeDetail();
		task.execute();

		setGoogleAnalytics("포토달력 정보");


		// 넘겨받은 파라미터들을 기억합니다.
		m_nFromWhere = getIntent().getIntExtra("key_from_where", -1);
		m_nSizeId = getIntent().getIntExtra("key_size_id", -1);
		m_nPidx = getIntent().getIntExtra("key_pidx", -1);
	}

	private void initView()
	{
		// Back Button
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						goBack();
					}
				});

		// mViewPager is assigned at the end of initView; these listeners dereference it only when
		// clicked, by which time it is set.
		findViewById(R.id.imagePrev).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if( mViewPager.getCurrentItem() != 0 )
				{
					mViewPager.setCurrentItem( mViewPager.getCurrentItem()-1 );
				}					
			}
		});
		findViewById(R.id.imageNext).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stops at the last banner, e.g. with 3 banners the Next button does nothing on
				// item 2.
				if( mViewPager.getCurrentItem() != m_vBannerServerPaths.size()-1 )
				{
					mViewPager.setCurrentItem( mViewPager.getCurrentItem()+1 );
				}	
			}
		});

		// Title
		((TextView) findViewById(R.id.txtTopTitle)).setText(R.string.title_product_info);

		// Select: download the template and move on
		findViewById(R.id.btnSelect).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				TaskGetCalendarTemple task = new TaskGetCalendarTemple();
				task.execute();

			}
		});

		mViewPager = (HorizontalViewPager) findViewById(R.id.viewpager_container);
	}

	@Override
	public void onBackPressed() {
		goBack();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Clean-up, un-bind to pictures
		try {
			// Releases images held by the view tree; any exception is only printed so
			// super.onDestroy still runs.
			RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
		super.onDestroy();
	}

	private void goBack() {
		finish();
	}

	/**
	 * Runs up to three times: from onProgressUpdate after the first banner is saved, from
	 * TaskGetSizeDetail.onPostExecute, and from TaskGetCalendarData.onPostExecute. Each call
	 * rebuilds the pager adapter from whatever banner paths the vector holds at that moment, so
	 * pages that downloaded later appear on the next call.
	 */
	private void showInfo(boolean fromProgress)
	{	
		((TextView)findViewById(R.id.txtType)).setText(m_strName);

		((TextView)findViewById(R.id.txtCost)).setText(m_strPrice);
		((TextView)findViewById(R.id.txtRealSize)).setText(m_strRealSize);
		((TextView)findViewById(R.id.txtSpec)).setText(m_strSpec);


		ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		for( int i = 0; i < m_vBannerServerPaths.size(); i ++ )
		{
			pagerAdapter.addFragment(CalendarBannerFragment.newInstance(m_vBannerServerPaths.elementAt(i)));
		}
		mViewPager.setAdapter(pagerAdapter);
		// Keeps every banner fragment alive, so paging never recreates one.
		mViewPager.setOffscreenPageLimit(m_vBannerServerPaths.size());
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				((TextView)findViewById(R.id.txtPage)).setText( (position+1) + " / " + m_vBannerServerPaths.size() );
				if(position==0) {
					findViewById(R.id.imagePrev).setVisibility(View.GONE);
				}else{
					findViewById(R.id.imagePrev).setVisibility(View.VISIBLE);
				}

				if(position==m_vBannerServerPaths.size()-1) {
					findViewById(R.id.imageNext).setVisibility(View.GONE);
				}else{
					findViewById(R.id.imageNext).setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		((TextView)findViewById(R.id.txtPage)).setText( 1 + " / " + m_vBannerServerPaths.size() );


		// m_calendarData is null during the calls from TaskGetSizeDetail, so the photo count is
		// filled in only once TaskGetCalendarData has run; the format groups thousands, e.g. 1234
		// becomes "1,234" plus a unit suffix.
		if( m_calendarData != null )
		{
			DecimalFormat df = new DecimalFormat("#,##0");
	
	
			((TextView)findViewById(R.id.txtPhotoCnt)).setText( String.format("%s장", df.format( m_calendarData.getPhotoCnt())));
		}
		
	}


	/////////////////////////////////////////////////////////////////////
	///// Calendar Data
	/////////////////////////////////////////////////////////////////////
	class Calendarinfo
	{
		/**
		 * One month page: its index, month number, image URL and the photo area given as left,
		 * top, right and bottom coordinates.
		 */
		private int midx = 0;
		private int monthnm = 0;
		private String imgUrl = "";
		private int sx = 0;
		private int sy = 0;
		private int ex = 0;
		private int ey = 0;
		/**
		 * Holds the same four coordinates as sx, sy, ex and ey, built by TaskGetCalendarData.
		 */
		private Rect pageRect = new Rect();

		public Calendarinfo(){}

		public int getMidx() {
			return midx;
		}
		public void setMidx(int midx) {
			this.midx = midx;
		}
		public int getMonthnm() {
			return monthnm;
		}
		public void setMonthnm(int monthnm) {
			this.monthnm = monthnm;
		}
		public String getImgUrl() {
			return imgUrl;
		}
		public void setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
		}
		public int getSx() {
			return sx;
		}
		public void setSx(int sx) {
			this.sx = sx;
		}
		public int getSy() {
			return sy;
		}
		public void setSy(int sy) {
			this.sy = sy;
		}
		public int getEx() {
			return ex;
		}
		public void setEx(int ex) {
			this.ex = ex;
		}
		public int getEy() {
			return ey;
		}
		public void setEy(int ey) {
			this.ey = ey;
		}

		public Rect getPageRect() {
			return pageRect;
		}

		public void setPageRect(Rect pageRect) {
			this.pageRect = pageRect;
		}
	}

	class CalendarData
	{
		/**
		 * Template layout from the calendar-data response; the "_yn" fields hold the server's
		 * "Y"/"N" flags and default to "N", and the string fields hold image URLs that stay empty
		 * when absent.
		 */
		private String version = "0.0.0";
		private String cover = "";
		private String totalmonth = "";
		private String background = "";
		private String memo = "";
		private String cover_yn = "N";
		private String totalmonth_yn = "N";
		private String pagefront_yn = "N";
		private String pagetail_yn = "N";
		private String memo_yn = "N";
		private String nextyear_yn = "N";
		private int csx = 0;
		private int csy = 0;
		private int cex = 0;
		private int cey = 0;
		/**
		 * Cover photo area built from csx, csy, cex and cey; getPhotoCnt reads this Rect rather
		 * than the four ints.
		 */
		private Rect coverRect = new Rect();
		ArrayList<Calendarinfo> m_arrayInfo = null;

		public CalendarData()
		{
			m_arrayInfo = new ArrayList<Calendarinfo>();
			m_arrayInfo.clear();
		}

		public String getVersion() {
			return version;
		}
		public void setVersion(String version) {
			this.version = version;
		}
		public String getCover() {
			return cover;
		}
		public void setCover(String cover) {
			this.cover = cover;
		}
		public String getTotalmonth() {
			return totalmonth;
		}
		public void setTotalmonth(String totalmonth) {
			this.totalmonth = totalmonth;
		}
		public String getBackground() {
			return background;
		}
		public void setBackground(String background) {
			this.background = background;
		}
		public String getMemo() {
			return memo;
		}
		public void setMemo(String memo) {
			this.memo = memo;
		}
		public String getCoverYN() {
			return cover_yn;
		}
		public void setCoverYN(String coverYN) {
			this.cover_yn = coverYN;
		}
		public String getTotalmonthYN() {
			return totalmonth_yn;
		}
		public void setTotalmonthYN(String totalmonthYN) {
			this.totalmonth_yn = totalmonthYN;
		}
		public String getPagefrontYN() {
			return pagefront_yn;
		}
		public void setPagefrontYN(String pagefrontYN) {
			this.pagefront_yn = pagefrontYN;
		}
		public String getPagetailYN() {
			return pagetail_yn;
		}
		public void setPagetailYN(String pagetailYN) {
			this.pagetail_yn = pagetailYN;
		}
		public String getMemoYN() {
			return memo_yn;
		}
		public void setMemoYN(String memoYN) {
			this.memo_yn = memoYN;
		}
		public String getNextYearYN() {
			return nextyear_yn;
		}
		public void setNextYearYN(String nextYearYN) {
			this.nextyear_yn = nextYearYN;
		}
		public int getCsx() {
			return csx;
		}
		public void setCsx(int csx) {
			this.csx = csx;
		}
		public int getCsy() {
			return csy;
		}
		public void setCsy(int csy) {
			this.csy = csy;
		}
		public int getCex() {
			return cex;
		}
		public void setCex(int cex) {
			this.cex = cex;
		}
		public int getCey() {
			return cey;
		}
		public void setCey(int cey) {
			this.cey = cey;
		}

		public ArrayList<Calendarinfo> getArrayInfo() {
			return m_arrayInfo;
		}

		public void setArrayInfo(ArrayList<Calendarinfo> arrayInfo) {
			this.m_arrayInfo = arrayInfo;
		}

		public void addCalendarinfo(Calendarinfo info)
		{
			m_arrayInfo.add(info);
		}

		public Rect getCoverRect() {
			return coverRect;
		}

		public void setCoverRect(Rect coverRect) {
			this.coverRect = coverRect;
		}

		// counts the photo slots: the cover (if enabled) plus every page with a non-empty area
		public int getPhotoCnt()
		{
			// Worked case: cover_yn "Y", a non-empty cover URL and coverRect (10,10,110,60) count
			// 1; twelve pages with positive areas add 12 and a page whose ex equals sx (width 0)
			// adds nothing, giving 13. Since Rect.width is right minus left, reversed coordinates
			// also count as no slot.
			int nCnt = 0;

			if( getCoverYN().equalsIgnoreCase("Y") && !getCover().equalsIgnoreCase("") &&
			   coverRect.width() > 0 && coverRect.height() > 0 )
			{
				nCnt ++;
			}

			for( int i = 0; i < m_arrayInfo.size(); i ++ )
			{
				Rect rc = new Rect(
					m_arrayInfo.get(i).getSx(),
					m_arrayInfo.get(i).getSy(),
					m_arrayInfo.get(i).getEx(),
					m_arrayInfo.get(i).getEy()
				);
				if( rc.width() > 0 && rc.height() > 0 )
				{
					nCnt ++;
				}
			}

			return nCnt;
		}
	}

	private CalendarData m_calendarData;


	//////////////////////////////////////////////////////////////////////
	///// Get Calendar Data
	//////////////////////////////////////////////////////////////////////
	private class TaskGetCalendarData extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		boolean m_bIsFailed = false;
		String 				m_strRep;
		List<NameValuePair> m_paramList;
		
		/**
		 * Fetches the template layout; it is started only from TaskGetSizeDetail.onPostExecute.
		 */
		public TaskGetCalendarData() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			CalendarDetailNewActivity activity = CalendarDetailNewActivity.this;
			m_dlgWait = new ProgressDialog( CalendarDetailNewActivity.this,  ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT );
			m_dlgWait.setTitle("");

			m_dlgWait.setMessage("잠시만 기다려주세요..");
			// This dialog is cancelable, unlike the one in TaskGetSizeDetail, so back or an
			// outside tap reaches this listener.
			m_dlgWait.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the wait dialog cancels the request task and closes the screen.
					TaskGetCalendarData.this.cancel(true);
					CalendarDetailNewActivity.this.finish();
				}
			});

			m_dlgWait.show();

			// set parameter list
			m_paramList = new ArrayList<NameValuePair>();
			String nCIdx = "" + m_nCalendarId;
			m_paramList.add(new BasicNameValuePair("CIdx", nCIdx));
			// A failure while reading the version or session key is only logged; the request is
			// still sent with the parameters added so far.
			try {
				m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(CalendarDetailNewActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(CalendarDetailNewActivity.this))));
				m_paramList.add(new BasicNameValuePair("PrivateKey", ((GlobalStat)getApplication()).getSessionKey()));
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}

			// Replaced here on the UI thread before doInBackground fills it, so showInfo and
			// TaskGetCalendarTemple always see the object for the latest request.
			m_calendarData = new CalendarData();
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// send post
			try {
				m_strRep = Utils.postHttpSSL_euckr(CalendarDetailNewActivity.this, com.cyrinix.lguplusprint.GlobalConst.URL_CALENDAR_DATA_NEW, m_paramList);
				JSONObject jsonObj = new JSONObject(m_strRep);
				jsonObj = jsonObj.getJSONObject("paramset");

				// On "success" the whole paramset JSON is stored in GlobalStat before any field is
				// parsed, so it is kept even if later parsing fails. Any other rt sets
				// m_bIsFailed, so onPostExecute reports the error and finishes the activity.
				String strRt = jsonObj.getString("rt");
				if (strRt.equals("success")) {
					((GlobalStat)getApplication()).setCalendarCoverPosNew(jsonObj.toString());
				} else {
					m_bIsFailed = true;
					return null;
				}
				// A cancel from the dialog stops parsing here. AsyncTask then runs onCancelled
				// instead of onPostExecute, so showInfo is not called; the dialog's cancel
				// listener finishes the activity.
				if(isCancelled()) return null;

				// get parameter
				String version = jsonObj.optString("version","");
				m_calendarData.setVersion(version);

				// cover
				String cover = jsonObj.optString("cover","");
				String cover_yn = jsonObj.optString("cover_yn","N");
				m_calendarData.setCover(cover);
				m_calendarData.setCoverYN(cover_yn);

				// Coordinates come as strings: an empty value becomes "0" and the rest is trimmed
				// and parsed. A non-numeric value throws, which the Throwable handler turns into a
				// failure for the whole request.
				String csx = jsonObj.optString("csx","0");
				if(csx.equalsIgnoreCase("")) csx = "0";
				int nCSX = Integer.valueOf(csx.trim());
				String csy = jsonObj.optString("csy","0");
				if(csy.equalsIgnoreCase("")) csy = "0";
				int nCSY = Integer.valueOf(csy.trim());
				String cex = jsonObj.optString("cex","0");
				if(cex.equalsIgnoreCase("")) cex = "0";
				int nCEX = Integer.valueOf(cex.trim());
				String cey = jsonObj.optString("cey","0");
				if(cey.equalsIgnoreCase("")) cey = "0";
				int nCEY = Integer.valueOf(cey.trim());
				m_calendarData.setCsx(nCSX);
				m_calendarData.setCsy(nCSY);
				m_calendarData.setCex(nCEX);
				m_calendarData.setCey(nCEY);
				Rect coverRect = new Rect(nCSX, nCSY, nCEX, nCEY);
				m_calendarData.setCoverRect(coverRect);

				String totalmonth = jsonObj.optString("totalmonth","");
				String totalmonth_yn = jsonObj.optString("totalmonth_yn","N");
				m_calendarData.setTotalmonth(totalmonth);
				m_calendarData.setTotalmonthYN(totalmonth_yn);

				String background = jsonObj.optString("background","");
				m_calendarData.setBackground(background);

				String pagefront_yn = jsonObj.optString("pagefront_yn","N");
				m_calendarData.setPagefrontYN(pagefront_yn);

				String pagetail_yn = jsonObj.optString("pagetail_yn","N");
				m_calendarData.setPagetailYN(pagetail_yn);

				String memo = jsonObj.optString("memo","");
				String memo_yn = jsonObj.optString("memo_yn","N");
				m_calendarData.setMemo(memo);
				m_calendarData.setMemoYN(memo_yn);

				String nextyear_yn = jsonObj.optString("nextyear_yn","N");
				m_calendarData.setNextYearYN(nextyear_yn);

				// photo
				JSONArray jsonArr = jsonObj.getJSONArray("calendarinfo");
				for(int i=0;i<jsonArr.length();i++) {
					JSONObject json = jsonArr.getJSONObject(i);

					Calendarinfo info = new Calendarinfo();
					info.setMidx(Integer.valueOf(json.optString("midx","0")));
					info.setMonthnm(Integer.valueOf(json.optString("monthnm","0")));
					String msx = json.optString("sx","0").trim();
					if(msx.equalsIgnoreCase("")) msx = "0";
					int nMSX = Integer.valueOf(msx);
					String msy = json.optString("sy","0").trim();
					if(msy.equalsIgnoreCase("")) msy = "0";
					int nMSY = Integer.valueOf(msy);
					String mex = json.optString("ex","0").trim();
					if(mex.equalsIgnoreCase("")) mex = "0";
					int nMEX = Integer.valueOf(mex);
					String mey = json.optString("ey","0").trim();
					if(mey.equalsIgnoreCase("")) mey = "0";
					int nMEY = Integer.valueOf(mey);
					info.setSx(nMSX);
					info.setSy(nMSY);
					info.setEx(nMEX);
					info.setEy(nMEY);

					Rect rc = new Rect(nMSX, nMSY, nMEX, nMEY);
					info.setPageRect(rc);

					info.setImgUrl(json.getString("img"));
					m_calendarData.addCalendarinfo(info);

					// Checked after each page so a cancel stops parsing within one entry.
					if(isCancelled()) return null;
				}
			} catch (Throwable e) {
				SMLog.e("DEBUG", e);
				e.printStackTrace();
				m_bIsFailed = true;
				return null;
			}

			return null;
		}
		
		@Override
		protected void	onPostExecute(Void result)
		{
			super.onPostExecute(result);
			
			if( m_dlgWait != null )		m_dlgWait.dismiss();
			m_dlgWait = null;

			if( m_bIsFailed )
			{
				Toast.makeText(CalendarDetailNewActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				CalendarDetailNewActivity.this.finish();
				return;
			}

			showInfo( false );
		}
	}


	//////////////////////////////////////////////////////////////////////
	///// Get size
	//////////////////////////////////////////////////////////////////////
	private class TaskGetSizeDetail extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		boolean m_bIsFailed = false;
		List<NameValuePair> m_paramList;
		String 				m_strRep;

		public TaskGetSizeDetail() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = new ProgressDialog( CalendarDetailNewActivity.this,  ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT );
			m_dlgWait.setTitle("");

			m_dlgWait.setMessage("잠시만 기다려주세요..");
			// Not cancelable, so the detail request always runs to onPostExecute.
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			// set parameter list
			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("CIdx", "" + m_nCalendarId));

			try {
				m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(CalendarDetailNewActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(CalendarDetailNewActivity.this))));
				m_paramList.add(new BasicNameValuePair("PrivateKey", ((GlobalStat)getApplication()).getSessionKey()));
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// send post
			try {
				m_strRep = Utils.postHttpSSL_euckr(CalendarDetailNewActivity.this, com.cyrinix.lguplusprint.GlobalConst.URL_CALENDAR_DETAIL, m_paramList);
				JSONObject jsonObj = new JSONObject(m_strRep);
				jsonObj = jsonObj.getJSONObject("paramset");

				String strRt = jsonObj.getString("rt");
				// A non-success rt is not marked as a failure here: the strings stay empty, no
				// banners are added, and onPostExecute still calls showInfo and starts
				// TaskGetCalendarData.
				if (strRt.equals("success")) {
					// get parameter block start
					DecimalFormat df = new DecimalFormat("#,##0");

					// For example price 15000 with size "200x300" shows as "15,000" plus a
					// currency suffix and "200 X 300".
					m_strPrice = df.format(jsonObj.getLong("price")) + "원";
					m_strRealSize = jsonObj.getString("size").replace("x", " X ");
					m_strName = jsonObj.getString("prdnm");
					m_strSpec = jsonObj.getString("pageinfo");

					// Download Banner image
					for (int i = 0; i < 4; i ++) {
						// The cache file name comes from the URL's hashCode, so the same URL maps
						// to the same file and later visits reuse it without downloading.
						String imgPath = UtilsMe.getCalendarSizeImgLocalPath( "" + jsonObj.getString("img"+(i+1)).hashCode() );
						File f = new File(imgPath);
						boolean bDownRt = false;
						if(f.exists()) bDownRt = true;
						else {
							bDownRt = Utils.downloadImage_with_Get(jsonObj.getString("img"+(i+1)), imgPath);
							if( bDownRt )	// resize the downloaded image to the screen width
							{
								// A fresh download is decoded with 1024 passed to
								// getSafeDecodeBitmap, scaled to the screen width and saved as
								// JPEG over the same file; cached files skip this step.
								Bitmap bmOrg = Utils.getSafeDecodeBitmap(imgPath, 1024);
								Bitmap bmNew = Utils.zoomBitmapByWidth(bmOrg, Utils.getScreenWidth(CalendarDetailNewActivity.this));
								Utils.saveBitmap2File(bmNew, imgPath, Bitmap.CompressFormat.JPEG);
								bmNew.recycle();
							}
						}

						// Only banners that are on disk are listed; e.g. if img2 fails the indices
						// are 1, 3, 4 and the pager shows three pages.
						if( bDownRt )
						{
							m_vtBannerImageIdxs.add(i + 1);
							m_vBannerServerPaths.add(jsonObj.getString("img"+(i+1)));
							// Publishing on the first success lets the UI thread show the pager
							// while the remaining banners download.
							if( m_vtBannerImageIdxs.size() == 1 )
							{
								publishProgress();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;

			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);

			showInfo( true );
		}

		@Override
		protected void	onPostExecute( Void res )
		{
			super.onPostExecute(res);

			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;

			if(m_bIsFailed) {
				Toast.makeText(CalendarDetailNewActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				CalendarDetailNewActivity.this.finish();
				return;
			}

			try {
				// showInfo is wrapped so a failure while building the pager closes the screen with
				// the response-error message instead of crashing.
				m_bBannerLoaded = true;

				showInfo( false );
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(CalendarDetailNewActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				CalendarDetailNewActivity.this.finish();
				return;
			}

			// Get Calendar Cover Position
			{
				// Started only after the detail step succeeded; this request fills m_calendarData,
				// which the Select button needs.
				TaskGetCalendarData task = new TaskGetCalendarData();
				task.execute();
			}
		}
	}
	
	/**
	 * Downloads every template image listed in m_calendarData, which TaskGetCalendarData sets in
	 * its onPreExecute, then moves on to photo selection.
	 */
	private class TaskGetCalendarTemple extends AsyncTask<Void, Void, Void> {
		boolean m_bIsFailed = false;
		ProgressDialog m_dlgWait;

		public TaskGetCalendarTemple(){
			SMLog.e("DEBUG", String.format("CalendarDetailNewActivity.TaskGetCalendarTemple"));
		}
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			
			if( m_dlgWait != null )		m_dlgWait.dismiss();
			
			m_dlgWait = new ProgressDialog(CalendarDetailNewActivity.this,  ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT );
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("템플릿  다운로드중입니다. 다운로드는 몇분정도 걸릴수 있습니다.");
			// Cancelling only cancels the task; AsyncTask then runs onCancelled instead of
			// onPostExecute, so the screen stays open and no gallery is started.
			m_dlgWait.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					TaskGetCalendarTemple.this.cancel(true);
				}
			});
			m_dlgWait.show();
			
			m_bIsFailed = false;
		}
		@Override
		protected Void doInBackground(Void... params) {

			try {
				// download template images
				{
					{
						// Order is cover, background, month overview, memo, then each page image;
						// only non-empty URLs are fetched, and the first failed download ends the
						// task as failed. Files are downloaded again on every run, with no
						// existence check.
						String strBackground = m_calendarData.getCover();
						if (!strBackground.equalsIgnoreCase("")){
							String localPath = Utils.getCalendarSDCardFullPath(strBackground);
							if( !Utils.downloadImage_with_Get(strBackground, localPath) ){
								m_bIsFailed = true;
								return null;
							}
						}
					}

					{
						String strBackground = m_calendarData.getBackground();
						if (!strBackground.equalsIgnoreCase("")){
							String localPath = Utils.getCalendarSDCardFullPath(strBackground);
							if( !Utils.downloadImage_with_Get(strBackground, localPath) ){
								m_bIsFailed = true;
								return null;
							}
						}
					}

					{
						String strBackground = m_calendarData.getTotalmonth();
						if (!strBackground.equalsIgnoreCase("")){
							String localPath = Utils.getCalendarSDCardFullPath(strBackground);
							if( !Utils.downloadImage_with_Get(strBackground, localPath) ){
								m_bIsFailed = true;
								return null;
							}
						}
					}

					{
						String strBackground = m_calendarData.getMemo();
						if (!strBackground.equalsIgnoreCase("")){
							String localPath = Utils.getCalendarSDCardFullPath(strBackground);
							if( !Utils.downloadImage_with_Get(strBackground, localPath) ){
								m_bIsFailed = true;
								return null;
							}
						}
					}

					for( int i = 0; i < m_calendarData.getArrayInfo().size(); i ++ )
					{
						String strBackground = m_calendarData.getArrayInfo().get(i).getImgUrl();
						if (!strBackground.equalsIgnoreCase("")){
							String localPath = Utils.getCalendarSDCardFullPath(strBackground);
							if( !Utils.downloadImage_with_Get(strBackground, localPath) ){
								m_bIsFailed = true;
								return null;
							}
						}

						// Cancellation is only checked between page images, so a running download
						// finishes first.
						if(isCancelled()) {
							m_bIsFailed = true;
							break;
						}
					}
				}

				if(isCancelled()) {
					m_bIsFailed = true;
					return null;
				}

			} catch (Throwable e) {
				e.printStackTrace();
				m_bIsFailed = true;
				return null;
			}

			return null;
		}
		
		@Override
		protected void	onPostExecute(Void result)
		{
			super.onPostExecute(result);
			
			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;

			if( m_bIsFailed ) {
				Toast.makeText(CalendarDetailNewActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				CalendarDetailNewActivity.this.finish();
				return;
			} else{
				// templates downloaded, move to folder gallery
				Intent intent = new Intent(CalendarDetailNewActivity.this, FolderGalleryWithUboxActivity.class);
				intent.putExtra("key_from_where", GlobalConst.WHERE_CALENDAR);
				intent.putExtra("key_count", m_calendarData.getPhotoCnt());
				intent.putExtra("limit_type", 2);
				intent.putExtra("key_pidx", m_nCalendarId);
				overridePendingTransition(0, 0);
				startActivity(intent);
				// Finishing here keeps this screen off the back stack behind the gallery.
				CalendarDetailNewActivity.this.finish();
			}
		}
	}

}

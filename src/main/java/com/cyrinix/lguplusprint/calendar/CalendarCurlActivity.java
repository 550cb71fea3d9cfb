/*
 * Previews a photo calendar page by page and then builds the images that are sent on for upload.
 * loadCalendar reads the layout JSON saved in the "imory" preferences and fills three path arrays
 * indexed by page: 0 is the cover, 1 the full-year sheet and 2 to 13 the months. For each page,
 * showCalendar scales the page template to the preview height and overlays the cropped photo at
 * the page's photo rectangle. Swipes and the arrow buttons move m_nCoverChangeCnt between 0 and 13
 * and then call showCalendar. The order button runs TaskComposeImages, which merges the cover
 * photo under its template, writes the result as a JPEG and hands the path array to
 * CalendarUploadProgressActivity.
 */
package com.cyrinix.lguplusprint.calendar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.android.motu.CommonUtils;
import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseStickerActivity;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.contents.PrintContents;
import com.cyrinix.lguplusprint.dialog.AlertWifiDlg;
import com.cyrinix.lguplusprint.info.InfosHelpActivity;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class CalendarCurlActivity extends BaseStickerActivity implements View.OnClickListener
{	
	ProgressDialog 		   m_dlgWait  = null;
	private ImageView      m_imvLeftBack;
	private ImageView	   m_imvRightBack;
	/**
	 * Identifies the calendar being previewed; it is read from the "CALENDAR_ID" extra and
	 * forwarded as "key_album_id" when uploading, and a negative value ends the activity in
	 * onCreate.
	 */
	private long		   m_nCalendarID = -1;
	private JSONObject     jsonCalendarCoverInfo;
	private JSONArray	   jsonCalendarSubInfo;
	
	/**
	 * Set by showCalendar to the on-screen size of the current page's photo rectangle, in preview
	 * pixels.
	 */
	private float    	   m_fSideWidth, m_fSideHeight;
	public static int   REQ_CODE_PHOTO_MANAGE    = 10;
	public static int   RESULT_FOR_CROP          = 100;
	public final static int PAGE_CNT = 13;//cover1, totalmonth, month12
	
	// 초기 등록되었던 포토매니지창을 나갔다가 다시 들어올 경우, 포토매니지창에 보여질 기존의 동작파일들.
	private String m_strCoverPath = "";// 표지로 선택된 파일의 잘림영역이 정해지지 않은 원본이미지의 이름
	/**
	 * Each array has one slot per page, 0 to 13: album files are the chosen originals, crop files
	 * are what gets drawn into the photo rectangle, and compose files are the paths handed to the
	 * upload screen.
	 */
	private String m_arrAlbumFiles[]      = new String[PAGE_CNT + 1];
	private String m_arrCropFiles[]       = new String[PAGE_CNT + 1];
	private String m_arrComposeFiles[]    = new String[PAGE_CNT + 1];
		
	int LAYOUT_WIDTH = 0;
	int LAYOUT_HEIGHT = 0;
	
	int m_nCoverChangeCnt = 0; //0은 표지, 1은 캘린더 전체 화면. 2~13은 월별화면	
	int m_nPreviewHeight = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_calendar_curl);
    	
    	SMLog.e("DEBUG", "CalendarCurlActivity");
    	
    	if( getLastNonConfigurationInstance() != null ){
    		int temp = (Integer)getLastNonConfigurationInstance();
		}
		
		// Without a valid ID there is nothing to upload, so the screen closes before any view is
		// set up.
		m_nCalendarID = getIntent().getLongExtra("CALENDAR_ID", -1);
		if( m_nCalendarID < 0 )
		{
			finish();
			return;
		}
		
		m_imvLeftBack = (ImageView) findViewById(R.id.iv_left_go);
		m_imvRightBack = (ImageView) findViewById(R.id.iv_right_go);
		
		m_imvLeftBack.setOnClickListener(this);
		m_imvRightBack.setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnAlbumOrder).setOnClickListener(this);
		findViewById(R.id.btnProductView).setOnClickListener(this);
		findViewById(R.id.btnPhotoManage).setOnClickListener(this);
		findViewById(R.id.btnEdit).setOnClickListener(this);	
		findViewById(R.id.btn_sticker).setOnClickListener(this);

		// The full screen height is cached here; showCalendar subtracts the header and padding
		// from it on every page change.
		m_nPreviewHeight = Utils.getResolutionHeight(this);
	
		// initLayout must run first because it binds the sticker views that initSticker and the
		// touch handlers use; loadCalendar must fill the arrays before showCalendar reads them.
		initLayout();		
		loadCalendar();
        showCalendar();
        setGoogleAnalytics("포토달력 미리보기");
	}
	
	/**
	 * Binds the inherited sticker widgets, wires up the sticker controls and lets swipes on the
	 * template image turn pages.
	 */
	private void initLayout(){
		mSeekAlpha = (SeekBar)findViewById(R.id.seekbarRange);		
		mLayoutGridViews = (LinearLayout) findViewById(R.id.layoutGridSticker);
		mLayoutAlpha = (LinearLayout) findViewById(R.id.layout_subbottom);
		mListStickerSet = (HListView) findViewById(R.id.lv_stickerset);
		mGridStickers = (GridView) findViewById(R.id.gridView);
		mLayoutSticker = (RelativeLayout) findViewById(R.id.layoutSticker);
		
		initSticker();
		
		((ImageView) findViewById(R.id.img_template)).setOnTouchListener(new OnSwipeTouchListener(this) {
	    	// Swiping left moves one page forward and stops at 13. At that point the right arrow
	    	// is hidden, after both arrows were first shown, so the arrows always match the page
	    	// bounds.
	    	@Override
	    	public void onSwipeLeft() {
	    		m_imvRightBack.setVisibility(View.VISIBLE);
	    		m_imvLeftBack.setVisibility(View.VISIBLE);
	    		if(m_nCoverChangeCnt != 13){
	    			++m_nCoverChangeCnt;
	    			showCalendar();
	    		}
	    		
	    		if(m_nCoverChangeCnt == 13){
	    			m_imvRightBack.setVisibility(View.GONE);
	    		}
	    		
	    		super.onSwipeLeft();
	    	}
	    	@Override
	    	public void onSwipeRight() {
	    		m_imvRightBack.setVisibility(View.VISIBLE);
	    		m_imvLeftBack.setVisibility(View.VISIBLE);
	    		if(m_nCoverChangeCnt != 0){
	    			--m_nCoverChangeCnt;
	    			showCalendar();
	    		}
	    		
	    		if(m_nCoverChangeCnt == 0){
	    			m_imvLeftBack.setVisibility(View.GONE);
	    		}
	    		
	    		super.onSwipeRight();
	    	}
	    	@Override
	    	public boolean onTouch(View v, MotionEvent event) {	    		
	    		return super.onTouch(v, event);
	    	}
		});
	}
	
	/**
	 * Sets up the sticker panels: the alpha slider, the deselect-on-touch area, the sticker grid
	 * and the sticker-set list.
	 */
	private void initSticker(){
		float fWidth = CommonUtils.getDisplaySize(this).x;
		// Passes a quarter of the screen width to initStickerGrid, for example 270 on a
		// 1080-pixel-wide display.
		int nSize = (int) (fWidth / 4);
	
		
		// Consumes every touch on the alpha panel so that taps on it do not reach the views
		// underneath.
		mLayoutAlpha.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// A press on the preview deselects all stickers and hides the alpha panel; returning false
		// lets the same event still reach the preview's own listeners.
		findViewById(R.id.layoutCurlView).setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if( event.getAction() == MotionEvent.ACTION_DOWN ){
					resetAllStickerActive();
					mLayoutAlpha.setVisibility(View.GONE);
				}
				return false;
			}
		});
		
		mSeekAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Ignores slider moves made from code and moves made while no sticker is selected.
				// Otherwise progress maps to alpha as progress/100, so 40 gives 0.4.
				if( !fromUser || currentStickerImageView == null )
					return;
				currentStickerImageView.setMyAlpha((float)progress/(float)100);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		
		initStickerGrid(nSize, LAYOUT_WIDTH, LAYOUT_HEIGHT);
		initStickerSetList();
	}
	
	/**
	 * Reads the saved layout and fills the page arrays from PrintContents.lstPrintFiles. Any
	 * failure sets both JSON fields to null, and showCalendar then closes the screen. Failures
	 * include an empty file list, a missing "totalmonth" key, or more than 13 print files, which
	 * would overflow the arrays.
	 */
	public void loadCalendar()
	{
		SharedPreferences sp = this.getSharedPreferences("imory", Activity.MODE_PRIVATE);
		try
		{			
	        // The top level holds the cover template name and its "csx"/"csy"/"cex"/"cey"
	        // rectangle, plus "totalmonth". The "calendarinfo" array holds one entry per month
	        // with "img" and its "sx"/"sy"/"ex"/"ey" rectangle.
	        jsonCalendarCoverInfo = new JSONObject( sp.getString("CALENDAR_COVERPOS", "{}") );
	        if( !jsonCalendarCoverInfo.isNull("calendarinfo") )
	        {
	        	jsonCalendarSubInfo = jsonCalendarCoverInfo.getJSONArray("calendarinfo");
	        }
	        
	        ArrayList<PrintContents.PrintFile> arrPrintFiles = (ArrayList<PrintContents.PrintFile>) PrintContents.lstPrintFiles;
		    // Runs size+1 times because slot 1 is not backed by a print file. With 13 files, file
		    // 0 goes to the cover and files 1 to 12 go to slots 2 to 13.
		    for(int i = 0; i < arrPrintFiles.size() + 1; ++i){
		    	if(i == 0){
        			m_arrAlbumFiles[i] = arrPrintFiles.get(i).m_strFullPath;
        			m_arrCropFiles[i] = arrPrintFiles.get(i).m_strFullPath;
        			m_arrComposeFiles[i] = "";
		    	}
		    	else if(i == 1){
		    		m_arrAlbumFiles[i] = jsonCalendarCoverInfo.getString("totalmonth");
		    		m_arrCropFiles[i] = jsonCalendarCoverInfo.getString("totalmonth");
		    		m_arrComposeFiles[i] = Utils.getCalendarSDCardFullPath(jsonCalendarCoverInfo.getString("totalmonth")); 
		    	}
		    	else{
		    		m_arrAlbumFiles[i] = arrPrintFiles.get(i - 1).m_strFullPath;
        			m_arrCropFiles[i] = arrPrintFiles.get(i - 1).m_strFullPath;
        			m_arrComposeFiles[i] = "";
		    	}		    	
		    }
		}
		catch(Exception e)
		{
			e.printStackTrace();
			jsonCalendarCoverInfo = null;
			jsonCalendarSubInfo = null;
		}
	}
	
	/**
	 * Redraws the current page. It loads the template, scales it so its height fills the preview
	 * area, and overlays the crop file at the page's rectangle, scaled by the same factor and
	 * shifted by the left margin.
	 */
	public void showCalendar()
	{
		// Both JSON parts are needed: cover pages read the top-level object and month pages read
		// calendarinfo, so a missing part ends the screen.
		if(jsonCalendarCoverInfo == null || jsonCalendarSubInfo == null){
			finish();
			overridePendingTransition(0, 0);
			return;
		}
		ImageView imvTemplate = (ImageView) findViewById(R.id.img_template);
		ImageView imvSource = (ImageView) findViewById(R.id.img_source);
		imvSource.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The preview height is the screen height minus the header and two 20dp paddings; every
		// template is scaled to exactly this height.
		int nPreviewResolutionHeight = m_nPreviewHeight - getResources().getDimensionPixelSize(R.dimen.preview_header) - 2 * getResources().getDimensionPixelSize(R.dimen.preview_20dp);
		int nTempWidth = Utils.getResolutionWidth(this);
		
		int nX, nY, nEx, nEy, nTempImgWidth, nTempImgHeight;
		String strFullSDCardFilePath;
		File fTemp;
		try // 캘린더 표지로 선택되었던 사진에 대한 정보를 가져온다.
		{
			// Page 1 also reads the cover rectangle, but it returns before that rectangle is used.
			if(m_nCoverChangeCnt == 0 || m_nCoverChangeCnt == 1){
				String strCoverFileName = m_nCoverChangeCnt == 0 ?
						jsonCalendarCoverInfo.getString("cover") : jsonCalendarCoverInfo.getString("totalmonth");
				nX = jsonCalendarCoverInfo.getInt("csx");
				nY = jsonCalendarCoverInfo.getInt("csy");
				nEx = jsonCalendarCoverInfo.getInt("cex");
				nEy = jsonCalendarCoverInfo.getInt("cey");
				strFullSDCardFilePath = Utils.getCalendarSDCardFullPath(strCoverFileName);
				fTemp = new File(strFullSDCardFilePath);
				nTempImgWidth = Utils.GetImageWidth(strFullSDCardFilePath);
				nTempImgHeight = Utils.GetImageHeight(strFullSDCardFilePath);
				Log.d("Temp Size", "Width = " + nTempImgWidth + ", Height = " + nTempImgHeight);
			}
			else{
				// Month pages 2 to 13 map to calendarinfo entries 0 to 11.
				JSONObject jsonUnitSubInfo = jsonCalendarSubInfo.getJSONObject(m_nCoverChangeCnt - 2);
				String strImgFileName = jsonUnitSubInfo.getString("img");
				nX = jsonUnitSubInfo.getInt("sx");
				nY = jsonUnitSubInfo.getInt("sy");
				nEx = jsonUnitSubInfo.getInt("ex");
				nEy = jsonUnitSubInfo.getInt("ey");
				strFullSDCardFilePath = Utils.getCalendarSDCardFullPath(strImgFileName);
				fTemp = new File(strFullSDCardFilePath);				
				nTempImgWidth = Utils.GetImageWidth(strFullSDCardFilePath);
				nTempImgHeight = Utils.GetImageHeight(strFullSDCardFilePath);
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			return;
		}	
		
		// Example: a template 2000 pixels high in a 1000-pixel preview gives fScale 0.5, so a
		// 1400-pixel-wide template is drawn 700 wide.
		double fScale = (double)nPreviewResolutionHeight / nTempImgHeight;
		// The scale is computed before this check, but it is only used once the template file is
		// known to exist.
		if( !fTemp.exists() ){		
			Toast.makeText(this, "포토달력을 적재할수 없습니다.  다시 시도해주세요", Toast.LENGTH_LONG).show();
			this.finish();
			this.overridePendingTransition(0, 0);			
			return;
		}
		
		imvTemplate.setImageBitmap(Utils.getSafeDecodeBitmap(strFullSDCardFilePath, nPreviewResolutionHeight));
		ViewGroup.LayoutParams vgTemplate = imvTemplate.getLayoutParams();
		vgTemplate.width = (int) (nTempImgWidth * fScale);
		vgTemplate.height = nPreviewResolutionHeight;
        
        // The year sheet has no photo rectangle, so any photo left over from the previous page is
        // cleared and only the template is shown.
        if(m_nCoverChangeCnt == 1){
        	imvSource.setImageBitmap(null);
        	return;
        }
        
        // The rectangle is stored in template pixels and is converted to preview pixels here. With
        // fScale 0.5, a start of 200 becomes 100.
        nX = (int) (nX * fScale);        
        nY = (int) (nY * fScale);
        nEx = (int) (nEx * fScale);
        nEy = (int) (nEy * fScale);
        
        // The scaled template is treated as centred horizontally. On a 1080-wide screen with a
        // 700-wide template, the offset is (1080-700)/2 = 190, and it is added to the left margin
        // of the photo.
        int nSideWidth = (nTempWidth - (int) (nTempImgWidth * fScale)) / 2;
		
		String strCutTempFile = m_arrCropFiles[m_nCoverChangeCnt];
        int nCutTempWidth = nEx - nX;
        int nCutTempHeight = nEy - nY;
        Bitmap bmTempPhoto = Utils.GetCalendarBitmap( strCutTempFile, nCutTempWidth, nCutTempHeight );
        // The EXIF orientation is read from the crop file itself so the decoded photo is turned
        // upright before it is shown.
        int nRotateDegree = Utils.GetExifOrientation(m_arrCropFiles[m_nCoverChangeCnt]);
        Bitmap bmRotatedCalendarPhoto = Utils.GetRotatedBitmap(bmTempPhoto, nRotateDegree);
        
        RelativeLayout.LayoutParams rlCalImgParams = (RelativeLayout.LayoutParams) imvSource.getLayoutParams();
        rlCalImgParams.height = nCutTempHeight;
        rlCalImgParams.width = nCutTempWidth;        
        // The photo view is positioned with margins, so it sits at the rectangle's top-left corner
        // relative to the area holding the template.
        rlCalImgParams.setMargins(nX + nSideWidth, nY, 0, 0);
        imvSource.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imvSource.setLayoutParams(rlCalImgParams);
        imvSource.setImageBitmap(bmRotatedCalendarPhoto);
        
        m_fSideWidth = nCutTempWidth;
        m_fSideHeight = nCutTempHeight;
	}

	@Override
	public void onBackPressed(){
		goBack();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any result other than RESULT_OK is ignored and the current page stays as it is.
		if( resultCode == Activity.RESULT_OK )
		{
			if( requestCode == RESULT_FOR_CROP )
			{				
				// The crop screen returns the page it edited, and the preview jumps to that page;
				// -1 means no page, and the screen closes.
				int nPos = data.getIntExtra("PhotoPos", -1);	
				m_nCoverChangeCnt = nPos;
				if( nPos == -1 )
				{
					this.finish();
					this.overridePendingTransition(0, 0);
					return;
				}
	
				// Only the edited page's slot is redirected to the new crop temp file; the other
				// pages keep their earlier crops.
				m_arrCropFiles[nPos] = UtilsMe.getCalendarCropTempPath(nPos);				
				
				showCalendar();
			}
			else if( requestCode == REQ_CODE_PHOTO_MANAGE )
			{								
				// The photo-management screen returns whole arrays, which replace the page arrays
				// outright before the current page is redrawn.
				m_arrAlbumFiles = data.getStringArrayExtra("photos");
				m_arrCropFiles = data.getStringArrayExtra("cropphotos");
				
				showCalendar();
			}					
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v)
	{
		switch( v.getId() )
		{
		case R.id.btnBack:
			goBack();
			break;
		case R.id.btnProductView:
		{
			Intent intent = new Intent (this, InfosHelpActivity.class);
	    	intent.putExtra("key_request_url", com.cyrinix.lguplusprint.GlobalConst.URL_INFO_PRINT);
	  
	    	this.overridePendingTransition(0, 0);
	    	startActivity(intent);
		}break;
		case R.id.btnPhotoManage:		
		{			
			// Remembers the current cover original before opening photo management with both page
			// arrays.
			m_strCoverPath = m_arrAlbumFiles[0];
			Intent intent = new Intent(CalendarCurlActivity.this, CalendarPhotoManageActivity.class);			
			intent.putExtra("photos", m_arrAlbumFiles);
			intent.putExtra("crop_photos", m_arrCropFiles);
			startActivityForResult(intent, REQ_CODE_PHOTO_MANAGE);
		}
		break;
		case R.id.btnEdit:
			switch(m_nCoverChangeCnt){
			
			}
			break;
		case R.id.btnAlbumOrder:
		{			
			// When isNoMoreShow(this, 5) is true, composing starts at once. Otherwise a Wi-Fi
			// notice, worded by whether Wi-Fi is connected, is shown first, and composing starts
			// only if the dialog closes with m_bResult set.
			if(Utils.isNoMoreShow(this, 5) == true){
				new TaskComposeImages().execute();
			}
			else{
				AlertWifiDlg dlg = null;
				if(Utils.isConnectedOnWifi(this)) dlg = new AlertWifiDlg(this, R.string.notice_order_wifi_yes, true, false);
				else dlg = new AlertWifiDlg(this, R.string.notice_order_wifi_no, true, true);
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						AlertWifiDlg alert = (AlertWifiDlg)dialog;
						if(alert.m_bResult) 
							new TaskComposeImages().execute();
					}
				});
				dlg.show();
			}	
		}
		break;

		case R.id.btn_sticker:
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			if( mListStickerSet.getVisibility() == View.VISIBLE ){
				mListStickerSet.setVisibility(View.GONE);
			}else{
				mListStickerSet.setVisibility(View.VISIBLE);
				setTimeForHideMenu();
			}
			break;
		// The arrow buttons step one page with the same 0 and 13 bounds as swiping. The shared
		// code after the switch then resets the arrow visibility.
		case R.id.iv_left_go:
			if(m_nCoverChangeCnt != 0){
    			--m_nCoverChangeCnt;
    			showCalendar();
    		}
			break;
		case R.id.iv_right_go:
			if(m_nCoverChangeCnt != 13){
    			++m_nCoverChangeCnt;
    			showCalendar();
    		}
			break;
			
		}
		
		// Runs after every click: both arrows are shown, then the one pointing past the first or
		// last page is hidden.
		m_imvLeftBack.setVisibility(View.VISIBLE);
		m_imvRightBack.setVisibility(View.VISIBLE);
		
		if(m_nCoverChangeCnt == 0)
			m_imvLeftBack.setVisibility(View.GONE);
		else if(m_nCoverChangeCnt == 13)
			m_imvRightBack.setVisibility(View.GONE);
	}
	
	/**
	 * Builds the compose-path array off the UI thread while a non-cancelable progress dialog is
	 * shown. It then either starts the upload screen or, after any Throwable, closes this one.
	 */
	private class TaskComposeImages extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog m_dlgWait;
		String m_strRep;
		boolean m_isFailed = false;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			if( m_dlgWait!=null )
			{
				m_dlgWait.dismiss();
			}
			
			m_dlgWait = new ProgressDialog( CalendarCurlActivity.this, 3 );
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("포토달력 적용중입니다..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}
		@Override
		protected Void doInBackground(Void... arg0)
		{	
			try{
				
				// Only page 0 needs drawing work. Pages 2 to 13 copy their crop paths into the
				// compose array, and page 1 keeps the template path set in loadCalendar.
				for(int k = 0; k < m_arrCropFiles.length; ++k){
					if(k == 0){				
						m_arrComposeFiles[k] = m_arrCropFiles[k];
						String coverFile = Utils.getCalendarSDCardFullPath(jsonCalendarCoverInfo.getString("cover"));						
						int x1 = jsonCalendarCoverInfo.getInt("csx");
						int y1 = jsonCalendarCoverInfo.getInt("csy");
						int x2 = jsonCalendarCoverInfo.getInt("cex");
						int y2 = jsonCalendarCoverInfo.getInt("cey");
						int nBitmapOriginWidth = Utils.GetImageWidth(coverFile);
						int nBitmapOriginHeight = Utils.GetImageHeight(coverFile);
						Bitmap bitmapOri = Utils.getSafeDecodeBitmap(coverFile, 800);
						// The cover rectangle is in original-image pixels. nRate maps it onto the
						// decoded copy: decoding a 1600-wide template to 800 gives 0.5, so csx 200
						// becomes 100.
						float nRate = (float)bitmapOri.getWidth() / (float)nBitmapOriginWidth;
						Bitmap bitmapResult = Bitmap.createBitmap(bitmapOri.getWidth(), bitmapOri.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas cvs = new Canvas(bitmapResult);
						Bitmap bitmapTemp = Utils.getSafeDecodeBitmap(m_arrCropFiles[k], 800);
						float nRectW = (x2 - x1) * nRate, nRectH = (y2 - y1) * nRate;
						// 사진을 표지 영역에 가득 차도록 중앙 기준으로 늘려 그린다.
						if(nRectW / nRectH < (float)bitmapTemp.getWidth() / (float)bitmapTemp.getHeight()){
							// When the photo is wider than the rectangle, it is scaled to the
							// rectangle's height and the overflow is split between both sides. For
							// example, a 300x400 rectangle with a 600x400 photo gives fRate 1 and
							// 300 extra pixels, so the photo spans x1-150 to x2+150.
							float fRate = nRectH / (float)bitmapTemp.getHeight();
							float fLeft =  x1 * nRate - (fRate * (float) bitmapTemp.getWidth() - nRectW)/2;
							float fRight = x2 * nRate + (fRate * (float) bitmapTemp.getWidth() - nRectW)/2;
							cvs.drawBitmap(
										bitmapTemp, 
										new Rect(0, 0, bitmapTemp.getWidth(), bitmapTemp.getHeight()), 
										new RectF(fLeft, y1 * nRate, fRight, y2 * nRate), 
										null);
						}
						else{
							// When the photo is taller than the rectangle, it is scaled to the
							// rectangle's width and the vertical overflow is split above and below
							// the rectangle in the same way.
							float fRate = nRectW / (float)bitmapTemp.getWidth();
							float fTop =  y1 * nRate - (fRate * (float) bitmapTemp.getHeight() - nRectH)/2;
							float fBottom = y2 * nRate + (fRate * (float) bitmapTemp.getHeight() - nRectH)/2;
							cvs.drawBitmap(
										bitmapTemp, 
										new Rect(0, 0, bitmapTemp.getWidth(), bitmapTemp.getHeight()), 
										new RectF(x1 * nRate, fTop, x2 * nRate, fBottom), 
										null);
						}
						
						// The template is drawn after the photo so that it covers the photo
						// everywhere except where the template is transparent; swapping the two
						// draws would hide the template.
						cvs.drawBitmap(bitmapOri, 0, 0, null);
						
						// The merged cover goes to a fixed path that is replaced on each run;
						// entry 0 of the compose array keeps the crop file path.
						String path = Utils.getCalendarCoverComposePath();
						File file = new File(path);
						if(file.exists()) file.delete();
						OutputStream out = new FileOutputStream(file);						
						try {
							bitmapResult.compress(Bitmap.CompressFormat.JPEG, 100, out);
							out.flush();
						} finally {
							out.close();
						}
					}
					else if(k != 1){
						// 1번(전체 달력)은 불러올 때 정한 합성 파일을 그대로 쓴다.
						m_arrComposeFiles[k] = m_arrCropFiles[k];							
					}
				}				
			}catch(Throwable e){
				
				if ( m_dlgWait != null && m_dlgWait.isShowing() )
				{
					m_dlgWait.dismiss();
				}
				e.printStackTrace();
				m_isFailed = true;				
			}			
			return null;
		}
		@Override
		protected void onPostExecute(Void results)
		{
			super.onPostExecute(results);
			if ( m_dlgWait != null && m_dlgWait.isShowing() )
			{
				m_dlgWait.dismiss();
				m_dlgWait = null;				
			}
			
			// On failure the screen simply closes. On success the calendar ID and the full
			// compose-path array go to the upload screen, and this screen closes.
			if( m_isFailed )
			{
				CalendarCurlActivity.this.finish();
			}
			else
			{
				Intent intent = new Intent (CalendarCurlActivity.this, CalendarUploadProgressActivity.class);
				intent.putExtra("key_album_id", m_nCalendarID);
				intent.putExtra("ComposePath", m_arrComposeFiles);
				CalendarCurlActivity.this.startActivity(intent);
				CalendarCurlActivity.this.finish();
			}
		}
	}
	
	/**
	 * Drives the auto-hide of the sticker menus with message 0. While the sticker grid is open, it
	 * checks again every 5 seconds. Once the grid is closed, a visible sticker-set list fades out
	 * and is hidden.
	 */
	@SuppressLint("HandlerLeak")
	Handler mTabHideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if ( mLayoutGridViews.getVisibility() == View.VISIBLE ) 
			{
				mTabHideHandler.removeMessages(0);
				mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
			}
			else if( mListStickerSet.getVisibility() == View.VISIBLE )
			{
				mListStickerSet.setAnimation(AnimationUtils.loadAnimation(CalendarCurlActivity.this, R.anim.alpha_disappear));
				mListStickerSet.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Restarts the 5-second hide timer; removing pending messages first ensures only one hide
	 * check is ever queued.
	 */
	@Override
	public void setTimeForHideMenu(){
		mTabHideHandler.removeMessages(0);
		mTabHideHandler.sendEmptyMessageDelayed(0, 5000);		
	}
	
	private void goBack(){
		this.finish();
	}
	/**
	 * Returns a copy of what the view currently draws, or null if no drawing cache could be built.
	 */
	public Bitmap getViewBitmap(View v) 
	{
	    v.clearFocus();
	    v.setPressed(false);

	    // Caching is switched on temporarily; the view's original caching flag and background
	    // color are put back before returning.
	    boolean willNotCache = v.willNotCacheDrawing();
	    v.setWillNotCacheDrawing(false);

	    // 캐시는 투명 배경으로 만들고, 끝나면 원래 배경색을 되돌린다.
	    int color = v.getDrawingCacheBackgroundColor();
	    v.setDrawingCacheBackgroundColor(0);

	    // A cache built with a non-transparent background is thrown away so the new one is built
	    // with the transparent background.
	    if (color != 0) {
	        v.destroyDrawingCache();
	    }
	    v.buildDrawingCache();
	    Bitmap cacheBitmap = v.getDrawingCache();
	    if (cacheBitmap == null) {
	        return null;
	    }

	    // The cache is copied because it is destroyed right after; the returned bitmap would
	    // otherwise be freed along with it.
	    Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

	    v.destroyDrawingCache();
	    v.setWillNotCacheDrawing(willNotCache);
	    v.setDrawingCacheBackgroundColor(color);

	    return bitmap;
	}

}

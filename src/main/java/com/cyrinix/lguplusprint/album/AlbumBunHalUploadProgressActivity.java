/*
 * Uploads every image of one saved photobook to a server and then asks the server to close the
 * upload, opening the cart screen with the returned prices. loadAlbum reads the book from shared
 * preferences into an ordered upload list and a byte total. onCreate starts one upload at index 0
 * by itself; only after it succeeds do up to three slot tasks run in parallel, and they send the
 * cart number it returned. Each finished slot takes the lowest index whose status is neither 1
 * (claimed) nor 2 (done). Per-item status, the overall status and the byte counters are written on
 * background threads and read by UI-thread callbacks. When no slot is running and every item is
 * done, TaskPrintUploadResult requests the final result and hands the prices to
 * AlbumBunHalPrintCartActivity.
 */
package com.cyrinix.lguplusprint.album;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.CommonUtils;
import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.album.item.AlbumImageItem;
import com.cyrinix.lguplusprint.album.item.AlbumPageItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumBunHalUploadProgressActivity  extends BaseActivity
{
	/**
	 * TYPE_UPLOAD_FIRST marks the lone initial upload whose success fans out into three slots;
	 * TYPE_UPLOAD_NORMAL tasks each refill only their own slot.
	 */
	public static final int TYPE_UPLOAD_FIRST = 0;
    public static final int TYPE_UPLOAD_NORMAL = 1;
	/**
	 * Slot numbers; each TaskOnePrintUpload keeps its slot so onPostExecute can clear the matching
	 * flag and restart the same slot.
	 */
	public static final int ORDER_FIRST = 1;
    public static final int ORDER_SECOND = 2;
    public static final int ORDER_THIRD = 3;
    
	/**
	 * Current task per slot; each runTask* call replaces the reference with a new task.
	 */
	TaskOnePrintUpload m_taskFirst;
	TaskOnePrintUpload m_taskSecond;
	TaskOnePrintUpload m_taskThird;
	
	/**
	 * Set when a slot's task is started and cleared first thing in its onPostExecute; the
	 * completion and error paths check them to see whether other slots are still working.
	 */
	boolean 		   isRunFirst = false;
	boolean 		   isRunSecond = false;
	boolean 		   isRunThird = false;
	Button m_btnBottom;

	/**
	 * Chooses the design or the simple upload URL, and whether the full or the local path of an
	 * item is converted and sent.
	 */
	private int		m_nFromWhere;
	/**
	 * Counts pages of type 3 met so far in loadAlbum, so each such page's images get the running
	 * count as their page number; also passed to the cart screen.
	 */
	int		m_nPageCount = 0;
	int		m_nAlbumPhotoCnt = 0;
	/**
	 * Total is the sum of the listed files' lengths; upload size is bytes written so far, clamped
	 * to the total so the percentage never passes 100.
	 */
	long		m_lTotalSize = 0;
	long		m_lUploadSize = 0;
	int		m_nUploadFileCnt = 0;
	/**
	 * Filled from the result task's response and passed on to the cart screen.
	 */
	long		m_lAlbumPrice = 0;
	long		m_lAddPrice = 0;
	String	m_strUpLoadUrl = "";
	/**
	 * Overall state read by onProgressUpdate: 0 before the first upload, 1 while uploading, 2 once
	 * every item is done, -1 after a failed response.
	 */
	int		m_nUploadStatus;
	/**
	 * Null until an upload response succeeds; later uploads and the result request send it as
	 * CartNo, and the bottom button uses null to decide whether a retry restarts from the single
	 * first upload.
	 */
	String	m_strCartNo = null;
	
	private String 		 m_strSizeId;
	String 		 m_strCoverName = "";
	
	int m_nTidx;
	int m_nCount = 1;
	
	/**
	 * Set once every item is uploaded; the bottom button then re-requests the final result instead
	 * of cancelling.
	 */
	boolean m_bComplete = false;
	
	/**
	 * Set after an upload failure; the bottom button then acts as re-upload.
	 */
	boolean m_bCancelByOther = false;
	private GlobalStat			globalStat;
	private ArrayList<AlbumPageItem> arrayBook = new ArrayList<AlbumPageItem>();
    /**
     * Ordered upload list; a task's pos is an index into it, and each item's m_nUploadStatus
     * drives which index a slot picks next.
     */
    private ArrayList<AlbumImageItem> arrayUploadImage = new ArrayList<AlbumImageItem>();
    private GlobalStat.SelectPhotoBookInfo curBookInfo = null;
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_print_upload_progress);
		SMLog.e("DEBUG", "AlbumBunHalUploadProgressActivity");

		// All extras are read before loadAlbum because it and the later requests depend on the
		// source and the selected book.
		m_nFromWhere	= getIntent().getIntExtra("key_from_where", GlobalConst.WHERE_ALBUM);
		m_nTidx = getIntent().getIntExtra("key_tidx", 0);
		m_strSizeId = getIntent().getStringExtra("key_size_id");
		m_strCoverName = getIntent().getStringExtra("key_cover_name");
		m_nCount = getIntent().getIntExtra("key_count", 1);
		globalStat = (GlobalStat) getApplication();
		curBookInfo = globalStat.getBunhalSelectBookInfo();
		
		((TextView)findViewById(R.id.txtTopTitle)).setText(R.string.title_album_bunhal_upload);
		
		loadAlbum();
		
		// With no pages or no uploadable image, a short toast reports an invalid photobook and the
		// screen closes before any task starts.
		if (arrayBook.size() < 1 || arrayUploadImage.size() < 1)
		{
			Toast.makeText(this, "잘못된 포토북입니다.", Toast.LENGTH_SHORT).show();
			goback();
			return;
		}
		
		// Only index 0 is uploaded at first, so the slots started after it already have the cart
		// number from its response.
		runTaskFirst(TYPE_UPLOAD_FIRST, ORDER_FIRST, 0);

		m_btnBottom = (Button)findViewById(R.id.btnCancel);
		m_btnBottom.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// One button, three roles: re-request the result after completion, retry after a
				// failure, otherwise ask to cancel.
				if (m_bComplete)
				{
					retryUploadResult();
				}
				else if (m_bCancelByOther)
				{
					m_bCancelByOther = false;
					m_btnBottom.setText(R.string.btn_cancel);
					
					// Without a cart number the retry starts over with the single first upload;
					// with one, three slots resume on every item not yet done or claimed, failed
					// items included.
					if(m_strCartNo == null) {
						runTaskFirst(TYPE_UPLOAD_FIRST, ORDER_FIRST, 0);
					} else {
						runTaskThree();
					}
				}
				else
				{
					showCancelDialog();
				}
			}
		});
		
		setGoogleAnalytics("디자인포토북 업로드");
	}
	
	@Override
	public void onBackPressed()
	{
		showCancelDialog();
	}
	
	/**
	 * Rebuilds arrayBook and arrayUploadImage from the JSON saved under a category-dependent
	 * preference key, taking the album whose albumId matches the selected book.
	 */
	public void loadAlbum()
	{
		arrayBook.clear();
		arrayUploadImage.clear();
		
		m_nAlbumPhotoCnt = 0;
		m_lTotalSize = 0;
		
		AlbumPageItem pageItem;
		AlbumImageItem imageItem;
		String strKey = "";
		
		SharedPreferences pref = this.getSharedPreferences("imory", MODE_PRIVATE);
	
		try
		{
			// Category 200 reads the bunhal key; any other category reads the advance key.
			strKey = curBookInfo.getCategory() == 200 ? "key_album_bunhal" : "key_album_advance";
			JSONObject json = new JSONObject(pref.getString(strKey,"{}"));
        	JSONArray jArray = json.getJSONArray("Albums");
        	for (int i = 0; i < jArray.length(); i++)
        	{
    			JSONObject jobj = jArray.getJSONObject(i);
    			if (jobj.isNull("albumId") == false)
    			{
    				// Only the first album with a matching id is used; the break below stops the
    				// scan.
    				if (jobj.getLong("albumId") == globalStat.getBunhalSelectBookInfo().getAlbumId())
    				{
    					JSONArray jar = (JSONArray)jobj.get("arrBook");
    					for (int j = 0; j < jar.length(); j++)
    					{
    						pageItem = new AlbumPageItem((JSONObject)jar.get(j));
    						arrayBook.add(pageItem);
    						
    						// The counter is raised before this page's images are handled, so
    						// images of the first type-3 page get page number 1.
    						if (pageItem.getPageType() == 3)
    						{
    							m_nPageCount++;
    						}
    						
    						for (int k = 0; k < pageItem.getPageImageList().size(); k++)
							{
    							imageItem = pageItem.getPageImageList().get(k);
    							// Images that haveImage reports as empty are neither uploaded nor
    							// counted.
    							if (imageItem.haveImage())
    							{
    								// Page types 1, 2 and 4 get the upload types cover, prol and
    								// epil with page number 1; types 6, 8 and 9 are skipped; any
    								// other type is sent as page with the running page count.
    								if (pageItem.getPageType() == 1)
    								{
    									imageItem.m_strUploadType = "cover";
    									imageItem.setPageNume(1);
    								}
    								else if (pageItem.getPageType() == 2)
    								{
    									imageItem.m_strUploadType = "prol";
    									imageItem.setPageNume(1);
    								}
    								else if (pageItem.getPageType() == 4)
    								{
    									imageItem.m_strUploadType = "epil";
    									imageItem.setPageNume(1);
    								}
    								else if (pageItem.getPageType() == 6 || pageItem.getPageType() == 8 || pageItem.getPageType() == 9)
    								{
    									continue;
    								}
    								else
    								{
    									imageItem.m_strUploadType = "page";
    									imageItem.setPageNume(m_nPageCount);
    								}
    								
    								imageItem.m_strPageCode = pageItem.getCode();
    								imageItem.setPageType(pageItem.getPageType());
    								arrayUploadImage.add(imageItem);
    								
    								// A missing file has length 0, so it adds nothing to the
    								// total.
    								File file = new File(pageItem.getPageImageList().get(k).getPath());
    								long len = file.length();
    								m_lTotalSize += len;
    								m_nAlbumPhotoCnt++;
    							}
							}
    					}
    					break;
    				}
    			}
        	}
        	Log.d("AAA", String.valueOf(m_nAlbumPhotoCnt));
        	
        	// The design flow also uploads the book's skin PNG as a thum item at the end of the
        	// list, using the page code of the second page.
        	if (m_nFromWhere == GlobalConst.WHERE_ALBUM)
			{
				AlbumImageItem albumImageItem = new AlbumImageItem();
				String m_strThumPath = String.format("%s/%s.png", GlobalConst.ALBUM_BUNHAL_SKIN, String.valueOf(curBookInfo.getAlbumId()));
				albumImageItem.m_strLocalPath = m_strThumPath;
				albumImageItem.m_strFullPath = m_strThumPath;
				albumImageItem.m_strUploadType = "thum";
				albumImageItem.setPageNume(1);
				albumImageItem.setImageNum(1);
				albumImageItem.m_strPageCode = arrayBook.get(1).getCode();
				
				arrayUploadImage.add(albumImageItem);
				
				File file = new File(m_strThumPath);
				long len = file.length();
				m_lTotalSize += len;
				m_nAlbumPhotoCnt++;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	
		// Progress counters and the overall status start from zero for every load.
		m_lUploadSize = 0;
		m_nUploadFileCnt = 0;
		m_nUploadStatus = 0;
	}
	
	View m_viewUploadProgress;
	
	/**
	 * Builds the single progress row with the book thumbnail and name; the first-type task at
	 * index 0 calls it before uploading.
	 */
	private void InitView()
	{
	    LinearLayout layoutContent = (LinearLayout)findViewById(R.id.layoutProgreeItems);
		layoutContent.removeAllViews();
		layoutContent.addView(m_viewUploadProgress = getLayoutInflater().inflate(R.layout.item_album_upload, null));
		
		ImageView imageview = (ImageView)m_viewUploadProgress.findViewById(R.id.imgPhoto);
		imageview.setImageBitmap(Utils.getSafeDecodeBitmap(String.format("%s/%s.png", GlobalConst.ALBUM_BUNHAL_SKIN, String.valueOf(curBookInfo.getAlbumId())), 256));
		((TextView)m_viewUploadProgress.findViewById(R.id.txtFileName)).setText(globalStat.getBunhalSelectBookInfo().getAlbumName());
		
		findViewById(R.id.layoutDownloading).setVisibility(View.INVISIBLE);
		findViewById(R.id.txtProgressText).setVisibility(View.VISIBLE);
		((TextView)m_viewUploadProgress.findViewById(R.id.txtProgressText)).setText("업로드 준비중입니다.");
		((TextView)m_viewUploadProgress.findViewById(R.id.txtProgressSize)).setText(Utils.formatSize(m_lTotalSize) + " / " + Utils.formatSize(m_lUploadSize));
	}
	
	private void goback()
	{
		finish();
	}
	 
	private void goToAlbumCart()
	{
		// The broadcast is sent before the cart screen opens, then this screen finishes.
		sendBroadcast(new Intent("com.cyrinix.lguplusprint.photobook_upload_finished"));
		
		Intent cartIntent = new Intent(this, AlbumBunHalPrintCartActivity.class);
		cartIntent.putExtra("key_cart_no", m_strCartNo);
		cartIntent.putExtra("key_tidx", m_nTidx);
		cartIntent.putExtra("key_from_where", m_nFromWhere);
		cartIntent.putExtra("key_album_price", m_lAlbumPrice);
		cartIntent.putExtra("key_album_add_price", m_lAddPrice);
		cartIntent.putExtra("key_album_page_cnt", m_nPageCount);
		cartIntent.putExtra("key_album_upload_url", m_strUpLoadUrl);
		cartIntent.putExtra("key_size_id", m_strSizeId);	
		cartIntent.putExtra("key_count", m_nCount);
		startActivity(cartIntent);
		goback();
	}
	
	/**
	 * Starts up to three slots on the three lowest indexes whose status is neither 1 nor 2; for
	 * statuses [2, 2, -1, 0, 0, 0] the slots get indexes 2, 3 and 4. With fewer candidates, fewer
	 * slots start.
	 */
	private void runTaskThree() {
		int nFirst = -1, nSecond = -1, nThird = -1;
		for (int i = 0; i < arrayUploadImage.size(); i++) {
			AlbumImageItem album = arrayUploadImage.get(i);
			if(nThird != -1) break;
			if(album.m_nUploadStatus != 1 && album.m_nUploadStatus != 2) {
				if(nFirst == -1) {
					nFirst = i;
				} else {
					if(nSecond == -1) {
						nSecond = i;
					} else {
						if(nThird == -1) {
							nThird = i;
						}
					}
				}
			}
		}
		if (nFirst != -1)
			runTaskFirst(TYPE_UPLOAD_NORMAL, ORDER_FIRST, nFirst);
		if (nSecond != -1)
			runTaskSecond(TYPE_UPLOAD_NORMAL, ORDER_SECOND, nSecond);
		if (nThird != -1)
			runTaskThird(TYPE_UPLOAD_NORMAL, ORDER_THIRD, nThird);
	}
	/**
	 * Refills one slot with the lowest index not done or claimed; if none is left the slot stays
	 * idle, and whichever slot finishes last triggers completion.
	 */
	private void runTaskNext(int nOrder) {
		int nPos = -1;
		for (int i = 0; i < arrayUploadImage.size(); i++) {
			AlbumImageItem album = arrayUploadImage.get(i);
			if(album.m_nUploadStatus != 1 && album.m_nUploadStatus != 2) {
				nPos = i;
				break;
			}
		}
		
		if(nPos == -1) return;
		
		if (nOrder == ORDER_FIRST)
			runTaskFirst(TYPE_UPLOAD_NORMAL, nOrder, nPos);
		else if (nOrder == ORDER_SECOND)
			runTaskSecond(TYPE_UPLOAD_NORMAL, nOrder, nPos);
		else if (nOrder == ORDER_THIRD)
			runTaskThird(TYPE_UPLOAD_NORMAL, nOrder, nPos);
	}
	/**
	 * On API 11 and later the thread-pool executor is needed because plain execute() would run the
	 * three slots one after another.
	 */
	private void runTaskFirst(int type, int nOrder, int nPos)
	{
		m_taskFirst = new TaskOnePrintUpload(type, nOrder, nPos);
		if(Build.VERSION.SDK_INT >= 11)
			m_taskFirst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			m_taskFirst.execute();
		// The flag is set after execute() returns, and by then onPreExecute has already run on the
		// UI thread and claimed the item.
		isRunFirst = true;
	}
	private void runTaskSecond(int type, int nOrder, int nPos)
	{
		m_taskSecond = new TaskOnePrintUpload(type, nOrder, nPos);
		if(Build.VERSION.SDK_INT >= 11)
			m_taskSecond.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			m_taskSecond.execute();
		isRunSecond = true;
	}
	private void runTaskThird(int type, int nOrder, int nPos)
	{
		m_taskThird = new TaskOnePrintUpload(type, nOrder, nPos);
		if(Build.VERSION.SDK_INT >= 11)
			m_taskThird.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			m_taskThird.execute();
		isRunThird = true;
	}
	
	/**
	 * Returns a flag rather than a count: 1 if any item is not at status 2, else 0; an empty list
	 * gives 0.
	 */
	private int getNotFinishedCount()
	{
		int nRet = 0;
		for (int i = 0; i < arrayUploadImage.size(); i++)
		{
			AlbumImageItem album = arrayUploadImage.get(i);
			if (album.m_nUploadStatus != 2)
			{
				nRet = 1;
				break;
			}
		}
		
		return nRet;
	}
	
	/**
	 * Sums local-path file lengths of finished items only; after a failure this replaces the byte
	 * counter, dropping partial bytes, e.g. two done files of 300 KB give 600 KB whatever was in
	 * flight.
	 */
	private int getUploadedSize()
	{
		int nRet = 0;
		
		for (int i = 0; i < arrayUploadImage.size(); i++)
		{
			AlbumImageItem album = arrayUploadImage.get(i);
			if (album.m_nUploadStatus == 2)
			{
				File file = new File(album.m_strLocalPath);
				nRet += (int)file.length();
			}
		}
		
		return nRet;
	}
	
	/////////////////////////////////////////////////////////////////////////
	//뭔가 잘못 되어서 주문 단계에서 완료 처리가 안된 경우 접근했을 때 서버에서 결과를 확인 요청한다.
	private void retryUploadResult()
	{
		// Runs on the default executor; its onPostExecute opens the cart or shows the error again.
		new TaskPrintUploadResult().execute();
	}
	
	//////////////////////////////////////////////////////////////////////////////
	//업로드 완료 처리.
	private void procComplete()
	{
		// Setting this flag makes any slot's onPostExecute that still arrives return without
		// starting more work.
		m_bIsCanceled = true;
		
		if(m_taskFirst != null) {
			m_taskFirst.cancel(true);
		} else if(m_taskSecond != null) {
			m_taskSecond.cancel(true);
		} else if(m_taskThird != null) {
			m_taskThird.cancel(true);
		}

		
		// The only call site sets m_bComplete just before calling, so the final-result request is
		// started here.
		if (m_bComplete) { 
			if(Build.VERSION.SDK_INT >= 11)
				new TaskPrintUploadResult().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				new TaskPrintUploadResult().execute();
		} else {
			finish();
		}
	}
	
	//포토북 주문 취소 처리.
	boolean m_bIsCanceled = false;
	/**
	 * Flags cancellation, cancels every slot task with interruption, and closes the screen; writes
	 * in CountingOutputStream also stop once isCancelled is true.
	 */
	private void procCancel()
	{
		m_bIsCanceled = true;
		
		if(m_taskFirst != null) {
			m_taskFirst.cancel(true);
		}
		if(m_taskSecond != null) {
			m_taskSecond.cancel(true);
		}
		if(m_taskThird != null) {
			m_taskThird.cancel(true);
		}
		finish();
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	//취소다이얼로그
	
	private void showCancelDialog()
	{
	      // The dialog cannot be dismissed by tapping outside; Yes cancels the whole upload, No
	      // only closes the dialog.
	      AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
	      builder
	      .setMessage("업로드를 취소하시겠습니까?")
	      .setCancelable(false)
	      .setPositiveButton("네", new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int id) {
	        	  procCancel();
	          }
	      })
	      .setNegativeButton("아니요", new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int id) {
	          }
	      });
	      AlertDialog alertDialog = builder.create();

	      // 다이얼로그 보여주기
	      alertDialog.show();
	}
	
	//JPEG, PNG 가 아닌 이미지는 JPEG 로 변환하여 업로드 경로를 바꾼다.
	private boolean ConvertImageMimeType(AlbumImageItem albumImageItem)
	{
		// The path checked is the same field doInBackground uploads for this source, so a
		// converted copy replaces what gets sent.
		String strPath;
		if (m_nFromWhere == GlobalConst.WHERE_ALBUM)
			strPath = albumImageItem.m_strFullPath;
		else
			strPath = albumImageItem.m_strLocalPath;
		
		boolean bRet = true;
		try
		{
			File file = new File(strPath);
			byte[] header = new byte[4];
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
			// Only the first four bytes are needed for the format check.
			bis.read(header, 0, 4);
			bis.close();
			
			//JPEG 또는 PNG 헤더인 경우 변환하지 않음.
			if ((header[0] == -1 && header[1] == -40 && header[2] == -1) || (header[0] == -119 && header[1] == 80 && header[2] == 78 && header[3] == 71))
			{
				return true;
			}
			
			// The copy gets a unique name from the current time in milliseconds inside the cache
			// directory.
			String strTempPath = String.format("%s/%s.jpg", GlobalConst.ALBUM_BUNHAL_CACHE_DIR, "temp" + System.currentTimeMillis());
			FileOutputStream fos = new FileOutputStream(new File(strTempPath));
			try {
				// The image is decoded and re-encoded as JPEG at quality 100; the stream is closed
				// even if compress throws.
				CommonUtils.getBitmap(Uri.fromFile(new File(strPath)), this).compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} finally {
				fos.close();
			}
			
			// Pointing the item at the temp file makes doInBackground upload the JPEG copy.
			if (m_nFromWhere == GlobalConst.WHERE_ALBUM)
				albumImageItem.setFullPath(strTempPath);
			else
				albumImageItem.setLocalPath(strTempPath);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// On any failure the item's path is left as it was and false is returned.
			bRet = false;
		}
		return bRet;
	}
	  
	//////////////////////////////////////////////////////////////////////////////////////////////
	//업로드 시작 Task
	private class TaskOnePrintUpload extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Per-task request state; m_bIsFailProc is set when the response is not success or any
		 * exception occurs, and onPostExecute branches on it.
		 */
		List<NameValuePair> paramList;
		GlobalStat m_globalStat;
		String			m_strRep = "";
		boolean		m_bIsFailProc = false;
		int 			type;
		int 			orderNum;
		int 			pos;
		
		public TaskOnePrintUpload(int type, int nOrder, int nPos) {
			this.type = type;
			orderNum = nOrder;
			pos = nPos;
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			// The progress row is built only by a first-type task at index 0, including a retry
			// that starts over without a cart number.
			if (type == TYPE_UPLOAD_FIRST && pos == 0)
				InitView();
			
			paramList = new ArrayList<NameValuePair>();
			m_globalStat = (GlobalStat)getApplication();
			m_bIsFailProc = false;
			// The item is this slot's from now on: a slot that finishes before this task starts must not pick it too.
			if (arrayUploadImage.get(pos).m_nUploadStatus != 2) arrayUploadImage.get(pos).m_nUploadStatus = 1;
		}
		
		protected void onCancelled()
		{
			super.onCancelled();
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			// Reads the activity-wide status, so whichever slot publishes shows the same state for
			// the whole book.
			switch (m_nUploadStatus) {
				case 0:	//초기 값 첫 업로드 시작 전 상태
					findViewById(R.id.layoutDownloading).setVisibility(View.INVISIBLE);
					findViewById(R.id.txtProgressText).setVisibility(View.VISIBLE);
					((TextView)m_viewUploadProgress.findViewById(R.id.txtProgressText)).setText("업로드 준비중입니다.");
					break;
				case 1:	//업로드 시작 시 - 진행 중
					findViewById(R.id.layoutDownloading).setVisibility(View.VISIBLE);
					findViewById(R.id.txtProgressText).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.txtProgressText)).setText("사진을 업로드 중입니다. 잠시만 기다려 주세요.");
					
					// Multiplies before dividing in long arithmetic: 500,000 of 2,000,000 bytes
					// gives 25.
					int nPercent = (int)(m_lUploadSize * 100 / m_lTotalSize);
					((ProgressBar)m_viewUploadProgress.findViewById(R.id.progressBar)).setProgress(nPercent);
					((TextView)m_viewUploadProgress.findViewById(R.id.txtPercent)).setText(String.format("%d%%", nPercent));
					break;
				case 2:
					findViewById(R.id.layoutDownloading).setVisibility(View.INVISIBLE);
					findViewById(R.id.txtProgressText).setVisibility(View.VISIBLE);
					((TextView)m_viewUploadProgress.findViewById(R.id.txtProgressText)).setText("업로드 완료 하였습니다.");
					break;
				case -1:
					findViewById(R.id.layoutDownloading).setVisibility(View.INVISIBLE);
					findViewById(R.id.txtProgressText).setVisibility(View.VISIBLE);
					((TextView)m_viewUploadProgress.findViewById(R.id.txtProgressText)).setText("오류가 발생하였습니다.");
					break;
			}
			((TextView)m_viewUploadProgress.findViewById(R.id.txtProgressSize)).setText(Utils.formatSize(m_lTotalSize) + " / " + Utils.formatSize(m_lUploadSize));
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			try
			{
				AlbumImageItem albumImageItem = arrayUploadImage.get(pos);
				// Conversion runs before the upload so the sent path already points at a JPEG or
				// PNG.
				ConvertImageMimeType(albumImageItem);
				
				if (isCancelled()) return null;
				// The first task to get here moves the overall status from 0 to 1; later tasks
				// leave it alone.
				if (m_nUploadStatus == 0) m_nUploadStatus = 1;
				
				paramList.clear();
				//이미 업로드 된 파일인 경우 넘어감.
				if (albumImageItem.m_nUploadStatus != 2)
				{
					albumImageItem.m_nUploadStatus = 1;
					paramList.clear();
					// The first upload has no cart number and sends none; the server's reply
					// supplies it.
					if ( null != m_strCartNo)
					{
						if (false == m_strCartNo.equals(""))
						{
							paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
						}
					}
					
					paramList.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
					paramList.add(new BasicNameValuePair("PIdx", String.valueOf(curBookInfo.getPidx())));
					if(m_nTidx != 0) paramList.add(new BasicNameValuePair("Tidx", String.valueOf(m_nTidx)));
					
					if (m_nFromWhere == GlobalConst.WHERE_ALBUM)
					{
						paramList.add(new BasicNameValuePair("Code", albumImageItem.m_strPageCode));
						paramList.add(new BasicNameValuePair("Type", albumImageItem.m_strUploadType));
						paramList.add(new BasicNameValuePair("PageNum", String.valueOf(albumImageItem.getPageNum())));
						// Image number is sent plus one; the thumbnail, set to 1, is sent as 2.
						paramList.add(new BasicNameValuePair("ImgNum", String.valueOf(albumImageItem.getImageNum() + 1)));
						paramList.add(new BasicNameValuePair("Rotation", String.valueOf(albumImageItem.getRotation())));
						paramList.add(new BasicNameValuePair("TrimX", String.valueOf(albumImageItem.getTrimX())));
						paramList.add(new BasicNameValuePair("TrimY", String.valueOf(albumImageItem.getTrimY())));
						paramList.add(new BasicNameValuePair("TrimWidth", String.valueOf(albumImageItem.getTrimWidth())));
						paramList.add(new BasicNameValuePair("TrimHeight", String.valueOf(albumImageItem.getTrimHeight())));
					}
					else
					{
						if (albumImageItem.haveEdge)
						{
							paramList.add(new BasicNameValuePair("Border", "Y"));
						}
						else
						{
							paramList.add(new BasicNameValuePair("Border", "N"));
						}
						
						// Simple uploads are numbered by list position plus one; position 0 is
						// flagged cover, 1 prologue, and the last counted photo epilogue.
						paramList.add(new BasicNameValuePair("Page", String.valueOf(pos + 1)));
						
						if (pos == 0)
						{
							paramList.add(new BasicNameValuePair("CoverGB", "Y"));
						}
						else
						{
							paramList.add(new BasicNameValuePair("CoverGB", "N"));
						}
						
						if (pos == 1)
						{
							paramList.add(new BasicNameValuePair("PrologueGB", "Y"));
						}
						else
						{
							paramList.add(new BasicNameValuePair("PrologueGB", "N"));
						}
						
						if (pos == (m_nAlbumPhotoCnt - 1))
						{
							paramList.add(new BasicNameValuePair("EpilogueGB", "Y"));
						}
						else
						{
							paramList.add(new BasicNameValuePair("EpilogueGB", "N"));
						}
						
						paramList.add(new BasicNameValuePair("Size", m_strSizeId));
					}
					
					// A failure to read the app version is only logged; the upload goes on without
					// those fields.
					try
					{
						paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(AlbumBunHalUploadProgressActivity.this)));
						paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(AlbumBunHalUploadProgressActivity.this))));
					}
					catch (Exception e)
					{
						 SMLog.e("DEBUG", e);
					}
					
					if (m_nFromWhere == GlobalConst.WHERE_ALBUM)
						m_strRep = postHttpImg(GlobalConst.URL_ALBUM_DESIGN_UPLOAD, paramList, "FileName", albumImageItem.m_strFullPath, pos);
					else
						m_strRep = postHttpImg(GlobalConst.URL_ALBUM_SIMPLE_UPLOAD, paramList, "FileName", albumImageItem.m_strLocalPath, pos);
					
					//업로드 취소한 경우 - pass
					if (isCancelled()) return null;
					
					// postHttpImg returns an empty string on error, so parsing throws here and the
					// catch below marks the task failed.
					JSONObject json = new JSONObject(m_strRep); 
					JSONObject paramSet = json.getJSONObject("paramset"); 
					
					if(paramSet.getString("rt").equals("success")){
						// Every success overwrites the cart number with the server's value.
						m_strCartNo = paramSet.getString("cartno");
						albumImageItem.m_nUploadStatus = 2;
    					
						// The task that finishes the last item sets the overall status to 2 so the
						// next progress update shows completion.
						int notFinishCount = getNotFinishedCount();
						if (notFinishCount == 0) { // Complete!
							m_nUploadStatus = 2;
						}
					}else{
						Log.d("Request", "Fail: Pos-" + String.valueOf(pos));
						// Marking the item -1 makes it eligible again for runTaskThree and
						// runTaskNext.
						albumImageItem.m_nUploadStatus = -1;
    					m_nUploadStatus = -1;
					
						//업로드 실패
						m_bIsFailProc = true;
					}
					publishProgress();
				}
			}
			catch (Exception e)
			{
				Log.i("Request", "Exception-Fail: Pos-" + String.valueOf(pos));
				Log.e("error",String.valueOf(e.getLocalizedMessage()));
				m_bIsFailProc = true;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// The slot is freed first, so the checks below see only the other slots as running.
			if(orderNum == ORDER_FIRST) {
				isRunFirst = false;
			} else if(orderNum == ORDER_SECOND) {
				isRunSecond = false;
			} else if(orderNum == ORDER_THIRD) {
				isRunThird = false;
			}
			
			// Cancelled or completed work starts nothing new; onPostExecute runs normally and this
			// flag is what stops it.
			if (isCancelled() || m_bIsCanceled){
				return;
			} else if (m_bIsFailProc){
				arrayUploadImage.get(pos).m_nUploadStatus = -1;
				
				// Progress falls back to bytes of fully uploaded files, dropping this task's
				// partial bytes.
				m_lUploadSize = getUploadedSize();
				
				onProgressUpdate();
				
				// While other slots run, a failed normal slot just stops; those slots later pick
				// the -1 item up through runTaskNext. A failed first upload always shows the
				// error.
				if(isRunFirst || isRunSecond || isRunThird) {
					if(type != TYPE_UPLOAD_FIRST) return;
				}
				
				if (type == TYPE_UPLOAD_FIRST) {
					// Clearing the cart number makes the retry button restart from the single
					// first upload.
					m_strCartNo = null;
				}
				Toast.makeText(AlbumBunHalUploadProgressActivity.this, R.string.msg_err_network_problem, Toast.LENGTH_SHORT).show();
				
				m_btnBottom.setText(R.string.btn_re_upload);
				m_bCancelByOther = true;
				
				((TextView)findViewById(R.id.txtProgressText)).setText("올리기중 오류가 발생하였습니다.");
			} else {
				// Work continues while a slot runs or any item is unfinished: a first-type task
				// fans out to three slots, e.g. indexes 1, 2, 3 of ten items, and a normal one
				// refills its own slot.
				if (isRunFirst || isRunSecond || isRunThird || getNotFinishedCount() != 0) {
					m_nUploadStatus = 1;
					if(type == TYPE_UPLOAD_FIRST) {
						runTaskThree();
					} else{
						runTaskNext(orderNum);
					}
				} else {
					// Reached only when no slot runs and every item is at status 2.
					m_bComplete = true;
					procComplete();
				}
			}
		}
		
		/**
		 * Multipart body whose output is counted, so the bytes written drive the shared progress.
		 */
		public class MultipartEntityWithProgressBar extends MultipartEntity
		{
			private final ProgressBarListener listener;
			public MultipartEntityWithProgressBar(final HttpMultipartMode mode,final ProgressBarListener listener,HttpPost httppost)
			{
				super(mode);
				this.listener = listener;
			}

			public void writeTo(final OutputStream outstream) throws IOException
			{
				super.writeTo(new CountingOutputStream(outstream, this.listener));
			}

			public class CountingOutputStream extends FilterOutputStream
			{
				private final ProgressBarListener listener;
				private long transferred;

				public CountingOutputStream(final OutputStream out,final ProgressBarListener listener)
				{
					super(out);
					this.listener = listener;
					this.transferred = 0;
				}

				/**
				 * Every written chunk, field parts and headers included, is added to the shared
				 * counter under the activity's lock; clamping keeps it within the file total,
				 * which does not count that overhead.
				 */
				public void write(byte[] b, int off, int len) throws IOException
				{
					out.write(b, off, len);
					this.transferred += len;
					synchronized (AlbumBunHalUploadProgressActivity.this) {
						m_lUploadSize += len;
						if (m_lUploadSize > m_lTotalSize) m_lUploadSize = m_lTotalSize;
					}
					
					this.listener.updateTransferred(this.transferred);
				
					// Throwing here aborts the HTTP write once the task is cancelled; postHttpImg
					// catches it and returns what it has.
					if (isCancelled()) throw new InterruptedIOException();
				}

				/**
				 * The single-byte path keeps the same counting, clamping and cancel check as the
				 * array path.
				 */
				public void write(int b) throws IOException
				{
					out.write(b);
					this.transferred++;
					synchronized (AlbumBunHalUploadProgressActivity.this) {
						m_lUploadSize++;
						if (m_lUploadSize > m_lTotalSize) m_lUploadSize = m_lTotalSize;
					}
					
					this.listener.updateTransferred(this.transferred);
				
					if (isCancelled()) throw new InterruptedIOException();
				}
			}
		}

		/**
		 * Ignores its position and byte count; each update just publishes progress, which reads
		 * the shared fields.
		 */
		public class ProgressBarListener
		{
			public ProgressBarListener(int pos)
			{
			}

			public void updateTransferred(long transferred)
			{
				publishProgress();
			}
		}
		
		/**
		 * Posts the fields as EUC-KR text parts plus the file under fileKey, and returns the
		 * EUC-KR response body, or an empty string if anything fails.
		 */
		public String postHttpImg(String url,List<NameValuePair> nameValuePairs,String fileKey, String fileName, int pos) throws Exception
		{
			String strResult="";
			
			HttpClient httpclient = null;
			try
			{
				// Timeouts are in milliseconds: 5 seconds to connect, 10 seconds between socket
				// reads.
				int timeoutConnection = 5000;
				int timeoutSocket = 10000;
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				httpclient = new DefaultHttpClient(httpParameters);
				HttpContext localContext = new BasicHttpContext();
				HttpPost httpPost = new HttpPost(url);
				
				ProgressBarListener listener = new ProgressBarListener(pos);
				MultipartEntityWithProgressBar multipartentity = new MultipartEntityWithProgressBar(HttpMultipartMode.BROWSER_COMPATIBLE, listener, httpPost);
				
				//멀티파트일 경우
				for(int index=0; index < nameValuePairs.size(); index++) {
					String value = nameValuePairs.get(index).getValue();
					StringBody stringbody = new StringBody(value, Charset.forName("euc-kr"));
					multipartentity.addPart(nameValuePairs.get(index).getName(), stringbody );
				}
				multipartentity.addPart(fileKey, new FileBody(new File(fileName) ));
				
				httpPost.setEntity(multipartentity);
				
				HttpResponse httpresponse = httpclient.execute(httpPost, localContext);
				if( httpresponse!=null ) {
					HttpEntity httpEntity = httpresponse.getEntity();
					InputStream entityStream = httpEntity.getContent();
					strResult = Utils.convertStreamToString(entityStream, "euc-kr");
					Log.d("log", "result = " + strResult);
				}
			}
			catch( Exception e)
			{
				Log.v("myApp", "Some error came up");
				e.printStackTrace();
			}
			finally
			{
				// Each call builds its own client, so its connection manager is shut down every
				// time, on success or error.
				if (httpclient != null) httpclient.getConnectionManager().shutdown();
			}
			
			return strResult;
		}
	}
	
	/////////////////////////////////////////////////////////////////////////
	//마지막에 업로드 완료 결과를 받는 Task
	private class TaskPrintUploadResult extends AsyncTask<Void, Void, Void>
	{
		List<NameValuePair> paramList;
		GlobalStat m_globalStat;
		String			m_strRep = "";
		boolean		m_bIsFailProc = false;
		public TaskPrintUploadResult(){ }
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			paramList = new ArrayList<NameValuePair>();
			m_globalStat = (GlobalStat)getApplication();
			m_bIsFailProc = false;
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				// The result request sends the same CartNo the uploads built up.
				if (null != m_strCartNo)
				{
					if (false == m_strCartNo.equals(""))
					{
						paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
					}
				}
				
				
				paramList.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
				
				// Login type 1 sends the stored user ID; any other type sends an empty one.
				if (UtilsMe.getUserLoginType(AlbumBunHalUploadProgressActivity.this) == 1)
				{
					paramList.add(new BasicNameValuePair("UserID", UtilsMe.getUserID(AlbumBunHalUploadProgressActivity.this)));
				}
				else
				{
					paramList.add(new BasicNameValuePair("UserID", ""));
				}
				
				if(m_nTidx != 0) paramList.add(new BasicNameValuePair("Tidx", String.valueOf(m_nTidx)));
				paramList.add(new BasicNameValuePair("Size", m_strSizeId));
				paramList.add(new BasicNameValuePair("CoverNM", m_strCoverName));
				
				paramList.add(new BasicNameValuePair("OrdCnt", String.valueOf(m_nCount)));
				
				try
				{
					paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(AlbumBunHalUploadProgressActivity.this)));
					paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(AlbumBunHalUploadProgressActivity.this))));
				}
				catch (Exception e)
				{
					 SMLog.e("DEBUG", e);
				}
				
				String url = GlobalConst.URL_ALBUM_SIMPLE_UPLOAD_END;
				if (m_nFromWhere == GlobalConst.WHERE_ALBUM)
					url = GlobalConst.URL_ALBUM_DESIGN_UPLOAD_END;
					
				// The end URL follows the same source choice as the upload URL.
				m_strRep = Utils.postHttpSSL_euckr(AlbumBunHalUploadProgressActivity.this, url, paramList);
				
				Log.d("log", "CartNo = " + m_strCartNo + " result = " + m_strRep );
				JSONObject json = new JSONObject(m_strRep); 
				JSONObject paramSet = json.getJSONObject("paramset"); 
				
				// On success both prices are stored for goToAlbumCart; any other rt, or a parse
				// error, is a failure.
				if(paramSet.getString("rt").equals("success")){
					//성공한 부분
					
					m_lAlbumPrice = paramSet.getLong("price");
					m_lAddPrice = paramSet.getLong("addprice");
				}else{
					//업로드 실패
					m_bIsFailProc = true;
				}
			}
			catch (Exception e)
			{
				Log.e("error",String.valueOf(e.getLocalizedMessage()));
				m_bIsFailProc = true;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// On failure m_bComplete stays true, so tapping the relabelled button requests the
			// result again.
			if (m_bIsFailProc)
			{
				Toast.makeText(AlbumBunHalUploadProgressActivity.this, R.string.msg_err_network_problem, Toast.LENGTH_SHORT).show();
				
				m_btnBottom.setText(R.string.btn_order);
			}
			else
			{
				//장바구니로 이동
				goToAlbumCart();
			}
		}
	}
}

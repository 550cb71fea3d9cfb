/*
 * Uploads the queued print files to the sticker upload endpoint and shows per-file progress in a
 * list. onCreate starts one task on file 0 with no cart number; when the server returns a cart
 * number, runTaskThree launches up to three parallel TaskOnePrintUpload slots, and each slot then
 * pulls the next file with runTaskNext. All tasks share PrintContents.lstPrintFiles, whose
 * m_nUploadStatus values drive both scheduling and list rendering, plus m_strCartNo and the isRun
 * flags. When every file reaches status 2 and no slot is running, the last response is handed to
 * PrintCartActivity.
 */
package com.cyrinix.lguplusprint.print.sticker;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.contents.PrintContents;
import com.cyrinix.lguplusprint.contents.PrintContents.PrintFile;
import com.cyrinix.lguplusprint.print.print.PrintCartActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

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
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONObject;

public class StickerFrameUploadActivity extends BaseActivity 
{
	/**
	 * Image options for list thumbnails, built in onCreate with disc caching enabled; they are not
	 * set if onCreate exits early for an empty file list.
	 */
	DisplayImageOptions options;
	
	ProgressDialog m_dlgWait 			= null;
	ListView m_lstUploadProgress		= null;
	Button m_btnReupload				= null;
	Button m_btnCancel					= null;
	UploadListAdapter m_uploadListAdapter = null;
	
	/**
	 * TYPE_UPLOAD_FIRST marks the single opening upload that obtains the cart number;
	 * TYPE_UPLOAD_NORMAL marks later uploads that reuse it.
	 */
	public final static int TYPE_UPLOAD_FIRST 	= 0;
	public final static int TYPE_UPLOAD_NORMAL 	= 1;
	/**
	 * Slot numbers for the three parallel tasks; onPostExecute uses them to clear the matching
	 * isRun flag and to restart the same slot.
	 */
	public final static int ORDER_FIRST 	= 1;
	public final static int ORDER_SECOND 	= 2;
	public final static int ORDER_THIRD 	= 3;
	
	/**
	 * One task reference per slot, replaced each time the slot starts a new file and kept so
	 * procCancel can cancel whichever task is current.
	 */
	TaskOnePrintUpload m_taskFirst	= null;
	TaskOnePrintUpload m_taskSecond= null;
	TaskOnePrintUpload m_taskThird	= null;
	
	/**
	 * True from the moment a slot's task is started until its onPostExecute runs; completion is
	 * only declared when all three are false.
	 */
	boolean isRunFirst						= false;
	boolean isRunSecond						= false;
	boolean isRunThird						= false;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	int m_nTidx												= 0;
	/**
	 * Never assigned in the shown code; TaskOnePrintUpload sends each file's own m_nSizeId
	 * instead.
	 */
	int m_nSizeId											= -1;
	int m_nFromWhere										= -1;
	int m_nPrintFileCnt 									= 0;
	/**
	 * Null until the first successful response supplies a cart number; a null value makes retries
	 * restart from the first-upload step.
	 */
	String m_strCartNo										= null;
	boolean m_bIsCanceled									= false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);
		
		SMLog.e("DEBUG", "StickerFrameUploadActivity");
		
		m_nFromWhere 			= this.getIntent().getIntExtra("key_from_where", GlobalConst.WHERE_PRINT_STICKER_FRAME);		
		m_nTidx 				= getIntent().getIntExtra("key_tidx", 0);
		
		// Captured once here and used as the adapter count and the cancel reset range, so the list
		// is expected not to change size while this screen is open.
		m_nPrintFileCnt = PrintContents.lstPrintFiles.size();
		if (m_nPrintFileCnt < 1)
		{
			Toast.makeText(this, R.string.msg_err_no_printfiles, Toast.LENGTH_SHORT).show();
			goHome();
			return;
		}
		
		//전체 용량 다시 계산
		PrintContents.refreshRealUploadFileSize();
		
		options = new DisplayImageOptions.Builder().cacheOnDisc(true).build();
		
		InitView();
		
		// Uploads only file 0 at first, because the other uploads need the cart number this one
		// returns.
		runTaskFirst(TYPE_UPLOAD_FIRST, ORDER_FIRST, 0);
		
		setGoogleAnalytics("스티커 업로드");
	}
	
	private void InitView()
	{
		TextView txtTopTitle = (TextView)findViewById(R.id.txtTopTitle);
		txtTopTitle.setText(R.string.title_upload);
		
		m_lstUploadProgress = (ListView)findViewById(R.id.lstUploadProgress);
		m_uploadListAdapter = new UploadListAdapter();
		m_lstUploadProgress.setAdapter(m_uploadListAdapter);
		m_lstUploadProgress.setItemsCanFocus(false);
		m_lstUploadProgress.setCacheColorHint(0);
		
		m_btnCancel = (Button)findViewById(R.id.btnCancel);
		m_btnCancel.setOnClickListener(
				new Button.OnClickListener()
				{
					public void onClick(View v)
					{
					    showCancelDialog();
					}
				}
		);
				
		// Reupload retries from scratch if no cart number was ever obtained, otherwise resumes
		// with up to three parallel slots on the unfinished files.
		m_btnReupload = (Button)findViewById(R.id.btnReupload);
		m_btnReupload.setOnClickListener(
			new Button.OnClickListener()
			{
				public void onClick(View v)
				{
					m_btnReupload.setVisibility(View.GONE);
					m_btnCancel.setVisibility(View.VISIBLE);
					if (m_strCartNo == null)
					{
						runTaskFirst(TYPE_UPLOAD_FIRST, ORDER_FIRST, 0);
					}
					else
					{
						runTaskThree();
					}
				}
			}
		);
	}
	
	/**
	 * Picks the first three files that are neither uploading (1) nor done (2), so waiting (0) and
	 * failed (-1) files are both picked up. Example: statuses [2,0,-1,1,0,0] give nFirst=1,
	 * nSecond=2, nThird=4, and the loop stops at index 5.
	 */
	private void runTaskThree()
	{
		int nFirst = -1;
		int nSecond = -1;
		int nThird = -1;
		
		for (int i = 0; i < PrintContents.lstPrintFiles.size(); i++)
		{
			PrintFile pfTmp = PrintContents.lstPrintFiles.get(i);
			// Stops scanning once all three slots have a file.
			if (nThird != -1) break;
			// 상태 1: 업로드 중, 2: 업로드 완료
			if (pfTmp.m_nUploadStatus != 1 && pfTmp.m_nUploadStatus != 2)
			{
				if (nFirst == -1)
				{
					nFirst = i;
				}
				else if (nSecond == -1)
				{
					nSecond = i;
				}
				else if (nThird == -1)
				{
					nThird = i;
				}
			}
		}
		// These files are not marked as uploading here; each task sets status 1 itself in
		// doInBackground.
		if (nFirst != -1) runTaskFirst(TYPE_UPLOAD_NORMAL, ORDER_FIRST, nFirst);
		if (nSecond != -1) runTaskSecond(TYPE_UPLOAD_NORMAL, ORDER_SECOND, nSecond);
		if (nThird != -1) runTaskThird(TYPE_UPLOAD_NORMAL, ORDER_THIRD, nThird);
		
	}
	/**
	 * Restarts the given slot on the first file not yet uploading or done. Example: statuses
	 * [2,1,0] choose index 2.
	 */
	private void runTaskNext(int whichTask)
	{
		int n = -1;
		for (int i = 0; i < PrintContents.lstPrintFiles.size(); i++)
		{
			PrintFile pfTmp = PrintContents.lstPrintFiles.get(i);
			// 업로드 중(1)도 완료(2)도 아닌 첫 파일
			if (pfTmp.m_nUploadStatus != 1 && pfTmp.m_nUploadStatus != 2)
			{
				n = i;
				break;
			}
		}
		
		// Nothing left to start, so this slot simply stays idle.
		if (n == -1) return;
		
		// 업로드 중으로 먼저 표시
		PrintContents.lstPrintFiles.get(n).m_nUploadStatus = 1;
		
		if (whichTask == ORDER_FIRST)
		{
			runTaskFirst(TYPE_UPLOAD_NORMAL, whichTask, n);
		}
		else if (whichTask == ORDER_SECOND)
		{
			runTaskSecond(TYPE_UPLOAD_NORMAL, whichTask, n);
		}
		else if (whichTask == ORDER_THIRD)
		{
			runTaskThird(TYPE_UPLOAD_NORMAL, whichTask, n);
		}
	}
	
	private void runTaskFirst(int type, int order, int printFileIdx)
	{
		m_taskFirst = new TaskOnePrintUpload(type, order, printFileIdx);
		
        // From API 11, plain execute runs AsyncTasks one at a time, so the thread pool executor is
        // needed for the three slots to upload in parallel.
        if (android.os.Build.VERSION.SDK_INT >= 11)
        {
        	m_taskFirst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
        else
        {
        	m_taskFirst.execute();
        }
        // Set after starting; it is cleared only in onPostExecute, which runs on the UI thread
        // like this method, so the flags are not raced.
        isRunFirst = true;
	}
	private void runTaskSecond(int type, int order, int printFileIdx)
	{
		m_taskSecond = new TaskOnePrintUpload(type, order, printFileIdx);
		
        if (android.os.Build.VERSION.SDK_INT >= 11)
        {
        	m_taskSecond.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
        else
        {
        	m_taskSecond.execute();
        }
        isRunSecond = true;
	}
	private void runTaskThird(int type, int order, int printFileIdx)
	{
		m_taskThird = new TaskOnePrintUpload(type, order, printFileIdx);
		
        if (android.os.Build.VERSION.SDK_INT >= 11)
        {
        	m_taskThird.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
        else
        {
        	m_taskThird.execute();
        }
        isRunThird = true;
	}
	/**
	 * Returns the index of the first file marked uploading, or 0 when none is, for use as the
	 * scroll target.
	 */
	private int getRunningLastPos()
	{
		int nAfterLast = 0;
		for (int i = 0; i < PrintContents.lstPrintFiles.size(); i++)
		{
			PrintFile pfTmp = PrintContents.lstPrintFiles.get(i);
			// 업로드 중인 첫 파일
			if (pfTmp.m_nUploadStatus == 1)
			{
				nAfterLast = i;
				break;
			}
		}
		
		return nAfterLast;
	}
	
	/**
	 * Created in a field initializer, so it is bound to the UI thread's looper; doInBackground
	 * posts to it so the list can be scrolled from a background task.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			msg.getData();
			
			// Scrolls to the first uploading file rather than to the position carried in the
			// message.
			int nLastPos = getRunningLastPos();
			m_lstUploadProgress.setSelectionFromTop(nLastPos, 0); //뷰의 젤 위로
		}
		
	};
	
	/**
	 * Despite the name, returns 1 as soon as any file is not done (status 2) and 0 when all are
	 * done; it never counts past 1.
	 */
	private int getNotFinishedCount()
	{
		int nCntNot = 0;
		for (int i = 0; i < PrintContents.lstPrintFiles.size(); i++)
		{
			PrintFile pfTmp = PrintContents.lstPrintFiles.get(i);
			// 업로드 완료(2)가 아닌 파일이 있으면 1
			if (pfTmp.m_nUploadStatus != 2)
			{
				nCntNot = 1;
				break;
			}
		}
		
		return nCntNot;
	}
	
    @Override
    public void onBackPressed() 
    { 
        showCancelDialog();
	}
	
	/**
	 * 장바구니 화면으로 이동
	 */
	private void gotoOrder(String strRep)
	{
		Toast.makeText(this, R.string.msg_upload_finish, Toast.LENGTH_SHORT).show();
		
		// Passes the server response through a static field rather than the intent; each task's
		// onPreExecute clears it to null.
		PrintCartActivity.LAST_REP = strRep;
		
	    Intent it = new Intent(this, PrintCartActivity.class);
	    it.putExtra("key_tidx", m_nTidx);
	    it.putExtra("key_from_where", m_nFromWhere);
	    it.putExtra("key_cart_no", m_strCartNo);
	    overridePendingTransition(0, 0);
	    startActivity(it);
	    finish();
	}
	
	/**
     * 현재 화면을 종료한다.
     */
    private void goHome()
    {
    	finish();
    }

    /**
     * 업로드(진행중)를 취소한다.
     */
	private void procCancel()
	{
		// Set before cancelling so any onPostExecute that still runs sees the flag and does
		// nothing.
		m_bIsCanceled = true;
		
		// cancel(true) interrupts the worker and makes isCancelled true, which
		// CountingOutputStream checks to abort an in-progress write.
		if (m_taskFirst != null)
			m_taskFirst.cancel(true);
		if (m_taskSecond!= null)
			m_taskSecond.cancel(true);
		if (m_taskThird!= null)
			m_taskThird.cancel(true);
		
		// Puts every file back to waiting with zero uploaded bytes before leaving this screen.
		for (int i  = 0; i < m_nPrintFileCnt; i++)
		{
			PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(i);
			printFile.m_nUploadStatus = 0;
			printFile.setUploadSize(0);
		}
		
		finish();
	}
	
	/**
	 * 업로드(진행중)를 취소할것인지 물어본다.
	 */
	private void showCancelDialog()
    {
		// setCancelable(false) means back and outside taps cannot dismiss it; only the two buttons
		// close it, and only "네" cancels.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage("업로드를 취소하시겠습니까?")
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
        
       AlertDialog alert = builder.create();
       alert.show();
	}
	
    /**
     * Holds the row's child views so getView looks them up only when a row is first inflated.
     */
    class ViewHolder 
    {
    	public TextView tv_title 						= null;
        public ImageView iv_image 						= null;
        public TextView m_txtPercent					= null;
        public LinearLayout m_layoutProgressBar			= null;
        public ProgressBar m_progressBar				= null;
        public LinearLayout m_layoutProgressText		= null;
        public TextView m_txtProgressText				= null;
    }
    
    /**
     * Renders one row per print file from its m_nUploadStatus, m_nUpPercent and uploaded-byte
     * string; notifyDataSetChanged is called from the tasks to refresh it.
     */
    private class UploadListAdapter extends BaseAdapter 
    {
        private LayoutInflater mInflater = null;
        private ViewHolder viewHolder = null;
        
        public UploadListAdapter()          
        {
            mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() 
        {
            // Uses the count fixed in onCreate, not the live list size.
            return m_nPrintFileCnt;
        }

        public Object getItem(int position) 
        {
            return PrintContents.lstPrintFiles.get(position);
        }

        public long getItemId(int position) 
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) 
        {
            // Inflates and wires a ViewHolder only for new rows; recycled rows reuse the holder
            // stored in the view's tag.
            if (convertView == null) 
            {
            	viewHolder = new ViewHolder();
            	convertView = mInflater.inflate(R.layout.item_upload, null);
            	convertView.setClickable(false);
        	
            	// 단일 항목에 대한 리소스 가져오기
                viewHolder.iv_image = (ImageView) convertView.findViewById(R.id.imgPhoto);
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.txtFileName);
                viewHolder.m_txtPercent = (TextView)convertView.findViewById(R.id.txtProgressSize);
                viewHolder.m_layoutProgressBar = (LinearLayout)convertView.findViewById(R.id.layoutDownloading);
                viewHolder.m_progressBar= (ProgressBar)convertView.findViewById(R.id.progressBar);
                viewHolder.m_layoutProgressText = (LinearLayout)convertView.findViewById(R.id.layoutProgressText);
                viewHolder.m_txtProgressText = (TextView)convertView.findViewById(R.id.txtProgressText);
                
                 // Convert View의 Tag를 ViewHolder로 지정해줍니다.
                convertView.setTag(viewHolder);
            }
            else
            {
                // ViewHolder를 이미 생성한적이 있다면 Tag를 통해 가져옵니다.
            	viewHolder = (ViewHolder) convertView.getTag();
            }

            final PrintFile item = (PrintFile)(getItem(position));
            viewHolder.iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            
            try
            {
	            // URI 얻기
	            String strImageUri = "file://" + item.m_strFullPath;
	            
	            // The EXIF rotation is read before loading so the completed bitmap can be turned
	            // upright in onLoadingComplete.
	            final int degree= Utils.GetExifOrientation(item.m_strFullPath);
	            imageLoader.displayImage(strImageUri, viewHolder.iv_image, options, new ImageLoadingListener()
	            {
					@Override
					public void onLoadingStarted(String arg0, View arg1)
					{
					}
					
					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2)
					{
					}
					
					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2)
					{
						((ImageView)arg1).setImageBitmap(Utils.GetRotatedBitmap(arg2, degree));
					}
					
					@Override
					public void onLoadingCancelled(String arg0, View arg1)
					{
					}
				});
            	
            }
            catch(NullPointerException nullPointerException)
            {
                nullPointerException.printStackTrace();
            }
    		
            viewHolder.tv_title.setText(item.m_strName);
            
            // 상태: 0 대기, -2 취소, 2 완료, -1 오류, 1 업로드 중
            switch (item.m_nUploadStatus)
            {
        	// Statuses 0, -2, 2 and -1 show a text message and hide the progress bar; only status
        	// 1 shows the bar and percent.
        	case 0:
            	viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
            	viewHolder.m_txtProgressText.setText(R.string.msg_upload_ready);
            	viewHolder.m_layoutProgressBar.setVisibility(View.GONE);
        		break;
        	case -2:
            	viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
            	viewHolder.m_txtProgressText.setText(R.string.msg_upload_cancel);
            	viewHolder.m_layoutProgressBar.setVisibility(View.GONE);
            	break;
        	case 2:
            	viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
            	viewHolder.m_txtProgressText.setText(R.string.msg_upload_finish);
            	viewHolder.m_layoutProgressBar.setVisibility(View.GONE);
            	break;
        	case -1:
            	viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
            	viewHolder.m_txtProgressText.setText(R.string.msg_upload_error);
            	viewHolder.m_layoutProgressBar.setVisibility(View.GONE);
            	break;
        	case 1:
        		viewHolder.m_layoutProgressText.setVisibility(View.GONE);
        		viewHolder.m_layoutProgressBar.setVisibility(View.VISIBLE);
        		viewHolder.m_progressBar.setProgress(item.m_nUpPercent);
        		viewHolder.m_txtPercent.setText(String.format("%d%%", item.m_nUpPercent));
        		break;
            }
            // Runs after the switch for every status, so the size label ends up showing the file's
            // byte string, replacing the percent text set for status 1.
            viewHolder.m_txtPercent.setText(item.getUploadByteString());
			return convertView;
		}
    }
    
	/**
	 * Uploads one file per instance: doInBackground posts it as multipart and parses the JSON
	 * reply, and onPostExecute on the UI thread updates shared state and schedules the next upload
	 * or shows the retry button.
	 */
	private class TaskOnePrintUpload extends AsyncTask<Void, Void, Void>
	{
		GlobalStat m_globalStat									= null;
		List<NameValuePair> paramList							= null;
		/**
		 * Raw server response text; empty when postHttpImg caught an error, which then fails JSON
		 * parsing.
		 */
		String m_strRep 										= "";
	    /**
	     * Set on a non-success reply or any exception; onPostExecute turns it into status -1 and
	     * the retry flow.
	     */
	    boolean m_bIsFailProc									= false;
	    
	    int type 												= TYPE_UPLOAD_FIRST;
	    int orderNum 											= ORDER_FIRST;
	    /**
	     * Index into PrintContents.lstPrintFiles of the file this task uploads.
	     */
	    int pos													= 0;
	    
	    public TaskOnePrintUpload(int type, int orderNum, int pos) 
	    {
			this.type 			= type;
			this.orderNum 		= orderNum;
			this.pos 			= pos;
		}
	    
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
		    paramList 						= new ArrayList<NameValuePair>();
		    m_globalStat 					= ((GlobalStat)getApplication());

			// Cleared per task so a stale response from an earlier run is not passed on to the
			// cart screen.
			PrintCartActivity.LAST_REP = null;
			
			m_bIsFailProc 					= false;
		}

		@Override
		protected void onCancelled() 
		{
			super.onCancelled();
		}
		
		@Override
		protected void onProgressUpdate(Void... values) 
		{
			super.onProgressUpdate(values);
			
			// Runs on the UI thread for each publishProgress call, redrawing rows with the latest
			// byte counts.
			m_uploadListAdapter.notifyDataSetChanged();
		}
		
		protected Void doInBackground(Void... params) 
		{
			try
			{
				PrintFile pfTmp = PrintContents.lstPrintFiles.get(pos);
				
				// A task cancelled before it started does nothing; a file already done is skipped
				// without a request.
				if (isCancelled()) return null ;
				// 이미 업로드 완료(2)된 파일
				if (pfTmp.m_nUploadStatus == 2) return null;
				
				// Asks the UI-thread handler to scroll the list toward the uploading rows.
				Message msg = new Message();
				msg.what = 0;
				Bundle data = new Bundle();
				data.putInt("position", pos);
				msg.setData(data);
				mHandler.sendMessage(msg);
				
				// 업로드 중
				pfTmp.m_nUploadStatus = 1;
				
				// The list is rebuilt per run; CartNo is omitted on the first upload, when none
				// exists yet.
				paramList.clear();
				
				if ( m_strCartNo != null )
				{
					paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
				}
				
				paramList.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey() ));
			    paramList.add(new BasicNameValuePair("Version", Utils.getAppVersion(StickerFrameUploadActivity.this) ));
			    paramList.add(new BasicNameValuePair("SizeId", String.valueOf(pfTmp.m_nSizeId) ) );
			    // Tidx is sent only when the intent supplied a nonzero value.
			    if ( m_nTidx != 0 )
			    	paramList.add(new BasicNameValuePair("Tidx", String.valueOf(m_nTidx) ));
			    paramList.add(new BasicNameValuePair("OrdCnt", String.valueOf(pfTmp.m_nPrintCount)) );
			    
	            // Version name and code are optional; a failure reading them is logged and the
	            // upload continues without them.
	            try {
			        paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(StickerFrameUploadActivity.this) ));
			        paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(StickerFrameUploadActivity.this)) ));
				} catch (Exception e) {
					SMLog.e("DEBUG", e);
				}
			    
			    // Edited files are uploaded from their rendered print path instead of the
			    // original.
			    String strFullpath = pfTmp.m_strFullPath;
			    if (pfTmp.m_bChanged)
			    	strFullpath = pfTmp.getRealPrintFilePath();
			    
				m_strRep = postHttpImg(GlobalConst.URL_PRINT_STICKER_UPLOAD, paramList, "FileName", strFullpath, pos);
				
				// Skips status updates when cancelled during the request; procCancel has already
				// reset all files.
				if (isCancelled()) return null;
				
				// The file is marked done before the reply is parsed; onPostExecute sets it to -1
				// if parsing then fails.
				pfTmp.m_nUploadStatus = 2;

				String strCnt 	= "1";
				// Fills m_strCartNo with "1" only while it is null; a failed first upload resets
				// it to null in onPostExecute.
				if (m_strCartNo == null)
					m_strCartNo 		= strCnt;
				Log.d("Upload", m_strRep);
			    // Expects a "paramset" object whose "rt" is "success" and which carries "cartno";
			    // anything else throws or takes the failure branch.
			    JSONObject json = new JSONObject(m_strRep).getJSONObject("paramset");

			    //value check
			    if (json.getString("rt").equals("success"))
			    {
			    	pfTmp.m_nUploadStatus = 2;
			    	
			    	//get cartno
			    	m_strCartNo = json.getString("cartno");
			    }
			    else
			    {
			    	pfTmp.m_nUploadStatus = -1;
			    	pfTmp.setUploadSize(0);
			    	
			    	m_bIsFailProc = true;
			    }
	            
	            publishProgress();
		    }
			catch(Exception e)
			{
				// Network errors surface here as a JSON parse error on the empty response.
				e.printStackTrace();
				m_bIsFailProc = true;
			}
			
			return null;
		}
		
		/**
		 * Clears this slot's flag first so the checks below see whether the other slots are still
		 * busy.
		 */
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			
			if (orderNum == ORDER_FIRST)
			{
				isRunFirst = false;
			}
			else if (orderNum == ORDER_SECOND)
			{
				isRunSecond = false;
			}
			else if (orderNum == ORDER_THIRD)
			{
				isRunThird = false;
			}
			
			// 업로드 취소를 했다면...
			if (isCancelled() || m_bIsCanceled ) { return; }
			
			// Failure marks the file as error (-1) and resets its byte count, so runTaskThree and
			// runTaskNext will pick it again on a later run.
			if (m_bIsFailProc)
			{
				PrintFile pfTmp = PrintContents.lstPrintFiles.get(pos);
				pfTmp.m_nUploadStatus = -1;
				pfTmp.setUploadSize(0);
				m_uploadListAdapter.notifyDataSetChanged();
				
				// A failed normal upload stays quiet while another slot is running, leaving the
				// error prompt to later results; a failed first upload always prompts.
				if ( (isRunFirst || isRunSecond || isRunThird) && type != TYPE_UPLOAD_FIRST) return;
				
				// Without a cart number, the next reupload must start again with a first upload.
				if (type == TYPE_UPLOAD_FIRST)
				{
					m_strCartNo = null;
				}
				
				Toast.makeText(StickerFrameUploadActivity.this, R.string.msg_err_network_problem, Toast.LENGTH_SHORT).show();
				m_btnCancel.setVisibility(View.GONE);
				m_btnReupload.setVisibility(View.VISIBLE);
				return;
			}
				
			// Completion needs all three slots idle and every file at status 2; otherwise
			// scheduling continues.
			if (!isRunFirst && !isRunSecond && !isRunThird && getNotFinishedCount() == 0)
			{
				gotoOrder(m_strRep);
			}
			else
			{
				// After the first upload obtains the cart number, up to three parallel slots
				// start; each normal upload refills only its own slot.
				if (type == TYPE_UPLOAD_FIRST)
				{
					runTaskThree();
				}
				else
				{
					runTaskNext(orderNum);
				}
			}
		}
		
		/**
		 * Sends paramList as text parts and the file as a part named strFileField, returning the
		 * response body as text or "" on any error; the client's connection manager is shut down
		 * in finally either way.
		 */
		public String postHttpImg(String strURL, List<NameValuePair> paramList, String strFileField, String fullpath, int idx)
				throws Exception 
		{
			String result = "";
			HttpClient httpclient = null;

			try 
			{
				httpclient = new DefaultHttpClient();
				
				BasicHttpContext localContext = new BasicHttpContext();
				HttpPost httppost = new HttpPost(strURL);
				ProgressBarListener pListener = new ProgressBarListener(idx);
				// Wraps the entity so bytes written to the connection are counted against the file
				// at idx.
				MultipartEntityWithProgressBar mpEntity = new MultipartEntityWithProgressBar(
						HttpMultipartMode.BROWSER_COMPATIBLE, pListener, httppost);

				for (int i = 0; i < paramList.size(); i++) 
				{
					NameValuePair nvp = paramList.get(i);
					// Text fields are encoded as EUC-KR, and the reply is decoded with the same
					// charset below.
					mpEntity.addPart(nvp.getName(), new StringBody(nvp.getValue(), Charset.forName("euc-kr")));
				}
				mpEntity.addPart(strFileField, new FileBody(new File(fullpath)));

				httppost.setEntity(mpEntity);

				HttpResponse response = httpclient.execute(httppost, localContext);

				if (response != null) 
				{
					result = Utils.convertStreamToString(response.getEntity().getContent(), "euc-kr");
					Log.d("log", "result = " + result);
				}
			} 
			catch (Exception e) 
			{
				// Errors, including the cancellation IOException from CountingOutputStream, are
				// swallowed here, leaving result empty.
				Log.v("myApp", "Some error came up");
			}
			finally
			{
				if (httpclient != null)
					httpclient.getConnectionManager().shutdown();
			}

			return result;
		}

		public class MultipartEntityWithProgressBar extends MultipartEntity 
		{
			private final ProgressBarListener listener;

			public MultipartEntityWithProgressBar(HttpMultipartMode mode,
					ProgressBarListener pListener, HttpPost httppost) 
			{
				super(mode);

				this.listener = pListener;
			}

			@Override
			public void writeTo(final OutputStream outstream) throws IOException 
			{
				// Wraps the real connection stream so every byte the multipart body writes passes
				// through the counter.
				super.writeTo(new CountingOutputStream(outstream, this.listener));
			}

			/**
			 * Keeps a running total of bytes written, including multipart boundaries and text
			 * parts, and reports it after each write.
			 */
			public class CountingOutputStream extends FilterOutputStream 
			{
				private final ProgressBarListener listener;
				private long transferred;

				public CountingOutputStream(final OutputStream out,	ProgressBarListener listener) 
				{
					super(out);
					this.listener = listener;
					this.transferred = 0;
				}

				/**
				 * Writes the whole block to the underlying stream at once instead of
				 * FilterOutputStream's byte-by-byte default, then reports the new total.
				 */
				public void write(byte[] b, int off, int len) throws IOException 
				{
					out.write(b, off, len);
					this.transferred += len;
					this.listener.updateTransferred(this.transferred);
					
					// Checks the enclosing task's cancellation after each write and throws so the
					// upload stops mid-stream.
					if (isCancelled())
					{
						throw new IOException("Upload cancelled");
					}
				}

				public void write(int b) throws IOException 
				{
					out.write(b);
					this.transferred++;
					this.listener.updateTransferred(this.transferred);
					
					if (isCancelled())
					{
						throw new IOException("Upload cancelled");
					}
				}
			}
		}

		/**
		 * Binds progress reports to one PrintFile, chosen by index when the request is prepared.
		 */
		public class ProgressBarListener 
		{
			PrintFile m_printFile = null;
			public ProgressBarListener(int nPrintFileIdx)
			{
				m_printFile = PrintContents.lstPrintFiles.get(nPrintFileIdx);
			}
			
			/**
			 * Receives the cumulative byte total, not a delta, and stores it as the file's
			 * uploaded size.
			 */
			public void updateTransferred(long nNum) 
			{
				m_printFile.setUploadSize(nNum);
				
				// Called from the upload thread; publishProgress hands the redraw to
				// onProgressUpdate on the UI thread.
				publishProgress();
			}
		}
	}
}

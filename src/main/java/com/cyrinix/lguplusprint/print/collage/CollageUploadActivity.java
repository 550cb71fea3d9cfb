/*
 * Uploads every print file in the shared PrintContents list to the collage upload endpoint, then
 * opens the print cart with the cart number the server returned. File 0 is sent alone first; once
 * its reply yields a cart number, up to three AsyncTask slots upload the rest in parallel, and
 * each slot pulls the next pending file when it ends. Progress flows from a byte-counting output
 * stream through publishProgress to the list adapter, which redraws each row from the file's
 * shared upload status and size. Statuses on each PrintFile drive the flow: a task sets 1 while
 * uploading, 2 on success and -1 on failure, and cancelling resets every file to 0. A failure can
 * bring up a reupload button, and cancelling closes the screen.
 */
package com.cyrinix.lguplusprint.print.collage;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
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

public class CollageUploadActivity extends BaseActivity
{
	/**
	 * Upload type of the lone first task; its success starts the three-slot phase and its failure
	 * clears the cart number.
	 */
	public static final int TYPE_UPLOAD_FIRST = 0;
	public static final int TYPE_UPLOAD_NORMAL = 1;
	/**
	 * Slot numbers for the three parallel tasks; onPostExecute compares orderNum with the literals
	 * 1, 2 and 3, so these values must stay as they are.
	 */
	public static final int ORDER_FIRST = 1;
	public static final int ORDER_SECOND = 2;
	public static final int ORDER_THIRD = 3;
		
	ListView m_lstUploadProgress = null;
	UploadListAdapter m_uploadListAdapter = null;
	ProgressDialog m_dlgWait = null;
	
	/**
	 * One task per slot, kept so procCancel can cancel whichever slots have been started.
	 */
	TaskOnePrintUpload m_taskFirst = null;
	TaskOnePrintUpload m_taskSecond = null;
	TaskOnePrintUpload m_taskThird = null;
	
	/**
	 * True from a slot's start until its onPostExecute; all three false means no upload is in
	 * flight, which gates both finishing and showing the reupload button.
	 */
	boolean isRunFirst = false;
	boolean isRunSecond = false;
	boolean isRunThird = false;

	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	int m_nSizeId = -1;
	int m_nTidx;
	int m_nFromWhere = GlobalConst.WHERE_COLLAGE;
	/**
	 * Snapshot of the file count taken in onCreate; the adapter's row count and the reset loop in
	 * procCancel use it rather than the live list size.
	 */
	int m_nPrintFileCnt = 0;
	
	Button m_btnCancel;
	Button m_btnReupload;
	
	/**
	 * Null until a successful reply supplies cartno; after that it is sent with each upload so all
	 * files join one cart, and the reupload button uses it to choose between restarting from file
	 * 0 and resuming.
	 */
	String m_strCartNo = null;
	
	/**
	 * Set by procCancel so tasks that still reach onPostExecute do not start further uploads.
	 */
	boolean m_bIsCanceled = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);
		SMLog.e("DEBUG","CollageUploadActivity");
		m_nSizeId = getIntent().getIntExtra("key_size_id", -1);
		m_nTidx = getIntent().getIntExtra("key_tidx", 0);

		// A missing size extra arrives as -1 and closes the screen before anything is uploaded.
		if( m_nSizeId < 0 )
		{
			Toast.makeText(this, "잘못된 사이즈입니다.", Toast.LENGTH_SHORT).show();
			goHome();
			return;
		}
		
		m_nPrintFileCnt = PrintContents.lstPrintFiles.size();
		
		if( m_nPrintFileCnt < 1 )
		{
			Toast.makeText(this, R.string.msg_err_no_printfiles, Toast.LENGTH_SHORT).show();
			goHome();
			return;
		}
		
		PrintContents.refreshRealUploadFileSize();
		
		options = new DisplayImageOptions.Builder()
		.cacheOnDisc(true)
		.build();
		
		InitView();
		
		// Only file 0 is sent at first; the parallel phase waits for its reply so later files can
		// carry the cart number it returns.
		runTaskFirst(TYPE_UPLOAD_FIRST, ORDER_FIRST, 0);
		
		setGoogleAnalytics("스티커 업로드");
	}
	
	private void InitView()
	{
		TextView txtTopTitle = (TextView) findViewById(R.id.txtTopTitle);
		txtTopTitle.setText(R.string.title_upload);
		
		m_lstUploadProgress = (ListView) findViewById(R.id.lstUploadProgress);
		m_uploadListAdapter = new UploadListAdapter();
		m_lstUploadProgress.setAdapter(m_uploadListAdapter);
		m_lstUploadProgress.setItemsCanFocus(false);
		m_lstUploadProgress.setCacheColorHint(0);
        
        m_btnCancel = (Button) findViewById(R.id.btnCancel);
        m_btnCancel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				showCancelDialog();
			}
		});
        
        m_btnReupload = (Button) findViewById(R.id.btnReupload);
        m_btnReupload.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				m_btnReupload.setVisibility(View.GONE);
                m_btnCancel.setVisibility(View.VISIBLE);
                
                // Without a cart number the first upload never succeeded, so it restarts alone
                // from file 0; otherwise every file that is neither done nor uploading is resumed
                // across three slots.
                if( m_strCartNo == null )
                    runTaskFirst(TYPE_UPLOAD_FIRST, ORDER_FIRST, 0);
                else
                    runTaskThree();
			}
		});
        
	}

	/**
	 * Picks the first three files whose status is neither 1 nor 2 and starts one slot for each;
	 * with fewer such files, fewer slots start. Example: after file 0 succeeds with five files,
	 * slots 1, 2 and 3 get files 1, 2 and 3. Statuses are not set here; each task sets 1 itself in
	 * the background.
	 */
	private void runTaskThree()
    {
        int first = -1;
        int second = -1;
        int third = -1;
        
        for( int i=0; i<PrintContents.lstPrintFiles.size(); i ++ )
        {
            PrintContents.PrintFile pfile = PrintContents.lstPrintFiles.get(i);
            if( third != -1 )
                break;
            
            if( pfile.m_nUploadStatus == 1 || pfile.m_nUploadStatus == 2 )
                continue;

            if( first == -1 )
                first = i;
            else if( second == -1 )
                second = i;
            else if( third == -1 )
                third = i;
        }
        
        if( first != -1 )
            runTaskFirst(TYPE_UPLOAD_NORMAL, ORDER_FIRST, first);
        if( second != -1 )
            runTaskSecond(TYPE_UPLOAD_NORMAL, ORDER_SECOND, second);
        if( third != -1 )
            runTaskThird(TYPE_UPLOAD_NORMAL, ORDER_THIRD, third);
    }
	
	/**
	 * Restarts slot nOrder on the first file whose status is neither 1 nor 2, which includes files
	 * marked -1, so a file that failed in another slot is retried here. With no such file the slot
	 * stays idle.
	 */
	private void runTaskNext(int nOrder)
	{
		int nRunPos = -1;
		
        for( int i=0; i<PrintContents.lstPrintFiles.size(); i ++ )
        {
            PrintContents.PrintFile pfile = PrintContents.lstPrintFiles.get(i);
            if( pfile.m_nUploadStatus == 1 || pfile.m_nUploadStatus == 2 )
                continue;
            else
            {
                nRunPos = i;
                break;
            }
        }
		
		if( nRunPos == -1 )
			return;
		// Marked before the task starts so another slot scanning right after cannot pick the same
		// file.
		PrintContents.lstPrintFiles.get(nRunPos).m_nUploadStatus = 1;

		if( nOrder == ORDER_FIRST )
        	runTaskFirst(TYPE_UPLOAD_NORMAL, nOrder, nRunPos);
        else if( nOrder == ORDER_SECOND )
            runTaskSecond(TYPE_UPLOAD_NORMAL, nOrder, nRunPos);
        else if( nOrder == ORDER_THIRD )
        	runTaskThird(TYPE_UPLOAD_NORMAL, nOrder, nRunPos);
	}
	
	private void runTaskFirst(int nType, int nOrder, int nPos)
	{
		m_taskFirst = new TaskOnePrintUpload(nType, nOrder, nPos);
		// The thread pool executor lets the three slots run at once instead of queueing on the
		// serial default executor.
		if (android.os.Build.VERSION.SDK_INT >= 11)
			m_taskFirst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			m_taskFirst.execute();
		
		isRunFirst = true;
	}
	
	private void runTaskSecond(int nType, int nOrder, int nPos)
	{
		m_taskSecond = new TaskOnePrintUpload(nType, nOrder, nPos);
		if (android.os.Build.VERSION.SDK_INT >= 11)
			m_taskSecond.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			m_taskSecond.execute();
		
		isRunSecond = true;
	}
	
	private void runTaskThird(int nType, int nOrder, int nPos)
	{
		m_taskThird = new TaskOnePrintUpload(nType, nOrder, nPos);
		if (android.os.Build.VERSION.SDK_INT >= 11)
			m_taskThird.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			m_taskThird.execute();
		
		isRunThird = true;
	}
	
	// Scrolls the list to the item currently uploading
	private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
        	msg.getData();
        	// Runs on the main thread, since tasks post here from doInBackground; the target row
        	// comes from getRunningLastPos.
        	m_lstUploadProgress.setSelectionFromTop(getRunningLastPos(), 0);
        }
    };
    
	/**
	 * Returns the index of the first file with status 1, or 0 when no file is uploading.
	 */
	private int getRunningLastPos()
    {
        int nPos = 0;
        for( int i=0; i<PrintContents.lstPrintFiles.size(); i ++ )
        {
             PrintContents.PrintFile pFile = PrintContents.lstPrintFiles.get(i);
            if( pFile.m_nUploadStatus == 1 )
            {
                nPos = i;
                break;
            }
        }
        return nPos;
    }
	
	/**
	 * Returns 1 as soon as any file has a status other than 2, and 0 when every file is done;
	 * callers only compare it with 0.
	 */
	private int getNotFinishedCount()
    {
        for( int i=0; i<PrintContents.lstPrintFiles.size(); i ++ )
        {
             PrintContents.PrintFile pFile = PrintContents.lstPrintFiles.get(i);
            if( pFile.m_nUploadStatus != 2 )
                return 1;
        }
        return 0;
    }
	
	private void goHome()
	{
		finish();
	}
	
	@Override
	public void onBackPressed() 
	{
		showCancelDialog();
	}
	
	/**
	 * Hands the last server reply to the cart screen through the static LAST_REP, then opens the
	 * cart with the template index, origin and cart number, and closes this screen.
	 */
	private void gotoOrder(String strRep)
	{
		Toast.makeText(CollageUploadActivity.this, R.string.msg_upload_finish, Toast.LENGTH_SHORT).show();
        PrintCartActivity.LAST_REP = strRep;
	    // 주문 시작
        Intent intent = new Intent(CollageUploadActivity.this, PrintCartActivity.class);
		intent.putExtra("key_tidx", m_nTidx);
		intent.putExtra("key_from_where", m_nFromWhere);
		intent.putExtra("key_cart_no", m_strCartNo);
		
		overridePendingTransition(0, 0);
		startActivity(intent);
		
		finish();
	}
	
	/**
	 * Cancels every started task with interruption, resets each file to status 0 and upload size 0
	 * so a later upload starts clean, then closes the screen.
	 */
	private void procCancel()
	{
		// Set first so a task whose onPostExecute runs after this does not chain another upload.
		m_bIsCanceled = true;
		
		if (m_taskFirst != null)
	   	{
	   		m_taskFirst.cancel(true);
	   	}
	    if (m_taskSecond != null)
	   	{
	    	m_taskSecond.cancel(true);
	   	}
	    if(m_taskThird != null)
	    	m_taskThird.cancel(true);
		
		for( int i=0; i<m_nPrintFileCnt; i ++ )
		{
			PrintContents.PrintFile pFile = PrintContents.lstPrintFiles.get(i);
			pFile.m_nUploadStatus = 0;
			pFile.setUploadSize(0);
		}
					
		finish();
	}
	
	/**
	 * Shown for both the cancel button and back; only the positive button cancels, and the dialog
	 * cannot be dismissed without choosing.
	 */
	private void showCancelDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage("업로드를 취소하시겠습니까?")
			.setCancelable(false)
			.setPositiveButton("네", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id) 
				{
					procCancel();
				}
			})
			.setNegativeButton("아니요", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id) 
				{
					
				}
			});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Builds one row per print file from the shared list; rows are redrawn by notifyDataSetChanged
	 * from onProgressUpdate and onPostExecute.
	 */
	private class UploadListAdapter extends BaseAdapter
	{
		private ViewHolder viewHolder = null;
		private LayoutInflater mInflater = null;
		
		public UploadListAdapter()
		{
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() 
		{
			return m_nPrintFileCnt;
		}

		@Override
		public Object getItem(int position) {
			return PrintContents.lstPrintFiles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)	
		{
			// Views are looked up once per inflated row and reused through the tag when the row is
			// recycled.
			if(convertView == null)
			{
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_upload, null);
				convertView.setClickable(false);
				
				viewHolder.iv_image = (ImageView)convertView.findViewById(R.id.imgPhoto);
				viewHolder.tv_title = (TextView)convertView.findViewById(R.id.txtFileName);
				viewHolder.m_txtPercent = (TextView)convertView.findViewById(R.id.txtProgressSize);
				viewHolder.m_layoutProgressBar = (LinearLayout) convertView.findViewById(R.id.layoutDownloading);
				viewHolder.m_progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
				viewHolder.m_layoutProgressText = (LinearLayout) convertView.findViewById(R.id.layoutProgressText);
				viewHolder.m_txtProgressText = (TextView) convertView.findViewById(R.id.txtProgressText);
				
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			final PrintContents.PrintFile curPic = (PrintContents.PrintFile)getItem(position);
			
			viewHolder.iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			String label = null;
			
			try
			{
				label = "file://" + curPic.m_strFullPath;
				
				// The orientation is read up front so the completion callback can rotate the
				// decoded bitmap to match the EXIF tag.
				final int degree = Utils.GetExifOrientation(curPic.m_strFullPath);
				
				imageLoader.displayImage(label, viewHolder.iv_image, options, new ImageLoadingListener()
				{
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
					{
						((ImageView)view).setImageBitmap(Utils.GetRotatedBitmap(loadedImage, degree));
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
			}
			catch(NullPointerException e)
			{
				e.printStackTrace();
			}
			
			viewHolder.tv_title.setText(curPic.m_strName);
			
			// Status 1 shows the progress bar with the percent; 2, -2, -1 and 0 hide it and show a
			// status text. Any other value leaves a recycled row's earlier visibility unchanged.
			switch(curPic.m_nUploadStatus)
			{
		    	case 1:
		    		viewHolder.m_layoutProgressText.setVisibility(View.GONE);
		    		viewHolder.m_layoutProgressBar.setVisibility(View.VISIBLE);
		    		viewHolder.m_progressBar.setProgress(curPic.m_nUpPercent);
					viewHolder.m_txtPercent.setText(String.format("%d%%", curPic.m_nUpPercent));
		    		break;
		    	case 2:
		    		viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
					viewHolder.m_txtProgressText.setText(R.string.msg_upload_finish);
					viewHolder.m_layoutProgressBar.setVisibility(View.GONE);
		    		break;
		    	case -2:
		    		viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
					viewHolder.m_txtProgressText.setText(R.string.msg_upload_cancel);
					viewHolder.m_layoutProgressBar.setVisibility(View.GONE);
		    		break;
		    	case -1:
		    		viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
					viewHolder.m_txtProgressText.setText(R.string.msg_upload_error);
					viewHolder.m_layoutProgressBar.setVisibility(View.GONE);
		    		break;
		    	case 0:
		    		viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
					viewHolder.m_txtProgressText.setText(R.string.msg_upload_ready);
					viewHolder.m_layoutProgressBar.setVisibility(View.GONE);
		    		break;
			}
			
			// Runs for every status, so on uploading rows this byte string replaces the percent
			// text set above.
			viewHolder.m_txtPercent.setText(curPic.getUploadByteString());
			
			return convertView;
		}
	}
	
	class ViewHolder
	{
		public TextView tv_title = null;
		public ImageView iv_image = null;
		public TextView m_txtPercent = null;
		public LinearLayout m_layoutProgressBar = null;
		public ProgressBar m_progressBar = null;
		public LinearLayout m_layoutProgressText = null;
		public TextView m_txtProgressText = null;
	}
	
	/**
	 * Uploads the single file at pos in one of the three slots, then in onPostExecute decides
	 * whether to start another file, show the reupload button or move on to the cart.
	 */
	private class TaskOnePrintUpload extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Set when the request or the reply handling fails; read on the main thread in
		 * onPostExecute.
		 */
		boolean m_bIsFailProc = false;
		String m_strRep = "";
		List<NameValuePair> paramList = null;
		GlobalStat m_globalStat;
		
		int type = 0;
		int orderNum = 0;	
		int pos;
		
		public TaskOnePrintUpload(int nType, int nOrderNum, int nPos)
		{
			type = nType;
			orderNum = nOrderNum;
			pos = nPos;
		}
		
		protected void onPreExecute() 
		{
			super.onPreExecute();

			paramList = new ArrayList<NameValuePair>();
			m_globalStat = (GlobalStat) getApplication();
			
			// Cleared so a reply left over from an earlier run does not remain for the cart.
			PrintCartActivity.LAST_REP = null;
			m_bIsFailProc = false;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		protected void onProgressUpdate(Void... progress) 
		{
			super.onProgressUpdate(progress);
			m_uploadListAdapter.notifyDataSetChanged();
		}
		
		protected Void doInBackground(Void... args) 
		{
			try
			{
				PrintContents.PrintFile pFile = PrintContents.lstPrintFiles.get(pos);		
				if( isCancelled() )
					return null;
				
				// A file already marked 2 is skipped, leaving only onPostExecute to run.
				if( pFile.m_nUploadStatus != 2 )
				{
					Message message = new Message();
			        message.what = 0;
			        Bundle b = new Bundle();
			        b.putInt("position", pos);
		            message.setData(b);
		            // Posts to the main-thread handler, which scrolls the list to the uploading
		            // row.
		            mHandler.sendMessage(message);
		            
					pFile.m_nUploadStatus = 1;
					
					paramList.clear();
					
					// CartNo is sent only once a cart exists, so the first upload goes without it;
					// Tidx is likewise sent only when it is nonzero.
					if( m_strCartNo != null )
						paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
					paramList.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
					paramList.add(new BasicNameValuePair("Version", Utils.getAppVersion(CollageUploadActivity.this)));
					paramList.add(new BasicNameValuePair("SizeId", String.valueOf(m_nSizeId)));

					if( m_nTidx != 0 )
						paramList.add(new BasicNameValuePair("Tidx", String.valueOf(m_nTidx)));
					// Gloss is Y when the light index is 0 and N for any other index.
					paramList.add(new BasicNameValuePair("Gloss", pFile.m_nLightIndex==0?"Y":"N"));
					paramList.add(new BasicNameValuePair("OrdCnt", String.valueOf(pFile.m_nPrintCount)));
					
					// Version name and code are optional; failing to read them only logs, and the
					// upload still proceeds.
					try
					{
						paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(CollageUploadActivity.this)));
						paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(CollageUploadActivity.this))));
					}
					catch(Exception e)
					{
						SMLog.e("DEBUG", e);
					}
					
					String strFullPath = "";
					// An edited file uploads from its rendered print path, an unedited one from
					// its original path.
					if( pFile.m_bChanged )
						strFullPath = pFile.getRealPrintFilePath();
					else
						strFullPath = pFile.m_strFullPath;
							
					// postHttpImg catches its own errors and returns an empty string, which then
					// fails JSON parsing below and lands in the catch as a failure.
					m_strRep = postHttpImg(GlobalConst.URL_PRINT_COLLAGE_UPLOAD, paramList, "FileName", strFullPath, pos);
								
					// Cancelling mid-transfer makes the stream throw; this check stops before the
					// reply is parsed.
					if( isCancelled() )
						return null;
					
					pFile.m_nUploadStatus = 2;
					
					JSONObject jsonObj = new JSONObject(m_strRep);
					
					JSONObject ps = jsonObj.getJSONObject("paramset"); 
					// Success also stores cartno, so the first upload's reply supplies the cart
					// for all later uploads.
					if( ps.getString("rt").equals("success") )
					{
						pFile.m_nUploadStatus = 2;
						m_strCartNo = ps.getString("cartno");
					}
					else
					{
						pFile.m_nUploadStatus = -1;
						pFile.setUploadSize(0);
						m_bIsFailProc = true;
					}
					
					// Triggers onProgressUpdate so the row shows the final status.
					publishProgress();
				}
			}
			catch (Exception e)
			{
				// Any failure, including a missing paramset or rt key, counts as failed; the
				// status may still read 2 at this point, and onPostExecute resets it to -1.
				e.printStackTrace();	
				m_bIsFailProc = true;
			}
			return null;
		}
		
		protected void onPostExecute(Void res) 
		{
			super.onPostExecute(res);
			
			// Frees this slot first, so the all-idle checks below count only the other slots.
			if( orderNum == 1 )
				isRunFirst = false;
			else if( orderNum == 2 )
				isRunSecond = false;
			else if( orderNum == 3 )
				isRunThird = false;
				
			if( isCancelled() || m_bIsCanceled )
	        {
	        	return;
	        }
			
	        // On failure this slot stops and chains no further file. Example: slot 2 fails on file
	        // 3 while slots 1 and 3 run, so only that row changes; when slot 1 later succeeds,
	        // runTaskNext finds file 3 at -1 and retries it. The reupload button appears when the
	        // last running slot ends in failure, or at once when the first upload fails.
	        if( m_bIsFailProc )
	        {
        		PrintContents.PrintFile pFile = PrintContents.lstPrintFiles.get(pos);		
        		pFile.m_nUploadStatus = -1;
				pFile.setUploadSize(0);
				m_uploadListAdapter.notifyDataSetChanged();
	        	
	        	if( (isRunFirst == false && isRunSecond == false && isRunThird == false) || type == TYPE_UPLOAD_FIRST )
	        	{
	        		// 인증값 받은것 삭제
	        		if( type == TYPE_UPLOAD_FIRST )
	    			{
	    				// Clearing the cart number makes reupload restart with the lone first
	    				// upload.
	    				m_strCartNo = null;
	    			}
	        		
	        		Toast.makeText(CollageUploadActivity.this, R.string.msg_err_network_problem, Toast.LENGTH_SHORT).show();
	        		
	        		// 전송취소 버튼 숨김
	        		m_btnCancel.setVisibility(View.GONE);
	                
	        		// 재전송 버튼 표시
	                m_btnReupload.setVisibility(View.VISIBLE);
	        	}
	        	return;
	        }
	        
        	// Finishes only when this was the last running slot and every file reached status 2.
        	// Example: with a single file, the first upload succeeds, no slot is running, and the
        	// cart opens with its reply.
        	if( isRunFirst == false && isRunSecond == false && isRunThird == false && getNotFinishedCount() == 0 )
            {
        		gotoOrder(m_strRep);
            }
            else
            {
            	// After the first upload the three-slot phase starts; a normal slot refills itself
            	// with the next pending file.
            	if( type == TYPE_UPLOAD_FIRST )
                	runTaskThree();
    			else
    				runTaskNext(orderNum);
            }
		}

		/**
		 * Sends the parameters and one file as a multipart POST, using a new client per call and
		 * EUC-KR for the text parts and the reply. Any exception is logged and an empty string is
		 * returned; the connection manager is shut down either way.
		 */
		public String postHttpImg(String strURL, List<NameValuePair> paramList, String strFileKey, String strFilePath, int pos) throws Exception 
		{
			String strResult = "";
			HttpClient Client = new DefaultHttpClient();
			try 
			{
				BasicHttpContext localContext = new BasicHttpContext();
				HttpPost httpPost = new HttpPost(strURL);

				ProgressBarListener listener = new ProgressBarListener(pos);
				// The entity counts bytes as they are written and reports them to the listener for
				// the file at pos.
				MultipartEntityWithProgressBar multipartEntity = new MultipartEntityWithProgressBar(HttpMultipartMode.BROWSER_COMPATIBLE, listener, httpPost);

				for( int index = 0; index < paramList.size(); index ++ ) 
				{
					NameValuePair nameValuePair = paramList.get(index);
					
					multipartEntity.addPart(nameValuePair.getName(), new StringBody(nameValuePair.getValue(), Charset.forName("euc-kr")));
				}

				File fileToUpload = new File(strFilePath);
				FileBody filebody = new FileBody(fileToUpload);
				multipartEntity.addPart(strFileKey, filebody);
				httpPost.setEntity(multipartEntity);
				
				HttpResponse responseResult = Client.execute(httpPost, localContext);
				
				if( responseResult != null ) 
				{
					strResult = Utils.convertStreamToString(responseResult.getEntity().getContent(), "euc-kr");
					Log.d("log", "result = " + strResult);
				}
			}
			catch (Exception e)
			{
				Log.v("myApp", "Some error came up");
			}
			finally
			{
				Client.getConnectionManager().shutdown();
			}
			
			return strResult;
		}
		
		/**
		 * Multipart entity that routes its output through a counting stream so upload progress can
		 * be reported.
		 */
		public class MultipartEntityWithProgressBar extends MultipartEntity 
		{
		    private final ProgressBarListener listener;

		    public MultipartEntityWithProgressBar(final HttpMultipartMode mode, final ProgressBarListener listener, HttpPost httpPost) 
		    {
		        super(mode);
		        this.listener = listener;
		    }
		    
		    @Override
			public void writeTo(OutputStream outstream) throws IOException 
			{
		    	super.writeTo(new CountingOutputStream(outstream, this.listener));
			}
		    
		    /**
		     * Counts every byte written, reports the running total after each write, then throws
		     * IOException once the task is cancelled, which aborts the request.
		     */
		    public class CountingOutputStream extends FilterOutputStream 
		    {
		        private final ProgressBarListener listener;
		        private long transferred;

		        public CountingOutputStream(final OutputStream out, final ProgressBarListener listener) 
		        {
		            super(out);
		            this.listener = listener;
		            this.transferred = 0;
		        }
		        
		        public void write(byte[] b, int off, int len) throws IOException 
		        {
		            out.write(b, off, len);
		            this.transferred += len;
		            this.listener.updateTransferred(this.transferred);
		            // This isCancelled is the enclosing task's, so cancel(true) from procCancel
		            // stops the transfer at the next write.
		            if( isCancelled() )
			        {	
			        	throw new IOException("Upload cancelled");
			        }
		        }

		        public void write(int b) throws IOException 
		        {
		            out.write(b);
		            this.transferred ++;
		            this.listener.updateTransferred(this.transferred);
		            
		            if( isCancelled() )
			        {	
			        	throw new IOException("Upload cancelled");
			        }
		        }
		    }
		}

		/**
		 * Binds progress updates to the file at pos; updates arrive on the upload thread, and
		 * publishProgress moves the redraw to the main thread.
		 */
		public class ProgressBarListener 
		{
			PrintContents.PrintFile m_printFile;
			
			public ProgressBarListener(int pos) 
			{
				m_printFile = PrintContents.lstPrintFiles.get(pos);
			}

			public void updateTransferred(long num) 
			{
				// The total counts every byte of the multipart body, so headers and text parts are
				// included along with the file bytes.
				m_printFile.setUploadSize(num);
				publishProgress();
			}
		}
	}
}

/*
 * Uploads a phone-case print image to the server, shows its progress, and hands the server's cart
 * reply to the cart screen. onCreate reads the case index, option and file path from the intent,
 * checks that PrintContents holds print files, builds a one-row progress list and starts
 * TaskPrintUpload. The task walks the shared PrintContents.lstPrintFiles and posts the same file
 * as a multipart request for each entry that is not yet complete. It writes status and byte counts
 * into those entries, and the adapter reads them back each time progress is published. A failed
 * run turns the bottom button into a re-upload button, while a successful run opens
 * CasePrintCartActivity with the cart number and the last JSON reply.
 */
package com.cyrinix.lguplusprint.phonecase;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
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
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONObject;

public class CaseUploadActivity extends BaseActivity
{
	ProgressDialog m_dlgWait = null;
	ListView m_lstUploadProgress;
	UploadListAdapter m_uploadListAdapter;
	DisplayImageOptions options;
	/**
	 * Product index from the intent; -1 means it was missing, which makes onCreate finish the
	 * screen.
	 */
	int m_nPidx = -1;
	String m_strCaseOption = "N";
	/**
	 * Path of the image that is posted on every pass and also shown as the row thumbnail.
	 */
	String m_strUploadFile = "";
	int m_nOrderCount = 1;
	
	/**
	 * Number of print files counted once in onCreate; the upload loop and procCancel both use this
	 * count as their bound, not the list's current size.
	 */
	int m_nPrintFileCnt = 0;
	/**
	 * Cart number from the first successful reply; once set, it is sent as CartNo on later passes
	 * and on re-uploads, so those uploads go to the same cart.
	 */
	String m_strCartNo = null;
	
	Button m_btnBottom;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	TaskPrintUpload m_taskPrintUpload;
	
	/**
	 * True after a run that failed; it switches the bottom button from cancel to re-upload.
	 */
	boolean m_bCancelByOther = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.activity_upload);

		SMLog.e("DEBUG", "CaseUploadActivity");
		
		m_nPidx = getIntent().getIntExtra("key_pidx", -1);
		m_strCaseOption = getIntent().getStringExtra("CaseOption");
		m_strUploadFile = getIntent().getStringExtra("UploadFile");
        // Missing extras end the screen before any view or task is set up.
        if(m_nPidx < 0 || m_strCaseOption == null || m_strUploadFile == null)
        {
    		Toast toast = Toast.makeText(CaseUploadActivity.this, "잘못된 폰케이스입니다.", Toast.LENGTH_SHORT);
    		toast.show();
    		goHome();
        	return;
        }
        
        PrintContents.refreshRealUploadFileSize();
        
        m_nPrintFileCnt = PrintContents.lstPrintFiles.size();
		// With no print files there is nothing to report progress against, so the screen closes.
		if(m_nPrintFileCnt < 1)
		{
			Toast.makeText(this, R.string.msg_err_no_printfiles, Toast.LENGTH_SHORT).show();
        	goHome();
        	return;
		}

		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
        
		m_bCancelByOther = false;
        InitView();
        
        // The upload starts before the bottom button is wired, so the button only ever sees a task
        // that already exists.
        m_taskPrintUpload = new TaskPrintUpload();
        m_taskPrintUpload.execute();
        
        
        ////////////////////////////// BOTTOM BUTTONS
		m_btnBottom = (Button)findViewById(R.id.btnCancel);
		m_btnBottom.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A new task is built because an AsyncTask instance can run only once; the new run
				// skips files already at status 2, so only files that are not complete are sent
				// again.
				if( m_bCancelByOther )
				{
					// RE-UPLOAD
					m_btnBottom.setText(R.string.btn_cancel);
					m_bCancelByOther = false;
					m_taskPrintUpload = new TaskPrintUpload();
					m_taskPrintUpload.execute();
				}
				else
					cancelAlert();
			}
		});
		
		setGoogleAnalytics("폰케이스 업로드");
	}
    
    private void cancelAlert() {
		// On "yes" the running task is cancelled with interruption, every file is reset, and the
		// screen closes; on "no" the dialog only closes and the upload keeps going.
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		 
		dlgAlert.setMessage( "업로드를 취소하시겠습니까?" )
        .setCancelable(false)
        .setPositiveButton("네", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// cancel task
            	if( m_taskPrintUpload != null )
            	{
            		m_taskPrintUpload.cancel(true);
            		// Resets the files at once rather than waiting for onCancelled, which is
            		// delivered later on the UI thread.
            		procCancel();
            	}
            	CaseUploadActivity.this.finish();
            }
        })
        .setNegativeButton("아니요", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
         
        AlertDialog alertDialog = dlgAlert.create();
        alertDialog.show();
	}

	private void goHome()
    {
    	this.finish();
    }
	
    //////////////////////////////
    public void onBackPressed()
    {
    	// Back goes through the same confirmation instead of closing the screen directly.
    	cancelAlert();
    }
    
    private void InitView()
    {
		TextView txtTopTitle = (TextView)findViewById(R.id.txtTopTitle);
		txtTopTitle.setText(R.string.title_upload);
		
		///////////////////////// list view
		m_lstUploadProgress = (ListView)findViewById(R.id.lstUploadProgress);
		m_uploadListAdapter = new UploadListAdapter();
		m_lstUploadProgress.setAdapter(m_uploadListAdapter);
		m_lstUploadProgress.setItemsCanFocus(false);
		m_lstUploadProgress.setCacheColorHint(Color.TRANSPARENT);
    }
    
    /**
     * Sets the status to 0 (ready) and the size to 0 for the first m_nPrintFileCnt files,
     * including completed ones, so a later task treats every file as not yet uploaded.
     */
    private void procCancel()
    {
    	PrintContents.PrintFile printFile;
		for(int i = 0;i < m_nPrintFileCnt;++i)
		{
			printFile = PrintContents.lstPrintFiles.get(i);
			// back to the ready state
			printFile.m_nUploadStatus = 0;
			printFile.setUploadSize(0);
		}
    }
    
    ///////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////
    
    private class UploadListAdapter extends BaseAdapter
    {
    	private ViewHolder viewHolder = null;
		private LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
		public UploadListAdapter(){ }
    	
		public int getCount()
		{
			// The list always shows exactly one row, bound to print file 0, whatever the number of
			// files.
			return 1;
		}
		public Object getItem(int position)
		{
			return PrintContents.lstPrintFiles.get(position);
		}
		public long getItemId(int position)
		{
			return position;
		}
    	/**
    	 * Reuses the recycled row through its ViewHolder tag, so findViewById runs only when a row
    	 * is first inflated.
    	 */
    	public View getView(int position, View convertView, ViewGroup parent)
    	{
    		if (convertView == null)
    		{
    			viewHolder = new ViewHolder();
    			convertView = mInflater.inflate(R.layout.item_upload, null);
    			convertView.setClickable(false);
    			
    			viewHolder.iv_image = (ImageView) convertView.findViewById(R.id.imgPhoto);
    			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.txtFileName);
				viewHolder.m_txtPercent = (TextView) convertView.findViewById(R.id.txtProgressSize);
				viewHolder.m_layoutProgressBar = (LinearLayout) convertView.findViewById(R.id.layoutDownloading);
				viewHolder.m_progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
				viewHolder.m_layoutProgressText = (LinearLayout) convertView.findViewById(R.id.layoutProgressText);
				viewHolder.m_txtProgressText = (TextView) convertView.findViewById(R.id.txtProgressText);
    			
    			convertView.setTag(viewHolder);
    		}
    		else
    			viewHolder = (ViewHolder) convertView.getTag();
    		
    		//imgPhoto
    		PrintContents.PrintFile printFile = (PrintContents.PrintFile)getItem(position);
    		
    		// The thumbnail always comes from m_strUploadFile as a file URI, not from the print
    		// file bound to the row.
    		String strFileName = "file://" + m_strUploadFile;
    		imageLoader.displayImage(strFileName, viewHolder.iv_image);
    		
    		viewHolder.tv_title.setText(printFile.m_strName);
    		
			// Status codes are 0 ready, 1 uploading, 2 complete, -1 error and -2 cancelled; any
			// other value leaves the recycled row's visibility unchanged.
			switch(printFile.m_nUploadStatus)
			{
			case 0: // ready
				viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
				viewHolder.m_txtProgressText.setText(R.string.msg_upload_ready);
				viewHolder.m_layoutProgressBar.setVisibility(View.GONE);
				break;
			case 1: // uploading
				viewHolder.m_layoutProgressText.setVisibility(View.GONE);
				viewHolder.m_layoutProgressBar.setVisibility(View.VISIBLE);
				viewHolder.m_progressBar.setProgress(printFile.m_nUpPercent);
				viewHolder.m_txtPercent.setText(String.format("%d%%", printFile.m_nUpPercent));
				break;
			case 2: // complete
				viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
				viewHolder.m_txtProgressText.setText(R.string.msg_upload_finish);
				viewHolder.m_layoutProgressBar.setVisibility(View.GONE);
				break;
			case -1: // error
				viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
				viewHolder.m_txtProgressText.setText(R.string.msg_upload_error);
				viewHolder.m_layoutProgressBar.setVisibility(View.GONE);
				break;
			case -2: // cancelled
				viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
				viewHolder.m_txtProgressText.setText(R.string.msg_upload_cancel);
				viewHolder.m_layoutProgressBar.setVisibility(View.GONE);
				break;
			}
			// This runs after the switch and replaces the percentage text set for status 1 with
			// the byte string, so the label shows bytes rather than a percentage.
			viewHolder.m_txtPercent.setText(printFile.getUploadByteString());
    		
    		return convertView;
    	}
    }

    ///////////////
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
	

	///////////////////////////
	///////////////////////////
	///////////////////////////
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{ 
			Bundle data = msg.getData();
		    switch (msg.what)
		    {
		    case 0: // REFRESH LIST
				m_lstUploadProgress.setSelectionFromTop(data.getInt("position"), 0);
		    	break;
		    case 100: // TOAST MSG 
		    	Toast.makeText( CaseUploadActivity.this, data.getString("toastMsg"), Toast.LENGTH_SHORT ).show();
		    	break;
		    }
		}
	};
	
	/**
	 * Runs one upload attempt over all print files; the fields below are reset in onPreExecute so
	 * that each new instance starts clean.
	 */
	private class TaskPrintUpload extends AsyncTask<Void, Void, Void>
	{
		List<NameValuePair> paramList;
		GlobalStat m_globalStat;
		String m_strRep = "";
		boolean m_bIsFailProc = false;
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			paramList = new ArrayList<NameValuePair>();
			// The application object supplies the session key sent as PrivateKey.
			m_globalStat = (GlobalStat)getApplication();
			m_bIsFailProc = false;
		}
		
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			// Covers cancellation that does not come from the dialog; a second reset to ready is
			// harmless.
			procCancel();
		}
		
		@Override
		protected void onProgressUpdate(Void... values)
		{
			super.onProgressUpdate(values);
			
			// Redraws the row from the shared print-file fields; this is called for each counted
			// write and after each file's result.
			m_uploadListAdapter.notifyDataSetChanged();
		}
		
		@Override
		protected Void doInBackground( Void... params )
		{
			PrintContents.PrintFile printFile;
			for(int i = 0;i < m_nPrintFileCnt;++i)
			{
				try
				{
					printFile = PrintContents.lstPrintFiles.get(i);
					
					// Checked before each file, so a cancel between files stops the loop without
					// posting again.
					if( isCancelled() )
						return null;
					
					// already uploaded
					if(printFile.m_nUploadStatus == 2)
						continue;
					
					// Scrolls the list back to row 0 before each file is posted.
					Message msg = new Message();
					msg.what = 0; // REFRESH LIST
					Bundle bundle = new Bundle();
					bundle.putInt("position", 0);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					
					// uploading
					printFile.m_nUploadStatus = 1;

					// Rebuilt on every pass; CartNo is added only after an earlier success has set
					// it.
					paramList.clear();
        			if(m_strCartNo != null)
        				paramList.add( new BasicNameValuePair("CartNo", m_strCartNo) );
        			paramList.add( new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()) );
					paramList.add( new BasicNameValuePair("PIdx", String.valueOf(m_nPidx)) );
					paramList.add( new BasicNameValuePair("Option", m_strCaseOption) );
					paramList.add( new BasicNameValuePair("OrdCnt", Integer.toString(m_nOrderCount)) );
					
					// If the version lookup fails, the error is logged and the post goes ahead
					// without the version fields.
					try
					{
						paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(CaseUploadActivity.this)));
						paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(CaseUploadActivity.this))));
					}
					catch(Exception e)
					{
						SMLog.e("DEBUG", e);
					}
					
					// Every pass posts the same m_strUploadFile. Order number 0 sends the byte
					// progress of every pass to the first print file.
					m_strRep = postHttpImg(GlobalConst.URL_CASE_UPLOAD, 
							paramList, "FileName", m_strUploadFile, 0);
					// When the post was aborted by cancellation, the empty reply is not parsed.
					if( isCancelled() )
						return null;

					// postHttpImg returns an empty string on any network error; new JSONObject("")
					// throws, so the catch below marks the run as failed.
					JSONObject json = new JSONObject(m_strRep);
					JSONObject userInfo = json.getJSONObject("paramset");
					
					// On "success" the file is marked complete and the cart number is stored for
					// later passes and for the cart screen.
					if(userInfo.getString("rt").equals("success"))
					{
						// complete
						printFile.m_nUploadStatus = 2;
		        		m_strCartNo = userInfo.getString("cartno");
					}
					else
					{
						// error
						printFile.m_nUploadStatus = -1;
						printFile.setUploadSize(0);
						m_bIsFailProc = true;
						
						msg = new Message();
						msg.what = 100; // TOAST MSG
						bundle = new Bundle();
						bundle.putString("toastMsg", userInfo.getString("rtmsg"));
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}
					// Pushes the final status of this file to the row.
					publishProgress();
				}
				catch(Exception e)
				{
					// Any exception, including a malformed reply, ends the whole run here, and the
					// remaining files are not attempted.
					Log.e("error",String.valueOf(e.getLocalizedMessage()));
					m_bIsFailProc = true;
					return null;
				}
			}
			
			return null;
		}
		
    	@Override
    	protected void onPostExecute(Void result)
    	{
    		super.onPostExecute(result);
    		// Any failure keeps the screen open and offers a re-upload; only a run with no failure
    		// moves on to the cart screen.
    		if( m_bIsFailProc )
    		{
    			Toast.makeText( CaseUploadActivity.this, R.string.msg_err_network_problem, Toast.LENGTH_SHORT ).show();
    			
    			m_btnBottom.setText(R.string.btn_re_upload);
    			m_bCancelByOther = true;
    		}
    		else
    		{
    			Toast.makeText( CaseUploadActivity.this, R.string.msg_upload_finish, Toast.LENGTH_SHORT ).show();
        		Intent cart = new Intent(CaseUploadActivity.this, CasePrintCartActivity.class);
        		cart.putExtra("key_cart_no", m_strCartNo);
        		// m_strRep holds the reply from the last file posted, not from every file.
        		cart.putExtra("key_json_string", m_strRep);
        		overridePendingTransition(0, 0);
        		startActivity(cart);
        		CaseUploadActivity.this.finish();
    		}
    			
    	}
		
		/**
		 * Builds a multipart POST with every parameter as an euc-kr text part and the file under
		 * strFileKey, then reads the body as euc-kr. Any exception, including an abort caused by
		 * cancellation, is logged and an empty string is returned. nOrderNo picks the print file
		 * that receives the byte counts.
		 */
		public String postHttpImg(String strUrl, List<NameValuePair> paramList,
				String strFileKey, String strFile, int nOrderNo) throws Exception
		{
			String response = "";
			HttpClient client = new DefaultHttpClient();
			try
			{
				
				BasicHttpContext localContext = new BasicHttpContext();
				HttpPost m_httpPost = new HttpPost(strUrl);
				
				ProgressBarListener progressBarListener = new ProgressBarListener(nOrderNo);
				// The entity keeps the HttpPost so that its counting stream can abort the request
				// when the task is cancelled.
				MultipartEntityWithProgressBar entity = new MultipartEntityWithProgressBar(HttpMultipartMode.BROWSER_COMPATIBLE, progressBarListener, m_httpPost);
				
				// 파라메터
				for (int index = 0; index < paramList.size(); index++)
				{
					NameValuePair data = paramList.get(index);
					entity.addPart(data.getName(), new StringBody(data.getValue(), Charset.forName("euc-kr")));
				}
				// 파일 메인 ( 변수명,파일명 )
				entity.addPart( strFileKey, new FileBody(new File(strFile)));
				
				m_httpPost.setEntity(entity);
				
				HttpResponse httpResponse = client.execute(m_httpPost, localContext);
				
				// With no response the empty string is returned, and the caller's JSON parse then
				// fails.
				if (httpResponse != null)
				{
					HttpEntity httpEntity = httpResponse.getEntity();
					response = Utils.convertStreamToString(httpEntity.getContent(),"euc-kr");
					Log.d("log","result = " + response);
				}
			}
			catch (Exception e)
			{
				Log.v("myApp", "Some error came up");
			}
			finally
			{
				// The connection manager is shut down on every path, because a new client is
				// created for each post.
				client.getConnectionManager().shutdown();
			}
			return response;
		}
		
		///////////
	    public class MultipartEntityWithProgressBar extends MultipartEntity
	    {
	        private HttpPost m_httpPost;
			private final ProgressBarListener listener;

	        public MultipartEntityWithProgressBar(HttpMultipartMode mode, ProgressBarListener listener, HttpPost httpPost)
	        {
	            super(mode);
	            this.listener = listener;
	            this.m_httpPost = httpPost;
	        }
	 
	        @Override
	        public void writeTo(OutputStream outStream) throws IOException
	        {
	            super.writeTo(new CountingOutputStream(outStream, this.listener));
	        }
	 
	        public class CountingOutputStream extends FilterOutputStream 
	        {
	            private final ProgressBarListener listener;
	            private long transferred;
	 
	            public CountingOutputStream(OutputStream out, ProgressBarListener listener)
	            {
	                super(out);
	                this.listener = listener;
	                this.transferred = 0;
	            }
	 
	            /**
	             * Counts after the write succeeds, so the total never includes bytes that failed;
	             * the cancel check after each chunk makes an aborted request stop mid-body.
	             */
	            public void write(byte[] b, int off, int len) throws IOException
	            {
	                out.write(b, off, len);
	                this.transferred += len;
	                this.listener.updateTransferred(this.transferred);
	                if(isCancelled())
	                	m_httpPost.abort();
	            }
	 
	            /**
	             * The single-byte path keeps the same running total and cancel check as the array
	             * path.
	             */
	            public void write(int b) throws IOException 
	            {
	                out.write(b);
	                this.transferred++;
	                this.listener.updateTransferred(this.transferred);
	                if(isCancelled())
	                	m_httpPost.abort();
	            }
	        }
	    }
	 
		///////////
	    public class ProgressBarListener
	    {
	    	PrintContents.PrintFile m_printFile;
	    	
	    	public ProgressBarListener(int nIdx)
	    	{
	    		m_printFile = PrintContents.lstPrintFiles.get(nIdx);
	    	}
	    	
	        public void updateTransferred(long transferred)
	        {
	        	m_printFile.setUploadSize(transferred);
	            publishProgress();
	        }
	    }

    }
}

/*
 * Uploads every file in the shared PrintContents.lstPrintFiles list to the ID-print upload URL,
 * shows each file's progress in a list, and on full success opens PrintCartActivity with the cart
 * number the server returned. The first file goes up alone as TYPE_UPLOAD_FIRST, and its success
 * response supplies the cart number; after that up to three TaskOnePrintUpload slots run at once
 * on the thread pool, and each slot's onPostExecute starts the next unfinished file in the same
 * slot. PrintFile.m_nUploadStatus is the shared state behind all of this: tasks set it, the
 * adapter draws it, and the pickers skip 1 (uploading) and 2 (finished). A failure shows a
 * reupload button, while cancelling stops every slot, resets all statuses to 0 and closes the
 * screen.
 */
package com.cyrinix.lguplusprint.print.identification;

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
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.contents.PrintContents;
import com.cyrinix.lguplusprint.contents.PrintContents.PrintFile;
import com.cyrinix.lguplusprint.print.print.PrintCartActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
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

public class IdentificationUploadActivity extends BaseActivity {
	/**
	 * Upload kinds passed to each task: FIRST is the lone opening upload that must yield the cart
	 * number, NORMAL is any upload made once a cart number may exist.
	 */
	public static final int TYPE_UPLOAD_FIRST = 0;
	public static final int TYPE_UPLOAD_NORMAL = 1;

	/**
	 * Slot numbers for the three concurrent upload tasks; a task's slot decides which isRun flag
	 * it clears and which temp JPEG path it writes.
	 */
	public static final int ORDER_FIRST = 1;
	public static final int ORDER_SECOND = 2;
	public static final int ORDER_THIRD = 3;
	
	
	
	/**
	 * Caches the row's child views so a recycled row is not searched with findViewById again.
	 */
	class ViewHolder {
		public TextView tv_title = null;
		public ImageView iv_image = null;
		public TextView m_txtPercent = null;
		public LinearLayout m_layoutProgressBar = null;
		public ProgressBar m_progressBar = null;
		public LinearLayout m_layoutProgressText = null;
		public TextView m_txtProgressText = null;
	}

	private class UploadListAdapter extends BaseAdapter {
		private ViewHolder viewHolder = null;
		private LayoutInflater mInflater = null;

		public UploadListAdapter() {
			super();
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Uses the count captured in onCreate, not the live list size, so rows match the files
		 * present when the screen opened.
		 */
		public int getCount() {
			return m_nPrintFileCnt;
		}

		public Object getItem(int position) {
			return PrintContents.lstPrintFiles.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when the list recycles a row, otherwise inflates item_upload and tags
		 * it with a new holder; each call then redraws the row from that file's current upload
		 * status.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				this.viewHolder = new ViewHolder();
				convertView = this.mInflater.inflate(R.layout.item_upload, null);
				convertView.setClickable(false);

				this.viewHolder.iv_image = (ImageView) convertView.findViewById(R.id.imgPhoto);
				this.viewHolder.tv_title = (TextView) convertView.findViewById(R.id.txtFileName);
				this.viewHolder.m_txtPercent = (TextView) convertView.findViewById(R.id.txtProgressSize);
				this.viewHolder.m_layoutProgressBar = (LinearLayout) convertView.findViewById(R.id.layoutDownloading);
				this.viewHolder.m_progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
				this.viewHolder.m_layoutProgressText = (LinearLayout) convertView.findViewById(R.id.layoutProgressText);
				this.viewHolder.m_txtProgressText = (TextView) convertView.findViewById(R.id.txtProgressText);

				convertView.setTag(this.viewHolder);
			} else {
				this.viewHolder = (ViewHolder) convertView.getTag();
			}

			PrintFile printFile = (PrintFile) getItem(position);
			this.viewHolder.iv_image.setImageBitmap(printFile.m_bitmapCompleted);
			this.viewHolder.tv_title.setText(printFile.m_strName);

			switch (printFile.m_nUploadStatus) {
			case 0: // ready
				this.viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
				this.viewHolder.m_txtProgressText.setText(R.string.msg_upload_ready);
				this.viewHolder.m_layoutProgressBar.setVisibility(View.GONE);
				break;
			case 1: // uploading
				this.viewHolder.m_layoutProgressText.setVisibility(View.GONE);
				this.viewHolder.m_layoutProgressBar.setVisibility(View.VISIBLE);
				this.viewHolder.m_progressBar.setProgress(printFile.m_nUpPercent);
				this.viewHolder.m_txtPercent.setText(String.format("%d%%", printFile.m_nUpPercent));
				break;
			case -1: // error
				this.viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
				this.viewHolder.m_txtProgressText.setText(R.string.msg_upload_error);
				this.viewHolder.m_layoutProgressBar.setVisibility(View.GONE);
				break;
			case -2: // canceled
				this.viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
				this.viewHolder.m_txtProgressText.setText(R.string.msg_upload_cancel);
				this.viewHolder.m_layoutProgressBar.setVisibility(View.GONE);
				break;
			case 2: // finished
				this.viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
				this.viewHolder.m_txtProgressText.setText(R.string.msg_upload_finish);
				this.viewHolder.m_layoutProgressBar.setVisibility(View.GONE);
				break;
			}

			// Runs for every status after the switch, so m_txtPercent ends up showing the byte
			// string from getUploadByteString rather than the percentage set in the uploading
			// case.
			this.viewHolder.m_txtPercent.setText(printFile.getUploadByteString());

			return convertView;
		}
	}

	Button m_btnCancel;
	Button m_btnReupload;
	ListView m_lstUploadProgress;
	UploadListAdapter m_uploadListAdapter;

	/**
	 * One task per slot; procCancel cancels whichever of these references are set.
	 */
	TaskOnePrintUpload m_taskFirst;
	TaskOnePrintUpload m_taskSecond;
	TaskOnePrintUpload m_taskThird;
	ProgressDialog m_dlgWait = null;
	/**
	 * True while the matching slot's task is in flight; set by runTask* after execution starts and
	 * cleared first thing in onPostExecute, all on the main thread.
	 */
	boolean isRunFirst = false;
	boolean isRunSecond = false;
	boolean isRunThird = false;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	int m_nTidx;
	int m_nSizeId = -1;

	/**
	 * Forwarded to the cart screen as key_from_where.
	 */
	int m_nFromWhere = GlobalConst.WHERE_PRINT_IDENTIFICATION;
	int m_nPrintFileCnt = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);
		
		SMLog.e("DEBUG", "IdentificationUploadActivity");
		// Tidx defaults to 0 when the intent has no key_tidx, and 0 means no Tidx part is sent
		// with the upload.
		m_nTidx = getIntent().getIntExtra("key_tidx", 0);
		m_nType = getIntent().getIntExtra("type", 0);//TYPE_UPLOAD_FIRST
		
		
		// With no files there is nothing to upload, so the screen closes before InitView and
		// before any task starts.
		m_nPrintFileCnt = PrintContents.lstPrintFiles.size();
		if (m_nPrintFileCnt < 1) {
			Toast.makeText(this, R.string.msg_err_no_printfiles, Toast.LENGTH_SHORT).show();
			goHome();
			return;
		}
		
		PrintContents.refreshRealUploadFileSize();
		
		options = new DisplayImageOptions.Builder().cacheOnDisc(true).build();
		InitView();
		// The first upload is always the file at index 0, run alone so its response can set
		// m_strCartNo before the parallel uploads begin.
		runTaskFirst(TYPE_UPLOAD_FIRST, ORDER_FIRST, 0);
		
		setGoogleAnalytics("사진인화 업로드");
	}

	private void InitView() {
		((TextView) findViewById(R.id.txtTopTitle)).setText(R.string.title_upload);
		m_lstUploadProgress = (ListView) findViewById(R.id.lstUploadProgress);
		m_uploadListAdapter = new UploadListAdapter();
		m_lstUploadProgress.setAdapter(m_uploadListAdapter);
		m_lstUploadProgress.setItemsCanFocus(false);
		m_lstUploadProgress.setCacheColorHint(0);

		m_btnCancel = (Button) findViewById(R.id.btnCancel);
		m_btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showCancelDialog();
			}
		});
		
		m_btnReupload = (Button) findViewById(R.id.btnReupload);
		m_btnReupload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Swaps the buttons back so a new run can be cancelled again.
				m_btnReupload.setVisibility(View.GONE);
				m_btnCancel.setVisibility(View.VISIBLE);
				
				// A null cart number means the opening upload never succeeded, so the run restarts
				// from index 0 as TYPE_UPLOAD_FIRST; otherwise only unfinished files, including
				// ones marked -1, are picked up again.
				if (m_strCartNo == null)//첫번째 업로드 실패시.. 3개 모두 최초
					runTaskFirst(TYPE_UPLOAD_FIRST, ORDER_FIRST, 0);
				else
					runTaskThree();//인덱스 찾아서 여기서 넣는다.
			}
		});
	}
	
	/**
	 * Value of the intent extra "type", passed on to the cart screen as key_print_id_type; it is
	 * separate from the task types.
	 */
	int m_nType;
	
	/**
	 * 스레드에 파일 여러개 업로드. 
	 * 첫 3개는 여기서 실행한다.
	 * 이후 runTaskNext() 로 이어서 실행한다.
	 */
	private void runTaskThree()
	{
		// Scans in list order and keeps the first three indices whose status is neither 1 nor 2;
		// for statuses [2, 0, -1, 0, 0] it picks 1, 2 and 3 and stops on the next pass.
		int nIdxFirst = -1;
		int nIdxSecond = -1;
		int nIdxThird = -1;
		
		for(int i = 0; i < PrintContents.lstPrintFiles.size(); i++)
		{
			PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(i);
			if(nIdxThird != -1)
				break;
			// skip files that are finished (2) or uploading (1)
			if(printFile.m_nUploadStatus == 2 || printFile.m_nUploadStatus == 1)
				continue;
			
			if(nIdxFirst == -1)
			{
				nIdxFirst = i;
				continue;
			}
			if(nIdxSecond == -1)
			{
				nIdxSecond = i;
				continue;
			}
			if(nIdxThird == -1)
			{
				nIdxThird = i;
				continue;
			}
		}
		// Each slot starts only if a file was found for it, so with one unfinished file only the
		// first slot runs.
		if(nIdxFirst != -1)
			runTaskFirst(TYPE_UPLOAD_NORMAL, ORDER_FIRST, nIdxFirst);
		if(nIdxSecond != -1)
			runTaskSecond(TYPE_UPLOAD_NORMAL, ORDER_SECOND, nIdxSecond);
		
		if(nIdxThird != -1)
			runTaskThird(TYPE_UPLOAD_NORMAL, ORDER_THIRD, nIdxThird);
	}
	
	/**
	 * Refills the given slot with the lowest-index file that is neither uploading nor finished;
	 * when none is left the slot simply stays idle.
	 */
	private void runTaskNext(int nOrder)
	{
		int nIdx = -1;
		for(int i = 0; i < PrintContents.lstPrintFiles.size();i++)
		{
			PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(i);
			// skip files that are finished (2) or uploading (1)
			if(printFile.m_nUploadStatus == 2 || printFile.m_nUploadStatus == 1)
				continue;
			
			nIdx = i;
			break;
		}
		
		if(nIdx == -1)
			return;
		
		// Marked here, before the task runs, so a slot finishing right after this one picks
		// another file.
		PrintContents.lstPrintFiles.get(nIdx).m_nUploadStatus = 1;
		if(nOrder == ORDER_FIRST)
			runTaskFirst(TYPE_UPLOAD_NORMAL, nOrder, nIdx);
		else if(nOrder == ORDER_SECOND)
			runTaskSecond(TYPE_UPLOAD_NORMAL, nOrder, nIdx);
		else if(nOrder == ORDER_THIRD)
			runTaskThird(TYPE_UPLOAD_NORMAL, nOrder, nIdx);
	}
	
	private void runTaskFirst(int nType, int nOrder, int nIdx)
	{
		m_taskFirst = new TaskOnePrintUpload(nType, nOrder, nIdx);
		// From Honeycomb on, execute() runs tasks one at a time, so the thread pool executor is
		// used to let the three slots upload in parallel.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		    m_taskFirst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		else
			m_taskFirst.execute();
		isRunFirst = true;
	}
	
	private void runTaskSecond(int nType, int nOrder, int nIdx)
	{
		m_taskSecond = new TaskOnePrintUpload(nType,nOrder, nIdx);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		    m_taskSecond.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		else
			m_taskSecond.execute();
		isRunSecond = true;
	}
	
	private void runTaskThird(int nType, int nOrder, int nIdx)
	{
		m_taskThird = new TaskOnePrintUpload(nType,nOrder, nIdx);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		    m_taskThird.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		else
			m_taskThird.execute();
		isRunThird = true;
	}

	/**
	 * Created on the main thread, so messages sent from doInBackground are handled on the UI
	 * thread where the list may be scrolled.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			msg.getData();

			m_lstUploadProgress.setSelectionFromTop(getRunningLastPos(), 0);// Scroll the list to the file being uploaded.

		}
	};
	
	/**
	 * Returns the index of the first file with status 1, or 0 when none is uploading.
	 */
	private int getRunningLastPos()
	{
		int index = 0;
		for(int i = 0; i < PrintContents.lstPrintFiles.size();i++)
		{
			PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(i);
			if(printFile.m_nUploadStatus != 1)
				continue;
			
			index = i;
			break;
		}
		return index;
	}
	
	/**
	 * 업로드가 완료되지 않은 파일이 하나라도 있으면 1, 모두 완료되었으면 0을 리턴.
	 */
	private int getNotFinishedCount()
	{
		// Stops at the first file whose status is not 2, so the result is a flag rather than a
		// count: for statuses [2, -1, 2] it returns 1.
		int index = 0;
		for(int i = 0; i < PrintContents.lstPrintFiles.size();i++)
		{
			PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(i);
			if(printFile.m_nUploadStatus == 2)
				continue;
			
			index = 1;
			break;
		}
		return index;
	}
	
	private void goHome() {
		finish();
	}
	
	@Override
	public void onBackPressed() {
		showCancelDialog();
	}

	/**
	 * Uploads one file: onPreExecute prepares state on the main thread, doInBackground writes the
	 * bitmap to a temp JPEG and posts it, and onPostExecute decides which upload follows.
	 */
	private class TaskOnePrintUpload extends AsyncTask<Void, Void, Void> {
		/**
		 * Raw server reply from the last post; the final successful task hands it to gotoOrder.
		 */
		String m_strRep = "";
		List<NameValuePair> paramList;
		GlobalStat m_globalStat;
		/**
		 * Set whenever the request fails, the reply is not success, or any exception escapes in
		 * doInBackground; onPostExecute reads it to choose between failure and the next upload.
		 */
		boolean m_bIsFailProc = false;
		int type;
		int orderNum;//1,2,3중 하나 구분
		int pos;

		public TaskOnePrintUpload(int type, int orderNum, int pos)
		{
			super();
			this.type = type;
			this.orderNum = orderNum;
			this.pos = pos;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			paramList = new ArrayList<NameValuePair>();
			m_globalStat = (GlobalStat) getApplication();
			// Clears the previous reply for the cart screen; gotoOrder sets it again only after
			// every file has finished.
			PrintCartActivity.LAST_REP = null;
			m_bIsFailProc = false;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			m_uploadListAdapter.notifyDataSetChanged();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				PrintFile printFile = PrintContents.lstPrintFiles.get(pos);
				if (isCancelled())
					return null;

				// A file already finished is not sent again, even if a slot was pointed at it.
				if (printFile.m_nUploadStatus == 2)
					return null;
				
				
				// Asks the UI thread to scroll the list to the first file currently uploading.
				Message msg = new Message();
				msg.what = 0;
				Bundle bundle = new Bundle();
				bundle.putInt("position", pos);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				
				
				printFile.m_nUploadStatus = 1;
				paramList.clear();
				// The cart number is absent only until the first successful reply arrives, so the
				// opening upload goes without CartNo and later uploads send it back.
				if (m_strCartNo != null)
					paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
				paramList.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
				paramList.add(new BasicNameValuePair("Version", Utils.getAppVersion(IdentificationUploadActivity.this)));
				paramList.add(new BasicNameValuePair("SizeId", String.valueOf(printFile.m_nSizeId)));
				if(m_nTidx != 0)
				paramList.add(new BasicNameValuePair("Tidx", String.valueOf(m_nTidx)));
				Log.d("uploadPhoto", "m_nTidx: " + m_nTidx + " : m_nSizeId " + printFile.m_nSizeId); //실제 날라가는 값
				// Index 0 is sent as Gloss "Y" and any other index as "N".
				paramList.add(new BasicNameValuePair("Gloss", printFile.m_nLightIndex == 0 ? "Y" : "N"));
				paramList.add(new BasicNameValuePair("OrdCnt", String.valueOf(printFile.m_nPrintCount)));
				try {
					paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(IdentificationUploadActivity.this)));
					paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(IdentificationUploadActivity.this))));
				} catch (Exception e) {
					SMLog.e("DEBUG",e);
				}

				printFile.m_bChanged = true;
				// The file name carries the slot number, e.g. slot 2 writes temp2.jpg in
				// PRINTTEMP_DIR, so three parallel slots never write the same temp file.
				String strImgPath = String.format("%s/%s%d.jpg", GlobalConst.PRINTTEMP_DIR, "temp", orderNum);
				FileOutputStream fos = new FileOutputStream(new File(strImgPath));
				// Recompresses the bitmap as JPEG at quality 100; the bytes uploaded are this
				// file, not the original source.
				printFile.m_bitmapCompleted.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
				m_strRep = postHttpImg(GlobalConst.URL_PRINT_ID_UPLOAD, paramList, "FileName", strImgPath, pos);
				
				// Cancelling mid-write makes postHttpImg return early, and this check stops the
				// reply from being parsed in that case.
				if (isCancelled())
					return null;

				// Marked finished before parsing; if parsing throws, the catch sets m_bIsFailProc
				// and onPostExecute rewrites the status to -1.
				printFile.m_nUploadStatus = 2;
				Log.d("Upload", m_strRep);
				JSONObject object = new JSONObject(m_strRep);
				object = object.getJSONObject("paramset");
				if (object.getString("rt").equals("success")) {
					printFile.m_nUploadStatus = 2;
					// Each successful reply overwrites the cart number, which later uploads send
					// as CartNo.
					m_strCartNo = object.getString("cartno");
					
				} else {
					printFile.m_nUploadStatus = -1;
					printFile.setUploadSize(0);
					m_bIsFailProc = true;
				}
				// Triggers onProgressUpdate on the UI thread so the row shows its final status.
				publishProgress();
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailProc = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The slot flag is cleared before any early return, so the checks below see only the
			// other slots as still running.
			if(orderNum == ORDER_FIRST)
				isRunFirst = false;
			else if(orderNum == ORDER_SECOND)
				isRunSecond = false;
			else if(orderNum == ORDER_THIRD)
				isRunThird = false;
			if (isCancelled())
				return;
			// Covers a cancel that happens after this task has already finished.
			if (m_bIsCanceled)
				return;
			if (m_bIsFailProc) {
				// Resets the file to error with zero bytes so the reupload pickers will choose it
				// again.
				PrintFile printFile = PrintContents.lstPrintFiles.get(pos);
				printFile.m_nUploadStatus = -1;
				printFile.setUploadSize(0);
				m_uploadListAdapter.notifyDataSetChanged();
				// When other slots are still running, a failure in a NORMAL task only marks its
				// own row and frees its slot; that slot is not refilled.
				if (isRunFirst || isRunSecond || isRunThird)
				{
					//중간에 업로드 중 한놈이 실패해도 나머지는 돌고.. 성공한 놈만 cartno 살아있고.. 실패한놈들만 다시 업로드 시켜줌.
					if(type == TYPE_UPLOAD_FIRST)
					{
						//첫번째 업로드 중간에 실패하면 재업로드 해야하니 버튼 보여주자 
						m_strCartNo = null;
						Toast.makeText(IdentificationUploadActivity.this, R.string.msg_err_network_problem, Toast.LENGTH_SHORT).show();
						m_btnCancel.setVisibility(View.GONE);
						m_btnReupload.setVisibility(View.VISIBLE);
					}
					
				}
				else
				{
					// Once nothing else is running, any failure clears the cart number if it came
					// from the opening upload and shows the reupload button.
					if(type == TYPE_UPLOAD_FIRST)
						m_strCartNo = null;
					
					Toast.makeText(IdentificationUploadActivity.this, R.string.msg_err_network_problem, Toast.LENGTH_SHORT).show();
					m_btnCancel.setVisibility(View.GONE);
					m_btnReupload.setVisibility(View.VISIBLE);
				}
					
				return;
			}
			else
			{
				//정상냐..
				if(isRunFirst || isRunSecond || isRunThird)
				{
					// The first upload finishing while others run hands off to runTaskThree; a
					// NORMAL task refills its own slot.
					if(type == TYPE_UPLOAD_FIRST)
						runTaskThree();
					else
						runTaskNext(orderNum);
				}
				else
				{
					//다 돌았다.
					if(getNotFinishedCount() == 0)
						gotoOrder(m_strRep);
					else//돌아가지 않은 놈이 존재한다. 다시 업로드 시켜보자.
					{
						if(type == TYPE_UPLOAD_FIRST)
							runTaskThree();
						else
							runTaskNext(orderNum);
					}
				}
			}
		}

		/**
		 * Sends every parameter as an euc-kr text part and the file as the part named by key, then
		 * reads the reply as euc-kr. Any failure, including the IOException raised on cancel, is
		 * caught and logged here, so the caller gets a string back rather than an exception.
		 */
		public String postHttpImg(String url, List<NameValuePair> postData, String key, String path, int position) throws Exception {

			String strResult = "";
			HttpClient httpclient = new DefaultHttpClient();
			try {
				BasicHttpContext localContext = new BasicHttpContext();
				HttpPost httppost = new HttpPost(url);
				ProgressBarListener listener = new ProgressBarListener(position);
				MultipartEntityWithProgressBar entity = new MultipartEntityWithProgressBar(HttpMultipartMode.BROWSER_COMPATIBLE, listener, httppost);
				for (int index = 0; index < postData.size(); index++) {
					NameValuePair nameValuePair = postData.get(index);
					entity.addPart(nameValuePair.getName(), new StringBody(nameValuePair.getValue(), Charset.forName("euc-kr")));
				}
				entity.addPart(key, new FileBody(new File(path)));
				httppost.setEntity(entity);

				HttpResponse response = httpclient.execute(httppost, localContext);
				if (response != null) {
					strResult = Utils.convertStreamToString(response.getEntity().getContent(), "euc-kr");
					Log.d("log", "result = " + strResult);
				}
			} catch (Exception e) {
				Log.v("myApp", "Some error came up");
			} finally {
				// Shuts down the client made for this one request whether or not it succeeded.
				httpclient.getConnectionManager().shutdown();
			}
			return strResult;
		}

		/**
		 * Binds progress updates to the file at the given list index, resolved once when the
		 * listener is created.
		 */
		public class ProgressBarListener {
			PrintFile m_printFile;

			public ProgressBarListener(int position) {
				m_printFile = PrintContents.lstPrintFiles.get(position);
			}

			/**
			 * Receives the running byte total, stores it on the file and asks the UI thread to
			 * redraw the list.
			 */
			public void updateTransferred(long value) {
				m_printFile.setUploadSize(value);
				publishProgress();
			}
		}

		public class MultipartEntityWithProgressBar extends MultipartEntity {
			private final ProgressBarListener listener;

			public MultipartEntityWithProgressBar(HttpMultipartMode mode, ProgressBarListener listener, HttpPost httppost) {
				super(mode);
				this.listener = listener;
			}

			@Override
			public void writeTo(OutputStream outstream) throws IOException {
				super.writeTo(new CountingOutputStream(outstream, this.listener));
			}

			public class CountingOutputStream extends FilterOutputStream {
				private final ProgressBarListener listener;
				private long transferred;

				public CountingOutputStream(OutputStream out, ProgressBarListener listener) {
					super(out);
					this.listener = listener;
					transferred = 0;
				}

				/**
				 * The total is cumulative across writes: after chunks of 4096 and 1000 bytes the
				 * listener receives 4096, then 5096.
				 */
				public void write(byte[] b, int off, int len) throws IOException {
					out.write(b, off, len);
					transferred += len;
					listener.updateTransferred(transferred);
					// Throwing during the write is what stops an upload already in progress once
					// the task is cancelled.
					if (isCancelled()) {
						throw new IOException("Upload cancelled");
					}
				}

				public void write(int b) throws IOException {
					out.write(b);
					transferred++;
					listener.updateTransferred(transferred);
					if (isCancelled()) {
						throw new IOException("Upload cancelled");
					}
				}
			}
		}

	}

	/**
	 * Set by procCancel so a task finishing after a cancel neither shows errors nor starts another
	 * upload.
	 */
	boolean m_bIsCanceled = false;

	private void procCancel() {
		m_bIsCanceled = true;
		if (m_taskFirst != null) {
			// Passing true also interrupts a task's background thread; the counting stream then
			// aborts the write on its next chunk.
			m_taskFirst.cancel(true);
		}
		if (m_taskSecond != null) {
			m_taskSecond.cancel(true);
		}
		if (m_taskThird != null) {
			m_taskThird.cancel(true);
		}

		// Every file goes back to ready with zero bytes before the screen closes.
		for (int index = 0; index < m_nPrintFileCnt; index++) {
			PrintFile printFile = PrintContents.lstPrintFiles.get(index);
			printFile.m_nUploadStatus = 0;
			printFile.setUploadSize(0);
		}
		finish();
	}
	
	/**
	 * 주문번호
	 */
	String m_strCartNo = null;

	private void gotoOrder(String strRep) {
		// Stores the final reply in PrintCartActivity.LAST_REP and passes tidx, source, cart
		// number and print type as extras before closing this screen.
		Toast.makeText(this, R.string.msg_upload_finish, Toast.LENGTH_SHORT).show();
		PrintCartActivity.LAST_REP = strRep;
		Intent intent = new Intent(IdentificationUploadActivity.this, PrintCartActivity.class);
		intent.putExtra("key_tidx", m_nTidx);

		// m_nFromWhere is always WHERE_PRINT_IDENTIFICATION here.
		intent.putExtra("key_from_where", m_nFromWhere);
		intent.putExtra("key_cart_no", m_strCartNo);
		
		intent.putExtra("key_print_id_type", m_nType);
		
		// Requests no transition animation before the cart screen starts.
		overridePendingTransition(0, 0);
		startActivity(intent);
		finish();
	}

	private void showCancelDialog() {
		// The dialog cannot be dismissed by back or outside touches; "yes" runs procCancel, while
		// "no" just closes the dialog and lets uploads continue.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, 3);
		builder.setMessage("업로드를 취소하시겠습니까?").setCancelable(false).setPositiveButton("네", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				procCancel();
			}
		}).setNegativeButton("아니요", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}

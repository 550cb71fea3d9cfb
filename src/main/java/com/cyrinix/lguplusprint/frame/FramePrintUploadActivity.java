/*
 * Uploads every file in PrintContents.lstPrintFiles to the frame upload URL as a multipart POST
 * and shows each file's status and byte progress in a list. The first file is sent alone. Its
 * success returns a cart number, and then up to three AsyncTask slots run at once. Each slot that
 * finishes takes the next file whose status is neither 1 (uploading) nor 2 (done). Shared state is
 * the status and upload size on each PrintFile, plus m_strCartNo and the three isRun flags, which
 * task callbacks read and write on the main thread. When no slot is running and every file has
 * status 2, the cart screen opens. A failure turns the bottom button into a retry, and confirming
 * cancel resets all statuses and returns to the frame setting screen.
 */
package com.cyrinix.lguplusprint.frame;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.contents.PrintContents;
import com.cyrinix.lguplusprint.contents.PrintContents.PrintFile;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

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

public class FramePrintUploadActivity extends BaseActivity {

	/**
	 * Bottom button with two roles: it asks to cancel while uploads run, and it restarts uploading
	 * after a failure has set m_bCancelByOther.
	 */
	Button m_btnBottom;
	/**
	 * Each slot keeps one task field, which is replaced every time the slot starts. procCancel
	 * cancels whatever task each field holds at that moment.
	 */
	TaskOnePrintUpload m_taskFirst;
	TaskOnePrintUpload m_taskSecond; 
	TaskOnePrintUpload m_taskThird; 
	ProgressDialog m_dlgWait = null;
	UploadListAdapter m_uploadListAdapter;
	ListView m_lstUploadProgress;

	/**
	 * A slot's flag is set when the slot starts and cleared in that slot's onPostExecute. When all
	 * three are false, no upload task is running.
	 */
	boolean isRunFirst = false;
	boolean isRunSecond = false;
	boolean isRunThird = false;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	/**
	 * Stays null until an upload succeeds and returns "cartno". After that it is sent as CartNo
	 * with later uploads, and the retry button uses it to choose between one first upload and
	 * three parallel ones.
	 */
	String m_strCartNo = null;
	/**
	 * Read from the intent; the default of -1 or any negative value closes the screen before
	 * anything is uploaded.
	 */
	int m_nPidx = -1;
	
	/**
	 * Snapshot of the list size taken in onCreate. The adapter's row count and the cancel reset
	 * loop use this value, not the live list size.
	 */
	int m_nPrintFileCnt = 0;
	/**
	 * Set after a failure has been reported. It makes the bottom button restart uploads instead of
	 * opening the cancel dialog.
	 */
	boolean m_bCancelByOther = false;
	/**
	 * Set by procCancel so that tasks finishing after the cancel skip their status handling and
	 * follow-up uploads.
	 */
	boolean m_bIsCanceled = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);
        SMLog.e("DEBUG","FramePrintUploadActivity");

		m_nPidx = getIntent().getIntExtra("key_pidx", -1);
		// A Tidx of 0 is the default and means no Tidx parameter is sent with the uploads.
		m_nTidx = getIntent().getIntExtra("key_tidx", 0);
		if (m_nPidx < 0) {
			Toast.makeText(this, "잘못된 액자입니다.", Toast.LENGTH_SHORT).show();
			goHome();
			return;
		}
		
		//실제 업로드 파일 사이즈를 별도로 체크한다.
		PrintContents.refreshRealUploadFileSizeForFramePrint();
		
		// The count is taken after the size refresh; with zero files the screen closes right away.
		m_nPrintFileCnt = PrintContents.lstPrintFiles.size(); 
		if (m_nPrintFileCnt < 1) {
			Toast.makeText(this, R.string.msg_err_no_printfiles, Toast.LENGTH_SHORT).show();
			goHome();
			return;
		}
		
		// Options let thumbnails be cached in memory and on disc, but getView calls displayImage
		// without passing them.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		
		m_bCancelByOther = false;
		
		InitView();
		
		m_btnBottom = (Button) findViewById(R.id.btnCancel);
		m_btnBottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_bCancelByOther) { //다른 업로드가 실패하여서 자동으로 멈춘다. 다시 업로드 루틴같이 시작해야 함
					m_bCancelByOther = false;
					m_btnBottom.setText(R.string.btn_cancel);
					// A null cart number means no upload has succeeded yet, so the single first
					// upload runs again to obtain one. Otherwise the three slots resume. Failed
					// files have status -1, so they count as pending and are picked again.
					if (m_strCartNo == null)
						runTaskFirst(TYPE_UPLOAD_FIRST, ORDER_FIRST, 0);
					else
						runTaskThree();
				}
				else {
					showCancelDialog();
				}
			}
		});

		
		//첫번째 업로드가 완료되면 세 개의 업로드를 동시에 진행하게 된다.
		runTaskFirst(TYPE_UPLOAD_FIRST, ORDER_FIRST, 0);
		
		setGoogleAnalytics("액자 업로드");
	}

	int m_nTidx;
	
	private void InitView() {
		TextView txtTopTitle = (TextView) findViewById(R.id.txtTopTitle);
		txtTopTitle.setText(R.string.title_upload);

		m_lstUploadProgress = (ListView) findViewById(R.id.lstUploadProgress);

		m_uploadListAdapter = new UploadListAdapter();
		m_lstUploadProgress.setAdapter(m_uploadListAdapter);
		m_lstUploadProgress.setItemsCanFocus(false);
		m_lstUploadProgress.setCacheColorHint(Color.TRANSPARENT);
	}

	/**
	 * Scans in list order and takes the first three indices whose status is not 1 or 2, so 0, -1
	 * and -2 all qualify. Example: statuses [2,0,-1,0,0] give slots 1, 2 and 3 the indices 1, 2
	 * and 4. If fewer than three are pending, the unused slots stay idle.
	 */
	private void runTaskThree() { //첫, 2번째 아이템도 찾아주면서 세번째 아이템까지 찾아서 실행하게 된다!
		int nOrderFirst = -1;
		int nOrderSecond = -1;
		int nOrderThird = -1;

		for (int idx = 0; idx < PrintContents.lstPrintFiles.size(); idx++) {
			PrintFile clickItem = PrintContents.lstPrintFiles.get(idx);

			if (nOrderThird != -1) {
				break;
			}
			
			if (clickItem.m_nUploadStatus != 1 && clickItem.m_nUploadStatus != 2) { //업로드 중이거나 완료된 상태가 아닌 것을 찾는다.
				if (nOrderFirst == -1)
					nOrderFirst = idx;
				else if (nOrderSecond == -1)
					nOrderSecond = idx;
				else if (nOrderThird == -1)
					nOrderThird = idx;
			}
		}
		if (nOrderFirst != -1)
			runTaskFirst(TYPE_UPLOAD_NORMAL, ORDER_FIRST, nOrderFirst);
		
		if (nOrderSecond != -1) 
			runTaskSecond(TYPE_UPLOAD_NORMAL, ORDER_SECOND, nOrderSecond);
		
		if (nOrderThird != -1) 
			runTaskThird(TYPE_UPLOAD_NORMAL, ORDER_THIRD, nOrderThird);
	}

	/**
	 * Restarts the given slot with the lowest-index pending file. Example: statuses [2,2,1,0] with
	 * order 2 start slot 2 on index 3. If nothing is pending, the slot stays idle and its flag
	 * stays false.
	 */
	private void runTaskNext(int order) {
		int nOrderNext = -1;
		for (int idx = 0; idx < PrintContents.lstPrintFiles.size(); idx++) {
			PrintFile clickItem = PrintContents.lstPrintFiles.get(idx);

			if (clickItem.m_nUploadStatus != 1 && clickItem.m_nUploadStatus != 2) { //업로드 중이거나 완료된 상태가 아닌 것을 찾는다.
				nOrderNext = idx;
				break;
			}
		}
		if (nOrderNext == -1)
			return;
		
		if (order == ORDER_FIRST)
			runTaskFirst(TYPE_UPLOAD_NORMAL, order, nOrderNext);
		else if (order == ORDER_SECOND)
			runTaskSecond(TYPE_UPLOAD_NORMAL, order, nOrderNext);
		else if (order == ORDER_THIRD)
			runTaskThird(TYPE_UPLOAD_NORMAL, order, nOrderNext);
	}

	/**
	 * TYPE_UPLOAD_FIRST marks the lone initial upload whose success fans out to three slots. The
	 * ORDER values pick which slot's task field and isRun flag a task uses.
	 */
	static public final int TYPE_UPLOAD_FIRST = 0;
	static public final int TYPE_UPLOAD_NORMAL = 1;
	static public final int ORDER_FIRST = 1;
	static public final int ORDER_SECOND = 2;
	static public final int ORDER_THIRD = 3;

	private void runTaskFirst(int type, int order, int nPos) {
		m_taskFirst = new TaskOnePrintUpload(type, order, nPos);
		// On API 11 and above, the thread pool executor lets the slots transfer in parallel; plain
		// execute may run tasks one after another there.
		if (Build.VERSION.SDK_INT >= 11)
			m_taskFirst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			m_taskFirst.execute();
		// Setting this after execute is safe because onPostExecute, which clears it, runs later on
		// this same main thread.
		isRunFirst = true;
	}
	
	private void runTaskSecond(int type, int order, int nPos) {
		m_taskSecond = new TaskOnePrintUpload(type, order, nPos);
		if (Build.VERSION.SDK_INT >= 11)
			m_taskSecond.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			m_taskSecond.execute();
		isRunSecond = true;
	}
	
	private void runTaskThird(int type, int order, int nPos) {
		m_taskThird = new TaskOnePrintUpload(type, order, nPos);
		if (Build.VERSION.SDK_INT >= 11)
			m_taskThird.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			m_taskThird.execute();
		isRunThird = true;
	}

	// 업로드가 끝나면 어떤 업로드인지에 따라 다른 업로드 이벤트를 실행해준다.

	private class TaskOnePrintUpload extends AsyncTask<Void, Void, Void> {

		/**
		 * Uploads the single file at index pos for slot nOrder. nType decides whether a success
		 * starts three slots or only refills this one.
		 */
		public TaskOnePrintUpload(int nType, int nOrder, int pos) {
			type = nType;
			order = nOrder;
			nPos = pos;
		}

		int type;
		int order;
		int nPos;

		List<NameValuePair> paramList;
		/**
		 * Raw server reply. The task that finishes last passes it to the cart screen through
		 * gotoOrder.
		 */
		String m_strRep = "";
		GlobalStat m_globalStat;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			paramList = new ArrayList<NameValuePair>();
			m_globalStat = (GlobalStat) getApplication();
			// Reset for each task, because onPostExecute reads it to choose between failure and
			// success handling.
			m_bIsFailProc = false;
			// Marked uploading here, on the main thread, so a slot that frees up before this task
			// runs does not pick the same file.
			PrintFile preItem = PrintContents.lstPrintFiles.get(nPos);
			// A file that is already done keeps status 2 instead of being shown as uploading
			// again.
			if (preItem.m_nUploadStatus != 2)
				preItem.m_nUploadStatus = 1;
			
		}

		boolean m_bIsFailProc = false;
		@Override
		protected Void doInBackground(Void... params) {

			try {
				PrintFile uploadItem = PrintContents.lstPrintFiles.get(nPos);
				
				if (isCancelled())
					return null;
				
				// A file that is already uploaded is skipped. m_bIsFailProc then stays false, so
				// onPostExecute treats the task as a success and moves on.
				if (uploadItem.m_nUploadStatus != 2) { //현재 업로드를 진행시키도록 설정하고
					// Asks mHandler, on the UI thread, to scroll the list to the first row with
					// status 1.
					Message msg = new Message();
					msg.what = 0;
					Bundle bd = new Bundle();
					bd.putInt("position", nPos);
					msg.setData(bd);
					mHandler.sendMessage(msg);
					
					uploadItem.m_nUploadStatus = 1;
					
					paramList.clear();

					// The first upload goes without CartNo; later ones carry the number returned
					// by an earlier success.
					if (m_strCartNo != null) {
						paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
					}
					paramList.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
					paramList.add(new BasicNameValuePair("PIdx", String.valueOf(m_nPidx)));
					if (m_nTidx != 0)
						paramList.add(new BasicNameValuePair("Tidx", String.valueOf(m_nTidx)));
					paramList.add(new BasicNameValuePair("Option", uploadItem.m_strOption)); 
					paramList.add(new BasicNameValuePair("OrdCnt", String.valueOf(uploadItem.m_nPrintCount)));
					
					// The version fields are optional; if reading them throws, the error is only
					// logged and the upload still goes ahead.
					try {
						paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(FramePrintUploadActivity.this)));
						paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(FramePrintUploadActivity.this))));
					} catch (Exception ex) {
						SMLog.e("DEBUG", ex);
					}
					// postHttpImg returns "" on any transport error or abort. Parsing "" as JSON
					// then throws, and the outer catch records a failure.
					m_strRep = postHttpImg(GlobalConst.URL_FRAME_UPLOAD, paramList, "FileName", 
							UtilsMe.getRealPrintImagePath(uploadItem.m_lThumbnailId, uploadItem.m_strExtId),
							nPos);
					
					if (isCancelled())
						return null;
					
					// The reply is expected to look like {"paramset":{"rt":...,"cartno":...}}. A
					// missing key throws and counts as a failure.
					JSONObject jsonObject = new JSONObject(m_strRep);
					JSONObject paramsetObject = jsonObject.getJSONObject("paramset");

					if (paramsetObject.getString("rt").equals("success")) {
						uploadItem.m_nUploadStatus = 2;
						// Every success overwrites the cart number with the latest one the server
						// returned.
						m_strCartNo = paramsetObject.getString("cartno");
					} else {
						//여기서 작업 실패시 사진 업로드 부분에 대한 부분을 실패처리 해야 한다. 
						uploadItem.m_nUploadStatus = -1;
						uploadItem.setUploadSize(0);
						m_bIsFailProc = true;
					}
					
					publishProgress();
				}

			} catch (Exception e) {
				// Any exception, including a JSON parse error, ends up here; onPostExecute then
				// sets the file's status to -1 and its size to 0.
				Log.e("error", String.valueOf(e.getLocalizedMessage()));
				m_bIsFailProc = true;
			}

			return null;
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			// Called for every written chunk as well as at the end, and each call redraws all
			// visible rows.
			m_uploadListAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// The slot flag is cleared before the cancel check, so a cancelled slot still counts
			// as idle.
			if (order == ORDER_FIRST)
				isRunFirst = false;
			else if (order == ORDER_SECOND)
				isRunSecond = false;
			else if (order == ORDER_THIRD)
				isRunThird = false;
			
			// After cancel, procCancel has already reset the statuses and is leaving the screen,
			// so nothing more is done here.
			if (isCancelled() || m_bIsCanceled) {
				return;
			}
			
			if (m_bIsFailProc) {
				//여기서 업무 처리 실패 시에 대한 부분을 처리해준다.
				PrintFile uploadItem = PrintContents.lstPrintFiles.get(nPos);
				uploadItem.m_nUploadStatus = -1;
				uploadItem.setUploadSize(0);
				
				m_uploadListAdapter.notifyDataSetChanged();
				
				// && binds tighter than ||, so this runs when all slots are idle or the first
				// upload failed. If a parallel slot fails while others still run, it is only
				// marked -1 and not restarted. The running slots may then pick that file up again
				// through runTaskNext.
				if (isRunFirst == false && isRunSecond == false && isRunThird == false || type == TYPE_UPLOAD_FIRST) //실제 업로드 쓰레드가 남아있는 경우의 메세지 및 상황처리를 막는다.(파일선택에서 진입하는 업로드인 경우)
				{
					if (type == TYPE_UPLOAD_FIRST)
						m_strCartNo = null; //카트번호를 초기화 해준다. 
					Toast.makeText(FramePrintUploadActivity.this, R.string.msg_err_network_problem, Toast.LENGTH_SHORT).show();
					m_btnBottom.setText(R.string.btn_re_upload);
					//이 플래그는 다른 업로드가 오류로 자동 중지되는 것을 구분하기 위함이다.
					//이 플래그가 설정되면 버튼 클릭시 다시 업로드를 체결하게 된다.
					m_bCancelByOther = true; 
				}
				
			} else {
				//업로드 성공이면서 셋다 업로드가 완료되었다는 뜻이면,
				if (isRunFirst == false && isRunSecond == false && isRunThird == false && getNotFinishedCount() == 0) {
					//더이상 업로드 할 건이 없으면, 장바구니로 이동하게 된다.
					gotoOrder(m_strRep);
				} else {
					//동시에 3건이 업로드 중일때, 그 중 하나가 끝났으면, 대기쪽을 업로드 시작해야 한다.
					//그리고, 파일 선택시에 업로드의 경우에는 첫번째 이미지의 업로드가 끝나면 다음 동시 업로드 3개를 실행해야 한다.
					if (type == TYPE_UPLOAD_FIRST)
						runTaskThree(); 
					else
						runTaskNext(order); 
				}
			}
		}
		
		/**
		 * Sends each parameter as a euc-kr text part and the file as a part named by
		 * fileFieldName, then reads the reply body as euc-kr. Exceptions are swallowed and "" is
		 * returned. The client's connection manager is shut down in every case, so each call uses
		 * a fresh client.
		 */
		public String postHttpImg(String actionUrl, List<NameValuePair> params, String fileFieldName, String uploadFile, int pos) throws Exception {
			String rt = "";
			HttpClient httpClient = new DefaultHttpClient();

			try {
				BasicHttpContext httpContext = new BasicHttpContext();
				
				HttpPost httpPost = new HttpPost(actionUrl);
				
				// The listener is bound to row pos, so the bytes counted below update that row's
				// upload size.
				ProgressBarListener pbl = new ProgressBarListener(pos);
				MultipartEntityWithProgressBar reqEntity = new MultipartEntityWithProgressBar(HttpMultipartMode.BROWSER_COMPATIBLE, pbl, httpPost);

				for (int i = 0; i < params.size(); i++) {
					NameValuePair nameValuePair = params.get(i);
					reqEntity.addPart(nameValuePair.getName(), new StringBody(nameValuePair.getValue(), Charset.forName("euc-kr")));
				}
				
				FileBody fb = new FileBody(new File(uploadFile));
				reqEntity.addPart(fileFieldName, fb);
				
				httpPost.setEntity(reqEntity);
				
				HttpResponse rp = httpClient.execute(httpPost, httpContext);
				if (rp != null) {
					rt = Utils.convertStreamToString(rp.getEntity().getContent(), "euc-kr");
					Log.d("log", "result = " + rt);
				}
				
			} catch (Exception e) {
				Log.v("myApp", "Some error came up");
			} finally {
				httpClient.getConnectionManager().shutdown();
			}

			return rt;
		}

		/**
		 * Set by the entity's constructor so the counting stream can abort this request once the
		 * task is cancelled.
		 */
		private HttpPost m_httpPost;

		/**
		 * Holds the PrintFile for one row. updateTransferred stores the running byte total and
		 * calls publishProgress from the upload thread, so the list refresh happens on the UI
		 * thread.
		 */
		public class ProgressBarListener {
			PrintFile m_printFile; 
			public ProgressBarListener(int pos) {
				m_printFile = PrintContents.lstPrintFiles.get(pos);
			}
			
			public void updateTransferred(long num) {
				m_printFile.setUploadSize(num);
				publishProgress();
			}
		}

		/**
		 * Wraps the output stream in writeTo so every byte the HTTP client sends passes through a
		 * counter. The count covers multipart headers and text parts too, so it ends a little
		 * above the file size.
		 */
		public class MultipartEntityWithProgressBar extends MultipartEntity {
			private final ProgressBarListener listener;

			public MultipartEntityWithProgressBar(HttpMultipartMode mode, ProgressBarListener l, HttpPost httpPost) {
				super(mode);
				listener = l;
				m_httpPost = httpPost;
			}

			@Override
			public void writeTo(OutputStream outstream) throws IOException {
				super.writeTo(new CountingOutputStream(outstream, listener));
			}

			/**
			 * Keeps a running total of bytes written through it and reports that total after every
			 * write.
			 */
			public class CountingOutputStream extends FilterOutputStream {
				private final ProgressBarListener listener;
				private long transferred;

				public CountingOutputStream(OutputStream out, ProgressBarListener listener) {
					super(out);
					this.listener = listener;
					this.transferred = 0;
				}

				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					// Without this override, FilterOutputStream would send an array write one byte
					// at a time through write(int); this forwards the whole chunk.
					out.write(b, off, len);
					this.transferred += len;
					this.listener.updateTransferred(this.transferred);
					// Checked after each chunk. Aborting makes httpClient.execute throw, which
					// postHttpImg catches before returning "".
					if (isCancelled()) {
						m_httpPost.abort();
					}
				}

				@Override
				public void write(int b) throws IOException {
					out.write(b);
					this.transferred++;
					this.listener.updateTransferred(this.transferred);
					if (isCancelled()) {
						m_httpPost.abort();
					}
				}
			}
		}
	}

	/**
	 * Returns the lowest index whose status is 1, or 0 when nothing is uploading.
	 */
	private int getRunningLastPos() {
		int nPos = 0;
		
		for (int nIdx = 0; nIdx < PrintContents.lstPrintFiles.size(); nIdx++) {
			PrintFile item = PrintContents.lstPrintFiles.get(nIdx);
			if (item.m_nUploadStatus == 1) {
				nPos = nIdx;
				break;
			}
		}

		return nPos;
	}
	
	/**
	 * Returns 1 as soon as one file is not done, and 0 otherwise, so callers can only test it
	 * against zero.
	 */
	private int getNotFinishedCount() {
		int nCount = 0;
		
		for (int nIdx = 0; nIdx < PrintContents.lstPrintFiles.size(); nIdx++) {
			PrintFile item = PrintContents.lstPrintFiles.get(nIdx);
			if (item.m_nUploadStatus != 2) {
				nCount = 1;
				break;
			}
		}

		return nCount;
	}

	private void goHome() {
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back opens the same confirmation as the cancel button instead of leaving at once.
		showCancelDialog();
	}

	/**
	 * Opens the cart screen with the cart number, the Tidx and the last server reply, then closes
	 * this screen.
	 */
	private void gotoOrder(String strInfo) {
		Toast.makeText(this, R.string.msg_upload_finish, Toast.LENGTH_SHORT).show();

		Intent intent;
		intent = new Intent(this, FramePrintCartActivity.class);
		intent.putExtra("key_cart_no", m_strCartNo);
		intent.putExtra("key_tidx", m_nTidx);
		intent.putExtra("key_json_string", strInfo);
		
		overridePendingTransition(0, 0);
		startActivity(intent);
		finish();
	}

	/**
	 * The dialog cannot be dismissed by back or an outside touch. "Yes" runs procCancel, and "No"
	 * just closes the dialog while uploads continue.
	 */
	private void showCancelDialog() {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		alertbox.setMessage("업로드를 취소하시겠습니까?")
				.setCancelable(false)
				.setPositiveButton("네",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								procCancel();
							}
						})
				.setNegativeButton("아니요",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});

        AlertDialog alert = alertbox.create();
        alert.show();
	}

	private void procCancel() {
		// The flag is set before the tasks are cancelled, so any onPostExecute that runs in
		// between returns early.
		m_bIsCanceled = true;
		if (m_taskFirst != null)
			m_taskFirst.cancel(true);
		if (m_taskSecond != null)
			m_taskSecond.cancel(true);
		if (m_taskThird != null)
			m_taskThird.cancel(true);
		
		//모든 업로드 상태값을 초기화 시킨다.
		for (int nIdx = 0; nIdx < m_nPrintFileCnt; nIdx++) {
			PrintFile item = PrintContents.lstPrintFiles.get(nIdx);
			item.m_nUploadStatus = 0;
			item.setUploadSize(0);
		}
		
		// Returns to the frame setting screen for the same frame.
		Intent intent = new Intent(this, FramePrintSettingActivity.class);
		intent.putExtra("key_pidx", m_nPidx);
		
		overridePendingTransition(0, 0);
		startActivity(intent);
		finish();
	}

	/**
	 * Shows one row per file in PrintContents.lstPrintFiles, up to the snapshot count. Each row is
	 * drawn from the file's current status and size, so notifyDataSetChanged is enough to show
	 * progress.
	 */
	private class UploadListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ViewHolder viewHolder = null;

		public UploadListAdapter() {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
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
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row view is inflated only when no recycled view is given. Otherwise the
			// ViewHolder stored in its tag is reused.
			if (convertView == null) {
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

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			PrintFile item = (PrintFile) getItem(position);
			
			// The thumbnail is loaded from the local file path through the shared ImageLoader.
			String randomURL = "file://" + UtilsMe.getRealPrintImagePathMixed(item.m_lThumbnailId, item.m_strExtId);
			imageLoader.displayImage(randomURL, viewHolder.iv_image);
			
			viewHolder.tv_title.setText(item.m_strName);
			// Status codes are 0 waiting, 1 uploading, 2 done, -1 failed and -2 cancelled. Any
			// other value leaves the recycled row's views as they were.
			switch (item.m_nUploadStatus) {
			case 0: //대기
				viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
				viewHolder.m_txtProgressText.setText(R.string.msg_upload_ready);
				viewHolder.m_layoutProgressBar.setVisibility(View.GONE);
				break;
			case 1: //업로드 중
				viewHolder.m_layoutProgressText.setVisibility(View.GONE);
				viewHolder.m_layoutProgressBar.setVisibility(View.VISIBLE);

				viewHolder.m_progressBar.setProgress(item.m_nUpPercent);
				viewHolder.m_txtPercent.setText(String.format("%d%%", item.m_nUpPercent));
				break;
			case 2: //완료
				viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
				viewHolder.m_txtProgressText.setText(R.string.msg_upload_finish);
				viewHolder.m_layoutProgressBar.setVisibility(View.GONE);
				break;
			case -1: //실패
				viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
				viewHolder.m_txtProgressText.setText(R.string.msg_upload_error);
				viewHolder.m_layoutProgressBar.setVisibility(View.GONE);
				break;
			case -2: //취소
				viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
				viewHolder.m_txtProgressText.setText(R.string.msg_upload_cancel);
				viewHolder.m_layoutProgressBar.setVisibility(View.GONE);
				break;
			}
			
			// This runs for every status, so txtProgressSize ends up showing the byte string
			// rather than the percent set in case 1.
			viewHolder.m_txtPercent.setText(item.getUploadByteString());			
			return convertView;
		}
	}

	/**
	 * Caches one row's child views so getView avoids repeated findViewById calls on recycled rows.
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
	
    /**
     * Created as an activity field on the main thread, so messages sent from doInBackground are
     * handled on the UI thread. It moves the first uploading row to the top of the list.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            msg.getData();
            m_lstUploadProgress.setSelectionFromTop(getRunningLastPos(), 0);
        }
    };
}

/*
 * Uploads an album's text files and photos to the print server, then posts the book's page layout
 * and opens the cart. onCreate flattens the pages received in the intent into arrImageList, totals
 * their file sizes for the progress bar, and starts a TaskOnePrintUpload at index 0. Each upload
 * task posts one file as multipart, stores the book number and server file name returned, and on
 * finishing starts the next item that is neither started nor finished. When no task is running and
 * every item is finished, TaskPhotoBookDataSave sends the layout JSON, and its cart number leads
 * to AlbumPrintCartActivity. The background tasks write shared activity fields (item and overall
 * status, slot running flags, byte counters, book and cart numbers) that the UI callbacks read.
 */
package com.cyrinix.lguplusprint.flipbook.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.CommonUtils;
import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.album.AlbumPrintCartActivity;
import com.cyrinix.lguplusprint.flipbook.common.MyImageLoader;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.flipbook.item.AlbumCoverInfo;
import com.cyrinix.lguplusprint.flipbook.item.AlbumImageItem;
import com.cyrinix.lguplusprint.flipbook.item.AlbumPageItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumUploadProgressActivity extends Activity {

	GlobalStat globalStat;
	TextView tvBtnUpload;
	/**
	 * TYPE_UPLOAD_FIRST marks a task started at index 0, from onCreate or from a retry without a
	 * cart number; when it completes, the chain continues through runTaskThree rather than
	 * runTaskNext.
	 */
	public static final int TYPE_UPLOAD_FIRST = 0;
	public static final int TYPE_UPLOAD_NORMAL = 1;

	/**
	 * Running flags for the three task slots. Each runTask method sets its flag after starting the
	 * task and onPostExecute clears it, so a finishing task can tell whether other slots are still
	 * busy.
	 */
	boolean isRunFirst = false;
	boolean isRunSecond = false;
	boolean isRunThird = false;

	/**
	 * Slot number given to each task, so onPostExecute knows which running flag to clear and which
	 * runTask method runTaskNext calls again.
	 */
	public static final int ORDER_FIRST = 1;
	public static final int ORDER_SECOND = 2;
	public static final int ORDER_THIRD = 3;

	/**
	 * Status values shared by the overall m_nUploadStatus and by each item's m_nUploadStatus; the
	 * item selectors skip items in UPLOAD_START or UPLOAD_FINISH.
	 */
	public static final int UPLOAD_READY = 0;
	public static final int UPLOAD_START = 1;
	public static final int UPLOAD_FINISH = 2;
	public static final int UPLOAD_ERROR = -1;
	public static final int UPLOAD_CANCEL = -2;

	ProgressDialog m_dlgWait = null;
	int m_nAlbumPhotoCnt = 0;
	/**
	 * Set only after the layout save succeeds; procCancel then goes to the cart instead of back to
	 * the preview.
	 */
	boolean m_bComplete = false;
	/**
	 * Sum of the file sizes found by loadAlbum; it is the denominator of the percentage and the
	 * upper bound for m_lUploadSize.
	 */
	long m_lTotalSize = 0;
	/**
	 * Bytes written by the counting stream across all uploads, clamped to m_lTotalSize; after a
	 * failure it is reset to the sizes of the finished files.
	 */
	long m_lUploadSize = 0;
	/**
	 * Overall status that onProgressUpdate reads to pick its text: UPLOAD_START once an upload
	 * runs, UPLOAD_FINISH when the item at the last index succeeds, UPLOAD_ERROR when the server
	 * reports failure.
	 */
	int m_nUploadStatus;
	int m_nUploadFileCnt = 0;

	private int m_nThemeIdx;
	private String m_strAlbumName = "";
	private long m_nAlbumId;
	private String m_strAlbumSize = "";
	private int m_nCount;
	private float m_fRate;
	/**
	 * Book number taken from each successful upload reply. It is null until the first reply, so
	 * that upload goes without BookNo; later uploads and the layout save send it.
	 */
	private String m_strBookNo = null;
	/**
	 * Cart number from a successful layout save, passed to the cart; while it is null the retry
	 * button restarts from index 0.
	 */
	private String m_strCartNo = null;
	private long m_lPrice;
	private long m_lAddPrice;
	private int m_nAddPageCount;
	int m_nTidx;
	/**
	 * cidx of the first cover size entry, sent as CTIdx of page 0; it stays 0 when the list is
	 * null or empty.
	 */
	private int m_nCoverIdx;
	/**
	 * True after a failed upload, while the button reads re-upload; the click handler then retries
	 * instead of asking to cancel.
	 */
	boolean m_bCancelByOther = false;
	/**
	 * Set by procCancel so that tasks finishing afterwards neither report errors nor start more
	 * uploads.
	 */
	boolean m_bIsCanceled = false;

	private ArrayList<AlbumPageItem> arrPageList = new ArrayList<AlbumPageItem>();
	/**
	 * Flat upload queue built by loadAlbum. For each page it holds the text file, if any, then the
	 * images, each tagged with page and image number so results can be written back into
	 * arrPageList.
	 */
	private ArrayList<AlbumImageItem> arrImageList = new ArrayList<AlbumImageItem>();
	TaskOnePrintUpload m_taskFirst, m_taskSecond, m_taskThird;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flipbook_print_upload_progress);
		SMLog.e("DEBUG", "AlbumUploadProgressActivity");
		globalStat = (GlobalStat) getApplicationContext();

		// The page list and album parameters arrive under generic keys; procCancel passes the same
		// keys back to AlbumPreviewActivity.
		arrPageList = (ArrayList<AlbumPageItem>) getIntent().getSerializableExtra("key_param_array");
		m_nThemeIdx = getIntent().getIntExtra("key_param1", 0); // album theme
																// index
		m_strAlbumName = getIntent().getStringExtra("key_param2"); // album
																	// title
		m_nAlbumId = getIntent().getLongExtra("key_param3", 0); // album id
		m_strAlbumSize = getIntent().getStringExtra("key_param4");
		m_nCount = getIntent().getIntExtra("key_param5", 1);
		m_fRate = getIntent().getFloatExtra("key_param6", 1.0f);
		m_nTidx = getIntent().getIntExtra("key_tidx", 0);
		ArrayList<AlbumCoverInfo> coverList = globalStat.getCoverSizeList();
		if ((null != coverList) && (coverList.size() > 0)) {
			m_nCoverIdx = coverList.get(0).cidx;
		}

		// A failure while building the queue ends the screen before any view or task is set up.
		if (!loadAlbum()) {
			Toast.makeText(this, "업로드 준비중 실패되었습니다.", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		initView();

		runTaskFirst(TYPE_UPLOAD_FIRST, ORDER_FIRST, 0);
	}

	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.txtTopTitle);
		tvTitle.setText(R.string.title_upload);

		tvBtnUpload = (TextView) findViewById(R.id.tvBtnUpload);
		tvBtnUpload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// In re-upload state a click clears the flag, restores the cancel label and
				// resumes. Without a cart number it restarts from index 0, where finished items
				// end their task at once; otherwise it starts from the first pending item.
				if (m_bCancelByOther) {
					m_bCancelByOther = false;
					tvBtnUpload.setText(R.string.btn_cancel);
					if (m_strCartNo == null)
						runTaskFirst(TYPE_UPLOAD_FIRST, ORDER_FIRST, 0);
					else
						runTaskThree();
				} else {
					showCancelDialog();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		showCancelDialog();
	}

	/**
	 * Fills arrImageList and m_lTotalSize from arrPageList and resets the upload counters; any
	 * exception, such as a null page list, returns false. A missing file adds 0 bytes. Example: a
	 * page with text and two photos, then a page with one photo, gives entries (0,0,T), (0,0,I),
	 * (0,1,I), (1,0,I), and m_nAlbumPhotoCnt becomes 4.
	 */
	public boolean loadAlbum() {
		try {
			arrImageList.clear();
			for (int i = 0; i < arrPageList.size(); i++) {
				AlbumPageItem pageItem = arrPageList.get(i);
				long lFileSize = 0;

				// Text gets a new item holding the page's text path, so its upload result goes
				// back to the page's text fields.
				if (pageItem.haveText()) {
					AlbumImageItem imgItem = new AlbumImageItem();
					imgItem.setPath(pageItem.getTextFilePath());
					imgItem.m_nPageNum = i;
					imgItem.m_nImgNum = 0;
					imgItem.imgGB = "T";
					arrImageList.add(imgItem);

					File file = new File(imgItem.getPath());
					lFileSize = file.length();
					m_lTotalSize += lFileSize;
					m_nAlbumPhotoCnt++;
				}

				// Image entries are the page's own objects, so status and path changes made during
				// upload also show through arrPageList. The size counted is the filtered file's
				// when a filter is set.
				for (int j = 0; j < pageItem.getArrImage().size(); j++) {
					AlbumImageItem imgItem = pageItem.getArrImage().get(j);
					String strLoadPath = imgItem.getPath();
					if (imgItem.isFilter())
						strLoadPath = imgItem.getFilterPath();
					lFileSize = 0;
					imgItem.m_nPageNum = i;
					imgItem.m_nImgNum = j;
					imgItem.imgGB = "I";
					arrImageList.add(imgItem);

					File file = new File(strLoadPath);
					lFileSize = file.length();
					m_lTotalSize += lFileSize;
					m_nAlbumPhotoCnt++;
				}
			}

			m_lUploadSize = 0;
			m_nUploadFileCnt = 0;
			m_nUploadStatus = UPLOAD_READY;

			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Resets the status area for a fresh run: the thumbnail named by album id, the album name, the
	 * hidden progress layout, the ready message and the "total / uploaded" size line.
	 */
	private void InitStateView() {
		ImageView imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
		MyImageLoader.loadImageWithPicasso(this, imgPhoto, "file://" + String.format("%s/%s.png", GlobalConst.ALBUM_FLIP_SKIN, String.valueOf(m_nAlbumId)));

		TextView txtName = (TextView) findViewById(R.id.txtFileName);
		txtName.setText(m_strAlbumName);

		findViewById(R.id.layoutDownloading).setVisibility(View.INVISIBLE);
		findViewById(R.id.txtProgressText).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.txtProgressText)).setText("업로드 준비중입니다.");

		TextView textProgress = (TextView) findViewById(R.id.txtProgressSize);
		textProgress.setText(Utils.formatSize(m_lTotalSize) + " / " + Utils.formatSize(m_lUploadSize));
	}

	/**
	 * Broadcasts that the upload finished, then opens the cart with the prices from the layout
	 * save and closes this screen.
	 */
	private void goToAlbumCart() {
		sendBroadcast(new Intent("com.cyrinix.lguplusprint.photobook_upload_finished"));
		Intent intent = new Intent(AlbumUploadProgressActivity.this, AlbumPrintCartActivity.class);
		intent.putExtra("key_tidx", m_nTidx);
		intent.putExtra("key_cart_no", m_strCartNo);
		intent.putExtra("key_album_id", m_nAlbumId);
		intent.putExtra("key_album_name", m_strAlbumName);
		intent.putExtra("key_size_id", m_strAlbumSize);
		intent.putExtra("key_album_price", m_lPrice);
		intent.putExtra("key_album_add_price", m_lAddPrice);
		// Two photos per page after the cover: 11 pages give (11 - 1) * 2 = 20.
		intent.putExtra("key_album_photo_cnt", (arrPageList.size() - 1) * 2);

		startActivity(intent);
		finish();
	}

	/**
	 * Starts a normal upload in slot 1 at the lowest index that is neither started nor finished;
	 * it does nothing when no such item exists.
	 */
	private void runTaskThree() {
		int nIndex = -1;
		for (int i = 0; i < arrImageList.size(); i++) {
			AlbumImageItem imgTemp = arrImageList.get(i);
			// This top-of-loop check stops at the first match, the same as breaking right after
			// nIndex is set.
			if (nIndex != -1)
				break;
			if ((imgTemp.m_nUploadStatus != UPLOAD_START) && (imgTemp.m_nUploadStatus != UPLOAD_FINISH)) {
				if (nIndex == -1)
					nIndex = i;
			}
		}

		if (nIndex != -1) {
			runTaskFirst(TYPE_UPLOAD_NORMAL, ORDER_FIRST, nIndex);
		}
	}

	/**
	 * Restarts the slot that just finished at the lowest pending index. When nothing is pending it
	 * starts nothing and leaves the save to a task that finds no slot running.
	 */
	private void runTaskNext(int nOrder) {
		int nIndex = -1;
		for (int i = 0; i < arrImageList.size(); i++) {
			AlbumImageItem imgTemp = arrImageList.get(i);
			if ((imgTemp.m_nUploadStatus != UPLOAD_START) && (imgTemp.m_nUploadStatus != UPLOAD_FINISH)) {
				nIndex = i;
				break;
			}
		}
		
		if (nIndex == -1)
			return;

		if (nOrder == ORDER_FIRST)
			runTaskFirst(TYPE_UPLOAD_NORMAL, nOrder, nIndex);
		else if (nOrder == ORDER_SECOND)
			runTaskSecond(TYPE_UPLOAD_NORMAL, nOrder, nIndex);
		else if (nOrder == ORDER_THIRD)
			runTaskThird(TYPE_UPLOAD_NORMAL, nOrder, nIndex);
	}

	/**
	 * On Honeycomb and later the thread pool executor lets slots run side by side instead of on
	 * the default serial executor. Setting the flag after the start call works because
	 * onPostExecute also runs on this UI thread and cannot run before this method returns.
	 */
	private void runTaskFirst(int nType, int nOrder, int nStartIndex) {
		m_taskFirst = new TaskOnePrintUpload(nType, nOrder, nStartIndex);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			m_taskFirst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			m_taskFirst.execute();
		}
		isRunFirst = true;
	}

	private void runTaskSecond(int nType, int nOrder, int nStartIndex) {
		m_taskSecond = new TaskOnePrintUpload(nType, nOrder, nStartIndex);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			m_taskSecond.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			m_taskSecond.execute();
		}
		isRunSecond = true;
	}

	private void runTaskThird(int nType, int nOrder, int nStartIndex) {
		m_taskThird = new TaskOnePrintUpload(nType, nOrder, nStartIndex);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			m_taskThird.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			m_taskThird.execute();
		}
		isRunThird = true;
	}

	/**
	 * Returns 1 as soon as any item is not UPLOAD_FINISH, and 0 when all are or the list is empty;
	 * it is a flag, not a count.
	 */
	private int getNotFinishedCount() {
		int nRet = 0;

		for (int i = 0; i < arrImageList.size(); i++) {
			AlbumImageItem item = arrImageList.get(i);
			if (item.m_nUploadStatus != UPLOAD_FINISH) {
				nRet = 1;
				break;
			}
		}

		return nRet;
	}

	/**
	 * Re-reads the current sizes of finished files from the filtered path or the item path. That
	 * path may already point at a re-encoded JPEG, so the result can differ from what loadAlbum
	 * counted.
	 */
	private int getUploadedSize() {
		int nRet = 0;

		for (int i = 0; i < arrImageList.size(); i++) {
			AlbumImageItem item = arrImageList.get(i);
			if (item.m_nUploadStatus == UPLOAD_FINISH) {
				long lSize = 0;
				String strLoadPath = item.getPath();
				if (item.isFilter())
					strLoadPath = item.getFilterPath();

				File file = new File(strLoadPath);
				lSize = file.length();
				nRet += lSize;
			}
		}
		return nRet;
	}

	/**
	 * Shown for both the back key and the cancel button; only the positive answer calls
	 * procCancel.
	 */
	private void showCancelDialog() {
		AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this, 3);
		alert_confirm.setMessage("업로드를 취소하시겠습니까?").setCancelable(false).setPositiveButton("네", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				procCancel();
			}
		}).setNegativeButton("아니요", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alert = alert_confirm.create();
		alert.show();
	}

	/**
	 * Cancels all three slots with interruption, then leaves. After a successful save it goes to
	 * the cart; otherwise it returns to the preview with the page list, which by now holds the
	 * uploaded file names and idx values.
	 */
	private void procCancel() {
		m_bIsCanceled = true;
		if (m_taskFirst != null)
			m_taskFirst.cancel(true);
		if (m_taskSecond != null)
			m_taskSecond.cancel(true);
		if (m_taskThird != null)
			m_taskThird.cancel(true);

		if (m_bComplete)
			goToAlbumCart();
		else {
			Intent intent = new Intent(AlbumUploadProgressActivity.this, AlbumPreviewActivity.class);
			intent.putExtra("key_param_array", arrPageList);
			intent.putExtra("key_param1", m_nThemeIdx); // album theme index
			intent.putExtra("key_param2", m_strAlbumName); // album title
			intent.putExtra("key_param3", m_nAlbumId); // album id
			intent.putExtra("key_param4", AlbumPreviewActivity.TYPE_FROM_UPLOAD);
			// key_size_id and key_databse_id are copied straight from this activity's own intent.
			intent.putExtra("key_size_id", getIntent().getIntExtra("key_size_id", -1));
			intent.putExtra("key_tidx", m_nTidx);
			intent.putExtra("key_databse_id", getIntent().getLongExtra("key_databse_id", -1));

			startActivity(intent);

			finish();
		}
	}

	/**
	 * Posts the full book layout as JSON once every file is uploaded, and stores the cart number,
	 * price, added page count and added price from the reply. A non-success rt or any exception
	 * only leads to an error toast.
	 */
	private class TaskPhotoBookDataSave extends AsyncTask<Void, Void, Void> {
		String m_strRep;
		boolean m_bIsFailProc = false;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				JSONObject postDataLv1 = new JSONObject();
				postDataLv1.put("privateKey", globalStat.getSessionKey());
				try {
					postDataLv1.put("versionName", com.cyrinix.lguplusprint.Utils.getAppVersionName(AlbumUploadProgressActivity.this));
					postDataLv1.put("versionCode", String.valueOf(com.cyrinix.lguplusprint.Utils.getAppVersionCode(AlbumUploadProgressActivity.this)));
				} catch (Exception ex) {
					SMLog.e("DEBUG", ex);
				}
				postDataLv1.put("BookNo", m_strBookNo);
				postDataLv1.put("size", m_strAlbumSize);
				postDataLv1.put("title", m_strAlbumName);
				postDataLv1.put("ordcnt", String.valueOf(m_nCount));
				// UserID is sent only for login type 1 and is otherwise an empty string, as Tidx
				// is when m_nTidx is 0.
				if (UtilsMe.getUserLoginType(AlbumUploadProgressActivity.this) == 1) {
					postDataLv1.put("UserID", UtilsMe.getUserID(AlbumUploadProgressActivity.this));
				} else {
					postDataLv1.put("UserID", "");
				}
				if (m_nTidx != 0) {
					postDataLv1.put("Tidx", String.valueOf(m_nTidx));
				} else {
					postDataLv1.put("Tidx", "");
				}
				JSONArray jsonArray = new JSONArray();

				for (int i = 0; i < arrPageList.size(); i++) {
					AlbumPageItem pageItem = arrPageList.get(i);
					JSONObject postDataLv2 = new JSONObject();

					// Page 0 is the cover and uses the cover size index; every other page uses the
					// theme index.
					if (i == 0) {
						postDataLv2.put("pageType", "cover");
						postDataLv2.put("CTIdx", String.valueOf(m_nCoverIdx));
					} else {
						postDataLv2.put("pageType", "page");
						postDataLv2.put("CTIdx", String.valueOf(m_nThemeIdx));
					}

					postDataLv2.put("pageNumber", String.valueOf(i));
					// TextFileName is sent either way; after a text upload it holds the server
					// file name written back by the upload task.
					if (pageItem.haveText()) {
						postDataLv2.put("haveText", "true");
						postDataLv2.put("TextFileName", pageItem.getTextFilePath());
					} else {
						postDataLv2.put("haveText", "false");
						postDataLv2.put("TextFileName", pageItem.getTextFilePath());
					}

					JSONArray imgArray = new JSONArray();
					for (int j = 0; j < pageItem.getArrImageSize(); j++) {
						AlbumImageItem imageItem = pageItem.getArrImage().get(j);
						JSONObject postDataLv3 = new JSONObject();
						postDataLv3.put("imgNumber", String.valueOf(imageItem.getId()));
						// Coordinates go through getRealValue; on the cover, X is first shifted by
						// the cover start X.
						if (i == 0) {
							postDataLv3.put("imgX", String.valueOf(getRealValue(imageItem.getX() - UtilsMe.getCoverStartX(AlbumUploadProgressActivity.this))));
						} else {
							postDataLv3.put("imgX", String.valueOf(getRealValue(imageItem.getX())));
						}
						postDataLv3.put("imgY", String.valueOf(getRealValue(imageItem.getY())));
						postDataLv3.put("imgWidth", String.valueOf(getRealValue(imageItem.getWidth())));
						postDataLv3.put("imgHeight", String.valueOf(getRealValue(imageItem.getHeight())));

						postDataLv3.put("trimX", String.valueOf(imageItem.getTrimX()));
						postDataLv3.put("trimY", String.valueOf(imageItem.getTrimY()));
						postDataLv3.put("trimWidth", String.valueOf(imageItem.getTrimWidth()));
						postDataLv3.put("trimHeight", String.valueOf(imageItem.getTrimHeight()));

						postDataLv3.put("rotate", String.valueOf(imageItem.getRotation()));

						// fileName and idx are the values the server returned when this image was
						// uploaded.
						postDataLv3.put("fileName", imageItem.getUploadFile());
						postDataLv3.put("idx", imageItem.getUploadIdx());

						imgArray.put(postDataLv3);
					}

					postDataLv2.put("imgInfo", imgArray);
					jsonArray.put(postDataLv2);
				}

				postDataLv1.put("bookInfo", jsonArray);

				// The reply must carry paramset.rt equal to success; a non-JSON reply or a missing
				// key throws and counts as failure.
				m_strRep = Utils.postHttpSSLWithJson(AlbumUploadProgressActivity.this, GlobalConst.URL_FLIP_BOOK_SAVE, postDataLv1.toString());
				JSONObject jsonRep = new JSONObject(m_strRep);

				JSONObject paramsetObject = jsonRep.getJSONObject("paramset");

				if (paramsetObject.getString("rt").equals("success")) {
					m_strCartNo = paramsetObject.getString("cartno");
					m_lPrice = paramsetObject.getLong("price");
					m_nAddPageCount = paramsetObject.getInt("addpage");
					m_lAddPrice = paramsetObject.getLong("addprice");
				} else
					m_bIsFailProc = true;
			} catch (Exception ex) {
				ex.printStackTrace();
				m_bIsFailProc = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (m_bIsFailProc) {
				Toast.makeText(AlbumUploadProgressActivity.this, "오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(AlbumUploadProgressActivity.this, "업로드 완료 하였습니다.", Toast.LENGTH_SHORT).show();
				// m_bComplete has to be true before procCancel so that it goes to the cart rather
				// than the preview.
				m_bComplete = true;
				procCancel();
			}
		}
	}

	/**
	 * Scales by 5.55555 and truncates: 100 gives 555.555, returned as 555.
	 */
	private int getRealValue(int value) {
		return (int) ((float) value * 5.55555);
	}

	/**
	 * Returns true at once for JPEG or PNG headers. Anything else is decoded and rewritten as a
	 * quality-100 JPEG in the cache folder, and the item's path is switched to it. Returns false
	 * if reading or writing throws.
	 */
	private boolean ConvertImageMimeType(AlbumImageItem item) {
		String strLoadPath = item.getPath();
		try {
			File imageFile = new File(strLoadPath);
			byte[] jpgHdr = new byte[4];

			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(imageFile));
			bis.read(jpgHdr, 0, 4);
			bis.close();

			// JPEG or PNG signatures are uploaded as they are; anything else is re-encoded as JPEG
			if (((jpgHdr[0] == (byte) 0xFF && jpgHdr[1] == (byte) 0xD8 && jpgHdr[2] == (byte) 0xFF)) || (jpgHdr[0] == (byte) 0x89 && jpgHdr[1] == 0x50 && jpgHdr[2] == 0x4E && jpgHdr[3] == 0x47)) {
				return true;
			} else {
				// The current time in milliseconds makes each temporary file name distinct.
				String strFilePath = String.format("%s/%s.jpg", GlobalConst.ALBUM_BUNHAL_CACHE_DIR, "temp" + System.currentTimeMillis());
				Bitmap bmp = CommonUtils.getBitmap(Uri.fromFile(new File(strLoadPath)), AlbumUploadProgressActivity.this);
				FileOutputStream fOut = new FileOutputStream(new File(strFilePath));
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.close();

				// From here on the upload and getUploadedSize read the JPEG copy.
				item.setPath(strFilePath);
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Uploads the item at pos in one slot: marks it started, posts it, writes the server's reply
	 * into arrPageList, and from onPostExecute chains to the next item or to the layout save.
	 */
	private class TaskOnePrintUpload extends AsyncTask<Void, Void, Void> {
		String m_strRep = "";
		boolean m_bIsFailProc = false;
		int type;
		int orderNum;
		int pos;
		List<NameValuePair> paramList;

		public TaskOnePrintUpload(int nType, int nOrder, int nStartIndex) {
			type = nType;
			orderNum = nOrder;
			pos = nStartIndex;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only a run starting at index 0 resets the status view; later items keep the progress
			// already shown.
			if (type == TYPE_UPLOAD_FIRST && pos == 0)
				InitStateView();
			paramList = new ArrayList<NameValuePair>();
			m_bIsFailProc = false;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Redraws the status area from the shared m_nUploadStatus and byte counters. It runs
		 * through publishProgress on each stream write and after each reply, and is called
		 * directly from onPostExecute after a failure.
		 */
		@Override
		protected void onProgressUpdate(Void... arg0) {
			super.onProgressUpdate(arg0);
			switch (m_nUploadStatus) {
			case UPLOAD_ERROR:
				findViewById(R.id.layoutDownloading).setVisibility(View.VISIBLE);
				findViewById(R.id.txtProgressText).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.txtProgressText)).setText("오류가 발생하였습니다.");
				break;
			case UPLOAD_READY:
				findViewById(R.id.layoutDownloading).setVisibility(View.INVISIBLE);
				findViewById(R.id.txtProgressText).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.txtProgressText)).setText("업로드 준비중입니다.");
				break;
			case UPLOAD_START:
				findViewById(R.id.layoutDownloading).setVisibility(View.VISIBLE);
				findViewById(R.id.txtProgressText).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.txtProgressText)).setText("사진을 업로드 중입니다. 잠시만 기다려 주세요.");
				// Percentage of all bytes: 500,000 written of 2,000,000 shows 25%.
				int nProgress = (int) (m_lUploadSize * 100 / m_lTotalSize);
				((ProgressBar) findViewById(R.id.progressBar)).setProgress(nProgress);
				((TextView) findViewById(R.id.txtPercent)).setText(String.format("%d%%", nProgress));
				break;
			case UPLOAD_FINISH:
				findViewById(R.id.layoutDownloading).setVisibility(View.INVISIBLE);
				findViewById(R.id.txtProgressText).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.txtProgressText)).setText("업로드 완료 하였습니다.");
				break;
			}

			TextView textProgress = (TextView) findViewById(R.id.txtProgressSize);
			textProgress.setText(Utils.formatSize(m_lTotalSize) + " / " + Utils.formatSize(m_lUploadSize));
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				AlbumImageItem item = arrImageList.get(pos);
				if (isCancelled())
					return null;

				// The overall status becomes UPLOAD_START on the first upload and again after an
				// error.
				if (m_nUploadStatus == UPLOAD_READY || m_nUploadStatus == UPLOAD_ERROR) {
					m_nUploadStatus = UPLOAD_START;
				}

				// An item that is already finished, as on a retry from index 0, ends the task
				// without failure, so onPostExecute just chains on.
				if (item.m_nUploadStatus == UPLOAD_FINISH)
					return null;

				// Marking the item started stops the item selectors from handing it to another
				// slot.
				item.m_nUploadStatus = UPLOAD_START;

				String strRealPath = "";

				paramList.clear();
				paramList.add(new BasicNameValuePair("PrivateKey", globalStat.getSessionKey()));
				// BookNo is left out until an upload has returned one.
				if (m_strBookNo != null)
					paramList.add(new BasicNameValuePair("BookNo", m_strBookNo));
				paramList.add(new BasicNameValuePair("ImgGB", item.imgGB));
				if (m_nTidx != 0)
					paramList.add(new BasicNameValuePair("Tidx", String.valueOf(m_nTidx)));

				try {
					paramList.add(new BasicNameValuePair("versionName", com.cyrinix.lguplusprint.Utils.getAppVersionName(AlbumUploadProgressActivity.this)));
					paramList.add(new BasicNameValuePair("versionCode", String.valueOf(com.cyrinix.lguplusprint.Utils.getAppVersionCode(AlbumUploadProgressActivity.this))));
				} catch (Exception ex) {
					SMLog.e("DEBUG", ex);
				}

				// Filtered images are sent from their filter path. Other items are first checked
				// and possibly re-encoded, then sent from the item path, which may have changed.
				if (item.isFilter()) {
					strRealPath = item.getFilterPath();
				} else {
					ConvertImageMimeType(item);
					strRealPath = item.getPath();

				}
				m_strRep = postHttpImg(GlobalConst.URL_FLIP_BOOK_UPLOAD, paramList, "FileName", strRealPath, pos);

				// A cancel during the post stops here without touching the item or the UI.
				if (isCancelled())
					return null;

				JSONObject jsonRep = new JSONObject(m_strRep);
				JSONObject paramsetObject = jsonRep.getJSONObject("paramset");

				// Each successful reply refreshes the book number, and the last fileinfo entry is
				// taken as this file's result.
				if (paramsetObject.getString("rt").equals("success")) {
					m_strBookNo = paramsetObject.getString("bookno");

					JSONObject jsonFile = null;
					try {
						JSONArray fileArray = paramsetObject.getJSONArray("fileinfo");
						jsonFile = fileArray.getJSONObject(fileArray.length() - 1);

						item.m_nUploadStatus = UPLOAD_FINISH;

						// Text results go into the page's text path and idx, image results into
						// the matching image item, both found by the page and image numbers set in
						// loadAlbum.
						if (item.imgGB.equals("T")) {
							arrPageList.get(item.m_nPageNum).setTextFilePath(jsonFile.getString("filename"));
							arrPageList.get(item.m_nPageNum).setTextUploadIdx(jsonFile.getString("idx"));
						} else {
							arrPageList.get(item.m_nPageNum).getArrImage().get(item.m_nImgNum).setUploadFile(jsonFile.getString("filename"));
							arrPageList.get(item.m_nPageNum).getArrImage().get(item.m_nImgNum).setUploadIdx(jsonFile.getString("idx"));
						}

						// The overall finish state is tied to the item at the last index; the save
						// still waits until every item is finished.
						if (pos == (m_nAlbumPhotoCnt - 1))
							m_nUploadStatus = UPLOAD_FINISH;
					} catch (Exception ex) {
						SMLog.e("DEBUG", ex);
						Log.e("error", String.valueOf(ex.getLocalizedMessage()));
					}
				} else {
					// A server-side failure marks both the item and the overall status as errors;
					// an exception in the outer try only sets m_bIsFailProc.
					item.m_nUploadStatus = UPLOAD_ERROR;
					m_nUploadStatus = UPLOAD_ERROR;
					m_bIsFailProc = true;
				}

				publishProgress();
			} catch (Exception ex) {
				SMLog.e("DEBUG", ex);
				Log.e("error", String.valueOf(ex.getLocalizedMessage()));
				m_bIsFailProc = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// This slot's flag is cleared before any check, so the logic below sees only the other
			// slots.
			if (orderNum == ORDER_FIRST)
				isRunFirst = false;
			else if (orderNum == ORDER_SECOND)
				isRunSecond = false;
			else if (orderNum == ORDER_THIRD)
				isRunThird = false;

			// Nothing more happens once this task or the whole screen has been cancelled.
			if (isCancelled() || m_bIsCanceled)
				return;
			if (m_bIsFailProc) {
				// The failed item becomes UPLOAD_ERROR, which makes it pending again, and the byte
				// counter drops back to the finished files before the view is redrawn.
				arrImageList.get(pos).m_nUploadStatus = UPLOAD_ERROR;
				m_lUploadSize = getUploadedSize();
				onProgressUpdate();
				// A normal task leaves the error display to a slot that is still running; the
				// first task always reports the error.
				if ((isRunFirst || isRunSecond || isRunThird) && type != TYPE_UPLOAD_FIRST)
					return;
				// Clearing the cart number after a failed first task makes the retry button
				// restart from index 0.
				if (type == TYPE_UPLOAD_FIRST) {
					m_strCartNo = null;
				}
				Toast.makeText(AlbumUploadProgressActivity.this, R.string.msg_err_network_problem, Toast.LENGTH_SHORT).show();
				tvBtnUpload.setText(R.string.btn_re_upload);
				m_bCancelByOther = true;
				((TextView) findViewById(R.id.txtProgressText)).setText("올리기중 오류가 발생하였습니다.");
			} else {
				// Only a task that finds no slot running and every item finished saves the layout.
				// Otherwise the chain goes on, through runTaskThree after the first task and in
				// the same slot after a normal one.
				if (!isRunFirst && !isRunSecond && !isRunThird && (getNotFinishedCount() == 0)) {
					TaskPhotoBookDataSave task = new TaskPhotoBookDataSave();
					task.execute();
				} else {
					if(type == TYPE_UPLOAD_FIRST)
						runTaskThree();	
					else
						runTaskNext(orderNum);
				}
			}
		}

		/**
		 * Sends each parameter as a text part and the file under strFieldName, with a 5 s connect
		 * and 10 s read timeout, and decodes the reply as EUC-KR. Any exception, including a
		 * cancel raised by the counting stream, is swallowed and returns an empty string, which
		 * the caller's JSON parse turns into a failure. The connection manager is shut down in
		 * every case.
		 */
		public String postHttpImg(String urlString, List<NameValuePair> params, String strFieldName, String strPath, int nPos) throws Exception {
			String rep = "";
			HttpClient httpClient = null;
			try {
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
				HttpConnectionParams.setSoTimeout(httpParameters, 10000);
				httpClient = new DefaultHttpClient(httpParameters);

				BasicHttpContext localContext = new BasicHttpContext();
				HttpPost httpPost = new HttpPost(urlString);

				ProgressBarListener listener = new ProgressBarListener(nPos);
				MultipartEntityWithProgressBar multipartContent = new MultipartEntityWithProgressBar(HttpMultipartMode.BROWSER_COMPATIBLE, listener, httpPost);
				for (int index = 0; index < params.size(); index++) {
					NameValuePair nvp = params.get(index);
					multipartContent.addPart(nvp.getName(), new StringBody(nvp.getValue()));
				}
				FileBody fileBody = new FileBody(new File(strPath));
				multipartContent.addPart(strFieldName, fileBody);

				httpPost.setEntity(multipartContent);

				HttpResponse response = httpClient.execute(httpPost, localContext);

				if (response != null) {
					InputStream stream = response.getEntity().getContent();
					rep = Utils.convertStreamToString(stream, "euc-kr");
					Log.d("log", "result = " + rep);
				}
			} catch (Exception e) {
				Log.v("myApp", "Some error came up");
			} finally {
				if (httpClient != null)
					httpClient.getConnectionManager().shutdown();
			}
			return rep;
		}

		/**
		 * Multipart entity whose writeTo wraps the target stream, so every byte of the body
		 * updates the shared counter and the progress display.
		 */
		public class MultipartEntityWithProgressBar extends MultipartEntity {
			private final ProgressBarListener listener;

			public MultipartEntityWithProgressBar(HttpMultipartMode mode, ProgressBarListener listener, HttpPost post) {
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

				public CountingOutputStream(final OutputStream out, final ProgressBarListener listener) {
					super(out);
					this.listener = listener;
					this.transferred = 0;
				}

				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					out.write(b, off, len);
					this.transferred += len;

					// Headers and text parts are counted along with the file. The clamp keeps
					// m_lUploadSize at or below m_lTotalSize, so the percentage stays at 100 or
					// less.
					m_lUploadSize = Math.min(m_lTotalSize, m_lUploadSize + len);
					this.listener.updateTransferred(this.transferred);

					// Checks the enclosing task's cancel flag after each write, so a cancel aborts
					// the body mid-transfer with an IOException.
					if (isCancelled())
						throw new IOException("Upload cancelled");
				}

				public void write(int b) throws IOException {
					out.write(b);
					this.transferred++;

					m_lUploadSize = Math.min(m_lTotalSize, m_lUploadSize + 1);
					this.listener.updateTransferred(this.transferred);

					if (isCancelled())
						throw new IOException("Upload cancelled");
				}
			}
		}

		/**
		 * Called after every write; it ignores the position and byte count and asks the task for a
		 * progress update, which reads the shared counters.
		 */
		public class ProgressBarListener {
			public ProgressBarListener(int nPos) {
			}

			public void updateTransferred(long transfered) {
				publishProgress();
			}
		}
	}
}

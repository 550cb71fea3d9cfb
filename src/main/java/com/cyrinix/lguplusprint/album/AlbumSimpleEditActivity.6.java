package com.cyrinix.lguplusprint.album;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import com.android.motu.tool.SMLog;
import com.google.gson.Gson;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.album.item.AlbumPageItem;
import com.cyrinix.lguplusprint.dialog.AlertDlg;
import com.cyrinix.lguplusprint.dialog.SaveboxDlg;
import com.cyrinix.lguplusprint.dialog.SaveboxDlgChoice;
import com.cyrinix.lguplusprint.info.SaveboxActivity;
import com.cyrinix.lguplusprint.utils.DatabaseHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumSimpleEditActivity extends BaseActivity implements View.OnClickListener {
	private GlobalStat.SelectPhotoBookInfo	curBookInfo;
	GlobalStat.SimpleBookInfo simpleBookInfo;

	private ArrayList<AlbumPageItem> arrayBook;
	private ArrayList<AlbumPageItem> arrayDeleteBook;
	private long mDatabaseId;
	private TextView tvAddPage;
	private TextView tvDelPage;

	private SaveboxDlg	mSaveboxDlg;
	private SaveboxDlgChoice	mSaveboxDlgChoice;

	@Override
	public void onClick(View v) {

		switch(v.getId()){
		case R.id.li_PhotoName:
		case R.id.tvBtnChangeName:
			showInputNameDialog();
			break;

		case R.id.btnTopRight: {
			// A value above -1 is treated as the position of a page still missing an image.
			final int m_nEmptyPage = getCheckEmptyImage();
			if (m_nEmptyPage > -1) {
				AlertDlg dlg = new AlertDlg(AlbumSimpleEditActivity.this, R.string.lbl_photobook_edit,
						R.string.notice_photobook_have_empty_page, R.string.btn_verify, -1, false);
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						AlertDlg alertDlg = (AlertDlg)dialog;
						// Only a confirmed dialog jumps to that empty page. Cancelling leaves the
						// user here without ordering.
						if (alertDlg.m_bResult) {
							selectedSubList(m_nEmptyPage, false);
						}
					}
				});
				dlg.show();
			} else {
				showOrderDlg();
			}
		}
			break;

		case R.id.btnSavebox:
			if (Build.VERSION.SDK_INT >= 11) {
				// From API 11 the pool executor lets this run alongside other tasks. Older
				// versions only have execute().
				new TaskSaveSimpleBook().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new TaskSaveSimpleBook().execute();
			}
			break;

		case R.id.imgBtnBack:
			onBackPressed();
			break;

		case R.id.tvAddPage:
			addPage();
			break;

		case R.id.tvDelPage:
			// Deletion is refused while the page count minus 8 is at or below the minimum. For
			// example, with a minimum of 20, a book of 28 pages gives 20 <= 20 and shows the
			// toast.
			if (arrayBook.size()-8 <= curBookInfo.getMinPage()) {
				Toast.makeText(this, "최소 페이지수 이하로는 삭제할 수 없습니다.", Toast.LENGTH_LONG).show();
				return;
			}

			AlertDialog.Builder alert = new AlertDialog.Builder(this, 3);
			alert.setMessage("페이지를 삭제하시겠습니까?")
					.setCancelable(false)
					.setPositiveButton("네", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							deletePage();
						}
					})
					.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			alert.create().show();

			break;
		}
	}


	private void editImage() {

	}


	private Bitmap imgRotate(Bitmap bitmap, int nDegree) {
		if (nDegree == 0 || bitmap == null) {
			return bitmap;
		}

		Matrix matrix = new Matrix();
		// The pivot is the bottom-right corner (width, height), not the centre.
		matrix.setRotate(nDegree, (float)bitmap.getWidth(), (float)bitmap.getHeight());
		Bitmap bitmapResult = null;

		try {
			bitmapResult = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return bitmap;
		}

		// createBitmap can hand back the same instance, so the source is recycled only when a new
		// bitmap was made. Callers must not touch the passed bitmap after this returns.
		if (bitmap != bitmapResult) {
			bitmap.recycle();
			bitmap = bitmapResult;
		}

		return bitmap;
	}

	private int getInitRotation(String path) {
		String strImgPath = path;
		if (strImgPath.contains("file://")) {
			strImgPath = strImgPath.substring(7);
		}

		ExifInterface exif;
		int orientation = ExifInterface.ORIENTATION_UNDEFINED;
		try {
			exif = new ExifInterface(strImgPath);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Only the three plain rotations map to degrees. Mirrored or transposed orientations give
		// 0.
		int rotatedAmount = 0;
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
			rotatedAmount = 90;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
			rotatedAmount = 180;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			rotatedAmount = 270;
		}

		return rotatedAmount;
	}

	private void loadAlbumFromDatabase() {
		// The database name and version must match the other helpers opening the same file (see
		// also the save task).
		DatabaseHelper dbHelper = new DatabaseHelper(this, "fdiplus_database", null, 3);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// If loading throws, arrayBook keeps whatever it held before.
			arrayBook = dbHelper.getPhotobookPageAndImage(db, curBookInfo.databaseId);
		} catch (Exception e) {
			SMLog.e("DEBUG", e);
		}
	}

	private class TaskSaveSimpleBook extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		boolean m_bIsFailed = false;

		public TaskSaveSimpleBook() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}

			m_dlgWait = new ProgressDialog(AlbumSimpleEditActivity.this, 3);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려 주세요…");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			try {
				Thread.sleep(100);
			} catch (Exception e) {

			}

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			String strFileName = String.format("%s/%s.png", GlobalConst.ALBUM_BUNHAL_SKIN, String.valueOf(curBookInfo.getAlbumId()));
			File savefile = new File(strFileName);
			if (savefile.exists()) {
				savefile.delete();
			}

			// The skin is rendered from page index 1, so the book needs at least two pages or
			// get() throws.
			AlbumPageItem pageItem = arrayBook.get(1);
			Bitmap bitmap = getImageBitmap(pageItem, 1, 3, false);
			if (bitmap != null) {
				Utils.saveBitmap2File(bitmap, strFileName, Bitmap.CompressFormat.PNG);
				bitmap.recycle();
			}
			// skinPath is set even when no bitmap was produced. The old file was already deleted
			// above, so the path may then name no file.
			curBookInfo.skinPath = strFileName;

			AlbumSimpleEditActivity	activity = AlbumSimpleEditActivity.this;
			DatabaseHelper dbHelper = new DatabaseHelper(AlbumSimpleEditActivity.this, "fdiplus_database", null, 3);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			long currTimeStamp = System.currentTimeMillis();
			Date mDate = new Date(currTimeStamp);
			// Gives a four-digit year and two-digit month and day joined by ". ".
			SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy. MM. dd");
			String strDate = mSimpleDateFormat.format(mDate);
			// An id of -1 means the book has not been stored yet. The main row goes in first, its
			// id is used for the product row, then pages are saved against the product id.
			if (mDatabaseId == -1) {
				try {
					curBookInfo.mainId = dbHelper.insertMain(db, 11, curBookInfo.getAlbumName(),
							strDate);
					// A failed main insert stops here, before any product or page rows are
					// written.
					if (curBookInfo.mainId == -1) {
						m_bIsFailed = true;
						return null;
					}

					mDatabaseId = dbHelper.insertPhotobookProduct(db, curBookInfo.mainId, curBookInfo);
					// After the first successful insert mDatabaseId holds the product id, so later
					// saves take the update branch.
					curBookInfo.databaseId = mDatabaseId;
					dbHelper.savePhotobookPage(db, curBookInfo.databaseId, arrayBook, arrayDeleteBook);
				} catch (Exception e) {
					SMLog.e("DEBUG", e);
					m_bIsFailed = true;
				}
			} else {
				try {
					// The update branch relies on mainId and databaseId already being set on
					// curBookInfo.
					dbHelper.updateMain(db, curBookInfo.mainId, 11, curBookInfo.getAlbumName(), strDate);
					dbHelper.updatePhotobookProduct(db, curBookInfo);
					dbHelper.savePhotobookPage(db, curBookInfo.databaseId, arrayBook, arrayDeleteBook);
				} catch (Exception e) {
					SMLog.e("DEBUG", e);
					m_bIsFailed = true;
				}
			}

			db.close();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;

			// On success the user chooses between continuing to order and going to the savebox.
			if (m_bIsFailed) {
				Toast.makeText(AlbumSimpleEditActivity.this, "오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
				System.gc();
			} else {
				showSaveboxDialogChoice();
			}
		}
	}

	private void showSaveboxDialog() {

		if (mSaveboxDlg == null) {
			mSaveboxDlg = new SaveboxDlg(AlbumSimpleEditActivity.this);
		}
		mSaveboxDlg.show();
		// The dialog instance is reused, so each call replaces the previous dismiss listener.
		mSaveboxDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mSaveboxDlg.goToSavebox) {
					Intent intent = new Intent(AlbumSimpleEditActivity.this, SaveboxActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	private void showSaveboxDialogChoice() {

		if (mSaveboxDlgChoice == null) {
			mSaveboxDlgChoice = new SaveboxDlgChoice(AlbumSimpleEditActivity.this);
		}

		mSaveboxDlgChoice.show();
		mSaveboxDlgChoice.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// 3: go on to ordering, 1: move to the savebox
				switch (mSaveboxDlgChoice.type) {
					case 3: {
						final int m_nEmptyPage = getCheckEmptyImage();
						if (m_nEmptyPage > -1) {
							AlertDlg dlg = new AlertDlg(AlbumSimpleEditActivity.this, R.string.lbl_photobook_edit,
									R.string.notice_photobook_have_empty_page, R.string.btn_verify, -1, false);
							dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									AlertDlg alertDlg = (AlertDlg)dialog;
									if (alertDlg.m_bResult) {
										selectedSubList(m_nEmptyPage, false);
									}
								}
							});
							dlg.show();
						} else {
							showOrderDlg();
						}

					}
					break;

					case 1: {
						Intent intent = new Intent(AlbumSimpleEditActivity.this, SaveboxActivity.class);
						startActivity(intent);
						finish();
					}
					break;
				}
			}
		});
	}

	private class TaskGetTemplate extends AsyncTask<Void, Void, Void> {
		GlobalStat globalStat = (GlobalStat)getApplication();
		boolean m_bIsFailed = false;
		ProgressDialog m_dlgWait;
		JSONArray jsonArrAddTemplateInfos = new JSONArray();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}

			m_dlgWait = new ProgressDialog(AlbumSimpleEditActivity.this, 3);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("템플릿정보를 불러오는중입니다. \n잠시만 기다려 주세요…");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// A null result makes the next getter throw. The outer catch turns that into
				// m_bIsFailed and the error toast.
				simpleBookInfo = globalStat.getSimpleBookInfoByPidx(curBookInfo.getPidx());

				SMLog.e("DEBUG", String.format("simpleBookInfo:%s", new Gson().toJson(simpleBookInfo)));

				JSONObject jsonObject;
				JSONArray	jsonArray	= new JSONArray();
				JSONArray	arrPosInfo;
				// This flag is raised before the template list is built, even if building later
				// fails.
				globalStat.setDesignTemplateHaveP_Epilog(true);

				// 앞표지************************************************************************************************************
				jsonObject = new JSONObject("{\"imgnum\":1}");
				jsonObject.put("sx", simpleBookInfo.getStartx());
				jsonObject.put("sy", simpleBookInfo.getStarty());
				jsonObject.put("ex", simpleBookInfo.getEndx());
				jsonObject.put("ey", simpleBookInfo.getEndy());

				arrPosInfo = new JSONArray();
				arrPosInfo.put(jsonObject);

				jsonObject = new JSONObject("{\"type\":\"cover\", \"code\":\"cover_000000003\", \"imgcnt\":1}");
				jsonObject.put("img", simpleBookInfo.getPrdimg1());
				jsonObject.put("imgback", simpleBookInfo.getPrdimg4());
				jsonObject.put("imgPath", simpleBookInfo.getPrdimg1());
				jsonObject.put("imgBackPath", simpleBookInfo.getPrdimg4());
				jsonObject.put("posinfo", arrPosInfo);
				jsonArray.put(jsonObject);

				// 프롤로그************************************************************************************************************
				jsonObject = new JSONObject("{\"imgnum\": 1, \"sx\": 56,\"sy\": 53, \"ex\" : 294, \"ey\": 246}");

				arrPosInfo = new JSONArray();
				arrPosInfo.put(jsonObject);

				jsonObject = new JSONObject("{\"type\":\"prol\", \"code\":\"prol_000000005\", \"imgcnt\":1}");
				jsonObject.put("img", simpleBookInfo.getPrologue());
				jsonObject.put("imgback", simpleBookInfo.getPrdimg2());
				jsonObject.put("imgPath", simpleBookInfo.getPrologue());
				jsonObject.put("imgBackPath", simpleBookInfo.getPrdimg3());
				jsonObject.put("posinfo", arrPosInfo);
				jsonArray.put(jsonObject);

				// 내지************************************************************************************************************
				jsonObject = new JSONObject("{\"imgnum\": 1, \"sx\": 40,\"sy\": 40, \"ex\" : 328, \"ey\": 308}");

				arrPosInfo = new JSONArray();
				arrPosInfo.put(jsonObject);

				jsonObject = new JSONObject("{\"type\":\"page\", \"code\":\"page_000000005\", \"imgcnt\":1}");
				jsonObject.put("img", simpleBookInfo.getPrdimg2());
				jsonObject.put("imgback", "");
				jsonObject.put("imgPath", simpleBookInfo.getPrdimg2());
				jsonObject.put("imgBackPath", "");
				jsonObject.put("posinfo", arrPosInfo);
				jsonArray.put(jsonObject);

				jsonObject = new JSONObject("{\"imgnum\": 1, \"sx\": 20,\"sy\": 40, \"ex\" : 308, \"ey\": 308}");

				arrPosInfo = new JSONArray();
				arrPosInfo.put(jsonObject);

				jsonObject = new JSONObject("{\"type\":\"page\", \"code\":\"page_000000005\", \"imgcnt\":1}");
				jsonObject.put("img", simpleBookInfo.getPrdimg3());
				jsonObject.put("imgback", "");
				jsonObject.put("imgPath", simpleBookInfo.getPrdimg3());
				jsonObject.put("imgBackPath", "");
				jsonObject.put("posinfo", arrPosInfo);
				jsonArray.put(jsonObject);

				// 에필로그************************************************************************************************************
				jsonObject = new JSONObject("{\"imgnum\": 1, \"sx\": 49,\"sy\": 31, \"ex\" : 297, \"ey\": 227}");

				arrPosInfo = new JSONArray();
				arrPosInfo.put(jsonObject);

				jsonObject = new JSONObject("{\"type\":\"epil\", \"code\":\"epil_000000005\", \"imgcnt\":1}");
				jsonObject.put("img", simpleBookInfo.getEpilogue());
				jsonObject.put("imgback", simpleBookInfo.getPrdimg2());
				jsonObject.put("imgPath", simpleBookInfo.getEpilogue());
				jsonObject.put("imgBackPath", simpleBookInfo.getPrdimg3());
				jsonObject.put("posinfo", arrPosInfo);
				jsonArray.put(jsonObject);

				// The stored list order is cover, prologue, two pages, epilogue.
				globalStat.setBunHalTemplateListInfo(jsonArray.toString());

				// Only "page" entries count, so this always yields 2 for the list built above.
				int nPageCount = 0;
				try {
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObject = jsonArray.getJSONObject(i);
						if (jsonObject.getString("type").equals("page")) {
							++nPageCount;
						}
					}
				} catch (JSONException e) {
					SMLog.e("DEBUG", e);
					e.printStackTrace();
				}
				globalStat.setBunhalTemplatePageCount(nPageCount);

				SMLog.e("DEBUG", String.format("jsonArrAddTemplateInfos:%s", new Gson().toJson(jsonArray)));
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
				e.printStackTrace();
				m_bIsFailed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;

			if (m_bIsFailed) {
				Toast.makeText(AlbumSimpleEditActivity.this, R.string.msg_template_err_request,Toast.LENGTH_SHORT).show();
			} else {
				procView();
			}
		}
	}
}

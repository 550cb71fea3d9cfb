package com.cyrinix.lguplusprint.album;

import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.album.item.AlbumPageItem;
import com.cyrinix.lguplusprint.ui.flicking.FancyCoverFlow;
import com.cyrinix.lguplusprint.utils.DatabaseHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumBunHalEditActivity extends BaseActivity implements
		View.OnClickListener{
	private GlobalStat globalStat;

	private FancyCoverFlow fancyCoverFlowMain;
	private RelativeLayout rePageFrame;
	
	private ArrayList<AlbumPageItem> albumPageItemList;

	private ArrayList<AlbumPageItem> albumPageItemDeleteList;
	private GlobalStat.SelectPhotoBookInfo curBookInfo;
	private long mDatabaseId;

/**
 * 변경된 페이지를 물리파일로 만드는 Task
 *
 */
private class TaskSaveChangedOnPageToFile extends
		AsyncTask<Void, Void, Void> {
	int pageNum;
	ProgressDialog m_dlgWait;
	boolean m_bIsFailed = false;

	public TaskSaveChangedOnPageToFile(int num) {
		pageNum = num;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (m_dlgWait != null) {
			m_dlgWait.dismiss();
		}

		m_dlgWait = new ProgressDialog(AlbumBunHalEditActivity.this,
				ProgressDialog.THEME_HOLO_LIGHT);
		m_dlgWait.setTitle("");
		m_dlgWait.setMessage("포토북 변경중입니다. \n잠시만 기다려 주세요…");
		m_dlgWait.setCancelable(false);
		m_dlgWait.show();

		try {
			Thread.sleep(100);
		} catch (Exception e) {
		}

		m_bIsFailed = false;
	}

	@Override
	protected Void doInBackground(Void... n) {
		try {
			
			// The page number goes into the base name, so spread 3 uses "mainLeft3" and
			// "mainRight3" and stays apart from other spreads.
			String strLeftName = UtilsMe.getBunHalPageImgPathWithTime("mainLeft" + String.valueOf(pageNum));
			String strRightName = UtilsMe.getBunHalPageImgPathWithTime("mainRight" + String.valueOf(pageNum));
			

			// Item list holds two items per spread: left at 2n, right at 2n+1. For pageNum 3 this
			// reads items 6 and 7, so the list must hold at least pageNum*2+2 items.
			AlbumPageItem pageLeft = albumPageItemList.get(pageNum * 2);
			AlbumPageItem pageRight = albumPageItemList.get(pageNum * 2 + 1);
			
			// Only halves flagged as changed are re-rendered; an unchanged half keeps its current
			// image path.
			if( pageLeft.isPageChange())
			{
				// The boolean selects the half: true renders the left side, false the right.
				Bitmap bmpLeft = getImageBitmap(pageLeft, pageNum, 2, true);
				if( bmpLeft!= null)
				{
					Utils.saveBitmap2File(bmpLeft, strLeftName, Bitmap.CompressFormat.PNG);
					bmpLeft.recycle();
				}
				
				pageLeft.setPageImgMPath(strLeftName);
				
			}
			if( pageRight.isPageChange())
			{
				Bitmap bmpRight = getImageBitmap(pageRight, pageNum, 2, false);
				if( bmpRight != null)
				{
					Utils.saveBitmap2File(bmpRight, strRightName, Bitmap.CompressFormat.PNG);
					bmpRight.recycle();
				}
				
				pageRight.setPageImgMPath(strRightName);
			}
			
		} catch (Exception e) {
			e.printStackTrace();

			m_bIsFailed = true;
		}catch( OutOfMemoryError e)
		{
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
			Toast.makeText(AlbumBunHalEditActivity.this, "변경중 오류가 발생하였습니다.",
					Toast.LENGTH_SHORT).show();
			return;
		}		
		
		// The adapter is refreshed only on success; on failure the items keep whatever paths were
		// set before the error.
		setAdapter(true);
	}
}

	/**
	 * 한 페이지(왼쪽/오른쪽)를 물리파일로 만들기
	 *
	 */

	private class TaskSaveOnePageToFile extends
			AsyncTask<Void, Void, Void> {
		int pageNum;
		ProgressDialog m_dlgWait;
		boolean m_bIsFailed = false;

		public TaskSaveOnePageToFile(int num) {
			pageNum = num;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}

			m_dlgWait = new ProgressDialog(AlbumBunHalEditActivity.this,
					ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... n) {

			try {

				// Unlike the changed-page task, these base names carry no page number, so every
				// spread rendered here reuses the same two names.
				String strLeftOri = UtilsMe
						.getBunHalPageImgPathWithTime("mainLeft");
				String strRightOri = UtilsMe
						.getBunHalPageImgPathWithTime("mainRight");

				// Existing files under these names are removed before the new bitmaps are written.
				File fileOri = new File(strLeftOri);
				if (fileOri.exists())
					fileOri.delete();

				fileOri = new File(strRightOri);
				if (fileOri.exists())
					fileOri.delete();

				AlbumPageItem pageLeft = albumPageItemList.get(pageNum * 2);
				AlbumPageItem pageRight = albumPageItemList.get(pageNum * 2
						+ 1);

				Bitmap bmpLeft = getImageBitmap(pageLeft, pageNum, 2, true);
				if (bmpLeft != null) {
					Utils.saveBitmap2File(bmpLeft, strLeftOri,
							Bitmap.CompressFormat.PNG);
					bmpLeft.recycle();
				}
				pageLeft.setPageImgMPath(strLeftOri);

				Bitmap bmp = getImageBitmap(pageRight, pageNum, 2, false);
				if (bmp != null) {
					Utils.saveBitmap2File(bmp, strRightOri, Bitmap.CompressFormat.PNG);
					bmp.recycle();
				}
				pageRight.setPageImgMPath(strRightOri);

			} catch (Exception e) {
				SMLog.e("DEBUG", e);
				e.printStackTrace();

				m_bIsFailed = true;
			} catch (OutOfMemoryError e) {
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
				Toast.makeText(AlbumBunHalEditActivity.this, "오류가 발생하였습니다.",
						Toast.LENGTH_SHORT).show();
				return;
			}
			
			

			setAdapter(true);
			// Selection is set after the adapter reset so the cover flow shows the spread just
			// rendered.
			fancyCoverFlowMain.setSelection(pageNum);
			rePageFrame.removeAllViews();
			
		}

	}

	/**
	 * 스킨 썸네일을 만들고 포토북을 db에 저장하는 Task
	 *
	 */
	private class TaskSaveDesignBook extends
			AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		boolean m_bIsFailed = false;

		public TaskSaveDesignBook() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}

			m_dlgWait = new ProgressDialog(AlbumBunHalEditActivity.this,
					ProgressDialog.THEME_HOLO_LIGHT);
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
		protected Void doInBackground(Void... n) {
			
			// 스킨 썸네일
			String strSkinThumbName = String.format("%s/%s.png", GlobalConst.ALBUM_BUNHAL_SKIN, String.valueOf(curBookInfo.getAlbumId()));
			
			File fileOri = new File(strSkinThumbName);
			if (fileOri.exists())
				fileOri.delete();

			// Item 1 is the right half of the first spread under the two-items-per-spread layout.
			AlbumPageItem pageRight = albumPageItemList.get(1);

			Bitmap bmp = getImageBitmap(pageRight, 1, 3, false);
			if (bmp != null) {
				Utils.saveBitmap2File(bmp, strSkinThumbName, Bitmap.CompressFormat.PNG);
				bmp.recycle();
			}
	
			curBookInfo.skinPath = strSkinThumbName;
			
			// 포토북 정보 db에 저장하기
			DatabaseHelper dbHelper = new DatabaseHelper(
					AlbumBunHalEditActivity.this, "fdiplus_database", null,
					3);
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			long curTime = System.currentTimeMillis();
			Date curDate = new Date(curTime);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy. MM. dd");
			String strTime = sdf.format(curDate);

			// -1 means the book has not been stored yet. Insert creates the main row, then the
			// product row, then the pages. Updates reuse the ids stored on curBookInfo.
			if (mDatabaseId == -1) {
				curBookInfo.mainId = dbHelper.insertMain(db,
						12, curBookInfo.getAlbumName(), strTime);
				// A failed main insert stops here, before any product or page row refers to it.
				if (curBookInfo.mainId == -1) {
					m_bIsFailed = true;

					return null;
				}

				mDatabaseId = dbHelper.insertPhotobookProduct(db,
						curBookInfo.mainId, curBookInfo);
				// mDatabaseId is kept, so a later save in this activity takes the update branch.
				curBookInfo.databaseId = mDatabaseId;
				
				dbHelper.savePhotobookPage(db,
						curBookInfo.databaseId, albumPageItemList,
						albumPageItemDeleteList);
			} else {
				dbHelper.updateMain(db, curBookInfo.mainId,
						12, curBookInfo.getAlbumName(),
						strTime);
				
				dbHelper.updatePhotobookProduct(db, curBookInfo);
				dbHelper.savePhotobookPage(db, curBookInfo.databaseId,
						albumPageItemList, albumPageItemDeleteList);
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

			if (m_bIsFailed) {
				Toast.makeText(AlbumBunHalEditActivity.this, "오류가 발생하였습니다.",
						Toast.LENGTH_SHORT).show();
				
				System.gc();	// 비트맵 해제 & 지우기

				return;
			}

			showSaveboxDialogChoice();
		
		}

	}
	
	/**
	 * 초기데이터 받아오는 Task
	 */
	private class TaskGetTemplate extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		String m_strRep;
		boolean m_bIsFailed = false;
		JSONArray jsonArrAddTemplateInfos = new JSONArray();
		/**
		 * Evaluated when the task object is constructed.
		 */
		GlobalStat globalStat = (GlobalStat) getApplication();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}

			m_dlgWait = new ProgressDialog(AlbumBunHalEditActivity.this,
					ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("템플릿정보를 불러오는중입니다. \n잠시만 기다려 주세요…");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("PIdx", String
					.valueOf(curBookInfo.getPidx())));
			m_paramList.add(new BasicNameValuePair("Code", curBookInfo
					.getCode()));

			try {
				m_paramList.add(new BasicNameValuePair("versionName", Utils
						.getAppVersionName(AlbumBunHalEditActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode", String
						.valueOf(Utils
								.getAppVersionCode(AlbumBunHalEditActivity.this))));
				m_paramList
						.add(new BasicNameValuePair("PrivateKey",
								((GlobalStat) (getApplication())).getSessionKey()));
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... n) {
			try {
				m_strRep = Utils.postHttpSSL_euckr(
						AlbumBunHalEditActivity.this,
						"https://api.photobook.example:7443/API2/DSBookTemplate.asp", m_paramList);
			} catch (Exception e) {
				e.printStackTrace();

				m_bIsFailed = true;
			}

			// If the request threw, m_strRep is null, parsing throws, and the failure flag stays
			// set through the catch below.
			try {
				JSONObject jsonTemplatePacket = new JSONObject(m_strRep)
						.getJSONObject("paramset");

				boolean bDownSuccess = false;

				String strRet = jsonTemplatePacket.getString("rt");
				if (strRet.equals("success")) {
					// Cleared before the scan and set again only if an "epil" template is present,
					// so an earlier true value does not persist.
					globalStat.setDesignTemplateHaveP_Epilog(false);

					JSONArray jsonTemplateList = jsonTemplatePacket
							.getJSONArray("template");
					for (int i = 0; i < jsonTemplateList.length(); i++) {
						JSONObject jsonAddTemplate = jsonTemplateList
								.getJSONObject(i);

						// The local name comes from the hash of the image URL, so a URL seen
						// before maps to an existing file and skips the download.
						String strOriThumbFileName = UtilsMe
								.getBunhalTemplateImgLocalPath(""
										+ jsonAddTemplate.getString("img")
												.hashCode());
						File fileThumb = new File(strOriThumbFileName);
						if (fileThumb.exists()) {
							bDownSuccess = true;
						} else {
							bDownSuccess = Utils
									.downloadImage_with_Get(jsonAddTemplate
											.getString("img"),
											strOriThumbFileName);

							if (bDownSuccess) {
								// 정규화 하기

								Bitmap bmp = Utils.zoomBitmapByWidth(
										Utils.getSafeDecodeBitmap(
												strOriThumbFileName, 256 * 2),
										Utils.getScreenWidth(AlbumBunHalEditActivity.this));
								Utils.saveBitmap2File(bmp,
										strOriThumbFileName, Bitmap.CompressFormat.PNG);
								bmp.recycle();
							}
						}

						// Stays empty for templates that are not covers.
						String strBackFileName = "";
						// 표지는 배경 이미지도 다운로드함
						if (jsonAddTemplate.getString("type").equals("cover")) {

							strBackFileName = UtilsMe
									.getBunhalTemplateImgLocalPath(""
											+ jsonAddTemplate.getString(
													"imgback").hashCode());

							File fileBack = new File(strBackFileName);
							if (fileBack.exists()) {
								// nothing
							} else {
								// 배경이미지 다운로드 (결과는 성공 여부에 반영하지 않음)
								if (Utils
										.downloadImage_with_Get(
												jsonAddTemplate
														.getString("imgback"),
												strBackFileName)) {
									// 정규화 하기
									Bitmap bmp = Utils.zoomBitmapByWidth(
											Utils.getSafeDecodeBitmap(
													strBackFileName, 256 * 2),
											Utils.getScreenWidth(AlbumBunHalEditActivity.this));
									Utils.saveBitmap2File(bmp,
											strBackFileName, Bitmap.CompressFormat.PNG);
									bmp.recycle();
								}
							}

						} else if (jsonAddTemplate.getString("type").equals(
								"epil")) {
							// 에필로그 템플릿 존재 표시
							globalStat.setDesignTemplateHaveP_Epilog(true);
						}

						// Any template without a usable thumbnail aborts the whole task. A failed
						// background download does not.
						if (bDownSuccess == false) {
							m_bIsFailed = true;
							return null;
						}

						jsonAddTemplate.put("imgPath", strOriThumbFileName);
						jsonAddTemplate.put("imgBackPath", strBackFileName);
						jsonArrAddTemplateInfos.put(jsonAddTemplate);
					}
				}
			} catch (Exception e) {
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
				Toast.makeText(AlbumBunHalEditActivity.this,	R.string.msg_template_err_request,
						Toast.LENGTH_SHORT).show();
				return;
			}

			// The list is stored only when every thumbnail succeeded.
			globalStat.setBunHalTemplateListInfo(jsonArrAddTemplateInfos.toString());
			
			// 사용 페이지 수 구하기
			int nPageCount = 0;
			try {
				for(int i=0;i<jsonArrAddTemplateInfos.length();i++)
				{
					if(jsonArrAddTemplateInfos.getJSONObject(i).getString("type").equals("page"))
						nPageCount++;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			globalStat.setBunhalTemplatePageCount(nPageCount);

			procView();			
		}
	}
	

}

package com.cyrinix.lguplusprint.album;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.CustomProgressDialog;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.album.item.AlbumImageItem;
import com.cyrinix.lguplusprint.album.item.AlbumPageItem;
import com.cyrinix.lguplusprint.dialog.PhotoBookAlertDlg;
import com.cyrinix.lguplusprint.ui.flicking.FancyCoverFlow;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumSimpleEditActivity extends BaseActivity implements View.OnClickListener {
	private ArrayList<AlbumPageItem> arrayBook = null;
	private FancyCoverFlow fancyCoverFlowMain;
	private GlobalStat.SelectPhotoBookInfo curBookInfo;
	private RelativeLayout rePageFrame;


	private class TaskSaveOnePageToFile extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		boolean m_bIsFailed = false;
		int pageNum = 0;

		public TaskSaveOnePageToFile(int pagenumber) {
			this.pageNum = pagenumber;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = new ProgressDialog(AlbumSimpleEditActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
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
		protected Void doInBackground(Void... params) {
			try {
				String strPageImgPathMainLeft = UtilsMe.getBunHalPageImgPathWithTime("mainLeft");
				String strPageImgPathMainRight = UtilsMe.getBunHalPageImgPathWithTime("mainRight");

				// Any earlier file at these paths is deleted first, so a spread whose bitmap comes
				// back null leaves no older image behind.
				File fileMainLeft = new File(strPageImgPathMainLeft);
				if (fileMainLeft.exists())
					fileMainLeft.delete();
				File fileMainRight = new File(strPageImgPathMainRight);
				if (fileMainRight.exists())
					fileMainRight.delete();

				Bitmap bitmapResultMainLeft = null;
				Bitmap bitmapResultMainRight = null;

				// Spread pageNum is held as two consecutive items, pageNum*2 on the left and
				// pageNum*2+1 on the right. For example, spread 3 uses items 6 and 7. A pageNum
				// past the end throws, which is caught below and reported as a failure.
				AlbumPageItem pageItem =  arrayBook.get(pageNum*2);
				AlbumPageItem pageItem2 =  arrayBook.get(pageNum*2+1);
				bitmapResultMainLeft = getImageBitmap(pageItem,pageNum, 2, true);
				if (bitmapResultMainLeft != null) {
					Utils.saveBitmap2File(bitmapResultMainLeft, strPageImgPathMainLeft, Bitmap.CompressFormat.PNG);
					 bitmapResultMainLeft.recycle();
				}
			    // The path is recorded whether or not a bitmap was written.
			    pageItem.setPageImgMPath(strPageImgPathMainLeft);
				pageItem = null;
				bitmapResultMainLeft = null;

				bitmapResultMainRight = getImageBitmap(pageItem2,pageNum, 2, false);
				if (bitmapResultMainRight != null) {
					Utils.saveBitmap2File(bitmapResultMainRight, strPageImgPathMainRight, Bitmap.CompressFormat.PNG);
					bitmapResultMainRight.recycle();
				}
				pageItem2.setPageImgMPath(strPageImgPathMainRight);

			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			} catch (OutOfMemoryError oome) {
				oome.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;

			if (m_bIsFailed) {
				Toast.makeText(AlbumSimpleEditActivity.this, "오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
			} else {
				// The adapter is rebuilt before selecting, so the cover flow lands back on the
				// spread just re-rendered.
				setAdapter(true);
				fancyCoverFlowMain.setSelection(pageNum);

				rePageFrame.removeAllViews();
			}
		}
	}

	private class TaskSavePageToFile extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		boolean m_bIsFailed;

		public TaskSavePageToFile() {
			this.m_bIsFailed = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = new CustomProgressDialog(AlbumSimpleEditActivity.this);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("포토북 로딩중입니다. \n잠시만 기다려 주세요…");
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
			try {
				// Integer division drops a trailing unpaired item, so a 9-item book renders 4
				// spreads and never touches item 8. An empty book runs no iterations.
				int pageCount = arrayBook.size()/2;
				for(int pageNum = 0;pageNum<pageCount;)
				{

					// The page number is part of the name so every spread gets its own left and
					// right file.
					String strPageImgPathMainLeft = UtilsMe.getBunHalPageImgPathWithTime("mainLeft"+String.valueOf(pageNum));
					String strPageImgPathMainRight = UtilsMe.getBunHalPageImgPathWithTime("mainRight"+String.valueOf(pageNum));

					AlbumPageItem pageItem =  arrayBook.get(pageNum*2);
					AlbumPageItem pageItem2 =  arrayBook.get(pageNum*2+1);

					Bitmap bitmapResultMainLeft = null;
					Bitmap bitmapResultMainRight = null;
					bitmapResultMainLeft = getImageBitmap(pageItem,pageNum, 2, true);
					if (bitmapResultMainLeft != null) {
						Utils.saveBitmap2File(bitmapResultMainLeft, strPageImgPathMainLeft, Bitmap.CompressFormat.PNG);
					    bitmapResultMainLeft.recycle();
					}

					pageItem.setPageImgMPath(strPageImgPathMainLeft);


					bitmapResultMainRight = getImageBitmap(pageItem2,pageNum, 2, false);
					if (bitmapResultMainRight != null) {
						Utils.saveBitmap2File(bitmapResultMainRight, strPageImgPathMainRight, Bitmap.CompressFormat.PNG);
						bitmapResultMainRight.recycle();
					}
					pageItem2.setPageImgMPath(strPageImgPathMainRight);
					pageNum++;
					// This is computed after the increment so the last spread reports exactly 100.
					// With 4 spreads the dialog shows 25, 50, 75, 100. The loop guard keeps
					// pageCount above zero here.
					final int addvalue = pageNum*100 / pageCount;
					// The dialog is a view, so it is updated on the UI thread, not from
					// doInBackground.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							m_dlgWait.setProgress(addvalue);
						}
					});

				}
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			} catch (OutOfMemoryError oome) {
				oome.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;

			if (m_bIsFailed) {
				Toast.makeText(AlbumSimpleEditActivity.this, "로딩중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
			} else {
				(new PhotoBookAlertDlg(AlbumSimpleEditActivity.this)).show();
				setAdapter(true);
			}
		}
	}

	private class TaskSaveBook extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		boolean m_bIsFailed;
		int m_nType;

		public TaskSaveBook(int type) {
			this.m_bIsFailed = false;
			m_nType = type; // 0:nothing 1:goPreview 2:goOrder
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null)
				m_dlgWait.dismiss();

			if (m_nType == 1 || m_nType == 2) {
				m_dlgWait = new ProgressDialog(AlbumSimpleEditActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
				m_dlgWait.setTitle("");
				m_dlgWait.setMessage("잠시만 기다려주세요..");
				m_dlgWait.setCancelable(false);
				m_dlgWait.show();
			} else {
				m_dlgWait = new ProgressDialog(AlbumSimpleEditActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
				m_dlgWait.setTitle("");
				m_dlgWait.setMessage("포토북을 저장하고 있습니다. \n잠시만 기다려 주세요…");
				m_dlgWait.setCancelable(false);
				m_dlgWait.show();
			}

			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				String strPageImgFile = String.format("%s/%s.png", GlobalConst.ALBUM_BUNHAL_SKIN,
														String.valueOf(curBookInfo.getAlbumId()));

				File fileCoverImg = new File(strPageImgFile);
				if (fileCoverImg.exists())
					fileCoverImg.delete();

				Bitmap bitmapResultCover = null;

				// The cover image is always taken from item 1 and written to the skin folder under
				// the album id, replacing any earlier one.
				AlbumPageItem pageItem =  arrayBook.get(1);
				bitmapResultCover = getImageBitmap(pageItem, 1, 3, false);
				if (bitmapResultCover != null) {
					Utils.saveBitmap2File(bitmapResultCover, strPageImgFile, Bitmap.CompressFormat.PNG);
					bitmapResultCover.recycle();
				}

				JSONObject jsonAlbum = new JSONObject();
				jsonAlbum.put("size", curBookInfo.getSize());
				jsonAlbum.put("price", curBookInfo.getPrice());
				jsonAlbum.put("addPrice", curBookInfo.getAddPrice());
				jsonAlbum.put("code", curBookInfo.getCode());
				jsonAlbum.put("albumName", curBookInfo.getAlbumName());
				jsonAlbum.put("albumId", curBookInfo.getAlbumId());
				jsonAlbum.put("width", curBookInfo.getWidth());
				jsonAlbum.put("height", curBookInfo.getHeight());
				jsonAlbum.put("minPage", curBookInfo.getMinPage());
				jsonAlbum.put("maxPage", curBookInfo.getMaxPage());
				jsonAlbum.put("addPage", curBookInfo.getAddPage());
				jsonAlbum.put("pIdx", curBookInfo.getPidx());
				jsonAlbum.put("glossary", curBookInfo.isGlossary());
				jsonAlbum.put("category", curBookInfo.getCategory());
				jsonAlbum.put("cover", curBookInfo.getCover());
				JSONArray jsonArrayBook = new JSONArray();

				for (int nPageNum=0; nPageNum < arrayBook.size(); nPageNum++) {
					AlbumPageItem pageItemSave =  arrayBook.get(nPageNum);
					JSONObject arrBook_item = new JSONObject();
					arrBook_item.put("pageType", pageItemSave.getPageType());
					arrBook_item.put("type", pageItemSave.getType());
					arrBook_item.put("code", pageItemSave.getCode());
					arrBook_item.put("imgPath", pageItemSave.getImgPath());
					arrBook_item.put("imgBackPath", pageItemSave.getImgBackPath());
					arrBook_item.put("img", pageItemSave.getImg());
					arrBook_item.put("imgback", pageItemSave.getImgBack());
					arrBook_item.put("imgcnt", pageItemSave.getPageImageList().size());
					arrBook_item.put("pageMPath", pageItemSave.getPageImgMPath());
					arrBook_item.put("pageSPath", pageItemSave.getPageImgSPath());
					JSONArray arrImg = new JSONArray();
					for (int k = 0; k < pageItemSave.getPageImageList().size(); k++) {
						AlbumImageItem imgItem = pageItemSave.getPageImageList().get(k);
						JSONObject arrImg_item = new JSONObject();
						arrImg_item.put("m_lLocalThumbId", imgItem.m_lLocalThumbId);
						// A null value would make org.json drop the key, so nulls are written as
						// empty strings and readers always find both keys.
						if (imgItem.m_strExternalId == null)
							arrImg_item.put("m_strExternalId", "");
						else
							arrImg_item.put("m_strExternalId", imgItem.m_strExternalId);
						arrImg_item.put("m_nPageIndex", imgItem.m_nPageIndex);
						if (imgItem.m_strLocalPath == null)
							arrImg_item.put("m_strLocalPath", "");
						else
							arrImg_item.put("m_strLocalPath", imgItem.m_strLocalPath);
						arrImg_item.put("pageType", imgItem.getPageType());
						arrImg_item.put("pageNum", imgItem.getPageNum());
						arrImg_item.put("posType", imgItem.getPosType());
						arrImg_item.put("haveImage", imgItem.haveImage());
						arrImg_item.put("imageNum", imgItem.getImageNum());
						arrImg_item.put("x", imgItem.getX());
						arrImg_item.put("y", imgItem.getY());
						arrImg_item.put("w", imgItem.getW());
						arrImg_item.put("h", imgItem.getH());
						arrImg_item.put("trimX", imgItem.getTrimX());
						arrImg_item.put("trimY", imgItem.getTrimY());
						arrImg_item.put("trimWidth", imgItem.getTrimWidth());
						arrImg_item.put("trimHeight", imgItem.getTrimHeight());
						arrImg_item.put("isTrimming", imgItem.isTrimming());
						arrImg_item.put("rotation", imgItem.getRotation());

						// The edge flag is stored as "Y" or "N", not as a JSON boolean.
						if (imgItem.haveEdge)
							arrImg_item.put("Border", "Y");
						else
							arrImg_item.put("Border", "N");


						arrImg.put(arrImg_item);
					}
					arrBook_item.put("arrImg", arrImg);
					jsonArrayBook.put(arrBook_item);
				}
				jsonAlbum.put("arrBook", jsonArrayBook);

				SharedPreferences pref = getSharedPreferences("imory", MODE_PRIVATE);
				String strSaveKey= "key_album_advance";
				// Category 200 books are kept in their own preference list, and all other
				// categories share the advance list.
				if (curBookInfo.getCategory() == 200)
					strSaveKey= "key_album_bunhal";
				// The "{}" default lets the first save start from an empty root object.
				String strAlbumList = pref.getString(strSaveKey, "{}");
				JSONObject jsonRoot = new JSONObject(strAlbumList);


				// A root without an "Albums" array gets a new array holding only this album.
				if (jsonRoot.isNull("Albums")) {
					JSONArray jsonAlbumArray = new JSONArray();
					jsonAlbumArray.put(jsonAlbum);
					jsonRoot.put("Albums", jsonAlbumArray);
				} else {

					// an album already saved under the same id only gets its pages replaced
					boolean bNewAdd = true;
					JSONArray jsonAlbumArray = jsonRoot.getJSONArray("Albums");
					JSONObject jsonAlbum_findFollowingAlbum=null;
					for (int i = 0; i < jsonAlbumArray.length(); i++) {
						JSONObject jsonAlbumTemp = jsonAlbumArray.getJSONObject(i);
						// Entries that have no albumId are skipped and can never be matched.
						if (jsonAlbumTemp.isNull("albumId"))
							continue;

						if (jsonAlbumTemp.getLong("albumId") == curBookInfo.getAlbumId()) {
							bNewAdd =false;
							jsonAlbum_findFollowingAlbum = jsonAlbumTemp;
							break;
						}
					}

					if (bNewAdd)
						jsonAlbumArray.put(jsonAlbum);
					else
					{
						// The size, price, cover and other fields of the stored album keep their
						// earlier values. Only the page list is taken from this save.
						jsonAlbum_findFollowingAlbum.put("arrBook", jsonArrayBook);

					}
				}

				SharedPreferences.Editor editor = pref.edit();
				editor.putString(strSaveKey, jsonRoot.toString());
				// This commit writes synchronously, which is acceptable here because it runs off
				// the UI thread.
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			} catch (OutOfMemoryError oome) {
				oome.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;

			if (m_bIsFailed) {
				Toast.makeText(AlbumSimpleEditActivity.this, "저장중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
				System.gc();
			} else {
				// A type other than 0, 1 or 2 shows the save dialog but does nothing after a
				// successful save.
				if (m_nType == 0) {
					Toast.makeText(AlbumSimpleEditActivity.this, "저장이 완료되었습니다. \n포토북 보관함에서 확인하실 수 있습니다.", Toast.LENGTH_SHORT)
							.show();

				} else if (m_nType == 1) {
					goPreview();
				} else if (m_nType == 2) {
					goToOrder();
				}
			}
		}
	}

	/**
	 * These are the view references for one cover flow cell, holding the effect overlay and the
	 * left and right halves of a spread.
	 */
	class SubHolder {
		RelativeLayout reFrame;
		ImageView ivEffect;
		RelativeLayout  reLeft;
		RelativeLayout reRight;
		ImageView ivLeft;
		ImageView ivRight;
		LinearLayout liImageFrame;
		TextView tvLeft;
		TextView tvRight;
	}

}

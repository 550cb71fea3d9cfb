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
import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.CustomProgressDialog;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.album.item.AlbumImageItem;
import com.cyrinix.lguplusprint.album.item.AlbumPageItem;
import com.cyrinix.lguplusprint.dialog.PhotoBookAlertDlg;

import java.io.File;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Edit screen for bunhal albums. The background tasks below write edited page images
 * and the book description to storage.
 */
public class AlbumBunHalEditActivity extends BaseActivity implements View.OnClickListener {

	/******************************************************
	 * Inner Class
	 ******************************************************/
	class SubHolder {
		RelativeLayout reFrame;
		LinearLayout liImageFrame;
		ImageView ivEffect;
		
		RelativeLayout reLeft;
		ImageView ivLeft;
		TextView tvLeft;
		
		RelativeLayout reRight;
		ImageView ivRight;
		TextView tvRight;
	}

	/******************************************************
	 * Private Fields
	 ******************************************************/
	private GlobalStat.SelectPhotoBookInfo curBookInfo = null;

	private ArrayList<AlbumPageItem> albumPageItemList = null;

	/******************************************************
	 * Private Classes
	 ******************************************************/
	private class TaskSaveChangedPageToFile extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait = null;
		boolean m_bIsFailed = false;

		@Override
    protected void onPreExecute() {
	      super.onPreExecute();
	      
	      if (m_dlgWait != null){
	    	  m_dlgWait.dismiss();
			}
	      m_dlgWait = new ProgressDialog(AlbumBunHalEditActivity.this, 3);
	      m_dlgWait.setTitle("");
	      m_dlgWait.setMessage("포토북 변경중입니다. \n잠시만 기다려 주세요…");
	      m_dlgWait.setCancelable(false);
	      m_dlgWait.show();
	      
	      try {
					Thread.sleep(100);
			} catch (Exception e) {}
	      m_bIsFailed = false;
    }

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// Pages are taken in pairs: items 2i and 2i+1 are the left and right halves of spread
			// i. With an odd count the last item is skipped, e.g. 7 items give 3 spreads and item
			// 6 is never rendered.
			int loop = albumPageItemList.size();
			loop = loop / 2;
			AlbumPageItem pageItem_l, pageItem_r;
			for(int i = 0; i < loop; ++i) {
				String savePath_l = UtilsMe.getBunHalPageImgPathWithTime("mainLeft"+String.valueOf(i));
				String savePath_r = UtilsMe.getBunHalPageImgPathWithTime("mainRight"+String.valueOf(i));

				pageItem_l = albumPageItemList.get(2 * i);
				pageItem_r = albumPageItemList.get((2 * i) + 1);
				// Only pages flagged as changed are rendered again. Unchanged pages keep the image
				// path they already have.
				if(pageItem_l.isPageChange()) {
					Bitmap bigBitmap_l = getImageBitmap(pageItem_l, i, 2, true);
					
					if (bigBitmap_l != null){
						Utils.saveBitmap2File(bigBitmap_l, savePath_l, Bitmap.CompressFormat.PNG);
						// Recycling right after the write frees the bitmap's pixel memory before
						// the next page is rendered. The bitmap must not be touched after this.
						bigBitmap_l.recycle();
					}
					// The new path is assigned even when no bitmap was produced, so the page
					// points at the freshly named path either way.
					pageItem_l.setPageImgMPath(savePath_l);
				}
				if(pageItem_r.isPageChange()) {
					Bitmap bigBitmap_r = getImageBitmap(pageItem_r, i, 2, false);
					
					if (bigBitmap_r != null){
						Utils.saveBitmap2File(bigBitmap_r, savePath_r, Bitmap.CompressFormat.PNG);
						bigBitmap_r.recycle();
					}
					pageItem_r.setPageImgMPath(savePath_r);
				}
			}
			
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
		
		if (m_dlgWait != null){
			m_dlgWait.dismiss();
		}
		m_dlgWait = null;
		
		// On failure the adapter is not refreshed, so the list keeps showing the previous page
		// images.
		if (m_bIsFailed){
			Toast.makeText(AlbumBunHalEditActivity.this, "변경중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		setAdapter(true);
  }

	}
	
	private class TaskSavePageToFile extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait = null;
		boolean m_bIsFailed = false;

		@Override
    protected void onPreExecute() {
	      super.onPreExecute();
	      
	      if (m_dlgWait != null){
	    	  m_dlgWait.dismiss();
			}
	      m_dlgWait = new CustomProgressDialog(AlbumBunHalEditActivity.this);
	      m_dlgWait.setTitle("");
	      m_dlgWait.setMessage("포토북 로딩중입니다. \n잠시만 기다려 주세요…");
	      m_dlgWait.setCancelable(false);
	      m_dlgWait.show();
	      
	      try {
					Thread.sleep(100);
			} catch (Exception e) {}
	      m_bIsFailed = false;
    }

	@Override
	protected Void doInBackground(Void... params) {
		try {
			int loop = albumPageItemList.size();
			loop = loop / 2;
			AlbumPageItem pageItem_l, pageItem_r;
			for(int i = 0; i < loop; ++i) {
				String savePath_l = UtilsMe.getBunHalPageImgPathWithTime("mainLeft"+String.valueOf(i));
				String savePath_r = UtilsMe.getBunHalPageImgPathWithTime("mainRight"+String.valueOf(i));

				pageItem_l = albumPageItemList.get(2 * i);
				pageItem_r = albumPageItemList.get((2 * i) + 1);
				
				Bitmap bigBitmap_l = getImageBitmap(pageItem_l, i, 2, true);
				
				if (bigBitmap_l != null){
					Utils.saveBitmap2File(bigBitmap_l, savePath_l, Bitmap.CompressFormat.PNG);
					bigBitmap_l.recycle();
				}
				pageItem_l.setPageImgMPath(savePath_l);
				
				Bitmap bigBitmap_r = getImageBitmap(pageItem_r, i, 2, false);
				
				if (bigBitmap_r != null){
					Utils.saveBitmap2File(bigBitmap_r, savePath_r, Bitmap.CompressFormat.PNG);
					bigBitmap_r.recycle();
				}
				pageItem_r.setPageImgMPath(savePath_r);
				
				// Progress
				final int nMaxProgress = loop;
				final int nProgress = (i + 1) * 100 / nMaxProgress;
				// The dialog belongs to the UI thread, so progress is posted there rather than set
				// from the background thread.
				runOnUiThread(new Runnable() {					
					@Override
					public void run(){
						m_dlgWait.setProgress(nProgress);
					}
				});
			}
			
		}  catch (Exception e) {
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
		
		if (m_dlgWait != null){
			m_dlgWait.dismiss();
		}
		m_dlgWait = null;
		
		if (m_bIsFailed){
			Toast.makeText(AlbumBunHalEditActivity.this, "로딩중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The alert is shown only after every page was written without error.
		new PhotoBookAlertDlg(AlbumBunHalEditActivity.this).show();
		setAdapter(true);
  }

	}
	
	private class TaskSaveBook extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait = null;
		boolean m_bIsFailed = false;
		int m_nType = 0;
		
		public TaskSaveBook(int p_nType){
			m_nType = p_nType;
		}

		@Override
    protected void onPreExecute() {
	      super.onPreExecute();
	      
	      if (m_dlgWait != null){
	    	  m_dlgWait.dismiss();
			}
	      
	      // Types 1 and 2 are saves before navigating elsewhere, so they show a shorter wait
	      // message.
	      if (m_nType == 1 || m_nType == 2){
	    	  m_dlgWait = new ProgressDialog(AlbumBunHalEditActivity.this, 3);
	    	  m_dlgWait.setTitle("");
	    	  m_dlgWait.setMessage("잠시만 기다려주세요..");
	    	  m_dlgWait.setCancelable(false);
	    	  m_dlgWait.show();
	      } else {
		      m_dlgWait = new ProgressDialog(AlbumBunHalEditActivity.this, 3);
		      m_dlgWait.setTitle("");
		      m_dlgWait.setMessage("포토북을 저장하고 있습니다. \n잠시만 기다려 주세요…");
		      m_dlgWait.setCancelable(false);
		      m_dlgWait.show();
	      }
	      
	      try {
					Thread.sleep(100);
			} catch (Exception e) {}
	      m_bIsFailed = false;
    }

	@Override
	protected Void doInBackground(Void... params) {
		try {
			AlbumPageItem pageItem;
			String folderPath = GlobalConst.ALBUM_BUNHAL_SKIN;
			String fileName = String.format("%s.png", String.valueOf(curBookInfo.getAlbumId()));
			String savePath_thumb = String.format("%s/%s", folderPath, fileName);

			// The old thumbnail is removed first, so no stale image is left when rendering returns
			// null.
			File file = new File(savePath_thumb);
			if(file.exists()) {
				file.delete();
			}
			
			// The thumbnail is rendered from the item at index 1, so the list must hold at least
			// two items. Otherwise get throws and the save is reported as failed.
			pageItem = albumPageItemList.get(1);
			
			Bitmap bigBitmap = getImageBitmap(pageItem, 1, 3, false);
			
			//캔버스의 비트맵을 파일로 저장
			if (bigBitmap != null){
				Utils.saveBitmap2File(bigBitmap, savePath_thumb, Bitmap.CompressFormat.PNG);
				bigBitmap.recycle();
			}

			//하나의 앨범 값을 관리하여 한번더 JSON 형식으로 만든다.
			JSONObject bookObj = new JSONObject();
			bookObj.put("size", curBookInfo.getSize());
			bookObj.put("price", curBookInfo.getPrice());
			bookObj.put("addPrice", curBookInfo.getAddPrice());
			bookObj.put("code", curBookInfo.getCode());
			bookObj.put("albumName", curBookInfo.getAlbumName());
			bookObj.put("albumId", curBookInfo.getAlbumId());
			bookObj.put("width", curBookInfo.getWidth());
			bookObj.put("height", curBookInfo.getHeight());
			bookObj.put("minPage", curBookInfo.getMinPage());
			bookObj.put("maxPage", curBookInfo.getMaxPage());
			bookObj.put("addPage", curBookInfo.getAddPage());
			bookObj.put("pIdx", curBookInfo.getPidx());
			bookObj.put("glossary", curBookInfo.isGlossary());
			bookObj.put("category", curBookInfo.getCategory());
			
			JSONArray arrBook = new JSONArray();
			for(int i = 0; i < albumPageItemList.size(); ++i) {
				pageItem = albumPageItemList.get(i);
				
				JSONObject bookObj_tmp = new JSONObject();
				
				bookObj_tmp.put("pageType", pageItem.getPageType());
				bookObj_tmp.put("type", pageItem.getType());
				bookObj_tmp.put("code", pageItem.getCode());
				bookObj_tmp.put("imgPath", pageItem.getImgPath());
				bookObj_tmp.put("imgBackPath", pageItem.getImgBackPath());
				
				bookObj_tmp.put("img", pageItem.getImg());
				bookObj_tmp.put("imgback", pageItem.getImgBack());
				bookObj_tmp.put("imgcnt", pageItem.getPageImageList().size());
				bookObj_tmp.put("pageMPath", pageItem.getPageImgMPath());
				bookObj_tmp.put("pageSPath", pageItem.getPageImgSPath());
				
				JSONArray arrImg = new JSONArray();
				for(int j = 0; j < pageItem.getPageImageList().size(); ++j) {
					AlbumImageItem imageItem = pageItem.getPageImageList().get(j);
					
					JSONObject img = new JSONObject();
					
					img.put("m_lLocalThumbId", imageItem.m_lLocalThumbId);
					// JSONObject.put with a null value removes the key. Writing "" keeps every
					// field present in the stored record.
					if(imageItem.m_strExternalId == null){
						img.put("m_strExternalId", "");
					} else {
						img.put("m_strExternalId", imageItem.m_strExternalId);
					}
					img.put("m_nPageIndex", imageItem.m_nPageIndex);
					if(imageItem.m_strLocalPath == null){
						img.put("m_strLocalPath", "");
					} else {
						img.put("m_strLocalPath", imageItem.m_strLocalPath);
					}
					if(imageItem.m_strFullPath == null){
						img.put("m_strFullPath", "");
					} else {
						img.put("m_strFullPath", imageItem.m_strFullPath);
					}
					
					img.put("pageType", imageItem.getPageType());
					img.put("pageNum", imageItem.getPageNum());
					img.put("posType", imageItem.getPosType());
					img.put("haveImage", imageItem.haveImage());
					img.put("imageNum", imageItem.getImageNum());
					img.put("x", imageItem.getX());
					img.put("y", imageItem.getY());
					img.put("w", imageItem.getW());
					img.put("h", imageItem.getH());
					img.put("trimX", imageItem.getTrimX());
					img.put("trimY", imageItem.getTrimY());
					img.put("trimWidth", imageItem.getTrimWidth());
					img.put("trimHeight", imageItem.getTrimHeight());
					img.put("isTrimming", imageItem.isTrimming());
					img.put("rotation", imageItem.getRotation());
					
					arrImg.put(img);
				}
				
				bookObj_tmp.put("arrImg", arrImg);
				
				arrBook.put(bookObj_tmp);
			}
			
			bookObj.put("arrBook", arrBook);
			
			// Add the book to the stored album list, or replace the pages of an existing entry
			SharedPreferences pref = getSharedPreferences("imory", 0);
			String key;
			if(curBookInfo.getCategory() == 200) {
				key = "key_album_bunhal";
			} else {
				key = "key_album_advance";
			}
			// The whole album list for this category lives as one JSON string under a single
			// preference key. "{}" covers the first save.
			JSONObject obj_pref = new JSONObject(pref.getString(key, "{}"));
			
			JSONArray arr = null;
			if(!obj_pref.isNull("Albums")) {
				arr = obj_pref.getJSONArray("Albums");
				boolean isNew = true;
				JSONObject obj_find = null;
				for(int i = 0; i < arr.length(); ++i) {
					JSONObject obj_tmp = arr.getJSONObject(i);
					
					// Entries without an albumId can never match and are left as they are.
					if(!obj_tmp.isNull("albumId")) {
						long albumId = obj_tmp.getLong("albumId");
						
						if(albumId == curBookInfo.getAlbumId()) {
							isNew = false;
							obj_find = obj_tmp;
							break;
						}
					}
				}
				
				if(isNew) {
					arr.put(bookObj);
				} else {
					// For an album that is already stored, only its pages are replaced. Size,
					// price, name and the other header fields keep the values from the first save.
					obj_find.put("arrBook", arrBook);
				}
			} else {
				arr = new JSONArray();
				arr.put(bookObj);
				obj_pref.put("Albums", arr);
			}
			
			String output = obj_pref.toString();

			// The preference is written only after the full JSON is built. A failure earlier
			// leaves the stored list unchanged, although the thumbnail file may already have been
			// rewritten.
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(key, output);
			editor.commit();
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
		
		if (m_dlgWait != null){
			m_dlgWait.dismiss();
		}
		m_dlgWait = null;
		
		if (m_bIsFailed){
			Toast.makeText(AlbumBunHalEditActivity.this, "저장중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
			// After a failure, which may be an OutOfMemoryError, a collection is requested to
			// reclaim bitmap memory.
			System.gc();
			return;
		}
		
		// m_nType 0 confirms the save, 1 opens the preview and 2 goes to ordering. Any other value
		// saves with no follow-up action.
		if (m_nType == 0){
			Toast.makeText(AlbumBunHalEditActivity.this, "저장이 완료되었습니다. \n포토북 보관함에서 확인하실 수 있습니다.", Toast.LENGTH_SHORT).show();
		} else if (m_nType == 1){
			goPreview();
		} else if (m_nType == 2){
			goToOrder();
		}
  }

	}

}

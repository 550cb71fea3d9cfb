package com.cyrinix.lguplusprint.album;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.View;
import android.widget.Toast;
import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.album.item.AlbumImageItem;
import com.cyrinix.lguplusprint.album.item.AlbumPageItem;
import com.cyrinix.lguplusprint.dialog.AlbumRenameDlg;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for editing a split-type photo album: it builds the page list, fits default trim
 * rectangles to each photo and adds or removes body pages in pairs.
 */
public class AlbumBunHalEditActivity extends BaseActivity implements View.OnClickListener {
	private GlobalStat globalStat;
	private GlobalStat.SelectPhotoBookInfo curBookInfo;
	private String m_strCoverName;

	int m_nTidx;
	private int m_nFromWhere;
	private int selectedMainPos;

	private ArrayList<AlbumPageItem> albumPageItemList;
	private ArrayList<AlbumPageItem> albumPageItemDeleteList;
	private DisplayImageOptions options;

	private void combinArray(){
		albumPageItemList.clear();

		int nPageCnt                        = 0;
		int nTotalCnt                       = 0;
		boolean bOnlyAlter                  = false;

		// The fixed pages (covers, end papers, prolog and epilog) are counted on top of the
		// minimum page count plus the pages added so far.
		nPageCnt=globalStat.getBunhalSelectBookInfo().getMinPage();
		bOnlyAlter = globalStat.getDesignTemplateHaveP_Epilog();

		// With prolog and epilog there are 8 fixed slots: types 6, 1, 8 and 2 at the front, then
		// 4, 9, 5 and 7 at the back. Without them there are 4: types 6 and 1 at the front, then 5
		// and 7 at the back.
		if(bOnlyAlter){
			nTotalCnt = 8 + nPageCnt + curBookInfo.getAddPage() ; //앨범커버,면지, 추가=일반템플릿 페이지수, 빈페이지(marginAdjast때문에필요), 뒷면지, 앨범커버
		}
		else{
			nTotalCnt = 4 + nPageCnt + curBookInfo.getAddPage() ; //앨범커버,면지, 추가=일반템플릿 페이지수, 빈페이지(marginAdjast때문에필요), 뒷면지, 앨범커버
		}

		int nTpl=globalStat.getBunhalTemplatePageList().size();
		// An odd trailing template is dropped so that cycling by page index repeats whole pairs.
		// For example, 5 templates become 4, and body page i=9 uses template (9-4)%4 = 1.
		if(nTpl%2==1) nTpl--;

		for(int i=0; i< nTotalCnt; i++){
			AlbumPageItem item = new AlbumPageItem();

			if(globalStat.getDesignTemplateHaveP_Epilog()){
				if(i==0){
					item.setPageType(6);
					albumPageItemList.add(item);
				}
				else if(i==1){
					item.setTemplateInfo(globalStat.getBunhalTemplateInfo("cover"));
					item.setPageImageInfo(getImageArray(1, 1000));
					item.setPageType(1);
					albumPageItemList.add(item);
				}
				else if(i==2){
					item.setPageType(8);
					albumPageItemList.add(item);
				}
				else if(i==3){
					item.setTemplateInfo(globalStat.getBunhalTemplateInfo("prol"));
					item.setPageImageInfo(getImageArray(2, 1100));
					item.setPageType(2);
					albumPageItemList.add(item);
				}
				else if(i==nTotalCnt-3-1){
					item.setTemplateInfo(globalStat.getBunhalTemplateInfo("epil"));
					item.setPageImageInfo(getImageArray(4, 1200));
					item.setPageType(4);
					albumPageItemList.add(item);
				}
				else if(i==nTotalCnt-2-1){
					item.setPageType(9);
					albumPageItemList.add(item);
				}
				else if(i==nTotalCnt-1-1){
					item.setTemplateInfo(globalStat.getBunhalTemplateInfo("cover"));
					item.getPageImageList().clear();//cover이미지없음
					item.setPageType(5);
					albumPageItemList.add(item);
				}
				else if(i==nTotalCnt+0-1){
					item.setPageType(7);
					albumPageItemList.add(item);
				}
				else{
					// Body page numbers start at 0 after the 4 leading slots. The same number
					// selects both the template and the images.
					item.setTemplateInfo(globalStat.getBunhalTemplatePageInfo((i - 4)%nTpl));
					ArrayList<AlbumContents.BookPageImageInfo> arrImageInfo = getImageArray(3, (i - 4));
					item.setPageImageInfo(arrImageInfo);
					item.setPageType(3);
					// Body pages with no image are not added, so the list can be shorter than
					// nTotalCnt.
					if(arrImageInfo.size() > 0)
						albumPageItemList.add(item);
				}
			}
			else{
				if(i==0){
					item.setPageType(6);
					albumPageItemList.add(item);
				}
				else if(i==1){
					item.setTemplateInfo(globalStat.getBunhalTemplateInfo("cover"));
					item.setPageImageInfo(getImageArray(1, 1000));
					item.setPageType(1);
					albumPageItemList.add(item);
				}
				else if(i==nTotalCnt-1-1){
					item.setTemplateInfo(globalStat.getBunhalTemplateInfo("cover"));
					item.getPageImageList().clear();//cover이미지없음
					item.setPageType(5);
					albumPageItemList.add(item);
				}
				else if(i==nTotalCnt+0-1){
					item.setPageType(7);
					albumPageItemList.add(item);
				}
				else{
					// Without prolog and epilog, body pages start right after the 2 leading slots.
					item.setTemplateInfo(globalStat.getBunhalTemplatePageInfo((i - 2)%nTpl));
					item.setPageImageInfo(getImageArray(3, (i - 2)));
					item.setPageType(3);
					albumPageItemList.add(item);
				}
			}
		}
	}

	/**
	 * Every extension gets the image centre. For example, 4000x3000 gives (2000,1500).
	 */
	private Point getTrimRectCenterPoint(String strImgPath, int nWidth, int nHeight){
		int nPos    = strImgPath.lastIndexOf('.');
		String ext = "";
		if(nPos>-1) ext = strImgPath.substring(nPos+1);

		if(!ext.equalsIgnoreCase("jpg") && !ext.equalsIgnoreCase("jpeg"))
			return new Point(nWidth/2, nHeight/2);

		return new Point(nWidth/2, nHeight/2);
	}

	private void setRectToPageImage(int pageNum, int imageNum){
		AlbumImageItem info = (AlbumImageItem) albumPageItemList.get(pageNum).getPageImageList().get(imageNum);
		String fileName = info.getPath();

		int width,height;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the dimensions are read, so no pixel memory is allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName, options);
		width = options.outWidth;
		height = options.outHeight;

		// An image the user has already trimmed keeps its rotation. Otherwise the EXIF rotation is
		// applied, and 90 or 270 swaps the sides so the crop matches the image as displayed.
		if(!info.isTrimming()) {
			info.setRotation(Utils.GetExifOrientation(fileName));
			if(info.getRotation() == 90 || info.getRotation() == 270){
				int w = width;
				width = height;
				height = w;
			}
		}

		Point ptCenterTrim = getTrimRectCenterPoint(fileName, width, height);
		int trim_x = ptCenterTrim.x;
		int trim_y = ptCenterTrim.y;

		int layout_width = info.getWidth();
		int layout_height = info.getHeight();

		int trim_width;
		int trim_height;
		// If the slot is relatively taller than the photo, the crop keeps the full height and
		// narrows the width. Otherwise it keeps the full width and cuts the height. Either way the
		// centre is clamped so the crop stays inside the image.
		if((float)layout_height / layout_width > (float)height / width){
			// For example, a 4000x3000 photo in a 300x400 slot: 400/300 > 3000/4000, so trim_width
			// = 0.75*3000 = 2250, the half is 1125, and the centre 2000 gives trim_x = 875, trim_y
			// = 0.
			trim_width = (int)((float)layout_width/layout_height * height);
			trim_height = height;

			int trim_x_half = trim_width / 2;
			if(trim_x < trim_x_half)
				trim_x = trim_x_half;
			else if(trim_x > width - trim_x_half)
				trim_x = width - trim_x_half;

			trim_x = trim_x - trim_x_half;
			trim_y = 0;
		}
		else{
			// For example, a 4000x3000 photo in a 400x200 slot: trim_height = 0.5*4000 = 2000, the
			// half is 1000, and the centre 1500 gives trim_y = 500, trim_x = 0.
			trim_height = (int)((float)layout_height/layout_width * width);
			trim_width = width;

			int trim_y_half = trim_height / 2;
			if(trim_y < trim_y_half)
				trim_y = trim_y_half;
			else if(trim_y > height - trim_y_half)
				trim_y = height - trim_y_half;

			trim_y = trim_y - trim_y_half;
			trim_x = 0;

			height = trim_height;
		}

		info.trimX = trim_x;
		info.trimY = trim_y;
		info.trimWidth = trim_width;
		info.trimHeight = trim_height;
	}

	private void setRectToAllImage(){
		for(int nIdx=0; nIdx<albumPageItemList.size(); nIdx++){
			AlbumPageItem pageItemList = albumPageItemList.get(nIdx);
			for(int nIdx2=0; nIdx2<pageItemList.getPageImageList().size(); nIdx2++){
				AlbumImageItem info = (AlbumImageItem) pageItemList.getPageImageList().get(nIdx2);
				if(info.haveImage()) {
					String fileName;
					// an image without a path gets an empty local path and no trim rect
					if(info.getPath() == null) {
						info.setLocalPath("");
						continue;
					}
					fileName = info.getPath();

					int width,height;
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(fileName, options);
					width = options.outWidth;
					height = options.outHeight;

					// A trimmed image keeps its rotation here, but its trim rectangle is still
					// reset to the centred fit below.
					if(!info.isTrimming()) {
						info.setRotation(Utils.GetExifOrientation(fileName));
						if(info.getRotation() == 90 || info.getRotation() == 270){
							int w = width;
							width = height;
							height = w;
						}
					}

					Point ptCenterTrim = getTrimRectCenterPoint(fileName, width, height);
					int trim_x = ptCenterTrim.x;
					int trim_y = ptCenterTrim.y;

					int layout_width = info.getWidth();
					int layout_height = info.getHeight();

					int trim_width;
					int trim_height;
					if((float)layout_height / layout_width > (float)height / width){
						trim_width = (int)((float)layout_width/layout_height * height);
						trim_height = height;

						int trim_x_half = trim_width / 2;
						if(trim_x < trim_x_half)
							trim_x = trim_x_half;
						else if(trim_x > width - trim_x_half)
							trim_x = width - trim_x_half;

						trim_x = trim_x - trim_x_half;
						trim_y = 0;
					}
					else{
						trim_height = (int)((float)layout_height/layout_width * width);
						trim_width = width;

						int trim_y_half = trim_height / 2;
						if(trim_y < trim_y_half)
							trim_y = trim_y_half;
						else if(trim_y > height - trim_y_half)
							trim_y = height - trim_y_half;

						trim_y = trim_y - trim_y_half;
						trim_x = 0;

						height = trim_height;
					}

					info.trimX = trim_x;
					info.trimY = trim_y;
					info.trimWidth = trim_width;
					info.trimHeight = trim_height;
				}
			}
		}
	}

	private void setRectToAllImageInPage(int pageNum){
		for(int nIdx2=0; nIdx2<albumPageItemList.get(pageNum).getPageImageList().size(); nIdx2++){
			AlbumImageItem info = (AlbumImageItem) albumPageItemList.get(pageNum).getPageImageList().get(nIdx2);
			// Only untrimmed images are refitted, so trims the user has made on this page are
			// kept.
			if(info.haveImage() && !info.isTrimming()){
				String fileName = info.getPath();

				int width,height;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(fileName, options);
				width = options.outWidth;
				height = options.outHeight;

				if(fileName != null)
					info.setRotation(Utils.GetExifOrientation(fileName));

				if(info.getRotation() == 90 || info.getRotation() == 270){
					int w = width;
					width = height;
					height = w;
				}

				Point ptCenterTrim = getTrimRectCenterPoint(fileName, width, height);
				int trim_x = ptCenterTrim.x;
				int trim_y = ptCenterTrim.y;

				int layout_width = info.getWidth();
				int layout_height = info.getHeight();

				int trim_width;
				int trim_height;
				if((float)layout_height / layout_width > (float)height / width){
					trim_width = (int)((float)layout_width/layout_height * height);
					trim_height = height;

					int trim_x_half = trim_width / 2;
					if(trim_x < trim_x_half)
						trim_x = trim_x_half;
					else if(trim_x > width - trim_x_half)
						trim_x = width - trim_x_half;

					trim_x = trim_x - trim_x_half;
					trim_y = 0;
				}
				else{
					trim_height = (int)((float)layout_height/layout_width * width);
					trim_width = width;

					int trim_y_half = trim_height / 2;
					if(trim_y < trim_y_half)
						trim_y = trim_y_half;
					else if(trim_y > height - trim_y_half)
						trim_y = height - trim_y_half;

					trim_y = trim_y - trim_y_half;
					trim_x = 0;

					height = trim_height;
				}

				info.trimX = trim_x;
				info.trimY = trim_y;
				info.trimWidth = trim_width;
				info.trimHeight = trim_height;
			}
		}
	}

	private void loadAlbum(){
		albumPageItemList.clear();
		SharedPreferences pref = getSharedPreferences("imory", 0);
		JSONArray arr;
		JSONObject object;
		try{
			String key;
			// Category 200 albums are stored under a separate preference key from other albums.
			if(curBookInfo.getCategory() == 200){
				key = "key_album_bunhal";
			}
			else
				key = "key_album_advance";

			// A missing key yields "{}", and then reading "Albums" throws. The exception is caught
			// below and the page list stays empty.
			JSONObject jsonAlbum = new JSONObject(pref.getString(key, "{}"));
			JSONArray otherArr = jsonAlbum.getJSONArray("Albums");
			for(int i=0; i<otherArr.length(); i++){
				object = otherArr.getJSONObject(i);
				if(!object.isNull("albumId")){
					// Only the album matching the selected album id is loaded. The loop stops at
					// the first match.
					if(object.getLong("albumId") == globalStat.getBunhalSelectBookInfo().getAlbumId()){
						arr = (JSONArray) object.get("arrBook");
						for(int nIdx=0; nIdx<arr.length(); nIdx++){
							AlbumPageItem item = new AlbumPageItem(((JSONObject) arr.get(nIdx)));

							albumPageItemList.add(item);
						}
						break;
					}
				}

				m_strCoverName=object.getString("cover");
			}

		}catch(Exception e){
			SMLog.e("DEBUG", e);
			e.printStackTrace();
		}
	}

	public ArrayList<AlbumContents.BookPageImageInfo> getImageArray(int nSecType, int nPageNum) {
		ArrayList<AlbumContents.BookPageImageInfo> arrReturn = new ArrayList<AlbumContents.BookPageImageInfo>();
		// Cover, prolog and epilog return every image of their type and ignore nPageNum. Only body
		// pages are filtered by page number.
		if(nSecType == 1){  //type cover
			for(int i=0; i<AlbumContents.arrBunHalFiles.size(); i++){
				if(AlbumContents.arrBunHalFiles.get(i).getPageType() == 1 && AlbumContents.arrBunHalFiles.get(i).haveImage)
					arrReturn.add(AlbumContents.arrBunHalFiles.get(i));
			}
		}
		else if(nSecType == 2){ //type prolog
			for(int i=0; i<AlbumContents.arrBunHalFiles.size(); i++){
				if(AlbumContents.arrBunHalFiles.get(i).getPageType() == 2 && AlbumContents.arrBunHalFiles.get(i).haveImage)
					arrReturn.add(AlbumContents.arrBunHalFiles.get(i));
			}
		}
		else if(nSecType == 4){ //type epilog
			for(int i=0; i<AlbumContents.arrBunHalFiles.size(); i++){
				if(AlbumContents.arrBunHalFiles.get(i).getPageType() == 4 && AlbumContents.arrBunHalFiles.get(i).haveImage)
					arrReturn.add(AlbumContents.arrBunHalFiles.get(i));
			}
		}
		else{
			for(int i=0; i<AlbumContents.arrBunHalFiles.size(); i++){
				if(AlbumContents.arrBunHalFiles.get(i).getPageType() == 3 && AlbumContents.arrBunHalFiles.get(i).getPageNum() == nPageNum){
					if(AlbumContents.arrBunHalFiles.get(i).haveImage){
						arrReturn.add(AlbumContents.arrBunHalFiles.get(i));
					}
				}
			}
		}
		return arrReturn;
	}

	private void goPreview(){
		Intent myIntent = new Intent(this, AlbumBunHalPreviewActivity.class);
		startActivity(myIntent);
		finish();
	}

	/**
	 * This activity is finished after starting the next screen, so Back does not return to the
	 * editor.
	 */
	private void goToOrder(){
		Intent myIntent = new Intent(this, AlbumBunHalUploadProgressActivity.class);
		myIntent.putExtra("key_tidx", m_nTidx);
		myIntent.putExtra("key_size_id",curBookInfo.getSize());
		myIntent.putExtra("key_count",1);
		myIntent.putExtra("key_cover_name",curBookInfo.getCover());
		myIntent.putExtra("key_from_where", m_nFromWhere);

		startActivity(myIntent);
		finish();
	}

	private void showInputNameDialog(){
		AlbumRenameDlg dlg=new AlbumRenameDlg(this, curBookInfo.getAlbumName());
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				AlbumRenameDlg obj=(AlbumRenameDlg)dialogInterface;
				if(obj.m_bResult){
					// If the book info was cleared while the dialog was open, it is taken again
					// from the global state before renaming.
					if(curBookInfo==null) {
						curBookInfo = globalStat.getBunhalSelectBookInfo();
					}
					curBookInfo.setAlbumName(obj.m_strNewName);

					globalStat.setBunhalSelectBookInfo(curBookInfo);

					setAlbumName();
				}
			}
		});
		dlg.show();
	}

	private void addPage(){
		int nCnt                              = globalStat.getBunhalTemplatePageCount();
		int nRand;

		// Pages are added as a pair of consecutive templates, so at least two are needed.
		if(nCnt<2) return;

		// 8 is the number of fixed non-body entries, so the remainder is the number of body pages.
		int nBookCnt                     =albumPageItemList.size()-8;//앞앞=2, 표지=1, 면지=1, 내지수, 빈페이지=0, 표지=1, 뒤면지=1, 뒤뒤면지=2
		int nLayoutCnt                          = nCnt - 2;
		// nRand ranges over 0..nCnt-2, so nRand+1 is at most nCnt-1 and stays in range.
		nRand=randBetween(0, nLayoutCnt);

		if(nBookCnt+1>=curBookInfo.getMaxPage()){
			Toast.makeText(this, String.format("최대 %s페이지 이상 추가하실 수 없습니다.", String.valueOf(curBookInfo.getMaxPage())), Toast.LENGTH_SHORT).show();
			return;
		}

		AlbumPageItem item=new AlbumPageItem();
		item.setTemplateInfo(globalStat.getBunhalTemplatePageInfo(nRand));
		item.setPageType(3);
		AlbumPageItem item2=new AlbumPageItem();
		item2.setTemplateInfo(globalStat.getBunhalTemplatePageInfo(nRand+1));
		item2.setPageType(3);

		//중간에 추가
		albumPageItemList.add((selectedMainPos+1)*2, item);
		albumPageItemList.add((selectedMainPos+1)*2+1, item2);

		curBookInfo.setAddPage(curBookInfo.getAddPage()+2);
		globalStat.m_strBunhalSelectPhotoBookInfo=null;
		globalStat.setBunhalSelectBookInfo(curBookInfo);

		setRectToAllImageInPage((selectedMainPos+1)*2);
		setRectToAllImageInPage((selectedMainPos+1)*2+1);

		int nImageCnt=0;
		// Counts the image slots before the insertion point, so the placeholders land in the
		// matching place in the flat file list.
		for(int i=0; i<(selectedMainPos+1)*2; i++){//현재 페이지위치를 넘긴다.
			nImageCnt+=albumPageItemList.get(i).getImgCnt();
		}

		// Empty placeholders keep arrBunHalFiles aligned with the page slots. They are marked as
		// having no image.
		for(int i=0; i<item.getImgCnt()+item2.getImgCnt(); i++){
			AlbumContents.BookPageImageInfo info=new AlbumContents.BookPageImageInfo();
			info.m_strLocalPath="";
			info.m_strFolderId="";
			info.m_lLocalThumbId=-1;
			info.setHaveImage(false);
			AlbumContents.arrBunHalFiles.add(nImageCnt+i, info);
		}

		new TaskSaveOnePageToFile(selectedMainPos+1).execute();//추가한 내지페이지쪽을 넘긴다.

		onShowAddDeleteView();
		setPagePriceInfo();
	}

	private void deletePage(){
		int nBookCnt                                               =albumPageItemList.size()-8;

		// Pages are never removed below the minimum page count.
		if(nBookCnt<= curBookInfo.getMinPage()) return;//최소페이지인 경우

		//두 페이지 내림.
		AlbumPageItem item1=albumPageItemList.get(selectedMainPos*2+1);//짝수
		AlbumPageItem item2=albumPageItemList.get(selectedMainPos*2);//홀수

		albumPageItemDeleteList.add(item1);
		albumPageItemDeleteList.add(item2);
		albumPageItemList.remove(item1);
		albumPageItemList.remove(item2);

		curBookInfo.setAddPage(curBookInfo.getAddPage()-2);

		AlbumContents.BookPageImageInfo removeItem=AlbumContents.arrBunHalFiles.get((selectedMainPos-1)*2+1);//짝수
		AlbumContents.BookPageImageInfo removeItem2=AlbumContents.arrBunHalFiles.get((selectedMainPos-1)*2);//홀수
		AlbumContents.arrBunHalFiles.remove(removeItem);
		AlbumContents.arrBunHalFiles.remove(removeItem2);

		globalStat.m_strBunhalSelectPhotoBookInfo=null;
		globalStat.setBunhalSelectBookInfo(curBookInfo);

		setAdapter(true);
		onShowAddDeleteView();
		setPagePriceInfo();
	}

	private int getCheckEmptyImage(){
		for(int i=0; i<albumPageItemList.size(); i++){
			AlbumPageItem item=(AlbumPageItem)albumPageItemList.get(i);
			int nImageCnt=item.getPageImageList().size();

			for(int z=0; z<nImageCnt; z++){
				AlbumImageItem image=(AlbumImageItem)item.getPageImageList().get(z);
				// Returns the spread index rather than the list index. For example, entry 5 gives
				// spread 2. The result is -1 when every slot has an image.
				if(!image.haveImage()) return (i/2);//페이지 인덱스값으로 보내준다.
			}
		}

		return -1;
	}

	private void showOrderDlg(){
		new TaskSaveBook(2).execute();
	}

	public static int randBetween(int min, int max){
		// Both ends are inclusive because of rounding, but each end is half as likely. For
		// example, for 0..4, 0 comes from [0,0.5) and 4 from [3.5,4).
		int rand=min+(int)Math.round(Math.random()*(max-min));
		return rand;
	}
}

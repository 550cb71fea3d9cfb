package com.cyrinix.lguplusprint.album;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.album.item.AlbumImageItem;
import com.cyrinix.lguplusprint.album.item.AlbumPageItem;
import com.cyrinix.lguplusprint.dialog.AlbumRenameDlg;
import com.cyrinix.lguplusprint.flipbook.anim.utils.ViewScaleTranslateAnimation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumSimpleEditActivity extends BaseActivity implements View.OnClickListener
{
	private GlobalStat globalStat;
	protected ImageLoader imageLoader;
    private DisplayImageOptions options;

    private GlobalStat.SelectPhotoBookInfo curBookInfo;
    private int SCREEN_WIDTH;
    /**
     * Pages in book order, two per spread.
     */
    private ArrayList<AlbumPageItem> arrayBook;
    /**
     * Pages removed by deletePage are kept here.
     */
    private ArrayList<AlbumPageItem> arrayDeleteBook;

    private RelativeLayout rePageFrame;
    private int selectedMainPos;
    private int m_nTouchedPagePos;
    private int m_nTouchedImgPos;
    private int m_nTouchedMovePagePos;
    private int m_nTouchedMoveImgPos;
	private int m_nMainItemWidth, m_nMainItemHeight, m_nMainCoverWidth, m_nMainCoverHeight;
	private int m_nPaddingLeftRight_main, m_nPaddingTop_main, m_nPaddingBottom_main;
	private int m_nPaddingLeftRight_main_cover, m_nPaddingTop_main_cover, m_nPaddingBottom_main_cover;
    private View vTouched;
    private View vTouchedMove;

	int m_nTidx;
	private int m_nFromWhere;

	private void setRectToAllImageInPage(int nPageNum)
    {
		AlbumPageItem curPage = arrayBook.get(nPageNum);

		for (int i = 0; i < curPage.getPageImageList().size(); i++)
		{
			AlbumImageItem imageInfo = (AlbumImageItem) curPage.getPageImageList().get(i);
			// Empty slots have no file to measure, and slots already marked as trimmed keep their
			// crop instead of being reset to the centered default.
			if (!imageInfo.haveImage() || imageInfo.isTrimming())
			{
				continue;
			}

			String strPath = imageInfo.getPath();

			int nImgW, nImgH;
			BitmapFactory.Options mOptions = new BitmapFactory.Options();
			// Only the bounds are decoded, so no pixel memory is allocated just to read the size.
			mOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(strPath, mOptions);
			nImgW = mOptions.outWidth;
			nImgH = mOptions.outHeight;

			// 이미지 회전정보 얻기 및 설정
			int nRot = 0;
			if (strPath != null)
			{
				nRot = Utils.GetExifOrientation(strPath);
				imageInfo.setRotation(nRot);
			}

			// Width and height are swapped for 90 and 270 degree rotations so the crop is computed
			// in the upright orientation the user sees.
			if (imageInfo.getRotation() == 90 || imageInfo.getRotation() == 270)
			{
				int nTemp = nImgW;
				nImgW = nImgH;
				nImgH = nTemp;
			}

            // 이미지 중심점을 얻는다.
			Point pt = getTrimRectCenterPoint(strPath, nImgW, nImgH);
            int nImgCutW, nImgCutH, nPicX, nPicY;
            float fRate1 = (float)imageInfo.getHeight() / (float)imageInfo.getWidth();
            float fRate2 = (float)nImgH / (float)nImgW;
            // Worked example: a 300x200 frame (rate 0.667) over a 4000x3000 photo (rate 0.75)
            // takes the else branch, giving cut 4000x2666 with pt.y clamped to 1333..1667 and
            // nPicY = pt.y - 1333.
            if (fRate1 > fRate2)    // 영역이 이미지의 높이보다 크면 영역의 비를 유지하기 위해서 이미지의 너비를 줄여 croping 한다.
            {
                nImgCutH = nImgH;
                nImgCutW = (int)((float)imageInfo.getWidth() / (float)imageInfo.getHeight() * (float)nImgH);
                // Clamping keeps the crop inside the photo. A 200x300 frame on a 4000x3000 photo
                // gives cut 2000x3000, so pt.x stays within 1000..3000.
                if (pt.x < nImgCutW / 2)
                    pt.x = nImgCutW / 2;
                else if (pt.x > (nImgW - nImgCutW / 2))
                    pt.x = (nImgW - nImgCutW / 2);

                nPicX   = pt.x - nImgCutW / 2;      // x축
                nPicY   = 0;
            }
            else    // 이미지의 높이보다 크면 영역의 비를 유지하기 위해서 이미지의 높이를 줄인다
            {
                nImgCutH = (int)(fRate1 * (float)nImgW);
                nImgCutW = nImgW;
                if (pt.y < nImgCutH / 2)
                    pt.y = nImgCutH / 2;
                else if (pt.y > (nImgH - nImgCutH / 2))
                    pt.y = (nImgH - nImgCutH / 2);

                nPicX   = 0;
                nPicY   = pt.y - nImgCutH / 2;
            }

            imageInfo.setTrimInfo(nPicX, nPicY, nImgCutW, nImgCutH);
        }
    }
	
	private void loadAlbum()
    {
		// The list is cleared first so a reload does not duplicate pages.
		arrayBook.clear();
		SharedPreferences settings = getSharedPreferences("imory", Context.MODE_PRIVATE);
		String strKey = null;
		try
        {
			if (curBookInfo.getCategory() == 200)
			{
				strKey = "key_album_bunhal";
			}
			else
			{
				strKey = "key_album_advance";
			}
			// With nothing stored, "{}" has no "Albums" array. getJSONArray then throws, the catch
			// below handles it, and the book stays empty.
			JSONObject jsonAlbumsInfo = new JSONObject(settings.getString(strKey, "{}"));
			JSONArray jsonArrAlbums = jsonAlbumsInfo.getJSONArray("Albums");

			SMLog.e("DEBUG", String.format("strKey:%s", strKey));
			SMLog.e("DEBUG", String.format("jsonAlbumsInfo:%s", jsonAlbumsInfo.toString()));
			SMLog.e("DEBUG", String.format("jsonArrAlbums:%s", jsonArrAlbums.toString()));

			for (int i = 0; i < jsonArrAlbums.length(); i++)
			{
				JSONObject jsonObjAlbum = jsonArrAlbums.getJSONObject(i);
				if (!jsonObjAlbum.isNull("albumId"))
				{
					long lAlbumId = jsonObjAlbum.getLong("albumId");
					// Only the album matching the selected book's id is loaded, and the search
					// stops at the first match.
					if (lAlbumId == globalStat.getBunhalSelectBookInfo().getAlbumId())
					{
						JSONArray arrayBook = (JSONArray) jsonObjAlbum.get("arrBook");
						for (int k = 0; k < arrayBook.length(); k++)
						{
						    AlbumPageItem item = new AlbumPageItem((JSONObject) arrayBook.get(k));
							// this is needed because the local arrayBook above shadows the field.
							this.arrayBook.add(item);
						}
						break;
					}
				}
			}
		}
		catch (Exception e)
        {
			e.printStackTrace();
		}
	}

    public ArrayList<AlbumContents.BookPageImageInfo> getImageArray(int nPageType, int nSelectedPageNum)
    {
    	ArrayList<AlbumContents.BookPageImageInfo> arrImage = new ArrayList<AlbumContents.BookPageImageInfo>();
    	// Types 1, 2 and 4 return every entry of that type. Any other type returns type-3 entries
    	// for the given page number only.
    	if (nPageType == 1)
        {
    		for (int i = 0; i < AlbumContents.arrBunHalFiles.size(); i++)
            {
    			if (AlbumContents.arrBunHalFiles.get(i).getPageType() == 1)
				{
    				arrImage.add(AlbumContents.arrBunHalFiles.get(i));
    			}
    		}
    	} 
    	else if (nPageType == 2)
    	{
    		for (int i = 0; i < AlbumContents.arrBunHalFiles.size(); i++)
            {
    			if (AlbumContents.arrBunHalFiles.get(i).getPageType() == 2)
				{
    				arrImage.add(AlbumContents.arrBunHalFiles.get(i));
    			}
    		}
    	}
    	else if (nPageType == 4)
    	{
    		for (int i = 0; i < AlbumContents.arrBunHalFiles.size(); i++)
            {
    			if (AlbumContents.arrBunHalFiles.get(i).getPageType() == 4)
				{
    				arrImage.add(AlbumContents.arrBunHalFiles.get(i));
    			}
    		}
    	}
    	else
    	{
    		for (int i = 0; i < AlbumContents.arrBunHalFiles.size(); i++)
            {
    			if (AlbumContents.arrBunHalFiles.get(i).getPageType() == 3
    					&& AlbumContents.arrBunHalFiles.get(i).getPageNum() == nSelectedPageNum)
				{
    				arrImage.add(AlbumContents.arrBunHalFiles.get(i));
    			}
    		}
    	}
    	return arrImage;
	}

	private void goPreview()
    {
		Intent intent = new Intent(this, AlbumBunHalPreviewActivity.class);
		startActivity(intent);
		// finish() removes this screen so Back does not return to the editor.
		finish();
	}

	private void goToOrder()
    {
		Intent intent = new Intent(this, AlbumSizeCountActivity.class);
		intent.putExtra("key_tidx", m_nTidx);
		intent.putExtra("key_from_where", m_nFromWhere);

		startActivity(intent);
		finish();
	}

    private void showInputNameDialog()
    {
    	AlbumRenameDlg editNameDlg = new AlbumRenameDlg(this, curBookInfo.getAlbumName());
    	editNameDlg.setOnDismissListener(new DialogInterface.OnDismissListener()
    	{
    		@Override
    		public void onDismiss(DialogInterface dialog)
            {
    			AlbumRenameDlg editDlg = (AlbumRenameDlg) dialog;
    			if (editDlg.m_bResult)
                {
    				// Falls back to the shared selection if the book info is still null when the
    				// dialog closes.
    				if (curBookInfo == null)
                    {
    					curBookInfo = globalStat.getBunhalSelectBookInfo();
    				}
    				curBookInfo.setAlbumName(editDlg.m_strNewName);
					globalStat.setBunhalSelectBookInfo(curBookInfo);
    				setAlbumName();
				}
			}
		});
		editNameDlg.show();
	}

	private void addPage()
    {
		int nTemplateCount = globalStat.getBunhalTemplatePageCount();
		if (nTemplateCount < 2)
		{
			return;
		}

		// With maxPage 20, adding is refused once arrayBook holds 27 or more pages.
		if ((arrayBook.size() - 7 + 1) > curBookInfo.getMaxPage())
		{
			Toast.makeText(this, String.format("최대 %s페이지 이상 추가하실 수 없습니다.", String.valueOf(curBookInfo.getMaxPage())), Toast.LENGTH_SHORT).show();
			return;
		}
		// Both bounds are inclusive, so random + 1 is at most nTemplateCount - 1 and always a
		// valid template index. This is why at least two templates are required.
		int random = randBetween(0, nTemplateCount - 2);
		AlbumPageItem page_one = new AlbumPageItem();
		page_one.setTemplateInfo(globalStat.getBunhalTemplatePageInfo(random));
		page_one.setPageType(3);
		AlbumPageItem page_two = new AlbumPageItem();
		page_two.setTemplateInfo(globalStat.getBunhalTemplatePageInfo(random + 1));
		page_two.setPageType(3);

		// Spread s holds pages 2s and 2s+1, so the new pair goes right after the selected spread.
		// For example, selectedMainPos 3 inserts pages 8 and 9.
		arrayBook.add((selectedMainPos+1) * 2, page_one);
		arrayBook.add((selectedMainPos+1) * 2 + 1, page_two);
		curBookInfo.setAddPage(curBookInfo.getAddPage() + 2);
		globalStat.m_strBunhalSelectPhotoBookInfo = null;
		globalStat.setBunhalSelectBookInfo(curBookInfo);

		setRectToAllImageInPage((selectedMainPos+1) * 2);
		setRectToAllImageInPage((selectedMainPos+1) * 2 + 1);

		AlbumContents.BookPageImageInfo item_one = new AlbumContents.BookPageImageInfo();
		item_one.m_strLocalPath = "";
		item_one.m_strFolderId = "";
		item_one.m_lLocalThumbId = -1;
		item_one.setHaveImage(false);
		AlbumContents.BookPageImageInfo item_two = new AlbumContents.BookPageImageInfo();
		item_two.m_strLocalPath = "";
		item_two.m_strFolderId = "";
		item_two.m_lLocalThumbId = -1;
		item_two.setHaveImage(false);
		// The file list is indexed one spread lower than arrayBook here. The same offset is used
		// again when deleting.
		AlbumContents.arrBunHalFiles.add(selectedMainPos * 2, item_one);
		AlbumContents.arrBunHalFiles.add(selectedMainPos * 2 + 1, item_two);

		if (Build.VERSION.SDK_INT >= 11)
		{
			// On API 11 and above, plain execute() runs tasks one at a time. The thread pool lets
			// saves run alongside other tasks.
			new TaskSaveOnePageToFile(selectedMainPos+1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{
			new TaskSaveOnePageToFile(selectedMainPos+1).execute();
		}

		onShowAddDeleteView();
		setPagePriceInfo();
	}

	private void deletePage()
    {
		// With minPage 20, a delete only goes ahead when arrayBook holds 29 or more pages.
		if ((arrayBook.size() - 8) <= curBookInfo.getMinPage())
		{
			return;
		}

		AlbumPageItem page_item_one = arrayBook.get(selectedMainPos * 2 + 1);
		AlbumPageItem page_item_two = arrayBook.get(selectedMainPos * 2);
		arrayDeleteBook.add(page_item_one);
		arrayDeleteBook.add(page_item_two);
		arrayBook.remove(page_item_one);
		arrayBook.remove(page_item_two);
		curBookInfo.setAddPage(curBookInfo.getAddPage() - 2);

		// These are removed by object rather than by index, so the second removal is not shifted
		// by the first.
		AlbumContents.BookPageImageInfo item_one = AlbumContents.arrBunHalFiles.get((selectedMainPos-1) * 2 + 1);
		AlbumContents.BookPageImageInfo item_two = AlbumContents.arrBunHalFiles.get((selectedMainPos-1) * 2);
		AlbumContents.arrBunHalFiles.remove(item_one);
		AlbumContents.arrBunHalFiles.remove(item_two);

		globalStat.m_strBunhalSelectPhotoBookInfo = null;
		globalStat.setBunhalSelectBookInfo(curBookInfo);

		setAdapter(true);
		onShowAddDeleteView();
		setPagePriceInfo();
	}

	private int getCheckEmptyImage()
    {
		for (int i = 0; i < arrayBook.size(); i++)
		{
			AlbumPageItem item_book = arrayBook.get(i);
			for (int j = 0; j < item_book.getPageImageList().size(); j++)
			{
				AlbumImageItem item_image = (AlbumImageItem) item_book.getPageImageList().get(j);
				if (!item_image.haveImage())
				{
					// Returns the spread of the first page with an empty slot. An empty slot on
					// page 4 or 5 gives 2. Returns -1 when every slot is filled.
					return i / 2;
				}
			}
		}
		return -1;
	}

	private void showOrderDlg()
    {
		if (Build.VERSION.SDK_INT >= 11)
		{
			new TaskSaveBook(2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{
			new TaskSaveBook(2).execute();
		}
	}

	public static int randBetween(int start, int end)
    {
		// Rounding makes both ends reachable, but they come up half as often as inner values. For
		// (0, 2), 0 and 2 each come up a quarter of the time.
		return start + (int) Math.round(Math.random() * (end - start));
	}

    public void switchImages(AlbumImageItem pEnterImgInfo, AlbumImageItem pSelImgInfo)
    {
		int nMainW = m_nMainItemWidth * 2 + m_nPaddingLeftRight_main * 2;
		int nMainH = m_nMainItemHeight + m_nPaddingTop_main + m_nPaddingBottom_main;
		int nCoverW = m_nMainCoverWidth + m_nPaddingLeftRight_main_cover * 2;
		int nCoverH = m_nMainCoverHeight + m_nPaddingTop_main_cover + m_nPaddingBottom_main_cover;
		int nTopOffset, nTouchedLeft, nMoveLeft;
		// Pages 0 and 1 are the cover and use cover dimensions. Every later page uses the
		// inner-page frame. An odd page sits in the right half of its frame.
		if (m_nTouchedPagePos < 2)
		{
			// 표지 영역 기준 좌표
			nTopOffset = (rePageFrame.getHeight() - nCoverH) / 2 + m_nPaddingTop_main_cover;
			nTouchedLeft = (SCREEN_WIDTH - nCoverW) / 2 + m_nPaddingLeftRight_main_cover;
			nMoveLeft = m_nTouchedMovePagePos % 2 == 0 ? nTouchedLeft : nCoverW / 2 + nTouchedLeft;
			if (m_nTouchedPagePos % 2 != 0)
			{
				nTouchedLeft += nCoverW / 2;
			}
		}
		else
		{
			// 내지 영역 기준 좌표
			nTopOffset = m_nPaddingTop_main + (rePageFrame.getHeight() - nMainH) / 2;
			nTouchedLeft = (SCREEN_WIDTH - nMainW) / 2 + m_nPaddingLeftRight_main;
			nMoveLeft = m_nTouchedMovePagePos % 2 == 0 ? nTouchedLeft : nMainW / 2 + nTouchedLeft;
			if (m_nTouchedPagePos % 2 != 0)
			{
				nTouchedLeft = nMainW / 2 + nTouchedLeft;
			}
		}

		// Without a drop target there is nothing to swap, so no overlay or data change happens.
		if (vTouchedMove == null)
		{
			return;
		}

		float fMoveX = vTouchedMove.getLeft() + nMoveLeft;
		float fMoveY = vTouchedMove.getTop();
		float fMoveW = vTouchedMove.getWidth();
		float fMoveH = vTouchedMove.getHeight();
		float fMoveCenterX = fMoveW / 2.0f + fMoveX;
		float fTouchedX = vTouched.getLeft() + nTouchedLeft;
		float fTouchedY = vTouched.getTop();
		float fTouchedW = vTouched.getWidth();
		float fTouchedH = vTouched.getHeight();
		float fTouchedCenterX = fTouchedW / 2.0f + fTouchedX;

		ImageView ivMove = new ImageView(this);
		ivMove.setScaleType(ImageView.ScaleType.CENTER_CROP);
		float fTouchedCenterY = fTouchedH / 2.0f + fTouchedY;
		float fMoveCenterY = fMoveH / 2.0f + fMoveY;
		RelativeLayout.LayoutParams moveParams = new RelativeLayout.LayoutParams((int) fMoveW, (int) fMoveH);
		moveParams.leftMargin = (int) fMoveX;
		// Child tops are relative to the page view, while the overlays live in rePageFrame, so the
		// frame's vertical offset is added.
		moveParams.topMargin = (int) fMoveY + nTopOffset;
		ivMove.setImageBitmap(Utils.getBitmapWithRectWithRotation(pEnterImgInfo.getPath(), pEnterImgInfo.getTrimX(), pEnterImgInfo.getTrimY(),
				pEnterImgInfo.getTrimWidth(), pEnterImgInfo.getTrimHeight(), pEnterImgInfo.getRotation(), 256));
		ivMove.setLayoutParams(moveParams);

		ImageView ivTouched = new ImageView(this);
		ivTouched.setScaleType(ImageView.ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams touchedParams = new RelativeLayout.LayoutParams((int) fTouchedW, (int) fTouchedH);
		touchedParams.leftMargin = (int) fTouchedX;
		touchedParams.topMargin = (int) fTouchedY + nTopOffset;
		ivTouched.setImageBitmap(Utils.getBitmapWithRectWithRotation(pSelImgInfo.getPath(), pSelImgInfo.getTrimX(), pSelImgInfo.getTrimY(),
				pSelImgInfo.getTrimWidth(), pSelImgInfo.getTrimHeight(), pSelImgInfo.getRotation(), 256));
		ivTouched.setLayoutParams(touchedParams);

		rePageFrame.addView(ivMove);
		rePageFrame.addView(ivTouched);

		// 두 이미지가 서로의 위치로 이동하는 애니메이션
		ViewScaleTranslateAnimation moveAnim = new ViewScaleTranslateAnimation(ivMove, fTouchedW / fMoveW, fTouchedH / fMoveH,
				fTouchedCenterX - fMoveCenterX, fTouchedCenterY - fMoveCenterY);
		moveAnim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationStart(Animation animation)
			{
			}
		});
		ViewScaleTranslateAnimation touchedAnim = new ViewScaleTranslateAnimation(ivTouched, fMoveW / fTouchedW, fMoveH / fTouchedH,
				fMoveCenterX - fTouchedCenterX, fMoveCenterY - fTouchedCenterY);
		touchedAnim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationStart(Animation animation)
			{
			}
		});
		moveAnim.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator));
		moveAnim.setDuration(1000L);
		ivMove.startAnimation(moveAnim);
		touchedAnim.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator));
		touchedAnim.setDuration(1000L);
		ivTouched.startAnimation(touchedAnim);

		// 이미지 정보 교환
		AlbumImageItem tempItem = new AlbumImageItem();
		AlbumImageItem moveItem = (AlbumImageItem) arrayBook.get(m_nTouchedMovePagePos).getPageImageList().get(m_nTouchedMoveImgPos);
		tempItem.switchImage(moveItem);
		AlbumImageItem touchedItem = (AlbumImageItem) arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos);
		moveItem.switchImage(touchedItem);
		touchedItem.switchImage(tempItem);

		// When both slots are on one page, that page is recalculated only once.
		if (m_nTouchedPagePos == m_nTouchedMovePagePos)
		{
			setRectToAllImageInPage(m_nTouchedPagePos);
		}
		else
		{
			setRectToAllImageInPage(m_nTouchedPagePos);
			setRectToAllImageInPage(m_nTouchedMovePagePos);
		}

		if (Build.VERSION.SDK_INT >= 11)
		{
			// Integer division already floors, so this is the spread holding the touched page.
			new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{
			new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2)).execute();
		}
    }

    @Override
	protected void onDestroy()
    {
		super.onDestroy();
		System.gc();

		// Releases cached bitmaps from the image loader when the editor closes.
		imageLoader.clearMemoryCache();
	}

    @Override
    public void onBackPressed()
    {
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        // Not cancelable, so the user must pick a button. "네" finishes and discards unsaved edits.
        // "아니요" just closes the dialog.
        alert_confirm.setMessage("저장하지 않은 내용은 삭제됩니다.\n포토북 편집을 취소하시겠습니까?").setCancelable(false).setPositiveButton("네",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                    }
                }).setNegativeButton("아니요",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                });
        AlertDialog alert = alert_confirm.create();
        alert.show();
    }
}

package com.cyrinix.lguplusprint.album;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.album.item.AlbumImageItem;
import com.cyrinix.lguplusprint.album.item.AlbumPageItem;
import com.cyrinix.lguplusprint.ui.flicking.FancyCoverFlow;
import com.cyrinix.lguplusprint.utils.MyPaint;
import java.util.ArrayList;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumBunHalEditActivity extends BaseActivity implements View.OnClickListener
{
	private GlobalStat globalStat;
	private TextView tvDelPage;
	private TextView tvAddPage;
	private ArrayList<AlbumPageItem> albumPageItemList; // 현재 앨범 페이지 정보(이미지 목록 및 배경 등을 포함)

	private GlobalStat.SelectPhotoBookInfo curBookInfo;

	private FancyCoverFlow fancyCoverFlowMain;
	private GridView lstFrames;

	private MainAdapter adapterMain;
	private SubAdapter adapterSub;

	private int m_nMainCoverWidth; // FancyCoverFlow 커버 아이템 폭
	private int m_nMainCoverHeight; // FancyCoverFlow 커버 아이템 높이
	private int m_nMainItemSpacing;
	private int m_nMainItemWidth; // FancyCoverFlow 아이템 폭
	private int m_nMainItemHeight; // FancyCoverFlow 아이템 높이

	private int m_nSubCoverWidth; // 썸네일 리스트 커버 아이템 폭
	private int m_nSubCoverHeight; // 썸네일 리스트 커버 아이템 높이
	private int m_nSubItemWidth; // 썸네일 리스트 아이템 폭
	private int m_nSubItemHeight; // 썸네일 리스트 아이템 높이

	private int selectedMainPos;
	private int m_nTouchedPagePos;
	private int m_nTouchedImgPos;

	private boolean m_bSelectedSubList;
	private boolean m_bMove;

	private Handler mHandler;

	private void setAlbumName()
	{
		TextView albumName = (TextView) findViewById(R.id.tv_albumName);
		albumName.setText(globalStat.getBunhalSelectBookInfo().getAlbumName());
		SharedPreferences prefs = getSharedPreferences("imory", Context.MODE_PRIVATE);
		try
		{
			String albumKey;
			// Category 200 albums and all other albums are stored under separate preference keys.
			if (curBookInfo.getCategory() == 200)
				albumKey = "key_album_bunhal";
			else
				albumKey = "key_album_advance";

			// With nothing stored, the "{}" default has no "Albums" array, so getJSONArray throws
			// and nothing is written back.
			JSONObject object = new JSONObject(prefs.getString(albumKey, "{}"));
			JSONArray array = object.getJSONArray("Albums");
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject obj = array.getJSONObject(i);
				// Entries without an albumId are skipped, and only the first matching entry is
				// renamed.
				if (!obj.isNull("albumId"))
					if (obj.getLong("albumId") == curBookInfo.getAlbumId())
					{
						obj.put("albumName", curBookInfo.getAlbumName());
						break;
					}
			}

			SharedPreferences.Editor edit = prefs.edit();
			edit.putString(albumKey, object.toString());
			// commit writes synchronously on the calling thread.
			edit.commit();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private void setPagePriceInfo()
	{
		for (int p = 0; p < albumPageItemList.size(); p++)
			for (int i = 0; i < albumPageItemList.get(p).getPageImageList().size(); i++)
				albumPageItemList.get(p).getPageImageList().get(i).haveImage();
	}

	private void selectedMainList(int position)
	{
		lstFrames.setSelection(position);

		adapterSub.setSelected(position);
		adapterSub.notifyDataSetChanged();

		setPageText(position);
	}

	private void selectedSubList(int position, boolean isScrolling)
	{
		// Records whether the cover flow is being moved because of the thumbnail list.
		m_bSelectedSubList = isScrolling;

		fancyCoverFlowMain.setSelection(position);

		adapterSub.setSelected(position);
		adapterSub.notifyDataSetChanged();

		setPageText(position);
	}

	private void setPageText(final int position)
	{
		TextView tvLeft = (TextView) findViewById(R.id.lefttext);
		TextView tvRight = (TextView) findViewById(R.id.righttext);

		// position is a spread index, and each spread shows pages 2*position and 2*position+1. The
		// list must hold at least 2*position+2 pages.
		AlbumPageItem leftAlbum = albumPageItemList.get(position * 2);
		AlbumPageItem rightAlbum = albumPageItemList.get((position * 2) + 1);

		tvLeft.setVisibility(View.VISIBLE);

		if (leftAlbum.getPageType() == 6)
		{
			tvLeft.setVisibility(View.INVISIBLE);
			tvAddPage.setVisibility(View.GONE);
			tvDelPage.setVisibility(View.GONE);
		}
		else if (leftAlbum.getPageType() == 1)
		{
			tvAddPage.setVisibility(View.GONE);
			tvDelPage.setVisibility(View.GONE);
		}
		else if (leftAlbum.getPageType() == 8)
		{
			tvLeft.setVisibility(View.INVISIBLE);
			tvAddPage.setVisibility(View.GONE);
			tvDelPage.setVisibility(View.GONE);
		}
		else if (leftAlbum.getPageType() == 2)
		{
			tvAddPage.setVisibility(View.GONE);
			tvDelPage.setVisibility(View.GONE);
		}
		else if (leftAlbum.getPageType() == 4)
		{
			tvLeft.setText("에필로그");
			tvAddPage.setVisibility(View.GONE);
			tvDelPage.setVisibility(View.GONE);
		}
		else if (leftAlbum.getPageType() == 9)
		{
			tvAddPage.setVisibility(View.GONE);
			tvDelPage.setVisibility(View.GONE);
		}
		else if (leftAlbum.getPageType() == 5)
		{
			tvLeft.setText("뒷커버");
			tvAddPage.setVisibility(View.GONE);
			tvDelPage.setVisibility(View.GONE);
		}
		else if (leftAlbum.getPageType() == 7)
		{
			tvAddPage.setVisibility(View.GONE);
			tvDelPage.setVisibility(View.GONE);
		}
		else
		{
			// Numbers the left page as 2*position-3. For example, spread 3 reads "3p" on the left
			// and "4p" on the right.
			tvLeft.setText((position * 2 - 3) + "p");
			tvAddPage.setVisibility(View.VISIBLE);
			tvDelPage.setVisibility(View.VISIBLE);
		}

		tvRight.setVisibility(View.VISIBLE);

		// For types 6, 8, 4 and 5 the right label keeps whatever text it already had; it is only
		// made visible again.
		if (rightAlbum.getPageType() == 6)
		{
		}
		else if (rightAlbum.getPageType() == 1)
		{
			tvRight.setText("커버");
		}
		else if (rightAlbum.getPageType() == 8)
		{
		}
		else if (rightAlbum.getPageType() == 2)
		{
			tvRight.setText("프롤로그");
		}
		else if (rightAlbum.getPageType() == 4)
		{
		}
		else if (rightAlbum.getPageType() == 9)
		{
			tvRight.setVisibility(View.INVISIBLE);
		}
		else if (rightAlbum.getPageType() == 5)
		{
		}
		else if (rightAlbum.getPageType() == 7)
		{
			tvRight.setVisibility(View.INVISIBLE);
		}
		else
			tvRight.setText(((position * 2) - 2) + "p");
	}

	private void deleteImage()
	{
		// Both touched indices are bounds-checked because they can be left over from an earlier
		// touch on a list that has since changed.
		if (m_nTouchedPagePos < 0 || m_nTouchedPagePos >= albumPageItemList.size())
			return;
		if (m_nTouchedImgPos < 0 || m_nTouchedImgPos >= albumPageItemList.get(m_nTouchedPagePos).getPageImageList().size())
			return;

		AlbumImageItem item = albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos);
		item.deleteImage();
		// The page model and the shared arrBunHalFiles entry are cleared together so both agree
		// that the slot is empty.
		AlbumContents.BookPageImageInfo info = AlbumContents.arrBunHalFiles.get(getAlbumContentIndexBy(m_nTouchedPagePos, m_nTouchedImgPos));
		info.m_strLocalPath = "";
		info.m_strFolderId = "";
		info.m_lLocalThumbId = -1;

		info.setHaveImage(false);

		// The spread to re-save is page/2, so page 5 saves spread 2. From API 11, execute() runs
		// tasks one at a time, so the thread pool lets saves run in parallel.
		if (Build.VERSION.SDK_INT >= 11)
			(new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2))).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			(new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2))).execute();

		setPagePriceInfo();
		albumPageItemList.get(m_nTouchedPagePos).setPageChange();
		albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).isChanged = true;
	}

	private void setAdapter(boolean isMove)
	{
		// The adapter, spacing and initial selection are set only once, and later calls just
		// refresh the data.
		if (adapterMain == null)
		{
			adapterMain = new MainAdapter();
			fancyCoverFlowMain.setAdapter(adapterMain);
			fancyCoverFlowMain.setSpacing(m_nMainItemSpacing);
			fancyCoverFlowMain.setSelection(selectedMainPos);
		}
		else
			adapterMain.notifyDataSetChanged();

		// The thread sleeps so the UI thread is not blocked, then message 4 is delivered by
		// mHandler 500 ms later.
		if (isMove)
		{
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						Thread.sleep(500);
						mHandler.sendEmptyMessage(4);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}.start();
		}

	}

	/**
	 * Returns a flat index into AlbumContents.arrBunHalFiles: the image counts of every page
	 * before m_nTouchedPagePos, plus viewIndex. For example, earlier pages holding 1, 2 and 4
	 * images with viewIndex 1 give index 8.
	 */
	private int getAlbumContentIndexBy(int pageNo, int viewIndex)
	{
		int nPageParams = 0;

		for (int i = 0; i < m_nTouchedPagePos; i++)
			nPageParams += albumPageItemList.get(i).getImgCnt();

		return nPageParams + viewIndex;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			// A newly picked image drops any old trim info and is written to both the page model
			// and arrBunHalFiles.
			if (requestCode == 23)
			{
				String filepath = data.getStringExtra("select_one_image_path");

				String folderid = data.getStringExtra("key_folderid");
				long thumbid = data.getLongExtra("key_thumbid", 0);
				try
				{
					albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setHaveImage(true);
					albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setFullPath(filepath);
					albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setLocalPath(filepath);
					albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).deleteTrimInfo();
					AlbumContents.BookPageImageInfo info = AlbumContents.arrBunHalFiles.get(getAlbumContentIndexBy(m_nTouchedPagePos, m_nTouchedImgPos));
					info.setHaveImage(true);
					info.m_strFolderId = folderid;
					info.m_lLocalThumbId = thumbid;
					info.setLocalPath(filepath);
					info.setFullPath(filepath);

					setRectToAllImageInPage(m_nTouchedPagePos);
					setPagePriceInfo();

					(new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2))).execute();
					albumPageItemList.get(m_nTouchedPagePos).setPageChange();
					albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).isChanged = true;

				}
				catch (Exception e)
				{
					e.printStackTrace();
					SMLog.e("DEBUG", e);
					ACRA.getErrorReporter().handleSilentException(
							new Exception(String.format("{arrayBook:%s,\n" + "arrayBook.get(m_nTouchedPagePos).getPageImageList():%s,\n}", albumPageItemList.size(), albumPageItemList
									.get(m_nTouchedPagePos).getPageImageList().size())));
					new Throwable("dev");
				}

			}
			else if (requestCode == 24)
			{
				// The edited file replaces the local path but keeps the existing trim info.
				String editfilepath = data.getStringExtra("key_dst_path");
				albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setHaveImage(true);
				albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setLocalPath(editfilepath);
				setRectToAllImageInPage(m_nTouchedPagePos);
				setPagePriceInfo();
				(new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2))).execute();
				albumPageItemList.get(m_nTouchedPagePos).setPageChange();
				albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).isChanged = true;
			}
			else if (requestCode == 25)
			{
				String filepath = data.getStringExtra("key_dst_path");

				// The float crop bounds are truncated before the width and height are taken. For
				// example, left 10.7 and right 110.2 become 10 and 110, so the width is 100.
				int selectLeft = (int) data.getFloatExtra("left", 0f);
				int selectTop = (int) data.getFloatExtra("top", 0f);
				int selectRight = (int) data.getFloatExtra("right", 0f);
				int selectBottom = (int) data.getFloatExtra("bottom", 0f);
				albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setHaveImage(true);
				albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setLocalPath(filepath);

				albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setTrimInfo(selectLeft, selectTop, selectRight - selectLeft , selectBottom - selectTop);

				setPagePriceInfo();
				(new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2))).execute();
				albumPageItemList.get(m_nTouchedPagePos).setPageChange();
				albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).isChanged = true;
			}
			else if (requestCode == 26)
			{
				String newFilePath = data.getStringExtra("key_dst_path");
				AlbumImageItem piece = albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos);
				piece.setHaveImage(true);
				piece.m_strFullPath = newFilePath;

				((AlbumImageItem) albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos)).setLocalPath(newFilePath);
				((AlbumImageItem) albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos)).deleteTrimInfo();
				setRectToAllImageInPage(m_nTouchedPagePos);
				setPagePriceInfo();

				(new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2))).execute();
				albumPageItemList.get(m_nTouchedPagePos).setPageChange();
				albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).isChanged = true;
			}
		}
		// super is called for every result, including canceled ones and unknown request codes.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private ImageView createImageView(AlbumImageItem item, float alpha, int position)
	{
		// Model coordinates are scaled by alpha and clamped so that margins and sizes are never
		// negative.
		int x = (int) (item.getX() * alpha);
		int y = (int) (item.getY() * alpha);
		int w = (int) (item.getW() * alpha);
		int h = (int) (item.getH() * alpha);

		if (x < 0)
			x = 0;
		if (y < 0)
			y = 0;
		if (w < 0)
			w = 0;
		if (h < 0)
			h = 0;

		final ImageView imageview = new ImageView(this);
		RelativeLayout.LayoutParams mParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mParam.width = w;
		mParam.height = h;
		mParam.setMargins(x, y, 0, 0);
		imageview.setLayoutParams(mParam);
		imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);

		if (item.haveImage())
		{
			imageview.setImageBitmap(null);
			if (item.isSelected())
				if (m_bMove)
					imageview.setBackgroundResource(R.drawable.bg_black_opt);
				else
					imageview.setBackgroundResource(R.drawable.img_red_select_h);
			else
				imageview.setBackgroundResource(R.drawable.no_image);
		}
		else
		{
			imageview.setImageBitmap(null);
			imageview.setScaleType(ImageView.ScaleType.CENTER);
			imageview.setPadding(5, 5, 5, 5);
			imageview.setImageResource(R.drawable.btn_page_add);
		}

		return imageview;
	}

	private Bitmap getImageBitmap(AlbumPageItem item, int position, int nScale, boolean is600dpi)
	{
		int nSpreadCount = albumPageItemList.size() / 2;
		float alpha = 1.0f;
		int dst_width = 0;
		int dst_height = 0;

		// The first and last spreads use the cover sizes, and every other spread uses the item
		// sizes.
		if (position == 0 || position == nSpreadCount - 1) // cover
		{
			// With nScale 3 the height follows the book's aspect ratio. For example, cover width
			// 300 on a book 1200 wide gives alpha 0.25, so a book height of 800 gives 200. Scales
			// 2 and 1 use fixed heights instead.
			if (nScale == 3)
			{
				dst_width = m_nMainCoverWidth;
				alpha = (float) dst_width / curBookInfo.getWidth();
				dst_height = (int) (alpha * curBookInfo.getHeight());
			}
			else if (nScale == 2)
			{
				dst_width = m_nMainCoverWidth;
				alpha = (float) dst_width / curBookInfo.getWidth();
				dst_height = m_nMainCoverHeight;
			}
			else if (nScale == 1)
			{
				dst_width = m_nSubCoverWidth;
				alpha = (float) dst_width / curBookInfo.getWidth();
				dst_height = m_nSubCoverHeight;
			}
		}
		else
		{
			if (nScale == 3)
			{
				dst_width = m_nMainItemWidth;
				alpha = (float) dst_width / curBookInfo.getWidth();
				dst_height = (int) (alpha * curBookInfo.getHeight());
			}
			else if (nScale == 2)
			{
				dst_width = m_nMainItemWidth;
				alpha = (float) dst_width / curBookInfo.getWidth();
				dst_height = m_nMainItemHeight;
			}
			else if (nScale == 1)
			{
				dst_width = m_nSubItemWidth;
				alpha = (float) dst_width / curBookInfo.getWidth();
				dst_height = m_nSubItemHeight;
			}
		}

		Bitmap mutableBitmap = null;
		try
		{
			// For any nScale other than 1 to 3 the size stays 0. createBitmap then throws, the
			// exception is caught below, and null is returned.
			mutableBitmap = Bitmap.createBitmap(dst_width, dst_height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mutableBitmap);
			MyPaint pp = new MyPaint();

			if (item.getPageType() == 6)
			{

			}
			else if (item.getPageType() == 8)
			{
				canvas.drawColor(this.getResources().getColor(R.color.white));
			}
			else if (item.getPageType() == 9)
			{
				canvas.drawColor(this.getResources().getColor(R.color.white));
			}
			else if (item.getPageType() == 5)
			{
				Bitmap src_bitmap2 = Utils.getSafeDecodeBitmap(item.getImgBackPath(), 512);
				if (src_bitmap2 != null)
				{
					canvas.drawBitmap(src_bitmap2, new Rect(0, 0, src_bitmap2.getWidth(), src_bitmap2.getHeight()), new Rect(0, 0, dst_width, dst_height), pp);
					src_bitmap2.recycle();
				}
			}
			else if (item.getPageType() == 7)
			{

			}
			else
			{
				for (AlbumImageItem piece : item.getPageImageList())
				{
					int left = (int) (piece.getX() * alpha);
					int top = (int) (piece.getY() * alpha);
					int right = (int) ((piece.getX() + piece.getW()) * alpha);
					int bottom = (int) ((piece.getY() + piece.getH()) * alpha);

					if (piece.haveImage())
					{
						Bitmap src_bitmap = null;

						// With isTrimming set, the whole file is decoded unrotated. Otherwise only
						// the trim rectangle is decoded, with the piece's rotation.
						if (piece.isTrimming)
							src_bitmap = Utils.getBitmapWithRotation(piece.getPath(), 0, 512);
						else
							src_bitmap = Utils.getBitmapWithRectWithRotation(piece.getPath(), piece.getTrimX(), piece.getTrimY(), piece.getTrimWidth(), piece.getTrimHeight(), piece.getRotation(), 512);

						if (src_bitmap != null)
						{
							canvas.drawBitmap(src_bitmap, new Rect(0, 0, src_bitmap.getWidth(), src_bitmap.getHeight()), new Rect(left, top, right, bottom), pp);

							// Each decoded source is recycled straight after drawing so that only
							// one large bitmap is held at a time.
							src_bitmap.recycle();
							src_bitmap = null;
						}
					}
				}
			}

			// the page's own image is drawn over the whole canvas for every page type
			Bitmap srcLogoBitmap = Utils.getSafeDecodeBitmap(item.getImgPath(), 512);
			if (srcLogoBitmap != null)
			{
				canvas.drawBitmap(srcLogoBitmap, new Rect(0, 0, srcLogoBitmap.getWidth(), srcLogoBitmap.getHeight()), new Rect(0, 0, dst_width, dst_height), pp);
				srcLogoBitmap.recycle();
				srcLogoBitmap = null;
			}

		}
		catch (OutOfMemoryError err)
		{
			err.printStackTrace();
		}
		catch (Exception err)
		{
			err.printStackTrace();
		}

		return mutableBitmap;
	}

}

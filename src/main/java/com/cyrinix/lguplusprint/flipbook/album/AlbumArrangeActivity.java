/*
 * Lets the user reorder album pages by dragging thumbnails in a DynamicGridView and returns the
 * reordered page list to the caller. onCreate reads the pages, the theme index and the album id
 * from the intent, and setSize computes the thumbnail geometry. A background task then renders
 * every page after index 0 to a PNG and collects the paths in arrTemp, which the grid adapter
 * displays. Drag callbacks move entries in arrPageList and arrTemp together. Apply returns
 * arrPageList through setResult, and Back deletes the rendered PNGs before finishing.
 */
package com.cyrinix.lguplusprint.flipbook.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.flipbook.common.MyImageLoader;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.flipbook.image.MyPaint;
import com.cyrinix.lguplusprint.flipbook.item.AlbumImageItem;
import com.cyrinix.lguplusprint.flipbook.item.AlbumPageItem;
import com.cyrinix.lguplusprint.flipbook.item.TemplateConfPageInfoItem;
import com.cyrinix.lguplusprint.ui.DraggableGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;
import org.askerov.dynamicgrid.DynamicGridView;

public class AlbumArrangeActivity extends Activity implements View.OnClickListener {
	private GlobalStat globalStat;
	
	int mNextMethod;
	
	private DraggableGridView m_draggableGrid;
	private DynamicGridView gridView;
	private AlbumDynamicAdapter albumDynamicAdapter;
	/**
	 * Full page list from the intent; index 0 is never rendered or moved, so it stays first in the
	 * returned list.
	 */
	private ArrayList<AlbumPageItem> arrPageList = new ArrayList<AlbumPageItem>();
	/**
	 * Paths of the rendered thumbnails; entry i belongs to arrPageList entry i + 1, and the
	 * adapter reads it by grid position.
	 */
	private ArrayList<String> arrTemp = new ArrayList<String>();

	/**
	 * Size in pixels of one thumbnail cell including the page border, set by setSize.
	 */
	private int m_nItemViewWidth;
	private int m_nItemViewHeight;
	private float m_fScale;

	/**
	 * Inner content area of a cell: the cell size minus the scaled borders.
	 */
	private int m_nItemWidth;
	private int m_nItemHeight;
	
	private int m_nBorderLeft;
	private int m_nBorderTop;
	private int m_nBorderRight;
	private int m_nBorderBottom;

	private int m_nThemeIdx;
	/**
	 * Scale from template image coordinates to thumbnail pixels, computed as the inner width
	 * divided by 864.
	 */
	private float m_fRate;

	private long m_nAlbumId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_arrange);
		SMLog.e("DEBUG", "AlbumArrangeActivity");
		globalStat = (GlobalStat)getApplicationContext();
		// The caller must put an ArrayList<AlbumPageItem> under this key; the same key carries the
		// reordered list back.
		arrPageList = (ArrayList<AlbumPageItem>) (this.getIntent().getSerializableExtra("key_param_array"));
		m_nThemeIdx = this.getIntent().getIntExtra("key_param1", 0);
		m_nAlbumId = this.getIntent().getLongExtra("key_param2", 0);
		// setSize must run before the task because getPageBitmap draws with the sizes it computes.
		initView();
		setSize();
		new TaskSavePageToFile().execute();
	}

	private void initView() {
		TextView m_txtBarTitle = (TextView)findViewById(R.id.txtTopTitle);
		m_txtBarTitle.setText(getString(R.string.title_page_arrange));

		ImageView m_imgBtnBack = (ImageView)findViewById(R.id.imgBtnBack);
		m_imgBtnBack.setVisibility(View.VISIBLE);
		m_imgBtnBack.setOnClickListener(this);

		TextView m_btnBarOptGo = (TextView)findViewById(R.id.btnTopRight);
		m_btnBarOptGo.setText(getString(R.string.btn_apply));
		m_btnBarOptGo.setVisibility(View.VISIBLE);
		m_btnBarOptGo.setOnClickListener(this);
		gridView = (DynamicGridView) findViewById(R.id.dynamic_grid);
		gridView.setOnDragListener(new DynamicGridView.OnDragListener() {
			@Override
			public void onDragStarted(int position)
			{
			}

			@Override
			public void onDragPositionsChanged(int oldPosition, int newPosition)
			{
				// arrPageList keeps the cover at index 0, so it is offset by one from arrTemp
				AlbumPageItem pageItem = arrPageList.remove(oldPosition + 1);
				String temp = arrTemp.remove(oldPosition);

				if (oldPosition < newPosition) {
					arrPageList.add(newPosition + 1, pageItem);
					arrTemp.add(newPosition, temp);
				} else {
					arrPageList.add(newPosition + 1, pageItem);
					arrTemp.add(newPosition, temp);
				}
			}
		});

		gridView.setOnDropListener(new DynamicGridView.OnDropListener() {
			@Override
			public void onActionDrop() {
				// Dropping ends edit mode and refreshes the grid, which redraws from the reordered
				// arrTemp.
				gridView.stopEditMode();
				albumDynamicAdapter.notifyDataSetChanged();
			}
		});

		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A long press is the only way to start dragging; returning true consumes the
				// event so no click follows.
				gridView.startEditMode(position);
				return true;
			}

		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}

	private void setSize() {
		int nWidth = getWindowManager().getDefaultDisplay().getWidth();
		int nSpaceSize = Utils.convertDipToPixels(this, 6.0f);
		// Four thumbnails per row with 6dp gaps: on a 1080px screen where 6dp is 18px, (1080 - 72)
		// / 4 = 252px wide.
		m_nItemViewWidth = (nWidth - nSpaceSize * 4) / 4;
		
		TemplateConfPageInfoItem pageInfoItem = globalStat.getTemplateConfPageInfo(this, 0, "page");
		if(pageInfoItem == null) {
			// Without template info there is nothing to size against; goBack starts the deletion
			// task, which finishes the activity.
			this.goBack();
			return;
		}
		
		float fImageScale = ((float)m_nItemViewWidth) / ((float)pageInfoItem.width);
		// The cell height keeps the template's aspect ratio, so a 2000×1000 template at 252px wide
		// gives a 126px tall cell.
		m_nItemViewHeight = (int)(((float)pageInfoItem.height) * fImageScale);

		// sx/sy and ex/ey bound the template's content rectangle; the right and bottom borders are
		// the distances from ex and ey to the page edges.
		m_nBorderLeft = (int)(((float)pageInfoItem.sx) * fImageScale);
		m_nBorderTop = (int)(((float)pageInfoItem.sy) * fImageScale);
		m_nBorderRight = (int)(((float)(pageInfoItem.width - pageInfoItem.ex)) * fImageScale);
		m_nBorderBottom = (int)(((float)(pageInfoItem.height - pageInfoItem.ey)) * fImageScale);

		m_nItemWidth = m_nItemViewWidth - m_nBorderLeft - m_nBorderRight;
		m_nItemHeight = m_nItemViewHeight - m_nBorderTop - m_nBorderBottom;

		m_fRate = ((float)m_nItemWidth) / 864.0f;
	}

	private void onMakeImageArray() {
		// 페이지 이미지가 위치한 경로를 배열로 만듭니다.
		for (int i = 1; i < arrPageList.size(); i++) {
			arrTemp.add(arrPageList.get(i).getFilePath());
		}
	}

	private void onMakeList() {
		albumDynamicAdapter = new AlbumDynamicAdapter(this, arrTemp, 5);
		gridView.setAdapter(albumDynamicAdapter);
		Toast.makeText(this, getResources().getString(R.string.tst_longclick_for_arrange), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Draws one page thumbnail the size of a cell: the background resource stretched over the
	 * whole cell, the theme image inside the borders, then each photo scaled by fRate and shifted
	 * by the left and top borders, with an optional white outline. Any error, including
	 * OutOfMemoryError, is logged and the bitmap drawn so far is returned; the result is null only
	 * if createBitmap itself failed.
	 */
	private Bitmap getPageBitmap(AlbumPageItem pageItem, int nPageImgWidth, int nPageImgHeight, float fRate, int nOutSize) {
		Bitmap resultBmp = null;

		try {
			resultBmp = Bitmap.createBitmap(m_nItemViewWidth, m_nItemViewHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(resultBmp);
			MyPaint pTemp = new MyPaint();

			// The outline width scales with the thumbnail: 6 template units times m_fRate.
			float fPageBorder = 6 * m_fRate;
			MyPaint borderPaint = new MyPaint();
			borderPaint.setAntiAlias(true);
			borderPaint.setColor(Color.WHITE);
			borderPaint.setStrokeWidth(fPageBorder);
			borderPaint.setStyle(Paint.Style.STROKE);

			Bitmap bmpBackground = BitmapFactory.decodeResource(getResources(), R.drawable.bg_album_page_small_new);
			if(bmpBackground != null) {
				Rect src = new Rect(0, 0, bmpBackground.getWidth(), bmpBackground.getHeight());
				Rect dst = new Rect(0, 0, m_nItemViewWidth, m_nItemViewHeight);
				canvas.drawBitmap(bmpBackground, src, dst, pTemp);

				// Each decoded source is recycled right after drawing to limit memory while many
				// pages render in a row.
				bmpBackground.recycle();
			}

			Bitmap themeImage = Utils.getSafeDecodeBitmapAndCrop(
					UtilsMe.getBookThemeImgLocalPath(m_nThemeIdx), nOutSize, 100.0f, 50.f);
			if (themeImage != null) {
				int nThemeImgWidth = themeImage.getWidth();
				int nThemeImgHeight = themeImage.getHeight();

				Rect src = new Rect(0, 0, nThemeImgWidth, nThemeImgHeight);
				Rect dst = new Rect(m_nBorderLeft, m_nBorderTop, m_nBorderLeft + m_nItemWidth, m_nBorderTop + m_nItemHeight);
				canvas.drawBitmap(themeImage, src, dst, pTemp);
				themeImage.recycle();
			}

			// 사진 이미지들 배치하기
			for (AlbumImageItem imageItem : pageItem.getArrImage()) {
				int nWidth;
				int nHeight;
				int nX;
				int nY;

				// With fRate 0.25, a 400×300 photo at (80,40), with a left border of 10 and a top
				// border of 8, lands at (30,18) with size 100×75.
				nWidth = (int) ((float) imageItem.getWidth() * fRate);
				nHeight = (int) ((float) imageItem.getHeight() * fRate);

				nX = (int) ((float) imageItem.getX() * fRate) + m_nBorderLeft;
				nY = (int) ((float) imageItem.getY() * fRate) + m_nBorderTop;

				// An empty path marks a slot with no photo, so that slot shows only the theme
				// image.
				if (!imageItem.getPath().equals("")) {
					// 이미지 하나씩 추가합니다.
					Bitmap tempItemImage = null;
					try {
						// Filtered photos load from their filter output path but use the same trim
						// rectangle and rotation.
						if (imageItem.isFilter()) {
							tempItemImage = Utils.getBitmapWithRectWithRotation(
									imageItem.getFilterPath(),
									imageItem.getTrimX(), imageItem.getTrimY(), imageItem.getTrimWidth(), imageItem.getTrimHeight(),
									imageItem.getRotation(), nOutSize);
						} else {
							tempItemImage = Utils.getBitmapWithRectWithRotation(
									imageItem.getPath(),
									imageItem.getTrimX(), imageItem.getTrimY(), imageItem.getTrimWidth(), imageItem.getTrimHeight(),
									imageItem.getRotation(), nOutSize);
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
						tempItemImage = null;
					}

					if (tempItemImage != null) {
						Rect pic_src = new Rect(0, 0, tempItemImage.getWidth(), tempItemImage.getHeight());
						Rect pic_dst = new Rect(nX, nY ,nX + nWidth, nY + nHeight);
						canvas.drawBitmap(tempItemImage, pic_src, pic_dst, pTemp);
						if(imageItem.isBorder()) {
							RectF pic_rectf = new RectF(nX, nY ,nX + nWidth, nY + nHeight);
							canvas.drawRect(pic_rectf, borderPaint);
						}
						tempItemImage.recycle();
					}
				}
			}
		} catch(OutOfMemoryError ex) {
			ex.printStackTrace();
		}catch(Exception ex) {
			ex.printStackTrace();
		}

		return resultBmp;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		System.gc();
	}

	private void goBack() {
		// Back does not finish directly; TaskDeleteFile removes the rendered thumbnails and then
		// finishes.
		new TaskDeleteFile().execute();
	}
	
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch(vId) {
			case R.id.imgBtnBack: {
				goBack();
			}break;
			case R.id.btnTopRight: {
				Intent intent = new Intent();
				// arrPageList goes back in its dragged order, with the cover still first.
				intent.putExtra("key_param_array", this.arrPageList);
				setResult(RESULT_OK, intent);
				finish();
			}break;
		}
	}

	/**
	 * Async task which saves multiple images
	 */
	private class TaskSavePageToFile extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		boolean m_bIsFailed = false;
		Bitmap bitmap;
		File file;
		public TaskSavePageToFile() {
			super();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if(m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = new ProgressDialog(AlbumArrangeActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("페이지 정렬중입니다.\n잠시만 기다려 주세요…");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			try {
				Thread.sleep(100);
			} catch (Exception exp) {

			}
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... param) {
			try {
				// Starts at 1 to skip the cover; page nIter is written to its arrange path,
				// replacing any file left from an earlier run.
				for(int nIter = 1; nIter < arrPageList.size(); nIter++) {
					String strPagePath = UtilsMe.getAlbumArrangePagePath(m_nAlbumId, nIter);
					file = new File(strPagePath);
					if (file.exists()) {
						file.delete();
					}

					bitmap = getPageBitmap(arrPageList.get(nIter),
							m_nItemWidth, m_nItemHeight,
							m_fRate, 512);
					if(bitmap != null) {
						Utils.saveBitmap2File(bitmap, strPagePath, Bitmap.CompressFormat.PNG);
						bitmap.recycle();
						bitmap = null;
					}

					// The path is added even when no bitmap was produced, so arrTemp stays aligned
					// with arrPageList offset by one.
					arrTemp.add(strPagePath);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				m_bIsFailed = true;
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if(m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;

			// On failure onMakeList is skipped, so the grid gets no adapter and shows no
			// thumbnails.
			if(m_bIsFailed) {
				Toast.makeText(AlbumArrangeActivity.this, "로딩중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
				System.gc();
			}
			else onMakeList();
		}
	}

	private class TaskDeleteFile extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		public TaskDeleteFile() {
			super();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if(m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = new ProgressDialog(AlbumArrangeActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("포토북 테마 구성중입니다.\n잠시만 기다려 주세요…");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}

		@Override
		protected Void doInBackground(Void... param) {
			try {
				// Deletes every path collected in arrTemp, which may be only some pages if
				// rendering stopped early.
				if(arrTemp == null) {
					return null;
				}

				for(int nIter = 0; nIter < arrTemp.size(); nIter++) {
					File file = new File(arrTemp.get(nIter));
					if(file.exists())
						file.delete();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if(m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;

			// finish runs only after the deletion loop ends, whether or not each delete succeeded.
			finish();
		}
	}

	/**
	 * Caches the ImageView of one grid cell so that reused cells skip findViewById.
	 */
	private class CheeseViewHolder {
		public ImageView image;

		private CheeseViewHolder(View view) {
			image = (ImageView) view.findViewById(R.id.item_img);
		}
	}

	/**
	 * Grid adapter whose cells are drawn from arrTemp by position; the dynamic grid base class
	 * handles the drag animation.
	 */
	public class AlbumDynamicAdapter extends BaseDynamicGridAdapter {

		public AlbumDynamicAdapter(Context context, List<?> items, int columnCount) {
			super(context, items, columnCount);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			CheeseViewHolder holder;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_grid_arrange, null);
				holder = new CheeseViewHolder(convertView);
				convertView.setTag(holder);
			} else
			{
				holder = (CheeseViewHolder) convertView.getTag();
			}

			MyImageLoader.loadImageWithPicasso(AlbumArrangeActivity.this, holder.image, "file://" + arrTemp.get(position),
					R.drawable.no_image, R.drawable.no_image, true, m_nItemWidth, m_nItemHeight);

			return convertView;
		}
	}
}

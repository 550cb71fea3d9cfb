/*
 * Lets the user review each photo chosen for printing before upload: a grid row per photo shows a
 * preview, size, quality hint and copy count, with controls for size, count, border option, crop,
 * filter and delete. All state lives in the shared PrintContents.lstPrintFiles list, whose size
 * m_nSelLocalFileCnt must mirror because the row adapter counts from it. m_nFromWhere picks the
 * standard, polaroid or square size table; in the latter two modes framed composite files are
 * rendered before listing and after each edit, then decoded as previews. Every change calls
 * calc_total_price to refresh the totals text and the per-size summary grid.
 */
package com.cyrinix.lguplusprint.print.print;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.CropRotateNewActivity;
import com.cyrinix.lguplusprint.CustomProgressDialog;
import com.cyrinix.lguplusprint.FilterActivity;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.GlobalStat.PrintSizeInfo;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.contents.PrintContents;
import com.cyrinix.lguplusprint.contents.PrintContents.PrintFile;
import com.cyrinix.lguplusprint.dialog.AlertWifiDlg;
import com.cyrinix.lguplusprint.dialog.SaveboxDlg;
import com.cyrinix.lguplusprint.info.SaveboxActivity;
import com.cyrinix.lguplusprint.print.print.polaroid.PrintPolaroidSizeListActivity;
import com.cyrinix.lguplusprint.print.print.square.PrintSquareSizeListActivity;
import com.cyrinix.lguplusprint.utils.DatabaseHelper;
import com.cyrinix.lguplusprint.flipbook.image.MyPaint;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NewPrintSizeSettingActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Request code for the "set all" screen; its OK result re-reads the light index of the first
	 * file and rebuilds the list and totals.
	 */
	public static final int REQ_CODE_SETTING_TOTAL = 30;
	/**
	 * Request code shared by the crop and filter screens; the result is applied to the file at
	 * mSelPosition.
	 */
	public static final int REQ_CODE_PRINT_EDIT = 31;

	GridView m_grdLstSettings;
	SettingItemAdapter m_adapterSettings;

	int m_nSizeId;
	/**
	 * The settings adapter reports this as its row count, so every removal from
	 * PrintContents.lstPrintFiles must change it too, as the delete handlers do.
	 */
	int m_nSelLocalFileCnt = 0; // 현재 선택된 Local file 수
	int m_nTidx;
	/**
	 * Entry mode from the intent, compared against the GlobalConst WHERE_PRINT_* codes. It decides
	 * which size table is used, whether composites are rendered, and how previews and the border
	 * button behave.
	 */
	int m_nFromWhere = -1;
	/**
	 * Scale factor for the composite canvases: with 3, a square composite is 576 * 3 = 1728 pixels
	 * on each side.
	 */
	int m_nMultiplier = 3;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	GridView m_grdTotalLst;
	TotalItemAdapter m_totalAdapter;

	/**
	 * Row index of the file sent to the crop or filter screen, read back in onActivityResult to
	 * know which file to update.
	 */
	private int mSelPosition;
	/**
	 * True means glossy, stored on every file as light index 0; false stores 1.
	 */
	private boolean m_bGlossy = true;
	/**
	 * True stores retouch index 0 on every file, false stores 1.
	 */
	private boolean m_bEdited = true;
	/**
	 * Row id of the saved product record, or -1 when none exists yet; saveProduct inserts on -1
	 * and updates otherwise.
	 */
	private long mDatabaseId = -1;
	private SaveboxDlg mSaveboxDlg = null;
    public static final long MByte = 1024L*1024L;
	
	GlobalStat globalStat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print_size_setting);

		SMLog.e("DEBUG", "NewPrintSizeSettingActivity");
		// A missing size id arrives as -1, which the check below treats as invalid and closes the
		// screen.
		m_nSizeId = getIntent().getIntExtra("key_size_id", -1);
		m_nTidx = getIntent().getIntExtra("key_tidx", 0);
		m_nFromWhere = getIntent().getIntExtra("key_from_where", -1);
		mDatabaseId = getIntent().getLongExtra("key_databse_id", -1);
		
		if (m_nSizeId < 0) {
			Toast.makeText(this, R.string.msg_err_invalid_size,
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		globalStat=(GlobalStat) getApplication();
		
		options = new DisplayImageOptions.Builder().cacheOnDisc(true).build();
		// Snapshot of the shared list size taken before any view is built, because the row adapter
		// and the totals text read this field.
		m_nSelLocalFileCnt = PrintContents.lstPrintFiles.size();
		// initView must run before the list tasks: it creates the totals adapter that
		// calc_total_price notifies.
		initView();
		
		// WHERE_PRINT_SETTING shows the list at once behind a fixed 2.5-second wait dialog. The other modes
		// first build the composite images in the background and show the list afterwards.
		if(m_nFromWhere == GlobalConst.WHERE_PRINT_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_SETTING)
		{
			showList();
			new TaskWaiting().execute();
		}
		else {
			new TaskInitPacks().execute();
		}
		setGoogleAnalytics("사진인화 설정");
	}

	/**
	 * Renders the polaroid or square composites off the UI thread behind a non-cancelable dialog,
	 * then builds the list so previews find their composite files ready.
	 */
	private class TaskInitPacks extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;

		public TaskInitPacks() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (m_dlgWait != null && m_dlgWait.isShowing()) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = new CustomProgressDialog(NewPrintSizeSettingActivity.this);
			m_dlgWait.setTitle("");
			// Only the polaroid and square modes set a message. Every other mode
			// shows the dialog with only the empty title.
			if(m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SIZE || m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SETTING)
			{
				m_dlgWait.setMessage(getResources().getString(R.string.making_polaroid));
			}
			else if(m_nFromWhere == GlobalConst.WHERE_PRINT_SQUARE_SIZE || m_nFromWhere == GlobalConst.WHERE_PRINT_SQUARE_SETTING)
			{
				m_dlgWait.setMessage(getResources().getString(R.string.making_square));
			}
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// The dialog is passed in so initImages can post progress to it after each file.
			initImages(m_dlgWait);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;

			// The list is created only now, after every composite file has been written.
			showList();
		}
	}

	/**
	 * Holds a non-cancelable wait dialog for a fixed time while the list, already attached, starts
	 * its preview tasks.
	 */
	private class TaskWaiting extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = new ProgressDialog(NewPrintSizeSettingActivity.this,
					ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// The background step only sleeps; no work is done here, the delay just keeps the
				// dialog up for 2.5 seconds.
				Thread.sleep(2500);
			} catch (Exception e) {
				e.printStackTrace();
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

		}
	}

	/**
	 * Each call creates a fresh adapter, which is how the list is fully rebuilt after the "set
	 * all" screen returns.
	 */
	private void showList() {
		m_grdLstSettings = (GridView) findViewById(R.id.gridList);
		m_grdLstSettings.setCacheColorHint(0);
		m_adapterSettings = new SettingItemAdapter();
		m_grdLstSettings.setAdapter(m_adapterSettings);
	}

	/**
	 * Caches the row's views on the row itself so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder { // Setting
		public ImageView imgPhoto;
		public ImageView imgFrame;
		public TextView txtPrintSize;
		public TextView txtPrintCnt;
		public TextView txtPhotoQuality;

		public ImageView imgBtnPrintCountUp;
		public ImageView imgBtnPrintCountDown;
		public ImageView imgBtnPrintSizeUp;
		public ImageView imgBtnPrintSizeDown;
		public TextView btnPrintDelete;
		public TextView btnEdit;
		public TextView btnBorder;
		public TextView btnTrimming;
	}

	class TotalViewHolder {
		public TextView text;
	}
	
	/**
	 * Builds one row's preview bitmap in the background and puts it into curImageView;
	 * AddNewImageProcess cancels older tasks aimed at the same view so a recycled row shows only
	 * its latest file.
	 */
	private class ShowImageProcess extends AsyncTask<Void, Void, Void> {
		Bitmap bitmap;
		/**
		 * Set by AddNewImageProcess on a superseded task so that, should it still reach
		 * onPostExecute, it leaves the image view alone.
		 */
		public Boolean isFinished;
		public ImageView curImageView;
		public PrintFile printFile;
		
		ShowImageProcess()
		{
			isFinished = false;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				String strFileName;
				// An edited file, from crop or filter, is read from its edited copy; an untouched
				// one from its original path.
				if (printFile.m_bChanged) {
					strFileName = printFile.getRealPrintFilePath();
				} else {
					strFileName = printFile.m_strFullPath;
				}
				
				PrintSizeInfo infoPrintSize = null;
				
				// Same mode-to-table mapping as the adapter; any mode other than polaroid or
				// square falls back to the standard table.
				switch(m_nFromWhere) {
				case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
				case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
					infoPrintSize = globalStat.getPrintPolaroidSizeInfoBySizeId(printFile.m_nSizeId);
					break;
				case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
				case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
					infoPrintSize = globalStat.getPrintSqaureSizeInfoBySizeId(printFile.m_nSizeId);
					break;
				default:
					infoPrintSize = globalStat.getPrintSizeInfoBySizeId(printFile.m_nSizeId);
					break;
				}
				
				// An unknown size id closes the whole screen; finish runs on the UI thread because
				// this method runs in the background.
				if (infoPrintSize == null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(NewPrintSizeSettingActivity.this,
									R.string.msg_err_invalid_size, Toast.LENGTH_SHORT)
									.show();
							finish();
						}
					});
					return null;
				}
				
				SMLog.e("DEBUG", String.format("infoPrintSize:%s", infoPrintSize.toString()));
				float[] fSizeAspects = infoPrintSize.getSizeAspects();
				float fWidthAspect = fSizeAspects[0];
				float fHeightAspect = fSizeAspects[1];
				// For a landscape photo the two aspect values are swapped so the print frame is
				// laid out in the photo's orientation.
				if (printFile.getRWidth() > printFile.getRHeight()) {
					fWidthAspect = fSizeAspects[1];
					fHeightAspect = fSizeAspects[0];
				}
				// Height over width of the print frame: a 4x6 portrait size gives 6 / 4 = 1.5, and
				// the same size for a landscape photo gives 4 / 6 ≈ 0.667.
				float fAspectRatio = fHeightAspect / fWidthAspect;
				// Modes other than standard print show the composite already written by
				// updatePolaroidCompleted or updateSquareCompleted. Options 0 and 1 pad the whole
				// photo with white, and options 2 and 3 grey out the area that will be cut off.
				if(m_nFromWhere != GlobalConst.WHERE_PRINT_SETTING && m_nFromWhere != GlobalConst.WHERE_PRINT_SIZE)
				{
					// 미리 만들어 둔 완성 이미지를 보여준다.
					bitmap = Utils.getSafeDecodeBitmap(
							UtilsMe.getPrintCompletedImagePath(printFile.m_lThumbnailId, printFile.m_strExtId), 256);
				}
				else if( printFile.m_nPrintOption != 3
						&& printFile.m_nPrintOption != 2) {
					// 사진 전체가 들어가도록 흰색 여백을 채운다.
					Bitmap sourceBmp = Utils.getSafeDecodeBitmap(strFileName, 256);
					// Options 0 and 1 grow the canvas in one direction so the whole photo fits the
					// print ratio, padding the gap equally on both sides.
					float fPadX = 0;
					float fPadY = 0;
					float fW;
					float fH;
					
					// Example: a 300x400 photo with ratio 1.5 has 400 / 300 ≈ 1.33 < 1.5, so the
					// else branch keeps fW = 300, sets fH = 6 * (300 / 4) = 450, and pads fPadY =
					// (450 - 400) / 2 = 25 above and below.
					if ((float)sourceBmp.getHeight() / (float)sourceBmp.getWidth() >= fAspectRatio) {
						fH = sourceBmp.getHeight();
						fW = fWidthAspect * (fH / fHeightAspect);
						fPadX = (fW - sourceBmp.getWidth()) / 2.0f;
						fPadY = 0;
					} else {
						fW = sourceBmp.getWidth();
						fH = fHeightAspect * (fW / fWidthAspect);
						fPadY = (fH - sourceBmp.getHeight()) / 2.0f;
					}
					int nW = (int)fW;
					int nH = (int)fH;
					// The padded canvas is first filled white, then the photo is drawn into the
					// centre rectangle left between the pads.
					bitmap = Bitmap.createBitmap(nW, nH, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap);
					MyPaint paint = new MyPaint();
					paint.setARGB(255, 255, 255, 255);
					Rect rc = new Rect(0, 0, nW, nH);
					canvas.drawRect(rc, paint);
					//내부사진을 표시한다.
					Rect photoRectSrc = new Rect(0, 0, sourceBmp.getWidth(), sourceBmp.getHeight());
					Rect photoRectDest = new Rect((int)fPadX, (int)fPadY, (int)(fW - fPadX), (int)(fH - fPadY));
					canvas.drawBitmap(sourceBmp, photoRectSrc, photoRectDest, paint);
					// The decoded source is no longer needed once copied onto the canvas, so its
					// pixels are freed at once.
					sourceBmp.recycle();
					sourceBmp = null;
					
					Paint paintRect = new Paint();
					paintRect.setStyle(Paint.Style.STROKE);
					paintRect.setAntiAlias(true);
					// Frame stroke is 1/32 of the canvas width, so a 300-wide canvas gets a stroke
					// of 9.375.
					float fLW_Frame = fW / 32.0f;
					int nColor_Crop_Frame = Color.rgb(255, 255, 255);
					int nColor_Crop_Border = Color.rgb(255, 0, 0);
					
					// Option 1 adds a thick white inner frame; the inset is half the stroke plus 2
					// so the whole stroke stays inside, e.g. (int)(9.375 / 2) + 2 = 6.
					if( printFile.m_nPrintOption == 1) {
						// 백색 두꺼운 상자를 위치 계산한다.
						int nLW_Crop = (int)(fLW_Frame / 2.0f) + 2;
						Rect rectCrop = new Rect(nLW_Crop, nLW_Crop, nW - nLW_Crop, nH - nLW_Crop);
						paintRect.setStrokeWidth(fLW_Frame);
						paintRect.setColor(nColor_Crop_Frame);
						canvas.drawRect(rectCrop, paintRect);
					}
					// 2px 빨간색 트림선을 위치를 계산한다.
					Rect rectBorder = new Rect(1, 1, nW - 1, nH - 1);
					// Both options 0 and 1 end with a 2px red outline one pixel inside the canvas
					// edge.
					paintRect.setStrokeWidth(2.0f);
					paintRect.setColor(nColor_Crop_Border);
					canvas.drawRect(rectBorder, paintRect);
				}
				else {
					// Options 2 and 3 keep the photo size and mark the centred part that fits the
					// print ratio, greying out what will be cut.
					Bitmap sourceBmp = Utils.getSafeDecodeBitmap(strFileName, 256);
					bitmap = Bitmap.createBitmap(sourceBmp.getWidth(), sourceBmp.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap);
					MyPaint paint = new MyPaint();
					Rect photoRectSrc = new Rect(0, 0, sourceBmp.getWidth(), sourceBmp.getHeight());
					
					canvas.drawBitmap(sourceBmp, photoRectSrc, photoRectSrc, paint);
					sourceBmp.recycle();
					sourceBmp = null;
					
					// Example: a 400x300 landscape preview with ratio 4 / 6 ≈ 0.667 is not above
					// 300 / 400 = 0.75, so the else branch keeps width 400, takes height
					// (int)(0.667 * 400) = 266 and sets nTop = 150 - 133 = 17.
					int bmpWidth = bitmap.getWidth();
					int bmpHeight = bitmap.getHeight();
					int newWidth, newHeight;
					int nLeft = (int)(bmpWidth/2.0f);
					int nTop = (int)(bmpHeight/2.0f);
					// 인화 비율에 맞는 영역을 가운데에 잡는다.
					if (fAspectRatio > (float)bmpHeight / (float)bmpWidth) {
						newHeight = bmpHeight;
						newWidth = (int)((fWidthAspect / fHeightAspect) * newHeight);
						nLeft = nLeft - (newWidth / 2);
						nTop = 0;
					} else {
						newWidth = bmpWidth;
						newHeight = (int)(fAspectRatio * newWidth);
						nTop = nTop - (newHeight / 2);
						nLeft = 0;
					}
					// nLeft, nTop, nRight and nBottom bound the kept area; the strips outside it
					// are what the four rectangles below cover.
					int nRight = nLeft + newWidth;
					int nBottom = nTop + newHeight;
					// 잘려 나가는 영역을 반투명 회색으로 덮는다.
					paint.setARGB(180, 242, 242, 242);
					// Left strip, top strip, bottom strip and right strip together cover
					// everything outside the kept area with a translucent light grey.
					canvas.drawRect(0, 0, nLeft, bitmap.getHeight(), paint);
					canvas.drawRect(nLeft, 0, nRight, nTop, paint);
					canvas.drawRect(nLeft, nBottom, nRight, bitmap.getHeight(), paint);
					canvas.drawRect(nRight, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
					
					Paint paintRect = new Paint();
					paintRect.setStyle(Paint.Style.STROKE);
					paintRect.setAntiAlias(true);
					// Here the stroke is based on the kept width, not the full bitmap width, so
					// the frame scales with the print area.
					float fLW_Frame = newWidth / 32.0f;
					int nColor_Crop_Frame = Color.rgb(255, 255, 255);
					int nColor_Crop_Border = Color.rgb(255, 0, 0);
					
					// Option 2 marks the kept area with only the red trim line; any other option
					// here (3) also draws the thick white frame inside it first.
					if( printFile.m_nPrintOption == 2) {
						// 빨간색 트림선의 위치를 계산한다.
						int nLW_Crop = 1;
						Rect rectCrop = new Rect(nLeft + nLW_Crop, nTop + nLW_Crop, nRight - nLW_Crop, nBottom - nLW_Crop);
						paintRect.setStrokeWidth(2.0f);
						paintRect.setColor(nColor_Crop_Border);
						canvas.drawRect(rectCrop, paintRect);
					}
					else {
						// 백색 두꺼운 상자를 위치 계산한다.
						int nLW_Crop = (int)(fLW_Frame / 2.0f) + 2;
						Rect rectCrop = new Rect(
								nLeft + nLW_Crop,
								nTop + nLW_Crop,
								nRight - nLW_Crop,
								nBottom - nLW_Crop);
						paintRect.setStrokeWidth(fLW_Frame);
						paintRect.setColor(nColor_Crop_Frame);
						canvas.drawRect(rectCrop, paintRect);
						// 2px 빨간색 트림선을 위치를 계산한다.
						nLW_Crop = 1;
						rectCrop = new Rect(nLeft + nLW_Crop, nTop + nLW_Crop, nRight - nLW_Crop, nBottom - nLW_Crop);
						paintRect.setStrokeWidth(2.0f);
						paintRect.setColor(nColor_Crop_Border);
						canvas.drawRect(rectCrop, paintRect);
					}
				}
			} catch (Exception ex) {
				SMLog.e("DEBUG", ex);
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mListImageProcess.remove(this);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A cancelled task must not touch the view, which may already belong to another row.
			if(isCancelled())
				return;
			try{
				// Exceptions while setting the bitmap are swallowed and the task then stays in the
				// tracking list.
				if(!isFinished)
					curImageView.setImageBitmap(bitmap);
				mListImageProcess.remove(this);
			}
			catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * Preview tasks still running, used only to find and cancel older tasks bound to the same
	 * image view.
	 */
	ArrayList<ShowImageProcess> mListImageProcess = new ArrayList<ShowImageProcess>();
	/**
	 * Marks and cancels every tracked task aimed at the same ImageView, then starts the new one
	 * and tracks it. Without this a slow task for an earlier file could overwrite the preview of a
	 * recycled row.
	 */
	private void AddNewImageProcess(ShowImageProcess process)
	{
		for(ShowImageProcess each : mListImageProcess)
		{
			if(each.curImageView.equals(process.curImageView))
			{
				each.isFinished = true;
				each.cancel(true);
			}
		}
		// The task is started before it is tracked; cancellation and completion both remove it
		// again on the UI thread.
		process.execute();
		mListImageProcess.add(process);
	}
	
	/**
	 * Binds one grid row per photo and wires all row controls; each handler re-reads the file by
	 * position from the shared list instead of keeping the bound object.
	 */
	class SettingItemAdapter extends BaseAdapter {
		DecimalFormat commaFormatter;

		SettingItemAdapter() {
			this.commaFormatter = new DecimalFormat("#,##0");
		}

		@Override
		public int getCount() {
            // Driven by the field, not the list, so row count only changes when the field is
            // updated.
            return m_nSelLocalFileCnt;
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			final ViewHolder holder;

			// New rows inflate the layout and cache their views; reused rows take the cached
			// holder instead.
			if (v == null) {
				LayoutInflater vi = getLayoutInflater();
				v = vi.inflate(R.layout.item_size_print_setting, parent, false);

				holder = new ViewHolder();

				holder.imgPhoto = (ImageView) v.findViewById(R.id.imgPhoto);
				holder.imgFrame = (ImageView) v.findViewById(R.id.imgFrame);
				holder.txtPrintSize = (TextView) v
						.findViewById(R.id.txtPrintSize);
				holder.txtPrintCnt = (TextView) v
						.findViewById(R.id.txtPrintCount);
				holder.txtPhotoQuality = (TextView) v
						.findViewById(R.id.txtPhotoQuality); 

				holder.imgBtnPrintCountUp = (ImageView) v
						.findViewById(R.id.imgBtnPrintCountUp);
				holder.imgBtnPrintCountDown = (ImageView) v
						.findViewById(R.id.imgBtnPrintCountDown);
				holder.imgBtnPrintSizeUp = (ImageView) v
						.findViewById(R.id.imgBtnPrintSizeUp);
				holder.imgBtnPrintSizeDown = (ImageView) v
						.findViewById(R.id.imgBtnPrintSizeDown);
				holder.btnPrintDelete = (TextView) v
						.findViewById(R.id.btnPrintDelete);
				holder.btnEdit = (TextView) v.findViewById(R.id.btnEdit);
				holder.btnBorder = (TextView) v.findViewById(R.id.btnBorder);
				holder.btnTrimming = (TextView) v.findViewById(R.id.btnTrimming);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
				// In standard print mode the displayed bitmap was created by ShowImageProcess for this
				// row only, so it is recycled before the row is rebound to another file.
				if(m_nFromWhere == GlobalConst.WHERE_PRINT_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_SIZE)
				{
					Drawable drawable = holder.imgPhoto.getDrawable();
					if(drawable != null && drawable instanceof BitmapDrawable)
					{
						Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
						if(bitmap != null)
							bitmap.recycle();
					}
				}
			} 

			// Width 0 means the image size has not been read yet; it is loaded here because the
			// quality text below needs it.
			final PrintFile printFile = PrintContents.lstPrintFiles
					.get(position);
			if (printFile.m_nWidth == 0) {
				printFile.setImageSizeFromFile();
			}

			try {
				// The old preview is cleared right away so a reused row does not show the previous
				// file while the new task runs.
				holder.imgPhoto.setImageBitmap(null);
				ShowImageProcess process = new ShowImageProcess();
				process.curImageView = holder.imgPhoto;
				process.printFile = printFile;
				AddNewImageProcess(process);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			PrintSizeInfo infoPrintSize = null;
			// Picks the size entry from the mode's table; in every mode the frame overlay view
			// ends up hidden.
			switch(m_nFromWhere) {
				case GlobalConst.WHERE_PRINT_SIZE:
				case GlobalConst.WHERE_PRINT_SETTING:
					infoPrintSize = globalStat.getPrintSizeInfoBySizeId(
							printFile.m_nSizeId);
					holder.imgFrame.setVisibility(View.GONE);
					break;
				case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
				case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
					infoPrintSize = globalStat.getPrintPolaroidSizeInfoBySizeId(printFile.m_nSizeId);
					holder.imgFrame.setVisibility(View.GONE);
					holder.imgFrame.setImageResource(R.drawable.pf_frame_1);
					break;
				case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
				case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
					infoPrintSize = globalStat.getPrintSqaureSizeInfoBySizeId(printFile.m_nSizeId);
					holder.imgFrame.setVisibility(View.GONE);
					break;
			
			}
			
			
			// An unknown size id closes the screen and returns no row view.
			if (infoPrintSize == null) {
				Toast.makeText(NewPrintSizeSettingActivity.this, 
						R.string.msg_err_invalid_size, Toast.LENGTH_SHORT)
						.show();
				finish();
				return null;
			}

			holder.txtPrintSize.setText(infoPrintSize.m_strSizeNm);
			
			// Quality text and its colour are both derived from the file's pixel size and the
			// chosen print size.
			holder.txtPhotoQuality.setText(infoPrintSize
					.getQualityString(printFile.m_nWidth, printFile.m_nHeight));
			holder.txtPhotoQuality.setTextColor(
					infoPrintSize.getQualityColor(printFile.m_nWidth, printFile.m_nHeight));
			holder.txtPrintCnt.setText(String.valueOf(printFile.m_nPrintCount));

			// Handlers capture position, so they always act on whatever file now sits at that
			// index in the shared list.
			holder.imgBtnPrintCountUp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PrintFile file = PrintContents.lstPrintFiles.get(position);
					file.m_nPrintCount++;
					holder.txtPrintCnt.setText(String.valueOf(file.m_nPrintCount));
					calc_total_price();
				}
			});

			holder.imgBtnPrintCountDown
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							PrintFile file = PrintContents.lstPrintFiles
									.get(position);
							// The count never drops below 1: from 1 it stays at 1, from 3 it
							// becomes 2.
							file.m_nPrintCount = file.m_nPrintCount > 1 ? file.m_nPrintCount - 1 : 1;
							holder.txtPrintCnt.setText(String.valueOf(file.m_nPrintCount));
							calc_total_price();
						}
					});

			// Moves the file to the next entry of the mode's size table.
			holder.imgBtnPrintSizeUp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PrintFile file = PrintContents.lstPrintFiles.get(position);
					ArrayList<PrintSizeInfo> lstInfo = null;
					switch(m_nFromWhere) {
					case GlobalConst.WHERE_PRINT_SIZE:
					case GlobalConst.WHERE_PRINT_SETTING:
						lstInfo = globalStat.getPrintSizeInfo();
						break;
					case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
					case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
						lstInfo = globalStat.getPrintPolaroidSizeInfo();
						break;
					case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
					case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
						lstInfo = globalStat.getPrintSqaureSizeInfo();
						break;
					}
					// If the current size id is not in the table, nIdx stays 0, so "up" moves to
					// the second entry.
					int nIdx = 0;
					for (int i = 0; i < lstInfo.size(); i++) {
						if (file.m_nSizeId == lstInfo.get(i).m_nSizeId) {
							nIdx = i;
							break;
						}
					}
					// At the last entry nothing changes; with 3 sizes, index 2 is the end.
					if (nIdx < lstInfo.size() - 1) {
						nIdx++;
						file.m_nSizeId = lstInfo.get(nIdx).m_nSizeId;
						holder.txtPrintSize.setText(lstInfo.get(nIdx).m_strSizeNm);
						calc_total_price();
						
						// Only polaroid mode re-renders the composite, because its frame and photo
						// window depend on the size.
						if(m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SIZE)
							updatePolaroidCompleted(file);
						// Refreshing rebinds every row, which starts fresh preview tasks for the
						// new size.
						notifyDataSetChanged();
					}
				}
			});

			holder.imgBtnPrintSizeDown.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PrintFile file = PrintContents.lstPrintFiles.get(position);
					ArrayList<PrintSizeInfo> lstInfo = null;
					switch(m_nFromWhere) {
					case GlobalConst.WHERE_PRINT_SIZE:
					case GlobalConst.WHERE_PRINT_SETTING:
						lstInfo = globalStat.getPrintSizeInfo();
						break;
					case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
					case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
						lstInfo = globalStat.getPrintPolaroidSizeInfo();
						break;
					case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
					case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
						lstInfo = globalStat.getPrintSqaureSizeInfo();
						break;
					}
					int nIdx = 0;
					for (int i = 0; i < lstInfo.size(); i++) {
						if (file.m_nSizeId == lstInfo.get(i).m_nSizeId) {
							nIdx = i;
							break;
						}
					}
					// At the first entry nothing changes.
					if (nIdx != 0) {
						nIdx--;
						file.m_nSizeId = lstInfo.get(nIdx).m_nSizeId;
						holder.txtPrintSize.setText(lstInfo.get(nIdx).m_strSizeNm);
						calc_total_price();
						if(m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SIZE)
							updatePolaroidCompleted(file);
						notifyDataSetChanged();
					}
				}
			});

			holder.btnPrintDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Asks for confirmation before removing this photo from the print list.
					AlertDialog.Builder builder = new AlertDialog.Builder(NewPrintSizeSettingActivity.this, 3);
					
					builder.setMessage("사진을 삭제하시겠습니까?")
							.setCancelable(false)
							.setPositiveButton("네", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Removal shifts later files down one index; the count field
									// is lowered to match before the list is refreshed.
									PrintContents.lstPrintFiles.remove(position);
									m_nSelLocalFileCnt--;
									SettingItemAdapter.this.notifyDataSetChanged();
									calc_total_price();
								}
							})
							.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									return;
								}
							});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			});

			// Effectively final copy of the row's size info for the crop handlers below.
			final PrintSizeInfo finalInfoPrintSize = infoPrintSize;
			holder.imgPhoto.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
					PrintFile file = PrintContents.lstPrintFiles.get(position);
					
					// 비률을 얻는다.
					float[] fSizeAspects = finalInfoPrintSize.getSizeAspects();
					// Polaroid crops use fixed pixel pairs in place of the size aspects for the
					// two supported pairs.
					if(m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SIZE)
					{
						if(fSizeAspects[0] == 3.5f && fSizeAspects[1]== 5 )
						{
							fSizeAspects[0] = 487.0f;
							fSizeAspects[1] = 560.0f;
						}
						else if(fSizeAspects[0] == 4 && fSizeAspects[1]== 6 )
						{
							fSizeAspects[0] = 724.0f;
							fSizeAspects[1] = 860.0f;
							
						}
						
					}
					
					if(fSizeAspects == null) {
						Toast.makeText(NewPrintSizeSettingActivity.this, "사이즈를 알수 없습니다.", 
								Toast.LENGTH_SHORT).show();
						return;
					}
					
					// Outside polaroid mode, options 0 and 1 keep the whole photo, so cropping is
					// refused with a toast.
					if(m_nFromWhere != GlobalConst.WHERE_PRINT_POLARIOD_SETTING && m_nFromWhere != GlobalConst.WHERE_PRINT_POLARIOD_SIZE) {
					if(file.m_nPrintOption == 0 
							|| file.m_nPrintOption == 1) {
						Toast.makeText(NewPrintSizeSettingActivity.this, "이미지풀인 경우에는 자르기를 할수 없습니다.", 
								Toast.LENGTH_SHORT).show();
						return;
					}
					}
					
					Intent intent = new Intent(NewPrintSizeSettingActivity.this,
							CropRotateNewActivity.class);
					String strImageSource = "file://" + file.m_strFullPath;
					intent.putExtra("key_src_path", strImageSource);
					String strDst = UtilsMe.getRealPrintImagePath(file.m_lThumbnailId, file.m_strExtId);
					intent.putExtra("key_dst_path", strDst);
					
					// Landscape photos swap the ratio, except in polaroid mode, which keeps the
					// fixed pairs as they are.
					if(file.getRWidth() > file.getRHeight()
							&& m_nFromWhere != GlobalConst.WHERE_PRINT_POLARIOD_SETTING 
							&& m_nFromWhere != GlobalConst.WHERE_PRINT_POLARIOD_SIZE) {
						// The ratio is doubled before the int cast so half values survive: aspects
						// 3.5 and 5 give 7 and 10.
						intent.putExtra("ratioX", (int)(fSizeAspects[1] * 2));
						intent.putExtra("ratioY", (int)(fSizeAspects[0] * 2));
					} else {
						intent.putExtra("ratioX", (int)(fSizeAspects[0] * 2));
						intent.putExtra("ratioY", (int)(fSizeAspects[1] * 2));
					}
					
					// Rotation, raw size and the previous crop rectangle are passed so the crop
					// screen can reopen the earlier crop.
					intent.putExtra("rotation", file.m_nRotation);
					
					intent.putExtra("raw_width", file.getWidth());
					intent.putExtra("raw_height", file.getHeight());
					intent.putExtra("left", file.m_nCropLeft);
					intent.putExtra("top", file.m_nCropTop);
					intent.putExtra("right", file.m_nCropRight);
					intent.putExtra("bottom", file.m_nCropBottom);
					
					intent.putExtra("isChanged", file.m_bChanged);
			
					// Recorded so onActivityResult knows which file the returned crop belongs to.
					mSelPosition = position;
					overridePendingTransition(0, 0);
					startActivityForResult(intent, REQ_CODE_PRINT_EDIT);
						
					} catch (Exception ex) {
						ex.printStackTrace();
						Toast.makeText(NewPrintSizeSettingActivity.this, 
								"잘못된 이미지입니다.", Toast.LENGTH_SHORT).show();
					}
				}
			});

			// Opens the filter screen; its output is written to the same edited-copy path the crop
			// screen uses.
			holder.btnEdit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
					PrintFile file = PrintContents.lstPrintFiles.get(position);
					Intent intent = new Intent(NewPrintSizeSettingActivity.this,
							FilterActivity.class);
					// A file already edited is filtered from its edited copy, so earlier crops or
					// filters are kept.
					if (file.m_bChanged) {
						intent.putExtra("key_src_path",
								"file://" + UtilsMe.getRealPrintImagePath(file.m_lThumbnailId, file.m_strExtId));
					} else {
						intent.putExtra("key_src_path",
								"file://" + file.m_strFullPath);
					}
					intent.putExtra("key_dst_path", UtilsMe.getRealPrintImagePath(file.m_lThumbnailId, file.m_strExtId));
					intent.putExtra("type", 2);
					mSelPosition = position;
					overridePendingTransition(0, 0);
					startActivityForResult(intent, REQ_CODE_PRINT_EDIT);
					} catch (Exception ex) {
						ex.printStackTrace();
						Toast.makeText(NewPrintSizeSettingActivity.this, 
								"잘못된 이미지입니다.", Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			// Same flow as tapping the photo, except for the polaroid pixel pairs and that the
			// option check runs before the null check.
			holder.btnTrimming.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
					PrintFile file = PrintContents.lstPrintFiles.get(position);
					// 비률을 얻는다.
					float[] fSizeAspects = finalInfoPrintSize.getSizeAspects();
					// These polaroid pairs equal the right and bottom edges of the photo window
					// that updatePolaroidCompleted uses for each frame.
					if(m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SIZE)
					{
						if( fSizeAspects[0] == 3.5f && fSizeAspects[1]== 5 )
						{
							fSizeAspects[0] = 489.0f;
							fSizeAspects[1] = 562.0f;
						}
						else if( fSizeAspects[0] == 4 && fSizeAspects[1]== 6 )
						{
							fSizeAspects[0] = 763.0f;
							fSizeAspects[1] = 900.0f;
							
						}
					}
					
					if(m_nFromWhere != GlobalConst.WHERE_PRINT_POLARIOD_SETTING && m_nFromWhere != GlobalConst.WHERE_PRINT_POLARIOD_SIZE) {
					if(file.m_nPrintOption == 0 
							|| file.m_nPrintOption == 1) {
						Toast.makeText(NewPrintSizeSettingActivity.this, "이미지풀인 경우에는 자르기를 할수 없습니다.", 
								Toast.LENGTH_SHORT).show();
						return;
					}
					}
					
					if(fSizeAspects == null) {
						Toast.makeText(NewPrintSizeSettingActivity.this, "사이즈를 알수 없습니다.", 
								Toast.LENGTH_SHORT).show();
						return;
					}
					
					Intent intent = new Intent(NewPrintSizeSettingActivity.this,
							CropRotateNewActivity.class);
					String strSource = "file://" + file.m_strFullPath;
					String strDst = UtilsMe.getRealPrintImagePath(file.m_lThumbnailId, file.m_strExtId);
					
					intent.putExtra("key_src_path", strSource);
					intent.putExtra("key_dst_path", strDst);
					
					if(file.getRWidth() > file.getRHeight()
							&& m_nFromWhere != GlobalConst.WHERE_PRINT_POLARIOD_SETTING 
							&& m_nFromWhere != GlobalConst.WHERE_PRINT_POLARIOD_SIZE) {
						intent.putExtra("ratioX", (int)(fSizeAspects[1] * 2));
						intent.putExtra("ratioY", (int)(fSizeAspects[0] * 2));
					} else {
						intent.putExtra("ratioX", (int)(fSizeAspects[0] * 2));
						intent.putExtra("ratioY", (int)(fSizeAspects[1] * 2));
					}
					
					intent.putExtra("rotation", file.m_nRotation);
					
					intent.putExtra("raw_width", file.getWidth());
					intent.putExtra("raw_height", file.getHeight());
					intent.putExtra("left", file.m_nCropLeft);
					intent.putExtra("top", file.m_nCropTop);
					intent.putExtra("right", file.m_nCropRight);
					intent.putExtra("bottom", file.m_nCropBottom);
					
					intent.putExtra("isChanged", file.m_bChanged);
			
					mSelPosition = position;
					overridePendingTransition(0, 0);
					startActivityForResult(intent, REQ_CODE_PRINT_EDIT);
					} catch (Exception ex) {
						ex.printStackTrace();
						Toast.makeText(NewPrintSizeSettingActivity.this, 
								"잘못된 이미지입니다.", Toast.LENGTH_SHORT).show();
					}
				}
			});

			// Only standard print mode has selectable border options; polaroid and square rows
			// show a fixed label and no option dialog.
			switch(m_nFromWhere) {
				case GlobalConst.WHERE_PRINT_SIZE:
				case GlobalConst.WHERE_PRINT_SETTING:
					
					holder.btnBorder.setText(GlobalConst.PRINT_OPTIONS[printFile.m_nPrintOption] + " > ");
					holder.btnBorder.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							AlertDialog.Builder builder = new AlertDialog.Builder(NewPrintSizeSettingActivity.this, 3);
							builder.setTitle("옵션 선택");
							
							 builder.setItems(GlobalConst.PRINT_OPTIONS, new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int which) {
									PrintFile file = PrintContents.lstPrintFiles.get(position);
						        	   // The chosen list index becomes the file's print option, so
						        	   // GlobalConst.PRINT_OPTIONS order must match the option
						        	   // codes.
						        	   file.m_nPrintOption = which; 
						        	   // Options 0 and 1 drop the edited flag, so the preview and
						        	   // composites go back to the original photo.
						        	   if( file.m_nPrintOption == 0
						        			   || file.m_nPrintOption == 1)
						        		   file.m_bChanged = false;
						        	   holder.btnBorder.setText(GlobalConst.PRINT_OPTIONS[file.m_nPrintOption]);
						        	   
						        	   // Only standard print mode renders the option overlay live, so
						        	   // only those redraw the thumbnail here.
						        	   if(m_nFromWhere == GlobalConst.WHERE_PRINT_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_SIZE)
						        	   {
						        		   ShowImageProcess process = new ShowImageProcess();
						        		   process.curImageView = holder.imgPhoto;
						        		   process.printFile = file;
						        		   AddNewImageProcess(process);
						        	   	}
						           }
						    });
							AlertDialog dialog = builder.create();
							dialog.show();
						}
					});
					break;
				case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
				case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
					holder.btnBorder.setText("폴라로이드");
					break;
				case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
				case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
					holder.btnBorder.setText("스퀘어사진");
					break;
			}
			
			
			return v;
		}
	}

	/**
	 * Summary grid laid out as three rows (size names, prices, quantities), each starting with a
	 * header cell followed by one cell per size.
	 */
	class TotalItemAdapter extends BaseAdapter {
		DecimalFormat commaFormatter;
		TotalItemAdapter() {
			this.commaFormatter = new DecimalFormat("#,##0");
		}

		@Override
		public int getCount() {
			ArrayList<PrintSizeInfo> lstSizeInfo = null;
			switch(m_nFromWhere) {
				case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
				case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
					lstSizeInfo = globalStat.getPrintPolaroidSizeInfo();
					break;
				case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
				case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
					lstSizeInfo = globalStat.getPrintSqaureSizeInfo();
					break;
				default:
					lstSizeInfo = globalStat.getPrintSizeInfo();
					break;
			}
			// With 4 sizes the grid has 4 + 1 = 5 columns and 5 * 3 = 15 cells.
			return (lstSizeInfo.size()+1)*3;
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		
		@Override
		public View getView(int arg0, View convertView, ViewGroup parent) {
			View v = convertView;
			TotalViewHolder holder;
			if(v == null) {
				LayoutInflater vi = getLayoutInflater();
				v = vi.inflate(R.layout.item_total, parent, false);
				
				holder = new TotalViewHolder();
				holder.text = (TextView)v.findViewById(R.id.simple_text);
				v.setTag(holder);
			} else {
				holder = (TotalViewHolder) v.getTag();
			}
			
			ArrayList<PrintSizeInfo> lstSizeInfo = null;
			switch(m_nFromWhere) {
			case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
			case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
				lstSizeInfo = globalStat.getPrintPolaroidSizeInfo();
				break;
			case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
			case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
				lstSizeInfo = globalStat.getPrintSqaureSizeInfo();
				break;
			default:
				lstSizeInfo = globalStat.getPrintSizeInfo();
				break;
			}
			
			// Splits the flat position into row and column: with 4 sizes, position 7 gives row 7 /
			// 5 = 1 (price) and column 7 % 5 = 2, the second size.
			int nHeadIdx = arg0 / (lstSizeInfo.size()+1);
			int nSizeIdx = arg0 % (lstSizeInfo.size()+1);
			
			// Column 0 of each row is its header cell.
			if(nSizeIdx == 0) {
				switch(nHeadIdx) {
					case 0:holder.text.setText("사이즈(인치)");
							break;
					case 1:holder.text.setText("할인가격");
							break;
					case 2:holder.text.setText("수량");
							break;
					}
				return v;
			}
			
			switch(nHeadIdx) {
				case 0:holder.text.setText(lstSizeInfo.get(nSizeIdx-1).m_strSizeNm);
						break;
				case 1:holder.text.setTextColor(0xffc32f07);
					   holder.text.setText(String.valueOf(lstSizeInfo.get(nSizeIdx-1).m_lPrice));
						break;
				// The quantity cell sums the copy counts of all files using this size, e.g. counts
				// 2 and 3 give 5.
				case 2:int nPCnt = 0;
						for (int i = 0; i < PrintContents.lstPrintFiles.size(); i++) {
							PrintFile file = PrintContents.lstPrintFiles.get(i);
							if (file.m_nSizeId == lstSizeInfo.get(nSizeIdx-1).m_nSizeId) {
								nPCnt += file.m_nPrintCount;
							}
						}
					   holder.text.setText(String.valueOf(nPCnt));
						break;
				}
			
			return v;
		}
	}

	/**
	 * Applies results only on RESULT_OK; cancelled screens leave the files as they were.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == Activity.RESULT_OK) {
			// The "set all" screen may change every file, so the glossy flag is re-read from the
			// first file and the list rebuilt; the button that opens it requires at least one
			// file.
			if (requestCode == REQ_CODE_SETTING_TOTAL) { // 모두 같은 설정
				if(PrintContents.lstPrintFiles.get(0).m_nLightIndex == 0)
					m_bGlossy = true;
				else
					m_bGlossy = false;
				setGlossy();
				
				showList();
				calc_total_price();
			} else if (requestCode == REQ_CODE_PRINT_EDIT) {
				// Uses the position saved when the crop or filter screen was opened.
				PrintFile file = PrintContents.lstPrintFiles.get(mSelPosition);
				// Any crop or filter result resets the effect index and marks the file as edited
				// so later reads use the edited copy.
				file.m_nEffectIdx = 0;
				file.m_bChanged = true;
	
				// Each crop value is copied only when the result carries it, so a filter result,
				// which may lack them, keeps the old crop.
				if(data.hasExtra("rotation")) {
					file.m_nRotation = data.getIntExtra("rotation", 0);
				}
				if(data.hasExtra("left")) {
					file.m_nCropLeft = data.getIntExtra("left", 0);
				}
				if(data.hasExtra("top")) {
					file.m_nCropTop = data.getIntExtra("top", 0);
				}
				if(data.hasExtra("right")) {
					file.m_nCropRight = data.getIntExtra("right", 0);
				}
				if(data.hasExtra("bottom")) {
					file.m_nCropBottom = data.getIntExtra("bottom", 0);
				}
				
				// Polaroid and square composites are re-rendered from the edited image before the
				// list refresh decodes them.
				if(m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SIZE)
				{
					updatePolaroidCompleted(file);
				}
				else if(m_nFromWhere == GlobalConst.WHERE_PRINT_SQUARE_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_SQUARE_SIZE)
				{
					updateSquareCompleted(file);
				}
				m_adapterSettings.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Back asks for confirmation and only then closes the screen.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(NewPrintSizeSettingActivity.this, 3);
		builder.setMessage("사진인화를 취소하시겠습니까?")
				.setCancelable(false)
				.setPositiveButton("네", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				})
				.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						return;
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	
	@Override
	protected void onDestroy() {
		// Drops pending hide messages so the handler does not touch views of a destroyed screen.
		mTotalListHideHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * Renders the composite for every file in order on the calling background thread and posts
	 * percentage progress to the dialog after each file.
	 */
	private void initImages(final ProgressDialog dlgWait) {
		ArrayList<PrintFile> lstPrintFiles = (ArrayList<PrintFile>) PrintContents.lstPrintFiles;
		for(int i = 0; i < lstPrintFiles.size(); i++)
		{
			if(m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SIZE)
			{
				updatePolaroidCompleted(lstPrintFiles.get(i));
			}
			else if(m_nFromWhere == GlobalConst.WHERE_PRINT_SQUARE_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_SQUARE_SIZE)
			{
				updateSquareCompleted(lstPrintFiles.get(i));
			}
			// Integer percentage of files done: with 3 files, 33, 66 and 100.
			final int progress = (i + 1) * 100 / lstPrintFiles.size();
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					dlgWait.setProgress(progress);
				}
			});
		}
	}
	
	/**
	 * Centre-crops the photo to a square, draws it into a fixed window and overlays the square
	 * frame, then saves the result as the file's completed image.
	 */
	private void updateSquareCompleted(PrintFile file)
	{ //여기서 스퀘어 완성 이미지를 만든다.
		// Uses the edited copy when the file was edited, so crops and filters appear in the
		// composite.
		String strPath = file.m_bChanged ? file.getRealPrintFilePath() : file.m_strFullPath;
		
		int resFrame = R.drawable.sq_frame_1;
		Bitmap frame = BitmapFactory.decodeResource(getResources(), resFrame);
		
		Bitmap source = Utils.getSafeDecodeBitmap(strPath, 0);
		// Canvas is 576 units square times the multiplier, 1728 pixels with a multiplier of 3.
		Bitmap destination = Bitmap.createBitmap(576 * m_nMultiplier,
				576 * m_nMultiplier, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(destination);
		Paint paint = new Paint();

		int nHeight = source.getHeight();
		int nWidth = source.getWidth();
		Rect photoRectSrc = null;
		// 가운데 정사각형 영역을 잘라낸다.
		if (nWidth < nHeight) {
			// Portrait photos cut equal bands from top and bottom: 300x400 keeps rows 50 to 350.
			photoRectSrc = new Rect(0, (nHeight - nWidth) / 2, nWidth, (nHeight + nWidth) / 2);
		} else {
			// Landscape photos cut equal bands from left and right.
			photoRectSrc = new Rect((nWidth - nHeight) / 2, 0, (nWidth + nHeight) / 2, nHeight - 1);
		}
		
		// Photo window is inset 23 units on each side: 69 to 1677 pixels with a multiplier of 3.
		Rect photoRectDest = new Rect(23 * m_nMultiplier, 23 * m_nMultiplier, 559 * m_nMultiplier, 559 * m_nMultiplier);
		canvas.drawBitmap(source, photoRectSrc, photoRectDest, paint);
		// The frame drawable is stretched over the whole canvas after the photo, so its opaque
		// parts cover the photo edges.
		Rect rectRaw0 = new Rect(0, 0, frame.getWidth() - 1, frame.getHeight() - 1);
		Rect rectRaw = new Rect(0, 0, 576*m_nMultiplier, 576*m_nMultiplier);
		canvas.drawBitmap(frame, rectRaw0, rectRaw, paint);//액자를 말한다.
		MyPaint paint1 = new MyPaint();
		paint1.setStyle(Paint.Style.STROKE);
		paint1.setStrokeWidth(2.0f);
		paint1.setColor(0xFF222222);
		canvas.drawRect(rectRaw, paint1);
		
		Bitmap bitmap = destination;
		
		String strFileName = UtilsMe.getPrintCompletedImagePath(file.m_lThumbnailId,file.m_strExtId);
		// The saved file is what the list previews decode in this mode; bitmaps are freed right
		// after because they are full size.
		Utils.saveBitmap2FileWith72Dpi(bitmap, strFileName, Bitmap.CompressFormat.JPEG);
		
		bitmap.recycle();
		bitmap = null;
		//원래 그림삭제
		source.recycle();
		source = null;
		//액자 그림삭제
		frame.recycle();
		frame = null;
	}
	
	/**
	 * Fits the photo into the polaroid frame's window for the file's size, overlays the frame and
	 * saves the result as the completed image.
	 */
	private void updatePolaroidCompleted(PrintFile file)
	{//여기서 폴라로이드용지를 설정한다.
		PrintSizeInfo infoPrintSize = null;
		String strPath = file.m_bChanged ? file.getRealPrintFilePath() : file.m_strFullPath;

		infoPrintSize = globalStat.getPrintPolaroidSizeInfoBySizeId(file.m_nSizeId);
		
		int resFrame = 0;
		RectF rect = null;
		//여기는 설정된 폴라로이드를 보여주는 부분이다.
		Rect destRC = new Rect(0, 0, 511 * m_nMultiplier, 729 * m_nMultiplier);
		// Only the 3.5x5 and 4x6 aspect pairs are matched; each chooses its own frame drawable and
		// photo window.
		float fAspects[] = infoPrintSize.getSizeAspects();
		//비률이 5x3.5와 같음
		if(fAspects[0] == 3.5f && fAspects[1] == 5 )
		{
			// 3.5x5 keeps the default 511x729 canvas, 1533x2187 pixels with multiplier 3.
			resFrame = R.drawable.pf_frame_1;
			rect = new RectF(24 * m_nMultiplier, 23 * m_nMultiplier, 489 * m_nMultiplier, 562 * m_nMultiplier);
		}
		//비률이 6x4와 같음
		else if(fAspects[0] == 4 && fAspects[1] == 6 )
		{
			// 4x6 also enlarges the canvas to 800x1200 units.
			resFrame = R.drawable.pf_frame_2;
			rect = new RectF(37 * m_nMultiplier, 37 * m_nMultiplier, 763 * m_nMultiplier, 900 * m_nMultiplier);
			destRC = new Rect(0, 0, 800 * m_nMultiplier, 1200 * m_nMultiplier);
		}

		Bitmap frame = BitmapFactory.decodeResource(getResources(), resFrame);

		Bitmap source = Utils.getSafeDecodeBitmap(strPath, 0);
		Bitmap destination = Bitmap.createBitmap(destRC.width(),destRC.height(), Bitmap.Config.ARGB_8888);
		int center_x = (int) (source.getWidth() / 2.0f);
		int center_y = (int) (source.getHeight() / 2.0f);

		int left = 0;
		int top = 0;
		int width = 0;
		int height = 0;

		// Example with a 3000x2000 photo and the 3.5x5 window (1395x1617): 1617 / 1395 ≈ 1.16 >
		// 0.667, so the full height 2000 is kept, width becomes (int)(1395 / 1617 * 2000) = 1725
		// and left = 1500 - 862 = 638.
		float fAspectRatio = (float) source.getHeight() / source.getWidth();
		if (rect.height() / rect.width() > fAspectRatio) {
			height = source.getHeight();
			width = (int)(rect.width() / rect.height() * height);
			left = center_x - width / 2;
			top = 0;

		} else {
			width = source.getWidth();
			height = (int) (rect.height() / rect.width() * width);
			top = center_y - height / 2;
			left = 0;
		}

		// This centred source area matches the window's ratio, so drawing it into the window does
		// not stretch the photo.
		Rect rectRaw = new Rect(left, top, left + width, top + height);

		Canvas canvas = new Canvas(destination);
		MyPaint paint = new MyPaint();
		// Photo first, then the frame over the whole canvas, so the frame border covers the photo
		// edges.
		canvas.drawBitmap(source, rectRaw, rect, paint);
		Rect rectRaw0 = new Rect(0, 0, frame.getWidth() - 1, frame.getHeight() - 1);
		canvas.drawBitmap(frame, rectRaw0,destRC, paint);
		MyPaint paint1 = new MyPaint();
		paint1.setStyle(Paint.Style.STROKE);
		paint1.setStrokeWidth(2.0f);
		paint1.setColor(0xFF222222);
		canvas.drawRect(destRC, paint1);
		
		Bitmap bitmap = destination;
		
		String strFileName = UtilsMe.getPrintCompletedImagePath(file.m_lThumbnailId,file.m_strExtId);
		Utils.saveBitmap2FileWith72Dpi(bitmap, strFileName, Bitmap.CompressFormat.JPEG);
		
		bitmap.recycle();
		bitmap = null;
		
		//원래 그림삭제
		source.recycle();
		source = null;
		//액자 그림삭제
		frame.recycle();
		frame = null;
	}
	
	/**
	 * Writes the current print list as one product record and returns false on a failed insert;
	 * the item rows are inserted by index, 0 to m_nSelLocalFileCnt - 1.
	 */
	private boolean saveProduct() {
		DatabaseHelper helper = new DatabaseHelper(this,
				"fdiplus_database", null, 3);
		SQLiteDatabase db = helper.getWritableDatabase();

		Date curDate = new Date(System.currentTimeMillis());
		// Date stored with the record in "yyyy. MM. dd" form.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy. MM. dd");
		String strDate = sdf.format(curDate);

		// First save: insert the main record and keep its id so later saves update it.
		if (mDatabaseId == -1) {
			mDatabaseId = helper.insertMain(
					db, 1, "", strDate);
			if(mDatabaseId == -1)
				return false;
			for (int i = 0; i < m_nSelLocalFileCnt; i++) {
				if (helper.insertPrintProduct(db,
						mDatabaseId, i) == -1)
					return false;
			}
		} else {
			// Later saves update the main record and replace all of its print rows with the
			// current list.
			helper.updateMain(
					db, mDatabaseId, 1, "", strDate);
			helper.deletePrint(db, mDatabaseId, -1);
			for (int i = 0; i < m_nSelLocalFileCnt; i++) {
				helper.insertPrintProduct(db,
						mDatabaseId, i);
			}
		}
		db.close();
		return true;
	}
	
	/**
	 * The dialog object is created once and reused on later saves.
	 */
	private void showSaveboxDialog() {
		if(mSaveboxDlg == null) {
			mSaveboxDlg = new SaveboxDlg(this);
		}
		mSaveboxDlg.show();
		// Closing the dialog leaves the screen for the save box only when the dialog's goToSavebox
		// flag is set.
		mSaveboxDlg.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(mSaveboxDlg.goToSavebox) {
					Intent intent = new Intent(NewPrintSizeSettingActivity.this, SaveboxActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}
	
	/**
	 * Sizes the summary grid to one column per size plus the header column, attaches its adapter
	 * and schedules the automatic hide.
	 */
	private void init_total_lst() {
		ArrayList<PrintSizeInfo> lstSizeInfo=null;
		switch(m_nFromWhere) {
			case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
			case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
				lstSizeInfo = globalStat.getPrintPolaroidSizeInfo();
				break;
			case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
			case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
				lstSizeInfo = globalStat.getPrintSqaureSizeInfo();
				break;
			default:
				lstSizeInfo = globalStat.getPrintSizeInfo();
				break;
		}
		
		m_grdTotalLst.setNumColumns(lstSizeInfo.size() + 1);
		m_grdTotalLst.setHorizontalSpacing(0);
		
		m_totalAdapter = new TotalItemAdapter();
		m_grdTotalLst.setAdapter(m_totalAdapter);
		// Starts the 2-second timer that slides the summary away.
		setTimeForHideTotalList();
	}
	
	/**
	 * Sums copies and price over every file using the mode's size table, writes both text views
	 * and refreshes the summary grid.
	 */
	private void calc_total_price() { // 전체 가격
		TextView txtTotalList=(TextView)findViewById(R.id.total_list);
		TextView txtTotalPrice=(TextView)findViewById(R.id.total_price);
		
		long total = 0;
		int nPrintCount = 0;
		PrintFile file = null;
		PrintSizeInfo printSizeInfo=null;
		for(int i = 0; i < PrintContents.lstPrintFiles.size(); i++)
		{
			file = PrintContents.lstPrintFiles.get(i);
			
			switch(m_nFromWhere) {
				case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
				case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
					printSizeInfo = globalStat.getPrintPolaroidSizeInfoBySizeId(file.m_nSizeId);
					break;
				case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
				case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
					printSizeInfo = globalStat.getPrintSqaureSizeInfoBySizeId(file.m_nSizeId);
					break;
				default:
					printSizeInfo = globalStat.getPrintSizeInfoBySizeId(file.m_nSizeId);
					break;
			}
			
			// Example: 2 copies at 500 plus 1 copy at 1000 give total 2000 and 3 prints.
			total += (file.m_nPrintCount * Long.valueOf(printSizeInfo.m_lPrice));
			nPrintCount += file.m_nPrintCount;
		}
		
		DecimalFormat df = new DecimalFormat("#,##0");
		// The list text shows the number of photos, not copies, with the total formatted with
		// thousands separators.
		txtTotalList.setText(Html.fromHtml(String.format(getResources().getString(R.string.total_print_list), m_nSelLocalFileCnt,
				df.format(total))));
		
		txtTotalPrice.setText(String.format(getResources().getString(R.string.total_print_price),
				nPrintCount, df.format(total)));
		
		// m_totalAdapter must exist before this runs, which is why initView calls init_total_lst
		// first.
		m_totalAdapter.notifyDataSetChanged();
	}
	
	/**
	 * An empty or missing list yields 0, which initView reads as glossy.
	 */
	private int getPrintLightByFirst() {
		if(PrintContents.lstPrintFiles == null || PrintContents.lstPrintFiles.size() < 1) {
			return 0;
		}
		
		return PrintContents.lstPrintFiles.get(0).m_nLightIndex;
	} 
	
	/**
	 * Writes the light index to every file counted by m_nSelLocalFileCnt.
	 */
	private void setAllPrintLight(int nLight) {
		for(int i = 0; i < m_nSelLocalFileCnt; i++) {
			PrintContents.lstPrintFiles.get(i).m_nLightIndex = nLight;
		}
	}
	
	/**
	 * Maps the glossy flag to light index 0 and matte to 1 on every file.
	 */
	private void setGlossy() {
		if(m_bGlossy) {
			setAllPrintLight(0);
		} else {
			setAllPrintLight(1);
		}
	}
	
	private void setAllPrintRetouch(int nRetouch) {
		for(int i = 0; i < m_nSelLocalFileCnt; i++) {
			PrintContents.lstPrintFiles.get(i).m_nRetouchIndex = nRetouch;
		}
	}
	
	/**
	 * Maps the edited flag to retouch index 0 and unedited to 1 on every file.
	 */
	private void setRetouch() {
		if(m_bEdited) {
			setAllPrintRetouch(0);
		} else {
			setAllPrintRetouch(1);
		}
	}
	
	/*전체 리스트 Managment*/
	Handler mTotalListHideHandler = new Handler(){
		// While the summary is hidden it re-posts itself every 2 seconds; once it finds the
		// summary visible it slides it away instead.
		@Override
		  public void handleMessage(Message msg) {
		    // 전체 리스트가 보이면 위로 밀어 올려 숨긴다.
			if(findViewById(R.id.total_list_container).getVisibility() == View.VISIBLE)
			{
				// Slide distance is 161 dp converted to pixels for the current screen density.
				float fConV = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 161,getResources().getDisplayMetrics());
				
				TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, -fConV);
		        animation.setDuration(2000);
		        animation.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						findViewById(R.id.total_list_container).setVisibility(View.GONE);
						ImageButton button=(ImageButton)findViewById(R.id.expand_button);
						button.setImageResource(R.drawable.arrow_down_red);
					}
				});
				animation.setZAdjustment(-10);
		        findViewById(R.id.liListData).startAnimation(animation);
			}
			else
			{
				// Summary not visible: check again in 2 seconds, replacing any pending check.
				mTotalListHideHandler.removeMessages(0);
				mTotalListHideHandler.sendEmptyMessageDelayed(0, 2000);
			}
		  }
	};
	/**
	 * Restarts the 2-second countdown, dropping any pending message first.
	 */
	public void setTimeForHideTotalList() {
		mTotalListHideHandler.removeMessages(0);
		mTotalListHideHandler.sendEmptyMessageDelayed(0, 2000);
	}
	
	/**
	 * Sets up the title bar, the bulk-action buttons, the finish and retouch toggles, the summary
	 * expander and the summary grid.
	 */
	private void initView() {
		((TextView)findViewById(R.id.txtTopTitle)).setText(R.string.title_setting_print);
		
		// The "add size" button is shown only when m_nTidx is 0.
		if(m_nTidx == 0) {
			TextView btnTopLeft = (TextView)findViewById(R.id.btnTopLeft);
			btnTopLeft.setText(R.string.btn_add_size);
			btnTopLeft.setVisibility(View.VISIBLE);
			btnTopLeft.setOnClickListener(this);
		} else {
			findViewById(R.id.btnTopLeft).setVisibility(View.GONE);
		}
		
		TextView btnTopRight = (TextView)findViewById(R.id.btnTopRight);
		btnTopRight.setText(R.string.btn_next);
		btnTopRight.setVisibility(View.VISIBLE);
		btnTopRight.setOnClickListener(this);
		
		findViewById(R.id.btnDeleteAll).setOnClickListener(this);
		findViewById(R.id.btnSetAll).setOnClickListener(this);
		findViewById(R.id.btnSaveBox).setOnClickListener(this);
		
		// Each toggle returns early when already in the chosen state, so repeated taps rewrite no
		// files.
		findViewById(R.id.rb_glossy).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(m_bGlossy) return;
				m_bGlossy = true;
				setGlossy();
			}
		});
		findViewById(R.id.rb_matte).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(m_bGlossy == false) return;
				m_bGlossy = false;
				setGlossy();
			}
		});
		findViewById(R.id.rb_edited).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(m_bEdited) return;
				m_bEdited = true;
				setRetouch();
			}
		});
		findViewById(R.id.rb_unedited).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(m_bEdited == false) return;
				m_bEdited = false;
				setRetouch();
			}
		});
		
		// The expander and the arrow button toggle the summary the same way, swapping the arrow
		// icon.
		findViewById(R.id.total_list_expander).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				if(findViewById(R.id.total_list_container).getVisibility() == View.GONE)
				{
					ImageButton button=(ImageButton)findViewById(R.id.expand_button);
					button.setImageResource(R.drawable.arrow_up);
					findViewById(R.id.total_list_container).setVisibility(View.VISIBLE);
				}
				else
				{
					findViewById(R.id.total_list_container).setVisibility(View.GONE);
					ImageButton button=(ImageButton)findViewById(R.id.expand_button);
					button.setImageResource(R.drawable.arrow_down_red);
				}
			}
		});
		
		findViewById(R.id.expand_button).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(findViewById(R.id.total_list_container).getVisibility() == View.GONE)
				{
					ImageButton button=(ImageButton)findViewById(R.id.expand_button);
					button.setImageResource(R.drawable.arrow_up);
					findViewById(R.id.total_list_container).setVisibility(View.VISIBLE);
				}
				else
				{
					findViewById(R.id.total_list_container).setVisibility(View.GONE);
					ImageButton button=(ImageButton)findViewById(R.id.expand_button);
					button.setImageResource(R.drawable.arrow_down_red);
				}
			}
		});
		
		m_grdTotalLst = (GridView) findViewById(R.id.total_gridview);
		
		// Errors here are only logged; the screen still opens without totals or the finish
		// setting.
		try {
			init_total_lst();
			calc_total_price();
			// Restores the glossy toggle from the first file, so an empty list starts glossy.
			m_bGlossy = (getPrintLightByFirst() == 0);
			setGlossy();
		} catch (Exception ex) {
			SMLog.e("DEBUG", ex);
		}
	}

	/**
	 * Handles the title-bar buttons and the bulk actions.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnTopLeft:
			Intent intent = null;
			// Going back to size selection reopens the list for the same product family. The
			// family is given as its setting code, and only the standard list carries the saved
			// record id.
			switch(m_nFromWhere) {
				case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
				case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
					intent = new Intent(this, PrintPolaroidSizeListActivity.class);
					intent.putExtra("key_from_where", GlobalConst.WHERE_PRINT_POLARIOD_SETTING);
					break;
				case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
				case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
					intent = new Intent(this, PrintSquareSizeListActivity.class);
					intent.putExtra("key_from_where", GlobalConst.WHERE_PRINT_SQUARE_SETTING);
					break;
				default:
					intent = new Intent(this, PrintSizeListActivity.class);
					intent.putExtra("key_from_where", GlobalConst.WHERE_PRINT_SETTING);
					intent.putExtra("key_databse_id", mDatabaseId);
					break;
			}
			overridePendingTransition(0, 0);
			startActivity(intent);
			finish();
			break;
			
		case R.id.btnTopRight:
			// Next does nothing when no photos remain.
			if(m_nSelLocalFileCnt < 1)
				return;
			// When the wifi notice has been turned off, Next goes straight to upload.
			SharedPreferences prefs = getSharedPreferences("imory", MODE_PRIVATE);
			boolean bDisused = prefs.getBoolean("noshow_wifi_alert", false);
			if(bDisused)
			{
				gotoUpload();
			}
			else
			{
				AlertWifiDlg alertWifiDlg;
				// The notice text depends on whether the device is on wifi, and upload starts only
				// if the dialog ends with m_bResult set.
				if(Utils.isConnectedOnWifi(this))
					alertWifiDlg = new AlertWifiDlg(this, R.string.notice_wifi_yes, true, false);
				else
					alertWifiDlg = new AlertWifiDlg(this, R.string.notice_wifi_no, true, true);
				alertWifiDlg.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if(((AlertWifiDlg)dialog).m_bResult)
							gotoUpload();
					}
				});
				alertWifiDlg.show();
			}
			break;
			
		case R.id.btnSaveBox:
			// The save box dialog is shown whatever saveProduct returns.
			saveProduct();
			showSaveboxDialog();
			break;
			
		case R.id.btnDeleteAll:
			if(m_nSelLocalFileCnt < 1) {
				Toast.makeText(this, "사진이 없습니다.", 
						Toast.LENGTH_SHORT).show();
				return;
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(NewPrintSizeSettingActivity.this, 3);
			
			builder.setMessage("전체사진을 삭제하시겠습니까?")
					.setCancelable(false)
					.setPositiveButton("네", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Each file's selection is reset before the list is cleared, and the
							// count field is zeroed to match.
							for(int i = 0; i < m_nSelLocalFileCnt; i++) {
								PrintContents.lstPrintFiles.get(i).resetSelection();
							}
							PrintContents.lstPrintFiles.clear();
							m_nSelLocalFileCnt = 0;
							m_adapterSettings.notifyDataSetChanged();
							calc_total_price();
						}
					})
					.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							return;
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
			break;
			
		case R.id.btnSetAll:
			if(m_nSelLocalFileCnt < 1) {
				Toast.makeText(this, "사진이 없습니다.", 
						Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The "set all" screen gets the current mode and size id; its result is handled under
			// REQ_CODE_SETTING_TOTAL.
			intent = new Intent(this, PrintSizeSettingTotalActivity.class);
			intent.putExtra("key_from_where", m_nFromWhere);
			intent.putExtra("key_size_id", m_nSizeId);
			overridePendingTransition(0, 0);
			startActivityForResult(intent, REQ_CODE_SETTING_TOTAL);
			break;
		}
	}
	
	/**
	 * Hands mode, index and size id to the upload screen and closes this one; the photos go along
	 * in the shared list.
	 */
	private void gotoUpload() {
		Intent intent = new Intent(this, PrintUploadActivity.class);
		intent.putExtra("key_from_where", m_nFromWhere);
		intent.putExtra("key_tidx", m_nTidx);
		intent.putExtra("key_size_id", m_nSizeId);
		overridePendingTransition(0, 0);
		startActivity(intent);
		finish();
	}
}

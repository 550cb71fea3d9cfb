/*
 * Builds and edits a day-by-day photo calendar. On start, a background task draws each selected
 * print file onto a calendar background with the date, weekday and a month grid, and saves a
 * decoration-only frame PNG plus a doubled-size page JPEG for each file. The user then pages
 * through the files. Before switching pages, loadImage bakes the open page (photo, frame and
 * stickers) to disk and parks its sticker views in that file's m_listStickers. mHandler then waits
 * until the container is measured, sizes the preview and loads the new page. Results from the
 * gallery, filter, crop/rotate and text screens update the current PrintFile and re-save the page;
 * the upload button hands off to the upload screen.
 */
package com.cyrinix.lguplusprint.print.mcalendar;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.motu.CommonUtils;
import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseStickerActivity;
import com.cyrinix.lguplusprint.CropRotateNewActivity;
import com.cyrinix.lguplusprint.CustomProgressDialog;
import com.cyrinix.lguplusprint.FilterActivity;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.contents.FolderGalleryWithUboxActivity;
import com.cyrinix.lguplusprint.contents.PrintContents;
import com.cyrinix.lguplusprint.edit.utils.EditStickerImageView;
import com.cyrinix.lguplusprint.edit.utils.EditStickerTextImageView;
import com.cyrinix.lguplusprint.edit.utils.PackImageAdapter;
import com.cyrinix.lguplusprint.edit.utils.TextStickerInfo;
import com.cyrinix.lguplusprint.collage.utils.VerticalSeekBar;
import com.cyrinix.lguplusprint.print.ActivityInputText;
import com.cyrinix.lguplusprint.print.polariodpack.BaseInputTextInterface;
import com.cyrinix.lguplusprint.print.polariodpack.utils.PortfolioFrameAdapter;
import com.cyrinix.lguplusprint.print.squarepack.SquarePackUploadActivity;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Calendar editor screen; it implements BaseInputTextInterface so text sticker views can report
 * the sticker being edited, open the text editor and get the layout they live in.
 */
public class MCalendarActivity extends BaseStickerActivity implements
		View.OnClickListener, BaseInputTextInterface {
	/**
	 * Application object, used here to look up the calendar year and month by the cidx passed in
	 * the intent.
	 */
	GlobalStat globalStat;

	GridView mGridFrame;
	HListView mListImage;
	PackImageAdapter mPackImageAdapter;
	ImageView mImgThumb;
	ImageView mImgFrameShadow;
	ImageView mImgPrev;
	ImageView mImgNext;
	ProgressDialog m_dlgLoading;
	PortfolioFrameAdapter mFrameAdapter;
	List<GlobalStat.PackInfo> mListFrameData = new ArrayList<GlobalStat.PackInfo>();
	RelativeLayout mLayoutFrame;
	LinearLayout mLayoutEdit;
	TextView mTextIndexImage;
	/**
	 * Set from CommonUtils in onCreate; CARD_WIDTH is the divisor that turns the measured preview
	 * width into RULE.
	 */
	int CARD_WIDTH = 0;
	int CARD_HEIGHT = 0;
	/**
	 * Shadow padding on each side of the preview, converted from 8dp to pixels in onCreate.
	 */
	int SHADOW_MARGIN = 1;
	int SCREEN_WIDTH = 0;
	int SCREEN_HEIGHT = 0;
	/**
	 * Preview size in pixels at a width/height ratio of 0.7, computed by mHandler; it stays 0
	 * until the container has been measured and is passed to sticker views as their bounds.
	 */
	int LAYOUT_WIDTH = 0;
	int LAYOUT_HEIGHT = 0;
	/**
	 * Scale from page coordinates to preview pixels, applied to mFrameRect when placing the photo
	 * area.
	 */
	float RULE = 1.f;
	RelativeLayout mLayoutContainer;
	RelativeLayout mLayoutMain;
	RelativeLayout mLayoutMainWork;
	/**
	 * Index of the page on screen in PrintContents.lstPrintFiles; -1 means no page has been opened
	 * yet, which tells loadImage there is nothing to save.
	 */
	int mFrameNo = -1;
	/**
	 * Photo area inside the 1050x1500 page; its ratio 953/1105 ≈ 0.862 is also the crop ratio for
	 * getCropImage and the crop screen.
	 */
	RectF mFrameRect = new RectF(49, 49, 1002, 1154);
	/**
	 * Full page canvas; 1050/1500 = 0.7, the same ratio mHandler fits the preview to.
	 */
	Rect mFullFrameRect = new Rect(0, 0, 1050, 1500);
	/**
	 * Read from key_cidx and forwarded unchanged to the upload screen as key_size_id.
	 */
	int m_nSizeId = -1;
	int m_nTidx;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_polariod_pack);

		SMLog.e("DEBUG", "MCalendarActivity");
		// Shown by loadImage and dismissed by mHandler once the new page is laid out.
		m_dlgLoading = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		m_dlgLoading.setTitle("");
		m_dlgLoading.setMessage(getResources().getString(R.string.loading));
		m_dlgLoading.setCancelable(false);
		
		globalStat = (GlobalStat) this.getApplication();
		// Both extras default to 0 when missing; the cidx picks the CalendarInfo whose year and
		// month drive the drawing in initImages.
		m_nSizeId = getIntent().getIntExtra("key_cidx", 0);
		m_nTidx = getIntent().getIntExtra("key_tidx", 0);
		curCalendarInfo = globalStat.getCalendarInfoByCidx(m_nSizeId);

		TextView headerText = (TextView) findViewById(R.id.txtTopTitle);
		headerText.setText(R.string.title_photo_print_calender);
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		((TextView) findViewById(R.id.btnTopRight))
				.setText(R.string.btn_upload);
		findViewById(R.id.btnTopRight).setVisibility(View.VISIBLE);

		// 8dp in pixels, e.g. 24 at a density of 3.
		SHADOW_MARGIN = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
						.getDisplayMetrics());

		mLayoutContainer = (RelativeLayout) findViewById(R.id.layoutContainer);
		mLayoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
		mLayoutMainWork = (RelativeLayout) findViewById(R.id.layoutMainWork);
		mLayoutSticker = (RelativeLayout) findViewById(R.id.layoutSticker);
		mGridFrame = (GridView) findViewById(R.id.gridViewFrame);
		mFrameBackground = (ImageView) findViewById(R.id.frameBackground);
		mLayoutFrame = (RelativeLayout) findViewById(R.id.layoutFrame);
		mLayoutEdit = (LinearLayout) findViewById(R.id.layoutEdit);
		mImgThumb = (ImageView) findViewById(R.id.imgThumb);
		mImgFrameShadow = (ImageView) findViewById(R.id.imgFrameShadow);
		mImgPrev = (ImageView) findViewById(R.id.imgBtnPrevPhoto);
		mImgNext = (ImageView) findViewById(R.id.imgBtnNextPhoto);
		mTextIndexImage = (TextView) findViewById(R.id.index_image);
		mLayoutGridViews = (LinearLayout) findViewById(R.id.layoutGridSticker);
		mLayoutAlpha = (LinearLayout) findViewById(R.id.layout_subbottom);
		mListImage = (HListView) findViewById(R.id.lv_imagelist);
		mListStickerSet = (HListView) findViewById(R.id.lv_stickerset);
		mGridStickers = (GridView) findViewById(R.id.gridView);
		mSeekAlpha = (SeekBar) findViewById(R.id.seekbarRange);
		pb_loading = (ProgressBar) findViewById(R.id.pb);

		// Touching the photo reveals the edit bar and restarts its 5-second auto-hide; returning
		// false lets the touch continue to other handlers.
		mImgThumb.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mLayoutEdit.setVisibility(View.VISIBLE);
				setTimeForHideEdit();
				return false;
			}
		});

		// Any scroll-state change on the sticker set list restarts the 5-second hide timer, so the
		// list stays open while the user browses it.
		mListStickerSet
				.setOnScrollListener(new AbsHListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsHListView view,
							int scrollState) {
						mTabHideHandler.removeMessages(0);
						mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
					}

					@Override
					public void onScroll(AbsHListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {

					}
				});

		// 탭 버튼 이벤트 핸들러를 등록한다.
		findViewById(R.id.btn_gallery).setOnClickListener(this);
		findViewById(R.id.btn_frame).setOnClickListener(this);
		findViewById(R.id.btn_theme).setVisibility(View.GONE);
		findViewById(R.id.btn_effect).setOnClickListener(this);
		findViewById(R.id.btn_sticker).setOnClickListener(this);
		findViewById(R.id.btn_text).setOnClickListener(this);
		findViewById(R.id.btn_rotate).setOnClickListener(this);
		findViewById(R.id.btn_crop).setOnClickListener(this);
		findViewById(R.id.btnTopRight).setOnClickListener(this);

		// Fixed calendar card size, taken before the first layout pass in mHandler reads it.
		CARD_WIDTH = CommonUtils.CALENDAR_WIDTH;
		CARD_HEIGHT = CommonUtils.CALENDAR_HEIGHT;

		// Prev/next step one page; loadImage hides the arrow at each end of the list so the user
		// cannot step past the first or last file.
		mImgPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadImage(mFrameNo - 1, true);
			}
		});
		mImgNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadImage(mFrameNo + 1, true);
			}
		});

		// Adapter setup and opening the first page happen only after the background rendering
		// finishes.
		initFrameList();

	}

	private void initFrameList() {
		new TaskInitCalendar().execute();
	}

	/**
	 * Switches to page frameNo. If a page is open, it first deselects stickers and bakes that page
	 * with saveCurrentFrame. It then moves the sticker views off mLayoutSticker into that file's
	 * m_listStickers so mHandler can re-add them when the user returns. The measuring and loading
	 * run in mHandler 100ms later.
	 */
	private void loadImage(final int frameNo, boolean bScroll) {
		m_dlgLoading.show();
		findViewById(R.id.btn_frame).setVisibility(View.GONE);
		findViewById(R.id.index_image).setVisibility(View.VISIBLE);

		// With 31 files, frameNo 0 hides prev and frameNo 30 hides next.
		if (frameNo == 0)
			mImgPrev.setVisibility(View.INVISIBLE);
		else
			mImgPrev.setVisibility(View.VISIBLE);

		if (frameNo >= PrintContents.lstPrintFiles.size() - 1)
			mImgNext.setVisibility(View.INVISIBLE);
		else
			mImgNext.setVisibility(View.VISIBLE);

		if (mFrameNo != -1) {
			resetAllStickerActive();
			mLayoutAlpha.setVisibility(View.GONE);
			mLayoutGridViews.setVisibility(View.GONE);
			// Must run before the stickers are removed, because it snapshots mLayoutSticker as it
			// is now.
			saveCurrentFrame();
			mPackImageAdapter.notifyDataSetChanged();

			PrintContents.PrintFile file = PrintContents.lstPrintFiles
					.get(mFrameNo);
			// The stored list is cleared and rebuilt from the current children, so it holds
			// exactly what was on screen, including stickers deleted or added during this visit.
			if (file.m_listStickers != null) {
				file.m_listStickers.clear();
			}

			for (int i = 0; i < mLayoutSticker.getChildCount(); ++i) {
				View view = mLayoutSticker.getChildAt(i);
				if (file.m_listStickers == null) {
					file.m_listStickers = new ArrayList<View>();
				}
				file.m_listStickers.add(view);
			}
			// Detaching is required before these views can be added to the layout again later.
			mLayoutSticker.removeAllViews();
		}

		mTextIndexImage.setText(""
				+ String.valueOf(frameNo + 1)
				+ "/"
				+ String.valueOf(PrintContents.lstPrintFiles.size()));
		mFrameNo = frameNo;
		// The list is not scrolled when the user tapped an item in it (bScroll false).
		if (bScroll)
			mListImage.setSelection(frameNo);
		mHandler.sendEmptyMessageDelayed(0, 100);
	}

	/**
	 * Writes the open page to m_strCompletePath. It draws the photo, cropped to the frame ratio,
	 * into mFrameRect, then the page's frame PNG over the whole page, then a snapshot of the
	 * sticker layer. The result is scaled 2x, so a 1050x1500 page is saved as a 2100x3000 JPEG.
	 */
	private void saveCurrentFrame() {
		PrintContents.PrintFile file = PrintContents.lstPrintFiles.get(mFrameNo);

		Bitmap img = null;
		// The sticker layer is captured at preview size and stretched over the full page, so
		// stickers keep their proportional positions.
		Bitmap b = getViewBitmap(mLayoutSticker);

		Bitmap bnew;

		// Once a filter or crop has been applied (m_bChanged), the edited copy is used instead of
		// the original file.
		if (file.m_bChanged) {
			img = CommonUtils.getBitmap(Uri.parse("file://"
							+ UtilsMe.getRealPrintImagePath(file.m_lThumbnailId, file.m_strExtId)),
					this);
		} else
			img = CommonUtils.getBitmap(
					Uri.parse("file://" + file.m_strFullPath), this);

		img = getCropImage(file, img);

		bnew = Bitmap.createBitmap(mFullFrameRect.width(),
				mFullFrameRect.height(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bnew);
		Paint pt = new Paint();

		// Drawn first so the frame and stickers lie on top of the photo.
		canvas
				.drawBitmap(
						img,
						new Rect(0, 0, img.getWidth() - 1, img.getHeight() - 1),
						mFrameRect, pt);
		Rect rt = new Rect(0, 0, m_bitmapFrame.getWidth() - 1,
				m_bitmapFrame.getHeight() - 1);
		canvas.drawBitmap(m_bitmapFrame, rt, mFullFrameRect, pt);
		canvas.drawBitmap(b, new Rect(0, 0, b.getWidth() - 1, b.getHeight() - 1), mFullFrameRect,
				pt);

		// Same path that initImages writes, keyed by the thumbnail id, so this replaces that
		// output.
		file.m_strCompletePath = String.format("%s/%s.jpg", GlobalConst.PRINT_CALENDAR_DIR, file.m_lThumbnailId);
		Bitmap newFinishBitmap = Bitmap.createScaledBitmap(bnew, bnew.getWidth() * 2, bnew.getHeight() * 2, true);
		Utils.saveBitmap2FileWith72Dpi(newFinishBitmap, file.m_strCompletePath,
				Bitmap.CompressFormat.JPEG);

		b.recycle();
		newFinishBitmap.recycle();
		bnew.recycle();
		img.recycle();
	}

	/**
	 * Runs on the AsyncTask thread. File i becomes the page for day i+1 of the calendar month: a
	 * background, the weekday name, a large day number, a month label, a divider line and a small
	 * month grid sized by the file count. The decoration layer alone is saved as the frame PNG,
	 * which resetImageSize later loads. The photo plus decorations is saved as the page JPEG.
	 */
	private void initImages(final ProgressDialog dlgWait) {
		List<PrintContents.PrintFile> lstFiles = PrintContents.lstPrintFiles;
		Bitmap BackgroundImg = null;

		BackgroundImg = BitmapFactory.decodeResource(getResources(), R.drawable.calender_bg);

		for (int i = 0; i < lstFiles.size(); ++i) {
			Bitmap img = CommonUtils.getBitmap(Uri.parse("file://"
							+ PrintContents.lstPrintFiles.get(i).m_strFullPath), this);
			img = getCropImage(lstFiles.get(i), img);

			Bitmap b = Bitmap.createBitmap(mFullFrameRect.width(), mFullFrameRect.height(), Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(b);
			Paint p = new Paint();
			canvas.drawBitmap(BackgroundImg, new Rect(0, 0, BackgroundImg.getWidth() - 1, BackgroundImg.getHeight() - 1), mFullFrameRect, p);

			Calendar cal = Calendar.getInstance();
			// CalendarInfo months are 1-based while Calendar months are 0-based, hence the -1.
			cal.set(curCalendarInfo.getCalyear(),
					curCalendarInfo.getCalmonth() - 1, i + 1);

			p.setColor(0xff333333);
			p.setTextSize(60);
			p.setTextAlign(Paint.Align.CENTER);
			// Weekday name of day i+1 in Korean.
			String name = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.KOREA);
			canvas.drawText(name, 200, 1250, p);

			// DAY_OF_WEEK is 1 for Sunday, so 0 after subtracting 1 marks Sunday, which gets its
			// own color.
			if (cal.get(Calendar.DAY_OF_WEEK) - 1 == 0)
				p.setColor(0xffbd5d5e);
			else
				p.setColor(0xffaaaaaa);

			p.setTextSize(200);
			p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
			canvas.drawText(String.valueOf(i + 1), 200, 1450, p);

			p.setColor(0xff333333);
			p.setTypeface(Typeface.DEFAULT);
			p.setTextAlign(Paint.Align.LEFT);
			p.setTextSize(30);
			// Month number followed by the English month name from %tB, e.g. "3 March".
			canvas.drawText(String.valueOf(curCalendarInfo.getCalmonth()) + " "
					+ String.format(Locale.US, "%tB", cal), 715, 1210, p);

			p.setColor(0xffcccccc);
			canvas.drawLine(700, 1235, 1000, 1235, p);

			// Moves back to day 1 to find which weekday column (0 = Sunday) the grid starts in.
			cal.set(curCalendarInfo.getCalyear(),
					curCalendarInfo.getCalmonth() - 1, 1);
			int dayOfMonth = cal.get(Calendar.DAY_OF_WEEK) - 1;
			int x = 0, y = 1280, margin = 0;

			// The first row holds 7 - dayOfMonth days; if more than 28 remain, six rows are needed
			// and spacing tightens from 45 to 36. For 31 days starting Friday (5), the first row
			// holds 2 and 29 remain, giving 36.
			if ((lstFiles.size() - (7 - dayOfMonth)) > 28) {
				margin = 36;
			} else {
				margin = 45;
			}

			// Cells are 45px wide from x = 715, e.g. a month starting Wednesday (3) begins at x =
			// 850.
			x += (45 * dayOfMonth) + 715;

			for (int j = 0; j < lstFiles.size(); ++j) {
				// dayOfMonth now counts the grid column; column 0 is Sunday and uses the Sunday
				// color.
				if (dayOfMonth == 0)
					p.setColor(0xffbd5d5e);
				else
					p.setColor(0xff666666);
				p.setTextSize(25);
				p.setTextAlign(Paint.Align.CENTER);

				canvas.drawText(String.valueOf(1 + j), x, y, p);
				x += 45;
				++dayOfMonth;
				// After the Saturday column, wraps to x = 715 and moves down one row.
				if (dayOfMonth == 7) {
					y += margin;
					x = 715;
					dayOfMonth = 0;
				}
			}

			// The page JPEG: photo into mFrameRect, then the decoration layer over the full page.
			Bitmap newBitmap = Bitmap.createBitmap(mFullFrameRect.width(), mFullFrameRect.height(), Bitmap.Config.ARGB_8888);
			Canvas newCanvas = new Canvas(newBitmap);
			Paint newPaint = new Paint();

			// If the photo could not be decoded, only the decorations are drawn.
			if (img != null)
				newCanvas.drawBitmap(img, new Rect(0, 0, img.getWidth() - 1, img.getHeight() - 1), mFrameRect, newPaint);
			newCanvas.drawBitmap(b, new Rect(0, 0, b.getWidth() - 1, b.getHeight() - 1), mFullFrameRect, newPaint);

			PrintContents.lstPrintFiles.get(i).m_strFramePath = String.format("%s/%s_frame.png", GlobalConst.PRINT_CALENDAR_DIR,
					PrintContents.lstPrintFiles.get(i).m_lThumbnailId);

			// Only the decoration layer goes into the frame PNG; saveCurrentFrame and the preview
			// draw it over the current photo.
			Utils.saveBitmap2File(b, PrintContents.lstPrintFiles.get(i).m_strFramePath, Bitmap.CompressFormat.PNG);

			PrintContents.lstPrintFiles.get(i).m_strCompletePath = String.format("%s/%s.jpg", GlobalConst.PRINT_CALENDAR_DIR,
					PrintContents.lstPrintFiles.get(i).m_lThumbnailId);

			// Saved at double size, 2100x3000, the same as saveCurrentFrame.
			Bitmap newFinishBitmap = Bitmap.createScaledBitmap(newBitmap, newBitmap.getWidth() * 2, newBitmap.getHeight() * 2, true);
			Utils.saveBitmap2FileWith72Dpi(newFinishBitmap, PrintContents.lstPrintFiles.get(i).m_strCompletePath,
					Bitmap.CompressFormat.JPEG);

			b.recycle();
			newFinishBitmap.recycle();
			newBitmap.recycle();
			if (img != null)
				img.recycle();

			// Percent done, by integer division, e.g. 31 files after i = 9 gives 10*100/31 = 32.
			final int progress = (i + 1) * 100 / lstFiles.size();
			// The dialog is a view, so it is updated on the UI thread rather than this worker
			// thread.
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dlgWait.setProgress(progress);
				}
			});

		}

		BackgroundImg.recycle();
	}

	/**
	 * Center-crops a bitmap to the mFrameRect ratio (≈0.862) unless the file is marked m_bCroped
	 * or the bitmap is null. A 3000x4000 photo (0.75, taller) keeps full width with height
	 * 3000/0.862 ≈ 3478 from y = 261. A 4000x3000 photo keeps full height with width ≈ 2587 from x
	 * = 706. The source is recycled when a new bitmap was made, so callers must use only the
	 * returned one.
	 */
	private Bitmap getCropImage(PrintContents.PrintFile file, Bitmap ori) {
		if (file.m_bCroped == false && ori != null) {
			int nHeight = ori.getHeight();
			int nWidth = ori.getWidth();
			float nSrcRatio = (float) nWidth / (float) nHeight;
			float nDstRatio = mFrameRect.width() / mFrameRect.height();
			Bitmap resized = null;

			if (nSrcRatio < nDstRatio) {
				// 세로가 긴경우
				int cuttedHeight = (int) (nWidth / nDstRatio); // 잘라야 나머지, 가로 : 세로
																// = nDstRatio
				resized = Bitmap.createBitmap(ori, 0,
						(nHeight - cuttedHeight) / 2, nWidth, cuttedHeight);
			} else {
				// 가로가 긴경우
				int cuttedWidth = (int) (nHeight * nDstRatio);
				resized = Bitmap.createBitmap(ori, (nWidth - cuttedWidth) / 2,
						0, cuttedWidth, nHeight);
			}

			if (resized != ori)
				ori.recycle();
			return resized;
		} else
			return ori;
	}
	
    /**
     * Rotates the bitmap by the file's EXIF orientation (90, 180 or 270) and mirrors it when the
     * intent extra isFront is true; if EXIF cannot be read, no rotation is applied.
     */
    private Bitmap modifyImage(String strExifFilePath, Bitmap bmpSrc) {
		int nRotate = 0;
		try {
			ExifInterface exif = new ExifInterface(strExifFilePath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
				nRotate = 90;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
				nRotate = 180;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
				nRotate = 270;

		} catch (IOException e) {
			e.printStackTrace();
		}
		bmpSrc = rotate(bmpSrc, nRotate);
		if(getIntent().getBooleanExtra("isFront", false)) {
			bmpSrc = flip(bmpSrc);
		}
		return bmpSrc;
	}
	
    /**
     * Mirrors horizontally with a -1 x scale. If memory runs out, the source is returned
     * unchanged; otherwise the source is recycled whenever a new bitmap was produced.
     */
    private Bitmap flip(Bitmap src) {
		if(src == null)
			return src;
		
		Bitmap resized = src;
		try {
			Matrix m = new Matrix();
			m.setScale(-1, 1);
			resized = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return src;
		}
		if (src == resized)
			return resized;

		src.recycle();
		return resized;				
	}
    
    /**
     * Returns the input untouched for 0 degrees or null; the out-of-memory and recycle handling
     * matches flip.
     */
    private Bitmap rotate(Bitmap src, int nRotate) {
		if (nRotate == 0 || src == null)
			return src;
		
		Matrix m = new Matrix();
		m.setRotate(nRotate, (float) src.getWidth(), (float) src.getHeight());
		Bitmap resized = src;
		try {
			resized = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return src;
		}
		if (src == resized)
			return resized;

		src.recycle();
		return resized;				
	}
    
    /**
     * Wires sticker controls for the current page and must run after mHandler has set
     * LAYOUT_WIDTH/HEIGHT, which the sticker grid receives. The alpha panel swallows its touches
     * so they do not reach the parent. A touch-down elsewhere deselects all stickers. The seek bar
     * maps progress 0..100 to alpha 0..1.
     */
    private void initSticker() {
		Point pt = CommonUtils.getDisplaySize(this);
		// Sticker grid cells are a quarter of the display width.
		int gridSize = (int)(pt.x / 4.f);
		
		mLayoutAlpha.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		findViewById(R.id.parent).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					resetAllStickerActive();
					mLayoutAlpha.setVisibility(View.GONE);
				}
				return false;
			}
		});
		mSeekAlpha
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekBar,
												  int progress, boolean fromUser) {
						if (fromUser && currentStickerImageView != null) {
							currentStickerImageView
									.setMyAlpha((float) progress / 100.f);
						}
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});
		
		initStickerGrid(gridSize, LAYOUT_WIDTH, LAYOUT_HEIGHT);
		initStickerSetList();
	}

	/**
	 * Loads the page's frame PNG (written by initImages) as the preview background and places the
	 * photo work area at mFrameRect scaled by RULE. With RULE 0.5, the left margin is 24 and the
	 * width 476.
	 */
	private void resetImageSize(int nFrameNo) {
		if(m_bitmapFrame != null) {
			m_bitmapFrame.recycle();
			m_bitmapFrame = null;
		}
		m_bitmapFrame = Utils.getBitmapFromURL("file://" + PrintContents.lstPrintFiles.get(nFrameNo).m_strFramePath);
		mFrameBackground.setImageBitmap(m_bitmapFrame);
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayoutMainWork.getLayoutParams();
		params.leftMargin = (int) (RULE * mFrameRect.left);
		params.topMargin = (int) (RULE * mFrameRect.top);
		params.width = (int) (RULE * (mFrameRect.right - mFrameRect.left));
		params.height = (int) (RULE * (mFrameRect.bottom - mFrameRect.top));
		mLayoutMainWork.setLayoutParams(params);
		mLayoutMainWork.setVisibility(View.VISIBLE);		
	}

	/**
	 * Called by sticker views: -1 hides the alpha panel, and any other alpha 0..1 sets the
	 * vertical seek bar to 0..100.
	 */
	@Override
	public void showAlphaSeek(float alpha) {
		if (alpha != -1) {
			((VerticalSeekBar) mSeekAlpha).setProgressAndThumb((int) (alpha * 100));
		} else {
			mLayoutAlpha.setVisibility(View.GONE);
		}
	}

	/**
	 * 탭버튼 이벤트 핸들러
	 */
	private void selectTab(int type) {
		resetAllStickerActive();
		if (type == 0) {
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			mListStickerSet.setVisibility(View.INVISIBLE);
		} else if (type == 1) {
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			mListStickerSet.setVisibility(View. INVISIBLE);
		} else if (type == 2) {
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			mListStickerSet.setVisibility(View.INVISIBLE);
		} else if (type == 3) {
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			
            if(mListStickerSet.getVisibility() == View.VISIBLE) {
                mListStickerSet.setVisibility(View.GONE);
            } else {
            	mListStickerSet.setVisibility(View.VISIBLE);
                setTimeForHideMenu();
            }
		} else if (type == 4) {
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			mListStickerSet.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Read before the button is identified; the intents below take paths and crop values from
		// this file.
		PrintContents.PrintFile curFile = PrintContents.lstPrintFiles.get(mFrameNo);

		if (v.getId() == R.id.btn_gallery) {
			Intent intent = new Intent(this,
					FolderGalleryWithUboxActivity.class);
			intent.putExtra("key_one_select", true);
			startActivityForResult(intent, GALLERY_REQUEST);
		} else if (v.getId() == R.id.btn_frame) {
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			mListStickerSet.setVisibility(View.INVISIBLE);
		} else if (v.getId() == R.id.btn_theme) {
			mLayoutGridViews
					.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			mListStickerSet.setVisibility(View.INVISIBLE);
            mGridFrame.setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.btn_effect) {
			// The filter reads the edited copy if one exists, else the original, and always writes
			// to the edited-copy path, so successive effects build on each other.
			selectTab(2);

			Intent intent = new Intent(this, FilterActivity.class);
			curFile = PrintContents.lstPrintFiles.get(mFrameNo);
			if (curFile.m_bChanged) {
				intent.putExtra("key_src_path",
						"file://" + UtilsMe.getRealPrintImagePath(curFile.m_lThumbnailId, curFile.m_strExtId));
			} else {
				intent.putExtra(
						"key_src_path",
						"file://"
								+ PrintContents.lstPrintFiles
								.get(mFrameNo).m_strFullPath);
			}
			intent.putExtra("key_dst_path", UtilsMe.getRealPrintImagePath(curFile.m_lThumbnailId, curFile.m_strExtId));
			intent.putExtra("type", 2);
			startActivityForResult(intent, EDIT_REQUEST);

		} else if (v.getId() == R.id.btn_rotate) {
			// Crop and rotate always start from the original file and pass the previous rotation
			// and crop box, so the crop screen can restore the last state; the frame size sets the
			// crop ratio.
			Intent intent = new Intent(this, CropRotateNewActivity.class);
			intent.putExtra("key_src_path", "file://"
					+ PrintContents.lstPrintFiles.get(mFrameNo).m_strFullPath);
			intent.putExtra("key_dst_path", UtilsMe.getRealPrintImagePath(curFile.m_lThumbnailId, curFile.m_strExtId));
			intent.putExtra("ratioX", (int) mFrameRect.width());
			intent.putExtra("ratioY", (int) mFrameRect.height());

			intent.putExtra("rotation", curFile.m_nRotation);
			intent.putExtra("raw_width", curFile.getWidth());
			intent.putExtra("raw_height", curFile.getHeight());
			intent.putExtra("left", curFile.m_nCropLeft);
			intent.putExtra("top", curFile.m_nCropTop);
			intent.putExtra("right", curFile.m_nCropRight);
			intent.putExtra("bottom", curFile.m_nCropBottom);
			intent.putExtra("isChanged", curFile.m_bChanged);
			intent.putExtra("rotation", curFile.m_nRotation);
			
			startActivityForResult(intent, EDIT_REQUEST);

		} else if (v.getId() == R.id.btn_crop) {
			Intent intent = new Intent(this, CropRotateNewActivity.class);
			intent.putExtra("key_src_path", "file://"
					+ PrintContents.lstPrintFiles.get(mFrameNo).m_strFullPath);
			intent.putExtra("key_dst_path", UtilsMe.getRealPrintImagePath(curFile.m_lThumbnailId, curFile.m_strExtId));
			intent.putExtra("ratioX", (int) mFrameRect.width());
			intent.putExtra("ratioY", (int) mFrameRect.height());

			intent.putExtra("rotation", curFile.m_nRotation);
			intent.putExtra("raw_width", curFile.getWidth());
			intent.putExtra("raw_height", curFile.getHeight());
			intent.putExtra("left", curFile.m_nCropLeft);
			intent.putExtra("top", curFile.m_nCropTop);
			intent.putExtra("right", curFile.m_nCropRight);
			intent.putExtra("bottom", curFile.m_nCropBottom);
			intent.putExtra("isChanged", curFile.m_bChanged);
			intent.putExtra("rotation", curFile.m_nRotation);
			
			startActivityForResult(intent, EDIT_REQUEST);
		} else if (v.getId() == R.id.btn_sticker) {
			selectTab(3);
		} else if (v.getId() == R.id.btn_text) {
			selectTab(4);
			Intent intent = new Intent(this, ActivityInputText.class);
			startActivityForResult(intent, INPUTTEXT_REQUEST);
		} else if (v.getId() == R.id.btnTopRight) {
			// Bakes the open page first so the upload includes the latest stickers and edits.
			if(mFrameNo != -1) {
				resetAllStickerActive();
				mLayoutAlpha.setVisibility(View.GONE);
				mLayoutGridViews.setVisibility(View.GONE);
				saveCurrentFrame();
				mLayoutSticker.removeAllViews();
			}
			if(m_currentBitmap != null) {
				m_currentBitmap.recycle();
				m_currentBitmap = null;
			}
            // The upload screen takes over with the template and size ids, and this editor
            // finishes.
            Intent intent = new Intent(this, SquarePackUploadActivity.class);
            intent.putExtra("key_from_where", GlobalConst.WHERE_MCALENDAR);
			intent.putExtra("key_tidx", m_nTidx);
            intent.putExtra("key_size_id", m_nSizeId);
            overridePendingTransition(0, 0);
			startActivity(intent);
			finish();			
		}
	}

	/**
	 * Renders a view into a new bitmap. The drawing cache is enabled with a transparent
	 * background, and the cached bitmap is copied because destroyDrawingCache releases it. The
	 * view's cache settings are then restored. Returns null if the cache could not be built.
	 */
	public static final Bitmap getViewBitmap(View v) {
		v.clearFocus();
		v.setPressed(false);

		boolean willNotCache = v.willNotCacheDrawing();
		v.setWillNotCacheDrawing(false);

		// Reset the drawing cache background color to fully transparent
		// for the duration of this operation
		int color = v.getDrawingCacheBackgroundColor();
		v.setDrawingCacheBackgroundColor(0);

		// A cache built with a different background color is dropped so the rebuild uses
		// transparency.
		if (color != 0) {
			v.destroyDrawingCache();
		}

		v.buildDrawingCache();
		Bitmap cacheBitmap = v.getDrawingCache();

		if (cacheBitmap == null) {
			Log.e("Get Edit bitmap", "failed getViewBitmap(" + v + ")",
					new RuntimeException());
			return null;
		}

		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap, 0, 0,
				cacheBitmap.getWidth(), cacheBitmap.getHeight(),
				new Matrix(), true);

		// Restore the view
		v.destroyDrawingCache();
		v.setWillNotCacheDrawing(willNotCache);
		v.setDrawingCacheBackgroundColor(color);

		return bitmap;
	}

	/**
	 * Every handled result updates the current PrintFile or sticker, re-saves the page with
	 * saveCurrentFrame and refreshes the thumbnail list; unknown codes go to the base class.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 액티비티 종료 -> onActivityResult() 이동 -> requestCode와 resultCode에 해당하는 값 가져옴
		switch (requestCode) {
			case GALLERY_REQUEST: { // 앨범에서 사진 선택
				if (resultCode == RESULT_OK) {
					String filename = data.getStringExtra("key_dst_path");
					Bitmap pickedBitmap = getPickedBitmap(filename);
					if (pickedBitmap == null)
						break;
					PrintContents.PrintFile pfile = PrintContents.lstPrintFiles
							.get(mFrameNo);
					// A newly picked photo clears both flags, so the original path is used and the
					// center crop is applied again.
					pfile.m_bCroped = false;
					pfile.m_bChanged = false;
					pfile.m_strFullPath = filename;
					if(m_currentBitmap != null) {
						m_currentBitmap.recycle();
						m_currentBitmap = null;
					}
					m_currentBitmap = pickedBitmap;
					m_currentBitmap = getCropImage(PrintContents.lstPrintFiles.get(mFrameNo), m_currentBitmap);
					mImgThumb.setImageBitmap(m_currentBitmap);

					long lThumbId = data.getLongExtra("key_thumbid", -1);
					String strFolderId = data.getStringExtra("key_folderid");
					pfile.m_lThumbnailId = lThumbId;
					pfile.folderid = strFolderId;
					// Size and formatted size are recomputed from the new file on disk.
					pfile.m_lSize = new File(pfile.m_strFullPath).length();
					pfile.m_strFomartedSize = Utils.formatSize(pfile.m_lSize);
					pfile.setImagePathInfo(pfile.m_strFullPath);
					PrintContents.lstPrintFiles.set(mFrameNo, pfile);
					saveCurrentFrame();
					mPackImageAdapter.notifyDataSetChanged();
				}
			}
			break;
			
			case INPUTTEXT_REQUEST: { // 텍스트 입력창
				if (resultCode == RESULT_OK) {
					TextStickerInfo info = (TextStickerInfo) data.getSerializableExtra("data");

					// The new text sticker is bounded by the current preview size.
					EditStickerTextImageView imgText = new EditStickerTextImageView(this, info.text, info.backPos, LAYOUT_WIDTH,
							LAYOUT_HEIGHT);
					mLayoutSticker.addView(imgText);
					imgText.setIsResponse(true);
					imgText.setActivated(true);
					imgText.setIsEditing(false);
					// 텍스트 정보를 설정한다.
					imgText.setTextInfo(info);
					// Saved at once so the page JPEG already includes the new text.
					saveCurrentFrame();
					mPackImageAdapter.notifyDataSetChanged();
				}
				break;
			}

			case TEXTFRAGMENT_REQUEST: { // 설정창
				if (resultCode == RESULT_OK) {
					TextStickerInfo info = (TextStickerInfo) data.getSerializableExtra("data");
					// Updates the sticker registered through setCurrentStickerImage before
					// openTextFragment launched the editor.
					mCurrentTextSticker.setIsResponse(true);
					mCurrentTextSticker.setActivated(true);
					mCurrentTextSticker.setIsEditing(false);
					mCurrentTextSticker.setTextInfo(info);
					mCurrentTextSticker.setText(info.text);
					saveCurrentFrame();
					mPackImageAdapter.notifyDataSetChanged();
				}
				break;
			}

			case EDIT_REQUEST: {
				if (resultCode == RESULT_OK) {
					PrintContents.PrintFile pfile = PrintContents.lstPrintFiles
							.get(mFrameNo);
					// m_bChanged makes later loads read the edited copy instead of m_strFullPath.
					pfile.m_bCroped = false;
					pfile.m_bChanged = true;

					// Each value is taken only if returned, so missing ones keep their earlier
					// values.
					if (data.hasExtra("rotation")) {
						int nRotate = data.getIntExtra("rotation", 0);
						pfile.m_nRotation = nRotate;
					}

					if (data.hasExtra("left")) {
						int nCropLeft = data.getIntExtra("left", 0);
						pfile.m_nCropLeft = nCropLeft;
					}

					if (data.hasExtra("top")) {
						int nCropTop = data.getIntExtra("top", 0);
						pfile.m_nCropTop = nCropTop;
					}

					if (data.hasExtra("right")) {
						int nCropRight = data.getIntExtra("right", 0);
						pfile.m_nCropRight = nCropRight;
					}

					if (data.hasExtra("bottom")) {
						int nCropBottom = data.getIntExtra("bottom", 0);

						pfile.m_nCropBottom = nCropBottom;
					}

					if(m_currentBitmap != null) {
						m_currentBitmap.recycle();
						m_currentBitmap = null;
					}

					m_currentBitmap = CommonUtils.getBitmap(Uri.parse("file://" + UtilsMe.getRealPrintImagePath(pfile.m_lThumbnailId, pfile.m_strExtId)), this);
					m_currentBitmap = getCropImage(PrintContents.lstPrintFiles.get(mFrameNo), m_currentBitmap);
					mImgThumb.setImageBitmap(m_currentBitmap);
					
					saveCurrentFrame();
					mPackImageAdapter.notifyDataSetChanged();
				}
				break;
			}

			default: {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Back first deactivates the first active sticker found, then closes whichever panel is open;
	 * only when neither applies does it ask to leave. Hiding mGridFrame does not return, so that
	 * case also reaches the exit dialog.
	 */
	@Override
	public void onBackPressed() {
		for(int i=0;i < mLayoutSticker.getChildCount(); ++i) {
			View localView = mLayoutSticker.getChildAt(i);
			if(localView instanceof EditStickerImageView) {
				EditStickerImageView mCurrentImageView = (EditStickerImageView)localView;
				if(mCurrentImageView.isActive()) {
					mCurrentImageView.setActive(false);
					mLayoutAlpha.setVisibility(View.GONE);
					return;
				}	
			} else if(localView instanceof EditStickerTextImageView) {
				EditStickerTextImageView mCurrentTextImageView = (EditStickerTextImageView)localView;
				if(mCurrentTextImageView.isActive()){
					mCurrentTextImageView.setActive(false);
					return;
				}					
			}
		}
		
		if(mGridFrame.getVisibility() == View.VISIBLE) {
			mGridFrame.setVisibility(View.GONE);
		} else if (mLayoutGridViews.getVisibility() == View.VISIBLE) {
        	mLayoutGridViews.setVisibility(View.GONE);
        	return;
        } else if (mListStickerSet.getVisibility() == View.VISIBLE) {
        	mListStickerSet.setVisibility(View.GONE);
        	return;
        }
        confirmFinish();
	}

	/**
	 * Asks whether to discard the edits; yes finishes without saving the open page, no just closes
	 * the dialog.
	 */
	public void confirmFinish() {
		new AlertDialog.Builder(this, ProgressDialog.THEME_HOLO_LIGHT)
				.setMessage("편집하신 내용을 취소 하시겠습니까?")
				.setPositiveButton(R.string.string_yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								finish();
							}
						}).setNegativeButton(R.string.string_no, null).show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops a pending auto-hide message so it does not run against a destroyed screen.
		mTabHideHandler.removeMessages(0);

	}

	/**
	 * Shows a non-cancelable progress dialog, renders every page off the UI thread, then builds
	 * the thumbnail list and opens page 0.
	 */
	private class TaskInitCalendar extends AsyncTask<Void, Void, Void> {
		private ProgressDialog m_dlgWait;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (m_dlgWait != null && m_dlgWait.isShowing()) {
				m_dlgWait.dismiss();
			}

			m_dlgWait = new CustomProgressDialog(MCalendarActivity.this);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage(getResources().getString(R.string.making_calendar));
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			initImages(m_dlgWait);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The thumbnail adapter and its click handler are set only after rendering has
			// finished.
			mPackImageAdapter = new PackImageAdapter(MCalendarActivity.this, R.layout.item_pack_image);
			mListImage.setAdapter(mPackImageAdapter);
			mListImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					loadImage(position, false);
				}
			});

			if (m_dlgWait != null && m_dlgWait.isShowing()) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;
			loadImage(0, true);
		}
	}

	/**
	 * Polls every 100ms until the container has a width, then fits a 0.7 ratio into it minus
	 * shadow padding. For a 1080x1500 container with a 24px margin, the space is 1032x1452 (ratio
	 * 0.711 > 0.7), so the height is 1452 and the width 1016. It then sizes the layers, loads the
	 * frame and photo, restores the page's stickers and dismisses the loading dialog.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mLayoutContainer.getWidth() > 0) {
				SCREEN_WIDTH = mLayoutContainer.getWidth() - SHADOW_MARGIN * 2;
				SCREEN_HEIGHT = mLayoutContainer.getHeight() - SHADOW_MARGIN
						* 2;

				float nSrcRatio = SCREEN_WIDTH / (float) SCREEN_HEIGHT;
				float nDstRatio = 0.7f;
				// A space narrower than 0.7 is filled by width, otherwise by height.
				if (nDstRatio > nSrcRatio) {
					LAYOUT_WIDTH = SCREEN_WIDTH;
					LAYOUT_HEIGHT = (int) (LAYOUT_WIDTH / nDstRatio);
				} else {
					LAYOUT_HEIGHT = SCREEN_HEIGHT;
					LAYOUT_WIDTH = (int) (LAYOUT_HEIGHT * nDstRatio);
				}

				RULE = LAYOUT_WIDTH / (float) CARD_WIDTH;
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mImgFrameShadow
						.getLayoutParams();
				param.width = LAYOUT_WIDTH + SHADOW_MARGIN * 2;
				param.height = LAYOUT_HEIGHT + SHADOW_MARGIN * 2;
				mImgFrameShadow.setLayoutParams(param);
				mImgFrameShadow.setVisibility(View.VISIBLE);

				param = (RelativeLayout.LayoutParams) mLayoutMain
						.getLayoutParams();
				param.width = LAYOUT_WIDTH;
				param.height = LAYOUT_HEIGHT;
				mLayoutMain.setLayoutParams(param);

				param = (RelativeLayout.LayoutParams) mLayoutSticker
						.getLayoutParams();
				param.width = LAYOUT_WIDTH;
				param.height = LAYOUT_HEIGHT;
				mLayoutSticker.setLayoutParams(param);

				resetImageSize(mFrameNo);

				if (m_currentBitmap != null) {
					m_currentBitmap.recycle();
					m_currentBitmap = null;
				}

				PrintContents.PrintFile pfile = PrintContents.lstPrintFiles.get(mFrameNo);
				if (pfile.m_bChanged) {
					m_currentBitmap = CommonUtils.getBitmap(Uri.parse("file://"
									+ UtilsMe.getRealPrintImagePath(pfile.m_lThumbnailId, pfile.m_strExtId)),
							MCalendarActivity.this);
				} else
					m_currentBitmap = CommonUtils.getBitmap(Uri.parse("file://"
							+ pfile.m_strFullPath), MCalendarActivity.this);

				m_currentBitmap = getCropImage(PrintContents.lstPrintFiles.get(mFrameNo), m_currentBitmap);

				mImgThumb.setImageBitmap(m_currentBitmap);
				// Re-adds the sticker views that loadImage parked when this page was last left.
				if(pfile.m_listStickers != null) {
					for(int i = 0; i < pfile.m_listStickers.size(); ++i)
						mLayoutSticker.addView(pfile.m_listStickers.get(i));
				}
				
				initSticker();
				selectTab(1);

				if (m_dlgLoading.isShowing())
					m_dlgLoading.dismiss();

			} else {
				mHandler.sendEmptyMessageDelayed(0, 100);
			}
		}
	};

	/**
	 * Calendar year and month for this screen, looked up in onCreate.
	 */
	GlobalStat.CalendarInfo curCalendarInfo;

	/**
	 * Remembers which text sticker openTextFragment edits and the TEXTFRAGMENT_REQUEST result
	 * updates.
	 */
	@Override
	public void setCurrentStickerImage(EditStickerTextImageView imageText) {
		mCurrentTextSticker = imageText;
	}

	EditStickerTextImageView mCurrentTextSticker = null;

	@Override
	public EditStickerTextImageView getCurrentStickerImage() {
		return mCurrentTextSticker;
	}

	/**
	 * Opens the text editor prefilled with the current sticker's info (isdata true); the result
	 * returns under TEXTFRAGMENT_REQUEST.
	 */
	@Override
	public void openTextFragment() {
		// 텍스트 스티커 정보를 얻어서 셋팅화면에 설정한다.
		TextStickerInfo info = mCurrentTextSticker.getTextInfo();

		Intent intent = new Intent(this, ActivityInputText.class);
		intent.putExtra("isdata", true);
		intent.putExtra("data", info);
		startActivityForResult(intent, TEXTFRAGMENT_REQUEST);
	}

	@Override
	public void setCursorPosition(int index) {
	}

	@Override
	public RelativeLayout getParentLayout() {
		return mLayoutSticker;
	}

	@Override
	public void setTimeForHideMenu() {
		mTabHideHandler.removeMessages(0);
		mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
	}

	/**
	 * Five seconds after the last restart, fades out the sticker set list unless the sticker grid
	 * is open, in which case it waits another 5 seconds.
	 */
	Handler mTabHideHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (mLayoutGridViews.getVisibility() != View.VISIBLE) {
				if (mListStickerSet.getVisibility() == View.VISIBLE) {
                    mListStickerSet
                            .setAnimation(AnimationUtils.loadAnimation(
                                    MCalendarActivity.this,
                                    R.anim.alpha_disappear));
                    mListStickerSet.setVisibility(View.GONE);
                }
			} else {
				mTabHideHandler.removeMessages(0);
				mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
			}
		}
	};

	public void setTimeForHideEdit() {
		mMenuHideHandler.removeMessages(0);
		mMenuHideHandler.sendEmptyMessageDelayed(0, 5000);
	}

	/**
	 * Hides the edit bar with a fade when it is visible; when it is already hidden, it re-arms
	 * itself for another 5 seconds.
	 */
	Handler mMenuHideHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (mLayoutEdit .getVisibility() == View.VISIBLE) {
				mLayoutEdit.setAnimation(AnimationUtils.loadAnimation(
						MCalendarActivity.this, R.anim.alpha_disappear));
				mLayoutEdit.setVisibility(View.GONE);
			} else {
				mMenuHideHandler.removeMessages(0);
				mMenuHideHandler.sendEmptyMessageDelayed(0, 5000);
			}
		}
	};

	ImageView mFrameBackground;

	/**
	 * Cropped photo shown in mImgThumb; it is recycled before every replacement.
	 */
	Bitmap m_currentBitmap = null;
	/**
	 * Frame PNG of the open page, shown as the preview background and drawn over the photo by
	 * saveCurrentFrame.
	 */
	Bitmap m_bitmapFrame = null;
	private ProgressBar pb_loading;
	/**
	 * Request codes that route results in onActivityResult.
	 */
	public static final int EDIT_REQUEST = 4;
	public static final int INPUTTEXT_REQUEST = 5;
	public static final int TEXTFRAGMENT_REQUEST = 6;
	public static final int GALLERY_REQUEST = 7;

}

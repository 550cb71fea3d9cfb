/*
 * Builds a sticker-frame print: a chosen frame image is drawn over photo slots filled from
 * PrintContents.lstPrintFiles, stickers and text can be added on top, and the composed view is
 * saved as one JPEG and handed to the upload screen. onCreate loads the frame list and posts to
 * mHandler, which polls every 100 ms until the container has a size, then fixes a 5:7 layout, sets
 * up the sticker panels and calls initCollage, whose resetImageSize creates one PhotoFrameCard per
 * slot. Slot photos live in the static WorkSpace.imageBitmaps and imageUris arrays, indexed the
 * same way as mListImageView. Popup actions work on mSelNumber, which showPopuMenu sets, and the
 * screens they open report back through onActivityResult by request code, which swaps that slot's
 * bitmap and recycles the old one.
 */
package com.cyrinix.lguplusprint.print.sticker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.CommonUtils;
import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseStickerActivity;
import com.cyrinix.lguplusprint.FilterActivity;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.RotateActivity;
import com.cyrinix.lguplusprint.collage.ui.WorkSpace;
import com.cyrinix.lguplusprint.contents.FolderGalleryWithUboxActivity;
import com.cyrinix.lguplusprint.contents.PrintContents;
import com.cyrinix.lguplusprint.edit.utils.EditStickerTextImageView;
import com.cyrinix.lguplusprint.edit.utils.TextStickerInfo;
import com.cyrinix.lguplusprint.collage.utils.VerticalSeekBar;
import com.cyrinix.lguplusprint.flipbook.anim.utils.ViewScaleTranslateAnimation;
import com.cyrinix.lguplusprint.print.ActivityInputText;
import com.cyrinix.lguplusprint.print.polariodpack.BaseInputTextInterface;
import com.cyrinix.lguplusprint.print.sticker.utils.PhotoFrameCard;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AbsHListView.OnScrollListener;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives clicks from the frame, sticker, text and upload buttons registered in onCreate, and
 * from the popup handlers below; the sticker layer, grid, alpha bar and sticker-set list it
 * assigns in onCreate are fields it inherits.
 */
public class StickerFrameActivity extends BaseStickerActivity implements OnClickListener, BaseInputTextInterface{

	GlobalStat globalStat;
	List<GlobalStat.StickerInfo> mListFrameData = new ArrayList<GlobalStat.StickerInfo>();
	RelativeLayout mLayoutContainer, mLayoutMain;
	LinearLayout linearLayoutMenuPad, linearLayoutGetImageMenuPad;
	RelativeLayout mLayoutMainFrame;
	ImageView mImgFrameShadow, mImgFrame;
	DisplayImageOptions options;
	/**
	 * Replaced in onCreate by 6 dp in pixels, for example 12 at density 2; it is subtracted twice,
	 * once for the container inset and once more for the shadow border.
	 */
	int SHADOW_MARGIN = 1;
	/**
	 * Container size minus one margin per side; showPopuMenu clamps popup positions to these
	 * bounds.
	 */
	int SCREEN_WIDTH = 0;
	int SCREEN_HEIGHT = 0;
	/**
	 * Size of mLayoutMain, the area that is captured for printing, after it is cut down to a 5:7
	 * ratio in mHandler.
	 */
	int LAYOUT_WIDTH = 0;
	int LAYOUT_HEIGHT = 0;
	/**
	 * Ratio of the on-screen layout to the 480 x 672 design size; with LAYOUT_WIDTH 952, RULEX is
	 * 952 / 480, about 1.98.
	 */
	float RULEX = 1.0f;
	float RULEY = 1.0f;
	/**
	 * Index into mListFrameData of the frame on screen; it comes from the key_pidx extra and
	 * changes when request 7 returns.
	 */
	int mFrameIndex;
	/**
	 * Not used for layout; it is only passed on to the upload screen.
	 */
	int m_nTidx;
	// waits until the container is laid out, then sizes the frame area to a 5:7 ratio
	Handler mHandler = new Handler() {
		// Runs first from onCreate and then re-posts itself until the container has been laid out.
		@Override
		public void handleMessage(Message msg) {
			// Width is 0 before the first layout pass, so sizing waits and the else branch retries
			// after 100 ms.
			if (mLayoutContainer.getWidth() > 0) {
				SCREEN_WIDTH = mLayoutContainer.getWidth() - SHADOW_MARGIN * 2;
				SCREEN_HEIGHT = mLayoutContainer.getHeight() - SHADOW_MARGIN * 2;			
				LAYOUT_WIDTH = SCREEN_WIDTH - SHADOW_MARGIN * 2;
				LAYOUT_HEIGHT = SCREEN_HEIGHT - SHADOW_MARGIN * 2;
				// 1.4 is 7/5. Example: container 1000 x 1600 with margin 12 gives LAYOUT 952 x
				// 1552; 1552 / 952 is about 1.63, so the height drops to (int)(952 * 1.4) = 1332.
				// A 952 x 1200 layout (ratio 1.26) instead narrows its width to (int)(1200 / 7 *
				// 5) = 857.
				if (LAYOUT_HEIGHT / (float) LAYOUT_WIDTH < 1.4)
					LAYOUT_WIDTH = (int) (LAYOUT_HEIGHT / 7.f * 5);
				else
					LAYOUT_HEIGHT = (int) (LAYOUT_WIDTH * 1.4);
				RULEX = (float) LAYOUT_WIDTH / FRAME_WIDTH;
				RULEY = (float) LAYOUT_HEIGHT / FRAME_HEIGHT;
				// The shadow view is one margin larger than the main layout on every side, so it
				// shows as a border around it.
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mImgFrameShadow.getLayoutParams();
				param.width = LAYOUT_WIDTH + SHADOW_MARGIN * 2;
				param.height = LAYOUT_HEIGHT + SHADOW_MARGIN * 2;
				mImgFrameShadow.setLayoutParams(param);
				param = (RelativeLayout.LayoutParams) mLayoutMain.getLayoutParams();
				param.width = LAYOUT_WIDTH;
				param.height = LAYOUT_HEIGHT;
				mLayoutMain.setLayoutParams(param);
				// Popup sizes are read here, after layout, because getWidth and getHeight are 0
				// before then.
				getPopupMenuSize();
				// A tap on empty frame space clears sticker selection, the popup and any pending
				// slot switch.
				mLayoutMainFrame.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						resetAllStickerActive();
						hidePopupMenu();
						switchCancel();
					}
				});
				// Order matters: initSticker needs the LAYOUT size computed above, and initCollage
				// reaches resetImageSize, which needs RULEX and RULEY.
				initSticker();
				selectTab(1);
				initCollage();
			} else {
				mHandler.sendEmptyMessageDelayed(0, 100);
			}
		};
	};

	/**
	 * Design size of a frame; it matches the 5:7 ratio used above, so RULEX and RULEY come out
	 * almost equal.
	 */
	public static int FRAME_HEIGHT = 672;

	public static int FRAME_WIDTH = 480;
	Bitmap mBitmap;
	/**
	 * Slot index that the popup actions and results 100 and 200 work on; showPopuMenu sets it.
	 */
	int mSelNumber = 0;
	Uri mCameraUri;
	/**
	 * Measured once in getPopupMenuSize and used only to keep popups inside the screen.
	 */
	int popupW,popupH,popupH1,popupW1;
	/**
	 * The frame currently on screen, set at the end of resetImageSize; onPopupGallery reads its
	 * image count from it.
	 */
	GlobalStat.StickerInfo mStickerFrameInfo = null;
	/**
	 * One card per frame slot; position i here matches index i in WorkSpace.imageBitmaps and
	 * imageUris.
	 */
	List<PhotoFrameCard> mListImageView = new ArrayList<PhotoFrameCard>();
	Point mSelPoint;
	int IMAGE_MAX_SIZE = 640000;
	/**
	 * Set through setCurrentStickerImage; openTextFragment and request 6 read it and need it to be
	 * non-null.
	 */
	EditStickerTextImageView mCurrentTextSticker = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sticker_frame);
		SMLog.e("DEBUG", "StickerFrameActivity");
		// With no extra, frame 0 is used; the index must be valid in the GlobalStat sticker list,
		// or resetImageSize throws.
		mFrameIndex = getIntent().getIntExtra("key_pidx", 0);
		m_nTidx = getIntent().getIntExtra("key_tidx", 0);
		// Used only for the asynchronous frame-overlay load in resetImageSize.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
		((TextView) findViewById(R.id.txtTopTitle)).setText(R.string.bunhal_print);
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.btnTopRight).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.btnTopRight)).setText(getString(R.string.btn_upload));

		globalStat = (GlobalStat) getApplication();
		SHADOW_MARGIN = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
		mLayoutContainer = (RelativeLayout) findViewById(R.id.layoutContainer);
		mLayoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
		mLayoutSticker = (RelativeLayout) findViewById(R.id.layoutSticker);
		mLayoutMainFrame = (RelativeLayout) findViewById(R.id.layoutPhotoFrame);
		mImgFrameShadow = (ImageView) findViewById(R.id.imgFrameShadow);
		mImgFrame = (ImageView) findViewById(R.id.imgFrame);
		mLayoutGridViews = (LinearLayout) findViewById(R.id.layoutGridSticker);
		mLayoutAlpha = (LinearLayout) findViewById(R.id.layout_subbottom);
		mListStickerSet = (HListView) findViewById(R.id.lv_stickerset);
		mGridStickers = (GridView) findViewById(R.id.gridView);
		mSeekAlpha = (SeekBar) findViewById(R.id.seekbarRange);
		linearLayoutMenuPad = (LinearLayout) findViewById(R.id.linearLayoutMenuPad);
		linearLayoutGetImageMenuPad = (LinearLayout) findViewById(R.id.linearImageGetMenuPad);
		// Scrolling the sticker-set list restarts its 5-second auto-hide timer in mTabHideHandler.
		mListStickerSet.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsHListView view, int scrollState) {
				mTabHideHandler.removeMessages(0);
				mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
			}

			public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		findViewById(R.id.btn_frame).setOnClickListener(this);
		findViewById(R.id.btn_sticker).setOnClickListener(this);
		findViewById(R.id.btn_text).setOnClickListener(this);
		findViewById(R.id.btnTopRight).setOnClickListener(this);
		// Must come before the handler runs, because resetImageSize indexes mListFrameData.
		initFrameData();
		mHandler.sendEmptyMessageDelayed(0, 100);
	}
	/**
	 * Replaces the list contents with the entries from GlobalStat; callers then rebuild the slots
	 * with resetImageSize.
	 */
	private void initFrameData(){
		mListFrameData.clear();
		mListFrameData.addAll(globalStat.getStickerInfo());
	}
	private void getPopupMenuSize() {
		popupH = linearLayoutMenuPad.getHeight();
		popupW = linearLayoutMenuPad.getWidth();
		popupH1 = linearLayoutGetImageMenuPad.getHeight();
		popupW1 = linearLayoutGetImageMenuPad.getWidth();
	}

	public void hidePopupMenu() {
		linearLayoutMenuPad.setVisibility(View.GONE);
		linearLayoutGetImageMenuPad.setVisibility(View.GONE);
	}

	/**
	 * True while either popup pad is visible; onBackPressed uses it to close a popup before
	 * anything else.
	 */
	public boolean isShowPopupMenu() {
		if ((linearLayoutMenuPad.getVisibility() == View.VISIBLE) || linearLayoutGetImageMenuPad.getVisibility() == View.VISIBLE)
			return true;
		return false;
	}
	/**
	 * Fills the WorkSpace slot arrays from the print file list by index, so WorkSpace.imageBitmaps
	 * must be at least as long as PrintContents.lstPrintFiles.
	 */
	private void initCollage() {
		WorkSpace.mDefaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_plus);
		WorkSpace.init();
		for (int i = 0; i < PrintContents.lstPrintFiles.size(); i++) {
			String filename = PrintContents.lstPrintFiles.get(i).m_strFullPath;
			// The old bitmap is held so it can be recycled only after the slot points to its
			// replacement.
			Bitmap bitmap = WorkSpace.imageBitmaps[i];
			WorkSpace.imageBitmaps[i] = getBitmap(Uri.parse("file://" + filename));
			WorkSpace.imageUris[i] = Uri.parse("file://" + filename);
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		// Cards are built after the arrays are filled, because each card takes its bitmap from
		// WorkSpace.imageBitmaps.
		resetImageSize(mFrameIndex);
	}
	private void initSticker(){
		// Four grid columns across the display, for example 1080 / 4 = 270 px per item.
		int GRID_ITEM_SIZE = (int) (CommonUtils.getDisplaySize(this).x / 4.0f);
		// The alpha panel consumes every touch, so a tap on it does not reach the parent listener
		// below and deselect the sticker.
		mLayoutAlpha.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		findViewById(R.id.parent).setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the touch go on being handled normally after the sticker
				// selection is cleared.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					resetAllStickerActive();
					mLayoutAlpha.setVisibility(View.GONE);
				}
				return false;
			}
		});
		mSeekAlpha.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Progress 0..100 maps to alpha 0..1, for example 35 to 0.35; because of fromUser, the
			// programmatic update in showAlphaSeek does not write back to the sticker.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser && currentStickerImageView != null) {
					currentStickerImageView.setMyAlpha(progress / (float) 100);
				}
			}
		});
		initStickerGrid(GRID_ITEM_SIZE, LAYOUT_WIDTH, LAYOUT_HEIGHT);
		initStickerSetList();
	}
	public void cancelAllMenu() {
		hidePopupMenu();
		switchCancel();
	}

	/**
	 * Rebuilds the slot cards for frame nPosition and remembers that frame in mStickerFrameInfo.
	 */
	private void resetImageSize(int nPosition) {
		mListImageView.clear();
		GlobalStat.StickerInfo sticker = mListFrameData.get(nPosition);
		// The frame image is loaded twice: asynchronously into mImgFrame and synchronously below
		// as the sticker layer background, with its size written into pt.
		ImageLoader.getInstance().displayImage(sticker.getOrgimg(), mImgFrame, options, null);
		Point pt = new Point(); 
		Bitmap bitmap = CommonUtils.getBitmapWithSize(Uri.parse(sticker.getOrgimg()), this, 1280 * 720,pt);
		BitmapDrawable background = new BitmapDrawable(bitmap);
		mLayoutSticker.setBackground(background);
		
		float movex,movey;
		// Since RULEX is LAYOUT_WIDTH / FRAME_WIDTH, movex reduces to LAYOUT_WIDTH / pt.x; with
		// LAYOUT_WIDTH 952 and pt.x 960, a slot at x = 100 gets leftMargin (int) 99.17 = 99.
		movex = RULEX/(float) pt.x * FRAME_WIDTH;
		movey = RULEY/(float) pt.y * FRAME_HEIGHT;
		// Old cards are removed together with the cleared list above, so the view tree and
		// mListImageView stay in step.
		mLayoutMainFrame.removeAllViews();
		for (int i = 0; i < sticker.getImgposinfo().size(); i++) {
			PhotoFrameCard imageView = new PhotoFrameCard(this);
			GlobalStat.ImagePosInfo pos = sticker.getImgposinfo().get(i);
			float leftMargin = pos.getX() * movex, topMargin = pos.getY() * movey;
			float w = pos.getW() * movex, h = pos.getH() * movey;

			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int) w, (int) h);
			param.leftMargin = (int) leftMargin;
			param.topMargin = (int) topMargin;
			mLayoutMainFrame.addView(imageView, param);
			mListImageView.add(imageView);
			// A slot index past the end of WorkSpace.imageBitmaps would throw, so the frame's slot
			// count must not exceed the array.
			imageView.setImageBitmap(WorkSpace.imageBitmaps[i]);
			imageView.setNumber(i);
		}
		mStickerFrameInfo = sticker;
	}
     
	/**
	 * -1 means no sticker is selected and hides the bar; otherwise alpha 0.5 sets progress 50 and
	 * shows it.
	 */
	public void showAlphaSeek(float alpha) {
		if (alpha != -1) {
			((VerticalSeekBar) mSeekAlpha).setProgressAndThumb((int) (alpha * 100));
			mLayoutAlpha.setVisibility(View.VISIBLE);
		} else
			mLayoutAlpha.setVisibility(View.GONE);
	}
	/**
	 * Every tab first closes the popup, cancels a pending switch and deselects stickers; tab 1
	 * does nothing more, while tabs 0, 2 and 4 also hide the sticker panels.
	 */
	private void selectTab(int nIndex) {
		hidePopupMenu();
		switchCancel();
		resetAllStickerActive();
		if(nIndex == 0){
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			mListStickerSet.setVisibility(View.INVISIBLE);
		} else if(nIndex == 2){
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			mListStickerSet.setVisibility(View.INVISIBLE);
		} else if(nIndex == 3){
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			// Tab 3 toggles the sticker-set list and starts the 5-second auto-hide only when it
			// opens.
			if (mListStickerSet.getVisibility() == View.VISIBLE) {
				mListStickerSet.setVisibility(View.GONE);
			} else {
				mListStickerSet.setVisibility(View.VISIBLE);
				setTimeForHideMenu();
			}
		} else if(nIndex == 4){
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			mListStickerSet.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * position is the card index and _pt the touch point inside that card; the popup is placed at
	 * that point in container coordinates.
	 */
	public void showPopuMenu(int position, boolean bSingle, Point _pt) {
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		PhotoFrameCard img = mListImageView.get(position);
		int left = img.getLeft() + _pt.x, top = img.getTop() + _pt.y;
		mSelNumber = position;
		mSelPoint = _pt;
		if (bSingle) {
			// Clamped so the pad stays inside the screen: left 900 with SCREEN_WIDTH 976 and pad
			// width 200 gives min(900, 776) = 776.
			int x = Math.min(left, SCREEN_WIDTH - popupW1);
			int y = Math.min(top, SCREEN_HEIGHT - popupH1);
			param.setMargins(x, y, 0, 0);
			linearLayoutGetImageMenuPad.setLayoutParams(param);
			linearLayoutGetImageMenuPad.setVisibility(View.VISIBLE);
		} else {
			left = Math.min(left, SCREEN_WIDTH - popupW);
			top = Math.min(top, SCREEN_HEIGHT - popupH);

			param.setMargins(left, top, 0, 0);
			linearLayoutMenuPad.setLayoutParams(param);
			linearLayoutMenuPad.setVisibility(View.VISIBLE);
		}
	}
	public void onClick(View v) {
		if (v.getId() == R.id.btn_frame) {
			selectTab(1);
			Intent i = new Intent(this, StickerFrameListActivity.class);
			i.putExtra("key_pidx", mFrameIndex);
			i.putExtra("ispick", true);
			// Request 7 opens the frame picker; its result reloads the frames and rebuilds the
			// slots.
			startActivityForResult(i, 7);
		} else if (v.getId() == R.id.btn_effect) {

		} else if (v.getId() == R.id.btn_sticker) {
			selectTab(3);
		} else if (v.getId() == R.id.btn_text) {
			selectTab(4);
			// Request 5 returns a new text sticker that onActivityResult adds to the sticker
			// layer.
			startActivityForResult(new Intent(this, ActivityInputText.class), 5);
		} else if (v.getId() == R.id.btnTopRight) {
			// Selection and panels are cleared before mLayoutMain is captured below.
			resetAllStickerActive();
			mLayoutAlpha.setVisibility(View.GONE);
			mLayoutGridViews.setVisibility(View.GONE);

			// The print list is replaced by this single composed image.
			PrintContents.lstPrintFiles.clear();
			long ts = System.currentTimeMillis();
			String fileName = String.format("%s/%s.jpg", GlobalConst.PRINTTEMP_DIR, "stickerframe" + DateFormat.format("yyyy-MM-dd_kk.mm.ss", ts).toString());
			PrintContents.PrintFile print = new PrintContents.PrintFile();
			print.m_strFullPath = fileName;
			print.m_nPrintCount = 1;
			print.m_nSizeId = mFrameIndex;
			// Renders mLayoutMain, holding the photo slots, frame and stickers, into a bitmap.
			print.m_bitmapCompleted = getViewBitmap(mLayoutMain);
			try {
				// On a write error the upload screen is not opened.
				FileOutputStream fos = new FileOutputStream(new File(fileName));
				print.m_bitmapCompleted.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
				print.m_bitmapCompleted.recycle();
				Toast.makeText(getApplicationContext(), "Saving image error, please check your SD card and try again!", Toast.LENGTH_SHORT).show();
				return;
			}
			// After a successful write only the file path is passed on, so the bitmap is recycled
			// and its reference dropped.
			print.m_bitmapCompleted.recycle();
			print.m_bitmapCompleted = null;
			PrintContents.lstPrintFiles.add(print);
			overridePendingTransition(0, 0);
			Intent intent = new Intent(this, StickerFrameUploadActivity.class);
			intent.putExtra("key_tidx", m_nTidx);
			intent.putExtra("key_from_where", GlobalConst.WHERE_PRINT_STICKER_FRAME);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Copies whatever the view currently draws into a new bitmap, then restores the view's
	 * drawing-cache settings.
	 */
	public static final Bitmap getViewBitmap(View view) {
		// Focus and pressed states are cleared so their highlight is not drawn into the capture.
		view.clearFocus();
		view.setPressed(false);

		// Make sure we get what we draw
		boolean willNotCache = view.willNotCacheDrawing();
		view.setWillNotCacheDrawing(false);
		// A nonzero cache background colour is swapped for 0 and the old cache destroyed, so the
		// cache is rebuilt without that colour.
		int color = view.getDrawingCacheBackgroundColor();
		view.setDrawingCacheBackgroundColor(0);

		if (color != 0) {
			view.destroyDrawingCache();
		}

		view.buildDrawingCache();
		Bitmap cacheBitmap = view.getDrawingCache();

		// The RuntimeException is created only so the log carries a stack trace; callers get null.
		if (cacheBitmap == null) {
			Log.e("Get Edit bitmap", "failed getViewBitmap(" + view + ")", new RuntimeException());
			return null;
		}

		// The cache is copied into a new bitmap before destroyDrawingCache below releases it.
		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap, 0, 0, cacheBitmap.getWidth(), cacheBitmap.getHeight(), new Matrix(), true);

		view.destroyDrawingCache();
		view.setWillNotCacheDrawing(willNotCache);
		view.setDrawingCacheBackgroundColor(color);

		return bitmap;
	}

	/**
	 * Shared decode path for slot photos, using the IMAGE_MAX_SIZE limit.
	 */
	public Bitmap getBitmap(Uri uri) {
		return CommonUtils.getBitmap(uri, this, IMAGE_MAX_SIZE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 5) {
				TextStickerInfo textInfo = (TextStickerInfo) data.getSerializableExtra("data");
				// A new text sticker is sized to the main layout so it can be placed within the
				// printed area.
				EditStickerTextImageView stickerText = new EditStickerTextImageView(this, textInfo.text, textInfo.backPos, LAYOUT_WIDTH, LAYOUT_HEIGHT);
				mLayoutSticker.addView(stickerText);
				stickerText.setIsResponse(true);
				stickerText.setActivated(true);
				stickerText.setIsEditing(false);
				stickerText.setTextInfo(textInfo);
			} else if (requestCode == 6) {
				TextStickerInfo textInfo = (TextStickerInfo) data.getSerializableExtra("data");
				// Request 6 edits the sticker opened by openTextFragment in place instead of
				// adding a new one.
				mCurrentTextSticker.setIsResponse(true);
				mCurrentTextSticker.setActivated(true);
				mCurrentTextSticker.setIsEditing(false);
				mCurrentTextSticker.setTextInfo(textInfo);
				mCurrentTextSticker.setText(textInfo.text);
			} else if (requestCode == 7) {
				// The WorkSpace bitmaps are kept, so photos carry over to the new frame by slot
				// index.
				mFrameIndex = data.getIntExtra("key_pidx", 0);
				initFrameData();
				resetImageSize(mFrameIndex);
				hidePopupMenu();
				switchCancel();
			} else if (requestCode == 50) { // selected internal gallery image
				// Each card is reloaded from PrintContents.lstPrintFiles by index, so that list
				// must have at least one entry per card.
				for (int i = 0; i < mListImageView.size(); i++) {
					Bitmap bitmap = WorkSpace.imageBitmaps[i];
					WorkSpace.imageBitmaps[i] = getBitmap(Uri.parse("file://" + PrintContents.lstPrintFiles.get(i).m_strFullPath));
					mListImageView.get(i).setImageBitmap(WorkSpace.imageBitmaps[i]);
					WorkSpace.imageUris[i] = Uri.parse("file://" + PrintContents.lstPrintFiles.get(i).m_strFullPath);
					if (bitmap != null) {
						bitmap.recycle();
					}
				}
			} else if (requestCode == 100) {
				// Filter and rotate both write to the key_dst_path file chosen in gotoEditor or
				// onPopupRotation, and only slot mSelNumber is replaced.
				String fn = data.getStringExtra("key_dst_path");
				Uri myNewUri = Uri.parse("file://" + fn);
				if (myNewUri != null) {
					Bitmap bitmap = WorkSpace.imageBitmaps[mSelNumber];
					// This decode uses the 1280 * 720 limit instead of IMAGE_MAX_SIZE.
					WorkSpace.imageBitmaps[mSelNumber] = CommonUtils.getBitmap(myNewUri, this, 1280 * 720);
					mListImageView.get(mSelNumber).setImageBitmap(WorkSpace.imageBitmaps[mSelNumber]);
					WorkSpace.imageUris[mSelNumber] = myNewUri;
					if (bitmap != null)
						bitmap.recycle();
				} else {
					Toast toast = Toast.makeText(getApplicationContext(), "Select image error, please check your SD card and try again!", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
				}
			} else if (requestCode == 200) {
				Bitmap bitmap = WorkSpace.imageBitmaps[mSelNumber];
				// The camera result is read from mCameraUri, not from the returned intent.
				WorkSpace.imageBitmaps[mSelNumber] = getBitmap(mCameraUri);
				mListImageView.get(mSelNumber).setImageBitmap(WorkSpace.imageBitmaps[mSelNumber]);
				WorkSpace.imageUris[mSelNumber] = mCameraUri;
				if (bitmap != null)
					bitmap.recycle();
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onBackPressed() {
		if (WorkSpace.switchSrcNum >= 0) {
			cancelAllMenu();
			return;
		}
		if (isShowPopupMenu()) {
			hidePopupMenu();
			return;
		}
		if (mLayoutGridViews.getVisibility() == View.VISIBLE) {
			mLayoutGridViews.setVisibility(View.GONE);
			return;
		}
		if (mListStickerSet.getVisibility() == View.VISIBLE) {
			mListStickerSet.setVisibility(View.GONE);
			return;
		}
		if (mLayoutAlpha.getVisibility() == View.VISIBLE) {
			resetAllStickerActive();
			return;
		}

		confirmFinish();
	}

	/**
	 * Leaves only after the user confirms; No just closes the dialog.
	 */
	public void confirmFinish() {
		new AlertDialog.Builder(this, android.app.AlertDialog.THEME_HOLO_LIGHT).setMessage(R.string.confirm_exit_stickerframe).setPositiveButton(R.string.string_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				finish();
			}
		}).setNegativeButton(R.string.string_no, null).show();
	}

	/**
	 * While the sticker grid is open the timer keeps re-arming every 5 seconds; otherwise it fades
	 * out and hides the sticker-set list.
	 */
	Handler mTabHideHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (mLayoutGridViews.getVisibility() == View.VISIBLE) {
				mTabHideHandler.removeMessages(0);
				mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
			} else {
				if (mListStickerSet.getVisibility() == View.VISIBLE) {
					mListStickerSet.setAnimation(AnimationUtils.loadAnimation(StickerFrameActivity.this, R.anim.alpha_disappear));
					mListStickerSet.setVisibility(View.GONE);
				}
			}
		}
	};


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the pending auto-hide message so it does not run after the activity is gone.
		mTabHideHandler.removeMessages(0);
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	public void onPopupGallery(View v) {
		hidePopupMenu();
		Intent intent = new Intent(this, FolderGalleryWithUboxActivity.class);
		// The gallery gets the slot count and the selected slot; its result, request 50, reloads
		// every slot.
		intent.putExtra("key_count", mStickerFrameInfo.getImgcnt());
		intent.putExtra("limit_type", 2);
		intent.putExtra("key_selposition", mSelNumber);
		intent.putExtra("key_from_where", GlobalConst.WHERE_PRINT_STICKER_SETTING);
		startActivityForResult(intent, 50);
	}
     
	/**
	 * The destination name is made unique with the current time; the editor reports back as
	 * request 100, which reads key_dst_path from its result.
	 */
	public void gotoEditor(int type) {
		Intent i = new Intent(this, FilterActivity.class);
		Uri uri = WorkSpace.imageUris[mSelNumber];
		long ts = System.currentTimeMillis();
		String fileName = String.format("%s/%s.jpg", GlobalConst.PRINT_STICKER_FRAME_DIR, "temp" + ts);
		i.putExtra("key_src_path", uri.toString());
		i.putExtra("key_dst_path", fileName);
		i.putExtra("type", type);
		startActivityForResult(i, 100);
	}

	public void onPopupFilter(View v) {
		hidePopupMenu();
		gotoEditor(2);
	}

	/**
	 * Uses the same source and destination contract and request code as gotoEditor, so the same
	 * result branch handles both.
	 */
	public void onPopupRotation(View v) {
		hidePopupMenu();
		Intent i = new Intent(this, RotateActivity.class);

		Uri uri = WorkSpace.imageUris[mSelNumber];
		long ts = System.currentTimeMillis();
		String fileName = String.format("%s/%s.jpg", GlobalConst.PRINT_STICKER_FRAME_DIR, "temp" + ts);
		i.putExtra("key_src_path", uri.toString());
		i.putExtra("key_dst_path", fileName);
		startActivityForResult(i, 100);
	}
     
	/**
	 * Animates two temporary copies of the cards toward each other's place and size on the sticker
	 * layer, then swaps the bitmaps and Uris when the second animation ends.
	 */
	public void switchImage(int num1, int num2) {
		// Clearing the pending switch first means the source highlight state is reset while the
		// animation runs.
		WorkSpace.switchSrcNum = -1;
		float width = mListImageView.get(num1).getWidth(), height = mListImageView.get(num1).getHeight();
		float left1 = mListImageView.get(num1).getLeft(), top1 = mListImageView.get(num1).getTop();
		float left2 = mListImageView.get(num2).getLeft(), top2 = mListImageView.get(num2).getTop();
		float width2 = mListImageView.get(num2).getWidth(), height2 = mListImageView.get(num2).getHeight();
		final ImageView img1 = new ImageView(this);
		final ImageView img2 = new ImageView(this);
		// Centres drive the move: each copy travels by the difference of the two centres and
		// scales by the size ratio, for example 200 x 300 toward 100 x 150 scales by 0.5 both
		// ways.
		float cx1 = left1 + width / 2.0f, cy1 = top1 + height / 2.0f;
		float cx2 = left2 + width2 / 2.0f, cy2 = top2 + height2 / 2.0f;

		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int) width, (int) height);
		param.leftMargin = (int) left1;
		param.topMargin = (int) top1;
		img1.setScaleType(ScaleType.CENTER_CROP);
		img1.setImageDrawable(mListImageView.get(num1).getDrawable());
		img1.setLayoutParams(param);
		param = new RelativeLayout.LayoutParams((int) width2, (int) height2);
		param.leftMargin = (int) left2;
		param.topMargin = (int) top2;
		img2.setScaleType(ScaleType.CENTER_CROP);
		img2.setImageDrawable(mListImageView.get(num2).getDrawable());
		img2.setLayoutParams(param);
		mLayoutSticker.addView(img1);
		mLayoutSticker.addView(img2);
		ViewScaleTranslateAnimation set1 = new ViewScaleTranslateAnimation(img1, width2 / width, height2 / height, cx2 - cx1, cy2 - cy1);
		set1.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mLayoutSticker.removeView(img1);
			}
		});
		ViewScaleTranslateAnimation set2 = new ViewScaleTranslateAnimation(img2, width / width2, height / height2, cx1 - cx2, cy1 - cy2);
		set2.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mLayoutSticker.removeView(img2);
				Bitmap bitmap1 = WorkSpace.imageBitmaps[num1];
				Bitmap bitmap2 = WorkSpace.imageBitmaps[num2];
				Uri uri1 = WorkSpace.imageUris[num1];
				Uri uri2 = WorkSpace.imageUris[num2];
				mListImageView.get(num1).setImageBitmap(bitmap2);
				WorkSpace.imageBitmaps[num1] = bitmap2;
				WorkSpace.imageUris[num1] = uri2;

				mListImageView.get(num2).setImageBitmap(bitmap1);
				WorkSpace.imageBitmaps[num2] = bitmap1;
				WorkSpace.imageUris[num2] = uri1;
			}
		});
		set1.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator));
		set1.setDuration(700);
		img1.startAnimation(set1);

		set2.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator));
		set2.setDuration(700);
		img2.startAnimation(set2);
	}

	/**
	 * Cards are invalidated only when a switch was pending, so they redraw with the cleared state.
	 */
	public void switchCancel() {
		if (WorkSpace.switchSrcNum >= 0) {
			WorkSpace.switchSrcNum = -1;
			for (int i = 0; i < mListImageView.size(); i++) {
				mListImageView.get(i).invalidate();
			}
		}
	}

	public void onPopupSwitch(View v) {
		hidePopupMenu();
		// Records the selected slot as the switch source; switchImage or switchCancel later reset
		// this to -1.
		WorkSpace.switchSrcNum = mSelNumber;
		mListImageView.get(mSelNumber).invalidate();
		Toast.makeText(this, R.string.alert_select_move_position, Toast.LENGTH_SHORT).show();
	}

	public void onPopupDelete(View v) {
		hidePopupMenu();
		// Guarded against an index outside the WorkSpace array; the old bitmap is recycled only
		// after the card no longer shows it.
		if (mSelNumber >= 0 && mSelNumber < WorkSpace.imageBitmaps.length) {
			Bitmap bitmap = WorkSpace.imageBitmaps[mSelNumber];
			mListImageView.get(mSelNumber).setImageBitmap(null);
			WorkSpace.imageBitmaps[mSelNumber] = null;
			WorkSpace.imageUris[mSelNumber] = null;
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
	}


	public void setCurrentStickerImage(EditStickerTextImageView sticker) {
		mCurrentTextSticker = sticker;
	}

	public EditStickerTextImageView getCurrentStickerImage() {
		return mCurrentTextSticker;
	}

	/**
	 * Sends the current sticker's text info with the isdata flag; the result, request 6, applies
	 * the edits to mCurrentTextSticker.
	 */
	public void openTextFragment() {
		TextStickerInfo textInfo = mCurrentTextSticker.getTextInfo();
		Intent i = new Intent(this, ActivityInputText.class);
		i.putExtra("isdata", true);
		i.putExtra("data", textInfo);
		startActivityForResult(i, 6);
	}


	/**
	 * Text stickers and the switch animation copies are added to this layer.
	 */
	public RelativeLayout getParentLayout() {
		return mLayoutSticker;
	}
	public void setCursorPosition(int _nPosition) {
	}
	/**
	 * Restarts the 5-second countdown after which mTabHideHandler hides the sticker-set list.
	 */
	public void setTimeForHideMenu() {
		mTabHideHandler.removeMessages(0);
		mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
	}
	
}

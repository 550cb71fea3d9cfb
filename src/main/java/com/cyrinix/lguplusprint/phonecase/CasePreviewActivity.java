/*
 * Runs the phone case preview screen, where the user fills the case's photo cells, applies filters
 * and adds image and text stickers before ordering. onCreate reads the category and case option
 * from the intent and the case info from GlobalStat. It fills JigsawPhotoManager with one empty
 * Uri per photo cell, builds the views and creates a TemplateAndFreeLayout that calls back into
 * this activity for its views, sizes and handler. Photos dragged from the album strip reach the
 * cells through DragController and the local broadcasts handled by MyBroadcastReceiver. Ordering
 * runs saveImg, then FileSaveThread, then the handler's message 2, then startOrder and finally
 * gotoUpload, which hands the saved file to CaseUploadActivity.
 */
package com.cyrinix.lguplusprint.phonecase;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.garrilix.lib.SettingUtil;
import cn.garrilix.motu.jigsaw.JigsawPhotoManager;
import cn.garrilix.motu.jigsaw.TemplateAndFreeLayout;
import cn.garrilix.motu.jigsaw.TemplateController;
import cn.fenletra.motu.jigsaw.dragdrop.DragController;
import cn.fenletra.motu.jigsaw.dragdrop.DragDropPresenter;
import cn.fenletra.motu.jigsaw.dragdrop.DragSource;
import cn.fenletra.motu.jigsaw.dragdrop.DropTarget;

import com.android.motu.AlbumAdapter;
import com.android.motu.CommonUtils;
import com.android.motu.FilterAdapter;
import com.android.motu.StickerAdapter;
import com.android.motu.sticker.EditStickerImageView;
import com.android.motu.tool.SMLog;
import com.android.motu.ui.jigsaw.ISelectCallback;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.contents.FolderGalleryWithUboxActivity;
import com.cyrinix.lguplusprint.contents.PrintContents;
import com.cyrinix.lguplusprint.dialog.AlertWifiDlg;
import com.cyrinix.lguplusprint.edit.utils.EditStickerTextImageView;
import com.cyrinix.lguplusprint.edit.utils.TextStickerInfo;
import com.cyrinix.lguplusprint.print.ActivityInputText;
import com.cyrinix.lguplusprint.print.polariodpack.BaseInputTextInterface;
import com.meetme.android.horizontallistview.HorizontalListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class CasePreviewActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		TemplateAndFreeLayout.TemplateAndFreeOperation, ISelectCallback, DragDropPresenter, View.OnTouchListener, BaseInputTextInterface{

	public static final int
			INSTAFIX = 1,  TESTINO = 3,  XPRO = 4,
			RETRO    = 5,  ANSEL   = 2,
			SAHARA   = 10, GEORGIA = 9,  HDR = 11,
			SEPIA    = 7,  CYANO   = 8,  BLACKWHITE = 6;
	/**
	 * Static sizes of the editing area, set by getLayoutWidthHeight. They are returned through
	 * getLayoutWidth/getLayoutHeight and bound new text stickers, and they are shared by every
	 * instance of this class.
	 */
	public static int layoutWidth, layoutHeight;
    /**
     * onCreate registers the receiver for the five actions after REQ_ACTION; REQ_ACTION itself is
     * not registered here.
     */
    public static final String
			REQ_ACTION = "com.jigsaw.selectAction",
			BROADCAST_ENTER_IMAGE = "com.cyrinix.lguplusprint.enter.image",			//미리보기 영역에 드래그 감지
			BROADCAST_DROP_IMAGE = "com.cyrinix.lguplusprint.drop.image",				//미리보기 영역에 드롭 감지
			BROADCAST_SELECT_IMAGE = "com.cyrinix.lguplusprint.select.image", 		//이미지 선택 감지
			BROADCAST_SELECT_STICKER_TEXT = "com.cyrinix.lguplusprint.select.sticker_text", 		//텍스트 스티커 선택 감지
			BROADCAST_SELECT_STICKER_IMAGE = "com.cyrinix.lguplusprint.select.sticker_image"; 		//이미지 스티커 선택 감지

	/**
	 * Copied from the case info in onCreate and reported through getLayoutTypeId.
	 */
	private int m_nLayoutTypeId = 0;

	/*request code*/
	public static final int
			/*제거하기 or 교체하기 REQ_CODE*/
			REQ_CODE_ADD_OR_DEL = 1000,
			/*이미지 교체 REQ_CODE*/
			REQ_CODE_SWITCH_IMG = 1001,

			REQ_CODE_ALBUM_GALLERY = 1002;

	/*tab type*/
	private final int
			TAB_TYPE_ALBUM = 0,
			TAB_TYPE_FILTER = 1,
			TAB_TYPE_STICKER = 2,
			TAB_TYPE_TEXT = 3;

	/*DATA INITIALIZE*/
	private DragController mDragController;
	private RadioButton btn_album, btn_filter, btn_sticker;
	private RelativeLayout btn_text;
    private TemplateAndFreeLayout mTemplateAndFreeLayout;
	private AlbumAdapter albumAdapter = null;
	private StickerAdapter stickerAdapter = null;
	private FilterAdapter filterAdapter = null;
	public ProgressDialog mProgressDialog = null;
	/**
	 * setJigsawType only rebuilds the layout while IsLoading is true and IsChangeLayout is false.
	 * afterLoad and quitByBitmapExceed clear both flags, onPause clears IsLoading, and in this
	 * code only onCreate sets IsLoading back to true.
	 */
	private volatile boolean IsLoading = true, IsChangeLayout = false;
	/**
	 * Reset to 0 on each setJigsawType and reported through getSelectIndexLayout.
	 */
	public int mSelectIndexLayout = 0;
	public int mLayoutCount = 0;
	/**
	 * m_nCategory comes from the "key_category" extra; onCreate rejects values below 100.
	 */
	private int m_nPhonePIdx = 0, m_nCategory = 0;
	private MyBroadcastReceiver myReceiver;
	/**
	 * Passed through unchanged to CaseUploadActivity as "CaseOption".
	 */
	private String m_strCaseOption = "";
	/**
	 * Photos picked in the gallery and shown in the album strip, in the order they were added. The
	 * list is handed to AlbumAdapter, which is notified after each change. addAlbum only asks for
	 * as many photos as there are cells beyond this list's size.
	 */
	private ArrayList<PrintContents.PrintFile> selectedImagelist = new ArrayList<>();
        
	/**
	 * Set from the handler's message 2; startOrder proceeds only when it is non-null and
	 * non-empty.
	 */
	private String mSavedFilePath;
	/**
	 * Set in initDisplaySize: the screen width minus five 15dp paddings, divided by three.
	 */
	int GRIDITEM_SIZE;
	int SCREEN_WIDTH;
	int KEYBOARD_HEIGHT = 0;
	int SCREEN_HEIGHT;

	boolean isNew = true;

	
	/**
	 * Holds both kinds of sticker view. The reset methods walk its children, and the layout engine
	 * receives it through getStickerLayout and getParentLayout.
	 */
	public RelativeLayout mLayoutSticker;
	public EditStickerImageView currentImageStickerView;

	/**
	 * Created by setJigsawType, and dismissed by the handler on message 0 or 3 or in onDestroy.
	 */
	ProgressDialog m_dlgWait;
	/**
	 * Set through setCurrentStickerImage. openTextFragment and request code 6 dereference it, so
	 * it must be set before either runs.
	 */
	EditStickerTextImageView mCurrentTextSticker = null;
	/**
	 * Read from a static in GlobalStat that the previous screen fills; its layoutTypeId, imgCnt
	 * and pidx are used here.
	 */
	private PhoneCaseInfo mPhonCaseInfo;

	/**
	 * Activity onCreate
	 * @param bundle saved instance data
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		SMLog.e("DEBUG", "CasePreviewActivity");

		// Fullscreen and RGBA_8888 are set before setContentView inflates the layout.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		m_nCategory = getIntent().getIntExtra("key_category", 0);
		m_strCaseOption = getIntent().getStringExtra("CaseOption");
		mPhonCaseInfo = GlobalStat.mPhoneCaseInfoParam;
		setContentView(R.layout.activity_case_preview);
		// The receiver is registered before the category check. Because of that, the unregister in
		// onDestroy still matches a registration when the screen finishes early.
		IntentFilter myFilter = new IntentFilter();
		myFilter.addAction(BROADCAST_DROP_IMAGE);
		myFilter.addAction(BROADCAST_ENTER_IMAGE);
		myFilter.addAction(BROADCAST_SELECT_IMAGE);
		myFilter.addAction(BROADCAST_SELECT_STICKER_TEXT);
		myFilter.addAction(BROADCAST_SELECT_STICKER_IMAGE);

		myReceiver = new MyBroadcastReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, myFilter);
		
		// finish() after an invalid category still leads to onDestroy, which unregisters the
		// receiver; the return skips all layout setup.
		if (m_nCategory < 100){
			Toast.makeText(this, "잘못된 폰케이스 정보입니다.", Toast.LENGTH_SHORT).show();
			goBack();
			return;
		}

		SettingUtil.init(this);
		// The engine lays out one cell per selected photo, in the case's layout type.
		m_nLayoutTypeId = mPhonCaseInfo.layoutTypeId;
		// Clears earlier selections, then adds imgCnt empty placeholders. With imgCnt 3 the list
		// holds three Uri.EMPTY entries, and its size later caps addAlbum and addImageToLayout.
		JigsawPhotoManager.getSingleton().removeAllSelected(this);
		for (int i = 0; i < mPhonCaseInfo.imgCnt; i++)
			JigsawPhotoManager.getSingleton().getPhotoSelectedList(this).add(Uri.EMPTY);
		// Must be true so the guard in setJigsawType lets the first build through initView.
		IsLoading = true;
		// Any Exception or OutOfMemoryError while building views finishes the screen through
		// quitByBitmapExceed.
		try {
			initView();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			quitByBitmapExceed();
		} catch (Exception e) {
			e.printStackTrace();
			quitByBitmapExceed();
		}

		// Created after initView. startDrag and the drop broadcast use it.
		mDragController = new DragController(this, this);
		initDisplaySize();
		showStickerMain();

		// The text tab is shown only for leather cases.
		if (m_nCategory == CaseModelListActivity.TYPE_LEATHER)
			findViewById(R.id.liText).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.liText).setVisibility(View.GONE);

		setGoogleAnalytics("폰케이스 미리보기");
	}

	/*Event*/
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing IsLoading here makes any later setJigsawType call show its dialog without
		// rebuilding.
		IsLoading = false;
	}

	@Override
	protected void onDestroy() {
		// releaseAll's own try/catch absorbs failures when views were never built.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
		releaseAll();
		if (m_dlgWait != null)
			m_dlgWait.dismiss();
		m_dlgWait = null;
		super.onDestroy();
	}

	private void goBack() {
		finish();
	}

	private void initView() {
		((TextView) findViewById(R.id.txtTopTitle)).setText(R.string.title_preview);


		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(this);
		TextView txBtnTopRight = (TextView)findViewById(R.id.btnTopRight);
		txBtnTopRight.setVisibility(View.VISIBLE);
		txBtnTopRight.setText(R.string.btn_order);		// 주문하기
		txBtnTopRight.setOnClickListener(this);

		// The guide overlay appears until its first touch. That touch hides it and stores the
		// flag, and any exception while reading the flag hides the guide.
		final RelativeLayout re_guid = (RelativeLayout)findViewById(R.id.re_guid);
		final GlobalStat globalStat = (GlobalStat)getApplication();
		try {
			if (!globalStat.getCaseGuidShow()) {
				re_guid.setVisibility(View.VISIBLE);
				re_guid.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						v.setVisibility(View.GONE);

						globalStat.setCaseGuidShow(true);
						return false;
					}
				});
			}
			else
				re_guid.setVisibility(View.GONE);
		} catch (Exception e) {
			re_guid.setVisibility(View.GONE);
		}

		btn_album = (RadioButton) findViewById(R.id.btn_album);
		btn_filter = (RadioButton) findViewById(R.id.btn_filter);
		btn_sticker = (RadioButton) findViewById(R.id.btn_sticker);
		btn_text = (RelativeLayout) findViewById(R.id.btn_text);

		btn_album.setOnClickListener(this);
		btn_filter.setOnClickListener(this);
		btn_sticker.setOnClickListener(this);
		btn_text.setOnClickListener(this);

		HorizontalListView lstAlbum = (HorizontalListView)findViewById(R.id.album_list);
		albumAdapter = new AlbumAdapter(this, 2, selectedImagelist);
		lstAlbum.setAdapter(albumAdapter);

		HorizontalListView lstSticker = (HorizontalListView) findViewById(R.id.sticker_scroll);
		stickerAdapter = new StickerAdapter(this);
		lstSticker.setAdapter(stickerAdapter);
		lstSticker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Out-of-range positions are ignored. Otherwise other stickers and cell editing
				// are deactivated, and a new image sticker sized to the engine's total image area
				// is added and made current.
				if (position < 0 || position >= CommonUtils.STICKER_SET_COUNT[0])
					return;
				resetAllStickerActive();
				mTemplateAndFreeLayout.cancelEditModel();
				EditStickerImageView esv = new EditStickerImageView(CasePreviewActivity.this,
						position, mTemplateAndFreeLayout.mImageViewParams.totalWidth, mTemplateAndFreeLayout.mImageViewParams.totalHeight);
				mLayoutSticker.addView(esv);
				currentImageStickerView = esv;
			}
		});

		HorizontalListView lstFilter = (HorizontalListView) findViewById(R.id.filter_scroll);
		filterAdapter = new FilterAdapter(this);
		lstFilter.setAdapter(filterAdapter);
		lstFilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// A filter needs a selected cell; getEditIndex returns -1 when none is selected,
				// and the toast asks the user to pick one. The strip highlights the choice before
				// the filter is applied.
				if (position < 0 || position >= CommonUtils.FILTER_SET_COUNT)
					return;

				if (mTemplateAndFreeLayout.getEditIndex() == -1) {
					Toast.makeText(CasePreviewActivity.this, "적용할 이미지를 선택해주세요.", Toast.LENGTH_SHORT).show();
					return;
				}

				filterAdapter.setSelPosition(position);
				filterAdapter.notifyDataSetChanged();
				setFilter(position);
			}
		});

		// Assigned before setJigsawType, and before onCreate's showStickerMain walks its children.
		mLayoutSticker = (RelativeLayout) findViewById(R.id.layoutSticker);

		// Sizes are computed before setJigsawType, so getLayoutWidth and getLayoutHeight already
		// return them when the engine is created.
		getLayoutWidthHeight();
		setJigsawType(false);
	}

	/**
	 * @brief get layout width, height
	 */
	private void getLayoutWidthHeight() {
		// The width is the screen minus padding on both sides; for example, 1080 minus 2 × 30
		// gives 1020.
		int nPadding = getResources().getDimensionPixelSize(R.dimen.mainLayout_pading_size);
		layoutWidth = (Utils.getScreenWidth(this) - nPadding * 2);

		ViewGroup vgTopBar = (ViewGroup)findViewById(R.id.layoutTopBar);
		ViewGroup vgPicBar = (ViewGroup)findViewById(R.id.layout_pintu_picFunction);
		ViewGroup vgScroll = (ViewGroup)findViewById(R.id.li_scroll);

		// measure(0, 0) uses UNSPECIFIED specs, so each bar reports its natural height before any
		// layout pass. The height left over is the screen minus the three bars, for example 1920 −
		// 150 − 200 − 300 = 1270.
		vgTopBar.measure(0, 0); vgPicBar.measure(0, 0); vgScroll.measure(0, 0);
		layoutHeight = (Utils.getScreenHeight(this) - vgTopBar.getMeasuredHeight() - vgPicBar.getMeasuredHeight() - vgScroll.getMeasuredHeight());
	}

	private void setJigsawType(boolean isOrigin) {
		// Any earlier wait dialog is dismissed first, so only one is open at a time. The new one
		// cannot be cancelled and closes on handler message 0 or 3.
		if (m_dlgWait != null)
			m_dlgWait.dismiss();
		m_dlgWait = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		m_dlgWait.setTitle("");
		m_dlgWait.setMessage("잠시만 기다려주세요..");
		m_dlgWait.setCancelable(false);
		m_dlgWait.show();
		try {
			// IsChangeLayout stays true until afterLoad or quitByBitmapExceed clears it, which
			// blocks overlapping rebuilds.
			if (!IsChangeLayout && IsLoading) {
				mSelectIndexLayout = 0;
                IsChangeLayout = true;
                changeMainView(isOrigin);
            }
		} catch (Exception e) {
			e.printStackTrace();
			quitByBitmapExceed();
		}
	}

	@Override
	public void stopEditModel() {
		if (mTemplateAndFreeLayout != null)
			mTemplateAndFreeLayout.cancelEditModel();
	}

	/**
	 * @brief change layout content
	 * @param isOrigin if it is original
	 */
	private void changeMainView(boolean isOrigin) {
		// startModel returns false when it has just created the engine. On the first call nothing
		// else happens here and IsChangeLayout stays true. Later calls recycle the old background
		// and install a new TemplateController.
		boolean isTemplateOrFreeModel = startModel();
		if (isTemplateOrFreeModel) {
			try {
				// A null or already-recycled background throws here; the catch lets the rebuild
				// continue.
				mTemplateAndFreeLayout.mIsDownload = false;
				mTemplateAndFreeLayout.mBackgroundBitmap.recycle();
				mTemplateAndFreeLayout.mBackgroundBitmap = null;
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			mTemplateAndFreeLayout.setJigsawType(new TemplateController(this));
			IsChangeLayout = false;
		}


	}

	/**
	 * Any Exception or OutOfMemoryError from the filter is logged, and the photo is left as it
	 * was.
	 */
	private void setFilter(int filterCode) {
		try {
			mTemplateAndFreeLayout.setFilter(filterCode);
		} catch (Exception e) {
			e.printStackTrace();
		} catch(OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// "네" finishes the screen and "아니요" only closes the dialog. The top back button finishes
		// without asking.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, ProgressDialog.THEME_HOLO_LIGHT);
		builder.setMessage("폰케이스편집을 취소하시겠습니까?")
				.setCancelable(false)
				.setPositiveButton("네", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				})
				.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		builder.create().show();
		return;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public void saveImg(){
		// Saving is refused until every cell holds a photo; the save itself runs off the UI
		// thread.
		if (mTemplateAndFreeLayout.isEmptyLayout()) {
			Toast.makeText(this, "사진을 전부 채워주세요.", Toast.LENGTH_SHORT).show();
			return;
		}
		FileSaveThread fsth = new FileSaveThread();
		fsth.start();
	}

	/**
	 * Target output proportion of 3.5 : 5. The minimum height follows from it: 640 × 5 / 3.5 ≈
	 * 914.3.
	 */
	public static final float SAVE_FILE_WIDTH_SCALE = 3.5f;
	public static final float SAVE_FILE_HEIGHT_SCALE = 5.0f;
	public static final float SAVE_FILE_MIN_WIDTH = 640;
	public static final float SAVE_FILE_MIN_HEIGHT = 640 * SAVE_FILE_HEIGHT_SCALE / SAVE_FILE_WIDTH_SCALE;
	
	/**
	 * Captures a view into a JPEG written to fos and returns whether compression succeeded. The
	 * view's cache settings are changed for the capture and restored afterwards.
	 */
	public static final boolean saveViewBitmap(View view, FileOutputStream fos) {
		// Get the view's bitmap
		view.clearFocus();
		view.setPressed(false);

		// Set the view to not cache with draw
		boolean willNotCache = view.willNotCacheDrawing();
		view.setWillNotCacheDrawing(false);

		// Reset the draw cache background color to fully transparent for the
		// single case of a transparent view with a single opacity view behind
		// it
		int color = view.getDrawingCacheBackgroundColor();
		view.setDrawingCacheBackgroundColor(0);

		// A cache built with a non-zero background colour is dropped, so it is rebuilt against the
		// transparent colour set just above.
		if (color != 0) {
			view.destroyDrawingCache();
		}

		view.buildDrawingCache();
		Bitmap cacheBmp = Utils.getBitmapFromView(view);
		if (cacheBmp == null) {
			return false;
		}

		Matrix mtx = new Matrix();
		float fullWidth = cacheBmp.getWidth(), fullHeight = cacheBmp.getHeight();

		if (fullHeight * SAVE_FILE_WIDTH_SCALE > fullWidth * SAVE_FILE_HEIGHT_SCALE) {
			fullWidth = Math.max(fullWidth, SAVE_FILE_MIN_WIDTH);
			fullHeight = fullWidth * SAVE_FILE_HEIGHT_SCALE / SAVE_FILE_WIDTH_SCALE;
		} else {
			fullHeight = Math.max(fullHeight, SAVE_FILE_MIN_HEIGHT);
			fullWidth  = fullHeight * SAVE_FILE_WIDTH_SCALE / SAVE_FILE_HEIGHT_SCALE;
		}

		mtx.setScale(fullWidth / cacheBmp.getWidth(), fullHeight / cacheBmp.getHeight());
		// JPEG at quality 100, written straight to the caller's stream; the caller flushes and
		// closes it.
		boolean ret = cacheBmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);

		// Restore the view
		view.destroyDrawingCache();
		view.setWillNotCacheDrawing(willNotCache);
		view.setDrawingCacheBackgroundColor(color);
		System.gc();

		return ret;
	}

	/*Save to file*/
	public String saveFile() {
		// Waits 100 ms after a GC request before capturing. It creates the case folder if it is
		// missing and writes caseLayout to a time-stamped JPEG. It returns the file path, or null
		// after a toast on failure.
		System.gc();

		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		String fileFolder = String.format("%s/", GlobalConst.PHONECASE_DIR);
		File fileDirectory = new File(fileFolder);
		if (!fileDirectory.isDirectory())
			fileDirectory.mkdirs();

		File fileResult = new File(fileDirectory, Utils.getImageNameWithTime("case", "jpg"));
		RelativeLayout scv = (RelativeLayout) findViewById(R.id.caseLayout);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(fileResult);

			if (saveViewBitmap(scv, fos) == false) {
				Toast.makeText(this, "이미지 보관도중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
				return null;
			}

			fos.flush();
			fos.close();

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "이미지 보관도중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
			return null;
		} catch (Error e) {
			Toast.makeText(this, "메모리가 부족합니다. 잠시후 다시 진행해주십시오.", Toast.LENGTH_SHORT).show();
			System.gc();

			e.printStackTrace();
			return null;
		}
		
		return fileResult.toString();
	}

	private boolean startModel() {
		return startTemplateOrFreeModel();
	}
	
	/**
	 * Creates the engine on first use and reports whether it already existed; only an existing
	 * engine is rebuilt by changeMainView.
	 */
	private boolean startTemplateOrFreeModel() {
		if (mTemplateAndFreeLayout == null) {
			mTemplateAndFreeLayout =
					new TemplateAndFreeLayout(this, false, null, mHandler);
			System.gc();
			return false;
		} else {
			System.gc();
			return true;
		}
	}

	/**
	 * Created with the no-argument constructor while the activity is built, so messages are
	 * handled on the main thread. That is why FileSaveThread can safely post to it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					// Messages 0 and 3 carry a cell index in arg1. After afterOpenImage, the wait
					// dialog from setJigsawType is closed.
					case 0:
					case 3:
						mTemplateAndFreeLayout.afterOpenImage(msg.arg1);
						if (m_dlgWait != null)
							m_dlgWait.dismiss();
						m_dlgWait = null;
						break;
					case 2:
						// Message 2 comes from FileSaveThread with the saved file's path in obj.
						mSavedFilePath = (String)msg.obj;
						JigsawPhotoManager.getSingleton().setRefreshAlbum(true);
						startOrder();	// 주문 시작
						break;
					default:
						break;
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				quitByBitmapExceed();
			} catch (Exception e) {
				e.printStackTrace();
				quitByBitmapExceed();
			}
		}
	};
	
    /**
     * Releases the engine and clears all stickers. It runs from onDestroy and quitByBitmapExceed,
     * and a second run skips the engine because the field is already null.
     */
    public void releaseAll() {
    	try {
    		if (mTemplateAndFreeLayout != null) {
    			mTemplateAndFreeLayout.release();
    			mTemplateAndFreeLayout = null;
    		}
        	getStickerLayout().removeAllViews();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
	/**
	 * Saves the design on a worker thread and posts the path as message 2, so the order dialogs
	 * open on the main thread.
	 */
	class FileSaveThread extends Thread {
		@Override
		public void run() {
			System.gc();
			
			try {
				// Category 100 (hard case) saves through the hard-case crop, the others whole. Any
				// exception or OutOfMemoryError ends the thread without a message, so no order starts
				// and nothing is shown.
				Message msg = new Message();
				msg.what = 2;
				if (m_nCategory != CaseModelListActivity.TYPE_HARD) {
					msg.obj = mTemplateAndFreeLayout.saveImage().getPath();
				} else {
					msg.obj = mTemplateAndFreeLayout.saveImageForHardCase().getPath();
				}
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				return;
			} catch(OutOfMemoryError e) {
				System.gc();
				return;
			}
		}
	}


	/*---------- Methods to handle the STICKER functionality -----------*/

	private void showStickerMain() {
			// Makes every text sticker respond to touch again and leaves none active.
			resetAllStickerEnable();
	}

	private void changeSticker() {

	}

	private void initDisplaySize() {
		// With a width of 1080 and 15dp = 45 px, GRIDITEM_SIZE = (1080 − 225) / 3 = 285.
		android.graphics.Point pf = CommonUtils.getDisplaySize(CasePreviewActivity.this);
		int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
		GRIDITEM_SIZE = (pf.x - (padding * 5)) / 3;
		SCREEN_WIDTH = pf.x;

		// A touch-down on the main area deactivates all stickers and leaves cell editing.
		// Returning false leaves the event to the view's own handling.
		findViewById(R.id.jigsaw_main).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
					resetAllStickerActive();
					mTemplateAndFreeLayout.cancelEditModel();
				}
				return false;
			}
		});
	}

	/**
	 * Deactivates image stickers only, leaving text stickers as they are.
	 */
	public void resetAllImageStickerActive() {
		for(int i = 0; i < mLayoutSticker.getChildCount(); i ++) {
			View view = mLayoutSticker.getChildAt(i);
			if (view instanceof EditStickerImageView)
				((EditStickerImageView)view).setActive(false);
		}
	}

	/**
	 * Deactivates text stickers only.
	 */
	public void resetAllTextStickerActive() {
		for(int i = 0; i < mLayoutSticker.getChildCount(); i ++) {
			View view = mLayoutSticker.getChildAt(i);
			if (view instanceof EditStickerTextImageView)
				((EditStickerTextImageView)view).setActive(false);
		}
	}

	/**
	 * Deactivates every sticker of either kind in the sticker layer.
	 */
	public void resetAllStickerActive() {
		for(int i = 0; i < mLayoutSticker.getChildCount(); i ++) {
			View view = mLayoutSticker.getChildAt(i);
			if (view instanceof EditStickerTextImageView)
				((EditStickerTextImageView) view).setActive(false);
			else if (view instanceof EditStickerImageView)
				((EditStickerImageView)view).setActive(false);
		}
	}

	/**
     * 선택된 텍스트 스티커를 current로 변경
     * @param current current text sticker view
     */
	public void setCurrentStickerImage(EditStickerTextImageView current) { 
		mCurrentTextSticker = current;
	}
	
	public EditStickerTextImageView getCurrentStickerImage() { 
		return mCurrentTextSticker;
	}

	public void openTextFragment() {
		// Text stickers are made unresponsive while the editor is open. Request code 6 returns the
		// edited info, and onActivityResult applies it to mCurrentTextSticker.
		resetAllStickerDisable();

		TextStickerInfo info = mCurrentTextSticker.getTextInfo();

		Intent intent = new Intent(this, ActivityInputText.class);
		intent.putExtra("isdata", true);
		intent.putExtra("data", info);
		startActivityForResult(intent, 6);
	}

	/**
	 * Makes text stickers respond to touch and inactive; image stickers are not touched.
	 */
	public void resetAllStickerEnable() {
		for(int i = 0; i < mLayoutSticker.getChildCount(); i ++) {
			View view = mLayoutSticker.getChildAt(i);
			if (view instanceof EditStickerTextImageView) {
				((EditStickerTextImageView)view).setIsResponse(true);
				((EditStickerTextImageView)view).setActive(false);
			}
		}
	}

	/**
	 * Stops text stickers responding to touch and leaves them inactive.
	 */
	public void resetAllStickerDisable() {
		for(int i = 0; i < mLayoutSticker.getChildCount(); i ++) {
			View view = mLayoutSticker.getChildAt(i);
			if (view instanceof EditStickerTextImageView) {
				((EditStickerTextImageView)view).setIsResponse(false);
				((EditStickerTextImageView)view).setActive(false);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result other than RESULT_OK is ignored, including cancelled text edits.
		if (resultCode != RESULT_OK)
			return;

		// Rebuilds the layout, subject to setJigsawType's loading guard.
		if (requestCode == REQ_CODE_ADD_OR_DEL) {
			setJigsawType(false);
		} else if (requestCode == REQ_CODE_SWITCH_IMG) {
			Uri imgUri;

			// ============= ignore if no image returned ============== //
			if ((imgUri = data.getData()) == null)
				return;

			// ============ get selected image index ==========//
			int selIndex;
			// A returned image only replaces the photo when a cell is selected.
			if ((selIndex = mTemplateAndFreeLayout.getEditIndex()) < 0)
				return;

			// call switching method from TemplateAndFree Object
			mTemplateAndFreeLayout.replaceBitmap(imgUri);
		} else if (requestCode == REQ_CODE_ALBUM_GALLERY) {
			// Appends whatever the gallery left in the shared static list; duplicates of photos
			// already in the strip are not filtered.
			selectedImagelist.addAll(PrintContents.lstPrintFiles);
			albumAdapter.notifyDataSetChanged();

			Toast.makeText(this, "사진을 케이스에 끌어오세요.", Toast.LENGTH_SHORT).show();
		} else if (requestCode == 5) {			// text 추가
			TextStickerInfo tsi = (TextStickerInfo)data.getSerializableExtra("data");
			// The new text sticker is bounded by the static layout size. showStickerMain below
			// then makes every text sticker responsive and inactive.
			EditStickerTextImageView esv = new EditStickerTextImageView(this, tsi.text, tsi.backPos, layoutWidth, layoutHeight);
			mLayoutSticker.addView(esv);
			esv.setIsResponse(true);
			esv.setActivated(true);
			esv.setIsEditing(false);
			esv.setTextInfo(tsi);
			showStickerMain();
		} else if (requestCode == 6 && resultCode == RESULT_OK) {	// text 수정
			TextStickerInfo tsi = (TextStickerInfo)data.getSerializableExtra("data");
			// Reuses the sticker chosen before openTextFragment, updating both its info and its
			// displayed text.
			mCurrentTextSticker.setIsResponse(true);
			mCurrentTextSticker.setActivated(true);
			mCurrentTextSticker.setIsEditing(false);
			mCurrentTextSticker.setTextInfo(tsi);
			mCurrentTextSticker.setText(tsi.text);

			showStickerMain();
		}
	}

	@Override
	public void afterLoad() {
        // Called when the engine finishes loading. Clearing IsLoading means later setJigsawType
        // calls skip the rebuild.
        IsChangeLayout = false;
        IsLoading = false;
	}

	@Override
	public void quitByBitmapExceed() {
		// Clears the loading flags, frees the engine and stickers, then closes the screen; it is
		// used as the common exit for every failure.
		IsChangeLayout = false;
		IsLoading = false;
		releaseAll();
		finish();
	}
	
	/*
	 * 
	 * 
	 * Drag&Drop & Listener handler(Listener)
	 * 
	 * 
	 * */

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public int getXmlID() {
		// Layout definitions the engine reads for this screen.
		return R.array.case_layouts;
	}

	@Override
	public RelativeLayout getJigsawLayout() {
		return (RelativeLayout) findViewById(R.id.mainLayoutInner);
	}

	@Override
	public RelativeLayout getCaseLayout() {
		// The same view that saveFile captures.
		return (RelativeLayout) findViewById(R.id.caseLayout);
	}

	@Override
	public ImageView getBorderLayout() {
		return (ImageView) findViewById(R.id.ivBgBorder);
	}

	@Override
	public ImageView getLineLayout() {
		return (ImageView) findViewById(R.id.ivBgLine);
	}

	@Override
	public RelativeLayout getStickerLayout() { return mLayoutSticker; }

	@Override
	public int getSelectIndexLayout() { return mSelectIndexLayout; }

	@Override
	public int getLayoutTypeId() {
		return m_nLayoutTypeId;
	}

	@Override
	public int getLayoutHeight() {
		return layoutHeight;
	}

	@Override
	public int getLayoutWidth() {
		return layoutWidth;
	}

	@Override
	public boolean startEditModel(int imgIdx, int imgCount){
		// Always allows the engine to enter edit mode.
		return true;
	}

	@Override
	public void setCursorPosition(int currentIndex){

	}

	@Override
	public boolean isDragDropEnabled() {
		return true;
	}

	@Override
	public void onDragStarted(DragSource source) {

	}

	@Override
	public void onDropCompleted(DropTarget target, boolean success) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void hideAlphabar() {

	}

	@Override
	public void showAlphaSeek(float alpha) {

	}

	@Override
	public void onSelectedIndex(int pos) {

	}

	private int startX = 0, startY = 0;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The drag threshold counts only vertical movement from the last ACTION_DOWN point, and
		// the distance is measured before a new ACTION_DOWN updates that point. For example, after
		// a down at y = 200, a move to y = 260 (60 > 50) starts a drag, while a move to y = 230
		// does not. Every event is consumed.
		int moving_y = Math.abs(startY - (int)event.getY());
		boolean flag = true;

		// start dragging once moved vertically far enough
		if (moving_y > 50) {
			flag = startDrag(v);
		}

		if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
			startX = (int) event.getX();
			startY = (int)event.getY();
		}

		return flag;
	}

	public boolean startDrag(View v) {
		// The controller is made the view's drag listener before the drag starts, so it receives
		// that view's drag events.
		v.setOnDragListener(mDragController);
		mDragController.startDrag(v);
		return true;
	}

	/*
	 * 
	 * 
	 * BUTTONS(clickListener)
	 * 
	 * 
	 * */

	private void changeTab(int tabType) {
		// All three strips are hidden first, so exactly one is visible afterwards. The text tab
		// has no strip: the text button opens the input screen instead.
		findViewById(R.id.li_album_scroll).setVisibility(View.GONE);
		findViewById(R.id.li_filter_scroll).setVisibility(View.GONE);
		findViewById(R.id.li_sticker_scroll).setVisibility(View.GONE);

		if (tabType == TAB_TYPE_ALBUM) {
			findViewById(R.id.li_album_scroll).setVisibility(View.VISIBLE);

			if (albumAdapter == null) {
				HorizontalListView album_list = (HorizontalListView)findViewById(R.id.album_list);
				albumAdapter = new AlbumAdapter(this, 2, selectedImagelist);
				album_list.setAdapter(albumAdapter);
			} else {
				albumAdapter.notifyDataSetChanged();
			}
		} else if (tabType == TAB_TYPE_FILTER) {
			findViewById(R.id.li_filter_scroll).setVisibility(View.VISIBLE);

			if (filterAdapter == null) {
				HorizontalListView filter_scroll = (HorizontalListView)findViewById(R.id.filter_scroll);
				filterAdapter = new FilterAdapter(this);
				filter_scroll.setAdapter(filterAdapter);
			} else {
				filterAdapter.notifyDataSetChanged();
			}
		} else if (tabType == TAB_TYPE_STICKER) {
			findViewById(R.id.li_sticker_scroll).setVisibility(View.VISIBLE);

			if (stickerAdapter == null) {
				HorizontalListView sticker_scroll = (HorizontalListView)findViewById(R.id.sticker_scroll);
				stickerAdapter = new StickerAdapter(this);
				sticker_scroll.setAdapter(stickerAdapter);
			} else {
				stickerAdapter.notifyDataSetChanged();
			}
		}
	}

	public void addAlbum() {
		// Nothing happens once the strip holds as many photos as the case has cells. With 3 cells
		// and 1 photo, the gallery is asked for at most 2 more.
		if (JigsawPhotoManager.getSingleton().getPhotoSelectedListSize(this) == selectedImagelist.size()) {
			return;
		}

		Intent intent = new Intent(this, FolderGalleryWithUboxActivity.class);
		overridePendingTransition(0, 0);
		intent.putExtra("key_count", JigsawPhotoManager.getSingleton().getPhotoSelectedListSize(this) - selectedImagelist.size());
		intent.putExtra("limit_type", 2);		// 선택갯수 제한
		intent.putExtra("key_from_where", GlobalConst.WHERE_CASE);				// 앨범리스트에서 왔음을 표시
		startActivityForResult(intent, REQ_CODE_ALBUM_GALLERY);
	}

	public void addImageToLayout(int index) {
		// index is 1-based: with 3 photos, only 1 to 3 are accepted, and index − 1 selects the
		// list entry.
		if (index <= 0 || index >= selectedImagelist.size() + 1) return;

		// Works only while the strip holds fewer photos than the case has cells, and only with a
		// cell selected.
		if (selectedImagelist.size() >= JigsawPhotoManager.getSingleton().getPhotoSelectedList(this).size()) return;

		// ============ get selected image index ==========//
		int selIndex;
		if ((selIndex = mTemplateAndFreeLayout.getEditIndex()) < 0)
			return;

		Uri selUri = Uri.fromFile(new File(selectedImagelist.get(index - 1).m_strFullPath));

		// call switching method from TemplateAndFree Object
		mTemplateAndFreeLayout.replaceBitmap(selUri);
	}
        
    /**
     * Removes only the first photo with that thumbnail id, and refreshes the strip even when
     * nothing matched.
     */
    public void removeSelectedLocal(long id) {
    	for (int i = 0; i < selectedImagelist.size(); i++) {
    		PrintContents.PrintFile item = selectedImagelist.get(i);
    		if (item.m_lThumbnailId == id) {
    			selectedImagelist.remove(item);
    			break;
    		}
		}
		albumAdapter.notifyDataSetChanged();


    }

	private void startOrder() {
		// The notice depends on whether Wi-Fi is connected. Upload starts only if the dialog
		// closes with m_bResult set.
		if (mSavedFilePath != null && mSavedFilePath.equals("") == false) {
			AlertWifiDlg dlg = null;
			if (Utils.isConnectedOnWifi(CasePreviewActivity.this)) {
				dlg = new AlertWifiDlg(this, R.string.notice_case_wifi_yes, false, false, true);
			} else {
				dlg = new AlertWifiDlg(this, R.string.notice_case_wifi_no, false, true, true);
			}

			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (((AlertWifiDlg)dialog).m_bResult) {
						gotoUpload();
					}
				}
			});

			dlg.show();
		}
	}

	private void gotoUpload() {
		// The shared print list is replaced by the single saved image before CaseUploadActivity
		// starts.
		PrintContents.lstPrintFiles.clear();
		PrintContents.PrintFile printfile = new PrintContents.PrintFile();
		printfile.setImagePathInfo(mSavedFilePath);
		PrintContents.lstPrintFiles.add(printfile);

		Intent intent = new Intent(this, CaseUploadActivity.class);
		intent.putExtra("key_pidx", mPhonCaseInfo.pidx);
		intent.putExtra("CaseOption", m_strCaseOption);			// case option 을 넘기기 위한것
		intent.putExtra("UploadFile", mSavedFilePath);			// 업로드 할 원본 이미지 file path
		overridePendingTransition(0, 0);
		startActivity(intent);

		// Broadcasts the case edit finish action locally; this screen then closes itself.
		Intent finishintent = new Intent("com.cyrinix.lguplusprint.case_edit_Finish");
		LocalBroadcastManager.getInstance(this).sendBroadcast(finishintent);

		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_album:
				changeTab(TAB_TYPE_ALBUM);
				break;
			case R.id.btn_filter:
				changeTab(TAB_TYPE_FILTER);
				break;
			case R.id.btn_sticker:
				changeTab(TAB_TYPE_STICKER);
				break;
			// Text input opens with request code 5, which onActivityResult turns into a new text
			// sticker.
			case R.id.btn_text:
				resetAllStickerActive();
				Intent textintent = new Intent(this, ActivityInputText.class);
				startActivityForResult(textintent, 5);
				break;
			case R.id.btnTopRight:
				// Stickers and the selected cell are deactivated before saving, so none is left in
				// its active state when the engine saves.
				resetAllStickerActive();
				mTemplateAndFreeLayout.cancelEditModel();
				saveImg();
				break;
			case R.id.imgBtnBack:
				finish();
				break;
		}
	}

	/**
	 * Parses "idx" and "img" from a JSON object. isOk is true only if both keys were read, and any
	 * missing or mistyped key leaves it false.
	 */
	public class InfoSticker {

		private boolean m_bOk = false;
		private int m_idx = 0;
		private String m_strImageUrl;
		private String m_strLocalPath = null;

		public InfoSticker(JSONObject json) {

			try {
				m_bOk = false;
				m_idx = json.getInt("idx");
				m_strImageUrl = json.getString("img");
				m_bOk = true;
			} catch(Exception ex) {
				m_bOk = false;
			}

		}

		public boolean isOk() { return m_bOk; }
		public int getPIdx() { return m_idx; }
		public String getImageUrl() { return m_strImageUrl; }
		public void setLocalPath(String strPath) { m_strLocalPath = strPath; }
		public String getLocalPath() { return m_strLocalPath; }
	}

	@Override
	public RelativeLayout getParentLayout() {
		return mLayoutSticker;
	}

	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction() != null && intent.getAction().equals(BROADCAST_DROP_IMAGE)) {
				// On a drop, the photo comes from the cell that DragController recorded, and it
				// goes into the currently selected cell.
				Uri uri = mDragController.selImageCell.getItemUri();		// 선택한 이미지 uri
				if (uri == null || uri.equals(""))
					return;

				// ============ get selected image index ==========//
				int selIndex = 0;
				if ((selIndex = mTemplateAndFreeLayout.getEditIndex()) < 0)
					return;

				// call switching method from TemplateAndFree Object
				mTemplateAndFreeLayout.replaceBitmap(uri);
			} else if (intent != null && intent.getAction() != null && intent.getAction().equals(BROADCAST_ENTER_IMAGE)) {
				// Dragging over a cell selects it, unless it is already the selected cell, so a
				// following drop lands there; a missing index defaults to 0.
				int nImgIdx = intent.getIntExtra("indexId", 0);
				if (nImgIdx == mTemplateAndFreeLayout.getEditIndex()) return;
				mTemplateAndFreeLayout.setEditModel(nImgIdx);

			} else if (intent != null && intent.getAction() != null && intent.getAction().equals(BROADCAST_SELECT_IMAGE)) {
				// Selecting a photo cell deactivates all stickers.
				resetAllStickerActive();
			} else if (intent != null && intent.getAction() != null && intent.getAction().equals(BROADCAST_SELECT_STICKER_TEXT)) {
				// Selecting a text sticker leaves cell editing and deactivates only image
				// stickers; selecting an image sticker below does the reverse.
				mTemplateAndFreeLayout.cancelEditModel();
				resetAllImageStickerActive();
			} else if (intent != null && intent.getAction() != null && intent.getAction().equals(BROADCAST_SELECT_STICKER_IMAGE)) {
				mTemplateAndFreeLayout.cancelEditModel();
				resetAllTextStickerActive();
			}
		}
	}
}

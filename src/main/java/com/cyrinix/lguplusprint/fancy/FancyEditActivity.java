/*
 * Lets the user fill the photo slots of a multi-page fancy-goods product, edit each photo, and
 * then continue to upload. onCreate reads the product FancyInfo and several ids from the intent
 * and fixes the orientation from the editor type. initOrientationAfter then builds the views,
 * sizes and adapters and starts TaskInitFancyGoods, which composites every slot into print images
 * and per-page previews before selecting page 0. Touching a slot in the cover flow records it in
 * vTouched, and the following click opens the gallery or shows the edit bar, whose buttons launch
 * the gallery, filter or crop/rotate screens, or switch or delete the photo. Each change is
 * written into the slot's PrintFile, which is also held in PrintContents.lstPrintFiles, and
 * TaskSaveCurrentFrame re-renders the page at mFrameNo; a Timer and two Handlers move the
 * selection once the flow settles and hide the edit bar after 5 seconds.
 */
package com.cyrinix.lguplusprint.fancy;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.motu.CommonUtils;
import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.CropRotateNewActivity;
import com.cyrinix.lguplusprint.CustomProgressDialog;
import com.cyrinix.lguplusprint.FilterActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.contents.FolderGalleryWithUboxActivity;
import com.cyrinix.lguplusprint.contents.PrintContents;
import com.cyrinix.lguplusprint.contents.PrintContents.PrintFile;
import com.cyrinix.lguplusprint.fancy.model.FancyInfo;
import com.cyrinix.lguplusprint.fancy.model.FancyInfo.PageInfo;
import com.cyrinix.lguplusprint.fancy.model.FancyInfo.PageInfo.PagePrdImgInfo;
import com.cyrinix.lguplusprint.ui.flicking.FancyCoverFlow;
import com.cyrinix.lguplusprint.ui.flicking.FancyCoverFlowAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnClickListener so that the upload button and the six edit-bar buttons registered in
 * initView all go through the single onClick switch below.
 */
public class FancyEditActivity extends BaseActivity implements OnClickListener {
	DecimalFormat commaFormatter = new DecimalFormat("#,##0");
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private FancyCoverFlow fancyCoverFlowMain;
	private RecyclerView listSub;

	private LinearLayout lvEditor, lvMainList;
	ImageView ivMaskChoise;
	private RelativeLayout layoutTopBar, li_subFrame;

	private DisplayImageOptions options;

	/**
	 * Ids read from the intent in onCreate; each stays -1 when its extra is absent. They are
	 * passed on to the gallery and upload screens, and m_nPidx is also part of every print and
	 * preview image path.
	 */
	int m_nPidx = -1;
	int m_nTidx = -1;
	int m_nSizeId = -1;
	int m_nFromWhere = -1;

	/**
	 * Index of the page currently shown and the page that TaskSaveCurrentFrame re-renders. It
	 * stays -1 until the first selectedMainList call, which TaskInitFancyGoods makes with page 0.
	 */
	int mFrameNo = -1;

	/**
	 * Pixel sizes computed in setSize and read by both adapters' constructors, so setSize must run
	 * before setAdapter.
	 */
	private int m_nMainItemSpacing;
	private int m_nMainItemWidth;
	private int m_nSubItemWidth;
	private int m_nSubItemHeight;

	private int SCREEN_WIDTH, SCREEN_HEIGHT;

	FancyInfo m_fancyInfo = null;

	public static final int REQ_CODE_TAKE_GALLERY = 7;
	public static final int REQ_CODE_IMAGE_CROPED = 4;
	public static final int REQ_CODE_IMAGE_ROTATED = 26;
	public static final int REQ_CODE_IMAGE_EFFECT = 24;

	/**
	 * Replaced in initFrameList by the list returned from m_fancyInfo.getPageInfo_list(). Both
	 * adapters, the touch positions and the save tasks all index into this list.
	 */
	public ArrayList<FancyInfo.PageInfo> mFancyPageList = new ArrayList<FancyInfo.PageInfo>();

	private MainAdapter mMainAdapter = null;
	private SubAdapter mSubAdapter = null;

	/**
	 * Last position reported by the cover flow's onItemSelected. HANDLE_SLEEP applies it once the
	 * one-second timer fires.
	 */
	private int selectedMainPos = 0;

	/**
	 * Makes the first onItemSelected call, which comes from the initial selection, skip starting
	 * the timer.
	 */
	private boolean m_bFirst = true;
	/**
	 * Set by the switch button. While true, the next slot click in the cover flow swaps the two
	 * slots' images instead of opening the gallery or the edit bar.
	 */
	private boolean m_bMove = false;
	/**
	 * Page index and slot index of the last clicked slot view. A value of -1 means nothing is
	 * selected, and the edit buttons and onActivityResult bail out in that case.
	 */
	private int m_nTouchedPagePos = -1;
	private int m_nTouchedImgPos = -1;

	/**
	 * Source slot captured when the switch button is pressed. It is read when the target slot is
	 * clicked.
	 */
	private int m_nTouchedMovePagePos = -1;
	private int m_nTouchedMoveImgPos = -1;

	/**
	 * vTouched is set by onTouchEdit on ACTION_DOWN, then read and cleared by the cover flow's
	 * item click handler. vTouchedMove keeps the last view that was handled.
	 */
	private ImageView m_nTouchedImgView = null;
	private View vTouched;
	private View vTouchedMove;

	/**
	 * While true, the next onItemSelected clears the flag instead of starting the selection timer.
	 */
	private boolean m_bSelectedSubList = false;

	GlobalStat globalStat;

	/**
	 * Overwritten in onCreate with a millisecond timestamp. Each editing session therefore writes
	 * its print and preview images to its own set of paths.
	 */
	String m_sTempId = "temp_";

	/**
	 * Handles message 0. If the edit bar is visible, it fades the bar out, hides it and removes
	 * the red selection mask. If the bar is already hidden, the handler re-posts itself 5000 ms
	 * later, so it keeps polling until it finds the bar visible on delivery.
	 */
	Handler mMenuHideHandler = new Handler() {
		@Override
		// handleMessage() defines the operations to perform when
		// the Handler receives a new Message to process.
		public void handleMessage(Message msg) {
			if (lvEditor.getVisibility() == View.VISIBLE) {
				lvEditor.setAnimation(AnimationUtils.loadAnimation(FancyEditActivity.this, R.anim.alpha_disappear));
				lvEditor.setVisibility(View.GONE);
				if (ivMaskChoise != null && ivMaskChoise.getParent() != null) {
					((ViewGroup) ivMaskChoise.getParent()).removeView(ivMaskChoise);
				}
			} else {
				this.removeMessages(0);
				this.sendEmptyMessageDelayed(0, 5000);
			}

		}
	};

	OrientationEventListener orientationEventListener;

	/**
	 * Timestamps of the touch debounce in onTouchEdit; both are 0 until the first touch.
	 */
	int m_nFirstTime = 0;
	int m_nSecondTime = 0;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fancy_edit);
		SMLog.e("DEBUG", "FancyEditActivity");
		globalStat = (GlobalStat) getApplication();

		// For example, a start time in milliseconds becomes "temp_" followed by those digits. This
		// string is passed as the last argument of every UtilsMe image-path call.
		m_sTempId = String.format("temp_%s", System.currentTimeMillis());

		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();

		// These extras are forwarded unchanged to FolderGalleryWithUboxActivity and
		// FancyUploadActivity.
		m_nPidx = getIntent().getIntExtra("key_pidx", -1);
		m_nTidx = getIntent().getIntExtra("key_tidx", -1);
		m_nSizeId = getIntent().getIntExtra("key_size_id", -1);
		m_nFromWhere = getIntent().getIntExtra("key_from_where", -1);
		m_fancyInfo = (FancyInfo) getIntent().getSerializableExtra("key_obj");

		// Without product info, nothing else can be built. The method shows a toast, shows the
		// back-confirmation dialog and returns before any view or adapter exists.
		if (m_fancyInfo == null) {
			Toast.makeText(this, "잘못된 팬시 상품 정보입니다.", Toast.LENGTH_SHORT).show();
			onBackPressed();
			return;
		}

		// An editor value of "H" (matched ignoring case) locks landscape; any other value locks
		// portrait.
		if (m_fancyInfo.getEditor().equalsIgnoreCase("H")) {
			FancyEditActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {// P
			FancyEditActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 세로 고정
		}

		// Portrait initializes here, as does landscape when the device is already landscape.
		// Otherwise setup is left to onConfigurationChanged, which rebuilds the layout and runs the same steps.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				|| getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			initOrientationAfter();
		}

		setGoogleAnalytics("팬시 굿즈 편집");

	}

	/**
	 * The order matters. initView finds the views that setSize resizes. setSize computes the sizes
	 * that the adapter constructors read. initFrameData comes last because its task calls
	 * selectedMainList, which needs both adapters.
	 */
	private void initOrientationAfter() {
		initView();
		setSize();// 사이즈
		setAdapter();// 아답타
		initFrameData();// 데이터 쭉
	}

	/**
	 * Reinflates the layout and reruns the whole setup, including TaskInitFancyGoods. A rotation
	 * therefore re-renders every page and returns the selection to page 0. Any exception is only
	 * logged.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		SMLog.e("DEBUG", "FancyEditActivity.onConfigurationChanged");
		try {
			setContentView(R.layout.activity_fancy_edit);
			initOrientationAfter();
		} catch (Exception e) {
			SMLog.e("DEBUG", e);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Binds the top bar, the edit bar and both lists, and wires all click, selection and hierarchy
	 * listeners. It runs again after every configuration change.
	 */
	private void initView() {

		SMLog.e("DEBUG", String.format("FancyEditActivity.initView"));

		layoutTopBar = (RelativeLayout) findViewById(R.id.layoutTopBar);
		lvMainList = (LinearLayout) findViewById(R.id.lvMainList);
		((TextView) findViewById(R.id.txtTopTitle)).setText(R.string.title_fancy_edit);
		// 백버튼
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// 포토북 다음 진행
		((TextView) findViewById(R.id.btnTopRight)).setText(R.string.btn_upload);
		findViewById(R.id.btnTopRight).setVisibility(View.VISIBLE);
		findViewById(R.id.btnTopRight).setOnClickListener(this);

		lvEditor = (LinearLayout) findViewById(R.id.lvEditor);
		li_subFrame = (RelativeLayout) findViewById(R.id.li_subFrame);

		// Edit button setting
		findViewById(R.id.btn_gallery).setOnClickListener(this);
		findViewById(R.id.btn_rotate).setOnClickListener(this);
		findViewById(R.id.btn_effect).setOnClickListener(this);
		findViewById(R.id.btn_crop).setOnClickListener(this);
		findViewById(R.id.btn_switch).setOnClickListener(this);
		findViewById(R.id.btn_delete).setOnClickListener(this);

		// Edit button setting ends

		// Main setting
		fancyCoverFlowMain = ((FancyCoverFlow) findViewById(R.id.fancyCoverFlowMain));
		fancyCoverFlowMain.setCallbackDuringFling(false);
		// Each selection stops the pending timer. Every selection after the first starts a new
		// one, unless m_bSelectedSubList consumes it, and 1 s later HANDLE_SLEEP calls
		// selectedMainList with the latest position. Clearing the touched state also cancels a
		// pending switch when the page changes.
		fancyCoverFlowMain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				SMLog.e("DEBUG", String.format("OnItemSelectedListener.onItemSelected.position:%s", position));
				try {
					selectedMainPos = position;
					stopTimer();

					if (m_bFirst) {
						m_bFirst = false;
					} else {
						if (m_bSelectedSubList) {
							m_bSelectedSubList = false;
						} else {
							startTimer();
						}
					}

					initTouchedValue();

				} catch (Exception e) {
					SMLog.e("DEBUG", e);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// Runs after onTouchEdit has stored the touched slot in vTouched; the listener returns
		// false, so the click still arrives here. The slot's page and index are read back from the
		// string tags that getCoverFlowItem set. A click without a tagged touch is ignored.
		fancyCoverFlowMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			/**
			 * 메인 리스트에서 아이템 클릭시
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					if ((vTouched == null) || (vTouched.getTag(R.string.TAG_POSITION) == null)
							|| (vTouched.getTag(R.string.TAG_IMGNUM) == null)) {
						return;
					}
					m_nTouchedPagePos = Integer.parseInt((String) vTouched.getTag(R.string.TAG_POSITION));
					m_nTouchedImgPos = Integer.parseInt((String) vTouched.getTag(R.string.TAG_IMGNUM));
					boolean bHaveImage = Boolean.parseBoolean((String) vTouched.getTag(R.string.TAG_HAVEIMAGE));
					m_nTouchedImgPos = Integer.parseInt((String) vTouched.getTag(R.string.TAG_IMGNUM));
					m_nTouchedImgView = ((ImageView) vTouched.getTag(R.string.TAG_IMGVIEW));
					// Second click of a switch: the source slot was captured by the switch button
					// and the target is the slot clicked now. Both are bounds-checked before the
					// swap.
					if (m_bMove) {
						m_bMove = false;

						// 이미지지 선택 표시
						onImageSelect();

						if ((m_nTouchedPagePos < 0) || (m_nTouchedPagePos >= mFancyPageList.size())) {
							return;
						}
						if ((m_nTouchedImgPos < 0)
								|| (m_nTouchedImgPos >= mFancyPageList.get(m_nTouchedPagePos).getPagePrdImgInfo_list()
										.size())) {
							return;
						}

						if ((m_nTouchedMoveImgPos < 0) || (m_nTouchedMoveImgPos >= mFancyPageList
								.get(m_nTouchedMovePagePos).getPagePrdImgInfo_list().size())) {
							return;
						}

						// 선택한 이미지의 정보를 가져옴
						FancyInfo.PageInfo.PagePrdImgInfo source = mFancyPageList.get(m_nTouchedMovePagePos)
								.getPagePrdImgInfo_list().get(m_nTouchedMoveImgPos);
						// Rotation and crop are reset on both slots and m_bCroped is cleared.
						// saveCurrentFrame then rebuilds each swapped photo by center-cropping its
						// full-size file rather than reusing a crop made for the other slot's
						// shape.
						PrintFile source_printfile = source.getPrintFile();
						source_printfile.m_nRotation = 0;
						source_printfile.m_nCropLeft = 0.0F;
						source_printfile.m_nCropTop = 0.0F;
						source_printfile.m_nCropRight = 0.0F;
						source_printfile.m_nCropBottom = 0.0F;
						source_printfile.m_bCroped = false;

						FancyInfo.PageInfo.PagePrdImgInfo target = mFancyPageList.get(m_nTouchedPagePos)
								.getPagePrdImgInfo_list().get(m_nTouchedImgPos);

						PrintFile target_printfile = target.getPrintFile();
						target_printfile.m_nRotation = 0;
						target_printfile.m_nCropLeft = 0.0F;
						target_printfile.m_nCropTop = 0.0F;
						target_printfile.m_nCropRight = 0.0F;
						target_printfile.m_nCropBottom = 0.0F;
						target_printfile.m_bCroped = false;

						// switchImages swaps the two slots' PrintFiles, and the save task
						// re-renders the page at mFrameNo.
						switchImages(source, target);
						new TaskSaveCurrentFrame().execute();
						// 이미지 눌렀을 시 동작 end
					} else {
						// An empty slot goes straight to the gallery. A filled slot shows the edit
						// bar, whose buttons act on m_nTouchedPagePos and m_nTouchedImgPos.
						if (!bHaveImage) {
							onSelectOneImageFromGallery(); // Green box
						} else {
							showSubMenu();// Image exist
						}
					}
					vTouchedMove = vTouched;
					vTouched = null;
				} catch (Exception e) {
					SMLog.e("DEBUG", e);
				}

			}

		});

		// Whenever the cover flow drops a child view, the mask reference is cleared, because the
		// mask lived inside that child's page layout.
		fancyCoverFlowMain.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {

			@Override
			public void onChildViewRemoved(View parent, View child) {
				ivMaskChoise = null;
			}

			@Override
			public void onChildViewAdded(View parent, View child) {

			}
		});

		// Main setting end

		// Sub setting
		listSub = (RecyclerView) findViewById(R.id.listSub);

		// In portrait the thumbnail strip scrolls horizontally below the page; in landscape it
		// scrolls vertically beside it, matching the frame sizes set in setSize.
		LinearLayoutManager llmSub = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			llmSub = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		} else {
			llmSub = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

		}
		listSub.setLayoutManager(llmSub);

		// Sub setting end

	}

	/**
	 * Sub items are one fifth of the screen in each dimension. For example, portrait 1080x1920
	 * gives sub items 216x384, a main width of 1080 and a sub frame of 1080x384. Landscape
	 * 1920x1080 gives sub items 384x216, a main width of 1920-384=1536 and a sub frame 384 wide at
	 * full screen height.
	 */
	private void setSize() {
		SMLog.e("DEBUG", String.format("FancyEditActivity.setSize"));

		if (m_fancyInfo == null) {
			Toast.makeText(this, "상품정보가 올바르지 않습니다.", Toast.LENGTH_SHORT).show();
			finish();
		}

		SCREEN_WIDTH = Utils.getScreenWidth(this);
		SCREEN_HEIGHT = Utils.getScreenHeight(this);
		SMLog.e("DEBUG", String.format("FancyEditActivity.setSize.SCREEN_WIDTH:%s SCREEN_HEIGHT:%s", SCREEN_WIDTH,
				SCREEN_HEIGHT));

		m_nMainItemSpacing = 20; // 메인리스트 아이템 간격

		SMLog.e("DEBUG", String.format("FancyEditActivity.setSize.m_fancyInfo:%s", m_fancyInfo.getPrdname()));

		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			// 서브 리스트
			m_nSubItemWidth = SCREEN_WIDTH / 5; // 서브 리스트 아이템 사이즈
			m_nSubItemHeight = SCREEN_HEIGHT / 5;

			m_nMainItemWidth = SCREEN_WIDTH;

			RelativeLayout.LayoutParams flp = (RelativeLayout.LayoutParams) li_subFrame.getLayoutParams();
			flp.width = SCREEN_WIDTH;
			flp.height = m_nSubItemHeight;
			li_subFrame.setLayoutParams(flp);

		} else {
			m_nSubItemWidth = SCREEN_WIDTH / 5; // 서브 리스트 아이템 사이즈
			m_nSubItemHeight = SCREEN_HEIGHT / 5;

			m_nMainItemWidth = SCREEN_WIDTH - m_nSubItemWidth;

			RelativeLayout.LayoutParams flp = (RelativeLayout.LayoutParams) li_subFrame.getLayoutParams();
			flp.width = m_nSubItemWidth;
			flp.height = SCREEN_HEIGHT;
			li_subFrame.setLayoutParams(flp);
		}

	}

	/**
	 * Each adapter reads the current sizes in its constructor, so this must follow setSize and be
	 * rerun whenever the sizes change.
	 */
	private void setAdapter() {
		SMLog.e("DEBUG", String.format("FancyEditActivity.setAdapter"));

		// Main List
		mMainAdapter = new MainAdapter();
		fancyCoverFlowMain.setAdapter(mMainAdapter);
		fancyCoverFlowMain.setSpacing(m_nMainItemSpacing);

		// SubList
		mSubAdapter = new SubAdapter();
		listSub.setAdapter(mSubAdapter);

	}

	/**
	 * 가져온 Frame 정보를 시작할 때
	 */
	private void initFrameData() {
		SMLog.e("DEBUG", String.format("FancyEditActivity.initFrameData"));

		initFrameList();

	}

	/**
	 * Points the page list at the product's pages, then renders every slot and preview in the
	 * background.
	 */
	private void initFrameList() {
		SMLog.e("DEBUG", String.format("FancyEditActivity.initFrameList"));

		mFancyPageList = m_fancyInfo.getPageInfo_list();
		new TaskInitFancyGoods().execute();
	}

	/**
	 * Applies a result from the gallery, crop or rotate screen to the slot that was selected when
	 * that screen was launched. Without a selected slot the method returns, and results other than
	 * RESULT_OK are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		SMLog.e("DEBUG", String.format("onActivityResult m_nTouchedPagePos:%s m_nTouchedImgPos:%s", m_nTouchedPagePos,
				m_nTouchedImgPos));

		boolean bNeedSave = true;

		if (m_nTouchedImgPos == -1) {
			return;
		}
		if (m_nTouchedPagePos == -1) {
			return;
		}

		// The target slot is resolved before resultCode is checked. Positions must therefore still
		// be valid after returning from the launched screen.
		FancyInfo.PageInfo.PagePrdImgInfo target = mFancyPageList.get(m_nTouchedPagePos).getPagePrdImgInfo_list()
				.get(m_nTouchedImgPos);

		if (resultCode == RESULT_OK) {

			// The gallery hands back a new photo: its path, thumbnail id and folder id replace the
			// slot's values, and its file size is recomputed. Clearing m_bCroped makes
			// saveCurrentFrame center-crop the new full-size image into the slot.
			if (requestCode == REQ_CODE_TAKE_GALLERY) {

				try {
					String dst_path = null;

					lvEditor.setVisibility(View.GONE);

					PrintFile printFile = target.getPrintFile();

					// The PrintFile's index in the shared list is used to write the updated object
					// back. If the file is not in the list, indexOf gives -1 and set throws; the
					// catch below only logs this.
					int printFile_idx = PrintContents.lstPrintFiles.indexOf(printFile);

					SMLog.e("DEBUG", String.format("printFile_idx:%s", printFile_idx));

					dst_path = data.getStringExtra("key_dst_path");
					printFile.m_bCroped = false;
					printFile.m_bChanged = false;

					printFile.m_strFullPath = dst_path;

					long l_thumbid = data.getLongExtra("key_thumbid", -1);
					String l_folderid = data.getStringExtra("key_folderid");

					printFile.m_lThumbnailId = l_thumbid;
					printFile.folderid = l_folderid;

					printFile.m_lSize = new File(printFile.m_strFullPath).length();
					printFile.m_strFomartedSize = Utils
							.formatSize(printFile.m_lSize);

					printFile.setImagePathInfo(printFile.m_strFullPath);

					PrintContents.lstPrintFiles.set(printFile_idx, printFile);

					bNeedSave = true;

					if (bNeedSave) {
						new TaskSaveCurrentFrame().execute();
					}

				} catch (Exception e) {
					SMLog.e("DEBUG", e);
				}
			} else if (requestCode == REQ_CODE_IMAGE_EFFECT) {

			} else if (requestCode == REQ_CODE_IMAGE_CROPED) {

				lvEditor.setVisibility(View.GONE);

				PrintFile printFile = target.getPrintFile();

				// The crop screen returns the rotation, the four crop edges and the path of the
				// cropped file. Marking the file as cropped makes saveCurrentFrame load
				// m_strCompletePath as-is instead of center-cropping the original.
				printFile.m_bCroped = true;
				printFile.m_bChanged = true;

				if (data.hasExtra("rotation")) {
					printFile.m_nRotation = data.getIntExtra("rotation", 0);
				}

				if (data.hasExtra("left")) {
					printFile.m_nCropLeft = data.getIntExtra("left", 0);
				}

				if (data.hasExtra("top")) {
					printFile.m_nCropTop = data.getIntExtra("top", 0);
				}

				if (data.hasExtra("right")) {
					printFile.m_nCropRight = data.getIntExtra("right", 0);
				}

				if (data.hasExtra("bottom")) {
					printFile.m_nCropBottom = data.getIntExtra("bottom", 0);
				}

				if (data.hasExtra("key_dst_path")) {
					printFile.m_strCompletePath = (data.getStringExtra("key_dst_path"));
				}

				new TaskSaveCurrentFrame().execute();

			} else if (requestCode == REQ_CODE_IMAGE_ROTATED) {

				lvEditor.setVisibility(View.GONE);

				PrintFile printFile = target.getPrintFile();

				printFile.m_bCroped = true;
				printFile.m_bChanged = true;
				if (data.hasExtra("rotation")) {
					printFile.m_nRotation = data.getIntExtra("rotation", 0);
				}
				if (data.hasExtra("left")) {
					printFile.m_nCropLeft = data.getIntExtra("left", 0);
				}
				if (data.hasExtra("top")) {
					printFile.m_nCropTop = data.getIntExtra("top", 0);
				}
				if (data.hasExtra("right")) {
					printFile.m_nCropRight = data.getIntExtra("right", 0);
				}
				if (data.hasExtra("bottom")) {
					printFile.m_nCropBottom = data.getIntExtra("bottom", 0);
				}
				if (data.hasExtra("key_dst_path")) {
					printFile.m_strCompletePath = (data.getStringExtra("key_dst_path"));
				}
				new TaskSaveCurrentFrame().execute();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending hide messages so that mMenuHideHandler does not touch the edit bar after
		// the activity is gone.
		mMenuHideHandler.removeCallbacksAndMessages(null);

	}

	/** When you click the phone's back button, this function triggers */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(FancyEditActivity.this,
				AlertDialog.THEME_HOLO_LIGHT);
		dialog.setMessage("저장하지 않은 내용은 삭제됩니다.\n포토북 편집을 취소하시겠습니까?")
				.setCancelable(false)
				.setPositiveButton("네", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				})
				.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});
		AlertDialog alert = dialog.create();
		alert.show();
	}

	/**
	 * Resets the touched slot, the pending switch source and the move flag to their "nothing
	 * selected" values.
	 */
	private void initTouchedValue() {
		m_bMove = false;

		vTouched = null;
		m_nTouchedPagePos = -1;
		m_nTouchedImgPos = -1;
		m_nTouchedMovePagePos = -1;
		m_nTouchedMoveImgPos = -1;
		m_nTouchedImgView = null;

	}

	/**
	 * 편집 메뉴 보기
	 */
	private void showSubMenu() {
		lvEditor.setVisibility(View.VISIBLE);
		setTimeForHideEdit();
	}

	/**
	 * Removing pending message 0 before posting a new one restarts the 5000 ms countdown on every
	 * call instead of stacking timers.
	 */
	public void setTimeForHideEdit() {
		mMenuHideHandler.removeMessages(0);
		mMenuHideHandler.sendEmptyMessageDelayed(0, 5000);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btnTopRight:// 다음
			boolean isCompleted = true;
			try {

				// The product counts as complete only when every slot of every page has a
				// non-empty m_strCompletePath. The first empty slot stops both loops. For example,
				// if page 0 has an empty second slot, the toast is shown and page 1 is never
				// checked.
				for (PageInfo pg : m_fancyInfo.getPageInfo_list()) {
					for (PagePrdImgInfo pimg : pg.getPagePrdImgInfo_list()) {
						if (pimg.getPrintFile().m_strCompletePath.equalsIgnoreCase("")) {
							isCompleted = false;
							break;
						}
					}
					if (isCompleted == false) {
						break;
					}
				}

				if (isCompleted == false) {
					Toast.makeText(FancyEditActivity.this, "이미지를 선택해 굿즈 상품을 완성해 주십시요.", Toast.LENGTH_SHORT).show();
				} else {
					// The whole FancyInfo is passed to the upload screen as a serializable extra
					// along with the ids, and this editor is finished.
					intent = new Intent(this, FancyUploadActivity.class);
					intent.putExtra("key_from_where", m_nFromWhere);
					intent.putExtra("key_pidx", m_nPidx);
					intent.putExtra("key_tidx", m_nTidx);
					intent.putExtra("key_cidx", -1);
					intent.putExtra("key_obj", m_fancyInfo);
					intent.putExtra("key_size_id", m_nSizeId);
					overridePendingTransition(0, 0);
					startActivity(intent);
					finish();
				}
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}
			break;
		case R.id.imgBtnBack:
			onBackPressed();
			break;
		case R.id.btn_gallery:

			if ((m_nTouchedImgPos == -1 || m_nTouchedPagePos == -1)) {
				return;
			}
			onSelectOneImageFromGallery();
			break;

		// The filter screen gets the edited print image when the file has been changed
		// (m_bChanged), otherwise the untouched full-size file. The destination uses 1-based page
		// and slot numbers; for example, page index 0, slot index 1 gives
		// getFancyPrintImagePath(pidx, 1, 2, tempId).
		case R.id.btn_effect:

			if ((m_nTouchedImgPos == -1 || m_nTouchedPagePos == -1)) {
				return;
			}
			intent = new Intent(FancyEditActivity.this, FilterActivity.class);
			if (
					mFancyPageList.get(m_nTouchedPagePos).getPagePrdImgInfo_list().get(m_nTouchedImgPos)
							.getPrintFile().m_bChanged) {
				intent.putExtra(
						"key_src_path",
						"file://" +
								UtilsMe.getRealPrintImagePath(
										mFancyPageList.get(m_nTouchedPagePos).getPagePrdImgInfo_list()
												.get(m_nTouchedImgPos).getPrintFile().m_lThumbnailId,
										mFancyPageList.get(m_nTouchedPagePos).getPagePrdImgInfo_list()
												.get(m_nTouchedImgPos).getPrintFile().m_strExtId));
			} else {
				// 무편집 이미지를 넘겨준다.
				intent.putExtra(
						"key_src_path",
						"file://"
								+ mFancyPageList.get(m_nTouchedPagePos).getPagePrdImgInfo_list()
										.get(m_nTouchedImgPos).getPrintFile().m_strFullPath);
			}
			intent.putExtra("key_dst_path",
					UtilsMe.getFancyPrintImagePath(m_nPidx, m_nTouchedPagePos + 1, m_nTouchedImgPos + 1, m_sTempId));
			startActivityForResult(intent, REQ_CODE_IMAGE_EFFECT);
			break;

		case R.id.btn_crop:
			if ((m_nTouchedImgPos == -1 || m_nTouchedPagePos == -1)) {
				return;
			}

			// The crop screen receives the source image, the slot's output path and the slot's
			// aspect ratio.
			intent = new Intent(FancyEditActivity.this, CropRotateNewActivity.class);

			intent.putExtra("key_src_path", "file://"
					+ mFancyPageList.get(m_nTouchedPagePos).getPagePrdImgInfo_list().get(m_nTouchedImgPos)
							.getPrintFile().m_strFullPath);
			intent.putExtra("key_dst_path",
					UtilsMe.getFancyPrintImagePath(m_nPidx, m_nTouchedPagePos + 1, m_nTouchedImgPos + 1, m_sTempId));
			// The Rect takes getW and getH as right and bottom edges, so width() is getW()-getX().
			// For example, x=100 and w=700 give ratioX=600, which matches the slot box built in
			// createImageView.
			Rect src_rect = new Rect(mFancyPageList.get(m_nTouchedPagePos).getPagePrdImgInfo_list().get(m_nTouchedImgPos)
					.getX(), mFancyPageList.get(m_nTouchedPagePos).getPagePrdImgInfo_list().get(m_nTouchedImgPos).getY(),
					mFancyPageList.get(m_nTouchedPagePos).getPagePrdImgInfo_list().get(m_nTouchedImgPos).getW(),
					mFancyPageList.get(m_nTouchedPagePos).getPagePrdImgInfo_list().get(m_nTouchedImgPos).getH());

			intent.putExtra("ratioX", src_rect.width());
			intent.putExtra("ratioY", src_rect.height());

			intent.putExtra("rotation",
					mFancyPageList.get(m_nTouchedPagePos).getPagePrdImgInfo_list()
							.get(m_nTouchedImgPos).getPrintFile().m_nRotation);

			// The raw image size, the current rotation and the crop edges let the crop screen
			// reopen on the previous crop. The screen returns them through the same extra names
			// that onActivityResult reads.
			intent.putExtra(
					"raw_width",
					(mFancyPageList.get(m_nTouchedPagePos).getPagePrdImgInfo_list().get(m_nTouchedImgPos)
							.getPrintFile().getWidth()));
			intent.putExtra("raw_height",
					(mFancyPageList.get(m_nTouchedPagePos).getPagePrdImgInfo_list().get(m_nTouchedImgPos)
							.getPrintFile().getHeight()));
			intent.putExtra("left",
					(mFancyPageList.get(m_nTouchedPagePos).getPagePrdImgInfo_list().get(m_nTouchedImgPos)
							.getPrintFile().m_nCropLeft));
			intent.putExtra("top",
					(mFancyPageList.get(m_nTouchedPagePos).getPagePrdImgInfo_list().get(m_nTouchedImgPos)
							.getPrintFile().m_nCropTop));
			intent.putExtra("right",
					(mFancyPageList.get(m_nTouchedPagePos).getPagePrdImgInfo_list().get(m_nTouchedImgPos)
							.getPrintFile().m_nCropRight));
			intent.putExtra("bottom",
					(mFancyPageList.get(m_nTouchedPagePos).getPagePrdImgInfo_list().get(m_nTouchedImgPos)
							.getPrintFile().m_nCropBottom));
			intent.putExtra("isChanged", mFancyPageList.get(m_nTouchedPagePos).getPagePrdImgInfo_list()
					.get(m_nTouchedImgPos).getPrintFile().m_bChanged);
			intent.putExtra("rotation",
					mFancyPageList.get(m_nTouchedPagePos).getPagePrdImgInfo_list()
							.get(m_nTouchedImgPos).getPrintFile().m_nRotation);

			startActivityForResult(intent, REQ_CODE_IMAGE_CROPED);
			break;
		case R.id.btn_rotate:
			if ((m_nTouchedImgPos == -1 || m_nTouchedPagePos == -1)) {
				return;
			}

			// Opens the same crop/rotate screen with the same extras as the crop button, but under
			// REQ_CODE_IMAGE_ROTATED.
			intent = new Intent(FancyEditActivity.this, CropRotateNewActivity.class);

			intent.putExtra("key_src_path", "file://"
					+ mFancyPageList.get(m_nTouchedPagePos).getPagePrdImgInfo_list().get(m_nTouchedImgPos)
							.getPrintFile().m_strFullPath);
			intent.putExtra("key_dst_path",
					UtilsMe.getFancyPrintImagePath(m_nPidx, m_nTouchedPagePos + 1, m_nTouchedImgPos + 1, m_sTempId));
			Rect src_rect_ = new Rect(
					mFancyPageList.get(m_nTouchedPagePos).getPagePrdImgInfo_list().get(m_nTouchedImgPos)
							.getX(), mFancyPageList.get(m_nTouchedPagePos).getPagePrdImgInfo_list().get(m_nTouchedImgPos).getY(),
					mFancyPageList.get(m_nTouchedPagePos).getPagePrdImgInfo_list().get(m_nTouchedImgPos).getW(),
					mFancyPageList.get(m_nTouchedPagePos).getPagePrdImgInfo_list().get(m_nTouchedImgPos).getH());

			intent.putExtra("ratioX", src_rect_.width());
			intent.putExtra("ratioY", src_rect_.height());

			intent.putExtra("rotation",
					mFancyPageList.get(m_nTouchedPagePos).getPagePrdImgInfo_list()
							.get(m_nTouchedImgPos).getPrintFile().m_nRotation);

			intent.putExtra(
					"raw_width",
					(mFancyPageList.get(m_nTouchedPagePos).getPagePrdImgInfo_list().get(m_nTouchedImgPos)
							.getPrintFile().getWidth()));
			intent.putExtra("raw_height",
					(mFancyPageList.get(m_nTouchedPagePos).getPagePrdImgInfo_list().get(m_nTouchedImgPos)
							.getPrintFile().getHeight()));
			intent.putExtra("left",
					(mFancyPageList.get(m_nTouchedPagePos).getPagePrdImgInfo_list().get(m_nTouchedImgPos)
							.getPrintFile().m_nCropLeft));
			intent.putExtra("top",
					(mFancyPageList.get(m_nTouchedPagePos).getPagePrdImgInfo_list().get(m_nTouchedImgPos)
							.getPrintFile().m_nCropTop));
			intent.putExtra("right",
					(mFancyPageList.get(m_nTouchedPagePos).getPagePrdImgInfo_list().get(m_nTouchedImgPos)
							.getPrintFile().m_nCropRight));
			intent.putExtra("bottom",
					(mFancyPageList.get(m_nTouchedPagePos).getPagePrdImgInfo_list().get(m_nTouchedImgPos)
							.getPrintFile().m_nCropBottom));
			intent.putExtra("isChanged", mFancyPageList.get(m_nTouchedPagePos).getPagePrdImgInfo_list()
					.get(m_nTouchedImgPos).getPrintFile().m_bChanged);

			intent.putExtra("rotation",
					mFancyPageList.get(m_nTouchedPagePos).getPagePrdImgInfo_list()
							.get(m_nTouchedImgPos).getPrintFile().m_nRotation);

			startActivityForResult(intent, REQ_CODE_IMAGE_ROTATED);
			break;
		case R.id.btn_switch:

			// Remembers the current slot as the switch source. The next slot click in the cover
			// flow completes the swap.
			m_bMove = true;
			m_nTouchedMovePagePos = m_nTouchedPagePos;
			m_nTouchedMoveImgPos = m_nTouchedImgPos;

			Toast.makeText(this, getResources().getString(R.string.tst_select_image_move), Toast.LENGTH_SHORT).show();
			onImageSelect();
			break;
		case R.id.btn_delete:
			// Clears the slot's paths and re-renders the page. With no complete path,
			// createImageView shows the add button again and the upload check rejects the product.
			deleteImage();
			new TaskSaveCurrentFrame().execute();
			break;

		}

	}

	/**
	 * A destination file that exists and is at least one byte long counts as already downloaded.
	 * Otherwise the file is fetched from serverPath, and the result of the fetch is returned.
	 */
	private boolean checkAndDownload(String serverPath, String desPath) {
		File file = new File(desPath);
		if (file.exists() && (file.length() >= 1)) {
			return true;
		}

		return Utils.downloadImage_with_Get(serverPath, desPath);
	}

	/**
	 * Center-crops the source to the aspect ratio of dst_rect. A null source is returned as-is, as
	 * is any source whose PrintFile is already cropped (the crop screen's output is used
	 * unchanged). A zero-width or zero-height rect skips the crop.
	 */
	private Bitmap getCropImage(PrintFile printFileInfo, Bitmap source, Rect dst_rect) {

		Bitmap cropImg = source;

		if (printFileInfo.m_bCroped) {
			return source;
		}

		if (cropImg != null) {
			int iw = cropImg.getWidth();
			int ih = cropImg.getHeight();

			float f_ratio = (float) iw / (float) ih;

			if (dst_rect.width() > 0 && dst_rect.height() > 0) {
				float dst_rect_ratio = (float) dst_rect.width() / (float) dst_rect.height();
				Bitmap result;
				// Example with a 3000x4000 image (ratio 0.75) and a 900x600 slot (ratio 1.5):
				// new_h=(int)(3000/1.5)=2000, cut from y=(4000-2000)/2=1000. A 4000x3000 image in
				// a 600x900 slot goes the other way: new_w=(int)(3000*0.667)=2000, cut from
				// x=1000.
				if (f_ratio < dst_rect_ratio) {
					// 위아래를 잘라 비율을 맞춘다.
					int new_h = (int) (iw / dst_rect_ratio);
					result = Bitmap.createBitmap(cropImg, 0, (ih - new_h) / 2, iw, new_h);
					// The source bitmap is recycled here unless it was returned itself, so callers
					// must use only the returned bitmap afterwards.
					if (result != cropImg) {
						cropImg.recycle();
					}
				} else {
					// 좌우를 잘라 비율을 맞춘다.
					int new_w = (int) (ih * dst_rect_ratio);
					result = Bitmap.createBitmap(cropImg, (iw - new_w) / 2, 0, new_w, ih);
					if (result != cropImg) {
						cropImg.recycle();
					}
				}
				cropImg = result;
			}
		}

		return cropImg;
	}

	/**
	 * Unless forced, reselecting the page already shown does nothing. A forced call, as made after
	 * each save and after init, still refreshes both adapters so that the newly written images are
	 * drawn.
	 */
	private void selectedMainList(int pos, boolean forceSelect) {
		SMLog.e("DEBUG", String.format("FancyEditActivity.selectedMainList"));
		if (forceSelect == false) {
			if (mFrameNo == pos) {
				return;
			}
		}

		SMLog.e("DEBUG", String.format("FancyEditActivity.selectedMainList1"));

		mFrameNo = pos;
		fancyCoverFlowMain.setSelection(mFrameNo);

		SMLog.e("DEBUG", String.format("FancyEditActivity.selectedMainList2"));

		mMainAdapter.notifyDataSetChanged();

		SMLog.e("DEBUG", String.format("FancyEditActivity.selectedMainList3"));

		mSubAdapter.notifyDataSetChanged();

		SMLog.e("DEBUG", String.format("FancyEditActivity.selectedMainList end"));

	}

	/**
	 * 갤러리에서 하나의 이미지 선택 시 동작
	 */
	private void onSelectOneImageFromGallery() {
		SMLog.e("DEBUG", String.format("FancyEditActivity.onSelectOneImageFromGallery"));

		Intent intent = new Intent(FancyEditActivity.this, FolderGalleryWithUboxActivity.class);
		intent.putExtra("key_one_select", true);
		intent.putExtra("key_from_where", m_nFromWhere);
		intent.putExtra("key_size_id", m_nSizeId);
		intent.putExtra("key_pidx", m_nPidx);
		startActivityForResult(intent, REQ_CODE_TAKE_GALLERY);

	}

	/**
	 * 이미지 선택 했을 때 동작
	 */
	public void onImageSelect() {
		if ((m_nTouchedPagePos < 0) || (m_nTouchedPagePos >= mFancyPageList.size())) {
			return;
		}

		if ((m_nTouchedImgPos >= 0)
				&& (m_nTouchedImgPos >= mFancyPageList.get(m_nTouchedPagePos).getPagePrdImgInfo_list().size())) {

		}

	}

	/**
	 * 이미지 삭제
	 */
	private void deleteImage() {
		SMLog.e("DEBUG", String.format("FancyEditActivity.deleteImage"));

		lvEditor.setVisibility(View.GONE);

		if ((m_nTouchedPagePos < 0) || (m_nTouchedPagePos >= mFancyPageList.size())) {
			return;
		}

		if ((m_nTouchedImgPos < 0)
				|| (m_nTouchedImgPos >= mFancyPageList.get(m_nTouchedPagePos).getPagePrdImgInfo_list()
						.size())) {
			return;
		}

		PrintFile printFile = mFancyPageList
				.get(m_nTouchedPagePos)
				.getPagePrdImgInfo_list().get(m_nTouchedImgPos).getPrintFile();

		printFile.m_strCompletePath = "";
		printFile.m_strFullPath = "";

	}

	/**
	 * 이미지 교체
	 */
	public void switchImages(PageInfo.PagePrdImgInfo src, PageInfo.PagePrdImgInfo dst) {
		SMLog.e("DEBUG", String.format("FancyEditActivity.switchImages"));
		lvEditor.setVisibility(View.GONE);

		// Clones of each slot's PrintFile and image number are taken first, so the second
		// assignment below still reads the original values.
		PageInfo.PagePrdImgInfo src_copy = src.clone();
		PageInfo.PagePrdImgInfo dst_copy = dst.clone();

		PrintFile src_printFile = src.getPrintFile();
		PrintFile dst_printFile = dst.getPrintFile();

		// The list positions are looked up while the original objects are still in place. After
		// the swap those positions hold the clones, so the shared list keeps following slot order.
		int src_pos = PrintContents.lstPrintFiles.indexOf(src_printFile);
		int dst_pos = PrintContents.lstPrintFiles.indexOf(dst_printFile);

		PrintFile dst_printFile_copy = src.getPrintFile().clone();
		PrintFile src_printFile_copy = dst.getPrintFile().clone();

		// Example: slot A has image number 1 with file FA at list index 3, and slot B has number 2
		// with FB at index 5. Afterwards A holds number 2 and a copy of FB, and index 3 holds that
		// copy; B and index 5 get the copies of FA.
		src.setImageNum(dst_copy.getImageNum());
		src.setPrintFile(src_printFile_copy);

		dst.setImageNum(src_copy.getImageNum());
		dst.setPrintFile(dst_printFile_copy);

		PrintContents.lstPrintFiles.set(src_pos, src_printFile_copy);
		PrintContents.lstPrintFiles.set(dst_pos, dst_printFile_copy);

	}

	/**
	 * Created here and recreated by startTimer after each stopTimer, which nulls the field.
	 */
	private Timer timer = new Timer();

	private final int HANDLE_MAIN_SELECTED_CHANGED = 1;

	private final int HANDLE_COVER_VISIBLE_CHANGED = 3;
	private final int HANDLE_SUB_ADAPTER_NOTIFY = 4;
	private final int HANDLE_LOADING_START = 5;
	private final int HANDLE_LOADING_END = 6;
	private final int HANDLE_SLEEP = 7;

	/**
	 * Main-thread handler. It applies page selections that come from the timer thread and
	 * refreshes the sub list. Exceptions and OutOfMemoryError are only logged, so a failed refresh
	 * leaves the views unchanged.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			try {
				switch (msg.what) {

				case HANDLE_COVER_VISIBLE_CHANGED:
					SMLog.e("DEBUG", "HANDLE_COVER_VISIBLE_CHANGED");

					int new_position = Integer.parseInt((String) msg.obj);

					break;

				case HANDLE_MAIN_SELECTED_CHANGED:
					SMLog.e("DEBUG", "HANDLE_MAIN_SELECTED_CHANGED");

					// msg.obj must be the page index as a String; it is parsed back to an int
					// here.
					int new_pos = Integer.parseInt((String) msg.obj);
					selectedMainList(new_pos, false);
					break;

				case HANDLE_LOADING_START:
					SMLog.e("DEBUG", "HANDLE_LOADING_START");

					break;

				case HANDLE_LOADING_END:
					SMLog.e("DEBUG", "HANDLE_LOADING_END");

					break;

				case HANDLE_SUB_ADAPTER_NOTIFY:
					SMLog.e("DEBUG", "HANDLE_SUB_ADAPTER_NOTIFY");

					// Creates and attaches the sub adapter if it does not exist yet, otherwise
					// just tells it to rebind.
					if (mSubAdapter == null) {
						mSubAdapter = new SubAdapter();
						listSub.setAdapter(mSubAdapter);
					} else {
						mSubAdapter.notifyDataSetChanged();
					}
					break;
				case HANDLE_SLEEP:
					SMLog.e("DEBUG", "HANDLE_SLEEP");
					// Reached one second after the last selection. The timer is stopped here, so
					// although it is scheduled to repeat, it applies each settled position only
					// once.
					selectedMainList(selectedMainPos, false);
					stopTimer();
					break;
				default:
					break;
				}
			} catch (OutOfMemoryError ome) {
				SMLog.e("DEBUG", ome);
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}

		}
	};

	/**
	 * Thumbnail strip with one item per page, showing the page's composited preview. Tapping an
	 * item selects that page in the cover flow.
	 */
	private class SubAdapter extends RecyclerView.Adapter<SubAdapter.SubHolder> {
		private float scale = 1.0f;
		private LayoutInflater mInflater;
		private int width;
		private int height;

		public SubAdapter() {
			super();
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			width = m_nSubItemWidth;
			// Thumbnail height leaves 20 dp of the sub item height as margin around the image.
			height = m_nSubItemHeight - Utils.convertDipToPixels(FancyEditActivity.this, 20f);

		}

		public int getItemCount() {
			return mFancyPageList.size();
		}

		public FancyInfo.PageInfo getItem(int position) {
			return mFancyPageList.get(position);
		}

		class SubHolder extends RecyclerView.ViewHolder {
			ImageView img_thumb;
			RelativeLayout layoutSub;

			public SubHolder(View view) {
				super(view);
				SMLog.e("DEBUG", String.format("FancyEditActivity.SubAdapter.SubHolder"));

				img_thumb = (ImageView) view.findViewById(R.id.img_thumb);
				layoutSub = (RelativeLayout) view.findViewById(R.id.layoutSub);
			}
		}

		@Override
		public SubHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Inflated without a parent; the item's size comes entirely from the layout params set
			// in onBindViewHolder.
			View cell = mInflater.inflate(R.layout.item_fancy_edit_sub, null);
			return new SubHolder(cell);
		}

		@Override
		public void onBindViewHolder(SubHolder holder, final int position) {

			try {
				FancyInfo.PageInfo view_item = getItem(position);
				holder.img_thumb.setImageBitmap(null);// 잔상 방지

				// The preview path is set only by the init and save tasks. Until then an item
				// stays blank and has no click listener.
				if (view_item.getPreviewPath() != null) {
					Bitmap img = CommonUtils.getBitmap(Uri.parse("file://" + "%s" + view_item.getPreviewPath()),
							FancyEditActivity.this);
					holder.img_thumb.setImageBitmap(img);

					// Wide images fit the item width; others fit the height, with the width never
					// below the sub item width. Each bind starts from the adapter's width and
					// height.
					int width = this.width;
					int height = this.height;
					// Example with width 216 and height 324: a 1200x800 preview becomes 216x144,
					// while an 800x1200 preview gives width (int)(324/1200*800)=216, so the
					// minimum width is not needed.
					if (img.getWidth() > img.getHeight()) {
						height = (int) (((float) width / (float) img.getWidth()) * img.getHeight());
					} else {
						width = (int) (((float) height / (float) img.getHeight()) * img.getWidth());
						if (width < m_nSubItemWidth) {
							width = m_nSubItemWidth;
						}
					}

					ViewGroup.LayoutParams lp = holder.img_thumb.getLayoutParams();
					lp.width = width;
					lp.height = height;
					holder.img_thumb.setLayoutParams(lp);

					lp = holder.layoutSub.getLayoutParams();
					// The item frame is 20 dp wider than the image and always the full sub item
					// height, so the items line up along the strip.
					lp.width = width + Utils.convertDipToPixels(FancyEditActivity.this, 20f);
					lp.height = m_nSubItemHeight;

					holder.layoutSub.setLayoutParams(lp);

					// The position captured at bind time is the page selected on tap. The call is
					// not forced, so tapping the current page does nothing.
					holder.layoutSub.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							selectedMainList(position, false);
						}
					});
				}
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}
		}

	}

	/**
	 * Cover-flow adapter that builds one view per page: the template image scaled to fit, with one
	 * tappable ImageView per photo slot placed over it.
	 */
	private class MainAdapter extends FancyCoverFlowAdapter {
		private LayoutInflater mInflater;

		private float scale = 1.0f;
		private int width, height;

		public MainAdapter() {
			super();
			SMLog.e("DEBUG", String.format("FancyEditActivity.MainAdapter"));
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Item width is the main area width minus the padding dimension, computed once when
			// the adapter is created.
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				width = m_nMainItemWidth - Utils.convertDipToPixels(FancyEditActivity.this,
						(FancyEditActivity.this.getResources().getDimension(R.dimen.fancy_edit_main_padding)));
			} else {
				width = m_nMainItemWidth - Utils.convertDipToPixels(FancyEditActivity.this,
						(FancyEditActivity.this.getResources().getDimension(R.dimen.fancy_edit_main_padding)));
			}
		}

		@Override
		public int getCount() {
			return mFancyPageList.size();
		}

		@Override
		public FancyInfo.PageInfo getItem(int position) {
			return mFancyPageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getCoverFlowItem(final int position, View convertView, ViewGroup parent) {

			// Height is computed on every call from the screen height minus the top bar and the
			// padding. In portrait the sub strip below the page is subtracted as well. The top
			// bar's height is read at call time, so it is 0 until the bar has been laid out.
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				height = SCREEN_HEIGHT - m_nSubItemHeight - layoutTopBar.getHeight() -
						Utils.convertDipToPixels(FancyEditActivity.this,
								(FancyEditActivity.this.getResources().getDimension(R.dimen.fancy_edit_main_padding)));
			} else {
				height = SCREEN_HEIGHT - layoutTopBar.getHeight() -
						Utils.convertDipToPixels(FancyEditActivity.this,
								(FancyEditActivity.this.getResources().getDimension(R.dimen.fancy_edit_main_padding)));
			}
			FancyInfo.PageInfo view_item = getItem(position);

			// A page view is built only when none is passed in. A view passed back in is returned
			// unchanged, with the slots and bitmaps it got when it was built.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_fancy_edit_main, null);
				ViewGroup.LayoutParams lp = new FancyCoverFlow.LayoutParams(width, height);
				convertView.setLayoutParams(lp);
				MainHolder holder = new MainHolder(convertView);
				holder.ivBg.setImageBitmap(null);// 잔상 방지

				Bitmap img = CommonUtils.getBitmap(
						Uri.parse("file://" + String.format("file://%s",
								UtilsMe.getFancyTemplateImgPath(view_item.getPageImg().hashCode()))),
						FancyEditActivity.this);
				// The template is scaled by the smaller of the two fit factors so that it fits
				// entirely. For example, a 2000x1500 template in a 1000x1200 item gives 0.5 and
				// 0.8, so the scale is 0.5 and the background is 1000x750.
				float scale_w = (float) (width) / (float) (img.getWidth());
				float scale_h = (float) (height) / (float) (img.getHeight());
				scale = scale_w;
				if (scale_h < scale_w) {
					scale = scale_h;
				}

				lp = holder.ivBg.getLayoutParams();

				lp.width = (int) (img.getWidth() * scale);
				lp.height = (int) (img.getHeight() * scale);
				holder.ivBg.setLayoutParams(lp);
				holder.ivBg.setImageBitmap(img);

				// The slot container gets exactly the background's size, so slot margins in
				// template pixels multiplied by the scale land on the drawn template.
				RelativeLayout.LayoutParams lp_page = (RelativeLayout.LayoutParams) holder.lvPage.getLayoutParams();
				lp_page.width = holder.ivBg.getLayoutParams().width;
				lp_page.height = holder.ivBg.getLayoutParams().height;
				holder.lvPage.setLayoutParams(lp_page);

				// 사진 갱신
				ImageView child_view = null;
				// pos counts slots in list order, and it is this index, not getImageNum, that the
				// click handler later uses to find the slot.
				int pos = 0;
				for (PageInfo.PagePrdImgInfo img_pos : view_item.getPagePrdImgInfo_list()) {

					child_view = createImageView(img_pos, scale, position);
					child_view.setTag(R.string.TAG_POSITION, String.valueOf(position));
					child_view.setTag(R.string.TAG_IMGNUM, String.valueOf(pos));

					if (img_pos.haveImage()) {
						child_view.setTag(R.string.TAG_HAVEIMAGE, Boolean.toString(true));
					} else {
						child_view.setTag(R.string.TAG_HAVEIMAGE, Boolean.toString(false));
					}
					// The view stores itself as a tag so that the click handler can recover the
					// exact ImageView from vTouched.
					child_view.setTag(R.string.TAG_IMGVIEW, child_view);
					child_view.setOnTouchListener(onTouchEdit); // Select image
					// A filled slot shows the composited print image that the init or save task
					// wrote for this page and image number.
					if (img_pos.haveImage()) {
						child_view.setImageBitmap(CommonUtils.getBitmap(Uri.parse("file://"
								+ UtilsMe.getFancyPrintImagePath(m_nPidx, img_pos.getPageNum(),
										img_pos.getImageNum(), m_sTempId)),
								FancyEditActivity.this));
					}
					holder.lvPage.addView(child_view);
					pos++;
				}

				convertView.setTag(holder);
			} else {
				MainHolder holder = (MainHolder) convertView.getTag();
			}

			return convertView;
		}

		/**
		 * Maps a slot from template coordinates to the scaled page, treating getW and getH as
		 * right and bottom edges. Negative coordinates are clamped to 0. For example, x=100, y=50,
		 * w=700, h=550 at scale 0.5 gives a margin of (50,25) and a 300x250 view.
		 */
		private ImageView createImageView(PageInfo.PagePrdImgInfo imgInfo, float scale_image, int pagenum) {

			int x1 = (int) (imgInfo.getX() * scale_image);
			int y1 = (int) (imgInfo.getY() * scale_image);
			int x2 = (int) (imgInfo.getW() * scale_image);
			int y2 = (int) (imgInfo.getH() * scale_image);

			// 0<= x1, y1보다 작으면 0으로 바꾸고 / 0<= x2, y2면 0으로 바꾼다.
			if (x1 < 0)
				x1 = 0;
			if (y1 < 0)
				y1 = 0;
			if (x2 < 0)
				x2 = 0;
			if (y2 < 0)
				y2 = 0;

			ImageView iv = new ImageView(FancyEditActivity.this);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.width = x2 - x1;
			lp.height = y2 - y1;
			lp.setMargins(x1, y1, 0, 0);
			iv.setLayoutParams(lp);
			iv.setScaleType(ScaleType.CENTER_CROP);
			iv.setBackgroundResource(R.color.red);
			// A slot with no complete path shows the centered add button. Otherwise the view
			// starts empty and getCoverFlowItem sets the photo.
			if (imgInfo.getPrintFile().m_strCompletePath.equalsIgnoreCase("")) {
				iv.setImageBitmap(null);// 버튼 추가하기

				iv.setScaleType(ScaleType.CENTER);
				iv.setPadding(5, 5, 5, 5);
				iv.setImageResource(R.drawable.btn_page_add);
			} else {
				iv.setImageBitmap(null);
			}
			return iv;
		}

		class MainHolder {
			ImageView ivBg;

			RelativeLayout lvPage;

			public MainHolder(View view) {
				ivBg = (ImageView) view.findViewById(R.id.ivBg);

				lvPage = (RelativeLayout)
						view.findViewById(R.id.lvPage);

			}
		}

	}

	/**
	 * Cancels and drops the current timer. startTimer then replaces the field with a new Timer,
	 * and onItemSelected always stops the timer before starting a new one.
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		new timerTask().cancel();
	}

	private void startTimer() {
		timer = new Timer();
		timerTask timertask = new timerTask();
		// First run after 1000 ms, then every 1000 ms until stopTimer; in practice the
		// HANDLE_SLEEP handler stops it after the first run.
		timer.schedule(timertask, 1000, 1000);
	}

	class timerTask extends TimerTask {
		@Override
		public void run() {

			// Runs on the Timer's own thread, so it only posts a message; mHandler does the view
			// work on the main thread.
			mHandler.sendEmptyMessage(HANDLE_SLEEP);
		}
	}

	/**
	 * Re-renders the page at mFrameNo after an edit. It shows a non-cancelable progress dialog,
	 * composites in the background, then force-reselects the same page so both adapters redraw. A
	 * failure shows a toast and skips the refresh.
	 */
	private class TaskSaveCurrentFrame extends
			AsyncTask<Void, Void, Void> {
		private ProgressDialog m_dlgWait;
		boolean m_bIsFailed = false;

		public TaskSaveCurrentFrame() {
			SMLog.e("DEBUG", "FancyEditActivity.TaskSaveCurrentFrame");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null && m_dlgWait.isShowing()) {
				m_dlgWait.dismiss();
			}

			m_dlgWait = new ProgressDialog(FancyEditActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("변경내용을 적용하고 있습니다. 잠시만 기다려 주십시요.");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				saveCurrentFrame();
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
				// Also set by saveCurrentFrame's own catch, because that method swallows its
				// exceptions before they reach this block.
				m_bIsFailed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			if (m_dlgWait != null && m_dlgWait.isShowing()) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;

			if (m_bIsFailed) {
				Toast.makeText(FancyEditActivity.this, "오류가 발생하여 변경내용을 적용할 수 없습니다.", Toast.LENGTH_SHORT).show();
				return;
			}

			// Forced, because the page usually has not changed and an unforced call would return
			// without refreshing.
			selectedMainList(mFrameNo, true);

		}

		/**
		 * Rebuilds one page's preview and its slots' print images, using the same steps as
		 * TaskInitFancyGoods but for a single page. Each slot's own PrintFile is used rather than
		 * the shared list.
		 */
		private void saveCurrentFrame() {
			SMLog.e("DEBUG", "saveCurrentFrame");

			try {

				PageInfo pageInfo = mFancyPageList.get(mFrameNo);

				// The template file is named by the hash of its URL. The preview file is first
				// seeded with the same download and then overwritten below.
				String imgFullPath = UtilsMe.getFancyTemplateImgPath(pageInfo.getPageImg().hashCode());
				checkAndDownload(pageInfo.getPageImg(), imgFullPath);

				String imgPreviewPath = UtilsMe.getFancyPreviewImgPath(m_nPidx, pageInfo.getPageNum(),
						pageInfo.getPageImg().hashCode(), m_sTempId);
				checkAndDownload(pageInfo.getPageImg(), imgPreviewPath);

				// 미리보기 경로 업데이트
				pageInfo.setPreviewPath(imgPreviewPath);
				Bitmap main = CommonUtils.getBitmap(Uri.parse("file://" + imgFullPath), FancyEditActivity.this);
				// The preview canvas has the template's full pixel size, and the slot rects are in
				// the same template coordinates.
				Bitmap mainPreview = Bitmap.createBitmap(main.getWidth(), main.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas previewCanvas = new Canvas(mainPreview);

				Paint paint = new Paint();

				Rect originRect = new Rect(0, 0, main.getWidth(), main.getHeight());
				Rect SrcRect = new Rect(0, 0, main.getWidth(), main.getHeight());

				// 프린트 파일 정보 수정
				for (PageInfo.PagePrdImgInfo p : pageInfo.getPagePrdImgInfo_list()) {

					PrintFile printFile = p.getPrintFile();

					Rect dst_rect = new Rect(p.getX(), p.getY(), p.getW(), p.getH());

					Bitmap media = null;
					// Cropped files are used as returned by the crop screen; others are
					// center-cropped from the full-size image to the slot's aspect ratio.
					if (printFile.m_bCroped) {
						media = CommonUtils.getBitmap(Uri.parse("file://" + printFile.m_strCompletePath),
								FancyEditActivity.this);
					} else {
						Bitmap src_img = CommonUtils.getBitmap(Uri.parse("file://" + printFile.m_strFullPath),
								FancyEditActivity.this);

						if (src_img != null) {
							media = getCropImage(printFile, src_img, dst_rect);

						}
					}

					Bitmap temp = null;

					// An empty slot draws a blank RGB_565 bitmap of the slot's size and keeps its
					// empty complete path.
					if (media == null) {
						temp = Bitmap.createBitmap(dst_rect.width(), dst_rect.height(), Config.RGB_565);

						int iw = temp.getWidth();
						int ih = temp.getHeight();

						previewCanvas.drawBitmap(temp,
								new Rect(0, 0, iw, ih),
								dst_rect, paint);

					} else {
						// The photo is scaled to exactly the slot size, saved at 72 dpi as that
						// slot's print image, and recorded as its complete path. The upload check
						// and createImageView both read that path.
						temp = Bitmap.createScaledBitmap(media, dst_rect.width(), dst_rect.height(), true);

						int iw = temp.getWidth();
						int ih = temp.getHeight();

						previewCanvas.drawBitmap(temp,
								new Rect(0, 0, iw, ih),
								dst_rect, paint);

						String fancy_print_image_path = UtilsMe.getFancyPrintImagePath(
								m_nPidx, p.getPageNum(), p.getImageNum(), m_sTempId);

						Utils.saveBitmap2FileWith72Dpi(temp, fancy_print_image_path, CompressFormat.JPEG);

						printFile.m_strCompletePath = fancy_print_image_path;

					}

					if (temp != null) {

						temp.recycle();
						temp = null;
					}

				}

				// The template is drawn last so that it lies over the photos. The composite is
				// then saved at 32 dpi as the page preview shown in the sub strip.
				previewCanvas.drawBitmap(main, originRect, SrcRect, paint);

				// Save Preview Image

				Utils.saveBitmap2FileWith32Dpi(mainPreview, imgPreviewPath, CompressFormat.JPEG);

				if (mainPreview != null) {
					mainPreview.recycle();
					mainPreview = null;
				}

				if (main != null) {
					main.recycle();
					main = null;
				}

			} catch (Exception e) {
				SMLog.e("DEBUG", e);
				m_bIsFailed = true;
			}

		}

	}

	/**
	 * Renders every page once when the editor opens or is rebuilt. A progress dialog shows the
	 * share of slots done, and page 0 is selected when rendering finishes.
	 */
	private class TaskInitFancyGoods extends AsyncTask<Void, Void, Void> {
		private ProgressDialog m_dlgWait;

		public TaskInitFancyGoods() {
			SMLog.e("DEBUG", "FancyEditActivity.TaskInitFancyGoods");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null && m_dlgWait.isShowing()) {
				m_dlgWait.dismiss();
			}

			// Progress is set per slot from the background loop through runOnUiThread.
			m_dlgWait = new CustomProgressDialog(FancyEditActivity.this);

			m_dlgWait.setTitle("");
			m_dlgWait.setMessage(getResources().getString(R.string.making_fancy_edit));
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			initImages(m_dlgWait);
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			if (m_dlgWait != null && m_dlgWait.isShowing()) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;

			selectedMainList(0, true);

		}

		private void initImages(final ProgressDialog dlg) {
			SMLog.e("DEBUG", String.format("FancyEditActivity.TaskInitFancyGoods.initImages start"));
			try {
				// Slots take their PrintFile from the shared list in order, with one running index
				// across all pages. For example, pages with 2 and 3 slots use entries 0-1 and 2-4.
				// If the list is shorter than the number of slots, get throws, and the remaining
				// slots and pages are left unrendered after the catch.
				ArrayList<PrintFile> lstPrintFiles = (ArrayList<PrintFile>) PrintContents.lstPrintFiles;

				int printIdx = 0;

				for (PageInfo pageInfo : mFancyPageList) {

					String imgFullPath = UtilsMe.getFancyTemplateImgPath(pageInfo
							.getPageImg().hashCode());
					checkAndDownload(pageInfo.getPageImg(), imgFullPath);

					String imgPreviewPath = UtilsMe.getFancyPreviewImgPath(
							m_nPidx, pageInfo.getPageNum(),
							pageInfo.getPageImg().hashCode(), m_sTempId);
					checkAndDownload(pageInfo.getPageImg(), imgPreviewPath);

					// 미리보기 경로 업데이트
					pageInfo.setPreviewPath(imgPreviewPath);

					Bitmap main = CommonUtils.getBitmap(Uri.parse("file://" + imgFullPath), FancyEditActivity.this);
					Bitmap mainPreview = Bitmap.createBitmap(main.getWidth(),
							main.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas previewCanvas = new Canvas(mainPreview);
					Paint paint = new Paint();

					Rect originRect = new Rect(0, 0, main.getWidth(),
							main.getHeight());
					Rect SrcRect = new Rect(0, 0, main.getWidth(),
							main.getHeight());

					for (PageInfo.PagePrdImgInfo p : pageInfo
							.getPagePrdImgInfo_list()) {

						// The slot is bound to this shared list object (setPrintFile below), so
						// later edits through the slot change the same entry that lstPrintFiles
						// holds.
						PrintFile printFile = lstPrintFiles.get(printIdx);

						Bitmap media = CommonUtils.getBitmap(Uri.parse("file://"
								+ (printFile.m_bCroped ? printFile.m_strCompletePath : printFile.m_strFullPath)),
								FancyEditActivity.this);

						Rect dst_rect = new Rect(
								p.getX(), p.getY(), p.getW(), p.getH());

						// A missing file gives a null bitmap, which getCropImage returns
						// unchanged; the slot then gets a blank bitmap and no print image.
						media = getCropImage(printFile, media, dst_rect);

						// 크롭된 이미지 사이즈 다시 조절
						Bitmap temp = (media == null)
								? Bitmap.createBitmap(dst_rect.width(), dst_rect.height(), Config.RGB_565)
								: Bitmap.createScaledBitmap(media, dst_rect.width(), dst_rect.height(), true);

						int iw = temp.getWidth();
						int ih = temp.getHeight();

						// 템플릿과 합성 후 저장
						previewCanvas.drawBitmap(temp,
								new Rect(0, 0, iw, ih),
								dst_rect, paint);

						// Records each file's running slot index as it is rendered.
						printFile.m_nIndexFrame = printIdx;

						String fancy_print_image_path = UtilsMe.getFancyPrintImagePath(
								m_nPidx, p.getPageNum(), p.getImageNum(), m_sTempId);

						if (media != null) {
							Utils.saveBitmap2FileWith72Dpi(temp, fancy_print_image_path, CompressFormat.JPEG);

							// 앞에서 등록한 이미지의 파일이름을 다시 등록한다.
							printFile.m_strCompletePath = fancy_print_image_path;
						}
						p.setPrintFile(printFile);

						if (temp != null) {

							temp.recycle();
							temp = null;
						}

						printIdx++;

						// Percent of all listed files done. For example, after the 3rd of 5 the
						// dialog shows 60.
						final int progressValue = printIdx * 100 / lstPrintFiles.size();

						FancyEditActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								dlg.setProgress(progressValue);
							}
						});

					}

					previewCanvas.drawBitmap(main, originRect, SrcRect,
							paint);

					Utils.saveBitmap2FileWith32Dpi(mainPreview,
							imgPreviewPath, CompressFormat.JPEG);

					if (mainPreview != null) {
						mainPreview.recycle();
						mainPreview = null;
					}

					if (main != null) {
						main.recycle();
						main = null;
					}
				}
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}
			SMLog.e("DEBUG", String.format("FancyEditActivity.TaskInitFancyGoods.initImages end"));

		}

	}

	/**
	 * On ACTION_DOWN, remembers the touched slot for the cover flow's click handler and outlines
	 * it with a red border. It returns false so that the touch still becomes a cover flow item
	 * click.
	 */
	View.OnTouchListener onTouchEdit = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				// 이미지 선택 효과(빨간 선) 추가

				if (m_nFirstTime == 0 && m_nSecondTime == 0) {
					m_nFirstTime = (int) System.currentTimeMillis();
				} else {
					m_nSecondTime = (int) System.currentTimeMillis();
				}

				// Debounce. A touch less than 100 ms after the last accepted one is dropped
				// without updating vTouched or the mask. For example, after an accepted touch at
				// t=1000, a touch at 1050 is ignored; one at 1200 is accepted and becomes the new
				// reference.
				if (m_nFirstTime == 0 || m_nSecondTime == 0) {
					vTouched = v;

				} else {
					if ((m_nSecondTime - m_nFirstTime) < 100) {
						// 연속터치 방지시작
						return false;
					}
					// 연속터치 방지해제
					m_nFirstTime = m_nSecondTime;
					m_nSecondTime = 0;

					vTouched = v;

				}
				// At most one mask exists at a time. The old one is removed, and a new border view
				// with the slot's layout params is added to the slot's parent so that it covers
				// the same box.
				if (ivMaskChoise != null && ivMaskChoise.getParent() != null) {
					((ViewGroup) ivMaskChoise.getParent()).removeView(ivMaskChoise);
				}

				ivMaskChoise = new ImageView(FancyEditActivity.this);
				ivMaskChoise.setLayoutParams(v.getLayoutParams());
				ivMaskChoise.setBackgroundResource(R.drawable.border_red_3dp);
				((ViewGroup) (v.getParent())).addView(ivMaskChoise);
				((ViewGroup) (v.getParent())).refreshDrawableState();

			}
			return false;
		}
	};

}

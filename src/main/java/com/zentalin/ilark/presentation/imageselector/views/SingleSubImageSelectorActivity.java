/*
 * Shows the images of one album, or sets up the web-album source, in a grid managed by
 * ImageSelector2. Each onResume posts loadContent to the grid view. The first pass runs init to
 * fetch the book editor, the selected image frame and the grid helper, and every pass runs
 * applyLocation and the face-detection prompt check. applyLocation reads the location and album
 * from the launch intent, starts the asynchronous image-list load with a horizontal progress
 * dialog, reconfigures the SnsImageManager and records the location in GlobalConfig. Cancel
 * returns RESULT_OK with the exit flag, and an edit result with request code 5000 adds the
 * returned image by path. As the ProgressListener it shows and hides a lazily built loading
 * dialog.
 */
package com.zentalin.ilark.presentation.imageselector.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.model3.SearchItem;
import app.book.BookEditor;
import app.config.ImageElement2;
import app.config.ImageFrame;
import app.dialog.ContentDialog;
import app.editor.ImageSelector2;
import app.editor.PageNavigator;
import app.editor.ProgressListener;
import app.editor.TaskListener;
import app.resources.Layout;
import app.resources.ViewIds;
import app.sns.SnsImageManager;
import app.belrarel.FileSource;
import app.print.DisplayUtils;
import app.print.ProgressDialogs;

import com.zentalin.ilark.common.editor.GlobalConfig;

import java.util.ArrayList;

public class SingleSubImageSelectorActivity extends AppCompatActivity implements ProgressListener {

	/**
	 * Key of the boolean extra that makes SingleAlbumSelectorActivity close too when this screen
	 * is cancelled.
	 */
	public static String INTENT_KEY_IMAGE_SELECT_EXIT = "imageselectExit";

	private GlobalConfig globalConfig;
	private SearchItem selectedAlbum;
	private PageNavigator gridListener;
	private ImageSelector2 imageGrid;
	private Intent intent = null;
	private GridView gridView;
	private Toolbar toolbar;
	private String searchParam = null;
	private ImageButton backButton;
	private BookEditor bookControl;
	private float frameWidth;
	private float frameHeight;
	private ImageFrame selectImageFrame;

	/**
	 * Location applied on the previous pass, compared in applyLocation to decide whether to
	 * reload.
	 */
	private FileSource lastLocation;
	/**
	 * False until the first loadContent pass completes, so init runs only on that pass.
	 */
	boolean initialized = false;
	private boolean portraitMode = true;
	private ContentDialog faceDetectDialog = null;

	private FileSource imageLocation = FileSource.LOCAL;
	private ProgressDialog loadingDialog;

	/**
	 * Built once on first use and reused for later shows.
	 */
	private void showLoadDialog() {
		if (null == loadingDialog) {
			loadingDialog = new ProgressDialog(SingleSubImageSelectorActivity.this);
			loadingDialog.setMessage("잠시만 기다려 주세요.");
			loadingDialog.setCancelable(false);
			loadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}
		loadingDialog.show();
	}

	private void hideLoadDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	private void onBackClick(View view) {
		onBackPressed();
	}

	private void onCancelClick(View view) {
		// The flag is put on this activity's own launch intent, which is returned as the result
		// data.
		getIntent().putExtra(SingleSubImageSelectorActivity.INTENT_KEY_IMAGE_SELECT_EXIT, true);
		setResult(Activity.RESULT_OK, getIntent());
		finish();
	}

	private void loadContent() {
		if (!initialized) {
			init();
		}

		applyLocation();

		// 얼굴 인식 유도 팝업 표시
		showFaceDetectorDialog();

		//앨범을 선택하고 처음 로딩한 경우면.
		if (!initialized) {
			// Later resumes skip init but still run applyLocation and the prompt check.
			initialized = true;
		}
	}

	private void onDisableFaceDetectorClick(View view) {
		if (faceDetectDialog != null) {
			faceDetectDialog.dismiss();
		}
		// The choice is stored in GlobalConfig.
		globalConfig.setEnableFaceDetector(false);
	}

	private void onEnableFaceDetectorClick(View view) {
		if (faceDetectDialog != null) {
			faceDetectDialog.dismiss();
		}
		globalConfig.setEnableFaceDetector(true);
	}

	private void applyLocation() {
		Intent intent = getIntent();
		FileSource location = (FileSource) intent.getSerializableExtra("location");
		// Reloads when the location changed or is LOCAL, so a LOCAL album reloads on every resume
		// while a repeated WEB_ALBUM is skipped; e.g. WEB_ALBUM then WEB_ALBUM again reloads only
		// the first time.
		if (lastLocation != location || location == FileSource.LOCAL) {
			lastLocation = location;
			if (location == FileSource.LOCAL) {
				SearchItem albumInfo = (SearchItem) intent.getSerializableExtra(SingleAlbumSelectorActivity.INTENT_KEY);
				this.selectedAlbum = albumInfo;
				// For LOCAL the album extra must be present, since it is dereferenced here.
				searchParam = selectedAlbum.getSeachParam();

				ProgressDialog progress = ProgressDialogs.buildProgressHorizontalDialog(this, null, "사진을 불러 오는 중..");
				progress.setCancelable(false);
				TaskListener taskListener = new TaskListener() {
					@Override
					public void onTaskStart() {
						progress.show();
					}

					@Override
					public void onProgressUpdate(int current, int max, Object result) {
						progress.setMax(max);
						progress.setProgress(current);
					}

					@Override
					public void onTaskComplete(Object result) {
						progress.dismiss();
						ArrayList imageLists = (ArrayList) result;
						// imageGrid is null when init finished early because no frame was
						// selected; the loaded list is then not shown.
						if (imageGrid != null) {
							imageGrid.setAdapter(imageLists);
						}
					}
				};
				globalConfig.getCrImgLoader().loadImageList(getApplicationContext(), albumInfo, taskListener);
				// For a location that is neither LOCAL nor WEB_ALBUM, imageLocation keeps its
				// previous value.
				imageLocation = FileSource.LOCAL;
			} else if (location == FileSource.WEB_ALBUM) {
				imageLocation = FileSource.WEB_ALBUM;
			}
			// The book editor's SnsImageManager is re-initialized for the current source and
			// stored back.
			SnsImageManager snsImageManager = bookControl.getSnsImageManager();
			snsImageManager.init(this, imageLocation);
			snsImageManager.setType(imageLocation);
			bookControl.setSnsImageManager(snsImageManager);

			// Recorded so the album selector reopens this same source next time.
			globalConfig.setLastSelectImageLocation(imageLocation);
		}
	}

	private void showFaceDetectorDialog() {
		// The flag is cleared before showing, so the prompt appears once until the flag is set
		// true again.
		boolean enabled = globalConfig.isEnableShowFaceDetectorDialog();
		if (enabled) {
			globalConfig.setEnableShowFaceDetectorDialog(false);
			if(faceDetectDialog == null) {
				faceDetectDialog = new ContentDialog(this);
				faceDetectDialog.setTitle("사진 자동 조정 기능을 사용하겠습니까?");
				faceDetectDialog.setContent("이 기능은 얼굴을 탐지하여 사진의 위치를 자동으로 조정합니다.");
				faceDetectDialog.setLeftButtonClickListener("아니오", view -> onDisableFaceDetectorClick(view));
				faceDetectDialog.setRightButtonClickListener("예", view -> onEnableFaceDetectorClick(view));
			}
			faceDetectDialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only successful results for request code 5000 add an image, using the selectImgPath
		// extra.
		int IMAGE_EDIT_REQ_CODE = 5000;
		if (requestCode == IMAGE_EDIT_REQ_CODE && resultCode == Activity.RESULT_OK) {
			String path = data.getStringExtra("selectImgPath");
			addImage(path);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		portraitMode = DisplayUtils.isDisplayPortraitMode(this);
		DisplayUtils.hideStatusBar(!portraitMode, this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		portraitMode = DisplayUtils.isDisplayPortraitMode(this);

		DisplayUtils.applyEdgeToEdge(getWindow());
		getWindow().setStatusBarColor(Color.TRANSPARENT);
		getWindow().setNavigationBarColor(Color.TRANSPARENT);

		setContentView(Layout.activity_sbook2__grid_image_selector);
		gridView = (GridView) findViewById(ViewIds.gridview);
		DisplayUtils.hideStatusBar(!portraitMode, this);

		initToolbar();
	}

	@Override
	protected void onDestroy() {
		unInit();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Posting defers loadContent until the UI thread handles the posted task, after onResume
		// has returned, and it runs on every resume.
		gridView.post(() -> loadContent());
		super.onResume();
	}

	private void init() {
		globalConfig = (GlobalConfig) this.getApplicationContext();
		bookControl = globalConfig.getBookControl();
		// Without a selected frame the screen shows a message and finishes, and imageGrid is not
		// created.
		selectImageFrame = bookControl.getmSelectImageFrame();
		if(selectImageFrame == null) {
			Toast.makeText(SingleSubImageSelectorActivity.this, "사용자가 선택한 사진틀 정보가 존재하지 않음 ", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		Intent curIntent = getIntent();
		frameWidth = curIntent.getFloatExtra("IMG_FRAME_W", 0.0f);
		frameHeight = curIntent.getFloatExtra("IMG_FRAME_H", 0.0f);
		// The grid helper receives the add/remove control, the frame size and this activity as its
		// progress listener.
		imageGrid = new ImageSelector2(this, gridView, bookControl.getImgAddRemoveControl(), frameWidth, frameHeight, this);
	}

	public void unInit() {
		if(imageGrid != null) {
			// The grid helper is cleaned up before its reference is dropped.
			imageGrid.cleanup();
		}
		gridView = null;
		globalConfig = null;
		selectedAlbum = null;
		gridListener = null;
		imageGrid = null;
		intent = null;
		searchParam = null;
		toolbar = null;
		backButton = null;
		bookControl = null;
	}

	private void addImage(String path) {
		if (path != null) {
			// The position is -1 when the path is not in the grid; only found positions run the
			// add work.
			int faceDetectedImageIndex = imageGrid.getItemPosition(path);
			if (faceDetectedImageIndex > -1) {
				imageGrid.runImagAddWork(faceDetectedImageIndex);
			}
		}
	}

	@Override
	public void showLoadProgress() {
		showLoadDialog();
	}

	@Override
	public void dismissLoadProgress() {
		hideLoadDialog();
	}

	private void initToolbar() {
		toolbar = findViewById(ViewIds.toolbar_sbook2_imageselector);
		View viewById = toolbar.findViewById(ViewIds.actionPrev);
		toolbar.findViewById(ViewIds.actionCancel).setOnClickListener(v -> {
			onCancelClick(v);
		});
		viewById.setOnClickListener(view -> onBackClick(view));
		DisplayUtils.applyStatusBarPadding(toolbar);
		DisplayUtils.setStatusBarIconColorByViewBackground(getWindow(), toolbar);
	}

	/**
	 * Overloads equals with a String argument and does not override Object.equals; it compares,
	 * ignoring case, with the file name of the selected frame's image and returns false when any
	 * of these is null.
	 */
	public boolean equals(String fileName) {
		if (fileName != null) {
			if (this.selectImageFrame != null) {
				ImageElement2 imageObj = selectImageFrame.getImage();
				if (imageObj != null) {
					String fName = imageObj.getFileName();
					if (fileName.equalsIgnoreCase(fName)) {
						return true;
					}
				}
			}
		}
		return false;
	}
}

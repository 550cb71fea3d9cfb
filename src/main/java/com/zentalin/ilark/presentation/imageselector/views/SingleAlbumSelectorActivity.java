/*
 * Lists the device's albums in a grid and opens SingleSubImageSelectorActivity for the chosen
 * album or image source. The album list loads through the loader from GlobalConfig, and
 * TaskListener shows a progress dialog until it completes. On completion the grid is filled, or
 * the no-album text is shown, and the sub-selector is reopened at once for the album or location
 * last recorded in GlobalConfig. Results from the sub-selector either pass an added-image result
 * back to this activity's caller or close this activity too. The grid, list and tab views are
 * exposed through AlbumHost.
 */
package com.zentalin.ilark.presentation.imageselector.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.editor.adapter.AlbumListAdapter;
import app.model3.SearchItem;
import app.model3.SelectableItem;
import app.contract.AlbumHost;
import app.book.BookEditor;
import app.editor.AlbumSelectorControl;
import app.editor.TaskListener;
import app.resources.Layout;
import app.resources.Strings;
import app.resources.ViewIds;
import app.belrarel.FileSource;
import app.print.DisplayUtils;

import com.zentalin.ilark.common.editor.GlobalConfig;

import java.util.ArrayList;

public class SingleAlbumSelectorActivity extends AppCompatActivity implements AlbumHost {
	public static final String INTENT_KEY = "selectedAlbum";
	public static final String INTENT_KEY_LOCATION = "location";
	/**
	 * Request code for both sub-selector launches; onActivityResult only acts on results that
	 * carry it.
	 */
	public static int INTENT_REQUEST_CODE = 100;

	private GlobalConfig globalConfig;
	private BookEditor bookControl;
	private AlbumSelectorControl externalImageService;
	private Toolbar toolbar;
	/**
	 * Album tapped last, kept so its selection flag can be cleared when a different album is
	 * tapped.
	 */
	private SelectableItem previousAlbum;
	private GridView albumGrid;
	private ListView externalImageList;
	private TextView noAlbumText;
	private boolean portraitMode = true;
	private AlbumListAdapter adapter;

	private ImageView backgroundImage;
	/**
	 * Frame size read from the IMG_FRAME_W and IMG_FRAME_H extras (0 when absent) and passed on
	 * unchanged to every sub-selector launch.
	 */
	private float frameWidth;
	private float frameHeight;
	/**
	 * One intent reused by both launch paths; extras put by an earlier launch stay on it unless
	 * overwritten by the same key.
	 */
	private Intent subImageIntent = null;
	/**
	 * Counts onResume calls so the first resume, which follows onCreate, skips refreshing the
	 * selection counts.
	 */
	private int resumeCount = 0;
	private TextView tabPhone;
	private TextView tabExternal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The status bar is hidden only in landscape, here and again on each configuration change.
		portraitMode = DisplayUtils.isDisplayPortraitMode(this);

		// Requires the application object to be a GlobalConfig, or this cast throws.
		globalConfig = (GlobalConfig) this.getApplicationContext();

		DisplayUtils.applyEdgeToEdge(getWindow());
		getWindow().setStatusBarColor(Color.TRANSPARENT);
		getWindow().setNavigationBarColor(Color.TRANSPARENT);

		setContentView(Layout.activity_sbook2_image_selector);

		// Both look up views, so they must run after setContentView, and initView must run before
		// loading starts because the completion callback uses the grid and background views.
		initToolbar();
		initView();

		DisplayUtils.hideStatusBar(!portraitMode, this);
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(Strings.load_img));
		progressDialog.setCancelable(false);
		TaskListener taskListener = new TaskListener() {

			@Override
			public void onTaskStart() {
				progressDialog.show();
			}

			@Override
			public void onProgressUpdate(int current, int max, Object result) {
			}

			@Override
			public void onTaskComplete(Object result) {
				progressDialog.dismiss();
					ArrayList dataList = (ArrayList) result;
					// A non-empty list gives 0 and fills the grid; an empty one gives -1 and only
					// shows the no-album text.
					int opcode = dataList.size() > 0 ?  0 : -1;
					switch(opcode) {
						case 0:
							backgroundImage.setVisibility(View.GONE);
							if(!(result instanceof ArrayList<?>))
								return;
							if ((result == null)
									|| ((result != null) && (((ArrayList<?>) result).size() <= 0))) {
								showNoAlbumMsg();
								return;
							}
							// The adapter is kept in a field so the click listener and
							// refreshSelectCount can reach the album items.
							adapter = new AlbumListAdapter(SingleAlbumSelectorActivity.this, dataList);
							albumGrid.setAdapter(adapter);

							SearchItem lastSelectAlbumObj = globalConfig.getLastSelectAlbumObj();
							FileSource lastSelectImageLocation = globalConfig.getLastSelectImageLocation();
							FileSource imageLocation = FileSource.LOCAL;
							// Resolves to WEB_ALBUM only when the last location was WEB_ALBUM and
							// to LOCAL otherwise; e.g. last = WEB_ALBUM: the first step keeps
							// LOCAL and the second switches to WEB_ALBUM.
							imageLocation =
									lastSelectImageLocation == FileSource.LOCAL ? FileSource.LOCAL
										: imageLocation;
								imageLocation =
										lastSelectImageLocation == FileSource.WEB_ALBUM ? FileSource.WEB_ALBUM
												: imageLocation;
								// 사진 가져오는 위치.
							if (lastSelectImageLocation == FileSource.LOCAL) {
								if (lastSelectAlbumObj != null) {
									openSubImageSelector(lastSelectAlbumObj);
								}
							} else {
								goSubImageSelectorActivity(imageLocation);
							}
							break;
						case -1:
							showNoAlbumMsg();
							break;
					}
			}
		};
		// Starts the asynchronous album load; onTaskStart shows the dialog and onTaskComplete
		// dismisses it.
		globalConfig.getCrImgLoader().loadAlbumList(taskListener);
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
	protected void onDestroy() {
		unInit();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Counts are refreshed on returning from the sub-selector, not on the first display.
		if (0 != resumeCount) {
			refreshSelectCount();
		}
		resumeCount++;
	}

	private void onPrevClick(View sourceView) {
		onBackPressed();
	}

	private void initView() {
		backgroundImage = (ImageView) findViewById(ViewIds.backgroundImg);
		noAlbumText = (TextView) findViewById(ViewIds.noalbumText);
		Intent curIntent = getIntent();
		frameWidth = curIntent.getFloatExtra("IMG_FRAME_W", 0.0f);
		frameHeight = curIntent.getFloatExtra("IMG_FRAME_H", 0.0f);
		// 앨범 그리드 뷰 초기화
		// 리스너 : 앨범 선택 이벤트 처리
		albumGrid = (GridView) findViewById(ViewIds.albumGrid);
		albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (adapter != null) {
					try {
						// A ClassCastException from a non-SelectableItem entry is printed and the
						// tap is ignored.
						SelectableItem albumObj = (SelectableItem) adapter.getItem(position);
						albumObj.setIsSelect(true);
						// The tapped album is flagged selected before the sub-selector starts.
						openSubImageSelector(albumObj);
						// 이전 앨범 선택해제
						if (previousAlbum != null && previousAlbum != albumObj) {
							previousAlbum.setIsSelect(false);
						}
						// 현재 앨범 선택
						albumGrid.invalidateViews();
						previousAlbum = albumObj;
						// Stored globally so the next load of this screen reopens this album
						// directly.
						globalConfig.setLastSelectAlbumObj(albumObj);
					} catch (ClassCastException e) {
						e.printStackTrace();
					}
				}
			}
		});

		tabPhone = (TextView) findViewById(ViewIds.tabPhone);
		tabExternal = (TextView) findViewById(ViewIds.tabExternal);

		externalImageList = (ListView) findViewById(ViewIds.externalImageList);

		bookControl = globalConfig.getBookControl();
		externalImageService = new AlbumSelectorControl(this);
		// The location tab bar is removed when AlbumSelectorControl reports no external image
		// service.
		if (!externalImageService.hasExternalImageService()) {
			findViewById(ViewIds.image_location_tab).setVisibility(View.GONE);
		}
	}

	private void initToolbar() {
		toolbar = findViewById(ViewIds.toolbar_sbook2_imageselector);
		View viewById = toolbar.findViewById(ViewIds.actionPrev);
		viewById.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View sourceView)
					{
						onPrevClick(sourceView);
					}
				});
		DisplayUtils.applyStatusBarPadding(toolbar);
		DisplayUtils.setStatusBarIconColorByViewBackground(getWindow(), toolbar);
	}

	private void openSubImageSelector(SearchItem albumInfo) {
		if (albumInfo != null) {
			if (subImageIntent == null) {
				subImageIntent = new Intent(SingleAlbumSelectorActivity.this, SingleSubImageSelectorActivity.class);
			}
			// Album launches always request the LOCAL source along with the album and frame size.
			subImageIntent.putExtra(INTENT_KEY, albumInfo); // 그리드 아답터 에서 그리드의 아이템 객체를 받아와서 사용
			subImageIntent.putExtra("IMG_FRAME_W", frameWidth);
			subImageIntent.putExtra("IMG_FRAME_H", frameHeight);
			subImageIntent.putExtra("location", FileSource.LOCAL); //default
			startActivityForResult(subImageIntent, INTENT_REQUEST_CODE);
		} else {
			Toast.makeText(this, "앨범 정보가 없습니다. ", Toast.LENGTH_SHORT).show();
		}
	}


	@Override
	public void goSubImageSelectorActivity(FileSource imageLocation) {
		if (subImageIntent == null) {
			subImageIntent = new Intent(SingleAlbumSelectorActivity.this, SingleSubImageSelectorActivity.class);
		}
		// No album extra is written here, so an album put on the reused intent earlier stays
		// attached.
		subImageIntent.putExtra("location", imageLocation);
		subImageIntent.putExtra("IMG_FRAME_W", frameWidth);
		subImageIntent.putExtra("IMG_FRAME_H", frameHeight);
		startActivityForResult(subImageIntent, INTENT_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// IMAGE_ADD is checked before the exit flag, so when both are set the added-image result
		// wins.
		if (resultCode == Activity.RESULT_OK) {
			if (INTENT_REQUEST_CODE == requestCode && data != null) {
				boolean imageAdd = data.getBooleanExtra("IMAGE_ADD", false);
				boolean selectExit = data.getBooleanExtra(SingleSubImageSelectorActivity.INTENT_KEY_IMAGE_SELECT_EXIT, false);
				if (imageAdd){
					// This activity's own launch intent is returned to its caller with IMAGE_ADD
					// set to true.
					Intent intent = getIntent();
					intent.putExtra("IMAGE_ADD", imageAdd);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
				else if(selectExit){
					// The sub-selector's cancel sets this flag, so cancelling there closes this
					// screen as well.
					onBackPressed();
				}
			}
		}
	}

	@Override
	public GridView getAlbumListGridView() {
		return albumGrid;
	}

	public void showNoAlbumMsg() {
		noAlbumText.setVisibility(View.VISIBLE);
	}

	/**
	 * 갤러리 페이지 로딩 완료후 번인 다시 돌아왔을때 사진이 하나이상 선택된경우 해당 갯수 알려줌.
	 */
	public void refreshSelectCount() {
		// Skipped until the load has produced an adapter; with no albums the adapter stays null.
		if (bookControl != null && adapter != null) {
			// 셀렉된 갯수 업데이트.
			adapter.updateSelectCount(bookControl.getSelectedImageManager());
			// Forces the grid to rebind every item so the updated counts are drawn.
			adapter.notifyDataSetInvalidated();
		}
	}

	@Override
	public ListView getExternalImageList() {
		return externalImageList;
	}


	@Override
	public TextView getTabExternal() {
		return tabExternal;
	}

	@Override
	public TextView getTabPhone() {
		return tabPhone;
	}

	/**
	 * Drops the references this activity holds; called from onDestroy before super.onDestroy.
	 */
	private void unInit() {
		toolbar = null;
		albumGrid = null;
		adapter = null;
		globalConfig = null;
		previousAlbum = null;
		subImageIntent = null;
		bookControl = null;
		noAlbumText = null;
		backgroundImage = null;
	}
}

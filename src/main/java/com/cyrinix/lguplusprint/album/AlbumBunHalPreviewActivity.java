/*
 * Shows a read-only preview of a split-print photo book as a flicking row of two-page spreads,
 * from which the user returns to editing or goes on to ordering. onCreate takes the selected book
 * info from the application object. loadAlbum rebuilds the page list from JSON kept in shared
 * preferences. getSize turns screen and bar heights into page and cover pixel sizes held in
 * fields, and MainAdapter reads those sizes to pair consecutive pages into spreads. Edit, back and
 * order each start the next activity and finish this one, and ordering first checks for pages with
 * empty photo slots.
 */
package com.cyrinix.lguplusprint.album;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.album.item.AlbumPageItem;
import com.cyrinix.lguplusprint.dialog.AlertDlg;
import com.cyrinix.lguplusprint.ui.flicking.FancyCoverFlow;
import com.cyrinix.lguplusprint.ui.flicking.FancyCoverFlowAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 분할출력 책 미리보기 Activity
 *
 */
public class AlbumBunHalPreviewActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Back does not just close the preview: it reopens the editor at the spread currently selected
	 * in the cover flow.
	 */
	@Override
	public void onBackPressed() {
		goEdit(fancyCoverFlowMain.getSelectedItemPosition());
	}

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built in onCreate: empty or failing URIs show the default picture, and images are cached in
	 * memory only, never on disk.
	 */
	DisplayImageOptions options;

	/**
	 * Only TYPE_FROM_MANAGEACTIVITY is sent by this class, as the key_which_type extra when
	 * opening the editor.
	 */
	public final static int TYPE_FROM_EDITACTIVITY = 1;
	public final static int TYPE_FROM_MANAGEACTIVITY = 2;

	/**
	 * Every size field below is filled by getSize and read by MainAdapter's field initializers, so
	 * getSize must run before the adapter is constructed.
	 */
	private int m_nMainItemWidth;
	private int m_nMainItemHeight;
	private int m_nMainItemSpacing;
	private int m_nPaddingTop_main;
	private int m_nPaddingBottom_main;
	private int m_nPaddingLeftRight_main;

	/**
	 * The front and back covers get their own padding and size because they use different base
	 * proportions from inner spreads.
	 */
	private int m_nPaddingTop_main_cover;
	private int m_nPaddingBottom_main_cover;
	private int m_nPaddingLeftRight_main_cover;

	private int m_nMainCoverWidth;
	private int m_nMainCoverHeight;

	private FancyCoverFlow fancyCoverFlowMain;

	/**
	 * Pages in display order; spread n of the cover flow shows pages 2n and 2n+1.
	 */
	private ArrayList<AlbumPageItem> arrayBook = new ArrayList<AlbumPageItem>();
	/**
	 * Local paths of the photos on all pages, gathered in loadAlbum and sent with the movie diary
	 * intent.
	 */
	private ArrayList<String> arrImageMovie = new ArrayList<String>();
	private MainAdapter adapterMain = null;

	private GlobalStat globalStat;

	private GlobalStat.SelectPhotoBookInfo curBookInfo = null;
	
	/**
	 * Set once from arrayBook.size() after loading. getCount halves it, so an odd count leaves the
	 * last page out, e.g. 7 pages give 3 spreads.
	 */
	int pageCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bunhal_album_preview);

		SMLog.e("DEBUG", "AlbumBunHalPreviewActivity");

		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.img_default_pic)
				.showImageOnFail(R.drawable.img_default_pic).cacheInMemory(true).cacheOnDisc(false).build();
		globalStat = ((GlobalStat) getApplication());
		// Must be set before loadAlbum, which picks the preference key from its category, and
		// before getSize, which scales by its width and height.
		curBookInfo = globalStat.getBunhalSelectBookInfo();

		loadAlbum();

		pageCount = arrayBook.size();
		// An album that was not found or failed to parse leaves arrayBook empty, and the activity
		// finishes here before any view is measured or built.
		if(pageCount <= 0)
		{
			Toast.makeText(AlbumBunHalPreviewActivity.this, "잘못된 포토북 정보입니다.", Toast.LENGTH_SHORT).show();
			goBack();
			return;
		}
		// Order matters: InitView and setAdapter depend on sizes and views prepared here.
		getSize();
		InitView();
		setAdapter();
		
		setGoogleAnalytics("디자인 포토북 미리보기");
	}

	private void getSize() {
		int screenWidth = Utils.getScreenWidth(this);
		int screenHeight = Utils.getScreenHeight(this);
		// Sizing assumes landscape: the shorter screen side becomes the available height and the
		// longer side becomes the frame width.
		int width = Math.min(screenWidth, screenHeight);
		int height = Math.max(screenWidth, screenHeight);

		ViewGroup layoutTopBar = (ViewGroup) findViewById(R.id.layoutTopBar);
		ViewGroup li_photoName = (ViewGroup) findViewById(R.id.li_photoName);
		// Measuring with a zero (unspecified) spec gives the bars' natural heights even though no
		// layout pass has run yet in onCreate.
		layoutTopBar.measure(0, 0);
		int nTopBarHeight = layoutTopBar.getMeasuredHeight();
		li_photoName.measure(0, 0);
		int nPhotoNameHeight = li_photoName.getMeasuredHeight();
		int nStatusBarHeight = Utils.getStatusBarHeight(this);

		// Example: a 1080x1920 screen with a 100 px top bar, 60 px name bar and 60 px status bar
		// leaves 860 px, so padding is 860/24 = 35, nMainHeight is 790 and nAllRatio is 790/655,
		// about 1.206.
		int nFrameVerticalPadding = ((width - nTopBarHeight - nPhotoNameHeight) - nStatusBarHeight) / 24;
		int nMainHeight = width - nTopBarHeight - nPhotoNameHeight - nStatusBarHeight  - 2 * nFrameVerticalPadding;
		int nMainOrignalHeight = 655;
		float nAllRatio = nMainHeight / (float) nMainOrignalHeight;

		// In the example, 1920/48 gives 40 px between spreads.
		m_nMainItemSpacing = height / 48;

		int nBaseOriPadding_Top = 16;
		int nBaseOriPadding_Bottom = 47;
		int nBaseOriPadding_LeftRight = 21;

		int nBasePadding_Top = (int) (nBaseOriPadding_Top * nAllRatio);
		int nBasePadding_Bottom = (int) (nBaseOriPadding_Bottom * nAllRatio);

		// Half-spread width is the padded-off height scaled by the book's width/height ratio,
		// minus the spacing. For a square book the paddings are 19 and 56, so 790 - 75 = 715, and
		// 715 - 40 = 675.
		int nBaseHalfWidth = (int) (((nMainHeight - (nBasePadding_Top + nBasePadding_Bottom)) / (float) curBookInfo
				.getHeight()) * curBookInfo.getWidth())
				- m_nMainItemSpacing;

		// Side padding is 21 units of a 917-unit spread width: 1350/917*21 truncates to 30,
		// leaving a page width of 645.
		int nBasePadding_LeftRight = (int) (((nBaseHalfWidth * 2) / (float) 917) * nBaseOriPadding_LeftRight);

		nBaseHalfWidth = nBaseHalfWidth - nBasePadding_LeftRight;
		int nBaseHeight = (int) ((nBaseHalfWidth / (float) curBookInfo.getWidth()) * curBookInfo.getHeight());

		int nOriginal_Base = 592;

		// The height is recomputed from the trimmed width to keep the book's aspect ratio. Top and
		// bottom padding are then rescaled against a 592-unit page height, giving a 645x645 page
		// with paddings 17 and 51.
		float nRate_BaseHeight = nBaseHeight / (float) nOriginal_Base;
		nBasePadding_Top = (int) (nBaseOriPadding_Top * nRate_BaseHeight);
		nBasePadding_Bottom = (int) (nBaseOriPadding_Bottom * nRate_BaseHeight);

		m_nPaddingTop_main = nBasePadding_Top;
		m_nPaddingBottom_main = nBasePadding_Bottom;
		m_nPaddingLeftRight_main = nBasePadding_LeftRight;
		m_nMainItemWidth = nBaseHalfWidth;
		m_nMainItemHeight = nBaseHeight;

		// Cover 사이즈
		int nBaseOriPadding_Top_cover = 8;
		int nBaseOriPadding_Bottom_cover = 37;
		int nBaseOriPadding_LeftRight_cover = 22;

		int nBasePadding_Top_cover = (int) (nBaseOriPadding_Top_cover * nAllRatio);
		int nBasePadding_Bottom_cover = (int) (nBaseOriPadding_Bottom_cover * nAllRatio);

		// The cover repeats the page steps with its own base units and half the spacing, and it
		// subtracts side padding twice from one page. In the example: 790 - 53 - 20 = 717, side
		// padding 23, a 671x671 cover, and paddings 8 and 40.
		int nBaseHalfWidth_cover = (int) (((nMainHeight - (nBasePadding_Top_cover + nBasePadding_Bottom_cover)) / (float) curBookInfo
				.getHeight()) * curBookInfo.getWidth())
				- (m_nMainItemSpacing / 2);

		int nBasePadding_LeftRight_cover = (int) ((nBaseHalfWidth_cover / (float) 685) * nBaseOriPadding_LeftRight_cover);

		nBaseHalfWidth_cover = nBaseHalfWidth_cover - (nBasePadding_LeftRight_cover * 2);

		int nBaseHeight_cover = (int) ((nBaseHalfWidth_cover / (float) curBookInfo.getWidth()) * curBookInfo
				.getHeight());

		int nOriginal_Base_cover = 610;

		float nRate_BaseHeight_cover = nBaseHeight_cover / (float) nOriginal_Base_cover;
		nBasePadding_Top_cover = (int) (nBaseOriPadding_Top_cover * nRate_BaseHeight_cover);
		nBasePadding_Bottom_cover = (int) (nBaseOriPadding_Bottom_cover * nRate_BaseHeight_cover);

		m_nPaddingTop_main_cover = nBasePadding_Top_cover;
		m_nPaddingBottom_main_cover = nBasePadding_Bottom_cover;
		m_nPaddingLeftRight_main_cover = nBasePadding_LeftRight_cover;
		m_nMainCoverWidth = nBaseHalfWidth_cover;
		m_nMainCoverHeight = nBaseHeight_cover;

		LinearLayout li_main_frame = (LinearLayout) findViewById(R.id.li_main_frame);
		RelativeLayout.LayoutParams layoutParameter = (RelativeLayout.LayoutParams) li_main_frame.getLayoutParams();
		// The frame spans the longer side and the height left under the bars, with the 1/24
		// padding inside it at top and bottom.
		layoutParameter.width = height;
		layoutParameter.height = width - nTopBarHeight - nPhotoNameHeight - nStatusBarHeight;
		li_main_frame.setLayoutParams(layoutParameter);
		li_main_frame.setPadding(0, nFrameVerticalPadding, 0, nFrameVerticalPadding);
	}

	private void InitView() {
		TextView txtTopTitle = (TextView) findViewById(R.id.txtTopTitle);
		txtTopTitle.setText(getResources().getString(R.string.title_preview));

		TextView txtBtnEdit = (TextView) findViewById(R.id.txtBtnTopLeft);
		txtBtnEdit.setVisibility(View.VISIBLE);
		txtBtnEdit.setText(getResources().getString(R.string.label_edit));
		txtBtnEdit.setOnClickListener(this);

		TextView txtBtnOrderTemp = (TextView) findViewById(R.id.txtBtnTopRight);
		txtBtnOrderTemp.setVisibility(View.VISIBLE);
		txtBtnOrderTemp.setText(R.string.title_order);
		txtBtnOrderTemp.setOnClickListener(this);

		TextView txtBtnMovieDialy = (TextView) findViewById(R.id.txtBtnTopRight1);
		// The movie diary button gets a label and a listener but is left GONE.
		txtBtnMovieDialy.setVisibility(View.GONE);
		txtBtnMovieDialy.setText(R.string.btn_movie_dialy);
		
		txtBtnMovieDialy.setOnClickListener(this);

		TextView tv_albumName = (TextView) findViewById(R.id.tv_albumName);
		tv_albumName.setText(globalStat.getBunhalSelectBookInfo().getAlbumName());
	}

	private void loadAlbum() {
		arrayBook.clear();
		SharedPreferences settings = getSharedPreferences("imory", 0);
		JSONObject jsonObject = null;
		try {
			// Any category other than 200 reads the album list stored under key_album_advance.
			String strKey = "key_album_advance";
			// 카테고리 200: 분할출력 앨범
			if(curBookInfo.getCategory() == 200)
				strKey = "key_album_bunhal";
			// A missing key parses as an empty object, so getJSONArray throws and the catch leaves
			// arrayBook empty, which onCreate then rejects.
			jsonObject = new JSONObject(settings.getString(strKey, "{}"));
			JSONArray albumArray = jsonObject.getJSONArray("Albums");
			// Only the first album whose albumId matches the selected one is loaded; the return
			// below skips the rest.
			for (int i = 0; i < albumArray.length(); i++) {
				JSONObject json = albumArray.getJSONObject(i);
				if (!json.isNull("albumId")) {
					if (json.getLong("albumId") == globalStat.getBunhalSelectBookInfo().getAlbumId()) {

						JSONArray arrBook = (JSONArray) json.get("arrBook");
						for (int j = 0; j < arrBook.length(); j++) {
							AlbumPageItem item = new AlbumPageItem((JSONObject) arrBook.get(j));
							// A page with a null or empty image list adds no paths but is still
							// kept as a page.
							if (item.getPageImageList() != null && item.getPageImageList().size() > 0) {
								for (int k = 0; k < item.getPageImageList().size(); k++) {
									arrImageMovie.add(item.getPageImageList().get(k).m_strLocalPath);
								}
							}

							arrayBook.add(item);
						}
						return;

					}
				}
			}
		} catch (Exception e) {
			// A failure partway through leaves the pages added before it in arrayBook.
			e.printStackTrace();
		}
	}

	private void setAdapter() {
		fancyCoverFlowMain = (FancyCoverFlow) findViewById(R.id.fancyCoverFlowMain);

		// A repeat call only refreshes the existing adapter, which keeps the sizes it captured
		// when it was created.
		if (adapterMain == null) {
			adapterMain = new MainAdapter();
			fancyCoverFlowMain.setAdapter(adapterMain);
			fancyCoverFlowMain.setSpacing(m_nMainItemSpacing);
		} else {
			adapterMain.notifyDataSetChanged();
		}
	}

	/**
	 * Each cover-flow item is one spread of two consecutive pages, with the first and last items
	 * shown as the front and back covers.
	 */
	private class MainAdapter extends FancyCoverFlowAdapter {
		public MainAdapter() {
		}

		private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		/**
		 * A spread is two page widths plus both side paddings; a cover is one page plus both side
		 * paddings. The example gives 1350x713 for a spread and 717x719 for a cover.
		 */
		int width = (m_nMainItemWidth * 2) + (m_nPaddingLeftRight_main * 2);
		int height = m_nMainItemHeight + m_nPaddingTop_main + m_nPaddingBottom_main;

		int width_cover = m_nMainCoverWidth + (m_nPaddingLeftRight_main_cover * 2);
		int height_cover = m_nMainCoverHeight + m_nPaddingTop_main_cover + m_nPaddingBottom_main_cover;

		@Override
		public View getCoverFlowItem(int position, View coverFlowView, ViewGroup parent) {
			MainHolder holder;

			// Sizes and paddings are applied only here, when a view is first inflated; a reused
			// view keeps the layout it was given then.
			if (coverFlowView == null) {
				coverFlowView = mInflater.inflate(R.layout.item_album_bunhal_preview, null);
				if (position == 0 || position == getCount() - 1) {
					coverFlowView.setLayoutParams(new FancyCoverFlow.LayoutParams(width_cover, height_cover));
				} else {
					coverFlowView.setLayoutParams(new FancyCoverFlow.LayoutParams(width, height));
				}

				holder = new MainHolder();

				holder.reFrame = (RelativeLayout) coverFlowView.findViewById(R.id.reFrame);
				holder.liImageFrame = (LinearLayout) coverFlowView.findViewById(R.id.liImageFrame);

				holder.reLeft = (RelativeLayout) coverFlowView.findViewById(R.id.reLeftFrame);
				holder.reRight = (RelativeLayout) coverFlowView.findViewById(R.id.reRightFrame);
				holder.ivLeft = (ImageView) coverFlowView.findViewById(R.id.ivLeft);
				holder.ivRight = (ImageView) coverFlowView.findViewById(R.id.ivRight);

				RelativeLayout.LayoutParams layoutParamFrame = (RelativeLayout.LayoutParams) holder.reFrame.getLayoutParams();
				if (position == 0 || position == getCount() - 1) {
					layoutParamFrame.width = width_cover;
					layoutParamFrame.height = height_cover;
				} else {
					layoutParamFrame.width = width;
					layoutParamFrame.height = height;

				}

				holder.reFrame.setLayoutParams(layoutParamFrame);

				// The front cover shows only its right half: the left frame gets zero width.
				if (position == 0) {
					holder.liImageFrame.setPadding(m_nPaddingLeftRight_main_cover, m_nPaddingTop_main_cover,
							m_nPaddingLeftRight_main_cover, m_nPaddingBottom_main_cover);
					LinearLayout.LayoutParams lpLeft = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					lpLeft.width = 0;
					lpLeft.height = m_nMainCoverHeight;
					holder.reLeft.setLayoutParams(lpLeft);

					LinearLayout.LayoutParams lpRight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					lpRight.width = m_nMainCoverWidth;
					lpRight.height = m_nMainCoverHeight;
					holder.reRight.setLayoutParams(lpRight);
				} else if (position == getCount() - 1) {
					holder.liImageFrame.setPadding(m_nPaddingLeftRight_main_cover, m_nPaddingTop_main_cover,
							m_nPaddingLeftRight_main_cover, m_nPaddingBottom_main_cover);
					LinearLayout.LayoutParams lpLeft = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					lpLeft.width = m_nMainCoverWidth;
					lpLeft.height = m_nMainCoverHeight;
					holder.reLeft.setLayoutParams(lpLeft);

					LinearLayout.LayoutParams lpRight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					lpRight.width = 0;
					lpRight.height = m_nMainCoverHeight;
					holder.reRight.setLayoutParams(lpRight);
				} else {
					holder.liImageFrame.setPadding(m_nPaddingLeftRight_main, m_nPaddingTop_main,
							m_nPaddingLeftRight_main, m_nPaddingBottom_main);
					LinearLayout.LayoutParams lpLeft = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					lpLeft.width = m_nMainItemWidth;
					lpLeft.height = m_nMainItemHeight;
					holder.reLeft.setLayoutParams(lpLeft);

					LinearLayout.LayoutParams lpRight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					lpRight.width = m_nMainItemWidth;
					lpRight.height = m_nMainItemHeight;
					holder.reRight.setLayoutParams(lpRight);
				}

				holder.ivEffect = (ImageView) coverFlowView.findViewById(R.id.ivEffect);

				coverFlowView.setTag(holder);
			} else {
				holder = (MainHolder) coverFlowView.getTag();
			}

			// getCount keeps 2n+1 below pageCount, e.g. spread 2 shows pages 4 and 5.
			AlbumPageItem leftItem = arrayBook.get(position * 2);
			AlbumPageItem rightItem = arrayBook.get(position * 2 + 1);

			if (leftItem.getPageType() != 5) {
				imageLoader.displayImage("file://" + leftItem.getPageImgMPath(), holder.ivLeft, options, null);
			} else {
				imageLoader.displayImage("file://" + leftItem.getImgBackPath(), holder.ivLeft, options, null);
			}
			imageLoader.displayImage("file://" + rightItem.getPageImgMPath(), holder.ivRight, options, null);

			// Both covers share the small cover shadow; inner spreads use the page shadow.
			if (position == 0) {
				holder.ivEffect.setBackgroundResource(R.drawable.bg_cover_shadow_small);
			} else if (position == getCount() - 1) {
				holder.ivEffect.setBackgroundResource(R.drawable.bg_cover_shadow_small);
			} else {
				holder.ivEffect.setBackgroundResource(R.drawable.bg_page_shadow);
			}

			return coverFlowView;
		}

		@Override
		public int getCount() {
			return (pageCount / 2);

		}

		@Override
		public Object getItem(int i) {
			// Items are identified only by position; the adapter reads pages straight from
			// arrayBook.
			return String.valueOf(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

	}

	/**
	 * Cached in the item view's tag so a reused view skips the findViewById lookups.
	 */
	class MainHolder {
		RelativeLayout reFrame;
		LinearLayout liImageFrame;
		RelativeLayout reLeft;
		RelativeLayout reRight;
		ImageView ivLeft;
		ImageView ivRight;
		ImageView ivEffect;
	}
	
	/**
	 * Scans pages in order and returns the spread index of the first page with a slot lacking an
	 * image, or -1 when every slot is filled. For example, an empty slot on page 5 gives spread 2.
	 */
	private int getCheckEmptyImage() {
		for (int i = 0; i < arrayBook.size(); i++) {
			AlbumPageItem pageItem = arrayBook.get(i);

			for (int j = 0; j < pageItem.getPageImageList().size(); j++)
				if(!pageItem.getPageImageList().get(j).haveImage())
			{
				// 두 페이지가 한 화면이므로 화면 인덱스를 돌려준다
				return i / 2;
			}
		}
		
		return -1;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		System.gc();
		// Images were cached in memory only, so clearing the memory cache releases what this
		// screen loaded.
		imageLoader.clearMemoryCache();
	}

	private void goBack() {
		finish();
	}

	private void showOrderDlg() {
		// Slot 2 holds the user's "don't show again" choice for the order notice; when it is set,
		// upload starts at once. Otherwise the notice text depends on whether Wi-Fi is connected,
		// and the last AlertDlg flag differs between the two cases.
		if (Utils.isNoMoreShow(this, 2)) {
			goToUpload();
		} else {
			AlertDlg dialog = null;
			if (Utils.isConnectedOnWifi(this))
				dialog = new AlertDlg(this, R.string.lbl_photobook_order, R.string.notice_photobook_wifi_yes, R.string.btn_verify,
						R.string.btn_cancel, true, false);
			else
				dialog = new AlertDlg(this, R.string.lbl_photobook_order, R.string.notice_photobook_wifi_no, R.string.btn_verify,
						R.string.btn_cancel, true, true);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					AlertDlg alertDlg = (AlertDlg) dialog;
					// The choice is saved on every dismissal, confirmed or not, and upload starts
					// only on a positive result.
					Utils.setNoMoreShow(AlbumBunHalPreviewActivity.this, 2,
							alertDlg.m_bNoMoreShow);
					if (alertDlg.m_bResult)
						goToUpload();
				}
			});
			dialog.show();
		}
	}

	private void goToUpload() {
		Intent intent = new Intent(this, AlbumBunHalUploadProgressActivity.class);
		// Forwards every extra this activity was started with and adds the book's size and cover.
		// finish keeps the preview from remaining underneath the upload screen.
		intent.putExtras(getIntent());
		intent.putExtra("key_size_id", curBookInfo.getSize());
		intent.putExtra("key_cover_name", curBookInfo.getCover());
		startActivity(intent);
		finish();

	}

	/**
	 * Opens the editor at the given spread index, marked as coming from the manage screen, and
	 * finishes the preview. Back, the edit button and the empty-page prompt all use it.
	 */
	private void goEdit(int selectedItemPos) {
		Intent intent;
		intent = new Intent(this, AlbumBunHalEditActivity.class);
		intent.putExtra("key_which_type", TYPE_FROM_MANAGEACTIVITY);
		intent.putExtra("key_sel_index", selectedItemPos);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtBtnTopLeft: // 편집
			goEdit(fancyCoverFlowMain.getSelectedItemPosition());
			break;

		case R.id.txtBtnTopRight: // 주문
			// Ordering is held back while any slot is empty: the dialog offers to open the editor
			// at the first such spread, and cancelling just leaves the preview open.
			final int m_nEmptyPage = getCheckEmptyImage();
			if(m_nEmptyPage > -1)
			{
				AlertDlg dialog = new AlertDlg(AlbumBunHalPreviewActivity.this, R.string.lbl_photobook_edit, R.string.notice_photobook_have_empty_page, R.string.btn_verify, R.string.btn_cancel,
						false);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						AlertDlg alertDlg = (AlertDlg) dialog;
						if (alertDlg.m_bResult){
							// 사진이 추가되지 않은 페이지가 있는 상태에서 '편집하기' 버튼을 클릭시
							goEdit(m_nEmptyPage);
						}
					}
				});
				dialog.show();
				
				// Leaving here skips showOrderDlg, so an empty page never reaches the order
				// notice.
				break;
			}
			
			showOrderDlg();
			break;

		case R.id.txtBtnTopRight1: // 무비다이어리
			// When the package is installed, its movie diary action is launched with all collected
			// photo paths, and launch errors are ignored. Otherwise the user is asked to install
			// it.
			if (Utils.isInstalledApplication(this, "com.lguplus.pluscamera")) {
				try {
					Intent moViewIntent = new Intent("com.lguplus.pluscamera.moviediary");
					moViewIntent.putExtra("photodata", arrImageMovie); 
					startActivity(moViewIntent);
				} catch (Exception e) {

				}

			} else {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
				builder.setMessage("U+Camera앱을 설치 하시겠습니까?").setCancelable(false)
						.setPositiveButton("네", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								try {
									// Tries the store app's market scheme first and falls back to
									// the web store page when no activity handles it.
									startActivity(new Intent(Intent.ACTION_VIEW, Uri
											.parse("market://details?id=com.lguplus.pluscamera")));
								} catch (ActivityNotFoundException anfe) {
									startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("http://play.google.com/store/apps/details?id=com.lguplus.pluscamera")));
								}
							}
						}).setNegativeButton("아니요", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}

			break;

		}

	}

}

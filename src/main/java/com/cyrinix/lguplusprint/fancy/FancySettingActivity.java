/*
 * Shows the setup screen for one fancy goods product, chosen by the "key_pidx" intent extra.
 * onCreate binds the views first, then TaskLoadTemplates posts the product id to the detail URL,
 * parses the JSON reply into a FancyInfo and hands it to the activity on the UI thread.
 * showGridView and drawInfo then fill in the main product image, the horizontal thumbnail strip,
 * the option spinner, the photo count and the price. The selected thumbnail is held in two places,
 * selectPrdPos and the selected flag on each PrdImgInfo, and a thumbnail click updates both and
 * redraws. Images prefer a non-empty local file named from the URL's hash, and after each network
 * load a TaskImageSave writes a copy to disk.
 */
package com.cyrinix.lguplusprint.fancy;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.contents.FolderGalleryWithUboxActivity;
import com.cyrinix.lguplusprint.fancy.model.FancyInfo;
import com.cyrinix.lguplusprint.fancy.model.FancyInfo.DetailInfo;
import com.cyrinix.lguplusprint.fancy.model.FancyInfo.OptionInfo;
import com.cyrinix.lguplusprint.fancy.model.FancyInfo.PageInfo;
import com.cyrinix.lguplusprint.fancy.model.FancyInfo.PageInfo.PagePrdImgInfo;
import com.cyrinix.lguplusprint.fancy.model.FancyInfo.PrdImgInfo;
import com.cyrinix.lguplusprint.ui.ClickEffectImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity whose state is shared by its inner tasks and adapter: m_fancyInfo, selectPrdPos and
 * photocnt are written by the load task or by clicks, and read by drawing code and the button
 * handlers.
 */
public class FancySettingActivity extends BaseActivity implements OnClickListener {
	GlobalStat globalStat;

	/**
	 * One image loader shared by the main product image and every thumbnail; onDestroy clears its
	 * memory cache.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	ClickEffectImageView imgPrd;

	DisplayImageOptions options;

	HListView listThumbnail;
	/**
	 * Created lazily by showGridView, only after m_fancyInfo is set, because getCount reads
	 * m_fancyInfo directly.
	 */
	ThumbnailAdapter m_thumbnailAdapter = null;

	Spinner optionSpinner;
	ArrayAdapter<String> m_OptionAdapter;
	/**
	 * Backing list of m_OptionAdapter; drawInfo clears and refills this same object, so it must
	 * not be replaced by a new list or the spinner would stop seeing updates.
	 */
	List<String> m_optionList = new ArrayList<String>();

	/**
	 * Stays null until a load succeeds; drawInfo returns early while it is null, and the detail
	 * button checks it before use.
	 */
	FancyInfo m_fancyInfo = null;
	/**
	 * Total photo slots over all pages, recomputed by drawInfo and sent to the gallery as
	 * "key_count".
	 */
	int photocnt = 0;
	int m_nPidx;
	int m_nTidx;
	int m_category;
	int m_nFromWhere;

	/**
	 * Index into the product image list that drawInfo shows as the main image; starts at 0, is
	 * changed only by a thumbnail click and must stay below the list size.
	 */
	int selectPrdPos = 0;

	/**
	 * Side length in pixels of each square thumbnail cell, set in onCreate.
	 */
	int m_nItemWidth;

	/**
	 * Request code used when the design button opens FancyDetailActivity; onActivityResult matches
	 * on it.
	 */
	public final int REQ_CHANGE_FANCY_TEMPLETE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fancy_setting);
		SMLog.e("DEBUG", "FancySettingActivity");

		globalStat = (GlobalStat) getApplication();
		// A missing pidx extra reads as -1 and is caught by the check below.
		m_nPidx = getIntent().getIntExtra("key_pidx", -1);
		m_nTidx = getIntent().getIntExtra("key_tidx", 0);
		m_category = getIntent().getIntExtra("key_category", -1);
		m_nFromWhere = getIntent().getIntExtra("key_from_where", -1);
		// Any negative pidx ends the activity before the view is built or a load starts; the
		// return stops the rest of onCreate.
		if (m_nPidx < 0) {
			Toast.makeText(FancySettingActivity.this, "잘못된 팬시 상품입니다.", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// Failed loads show the default picture, and results are kept in both the memory and disc
		// caches.
		options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.img_default_pic).cacheInMemory(true).cacheOnDisc(true)
				.build();
		// Integer division of the screen width by the column count, e.g. 1080 px over 4 columns
		// gives 270 px cells, with the remainder dropped.
		m_nItemWidth = Utils.getScreenWidth(FancySettingActivity.this) / FancySettingActivity.this.getResources().getInteger(R.integer.fancy_thumbnail_col_count);

		// intialize
		initView();
		// initView has to run first because onPostExecute draws into the views and adapters it
		// sets up.
		new TaskLoadTemplates().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		setGoogleAnalytics("팬시 굿즈 설정");
	}

	/**
	 * Binds the top bar, the three buttons and the main image, and attaches the spinner to the
	 * option list, which is still empty at this point.
	 */
	private void initView() {
		// app bar;
		final TextView txtViewTitle = (TextView) findViewById(R.id.txtTopTitle);
		txtViewTitle.setSelected(true);
		txtViewTitle.setText(getString(R.string.title_fancy_setting));

		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(this);

		findViewById(R.id.btnMake).setOnClickListener(this);
		findViewById(R.id.btnDesign).setOnClickListener(this);
		findViewById(R.id.btnDetail).setOnClickListener(this);

		imgPrd = (ClickEffectImageView) findViewById(R.id.imgPrd);

		listThumbnail = (HListView) findViewById(R.id.listThumbnail);

		optionSpinner = (Spinner) findViewById(R.id.spinnersize);
		m_OptionAdapter = new ArrayAdapter<String>((Context) this, R.layout.album_spinner_item, m_optionList);
		m_OptionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		optionSpinner.setAdapter(m_OptionAdapter);
		// A spinner position maps to the same index in the option info list, which holds because
		// drawInfo builds m_optionList from that list in the same order.
		optionSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				SMLog.e("DEBUG", String.format("optionSpinner.onItemSelected:position:%s", position));
				m_fancyInfo.setSelectOption(m_fancyInfo.getOptionInfo_list().get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				SMLog.e("DEBUG", "optionSpinner.onNothingSelected");
			}
		});
	}

	/**
	 * Redraws everything that depends on m_fancyInfo and selectPrdPos; it is called after a load,
	 * after a thumbnail click and after a design result.
	 */
	private void drawInfo() {

		if (m_fancyInfo == null)
			return;

		// The option row is shown only when optgb equals "Y", ignoring case; the parser defaults a
		// missing optgb to "Y".
		findViewById(R.id.lvOption).setVisibility(m_fancyInfo.getOptgb().equalsIgnoreCase("Y") ? View.VISIBLE : View.GONE);

		// Cleared before refilling so repeated redraws do not duplicate labels.
		m_optionList.clear();
		for (FancyInfo.OptionInfo optionInfo : m_fancyInfo.getOptionInfo_list()) {
			m_optionList.add(optionInfo.getOpt());
		}

		// Reset and then summed, e.g. pages with 2 and 3 slots give 5.
		photocnt = 0;
		for (FancyInfo.PageInfo pageInfo : m_fancyInfo.getPageInfo_list()) {
			photocnt += pageInfo.getPageLocCnt();
		}

		// With no product images, the main image is left as it is, and the get below cannot run on
		// an empty list.
		if (m_fancyInfo.getPrdImgInfo_list().size() > 0) // 소품데이터가 1개이상인경우
		{
			final PrdImgInfo select = m_fancyInfo.getPrdImgInfo_list().get(selectPrdPos);
			// The thumbnail adapter reads this flag to decide which cell gets the red border.
			select.setSelected(true);
			// The path comes from the hashCode of the image URL string, the same scheme the
			// thumbnail adapter uses, so both read the same cached file.
			String strCachedImgPath = UtilsMe.getFancyThumbImgPath((select.getImg().hashCode()));
			File f = new File(strCachedImgPath);
			// A cached file counts only if it exists and is non-empty; a zero-length file falls
			// back to the remote URL.
			boolean bCacheExists = f != null && f.exists() && f.length() > 0;
			// 다운로드 해놓은 이미지를 썸네일로 설정한다.
			String strImgUrl = bCacheExists ? strCachedImgPath : select.getImg();
			imageLoader.displayImage(strImgUrl, imgPrd, options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					SMLog.e("DEBUG", String.format("ImageLoadingListener.onLoadingStarted.imageUri:%s", imageUri));
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					SMLog.e("DEBUG", String.format("ImageLoadingListener.onLoadingFailed.imageUri:%s", imageUri));
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					SMLog.e("DEBUG", String.format("ImageLoadingListener.onLoadingComplete.imageUri:%s", imageUri));
					// 이미지를 다 다운로드 했다면 캐쉬폴더를 생성해서 저장시키자.
					if (imageUri.startsWith("http://") || imageUri.startsWith("https://")) {
						// 썸네일을 다른 이름으로 저장한다.
						String strLocalTargetPath = UtilsMe.getDesignBookImgLocalPath(imageUri.hashCode() + "");
						// Only loads from an http or https address start a save, so a display from
						// the local cached path never writes again; the target name is the URI's
						// hashCode as decimal text.
						File f = new File(strLocalTargetPath);
						boolean bImageSaveExists = f != null && f.exists() && f.length() > 0;
						// 만일 폴더안에 이미지가 이미 있는 경우에는 다운로드를 다시하지 않는다.
						if (!bImageSaveExists) {
							final TaskImageSave taskImageSave = new TaskImageSave(imageUri, strLocalTargetPath);
							taskImageSave.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					}
					// The progress bar is taken from the view's tag; the null check covers a view
					// that carries no tag.
					ProgressBar progressBar = (ProgressBar) view.getTag();
					if (progressBar != null)
						progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					SMLog.e("DEBUG", String.format("ImageLoadingListener.onLoadingCancelled.imageUri:%s", imageUri));
				}
			});
		}

		((TextView) findViewById(R.id.tvTempleteName)).setText(m_fancyInfo.getPrdname());
		((TextView) findViewById(R.id.tvPhotoCnt)).setText(String.format("사진 %s개", commaFormatter.format(photocnt)));
		((TextView) findViewById(R.id.tvPrice)).setText(String.format("%s원", commaFormatter.format(m_fancyInfo.getPrice())));
		// Notified after m_optionList is refilled so the spinner shows the new labels.
		m_OptionAdapter.notifyDataSetChanged();
	}

	/**
	 * Groups thousands with commas and no decimals, e.g. 12500 becomes "12,500" and 0 stays "0".
	 */
	DecimalFormat commaFormatter = new DecimalFormat("#,##0");

	/**
	 * Draws the product info, then creates the thumbnail adapter on the first call only; later
	 * calls just notify it.
	 */
	private void showGridView() {
		SMLog.e("DEBUG", String.format("showGridView"));
		drawInfo();

		if (m_thumbnailAdapter == null) {
			m_thumbnailAdapter = new ThumbnailAdapter();
			listThumbnail.setAdapter(m_thumbnailAdapter);
		}

		m_thumbnailAdapter.notifyDataSetChanged();
	}

	/**
	 * Loads the product detail: onPreExecute shows a dialog and builds the form parameters on the
	 * UI thread, doInBackground posts and parses into its own fancyInfo, and onPostExecute
	 * publishes that object to the activity on the UI thread.
	 */
	private class TaskLoadTemplates extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		String m_strRep;
		List<NameValuePair> m_paramList;
		boolean m_bIsFailed = false;
		FancyInfo fancyInfo;
		GlobalStat globalStat = (GlobalStat) getApplication();

		public TaskLoadTemplates() {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = new ProgressDialog(FancySettingActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("상품정보를 읽어오는 중입니다. 잠시만 기다려 주세요…");
			// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
			// dismisses it.
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("pidx", String.valueOf(m_nPidx)));
			// If one of these calls throws, the parameters after it are skipped, but the request
			// is still sent with those already added.
			try {
				m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(FancySettingActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(FancySettingActivity.this))));
				m_paramList.add(new BasicNameValuePair("PrivateKey", ((GlobalStat) getApplication()).getSessionKey()));
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}
			// Reset before each run so a new run does not keep an earlier failure.
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The reply must be a JSON object with a "paramset" object inside; anything else
				// throws and is caught below as a failure.
				m_strRep = Utils.postHttpSSL_euckr(FancySettingActivity.this, GlobalConst.URL_FANCY_DETAIL, m_paramList);
				JSONObject jsonParam = new JSONObject(m_strRep).getJSONObject("paramset");
				// A reply whose rt is not "success" throws nothing, so it is flagged as failed in
				// the else branch and fancyInfo is never assigned to the activity.
				if (jsonParam.getString("rt").equals("success")) {
					fancyInfo = new FancyInfo(m_nPidx);
					JSONObject jsonObj;

					fancyInfo.setPrdname(jsonParam.optString("prdname", ""));
					// Integer.valueOf throws NumberFormatException on a non-numeric string, which
					// fails the whole load; a missing key gives "0".
					fancyInfo.setPrice(Integer.valueOf(jsonParam.optString("price", "0")));
					fancyInfo.setPrdimgcnt(Integer.valueOf(jsonParam.optString("prdimgcnt", "0")));
					fancyInfo.setOptcnt(jsonParam.optString("optcnt", "0"));// 옵션수
					fancyInfo.setOptgb(jsonParam.optString("optgb", "Y"));// 옵션 사용유무
					fancyInfo.setOptname(jsonParam.optString("optname", ""));// 옵션명
					fancyInfo.setPrddetailimg(jsonParam.optString("prddetailimg", ""));// 상품상세
					fancyInfo.setMinresolution(jsonParam.optString("minresolution", "")); // 최소해상도
					fancyInfo.setEditor(jsonParam.optString("editor", "V"));
					fancyInfo.clearPrdImgInfo();

					// getJSONArray throws when the key is missing, unlike the optString calls, so
					// a reply without this array fails the whole load; the same holds for
					// pageinfo, optinfo, detailinfo and each page's prdimginfo.
					JSONArray jsonArrPrdImgInfo = jsonParam.getJSONArray("prdimginfo");// 소품정보
					for (int i = 0; i < jsonArrPrdImgInfo.length(); ++i) {
						jsonObj = jsonArrPrdImgInfo.getJSONObject(i);
						PrdImgInfo prdImgInfo = new PrdImgInfo();
						prdImgInfo.setIdx(jsonObj.optString("idx", "-1"));
						prdImgInfo.setImg(jsonObj.optString("img", ""));
						fancyInfo.addPrdImgInfo(prdImgInfo);
					}
					fancyInfo.clearPageInfo();
					JSONArray jsonArrPageInfo = jsonParam.getJSONArray("pageinfo");// 페이지 정보
					for (int i = 0; i < jsonArrPageInfo.length(); ++i) {
						jsonObj = jsonArrPageInfo.getJSONObject(i);
						PageInfo pageInfo = new PageInfo();
						pageInfo.setIdx(jsonObj.optString("idx", "-1")); // 페이지 인덱스
						pageInfo.setPageImg(jsonObj.optString("pageimg", "")); // 페이지
																				// 이미지
						pageInfo.setPageLocCnt(Integer.valueOf(jsonObj.optString("pageloccnt", "0"))); // 페이지별로
																										// 소품이미지가
																										// 붙여져야하는
																										// 갯수
						pageInfo.clearPagePrdImgInfo();

						// Each page carries its own list of image slots; each PagePrdImgInfo is
						// built with its page index i and slot index k.
						JSONArray jsonArrPagePrdImgInfo = jsonObj.getJSONArray("prdimginfo");
						SMLog.e("DEBUG", String.format("jsonArrPagePrdImgInfo:%S", jsonArrPagePrdImgInfo.toString()));
						for (int k = 0; k < jsonArrPagePrdImgInfo.length(); ++k) {
							final JSONObject jsonPagePrdImgInfo = jsonArrPagePrdImgInfo.getJSONObject(k);
							SMLog.e("DEBUG", String.format("jsonPagePrdImgInfo:%S", jsonPagePrdImgInfo.toString()));
							PagePrdImgInfo pagePrdImgInfo = new PagePrdImgInfo(i, k);
							// Slot position and size come from the uppercase keys X, Y, W and H,
							// each 0 when absent.
							pagePrdImgInfo.setX(Integer.valueOf(jsonPagePrdImgInfo.optString("X", "0")));
							pagePrdImgInfo.setY(Integer.valueOf(jsonPagePrdImgInfo.optString("Y", "0")));
							pagePrdImgInfo.setW(Integer.valueOf(jsonPagePrdImgInfo.optString("W", "0")));
							pagePrdImgInfo.setH(Integer.valueOf(jsonPagePrdImgInfo.optString("H", "0")));
							pageInfo.addPagePrdImgInfo(pagePrdImgInfo);
						}
						fancyInfo.addPageInfo(pageInfo);
					}

					fancyInfo.clearOptionInfo();
					JSONArray jsonArrOptionInfo = jsonParam.getJSONArray("optinfo");// 옵션정보
					for (int i = 0; i < jsonArrOptionInfo.length(); ++i) {
						jsonObj = jsonArrOptionInfo.getJSONObject(i);
						OptionInfo optionInfo = new OptionInfo();
						optionInfo.setIdx(jsonObj.optString("idx", "-1"));
						optionInfo.setOpt(jsonObj.optString("opt", ""));// 옵션명
						optionInfo.setOptimg(jsonObj.optString("optimg", ""));// 옵션
																				// 썸네일
						optionInfo.setLeft(jsonObj.optString("left", "0"));
						optionInfo.setTop(jsonObj.optString("top", "0"));
						optionInfo.setWidth(jsonObj.optString("width", "0"));
						optionInfo.setHeight(jsonObj.optString("height", "0"));
						optionInfo.setOptimg1(jsonObj.optString("optimg1", ""));
						optionInfo.setLeft1(jsonObj.optString("left1", "0"));
						optionInfo.setTop1(jsonObj.optString("top1", "0"));
						optionInfo.setWidth1(jsonObj.optString("width1", "0"));
						optionInfo.setHeight1(jsonObj.optString("height1", "0"));
						optionInfo.setCutyn(jsonObj.optString("cutyn", "N"));
						fancyInfo.addOptionInfo(optionInfo);
					}
					fancyInfo.setDetailcnt(jsonParam.optString("detailcnt", "0"));
					fancyInfo.clearDetailInfo();
					JSONArray jsonArrDetailInfo = jsonParam.getJSONArray("detailinfo");
					for (int i = 0; i < jsonArrDetailInfo.length(); ++i) {
						jsonObj = jsonArrDetailInfo.getJSONObject(i);
						DetailInfo detailInfo = new DetailInfo();
						detailInfo.setTitle(jsonObj.optString("title", ""));
						detailInfo.setContent(jsonObj.optString("content", ""));
						fancyInfo.addDetailInfo(detailInfo);
					}
				} else {
					m_bIsFailed = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
				SMLog.e("DEBUG", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;

			// On failure only a toast appears; m_fancyInfo stays as it was, so with no earlier
			// load the detail button reports that there is no product info.
			if (m_bIsFailed) {
				Toast.makeText(FancySettingActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}

			try {
				// Assigned on the UI thread before showGridView, which reads the field.
				m_fancyInfo = fancyInfo;
				showGridView();
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
				e.printStackTrace();
				Toast.makeText(FancySettingActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				return;
			}
		}
	}

	/**
	 * Gives one square cell per product image, reading m_fancyInfo directly, so it must only exist
	 * once a load has succeeded.
	 */
	private class ThumbnailAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ThumbnailAdapter() {
			mInflater = (LayoutInflater) FancySettingActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return m_fancyInfo.getPrdImgInfo_list().size();
		}

		@Override
		public PrdImgInfo getItem(int position) {
			return m_fancyInfo.getPrdImgInfo_list().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new cell is inflated and keeps its holder in its tag, while a recycled cell reuses
			// the holder it already has.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_fancy_thumbnail_select, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			else {

				holder = (ViewHolder) convertView.getTag();
			}
			// Sizes are set on every call, so a recycled cell always matches the computed cell
			// width.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.layoutItem.getLayoutParams();
			layoutParams.width = m_nItemWidth;
			layoutParams.height = m_nItemWidth;
			holder.layoutItem.setLayoutParams(layoutParams);

			holder.layoutItem.setBackgroundResource(R.color.transparent);

			layoutParams = (RelativeLayout.LayoutParams) holder.lvMask.getLayoutParams();
			holder.lvMask.setLayoutParams(layoutParams);

			LayoutParams layoutParamsSelect = holder.imgSelect.getLayoutParams();
			layoutParamsSelect.width = m_nItemWidth;
			layoutParamsSelect.height = m_nItemWidth;
			holder.imgSelect.setLayoutParams(layoutParamsSelect);

			LayoutParams layoutParamsImg = holder.imgTemplate.getLayoutParams();
			// The image is inset 3 dp on each side, e.g. a 270 px cell at a density of 3 gives 270
			// - 9 * 2 = 252 px.
			layoutParamsImg.width = m_nItemWidth - Utils.convertDipToPixels(FancySettingActivity.this, 3) * 2;
			layoutParamsImg.height = m_nItemWidth - Utils.convertDipToPixels(FancySettingActivity.this, 3) * 2;
			holder.imgTemplate.setLayoutParams(layoutParamsImg);

			LayoutParams tvMaskLoadingParams = holder.tvMaskLoading.getLayoutParams();
			holder.tvMaskLoading.setLayoutParams(tvMaskLoadingParams);

			final RelativeLayout lvMask = holder.lvMask;
			final PrdImgInfo prdImgInfo = getItem(position);
			final ProgressBar progLoading = holder.progLoading;
			// Uses the same hash-named cache check as drawInfo, so a thumbnail and the main image
			// share one cached file.
			String strCachedImgPath = UtilsMe.getFancyThumbImgPath((prdImgInfo.getImg().hashCode()));
			File f = new File(strCachedImgPath);
			boolean bCacheExists = f != null && f.exists() && f.length() > 0;
			// 다운로드 해놓은 이미지를 썸네일로 설정한다.
			String strImgUrl = bCacheExists ? strCachedImgPath : prdImgInfo.getImg();
			imageLoader.displayImage(strImgUrl, holder.imgTemplate, options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					SMLog.e("DEBUG", String.format("ImageLoadingListener.onLoadingStarted.imageUri:%s", imageUri));
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					SMLog.e("DEBUG", String.format("ImageLoadingListener.onLoadingFailed.imageUri:%s", imageUri));
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					SMLog.e("DEBUG", String.format("ImageLoadingListener.onLoadingComplete.imageUri:%s", imageUri));
					// 이미지를 다 다운로드 했다면 캐쉬폴더를 생성해서 저장시키자.
					if (imageUri.startsWith("http://") || imageUri.startsWith("https://")) {
						// 썸네일을 다른 이름으로 저장한다.
						String strLocalTargetPath = UtilsMe.getDesignBookImgLocalPath(imageUri.hashCode() + "");
						File f = new File(strLocalTargetPath);
						boolean bImageSaveExists = f != null && f.exists() && f.length() > 0;
						// 만일 폴더안에 이미지가 이미 있는 경우에는 다운로드를 다시하지 않는다.
						if (!bImageSaveExists) {
							final TaskImageSave taskImageSave = new TaskImageSave(imageUri, strLocalTargetPath);
							taskImageSave.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}

					}
					// The mask and spinner are hidden only on a complete load; a failed or
					// cancelled load leaves them visible.
					if (lvMask != null)
						lvMask.setVisibility(View.GONE);
					if (progLoading != null)
						progLoading.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					SMLog.e("DEBUG", String.format("ImageLoadingListener.onLoadingCancelled.imageUri:%s", imageUri));
				}
			});

			// The else branch clears the border, because a recycled cell may still show the border
			// from an earlier position.
			if (prdImgInfo.isSelected()) {
				holder.imgSelect.setImageResource(R.drawable.border_red);
			}
			else {
				holder.imgSelect.setImageBitmap(null);
			}
			// Captures the final position, so each click marks exactly this index as selected.
			holder.imgTemplate.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 나머지 아이템에 대해서는 선택정보를 초기화 해준다.
					for (int i = 0; i < m_fancyInfo.getPrdImgInfo_list().size(); i++) {
						m_fancyInfo.getPrdImgInfo_list().get(i).setSelected(i == position);
					}
					getItem(position).setSelected(true);
					// Updated so the drawInfo call below shows this product image as the main
					// image.
					selectPrdPos = position;
					drawInfo();
					// Redraws every cell so the border moves from the old selection to the new
					// one.
					m_thumbnailAdapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		/**
		 * Holds the cell's child views so recycled cells can skip repeated findViewById calls.
		 */
		private class ViewHolder {
			ClickEffectImageView imgTemplate;
			ImageView imgSelect;
			RelativeLayout layoutItem;
			TextView txtName;
			ProgressBar progLoading;
			RelativeLayout lvMask;
			TextView tvMaskLoading;

			public ViewHolder(View v) {
				this.imgTemplate = (ClickEffectImageView) v.findViewById(R.id.imgTemplate);
				this.imgSelect = (ImageView) v.findViewById(R.id.imgSelect);
				this.layoutItem = (RelativeLayout) v.findViewById(R.id.layoutItem);
				this.txtName = (TextView) v.findViewById(R.id.txtName);
				this.progLoading = (ProgressBar) v.findViewById(R.id.progLoading);
				// The image view's tag carries its own progress bar, while the cell's tag carries
				// this holder.
				this.imgTemplate.setTag(this.progLoading);
				this.lvMask = (RelativeLayout) v.findViewById(R.id.lvMask);
				this.tvMaskLoading = (TextView) v.findViewById(R.id.tvMaskLoading);
			}
		}
	}

	/**
	 * Clears only the loader's memory cache; an error there is printed and does not stop the
	 * destroy.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			imageLoader.clearMemoryCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Downloads one image URI to a local file on the thread pool; the activity starts one of these
	 * per network image load that has no saved file yet.
	 */
	private class TaskImageSave extends AsyncTask<Void, Void, Void> {
		private String imageUri = "";
		private String strLocalPath = "";
		private boolean bDownload = false;

		public TaskImageSave(String imageUri, String strLocalPath) {
			SMLog.e("DEBUG", String.format("FancyTemplateSelectActivity.TaskImageSave"));
			this.imageUri = imageUri;
			this.strLocalPath = strLocalPath;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected Void doInBackground(Void... params) {
			SMLog.e("DEBUG", String.format("FancyTemplateSelectActivity.imageLoadingListener.mDownloadHandler.imageUri:%s hashCode:%s", imageUri, imageUri.hashCode()));

			// 사진 다운로드하기..
			bDownload = Utils.downloadImage_with_Get(imageUri, strLocalPath);

			return null;
		}

	}

	/**
	 * Handles only RESULT_OK for the design request code: it reads the four ids back from the
	 * returned intent, using the same defaults as onCreate, then calls drawInfo to redraw from the
	 * FancyInfo already loaded; the new ids are used by later button intents.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is switched first, so any result other than RESULT_OK is ignored for
		// every request.
		switch (resultCode) {
			case RESULT_OK:
				switch (requestCode) {
					case REQ_CHANGE_FANCY_TEMPLETE:
						SMLog.e("DEBUG", String.format("템플릿 변경"));
						m_nPidx = data.getIntExtra("key_pidx", -1);
						m_nTidx = data.getIntExtra("key_tidx", 0);
						m_category = data.getIntExtra("key_category", -1);
						m_nFromWhere = data.getIntExtra("key_from_where", -1);
						drawInfo();
						break;
				}
				break;
		}
	};

	/**
	 * Sends each click to its action by view id; the three buttons and the back button share this
	 * one listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgBtnBack:
				onBackPressed();
				break;
			case R.id.btnMake:
				try {
					Intent intentGallery = new Intent(FancySettingActivity.this, FolderGalleryWithUboxActivity.class);
					// Sends the total photo slot count together with the loaded FancyInfo, which
					// is passed as it is and is null if no load has succeeded.
					intentGallery.putExtra("key_count", photocnt);
					intentGallery.putExtra("key_pidx", m_nPidx);
					intentGallery.putExtra("key_tidx", m_nTidx);
					intentGallery.putExtra("key_category", m_category);
					intentGallery.putExtra("key_from_where", m_nFromWhere);
					intentGallery.putExtra("key_obj", m_fancyInfo);
					intentGallery.putExtra("limit_type", 2);
					overridePendingTransition(0, 0);
					startActivity(intentGallery);
				} catch (Exception e) {
					SMLog.e("DEBUG", e);
				}
				break;
			case R.id.btnDesign:
				Intent designIntent = new Intent(FancySettingActivity.this, FancyDetailActivity.class);
				designIntent.putExtra("key_pidx", m_nPidx);
				designIntent.putExtra("key_tidx", m_nTidx);
				designIntent.putExtra("key_category", m_category);
				designIntent.putExtra("key_from_where", m_nFromWhere);
				// Falls back to an empty image URL, so the design button still opens its screen
				// before a load finishes.
				designIntent.putExtra("key_image_url", m_fancyInfo == null ? "" : m_fancyInfo.getPrddetailimg());
				overridePendingTransition(0, 0);
				startActivityForResult(designIntent, REQ_CHANGE_FANCY_TEMPLETE);
				break;
			case R.id.btnDetail:
				// The detail screen needs the detail image URL, so it opens only after a
				// successful load.
				if (m_fancyInfo == null) {
					Toast.makeText(FancySettingActivity.this, "상품 정보가 없습니다.", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(FancySettingActivity.this, FancyDetailActivity.class);
				intent.putExtra("key_pidx", m_nPidx);
				intent.putExtra("key_tidx", m_nTidx);
				intent.putExtra("key_category", m_category);
				intent.putExtra("key_from_where", m_nFromWhere);
				intent.putExtra("key_image_url", m_fancyInfo.getPrddetailimg());
				overridePendingTransition(0, 0);
				startActivity(intent);
				break;
		}
	}
}

/*
 * Shows a grid of photobook templates, either simple (type 100, the default) or design (type 200),
 * lets the user pick one, and then opens the matching size-setting screen. onCreate reuses the
 * template list already held in GlobalStat when today's update flag is set. Otherwise it runs
 * TaskLoadTemplates, which fetches the list from the server, swaps in local image paths where
 * cached files exist, stores it in GlobalStat and fills the grid. While the grid draws, each
 * remote thumbnail is saved to a local file named after the URL's hashCode, so later loads find
 * it. The Next button runs TaskLoadTemplateImage, which rewrites the chosen template's image
 * fields to local files before starting the next activity and finishing this one.
 */
package com.cyrinix.lguplusprint.album;

import com.cyrinix.lguplusprint.GlobalConst;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.google.gson.Gson;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.ui.ClickEffectImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is the click listener for both the back button and the top-right Next button, and
 * onClick tells them apart by view id.
 */
public class AlbumTemplateSelectActivity extends BaseActivity implements
		OnClickListener {

	ProgressDialog m_dlgWait = null;
	/**
	 * Read from the "key_album_template_idx" extra with a default of -1; nothing else in this
	 * class reads it.
	 */
	int m_nOldTemplateIdx = -1;

	/**
	 * 100 selects the simple-book branch and 200 the design-book branch. Any other value leaves
	 * both template lists null and the grid is never shown.
	 */
	int mAlbumType;
	private DisplayImageOptions options;
	String m_strOldTemplatecode = "";

	GlobalStat globalStat;

	/**
	 * Only one of these two lists is created, chosen by mAlbumType. Each is filled from
	 * GlobalStat, and its order is what grid positions and mSelectedIndex refer to.
	 */
	List<GlobalStat.SimpleBookInfo> m_lstTemplatesSimple = null;
	List<GlobalStat.DesignBookInfo> m_lstTemplatesDesign = null;

	AdapterTemplateGrid m_adapter = null;
	/**
	 * The pixel width and height of each square grid cell, set once in onCreate and applied to the
	 * cell, image, mask and loading text in getView.
	 */
	int m_nItemWidth;

	int m_nSelAction = 0;
	/**
	 * Position of the selected grid cell, or -1 until the user taps one. The Next button refuses
	 * to continue while it is -1.
	 */
	int mSelectedIndex = -1;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Universal Image Loader callback. When a remote image finishes loading, it saves a local copy
	 * if none exists yet, then hides the ProgressBar that getView stored as the image view's tag.
	 */
	ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingCancelled(String imageUri, View v) {
		}

		@Override
		public void onLoadingComplete(String imagePath, View v,
				Bitmap bitmapImage) {

			if (imagePath.startsWith("http://")
					|| imagePath.startsWith("https://")) {
				// The file name is the decimal hashCode of the full URL and may be negative, for
				// example "-1234567". TaskLoadTemplates and TaskLoadTemplateImage look files up
				// with the same key.
				String strLocalPath = UtilsMe
						.getSimpleBookTemplateImgLocalPath("" + imagePath.hashCode());
				File file = new File(strLocalPath);
				// A missing file or a zero-length file both count as not cached, so a partial
				// empty write is downloaded again.
				if (!file.exists() || file.length() == 0) {
					SMLog.e("DEBUG", String
							.format("AlbumTemplateSelectActivity.imageLoadingListener.imageUri:%s hashCode:%s",
									imagePath, imagePath.hashCode()));
					// From Honeycomb on, AsyncTask runs tasks one at a time by default. The
					// thread-pool executor lets several image saves run in parallel instead of
					// queuing.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						new TaskImageSave(imagePath, strLocalPath)
								.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										(Void) null);
					} else {
						new TaskImageSave(imagePath, strLocalPath)
								.execute((Void) null);
					}
				}
			}

			((ProgressBar) v.getTag()).setVisibility(View.GONE);
		}

		@Override
		public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
		}

		@Override
		public void onLoadingStarted(String imageUri, View v) {
		}
	};

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_template_select);
		SMLog.e("DEBUG", "AlbumTemplateSelectActivity");
		
		// "key_action" is stored but not read elsewhere in this class.
		m_nSelAction = getIntent().getIntExtra("key_action", 0);
		mAlbumType = getIntent().getIntExtra("key_which_type", 100);
		m_nOldTemplateIdx = getIntent().getIntExtra("key_album_template_idx", -1);
		// Gaps are counted as one more than the number of columns, so there is a gap at both
		// edges. For example, with 10px spacing, 3 columns and a 1080px screen: margin = 10 × 4 =
		// 40, and width = (1080 − 40) / 3 = 346 after integer division.
		int nVMargin = getResources().getDimensionPixelSize(
				R.dimen.albumgrid_item_spacing)
				* (getResources().getInteger(R.integer.album_grid_col_count) + 1);
		m_nItemWidth = (Utils.getScreenWidth(this) - nVMargin)
				/ getResources().getInteger(R.integer.album_grid_col_count);

		globalStat = (GlobalStat) getApplication();

		// Display options for Universal Image Loader: a default picture on failure, plus memory
		// and disk caching. The grid itself loads images through Picasso.
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.img_default_pic).cacheInMemory(true)
				.cacheOnDisc(true).build();

		// InitView must run before the lists are filled, because it sets the title from mAlbumType
		// and wires the back and Next buttons.
		InitView();
		if (mAlbumType == 100) {
			m_lstTemplatesSimple = new ArrayList<GlobalStat.SimpleBookInfo>();

			// The stored flag tells whether the template list was already downloaded today. Only
			// then is the copy in GlobalStat trusted, which avoids a network call on every visit.
			boolean bTodayUpdated = Utils.isTodayUpdateInMainPage(
					AlbumTemplateSelectActivity.this, "SIMPLE_ALBUM_UPDATE");
			if (bTodayUpdated) {
				m_lstTemplatesSimple.addAll(globalStat.getSimpleBookInfo());
			}
			
			// The list was just created, so this is really a check for emptiness: either the flag
			// is unset or GlobalStat had no entries. In both cases a foreground download with a
			// wait dialog follows.
			if (m_lstTemplatesSimple == null || m_lstTemplatesSimple.size() == 0) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					new TaskLoadTemplates(true).executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
				} else {
					new TaskLoadTemplates(true).execute((Void) null);
				}
			} else {
				// The cached list is already in memory, so the grid is built at once without a
				// dialog.
				showGridView();
			}
		} else if (mAlbumType == 200) {

			m_lstTemplatesDesign = new ArrayList<GlobalStat.DesignBookInfo>();

			boolean bTodayUpdated = Utils.isTodayUpdateInMainPage(
					AlbumTemplateSelectActivity.this, "DESIGN_ALBUM_UPDATE");
			if (bTodayUpdated) {
				m_lstTemplatesDesign.addAll(globalStat.getDesignBookInfo());
			}

			if (m_lstTemplatesDesign == null || m_lstTemplatesDesign.size() == 0) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					new TaskLoadTemplates(true).executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
				} else {
					new TaskLoadTemplates(true).execute((Void) null);
				}
			} else {
				showGridView();
			}
		}

		setGoogleAnalytics("포토북커버 선택");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * View 초기화
	 */
	private void InitView() {
		TextView txtTopTitle = (TextView) findViewById(R.id.txtTopTitle);
		if (mAlbumType == 100) {
			txtTopTitle.setText(R.string.title_album_simple);
		} else if (mAlbumType == 200) {
			txtTopTitle.setText(R.string.title_album_design);
		}

		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(this);
		TextView btnTopRight = (TextView) findViewById(R.id.btnTopRight);
		btnTopRight.setVisibility(View.VISIBLE);
		btnTopRight.setText(R.string.btn_next);
		btnTopRight.setOnClickListener(this);

	}

	/**
	 * 미리보기 GridView 보여주기
	 */
	private void showGridView() {
		// The adapter is created and attached once. Later calls only tell it that the list
		// changed, which happens after a download adds entries.
		if (m_adapter == null) {
			GridView gridAlbum = (GridView) findViewById(R.id.gridAlbums);
			m_adapter = new AdapterTemplateGrid();
			gridAlbum.setAdapter(m_adapter);
		} else {
			m_adapter.notifyDataSetChanged();
		}
	}

	/**
	 * GridView Adapter
	 * 
	 */
	private class AdapterTemplateGrid extends BaseAdapter {
		/**
		 * Inflates a fresh item layout for each new cell. Recycled cells reuse the ViewHolder
		 * stored in their tag.
		 */
		private LayoutInflater mInflater;

		public AdapterTemplateGrid() {
			mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Type 100 counts the simple list and any other type counts the design list, so this
			// must only be called after the matching list exists.
			if (mAlbumType == 100)
				return m_lstTemplatesSimple.size();
			else
				return m_lstTemplatesDesign.size();
		}

		@Override
		public Object getItem(int position) {
			// Always null; the click handlers and tasks read the template lists by position
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// View-holder pattern: lookups are done only for newly inflated cells, and recycled
			// cells take their holder from the view tag.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_album_template_select, null);
				holder = new ViewHolder();
				holder.imgAlbum = (ClickEffectImageView) convertView
						.findViewById(R.id.imgTemplate);
				holder.imgSelect = (ImageView) convertView
						.findViewById(R.id.imgSelect);
				holder.layoutItem = (RelativeLayout) convertView
						.findViewById(R.id.layoutItem);
				holder.txtName = (TextView) convertView
						.findViewById(R.id.txtName);
				holder.progLoading = (ProgressBar) convertView
						.findViewById(R.id.progLoading);
				// The ProgressBar is stored as the image view's tag, so the Universal Image Loader
				// listener can hide it from the view alone.
				holder.imgAlbum.setTag(holder.progLoading);

				// progress 적용위해
				holder.lvMask = (RelativeLayout) convertView.findViewById(R.id.lvMask);
				holder.tvMaskLoading = (TextView) convertView.findViewById(R.id.tvMaskLoading);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Every cell is re-sized on each bind, because a recycled view may come from a layout
			// pass made before m_nItemWidth applied.
			RelativeLayout.LayoutParams layout_params = (RelativeLayout.LayoutParams) holder.layoutItem
					.getLayoutParams();
			layout_params.width = m_nItemWidth;
			holder.layoutItem.setLayoutParams(layout_params);

			if (mAlbumType == 100) {
				final GlobalStat.SimpleBookInfo simpleBookInfo = m_lstTemplatesSimple
						.get(position);

				holder.layoutItem.setBackgroundResource(R.color.transparent);
				String imagePath;
				if (simpleBookInfo.getCover().startsWith("http://")
						|| simpleBookInfo.getCover().startsWith("https://")) {
					imagePath = simpleBookInfo.getCover();
				} else {
					imagePath = "file://" + simpleBookInfo.getCover();
				}
				
				// Captured as finals so the Picasso callback, which may run after this cell is
				// rebound, can hide this cell's overlay.
				final ProgressBar progLoading = holder.progLoading;
				/***** 실제 loading progress 적용 ******/
				ViewGroup.LayoutParams img_params = holder.imgAlbum.getLayoutParams();
				// The image, mask and mask text are all forced to the same square size, so the
				// loading overlay covers the image exactly.
				img_params.width = m_nItemWidth;
				img_params.height = m_nItemWidth;
				holder.imgAlbum.setLayoutParams(img_params);

				android.widget.RelativeLayout.LayoutParams mask_params = (android.widget.RelativeLayout.LayoutParams) holder.lvMask.getLayoutParams();
				mask_params.width = m_nItemWidth;
				mask_params.height = m_nItemWidth;
				holder.lvMask.setLayoutParams(mask_params);

				ViewGroup.LayoutParams tv_params = holder.tvMaskLoading.getLayoutParams();
				tv_params.width = m_nItemWidth;
				tv_params.height = m_nItemWidth;
				holder.tvMaskLoading.setLayoutParams(tv_params);

				final RelativeLayout lvMask = holder.lvMask;
				// Picasso decodes the image at the cell size and shows a camera placeholder on
				// error. Its callback both caches remote files and removes the loading overlay.
				Picasso.get()
				.load(imagePath)
				.error(R.drawable.no_image_camera)
				.resize(m_nItemWidth, m_nItemWidth)
				.into(holder.imgAlbum, new com.squareup.picasso.Callback() {
				    @Override
				    public void onSuccess() {
				    	
				    	// cache 저장
				    	if (imagePath.startsWith("http://")
								|| imagePath.startsWith("https://")) {
							// This is the same hash-named path that TaskLoadTemplates checks, so
							// the next list download will point this cover at the saved file.
							String strLocalPath = UtilsMe
									.getSimpleBookTemplateImgLocalPath(""
											+ imagePath.hashCode());
							File file = new File(strLocalPath);
							if (!file.exists() || file.length() == 0) {
								SMLog.e("DEBUG",
										String.format(
												"AlbumTemplateSelectActivity.ALBUM_TYPE_SIMPLE.imagePath:%s hashCode:%s",
												imagePath, imagePath.hashCode()));
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									new TaskImageSave(imagePath, strLocalPath)
											.executeOnExecutor(
													AsyncTask.THREAD_POOL_EXECUTOR,
													(Void) null);
								} else {
									new TaskImageSave(imagePath, strLocalPath)
											.execute((Void) null);
								}
							}
				    	}

				    	// The mask and progress bar are hidden here and also in onError, so a
				    	// failed item shows the error drawable without its loading overlay.
				    	if(lvMask != null) {
							lvMask.setVisibility(View.GONE);
						}
				    	if(progLoading != null) {
							progLoading.setVisibility(View.GONE);
						}
				    }
				    @Override
				    public void onError(Exception e) {
				        SMLog.e("DEBUG", e);
				        if(lvMask != null) {
							lvMask.setVisibility(View.GONE);
						}
				        if(progLoading != null) {
							progLoading.setVisibility(View.GONE);
						}
				    }
				});

				// The checkmark follows the model's selected flag rather than mSelectedIndex, so
				// the icon is cleared again on recycled cells.
				if (simpleBookInfo.isSelected())
					holder.imgSelect.setImageResource(R.drawable.icon_select);
				else
					holder.imgSelect.setImageBitmap(null);

				holder.txtName.setText(simpleBookInfo.getPrdname());

				// Tapping a cell sets the selected flag on exactly one entry and clears all the
				// others, then redraws the grid so only one checkmark shows.
				holder.imgAlbum.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View clickedView) {
						for (int i = 0; i < m_lstTemplatesSimple.size(); i++) {
							m_lstTemplatesSimple.get(i).setSelected(
									i == position);
						}

						// Only position is kept, so the Next step relies on the template list
						// keeping this order.
						mSelectedIndex = position;
						m_adapter.notifyDataSetChanged();
					}
				});
			} else if (mAlbumType == 200) {
				

				// Design templates use their list image for the thumbnail and getPrdnm for the
				// name, while simple ones use getCover and getPrdname.
				GlobalStat.DesignBookInfo designBookInfo = null;
				try {
					designBookInfo = m_lstTemplatesDesign.get(position);
				} catch(Exception e) {
					e.printStackTrace();
				}

				String imagePath;
				if (designBookInfo.getList().startsWith("http://")
						|| designBookInfo.getList().startsWith("https://")) {
					imagePath = designBookInfo.getList();
				} else {
					imagePath = "file://" + designBookInfo.getList();
				}

				final ProgressBar progLoading = holder.progLoading;
				/***** 실제 loading progress 적용 ******/
				ViewGroup.LayoutParams img_params = holder.imgAlbum.getLayoutParams();
				img_params.width = m_nItemWidth;
				img_params.height = m_nItemWidth;
				holder.imgAlbum.setLayoutParams(img_params);

				android.widget.RelativeLayout.LayoutParams mask_params = (android.widget.RelativeLayout.LayoutParams) holder.lvMask.getLayoutParams();
				mask_params.width = m_nItemWidth;
				mask_params.height = m_nItemWidth;
				holder.lvMask.setLayoutParams(mask_params);

				ViewGroup.LayoutParams tv_params = holder.tvMaskLoading.getLayoutParams();
				tv_params.width = m_nItemWidth;
				tv_params.height = m_nItemWidth;
				holder.tvMaskLoading.setLayoutParams(tv_params);

				final RelativeLayout lvMask = holder.lvMask;
				Picasso.get()
				.load(imagePath)
				.error(R.drawable.no_image_camera)
				.resize(m_nItemWidth, m_nItemWidth)
				.into(holder.imgAlbum, new com.squareup.picasso.Callback() {
				    @Override
				    public void onSuccess() {

				    	// cache 저장
				    	if (imagePath.startsWith("http://")
								|| imagePath.startsWith("https://")) {
							// Design images are cached under the design-book folder, which uses a
							// path helper separate from the simple-book one but the same hashCode
							// file naming.
							String strLocalPath = UtilsMe
									.getDesignBookImgLocalPath(""
											+ imagePath.hashCode());
							File file = new File(strLocalPath);
							if (!file.exists() || file.length() == 0) {
								SMLog.e("DEBUG",
										String.format(
												"AlbumTemplateSelectActivity.ALBUM_TYPE_DESIGN.imagePath:%s hashCode:%s",
												imagePath, imagePath.hashCode()));
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									new TaskImageSave(imagePath, strLocalPath)
											.executeOnExecutor(
													AsyncTask.THREAD_POOL_EXECUTOR,
													(Void) null);
								} else {
									new TaskImageSave(imagePath, strLocalPath)
											.execute((Void) null);
								}
							}
				    	}

				        if(lvMask != null) {
							lvMask.setVisibility(View.GONE);
						}
				        if(progLoading != null) {
							progLoading.setVisibility(View.GONE);
						}
				    }
				    @Override
				    public void onError(Exception e) {
				        SMLog.e("DEBUG", e);
				        if(lvMask != null) {
							lvMask.setVisibility(View.GONE);
						}
				        if(progLoading != null) {
							progLoading.setVisibility(View.GONE);
						}
				    }
				});

				if (designBookInfo.isSelected())
					holder.imgSelect.setImageResource(R.drawable.icon_select);
				else
					holder.imgSelect.setImageBitmap(null);

				holder.txtName.setText(designBookInfo.getPrdnm());
				
				// Same single-selection rule as the simple branch, applied to the design list.
				holder.imgAlbum.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View clickedView) {
						for (int i = 0; i < m_lstTemplatesDesign.size(); i++) {
							m_lstTemplatesDesign.get(i).setSelected(i == position);
						}

						mSelectedIndex = position;
						m_adapter.notifyDataSetChanged();
					}
				});

				
			}

			return convertView;
		}
	}

	/**
	 * Holds one grid cell's child views, so getView does not repeat findViewById for recycled
	 * cells.
	 */
	private static class ViewHolder {
		ClickEffectImageView imgAlbum;
		ImageView imgSelect;
		RelativeLayout layoutItem;
		TextView txtName;
		ProgressBar progLoading;
		RelativeLayout lvMask;
		TextView tvMaskLoading;
	}

	/**
	 * 
	 * 템플릿 리스트 다운로드 태스크
	 * 
	 */
	private class TaskLoadTemplates extends AsyncTask<Void, Void, Void> {
		/**
		 * This parameter list is built but not sent; the request uses m_formBody.
		 */
		List<NameValuePair> m_paramList;
		RequestBody m_formBody;
		ProgressDialog m_dlgWait;
		boolean m_bIsFailed = false;
		/**
		 * In foreground mode a blocking, non-cancelable wait dialog is shown, error toasts appear,
		 * and the grid is refreshed when the task finishes. onCreate always passes true.
		 */
		boolean isForeground = true;
		String m_strRep;
		GlobalStat globalStat;

		public TaskLoadTemplates(boolean isForeground) {
			this.isForeground = isForeground;
			globalStat = (GlobalStat) getApplication();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// A new task starts with m_dlgWait null, so this dismiss only matters if a task
			// instance were run again.
			if (m_dlgWait != null)
				m_dlgWait.dismiss();

			if (isForeground) {
				m_dlgWait = new ProgressDialog(AlbumTemplateSelectActivity.this,
						ProgressDialog.THEME_HOLO_LIGHT);
				m_dlgWait.setTitle("");
				m_dlgWait.setMessage("템플릿 다운로드 중입니다. \n잠시만 기다려 주세요…");
				m_dlgWait.setCancelable(false);
				m_dlgWait.show();
			}

			m_paramList = new ArrayList<NameValuePair>();
			try {
				m_paramList.add(new BasicNameValuePair("versionName", Utils
						.getAppVersionName(AlbumTemplateSelectActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode", String
						.valueOf(Utils
								.getAppVersionCode(AlbumTemplateSelectActivity.this))));
				m_paramList.add(new BasicNameValuePair("PrivateKey", ((GlobalStat) getApplication())
						.getSessionKey()));
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}

			// Okhttp RequestBody
			m_formBody = new FormBody.Builder()
					.add("versionName", Utils
							.getAppVersionName(AlbumTemplateSelectActivity.this))
					.add("versionCode", String
							.valueOf(Utils
									.getAppVersionCode(AlbumTemplateSelectActivity.this)))
					.add("PrivateKey", ((GlobalStat) getApplication())
							.getSessionKey()).build();

			// Reset here so each run starts as successful; doInBackground sets it on any failure.
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// Request to Server
				String strApiUrl = "";
				// The endpoint depends on the album type: design books use the design list URL,
				// and everything else uses the simple list URL.
				if (mAlbumType == 200)
					strApiUrl = GlobalConst.URL_DESIGN_BOOK_LIST;
				else
					strApiUrl = GlobalConst.URL_SIMPLE_BOOK_LIST;
				m_strRep = Utils.postOkHttpSSL(AlbumTemplateSelectActivity.this,
						strApiUrl, m_formBody);
				// Line breaks are removed from the response before parsing. The JSON is read as an
				// object named "paramset" with an "rt" status and a data array.
				m_strRep = m_strRep.replace("\n", "").replace("\r", "");
				JSONObject jsonResult = new JSONObject(m_strRep)
						.getJSONObject("paramset");
				// Any "rt" other than "success" sets m_bIsFailed, so onPostExecute does not set
				// today's flag.
				String strResult = jsonResult.getString("rt");

				if (strResult.equals("success")) {

					// The simple list comes under "prddata" and the design list under "bookinfo".
					// Both are stored in GlobalStat as JSON, then read back as objects so their
					// image paths can be adjusted.
					if (mAlbumType == 100) {
						JSONArray bookinfoList = jsonResult
								.getJSONArray("prddata");
						
						globalStat.setSimpleBookInfo(bookinfoList.toString());
						ArrayList<GlobalStat.SimpleBookInfo> bookinfo = globalStat
								.getSimpleBookInfo();
						
						for(int i = 0; i < bookinfo.size(); i++) {
							GlobalStat.SimpleBookInfo info = bookinfo.get(i);
							
							// 로컬에 저장된 이미지가 있으면 로컬 경로 사용
							String strLocalPath = UtilsMe.getSimpleBookTemplateImgLocalPath(""+info.getCover().hashCode());
							File file = new File(strLocalPath);
							if(file.exists() && file.length() != 0) {
								info.setCover(strLocalPath);
							}
						}
						
						// The adjusted list is written back to GlobalStat, so onPostExecute and
						// later screens see the local paths.
						globalStat.setSimpleBookInfo(new Gson().toJson(bookinfo));
					} else if (mAlbumType == 200) {
						// Same steps for design books, except that the list thumbnail field
						// (getList) is the one swapped for its cached file.
						JSONArray bookinfoList = jsonResult
								.getJSONArray("bookinfo");
						globalStat.setDesignBookInfo(bookinfoList.toString());

						ArrayList<GlobalStat.DesignBookInfo> bookinfo = globalStat
								.getDesignBookInfo();
						for(int i = 0; i < bookinfo.size(); i++) {
							GlobalStat.DesignBookInfo info = bookinfo.get(i);
							
							// 로컬에 저장된 목록 이미지가 있으면 로컬 경로 사용
							String strLocalPath = UtilsMe.getDesignBookImgLocalPath(""+info.getList().hashCode());
							File file = new File(strLocalPath);
							if(file.exists() && file.length() != 0) {
								info.setList(strLocalPath);
							}
						}
						
						globalStat.setDesignBookInfo(new Gson().toJson(bookinfo));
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
		protected void onPostExecute(Void nothing) {
			super.onPostExecute(nothing);

			// The dialog is dismissed before any result handling, so it also closes on failure.
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;
			// A failed foreground load shows a toast and returns before today's flag is set, so
			// the next onCreate tries the download again.
			if (m_bIsFailed && isForeground) {
				Toast.makeText(AlbumTemplateSelectActivity.this,
						R.string.msg_err_request, Toast.LENGTH_SHORT)
						.show();
				return;
			}

			try {
				if (mAlbumType == 100) {
					// The flag is set only after a successful load, so onCreate uses GlobalStat
					// for the rest of the day.
					Utils.setTodayUpdateInMainPage(
							AlbumTemplateSelectActivity.this, "SIMPLE_ALBUM_UPDATE");
					// The activity list is still empty here, because this task only starts when it
					// was empty, so addAll gives exactly the stored list.
					m_lstTemplatesSimple.addAll(globalStat.getSimpleBookInfo());
				} else if (mAlbumType == 200) {
					Utils.setTodayUpdateInMainPage(
							AlbumTemplateSelectActivity.this, "DESIGN_ALBUM_UPDATE");
					m_lstTemplatesDesign.addAll(globalStat.getDesignBookInfo());
				}
				
				// The grid is built only for foreground runs. Any exception while filling it is
				// shown as a response-error toast.
				if (isForeground)
					showGridView();

			} catch (Exception e) {
				e.printStackTrace();
				if (isForeground)
					Toast.makeText(AlbumTemplateSelectActivity.this,
							R.string.msg_err_response, Toast.LENGTH_SHORT)
							.show();
			}

		}
	}

	/**
	 * 
	 * 템플릿 이미지 준비 태스크
	 * 
	 */
	private class TaskLoadTemplateImage extends AsyncTask<Void, Void, Void> {
		List<NameValuePair> m_paramList;
		ProgressDialog m_dlgWait;
		boolean m_bIsFailed = false;
		boolean isForeground = true;
		GlobalStat globalStat;

		/**
		 * Prepares the selected template for the next screen. It replaces the selected entry's
		 * remote image URLs with cached local files and stores the result back in GlobalStat.
		 */
		public TaskLoadTemplateImage(boolean isForeground) {
			this.isForeground = isForeground;
			globalStat = (GlobalStat) getApplication();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null)
				m_dlgWait.dismiss();

			if (isForeground) {
				m_dlgWait = new ProgressDialog(AlbumTemplateSelectActivity.this,
						ProgressDialog.THEME_HOLO_LIGHT);
				m_dlgWait.setTitle("");
				m_dlgWait.setMessage("템플릿정보를 불러오는중입니다. \n잠시만 기다려 주세요…");
				m_dlgWait.setCancelable(false);
				m_dlgWait.show();
			}

			m_paramList = new ArrayList<NameValuePair>();

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				if (mAlbumType == 100) {
					ArrayList<GlobalStat.SimpleBookInfo> bookinfo = globalStat
							.getSimpleBookInfo();
					// mSelectedIndex indexes the list just read from GlobalStat, so this relies on
					// GlobalStat and m_lstTemplatesSimple having the same order. The onClick guard
					// ensures the index is not -1.
					GlobalStat.SimpleBookInfo info = bookinfo.get(mSelectedIndex);
					
					// 로컬에 저장된 이미지가 있으면 로컬 경로로 교체
					if (info.getPrdimg1().contains("http://")
							|| info.getPrdimg1().contains("https://")) {
						// Each field is checked on its own: when a non-empty file named after that
						// URL's hash exists it is swapped in, and otherwise the URL stays.
						String strLocalPath = UtilsMe
								.getSimpleBookTemplateImgLocalPath(""
										+ info.getPrdimg1().hashCode());
						File file = new File(strLocalPath);
						if (file.exists() && file.length() != 0)
							info.setPrdimg1(strLocalPath);
					}
					if (info.getPrdimg2().contains("http://")
							|| info.getPrdimg2().contains("https://")) {
						String strLocalPath = UtilsMe
								.getSimpleBookTemplateImgLocalPath(""
										+ info.getPrdimg2().hashCode());
						File file = new File(strLocalPath);
						if (file.exists() && file.length() != 0)
							info.setPrdimg2(strLocalPath);
					}
					if (info.getPrdimg3().contains("http://")
							|| info.getPrdimg3().contains("https://")) {
						String strLocalPath = UtilsMe
								.getSimpleBookTemplateImgLocalPath(""
										+ info.getPrdimg3().hashCode());
						File file = new File(strLocalPath);
						if (file.exists() && file.length() != 0)
							info.setPrdimg3(strLocalPath);
					}
					if (info.getPrdimg4().contains("http://")
							|| info.getPrdimg4().contains("https://")) {
						String strLocalPath = UtilsMe
								.getSimpleBookTemplateImgLocalPath(""
										+ info.getPrdimg4().hashCode());
						File file = new File(strLocalPath);
						if (file.exists() && file.length() != 0)
							info.setPrdimg4(strLocalPath);
					}
					if (info.getPrologue().contains("http://")
							|| info.getPrologue().contains("https://")) {

						SMLog.e("DEBUG", String.format("simpleBookInfo.getPrologue():%s", info.getPrologue()));
						String strLocalPath = UtilsMe
								.getSimpleBookTemplateImgLocalPath(""
										+ info.getPrologue().hashCode());
						File file = new File(strLocalPath);
						if (file.exists() && file.length() != 0)
							info.setPrologue(strLocalPath);
					}
					if (info.getEpilogue().contains("http://")
							|| info.getEpilogue().contains("https://")) {
						String strLocalPath = UtilsMe
								.getSimpleBookTemplateImgLocalPath(""
										+ info.getEpilogue().hashCode());
						File file = new File(strLocalPath);
						if (file.exists() && file.length() != 0)
							info.setEpilogue(strLocalPath);
					}
					
					// The whole list is saved again with the updated entry, and the selected entry
					// alone is also saved as JSON in m_strSimpleBookSelectedInfo.
					globalStat.setSimpleBookInfo(new Gson().toJson(bookinfo));
					
					globalStat.m_strSimpleBookSelectedInfo = new Gson().toJson(info);
					
				} else if (mAlbumType == 200) {
					
					ArrayList<GlobalStat.DesignBookInfo> bookinfo = globalStat
							.getDesignBookInfo();
					// Same index rule as the simple branch, applied to the design list.
					GlobalStat.DesignBookInfo info = bookinfo.get(mSelectedIndex);
					
					Log.d(AlbumTemplateSelectActivity.class.toString(), "downloading " + String.valueOf(mSelectedIndex) + " template");
					
					// 로컬에 저장된 이미지가 있으면 로컬 경로로 교체
					if (info.getCoverback().contains("http://")
							|| info.getCoverback().contains("https://")) {
						String strLocalPath = UtilsMe
								.getDesignBookImgLocalPath(""
										+ info.getCoverback().hashCode());
						File file = new File(strLocalPath);
						if (file.exists() && file.length() != 0)
							info.setCoverback(strLocalPath);
					}
					if (info.getPrologue().contains("http://")
							|| info.getPrologue().contains("https://")) {
						String strLocalPath = UtilsMe
								.getDesignBookImgLocalPath(""
										+ info.getPrologue().hashCode());
						File file = new File(strLocalPath);
						if (file.exists() && file.length() != 0)
							info.setPrologue(strLocalPath);
					}
					if (info.getEpilogue().contains("http://")
							|| info.getEpilogue().contains("https://")) {
						String strLocalPath = UtilsMe
								.getDesignBookImgLocalPath(""
										+ info.getEpilogue().hashCode());
						File file = new File(strLocalPath);
						if (file.exists() && file.length() != 0)
							info.setEpilogue(strLocalPath);
					}
					
					// page images
					ArrayList<GlobalStat.DesignBookPageInfo> pages = info.getPage();
					// Every page image of the design template goes through the same local-file
					// lookup as the cover back, prologue and epilogue.
					for(int j = 0; j < pages.size(); j ++) {
						GlobalStat.DesignBookPageInfo pageInfo = pages.get(j);
						if (pageInfo.getImg().contains("http://")
								|| pageInfo.getImg().contains("https://")) {
							String strLocalPath = UtilsMe
									.getDesignBookImgLocalPath(""
											+ pageInfo.getImg().hashCode());
							File file = new File(strLocalPath);
							if (file.exists() && file.length() != 0)
								pageInfo.setImg(strLocalPath);
						}
					}
					
					// The modified entry is put back at its position, then the full design list is
					// stored in GlobalStat as JSON.
					bookinfo.set(mSelectedIndex, info);
					globalStat.setDesignBookInfo(new Gson().toJson(bookinfo));
				}
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void nothing) {
			super.onPostExecute(nothing);

			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;

			// This code runs whether or not doInBackground set m_bIsFailed.
			Intent i;
			// Simple templates go to AlbumSizeSettingActivity with only the product index. Design
			// templates go to AlbumBunHalSizeSettingActivity with the index and the product name
			// as its title. This activity then finishes.
			if (mAlbumType == 100) {
				i = new Intent(AlbumTemplateSelectActivity.this,
						AlbumSizeSettingActivity.class);
				// Passing 0 for both animation resources removes the transition animation.
				overridePendingTransition(0, 0);
				i.putExtra("key_pidx",
						m_lstTemplatesSimple.get(mSelectedIndex).getPidx());
				startActivity(i);
				finish();
			} else {
				i = new Intent(AlbumTemplateSelectActivity.this,
						AlbumBunHalSizeSettingActivity.class);
				overridePendingTransition(0, 0);
				i.putExtra("key_pidx",
						m_lstTemplatesDesign.get(mSelectedIndex).getPidx());
				i.putExtra("key_title",
						m_lstTemplatesDesign.get(mSelectedIndex).getPrdnm());
				startActivity(i);
				finish();
			}
		}
	}

	/**
	 * Downloads one remote image to the given local path on a background thread. The grid's
	 * Picasso callbacks and the Universal Image Loader listener start it only when no non-empty
	 * file exists at that path.
	 */
	private class TaskImageSave extends AsyncTask<Void, Void, Void> {
		private String imageUri = "";
		private String strLocalPath = "";
		private boolean bDownload = false;

		public TaskImageSave(String imageUri, String strLocalPath) {
			SMLog.e("DEBUG", String.format("AlbumTemplateSelectActivity.TaskImageSave"));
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
			SMLog.e("DEBUG", String
					.format("AlbumTemplateSelectActivity.imageLoadingListener.mDownloadHandler.imageUri:%s hashCode:%s",
							imageUri, imageUri.hashCode()));
			// The download result is stored in bDownload, but none of the callbacks act on it, so
			// a failed download changes no UI.
			bDownload = Utils.downloadImage_with_Get(
					imageUri, strLocalPath);

			return null;
		}
	}

	@Override
	public void onClick(View v) {
		int nViewId = v.getId();

		// Back leaves through onBackPressed. Next needs a selected template before it starts
		// preparing it.
		switch (nViewId) {
		case R.id.imgBtnBack:
			onBackPressed();
			break;

		case R.id.btnTopRight:
			// -1 means no cell has been tapped, so the user is asked to choose a cover and no task
			// starts.
			if (mSelectedIndex == -1) {
				Toast.makeText(this, "포토북커버를 선택하세요", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The same Honeycomb executor choice as for the other tasks, so preparation runs in
			// the thread pool and does not wait behind queued image saves.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new TaskLoadTemplateImage(true).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
			} else {
				new TaskLoadTemplateImage(true).execute((Void) null);
			}
			break;
		}
	}
}

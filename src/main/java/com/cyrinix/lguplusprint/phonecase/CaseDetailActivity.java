/*
 * Shows the details of one phone case category and a banner slideshow of its images, then hands
 * the chosen category to the model list screen. onCreate reads the category id and starts
 * TaskCaseMenuList, which fetches the case menu JSON and stores it on the GlobalStat application
 * object, then starts TaskGetSizeDetail. TaskGetSizeDetail finds the matching category in that
 * JSON, fills the text fields, and caches each banner image in a local file named after the hash
 * code of its URL. The gallery adapter, the animation listener and showInfo all derive the same
 * file names to load the images back. Once loading finishes, a Handler runnable advances the
 * gallery every five seconds until the user touches it or the activity is destroyed.
 */
package com.cyrinix.lguplusprint.phonecase;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.sliding.GalleryNavigator;
import com.cyrinix.lguplusprint.sliding.OneFlingGallery;
import com.cyrinix.lguplusprint.sliding.RecycleUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CaseDetailActivity extends BaseActivity {

	private Vector<Integer> m_vtBannerImageIdxs;
	private Vector<String> m_vBannerServerPaths;
	/**
	 * Static and shared by all instances; nothing in this class reads or writes it.
	 */
	public static Vector<String> midxInfo = new Vector<String>();

	private GalleryAdapter mAdapter;
	private OneFlingGallery m_gallery;
	private ImageView m_imgBehind;
	private int m_nCurPageIndex = 0;
	private String m_strSizeTitle = "";
	private String m_strType = "";
	private String m_strPrice = "";
	private String m_strRealSize = "";
	private String m_strResolution = "";
	private String m_strSpec = "";
	private int m_nCategory = 0;
	private int case_border = 0;
	/**
	 * Category id from the intent extra "key_category", matched against each entry's "category"
	 * field in TaskGetSizeDetail.
	 */
	private int m_nCaseId;
	/**
	 * Becomes true only in TaskGetSizeDetail.onPostExecute; it gates the slideshow and switches
	 * GalleryAdapter.getCount from 1 to the real image count.
	 */
	private boolean m_bBannerLoaded = false;
	/**
	 * Set in onDestroy so a task that finishes later skips its UI work.
	 */
	private boolean m_bDestroyed = false;
	
	/**
	 * These values are sent to CaseModelListActivity as the "Border" extra, chosen from the
	 * entry's option list.
	 */
	public static final int CASE_NO_COLOR = 0;
	public static final int CASE_GLOSSY = 1;
	public static final int CASE_MATTE = 2;

	private Handler handler = new Handler();
	/**
	 * Reposts itself every 5000 ms even before loading ends, but only slides while m_bBannerLoaded
	 * is true; it is removed on touch down and in onDestroy.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (m_bBannerLoaded) {
				slideShow();
			}

			handler.postDelayed(this, 5000);
		}
	};

	Animation.AnimationListener animListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		// Runs when the gallery's slide-in animation ends and shows the current page's cached
		// image in the background view. The bounds check guards against an index past the path
		// list.
		@Override
		public void onAnimationEnd(Animation animation) {
			if (m_nCurPageIndex >= m_vBannerServerPaths.size()) {
				m_imgBehind.clearAnimation();
				return;
			}
			Bitmap bitmap = Utils.zoomBitmapByWidth(
					Utils.getSafeDecodeBitmap(
							UtilsMe.getCaseSizeImgLocalPath(""
									+ m_vBannerServerPaths.elementAt(
											m_nCurPageIndex).hashCode()), 512),
					Utils.getScreenWidth(CaseDetailActivity.this));
			m_imgBehind.setImageBitmap(bitmap);
			
			m_imgBehind.clearAnimation();
		}
	};
	
	GlobalStat m_globalStat;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_case_size_detail);
		SMLog.e("DEBUG", "CaseDetailActivity");

		m_globalStat = (GlobalStat) getApplication();

		// check category
		m_nCaseId = getIntent().getIntExtra("key_category", 0);
		// A default of 0 passes this check; only a negative id ends the screen here.
		if (m_nCaseId < 0) {
			Toast.makeText(this, "잘못된 폰케이스 정보입니다.", Toast.LENGTH_SHORT)
					.show();
			goBack();
			return;
		}

		m_vtBannerImageIdxs = new Vector<Integer>();
		m_vBannerServerPaths = new Vector<String>();

		initView();

		// task for getting information.
		new TaskCaseMenuList(true).execute();
		
		setGoogleAnalytics("폰케이스 정보");
	}

	private void initView() {
		// set event

		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goBack();
					}
				});

		TextView titleText = (TextView) findViewById(R.id.txtTopTitle);
		titleText.setText(R.string.title_product_info);

		findViewById(R.id.btnSelect).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// m_nCategory stays 0 until TaskGetSizeDetail finds a matching entry, so a
						// tap before then, or after no match, shows a toast instead of navigating.
						if (m_nCategory == 0) {
							Toast.makeText(CaseDetailActivity.this,
									"잘못된 폰케이스 정보입니다.", Toast.LENGTH_SHORT)
									.show();
							return;
						}

						Intent intent = new Intent(CaseDetailActivity.this,
								CaseModelListActivity.class);

						intent.putExtra("CaseName", m_strSizeTitle);
						intent.putExtra("Category", m_nCategory);
						intent.putExtra("Border",   case_border);
						intent.putExtra("CaseId", m_nCaseId);
						startActivity(intent);
						// The detail screen closes, so going back from the model list skips it.
						CaseDetailActivity.this.finish();
					}
				});

		m_imgBehind = (ImageView) findViewById(R.id.imgBg);
		m_gallery = (OneFlingGallery) findViewById(R.id.gallery);
	}

	@Override
	public void onBackPressed() {
		goBack();
		super.onBackPressed();
	}

	/**
	 * m_bDestroyed is set first so that a task finishing after this point does nothing on screen.
	 */
	@Override
	protected void onDestroy() {
		m_bDestroyed = true;
		// The try block also covers a null mAdapter, or null views when onCreate returned early,
		// so super.onDestroy still runs.
		try {
			handler.removeCallbacks(runnable);
			m_gallery.clearAnimation();
			m_imgBehind.clearAnimation();
			mAdapter.recycle();
			RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		System.gc();

		super.onDestroy();
	}

	private void goBack() {
		finish();
	}

	/**
	 * Called twice: once from onProgressUpdate with bfirst true when the first banner file is
	 * ready, and again from onPostExecute with false. Each call builds a new adapter and
	 * listeners. Because the text fields are set before the image loop in doInBackground, the
	 * first call can already show them.
	 */
	private void showInfo(boolean bfirst) {
		m_imgBehind = (ImageView) findViewById(R.id.imgBg);
		m_gallery = (OneFlingGallery) findViewById(R.id.gallery);

		mAdapter = new GalleryAdapter();
		final GalleryNavigator navi = (GalleryNavigator) findViewById(R.id.navi);
		navi.setSize(m_vtBannerImageIdxs.size());
		m_gallery.setAdapter(mAdapter);
		m_gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				navi.setPosition(position);
				navi.invalidate();
				// This index is the one onAnimationEnd uses to choose the background image.
				m_nCurPageIndex = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		m_gallery.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// stop handler
					handler.removeCallbacks(runnable);
					break;
				case MotionEvent.ACTION_UP:
					// restart handler
					handler.postDelayed(runnable, 5000);
					break;
				case MotionEvent.ACTION_CANCEL:
					// restart handler
					handler.postDelayed(runnable, 5000);
					break;
				default:
					break;
				}
				// Returning false leaves the gallery's own fling and scroll handling intact.
				return false;
			}
		});
		
		// Only the onPostExecute call starts the timer, because the flag is still false during the
		// progress call.
		if (m_bBannerLoaded)
			handler.postDelayed(runnable, 5000);

		// set data
		TextView m_txtName = (TextView) findViewById(R.id.txtName);
		m_txtName.setText(m_strSizeTitle);
		TextView m_txtType = (TextView) findViewById(R.id.txtType);
		m_txtType.setText(m_strType);
		TextView m_txtCost = (TextView) findViewById(R.id.txtCost);
		m_txtCost.setText(m_strPrice);
		TextView m_txtRealSize = (TextView) findViewById(R.id.txtRealSize);
		m_txtRealSize.setText(m_strRealSize);
		TextView m_txtResolution = (TextView) findViewById(R.id.txtResolution);
		m_txtResolution.setText(m_strResolution);
		TextView m_txtSpec = (TextView) findViewById(R.id.txtSpec);
		m_txtSpec.setText(m_strSpec);

		// The first banner path exists here because publishProgress runs only after one image has
		// been added.
		if (bfirst) {
			Bitmap bitmap = Utils.getSafeDecodeBitmap(
					UtilsMe.getCaseSizeImgLocalPath(""
							+ m_vBannerServerPaths.elementAt(0).hashCode()),
					512);
			if (bitmap != null) {
				bitmap = Utils.zoomBitmapByWidth(bitmap,
						Utils.getScreenWidth(this));
				m_imgBehind.setImageBitmap(bitmap);
			}

		}
	}

	/**
	 * Moves to the next item and wraps to the start; for example with 3 images and item 2
	 * selected, 2 + 1 = 3 is not less than 3, so it goes to 0. The gallery slides in from one
	 * parent width to the right while the background image slides out one width to the left.
	 */
	private void slideShow() {
		int nIndex = m_gallery.getSelectedItemPosition() + 1;
		if (nIndex >= m_vtBannerImageIdxs.size())
			nIndex = 0;

		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
				1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f);
		anim.setDuration(500);
		anim.setInterpolator(new AccelerateInterpolator());
		// The listener updates the background image once the gallery slide-in finishes.
		anim.setAnimationListener(animListener);
		m_gallery.startAnimation(anim);
		m_gallery.setSelection(nIndex);

		Animation anim_2 = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				-1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		anim_2.setDuration(500);
		anim_2.setInterpolator(new AccelerateInterpolator());
		m_imgBehind.setVisibility(View.VISIBLE);
		m_imgBehind.startAnimation(anim_2);
		m_imgBehind.setVisibility(View.GONE);
	}

	private class TaskGetSizeDetail extends AsyncTask<Void, Void, Void> {

		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		String m_strJsonInfo;
		boolean m_bIsFailed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null)
				m_dlgWait.dismiss();

			m_dlgWait = new ProgressDialog(CaseDetailActivity.this,
					ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// get json info string.
				JSONArray jsonInfoArr;
				GlobalStat globalStat = (GlobalStat) getApplication();
				// Reads the menu JSON that TaskCaseMenuList stored on the application object.
				m_strJsonInfo = globalStat.getPhoneCaseMenuStrInfo();
				jsonInfoArr = new JSONArray(m_strJsonInfo);

				for (int i = 0; i < jsonInfoArr.length(); i++) {
					JSONObject jsonRep = jsonInfoArr.getJSONObject(i);
					// A "category" value that is not a number throws, and the catch marks the task
					// as failed.
					if (Integer.parseInt(jsonRep.getString("category")) != m_nCaseId) {
						continue;
					}
					// get argument
					m_strPrice = jsonRep.getString("price");
					m_strResolution = jsonRep.getString("minresolustion");
					// For example "1080x1920" becomes "1080 X 1920" for display.
					m_strResolution = m_strResolution.replace("x", " X ");
					m_strSpec = jsonRep.getString("spec");
					m_nCategory = Integer.parseInt(jsonRep.getString("category"));
					m_strSizeTitle = jsonRep.getString("catenm");

					// make banner images load.
					JSONArray jsonBannerArr = jsonRep
							.getJSONArray("imginfo");
					for (int j = 0; j < jsonBannerArr.length(); j++) {
						JSONObject jsonBanner = jsonBannerArr
								.getJSONObject(j);

						// download image
						boolean bfileExists = false;
						// The local file name is the decimal hash code of the image URL, so the
						// same URL reuses its cached file across runs.
						String sLocStorePath = UtilsMe
								.getCaseSizeImgLocalPath(""
										+ jsonBanner.getString("img")
												.hashCode());
						if (!(new File(sLocStorePath)).exists()) {
							bfileExists = Utils.downloadImage_with_Get(
									jsonBanner.getString("img"),
									sLocStorePath);
							// After a download the image is decoded, scaled to screen width and
							// saved back as JPEG, so later loads read the smaller file.
							if (bfileExists) {
								Bitmap bitmap = Utils
										.zoomBitmapByWidth(
												Utils.getSafeDecodeBitmap(sLocStorePath, 512),
												Utils.getScreenWidth(CaseDetailActivity.this));
								Utils.saveBitmap2File(
										bitmap,
										sLocStorePath,
										Bitmap.CompressFormat.JPEG);
								bitmap.recycle();
							}
						} else {
							bfileExists = true;
						}
						if (bfileExists) {
							// Indexes are 1-based positions in imginfo. A failed download is
							// skipped, so positions can have gaps while the path list stays
							// aligned with the index list.
							m_vtBannerImageIdxs.add(j + 1);
							m_vBannerServerPaths.add(jsonBanner.getString("img"));
							// The first successful image triggers an early showInfo(true) on the
							// UI thread while the rest are still downloading.
							if (m_vtBannerImageIdxs.size() == 1)
								publishProgress();
						}
					}
					
					// check if there are any options.
					if(jsonRep.getString("optgb").equals("Y"))
					{
						JSONArray jsonTempArr = jsonRep.getJSONArray("optinfo");
						
						// Each option entry overwrites case_border, so the last entry wins. With a
						// single matching entry, a "value" of "Y" gives CASE_GLOSSY and anything
						// else gives CASE_MATTE. Any entry after it with another name resets the
						// result to CASE_NO_COLOR.
						for(int j = 0; j < jsonTempArr.length(); j++)
						{
							if(jsonTempArr.getJSONObject(j).getString("opt").equals("유광") )
							{
								if(jsonTempArr.getJSONObject(j).getString("value").equals("Y"))
									case_border = CASE_GLOSSY;
								else
									case_border = CASE_MATTE;
							}
							else
								case_border = CASE_NO_COLOR;
						}
					}
					else
						case_border = CASE_NO_COLOR;
					// Only the first matching category is used. If none matches, the loop ends
					// without failure and the screen shows no banners, and m_nCategory stays 0.
					return null;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				m_bIsFailed = true;
			}

			return null;
		}

		protected void onProgressUpdate(Void... progress) {
			super.onProgressUpdate(progress);
			showInfo(true);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;

			// Checked after dismissing the dialog so that the dialog is still closed when the
			// activity has gone away.
			if (m_bDestroyed)
				return;

			if (m_bIsFailed) {
				Toast.makeText(CaseDetailActivity.this, R.string.msg_err_request,
						Toast.LENGTH_SHORT).show();
				CaseDetailActivity.this.finish();
				return;
			}

			try {
				// The flag must be set before showInfo so that getCount returns the real image
				// count and showInfo starts the slideshow timer.
				m_bBannerLoaded = true;
				showInfo(false);
			} catch (Exception ex) {
				ex.printStackTrace();
				Toast.makeText(CaseDetailActivity.this, R.string.msg_err_response,
						Toast.LENGTH_SHORT).show();
				CaseDetailActivity.this.finish();
			}
		}
	}

	private class TaskCaseMenuList extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		String m_strRep;
		boolean m_bIsFailed = false;
		/**
		 * When false, no progress dialog or error toasts are shown; this class constructs the task
		 * with true.
		 */
		boolean isForeground = true;
		GlobalStat globalStat;

		public TaskCaseMenuList(boolean isForground) {
			this.isForeground = isForground;
			globalStat = (GlobalStat) getApplication();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null)
				m_dlgWait.dismiss();

			if (isForeground) {
				m_dlgWait = new ProgressDialog(CaseDetailActivity.this,
						ProgressDialog.THEME_HOLO_LIGHT);
				m_dlgWait.setTitle("");
				m_dlgWait.setMessage("잠시만 기다려주세요..");
				m_dlgWait.setCancelable(false);
				m_dlgWait.show();
			}

			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("Version", Utils
					.getAppVersion(CaseDetailActivity.this)));

			try {
				// input the current app version name and code
				m_paramList.add(new BasicNameValuePair("versionName", Utils
						.getAppVersionName(CaseDetailActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode", String
						.valueOf(Utils
								.getAppVersionCode(CaseDetailActivity.this))));

				m_paramList.add(new BasicNameValuePair("PrivateKey",
						((GlobalStat) getApplication()).getSessionKey()));
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				m_strRep = Utils.getHttp_euckr(CaseDetailActivity.this,
						GlobalConst.URL_CASE_LIST);

				JSONObject jsonRep = new JSONObject(m_strRep)
						.getJSONObject("paramset");
				String sRt = jsonRep.getString("rt");

				// Any other "rt" leaves the stored menu unchanged and does not mark failure, so
				// TaskGetSizeDetail then reads whatever was stored earlier.
				if (sRt.equals("success")) {

					JSONArray cateArr = jsonRep.getJSONArray("catedata");
					globalStat.setPhoneCaseMenuInfo(cateArr.toString());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				m_bIsFailed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;

			// A failure in a background run still falls through and starts TaskGetSizeDetail; only
			// a foreground failure stops here.
			if (m_bIsFailed && isForeground) {
				Toast.makeText(CaseDetailActivity.this, R.string.msg_err_request,
						Toast.LENGTH_SHORT).show();
				return;
			}

			try {
				Utils.setTodayUpdateInMainPage(CaseDetailActivity.this,
						"CASE_GUID");
				new TaskGetSizeDetail().execute();
			} catch (Exception ex) {
				ex.printStackTrace();
				if (isForeground)
					Toast.makeText(CaseDetailActivity.this,
							R.string.msg_err_response, Toast.LENGTH_SHORT)
							.show();
			}
		}
	}
	
	private class GalleryAdapter extends BaseAdapter {

		/**
		 * Weak references let views that are no longer used be collected while remaining reachable
		 * for recycling on low memory or destroy.
		 */
		private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();

		@Override
		public int getCount() {
			// Before loading ends, a single item is reported so the first banner can show during
			// the progress call.
			if (m_bBannerLoaded)
				return m_vtBannerImageIdxs.size();

			return 1;
		}

		/**
		 * Recycles the oldest half of the tracked views and drops them from the list. With 7
		 * entries, nHalf is 3, so entries 0 to 2 go. The removal comes after recursiveRecycle
		 * because removing from the list invalidates the subList view.
		 */
		public void recycleHalf() {
			int nHalf = mRecycleList.size() / 2;
			RecycleUtils.recursiveRecycle(mRecycleList.subList(0, nHalf));

			for (int i = 0; i < nHalf; i++) {
				mRecycleList.remove(0);
			}
		}

		public void recycle() {
			RecycleUtils.recursiveRecycle(mRecycleList);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = (ImageView) convertView;

			if (imageView == null)
				imageView = (ImageView) getLayoutInflater().inflate(
						R.layout.item_gallery_image, parent, false);

			try {
				imageView.setImageBitmap(Utils.getSafeDecodeBitmap(
						UtilsMe.getCaseSizeImgLocalPath(""
								+ m_vBannerServerPaths.elementAt(position)
										.hashCode()), 0));
			} catch (OutOfMemoryError e) {
				if (mRecycleList.size() > parent.getChildCount()) {
					Log.w("" + this, e.toString());
					recycleHalf();
					System.gc();

					return getView(position, convertView, parent);
				}
				throw e;
			}
			mRecycleList.add(new WeakReference<View>(imageView));

			return imageView;
		}
	}
}

/*
 * Shows a grid of shop products for one accessory category and opens a product's detail screen
 * when one is tapped. onCreate picks the title from the category extra, builds the list request
 * URL and starts TaskGetAccessoryList. That task fetches the EUC-KR response off the main thread,
 * parses each product into InfoAccessory entries in m_vtAccessories, and calls showList again so a
 * fresh adapter reads the filled vector. The adapter, the image transformation and the tap
 * handlers all read the activity's shared fields m_vtAccessories and m_strUrl.
 */
package com.cyrinix.lguplusprint;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.frame.FrameDetailActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccessorySubListActivity extends BaseActivity {
	GlobalStat m_globalStat;

	String m_strUrl = "";
	String m_strCateTitle = "";
	/**
	 * Filled only by TaskGetAccessoryList.onPostExecute on the main thread; the adapter reads it
	 * by index.
	 */
	Vector<InfoAccessory> m_vtAccessories;
	/**
	 * Category code from the launching intent; only 100, 200 and 300 keep the screen open.
	 */
	int category = 100;
	int m_nItemWidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accessory_sublist);
		SMLog.e("DEBUG", "AccessorySubListActivity");
		m_globalStat = ((GlobalStat) getApplication());
		// Width left for one cell after the spacing around and between columns: for a 1080px
		// screen, 10px spacing and 2 columns, (1080 - 10 * 3) / 2 = 525.
		m_nItemWidth = (Utils.getScreenWidth(this) - getResources().getDimensionPixelSize(
				R.dimen.item_grid_h_spacing)
				* (getResources().getInteger(R.integer.item_grid_col_count) + 1))
				/ getResources().getInteger(R.integer.item_grid_col_count);

		m_vtAccessories = new Vector<AccessorySubListActivity.InfoAccessory>();

		initView();
		setGoogleAnalytics("액세서리 선택");
		// A missing extra yields 1, which falls into the default case and closes the screen.
		category = getIntent().getIntExtra("key_category", 1);
		switch (category) {
		case 100:
			m_strCateTitle = "사진 액세서리";
			break;
		case 200:
			m_strCateTitle = "사진편집 소품";
			break;
		case 300:
			m_strCateTitle = "데코 스티커";
			break;
		default:
			finish();
			return;
		}
		// Kept in a field because each detail screen receives this same URL as key_url.
		m_strUrl = GlobalConst.URL_SHOP_LIST + "?Category=" + String.valueOf(category);
		// If any step here throws, the later parameters are left off and the request is still sent
		// with what was appended so far.
		try {
			m_strUrl += "&versionName=" + Utils.getAppVersionName(this);
			m_strUrl += "&versionCode=" + String.valueOf(Utils.getAppVersionCode(this));
			m_strUrl += "&PrivateKey="
					+ URLEncoder.encode(((GlobalStat) getApplication()).getSessionKey(), "EUC-KR");
		} catch (Exception ex) {
			SMLog.e("DEBUG", ex);
		}
		new TaskGetAccessoryList().execute();
	}

	private void initView() {
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				goBack();
			}
		});

		// Runs before the category title is set, so the title starts empty and the grid starts
		// with no items; onPostExecute calls showList again once data arrives.
		showList();
	}

	private void goBack() {
		finish();
	}

	@Override
	public void onBackPressed() {
		goBack();
		super.onBackPressed();
	}

	/**
	 * Each call sets the current title and attaches a new adapter over m_vtAccessories, so it is
	 * also how the grid is refreshed after loading.
	 */
	private void showList() {
		TextView txtTitle = (TextView) findViewById(R.id.txtTopTitle);
		txtTitle.setText(m_strCateTitle);
		GridView gridView = (GridView) findViewById(R.id.gridItems);
		gridView.setAdapter(new AccessoryCategoriesAdapter());

	}

	/**
	 * 액세서리 상품 목록 어댑터
	 */
	private class AccessoryCategoriesAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public AccessoryCategoriesAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return m_vtAccessories.size();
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
			ViewHolder holder;
			// Inflates a cell only when no recycled view is passed in; recycled cells reuse the
			// holder stored in their tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_accessory_sublist, null);

				holder = new ViewHolder();
				holder.imgItem = (ImageView) convertView.findViewById(R.id.imgItem);
				holder.txtTitle = (TextView) convertView.findViewById(R.id.txtName);
				holder.txtPrice = (TextView) convertView.findViewById(R.id.txtPrice);
				holder.layoutItem = (RelativeLayout) convertView.findViewById(R.id.layoutItem);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The position is within range because getCount returns the vector size.
			final InfoAccessory item = m_vtAccessories.elementAt(position);

			Picasso.get().load(item.m_strImgUrl).transform(matchWidthTransformation)
					.into(holder.imgItem);

			// Groups thousands with commas and drops decimals, so 12500 prints as 12,500.
			DecimalFormat decimalFormat = new DecimalFormat("#,##0");
			holder.txtTitle.setText(item.m_strPrdName);
			holder.txtPrice.setText(decimalFormat.format(item.m_lPrice));
			// Product id and image URL are stored on the view itself, so the listener reads the
			// values of the item currently bound to this recycled cell.
			holder.layoutItem.setTag(R.string.TAG_PIDX, item.m_nPidx);
			holder.layoutItem.setTag(R.string.TAG_IMAGE_URL, item.m_strImgUrl);
			holder.layoutItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int nPIdx = (Integer) v.getTag(R.string.TAG_PIDX);
					String strImageUrl = (String) v.getTag(R.string.TAG_IMAGE_URL);
					Toast.makeText(AccessorySubListActivity.this, "AccessorySubListActivity",
							Toast.LENGTH_LONG).show();
					Intent intent = new Intent(AccessorySubListActivity.this,
							FrameDetailActivity.class);
					intent.putExtra("key_pidx", nPIdx);
					// Both taps send review category 400 (accessories), not this list's category.
					intent.putExtra("key_category", 400);
					intent.putExtra("key_from_where", GlobalConst.WHERE_ACCESSORY_SUB);
					intent.putExtra("key_url", m_strUrl);
					intent.putExtra("key_image_url", strImageUrl);
					overridePendingTransition(0, 0);
					startActivity(intent);
				}
			});

			holder.imgItem.setTag(R.string.TAG_PIDX, item.m_nPidx);
			holder.imgItem.setTag(R.string.TAG_IMAGE_URL, item.m_strImgUrl);
			holder.imgItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int nPIdx = (Integer) v.getTag(R.string.TAG_PIDX);
					String strImageUrl = (String) v.getTag(R.string.TAG_IMAGE_URL);
					Intent intent = new Intent(AccessorySubListActivity.this,
							FrameDetailActivity.class);
					intent.putExtra("key_pidx", nPIdx);
					intent.putExtra("key_category", 400);
					intent.putExtra("key_from_where", GlobalConst.WHERE_ACCESSORY_SUB);
					intent.putExtra("key_url", m_strUrl);
					intent.putExtra("key_image_url", strImageUrl);
					overridePendingTransition(0, 0);
					startActivity(intent);
				}
			});

			return convertView;
		}
	}

	/** Scales images to half the screen width, keeping the aspect ratio. */
	private Transformation matchWidthTransformation = new Transformation() {

		int targetWidth;

		@Override
		public String key() {
			// The key includes the target width so Picasso's cache keeps separate results for
			// different screen widths.
			return "matchWidthTransformation" + Utils.getScreenWidth(AccessorySubListActivity.this) / 2;
		}

		@Override
		public Bitmap transform(Bitmap source) {
			targetWidth = Utils.getScreenWidth(AccessorySubListActivity.this) / 2;

			double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
			// Height follows the source ratio: on a 1080px screen the target width is 540, and an
			// 800x600 source gives 540 * 0.75 = 405.
			int targetHeight = (int) (targetWidth * aspectRatio);
			Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
			if (result != source) {
				// Same bitmap is returned if sizes are the same
				source.recycle();
			}
			return result;
		}
	};

	/**
	 * Caches a cell's child views so getView does not look them up again on each bind.
	 */
	class ViewHolder {
		ImageView imgItem;
		RelativeLayout layoutItem;
		TextView txtTitle;
		TextView txtPrice;
		TextView txtDiscountPrice;
		TextView txtReview;
	}

	private class InfoAccessory {
		int m_nPidx;
		String m_strPrdName;
		long m_lPrice = 0;
		long m_lDiscountPrice = 0;
		String m_strImgUrl = "";
		long m_lReviewCount = 0;
		String m_strStockgb = "";
		String m_strSpec = "";

		/**
		 * Set true only after every required field has parsed; TaskGetAccessoryList drops items
		 * where it stays false.
		 */
		boolean m_bOk = false;

		/**
		 * Any missing key or wrong type in the JSON object stops parsing and leaves m_bOk false
		 * instead of throwing.
		 */
		public InfoAccessory(JSONObject joData) {
			m_bOk = false;
			try {
				m_nPidx = joData.getInt("pidx");
				m_strPrdName = joData.getString("prdname");
				m_lPrice = joData.getLong("price");		
				m_strImgUrl = joData.getString("listimg");
				m_strStockgb = joData.getString("stockgb");
				m_strSpec = joData.getString("spec");
				m_bOk = true;
			} catch (Exception ex) {
				ex.printStackTrace();
				m_bOk = false;
			}
		}
	}

	/**
	 * Fetches and parses the product list once, started at the end of onCreate.
	 */
	private class TaskGetAccessoryList extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait = null;
		String m_strRep;
		boolean m_bIsFailed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = new ProgressDialog(AccessorySubListActivity.this,
					AlertDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			// The dialog cannot be cancelled, so the user waits until the request finishes;
			// onPostExecute dismisses it before checking any result.
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Runs off the main thread; any exception only sets m_bIsFailed, which
				// onPostExecute reads after the call returns.
				m_strRep = Utils.getHttp_euckr(AccessorySubListActivity.this, m_strUrl);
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
			// A network failure shows the request error and closes the screen without parsing.
			if (m_bIsFailed) {
				Toast.makeText(AccessorySubListActivity.this, R.string.msg_err_request,
						Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			try {
				// Expected shape is an object with paramset, holding rt, rtmsg when rt is not
				// "success", and a prdinfo array of products.
				JSONObject joResp = new JSONObject(m_strRep).getJSONObject("paramset");
				if (joResp.getString("rt").equals("success") == false) {
					String strRsgmsg = joResp.getString("rtmsg");
					Toast.makeText(AccessorySubListActivity.this, strRsgmsg, Toast.LENGTH_SHORT)
							.show();
					finish();
					return;
				}
				JSONArray jArrayItems = joResp.getJSONArray("prdinfo");
				// An empty prdinfo array leaves the vector empty, and the grid shows no items.
				for (int i = 0; i < jArrayItems.length(); i++) {
					JSONObject joData = jArrayItems.getJSONObject(i);
					InfoAccessory item = new InfoAccessory(joData);
					if (item.m_bOk)
						m_vtAccessories.add(item);
				}

				showList();
			} catch (Exception ex) {
				ex.printStackTrace();
				Toast.makeText(AccessorySubListActivity.this, R.string.msg_err_response,
						Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

		}
	}
}

/*
 * Shows a read-only list of monthly calendar pages for one cart entry or one ordered item.
 * onCreate reads the intent extras and binds a ListView to an ItemAdapter that shares the
 * m_vtPhotoBookInfos list, then starts TaskCartDetail. The task posts a request built from those
 * extras to one of two endpoints, chosen by m_nFromWhere, and on success refills the shared list
 * from the response's "prdinfo" array and notifies the adapter. Each row shows a month name and
 * loads its image through the shared ImageLoader, and an image fades in only the first time it is
 * shown. A failed request shows a toast, and an unparseable response also closes the screen.
 */
package com.cyrinix.lguplusprint.info;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 장바구니 상세정보 (포토북)
 */
public class CartDetailCalendarActivity extends BaseActivity {

	/**
	 * Wait dialog shared with TaskCartDetail: onPreExecute dismisses any earlier one before
	 * showing a new one, and onPostExecute dismisses it and sets it back to null.
	 */
	ProgressDialog m_dlgWait = null;

	/**
	 * Memory and disk caching for row images, built in onCreate before any row is bound.
	 */
	DisplayImageOptions options;

	/** 주문 SeqNo (장바구니 번호 (cartno)) */
	String m_strSeqNo = null;
	/** 주문번호 (OrderId) */
	String m_strOrderId;
	/** 주문번호 idx (주문내역에서 들어올 경우에만 쓰임) */
	int m_nIdx;
	/** 어디서 호출되었는지에 따라 장바구니에서 들어왔는지 마이오더에서 들어왔는지 결정됨 */
	int m_nFromWhere;

	/**
	 * The adapter holds this same list object, so the task must change it in place with clear and
	 * add; assigning a new list would leave the adapter showing the old one.
	 */
	ArrayList<InfoCalendar> m_vtPhotoBookInfos;
	ItemAdapter m_adapterItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_landcalendar_cart_detail);
		SMLog.e("DEBUG", "CartDetailCalendarActivity");

		m_strSeqNo = getIntent().getStringExtra("key_del_seq");
		m_strOrderId = getIntent().getStringExtra("key_order_id");
		m_nIdx = getIntent().getIntExtra("key_idx", -1);
		// Missing extras default to -1 (or null for strings); with no key_from_where neither
		// request branch matches, so no request is sent and parsing fails later.
		m_nFromWhere = getIntent().getIntExtra("key_from_where", -1);

		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();

		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		m_vtPhotoBookInfos = new ArrayList<InfoCalendar>();
		// The adapter is given the live list, so later changes only need notifyDataSetChanged.
		m_adapterItem = new ItemAdapter(CartDetailCalendarActivity.this, m_vtPhotoBookInfos);

		ListView lv = (ListView) findViewById(R.id.list_album_detail);
		lv.setAdapter(m_adapterItem);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int nIdx, long lId) {

			}
		});

		// Started after the adapter is attached, so the notify in onPostExecute has a list to
		// refresh.
		new TaskCartDetail().execute();

		setGoogleAnalytics("장바구니 상세정보(포토북)");
	}

	/**
	 * Loads the page list: builds parameters on the UI thread, posts them off the UI thread, then
	 * parses and fills the list back on the UI thread.
	 */
	private class TaskCartDetail extends AsyncTask<Void, Void, Void> {

		String m_strRep = "";
		boolean m_bIsFailProc = false;
		List<NameValuePair> paramList;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = new ProgressDialog(CartDetailCalendarActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			GlobalStat globalStat = (GlobalStat) getApplication();

			paramList = new ArrayList<NameValuePair>();
			paramList.add(new BasicNameValuePair("PrivateKey", globalStat.getSessionKey()));
			// Cart entries are identified by CartNo and order entries by OrderId plus Idx; both
			// add UserId and UserKey only when the login type is 1.
			if (m_nFromWhere == GlobalConst.WHERE_CART_LIST) {
				paramList.add(new BasicNameValuePair("CartNo", m_strSeqNo));

				if (UtilsMe.getUserLoginType(CartDetailCalendarActivity.this) == 1) {
					paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(CartDetailCalendarActivity.this)));
					paramList.add(new BasicNameValuePair("UserKey", UtilsMe.getUserKey(CartDetailCalendarActivity.this)));
				}
			} else if (m_nFromWhere == GlobalConst.WHERE_ORDER_DETAIL) {
				paramList.add(new BasicNameValuePair("OrderId", m_strOrderId));
				paramList.add(new BasicNameValuePair("Idx", String.valueOf(m_nIdx)));

				if (UtilsMe.getUserLoginType(CartDetailCalendarActivity.this) == 1) {
					paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(CartDetailCalendarActivity.this)));
					paramList.add(new BasicNameValuePair("UserKey", UtilsMe.getUserKey(CartDetailCalendarActivity.this)));
				}
			}

			// If reading the version fails, the error is only logged and the request goes out
			// anyway, possibly with versionName but no versionCode.
			try {
				paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(CartDetailCalendarActivity.this)));
				paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(CartDetailCalendarActivity.this))));
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}

			m_bIsFailProc = false;

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				// If m_nFromWhere matches neither constant, m_strRep stays "" and new
				// JSONObject("") throws in onPostExecute, giving the msg_err_response toast and
				// finish.
				if (m_nFromWhere == GlobalConst.WHERE_CART_LIST) {
					m_strRep = Utils.postHttpSSL_euckr(CartDetailCalendarActivity.this, GlobalConst.URL_CART_DETAIL, paramList);
				} else if (m_nFromWhere == GlobalConst.WHERE_ORDER_DETAIL) {
					m_strRep = Utils.postHttpSSL_euckr(CartDetailCalendarActivity.this, GlobalConst.URL_ORDER_DETAIL_MORE, paramList);
				}

			} catch (Exception e) {
				// String.valueOf keeps the log call from failing when the exception has no
				// message.
				Log.e("error", String.valueOf(e.getLocalizedMessage()));
				m_bIsFailProc = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;

			// A transport failure keeps the screen open with an empty list, unlike a parse
			// failure, which finishes it.
			if (m_bIsFailProc) {
				Toast.makeText(CartDetailCalendarActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}

			try {

				JSONObject json = new JSONObject(m_strRep);
				JSONObject jTrans = json.getJSONObject("paramset");
				String strRt = jTrans.getString("rt");
				// Any rt other than "success" shows the server's rtmsg; if rtmsg is absent, that
				// throws and falls into the outer catch.
				if (strRt.equals("success")) {
					// 성공
					try {
						JSONArray jsonArray = jTrans.getJSONArray("prdinfo");
						// Cleared first so that a second run of the task replaces the rows rather
						// than adding them twice.
						m_vtPhotoBookInfos.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonSub = jsonArray.getJSONObject(i);

							InfoCalendar info = new InfoCalendar(jsonSub);
							// Entries missing "monthnm" or "pic" are dropped rather than shown
							// blank.
							if (info.m_bOk) {
								m_vtPhotoBookInfos.add(info);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs even if the inner try failed partway, so the rows parsed before the
					// error are still shown.
					m_adapterItem.notifyDataSetChanged();
				} else {
					String strRtmsg = jTrans.getString("rtmsg");
					Toast.makeText(CartDetailCalendarActivity.this, strRtmsg, Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(CartDetailCalendarActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				finish();
			}

		}

	}

	/**
	 * Passes 0 as the layout resource because getView inflates its own row layout.
	 */
	class ItemAdapter extends ArrayAdapter<InfoCalendar> {

		private ImageLoadingListener animateFirstListener = new CartDetailCalendarActivity.AnimateFirstDisplayListener();
		private ArrayList<InfoCalendar> mItemList = null;

		public ItemAdapter(Context context, ArrayList<InfoCalendar> objects) {
			super(context, 0, objects);
			mItemList = objects;
		}

		@Override
		public View getView(int nPos, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			// A row inflated here keeps its views in a ViewHolder tag so that recycled rows skip
			// the findViewById calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_cart_detailshow_landcalendar, null);
				holder = new ViewHolder();

				holder.txtPage = (TextView) convertView.findViewById(R.id.txtPage);
				holder.imgPhoto = (ImageView) convertView.findViewById(R.id.imgPhoto);
				holder.imgLine = (ImageView) convertView.findViewById(R.id.imgLine);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A bad position or row is only logged, and the recycled view is returned with
			// whatever it showed before.
			try {
				InfoCalendar info = mItemList.get(nPos);
				holder.txtPage.setText(info.m_monthName);
				imageLoader.displayImage(info.m_imageUrl, holder.imgPhoto, options, animateFirstListener);
				holder.imgLine.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

	}

	static class ViewHolder {
		public TextView txtPage;
		public ImageView imgPhoto;
		public ImageView imgLine;
	}

	/**
	 * Parses one "prdinfo" entry; m_bOk becomes true only when both "monthnm" and "pic" are read.
	 */
	public class InfoCalendar {
		public String m_monthName;//월에대한 이름
		public String m_imageUrl = "";// 월별 이미지 URL
		public boolean m_bOk = false;

		public InfoCalendar(JSONObject json) {
			m_monthName = "";
			m_imageUrl = "";
			m_bOk = false;

			try {
				m_monthName = json.getString("monthnm");
				m_imageUrl = json.getString("pic");
				m_bOk = true;
			} catch (Exception e) {
				m_bOk = false;
				e.printStackTrace();
			}
		}
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by all adapters and lives as long as the process; a URI fades in
		 * only the first time any row shows it. It is synchronized because the loader may call
		 * back from other threads.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap means nothing was loaded, so no fade runs and the URI is not recorded.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}

	}

	/**
	 * Set when the activity object is constructed, so it is ready before onCreate binds any row.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

}

/*
 * Shows read-only detail rows for one cart entry or ordered print item: product name, option,
 * count, unit price, line total and a thumbnail. onCreate reads the intent extras, attaches
 * ItemAdapter, hides the bottom bar and starts TaskGetOtherOrderDetail. The task builds the same
 * parameter set and endpoint choice as the calendar detail screen, parses "prdinfo" into InfoPrint
 * rows appended to m_vtPrintInfos, and notifies the adapter, which reads that Vector directly.
 * Unlike the calendar screen, both a request failure and a parse failure close this screen.
 */
package com.cyrinix.lguplusprint.info;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CartDetailOtherActivity extends BaseActivity {

	DisplayImageOptions options;

	/**
	 * -1 means the caller gave no source; then neither request branch runs and the screen closes
	 * after a parse error.
	 */
	int m_nFromWhere = -1;
	int m_nKeyType = 0;
	/** 주문 SeqNo (장바구니 번호 (cartno)) */
	String m_strCartSeq;
	/** 주문번호 (OrderId) */
	String m_strOrderId;
	/** 주문번호 idx (주문내역에서 들어올 경우에만 쓰임) */
	int m_nIdx;

	/**
	 * Read by the adapter's getCount and getView, and filled only in onPostExecute on the UI
	 * thread.
	 */
	Vector<InfoPrint> m_vtPrintInfos;
	ItemAdapter m_adapterItem;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	int m_nTotalPrintCnt = 0;
	long m_lTotalPrintPrice = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frame_print_cart);
		SMLog.e("DEBUG", "CartDetailOtherActivity");

		m_strCartSeq = getIntent().getStringExtra("key_del_seq");
		m_nFromWhere = getIntent().getIntExtra("key_from_where", -1);
		m_nKeyType = getIntent().getIntExtra("key_type", -1);

		m_strOrderId = getIntent().getStringExtra("key_order_id");
		m_nIdx = getIntent().getIntExtra("key_idx", -1);

		((TextView) findViewById(R.id.txtTopTitle)).setText("주문내역 자세히보기");

		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Must exist before the adapter is attached, because getCount dereferences it as soon as
		// the list asks for its size.
		m_vtPrintInfos = new Vector<InfoPrint>();

		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();

		ListView lst = (ListView) findViewById(R.id.lstCart);
		m_adapterItem = new ItemAdapter();
		lst.setAdapter(m_adapterItem);

		// 결제하기 버튼 숨김
		findViewById(R.id.layoutBottom).setVisibility(View.GONE);

		new TaskGetOtherOrderDetail().execute();

	}

	/**
	 * Fetches the detail rows for one cart entry or order line and appends the valid ones to
	 * m_vtPrintInfos.
	 */
	private class TaskGetOtherOrderDetail extends AsyncTask<Void, Void, Void> {

		/**
		 * Owned by this task instance rather than the activity, so each new task starts with no
		 * dialog.
		 */
		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		boolean m_bIsFailed = false;
		String m_strRep;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null)
				m_dlgWait.dismiss();

			m_dlgWait = new ProgressDialog(CartDetailOtherActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			GlobalStat mGlobalStat = (GlobalStat) getApplication();
			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("PrivateKey", mGlobalStat.getSessionKey()));
			// CartNo identifies a cart entry, and OrderId plus Idx identify an order line; UserId
			// and UserKey are added only when the login type is 1.
			if (m_nFromWhere == GlobalConst.WHERE_CART_LIST) {
				m_paramList.add(new BasicNameValuePair("CartNo", m_strCartSeq));

				if (UtilsMe.getUserLoginType(CartDetailOtherActivity.this) == 1) {
					m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(CartDetailOtherActivity.this)));
					m_paramList.add(new BasicNameValuePair("UserKey", UtilsMe.getUserKey(CartDetailOtherActivity.this)));
				}
			} else if (m_nFromWhere == GlobalConst.WHERE_ORDER_DETAIL) {
				m_paramList.add(new BasicNameValuePair("OrderId", m_strOrderId));
				m_paramList.add(new BasicNameValuePair("Idx", String.valueOf(m_nIdx)));

				if (UtilsMe.getUserLoginType(CartDetailOtherActivity.this) == 1) {
					m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(CartDetailOtherActivity.this)));
					m_paramList.add(new BasicNameValuePair("UserKey", UtilsMe.getUserKey(CartDetailOtherActivity.this)));
				}
			}

			// A version lookup failure is logged, and the request is still sent without the
			// missing values.
			try {
				m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(CartDetailOtherActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(CartDetailOtherActivity.this))));
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// With any other m_nFromWhere, m_strRep stays null, parsing throws, and the catch
				// shows msg_err_response and finishes.
				if (m_nFromWhere == GlobalConst.WHERE_CART_LIST) {
					m_strRep = Utils.postHttpSSL_euckr(CartDetailOtherActivity.this, GlobalConst.URL_CART_DETAIL, m_paramList);
				} else if (m_nFromWhere == GlobalConst.WHERE_ORDER_DETAIL) {
					m_strRep = Utils.postHttpSSL_euckr(CartDetailOtherActivity.this, GlobalConst.URL_ORDER_DETAIL_MORE, m_paramList);
				}
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
				e.printStackTrace();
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

			// A transport failure closes the screen, because nothing would be shown.
			if (m_bIsFailed) {
				Toast.makeText(CartDetailOtherActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

			try {
				JSONObject jsonObjectResponse = new JSONObject(m_strRep);
				JSONObject jsonObjectResultSet = jsonObjectResponse.getJSONObject("paramset");
				String strError = jsonObjectResultSet.getString("rt");
				if (strError.equals("success")) {
					JSONArray jsonArr = jsonObjectResultSet.getJSONArray("prdinfo");
					// Rows are appended without clearing first; this is correct only because the
					// task runs once, from onCreate, on an empty Vector.
					for (int i = 0; i < jsonArr.length(); i++) {
						InfoPrint info = new InfoPrint(jsonArr.getJSONObject(i));

						// Rows with a missing or mistyped field are skipped.
						if (info.m_bOk) {
							m_vtPrintInfos.add(info);
						}
					}
					m_adapterItem.notifyDataSetChanged();
				} else {
					String strMsg = jsonObjectResultSet.getString("rtmsg");
					Toast.makeText(CartDetailOtherActivity.this, strMsg, Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				SMLog.e("DEBUG", e);
				e.printStackTrace();
				Toast.makeText(CartDetailOtherActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				finish();
			}
		}

	}

	/**
	 * Holds one order row parsed from a "prdinfo" entry; m_bOk is true only when every field was
	 * read.
	 */
	private class InfoPrint {
		public String m_strPrdName;
		public String m_strOpt;
		public String m_strImgUrl;
		public String m_strOriImgUrl;
		public int m_nPrintCount = 0;
		public long m_lPriceUnit = 0;
		public long m_lPriceSum = 0;
		public boolean m_bOk = false;

		public InfoPrint(JSONObject json) {
			m_bOk = false;

			try {
				m_strPrdName = json.getString("prdname");
				m_strOpt = json.getString("opt");
				m_strImgUrl = json.getString("pic");
				// Both URLs come from "pic", so the thumbnail and the original image are the same
				// address.
				m_strOriImgUrl = json.getString("pic");
				m_lPriceUnit = json.getLong("ordprice");
				m_nPrintCount = json.getInt("ordcnt");
				// The int count is widened to long before multiplying; for example, ordprice 1500
				// and ordcnt 3 give 4500.
				m_lPriceSum = m_lPriceUnit * m_nPrintCount;
				m_bOk = true;
			} catch (Exception e) {
				// Fields read before the failure stay set, but the caller drops the row because
				// m_bOk is false.
				m_bOk = false;
			}
		}
	}

	class ItemAdapter extends BaseAdapter {

		/**
		 * Groups digits by thousands with no decimals; for example, 4500 becomes "4,500" and 0
		 * becomes "0".
		 */
		DecimalFormat commaFormatter = new DecimalFormat("#,##0");
		GlobalStat globalStat = (GlobalStat) getApplication();

		@Override
		public int getCount() {
			return m_vtPrintInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the boxed position rather than an InfoPrint; getView reads the Vector
			// itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// A newly inflated row caches its child views in a ViewHolder tag, and recycled rows
			// reuse that tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_frame_print_cart, parent, false);
				holder = new ViewHolder();
				holder.txtPrintPrdName = (TextView) convertView.findViewById(R.id.txtPrintPrdName);
				holder.txtPrintPrdOpt = (TextView) convertView.findViewById(R.id.txtPrdOptName);
				holder.txtPrintCnt = (TextView) convertView.findViewById(R.id.txtPrintCount);
				holder.txtPrintMoney = (TextView) convertView.findViewById(R.id.txtPrintMoney);
				holder.txtPrintMoneyUnit = (TextView) convertView.findViewById(R.id.txtPrintMoneyUnit);
				holder.txtTotal = (TextView) convertView.findViewById(R.id.txtTotal);
				holder.imgPhoto = (ImageView) convertView.findViewById(R.id.imgPhoto);
				holder.imgLine = (ImageView) convertView.findViewById(R.id.imgLine);
				holder.layoutCartRow = (LinearLayout) convertView.findViewById(R.id.layoutCartRow);
				holder.layoutPhotoWrapper = (LinearLayout) convertView.findViewById(R.id.layoutPhotoWrapper);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				InfoPrint info = m_vtPrintInfos.elementAt(position);

				// Styles, background and padding are reapplied on every bind so that a recycled
				// row carries no state from the row it showed before.
				holder.txtPrintCnt.setTextAppearance(CartDetailOtherActivity.this, R.style.OrderCartText_gray);
				holder.txtPrintMoney.setTextAppearance(CartDetailOtherActivity.this, R.style.OrderCartText_orange);
				holder.layoutCartRow.setBackgroundColor(Color.WHITE);
				holder.layoutCartRow.setPadding(0, 0, 0, 0);

				holder.txtPrintPrdName.setText(info.m_strPrdName);
				holder.txtPrintPrdOpt.setText(info.m_strOpt);

				holder.txtPrintCnt.setText(String.valueOf(info.m_nPrintCount));

				holder.txtPrintMoneyUnit.setText(commaFormatter.format(info.m_lPriceUnit));
				holder.txtPrintMoney.setText(commaFormatter.format(info.m_lPriceSum));

				// The total line is hidden in each row of this screen.
				holder.txtTotal.setVisibility(View.GONE);

				holder.layoutPhotoWrapper.setVisibility(View.VISIBLE);
				// No loading listener is passed, so these thumbnails appear without the fade used
				// on the calendar screen.
				imageLoader.displayImage(info.m_strImgUrl, holder.imgPhoto, options);
				holder.imgLine.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		/**
		 * Holds the child views of one row so that getView can rebind a recycled row without new
		 * lookups.
		 */
		class ViewHolder {
			public TextView txtPrintPrdName;
			public TextView txtPrintPrdOpt;
			public TextView txtPrintCnt;
			public TextView txtPrintMoneyUnit;
			public TextView txtPrintMoney;
			public TextView txtTotal;
			public LinearLayout layoutCartRow;
			public LinearLayout layoutPhotoWrapper;
			public ImageView imgPhoto;
			public ImageView imgLine;
		}
	}

}

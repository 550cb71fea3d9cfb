/*
 * Shows a phone-case order summary built from a JSON string in the launching intent, one row per
 * product plus a final totals row, then posts the cart number to a server either to save the cart
 * or to order directly. onCreate parses the JSON into InfoPrint entries and running totals, which
 * ItemAdapter reads to draw rows. Both buttons set m_bDirectlyOrder and start TaskCaseToCart,
 * which reads that flag when it builds the request and again when it picks the next screen. For
 * login type 0 the order button first asks the user to log in or to continue as a non-member; a
 * successful login comes back through onActivityResult with request code 5. A broadcast receiver
 * registered in onCreate and unregistered in onDestroy closes the screen when the verify-finish
 * action arrives.
 */
package com.cyrinix.lguplusprint.phonecase;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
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
import com.cyrinix.lguplusprint.info.CartListNewActivity;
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

public class CasePrintCartActivity extends BaseActivity {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	/**
	 * Cart number from the launching intent; TaskCaseToCart sends it as CartNo on every request.
	 */
	String m_strCartNo;
	/**
	 * Sums over accepted items only, filled by parseCartInfoString and shown in the totals row.
	 */
	int m_nTotalPrintCnt = 0;
	long m_lTotalPrintPrice = 0;

	/**
	 * Parsed items in server order; ItemAdapter maps list positions 0 to size-1 onto this vector.
	 */
	Vector<InfoPrint> m_vtPrintInfos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_case_print_cart);

		SMLog.e("DEBUG", "CasePrintCartActivity");

		m_strCartNo = getIntent().getStringExtra("key_cart_no");
		String strJson = getIntent().getStringExtra("key_json_string");

		boolean fSucc = false;

		m_vtPrintInfos = new Vector<CasePrintCartActivity.InfoPrint>();
		// Returns true even when rt is not "success"; in that case no items are added and the size
		// check below closes the screen.
		fSucc = parseCartInfoString(strJson);

		if (!fSucc) {
			Toast.makeText(CasePrintCartActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT)
					.show();
			finish();
			return;
		}

		// Reached when rt was not "success" or every item failed to parse; without this check the
		// list would show only a totals row of zeros.
		if (m_vtPrintInfos.size() == 0) {
			Toast.makeText(CasePrintCartActivity.this, "주문내용이 비었습니다.", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// Caches images in memory and on disk; must be set before the adapter draws rows, because
		// getView passes these options to the image loader.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();

		initView();

		// Registered only on the success path, so any early return above leaves it unregistered.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.cyrinix.lguplusprint.directOrder_Verify_Finish");

		registerReceiver(myReceiver, filter);

		setGoogleAnalytics("폰케이스 주문하기");
	}

	// Closes this screen once the direct order verification has finished.
	public BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}

			if ("com.cyrinix.lguplusprint.directOrder_Verify_Finish".equals(intent.getAction())) {
				finish();
			}
		}
	};

	private void initView() {
		TextView txtTopTitle = (TextView) findViewById(R.id.txtTopTitle);
		txtTopTitle.setText(R.string.title_order);
		final ListView lstCart = (ListView) findViewById(R.id.lstCart);
		lstCart.setAdapter(new ItemAdapter());

		findViewById(R.id.btnSaveCart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the flag makes the task send no OrderGB and, on success, show the
				// server's message and open the cart list.
				m_bDirectlyOrder = false;
				new TaskCaseToCart().execute();
			}
		});

		findViewById(R.id.imgSpiltLine).setVisibility(View.VISIBLE);
		findViewById(R.id.btnGoOrder).setVisibility(View.VISIBLE);
		findViewById(R.id.btnGoOrder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For login type 0 the user must first choose in the dialog: the non-member button
				// orders at once, the login button after a successful login (request 5).
				if (UtilsMe.getUserLoginType(CasePrintCartActivity.this) == 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(CasePrintCartActivity.this,
							AlertDialog.THEME_HOLO_LIGHT);

					builder.setMessage(
							Html.fromHtml(getResources().getString(R.string.msg_order_by_imory_member)))
							.setCancelable(false).setPositiveButton(getResources().getString(R.string.btn_login),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											// Request code 5 is the one onActivityResult checks
											// before ordering.
											startActivityForResult(new Intent(CasePrintCartActivity.this, com.cyrinix.lguplusprint.info.LoginActivity.class), 5);
										}
									})
							.setNegativeButton(getResources().getString(R.string.btn_order_by_no_member),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											saveToCart();
										}
									});
					builder.create().show();
					return;
				}

				saveToCart();
			}
		});
	}

	/**
	 * Marks the request as a direct order and runs the task; used for non-members, logged-in users
	 * and after a successful login.
	 */
	private void saveToCart() {
		m_bDirectlyOrder = true;
		new TaskCaseToCart().execute();
		return;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful login under request code 5 starts the order; a cancelled login leaves
		// the screen as it was.
		if (resultCode == RESULT_OK && requestCode == 5) {
			saveToCart();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(myReceiver);
		} catch (IllegalArgumentException e) {
			// Receiver was never registered when onCreate finished early.
		}

		super.onDestroy();
	}

	/**
	 * Expects {"paramset":{"rt":...,"prdinfo":[...]}}; returns false only when that structure
	 * throws, including a non-object array element. Items whose fields fail are skipped and not
	 * counted: items 1000 x 2 and 500 x 3 give a count of 5 and a price of 3500.
	 */
	private boolean parseCartInfoString(String strJson) {
		boolean fSucc = false;

		try {
			JSONObject oBase = new JSONObject(strJson);

			JSONObject params = oBase.getJSONObject("paramset");

			String strResult = params.getString("rt");

			if (strResult.equals("success")) {
				JSONArray oArrPrdInfos = params.getJSONArray("prdinfo");

				for (int i = 0; i < oArrPrdInfos.length(); i++) {
					InfoPrint oInfo = new InfoPrint(oArrPrdInfos.getJSONObject(i));

					if (oInfo.m_bOk) {
						m_vtPrintInfos.add(oInfo);

						m_nTotalPrintCnt += oInfo.m_nPrintCount;
						m_lTotalPrintPrice += oInfo.m_lPriceSum;
					}
				}
			}

			fSucc = true;
		} catch (Exception e) {
			fSucc = false;
		}

		return fSucc;
	}

	@Override
	public void onBackPressed() {
		// Confirms leaving; "네" finishes the screen, "아니요" just closes the dialog, and the dialog
		// can't be dismissed any other way.
		AlertDialog.Builder builder = new AlertDialog.Builder(CasePrintCartActivity.this, AlertDialog.THEME_HOLO_LIGHT);

		builder.setMessage("폰케이스주문을 취소하시겠습니까?").setCancelable(false).setPositiveButton("네",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				}).setNegativeButton("아니요", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		builder.create().show();
	}

	class ItemAdapter extends BaseAdapter {
		DecimalFormat commaFormatter = new DecimalFormat("#,##0");

		GlobalStat globalStat = (GlobalStat) getApplication();

		// One row per item plus a trailing total row.
		@Override
		public int getCount() {
			return m_vtPrintInfos.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not an InfoPrint.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View rowView = convertView;

			final ViewHolder holder;
			// Inflates and caches the row's views only for a new row; recycled rows reuse the
			// holder stored in the tag.
			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				rowView = inflater.inflate(R.layout.item_case_print_cart, parent, false);

				holder = new ViewHolder();
				holder.txtPrintPrdName = (TextView) rowView.findViewById(R.id.txtPrintPrdName);
				holder.txtPrintPrdOpt = (TextView) rowView.findViewById(R.id.txtPrdOptName);
				holder.txtPrintCnt = (TextView) rowView.findViewById(R.id.txtPrintCount);
				holder.txtPrintMoney = (TextView) rowView.findViewById(R.id.txtPrintMoney);
				holder.txtPrintMoneyUnit = (TextView) rowView.findViewById(R.id.txtPrintMoneyUnit);
				holder.txtTotal = (TextView) rowView.findViewById(R.id.txtTotal);

				holder.imgPhoto = (ImageView) rowView.findViewById(R.id.imgPhoto);
				holder.imgLine = (ImageView) rowView.findViewById(R.id.imgLine);
				holder.layoutCartRow = (LinearLayout) rowView.findViewById(R.id.layoutCartRow);
				holder.layoutPhotoWrapper = (LinearLayout) rowView.findViewById(R.id.layoutPhotoWrapper);

				rowView.setTag(holder);
			} else {
				holder = (ViewHolder) rowView.getTag();
			}

			try {
				// The last position is the totals row. Rows are recycled between the two kinds, so
				// each branch resets style, background, padding and visibility rather than relying
				// on the row's earlier state.
				if (position == getCount() - 1) {
					holder.txtPrintCnt.setTextAppearance(CasePrintCartActivity.this,
							R.style.OrderCartStatisticsText);
					holder.txtPrintMoney.setTextAppearance(CasePrintCartActivity.this,
							R.style.OrderCartStatisticsText);

					holder.layoutCartRow.setBackgroundColor(0xfff4f4f4);
					holder.layoutCartRow.setPadding(0, 0, 0, 5);

					holder.txtPrintPrdName.setText("");
					holder.txtPrintPrdOpt.setText("");
					// Totals use grouping commas, for example 12345 becomes "12,345".
					holder.txtPrintCnt.setText(commaFormatter.format(m_nTotalPrintCnt));
					holder.txtPrintMoneyUnit.setText("");
					holder.txtPrintMoney.setText(commaFormatter.format(m_lTotalPrintPrice));

					holder.txtTotal.setVisibility(View.VISIBLE);
					holder.layoutPhotoWrapper.setVisibility(View.GONE);
					// Clears any photo a recycled item row had loaded.
					holder.imgPhoto.setImageBitmap(null);
					holder.imgLine.setVisibility(View.GONE);
				} else {
					InfoPrint oInfo = m_vtPrintInfos.elementAt(position);

					holder.txtPrintCnt.setTextAppearance(CasePrintCartActivity.this,
							R.style.OrderCartText_gray);
					holder.txtPrintMoney.setTextAppearance(CasePrintCartActivity.this,
							R.style.OrderCartText_orange);

					holder.layoutCartRow.setBackgroundColor(0xffffffff);
					holder.layoutCartRow.setPadding(0, 0, 0, 0);

					holder.txtPrintPrdName.setText(oInfo.m_strPrdName);
					holder.txtPrintCnt.setText(String.valueOf(oInfo.m_nPrintCount));
					// The unit-price view gets the per-item price; the sum goes to txtPrintMoney.
					holder.txtPrintMoneyUnit.setText(commaFormatter.format(oInfo.m_lPriceUnit));
					holder.txtPrintMoney.setText(commaFormatter.format(oInfo.m_lPriceSum));

					holder.txtTotal.setVisibility(View.GONE);
					holder.layoutPhotoWrapper.setVisibility(View.VISIBLE);
					imageLoader.displayImage(oInfo.m_strImgUrl, holder.imgPhoto, options);
					holder.imgLine.setVisibility(View.VISIBLE);

					// The item just above the totals row hides its separator line.
					if (position == getCount() - 2) {
						holder.imgLine.setVisibility(View.GONE);
					}
				}

			} catch (Exception e) {
				// A failure here leaves the row only partly bound, but the row is still returned.
				e.printStackTrace();
			}

			return rowView;
		}
	}

	/**
	 * Holds one product row; m_bOk stays false if any of prdname, pic, price or ordcnt is missing
	 * or of the wrong type.
	 */
	private class InfoPrint {
		public String m_strPrdName;
		public String m_strOpt;
		public int m_nPrintCount = 0;
		public long m_lPriceUnit = 0;
		public long m_lPriceSum = 0;
		public String m_strImgUrl;
		public boolean m_bOk = false;

		public InfoPrint(JSONObject oPrint) {
			m_bOk = false;

			try {
				m_strPrdName = oPrint.getString("prdname");
				m_strImgUrl = oPrint.getString("pic");
				m_lPriceUnit = oPrint.getLong("price");
				m_nPrintCount = oPrint.getInt("ordcnt");

				// The int count is widened to long before multiplying, for example 15000 x 3 gives
				// 45000.
				m_lPriceSum = m_lPriceUnit * m_nPrintCount;

				m_bOk = true;
			} catch (Exception e) {
				m_bOk = false;
			}
		}
	}

	static class ViewHolder {
		TextView txtPrintPrdName;
		TextView txtPrintPrdOpt;
		TextView txtPrintCnt;
		TextView txtPrintMoney;
		TextView txtPrintMoneyUnit;
		TextView txtTotal;

		ImageView imgPhoto;
		ImageView imgLine;

		LinearLayout layoutCartRow;
		LinearLayout layoutPhotoWrapper;
	}

	/**
	 * Posts the cart to the server off the UI thread while a non-cancelable wait dialog blocks
	 * input, then routes by m_bDirectlyOrder.
	 */
	private class TaskCaseToCart extends AsyncTask<Void, Void, Void> {
		String m_strRep;
		List<NameValuePair> m_paramList;
		ProgressDialog m_dlgWait;
		boolean m_bIsFailed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}

			m_dlgWait = new ProgressDialog(CasePrintCartActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			// The session key from the application object goes into PrivateKey.
			GlobalStat app = (GlobalStat) getApplication();

			m_paramList = new ArrayList<NameValuePair>();

			m_paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
			m_paramList.add(new BasicNameValuePair("Version", Utils.getAppVersion(CasePrintCartActivity.this)));
			m_paramList.add(new BasicNameValuePair("PrivateKey", app.getSessionKey()));

			// OrderGB=Y is sent only for a direct order.
			if (m_bDirectlyOrder) {
				m_paramList.add(new BasicNameValuePair("OrderGB", "Y"));
			}

			// UserID is sent only for users whose login type is not 0.
			if (UtilsMe.getUserLoginType(CasePrintCartActivity.this) != 0) {
				m_paramList.add(new BasicNameValuePair("UserID", UtilsMe.getUserID(CasePrintCartActivity.this)));
			}

			// Version fields are best effort; a failure is logged and the request is still sent
			// without them.
			try {
				m_paramList.add(
						new BasicNameValuePair("versionName", Utils.getAppVersionName(CasePrintCartActivity.this)));

				m_paramList.add(new BasicNameValuePair("versionCode",
						String.valueOf(Utils.getAppVersionCode(CasePrintCartActivity.this))));

			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}

			m_bIsFailed = false;

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// Any exception from the request marks the task failed; m_strRep then stays unset.
				m_strRep = Utils.postHttpSSL_euckr(CasePrintCartActivity.this,
						GlobalConst.URL_CASE_TO_CART, m_paramList);
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The dialog is dismissed before any result handling, so errors below never leave it
			// showing.
			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}

			m_dlgWait = null;

			// A network failure shows the request error and closes this screen.
			if (m_bIsFailed) {
				Toast.makeText(CasePrintCartActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT)
						.show();
				finish();
				return;
			}

			try {

				JSONObject oBase = new JSONObject(m_strRep);

				JSONObject params = oBase.getJSONObject("paramset");

				String strParam = params.getString("rt");

				// A response whose rt is not "success" does nothing: no message, and the screen
				// stays open.
				if (strParam.equals("success")) {
					if (m_bDirectlyOrder) {
						// For a direct order the cart list opens with key_directly_order and this
						// screen stays open; the receiver above finishes it when the verify-finish
						// broadcast arrives.
						Intent intentCartList = new Intent(CasePrintCartActivity.this, CartListNewActivity.class);
						intentCartList.putExtra("key_directly_order", true);
						overridePendingTransition(0, 0);
						startActivity(intentCartList);
					} else {
						// rtmsg is read only on this path, so a missing field here counts as a
						// response error.
						String strTemp = params.getString("rtmsg");
						Toast.makeText(CasePrintCartActivity.this, strTemp, Toast.LENGTH_SHORT).show();

						Intent intentCartList = new Intent(CasePrintCartActivity.this, CartListNewActivity.class);
						overridePendingTransition(0, 0);
						startActivity(intentCartList);

						finish();
					}
				}

				return;

			} catch (Exception e) {
				// Malformed or missing response fields show the response error and close this
				// screen.
				e.printStackTrace();
				Toast.makeText(CasePrintCartActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT)
						.show();
				finish();
				return;
			}

		}
	}

	/**
	 * Shared between the button handlers and TaskCaseToCart; it is set just before each execute
	 * and read in both onPreExecute and onPostExecute.
	 */
	boolean m_bDirectlyOrder = false;

}

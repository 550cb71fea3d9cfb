/*
 * Shows one cart row for the book described by the application's getBunhalSelectBookInfo, then
 * either saves it to the server cart or saves it and places the order at once. Intent extras and
 * that shared book info fill the row in initView. Both buttons start TaskSaveToCart. On success it
 * either opens CartListNewActivity or, when m_bDirectlyOrder is set, chains
 * TaskCartToOrderDirectly, which turns the cart into an order and opens InputCarryInfoActivity
 * with the order number. The activity closes itself when the directOrder_Verify_Finish broadcast
 * arrives, with the receiver registered in onCreate and removed in onDestroy.
 */
package com.cyrinix.lguplusprint.album;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.info.CartListNewActivity;
import com.cyrinix.lguplusprint.info.InputCarryInfoActivity;
import com.cyrinix.lguplusprint.ui.LoginDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AlbumBunHalPrintCartActivity extends BaseActivity {
	/**
	 * Order quantity from "key_count", defaulting to 1, sent as OrdCnt.
	 */
	int m_nCount;
	/**
	 * Chooses the cart URL in TaskSaveToCart and defaults to GlobalConst.WHERE_ALBUM when the
	 * extra is absent.
	 */
	int m_nFromWhere;
	private String m_strSizeId;
	String m_strCartNo;
	private String m_strCoverName;	
	/**
	 * A value of 0 means no Tidx parameter is sent.
	 */
	int m_nTidx;
	/**
	 * Created by TaskSaveToCart.onPreExecute and dismissed and nulled in onPostExecute, before any
	 * order task starts, so the order request runs with no wait dialog.
	 */
	ProgressDialog m_dlgWait = null;
	boolean m_bAlbumBorderOn = false;
	int m_nPageCnt = 0;
	long m_lPrice = 0;
	long m_lAddPrice = 0;
	String m_StrUpLoadUrl = "";
	private GlobalStat globalStat;
	/**
	 * initView and TaskSaveToCart dereference this without a null check, so the application must
	 * hold book info before this activity starts.
	 */
	private GlobalStat.SelectPhotoBookInfo curBookInfo = null;
	/**
	 * Read when the save request is built (OrderGB) and again when its reply arrives, so it must
	 * not change while a save is in flight.
	 */
	boolean m_bDirectlyOrder = false;
	/**
	 * Kept across clicks, so later taps reuse the same dialog instance and replace its dismiss
	 * listener.
	 */
	LoginDialog loginDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_bunhal_print_cart);
		SMLog.e("DEBUG", "AlbumBunHalPrintCartActivity");

		Intent intent = getIntent();
		m_strCartNo = intent.getStringExtra("key_cart_no");
		m_lPrice = intent.getLongExtra("key_album_price", 0);
		m_lAddPrice = intent.getLongExtra("key_album_add_price", 0);
		m_nPageCnt = intent.getIntExtra("key_album_page_cnt", 0);
		m_StrUpLoadUrl = intent.getStringExtra("key_album_upload_url");
		m_nFromWhere = intent.getIntExtra("key_from_where", GlobalConst.WHERE_ALBUM);
		m_strSizeId = intent.getStringExtra("key_size_id");
		m_nCount = intent.getIntExtra("key_count", 1);
		m_strCoverName = intent.getStringExtra("key_cover_name");
		m_nTidx = intent.getIntExtra("key_tidx", 0);
		globalStat = (GlobalStat) getApplication();
		curBookInfo = globalStat.getBunhalSelectBookInfo();

		initView();
		// Registered after the view is built and unregistered only in onDestroy, which keeps the
		// two calls paired once per activity instance.
		IntentFilter intentf = new IntentFilter();
		intentf.addAction("com.cyrinix.lguplusprint.directOrder_Verify_Finish");
		registerReceiver(myReceiver, intentf);
		setGoogleAnalytics("포토북 주문하기");
	}

	/**
	 * view 초기화
	 */
	private void initView() {
		TextView tv = (TextView) findViewById(R.id.txtTopTitle);
		tv.setText(R.string.title_order);
		findViewById(R.id.btnSaveCart).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(
							View v) {
						// The plain save path clears the flag so a reply after an earlier direct
						// order attempt does not chain into ordering.
						m_bDirectlyOrder = false;
						new TaskSaveToCart().execute();
					}
				});
		findViewById(R.id.imgSpiltLine).setVisibility(View.VISIBLE);
		findViewById(R.id.btnGoOrder).setVisibility(View.VISIBLE);
		findViewById(R.id.btnGoOrder).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(
							View v) {
						// Only login type 1 counts as logged in here; any other value shows the
						// login dialog before ordering.
						if (UtilsMe.getUserLoginType(AlbumBunHalPrintCartActivity.this) != 1) {
							if (loginDialog == null)
								loginDialog = new LoginDialog(
										AlbumBunHalPrintCartActivity.this);
							loginDialog
									.setOnDismissListener(new DialogInterface.OnDismissListener() {

										@Override
										public void onDismiss(
												DialogInterface dialog) {
											LoginDialog loginDialog1 = (LoginDialog) dialog;
											// 로그인 인증에 성공한 경우 주문하기
											switch (loginDialog1.DISMISS_TYPE) {
												case 4:
													saveToCart();
													break;
											}
										}
									});
							loginDialog.show();
						} else {
							saveToCart();
						}
					}
				});

		LinearLayout layoutCart = (LinearLayout) findViewById(R.id.layoutCart);
		// Cleared first so the layout holds exactly one row even if initView runs again.
		layoutCart.removeAllViews();
		// 장바구니 row 추가
		LayoutInflater layoutFactory = getLayoutInflater();
		View viewRow = layoutFactory.inflate(
				R.layout.album_bunhal_print_row_cart, null);
		layoutCart.addView(viewRow);

		// 이미지
		ImageView imgPhoto = (ImageView) viewRow.findViewById(R.id.imgPhoto);

		// Builds "<ALBUM_BUNHAL_SKIN>/<albumId>.png"; for example an album id of 12 gives
		// ".../12.png" under the skin folder.
		String fileOne = String.format(
				"%s/%s.png", GlobalConst.ALBUM_BUNHAL_SKIN,String.valueOf(curBookInfo.getAlbumId()));

		Bitmap bmp = Utils.getSafeDecodeBitmap(fileOne, 256);
		imgPhoto.setImageBitmap(bmp);

		// Groups thousands with no decimals: a price of 25000 shows as "25,000" and 0 shows as
		// "0".
		DecimalFormat formatter = new DecimalFormat("#,##0");

		TextView tvPhotoCnt = (TextView) viewRow.findViewById(R.id.txtPhotoCnt);
		tvPhotoCnt.setText(String.valueOf(m_nPageCnt));

		TextView tvSize = (TextView) viewRow.findViewById(R.id.txtSize);
		tvSize.setText(curBookInfo.getSize());

		TextView tvSpec = (TextView) viewRow.findViewById(R.id.txtSpec);
		tvSpec.setText(formatter.format(m_lPrice));

	}

	/** 디렉트 주문(로그인인증거친후) */
	private void saveToCart() {
		// Sets the flag before executing so onPreExecute adds OrderGB=Y and onPostExecute chains
		// TaskCartToOrderDirectly.
		m_bDirectlyOrder = true;
		new TaskSaveToCart().execute();
	}

	// 장바구니 담기 Process
	private class TaskSaveToCart extends AsyncTask<Void, Void, Void> {
		/**
		 * Stays "" when the request throws, but that case returns on m_bIsFailProc before any
		 * parsing.
		 */
		String m_strRep = "";
		List<NameValuePair> paramList;
		boolean m_bIsFailProc = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// loading
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = new ProgressDialog(AlbumBunHalPrintCartActivity.this,
					ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			// Not cancelable, so only onPostExecute removes it and the user cannot tap buttons
			// mid-request.
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			GlobalStat state = (GlobalStat) getApplication();

			// http connection
			paramList = new ArrayList<NameValuePair>();
			// Parameters are gathered here on the UI thread from activity fields and preferences,
			// leaving doInBackground to only send the list.
			paramList.add(new BasicNameValuePair("PrivateKey", state
					.getSessionKey()));
			paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
			paramList.add(new BasicNameValuePair("Title", curBookInfo
					.getAlbumName()));// update title
			paramList.add(new BasicNameValuePair("GlossGB", (curBookInfo
					.isGlossary() ? "Y" : "N")));
			paramList.add(new BasicNameValuePair("Size", curBookInfo.getSize()));
			paramList.add(new BasicNameValuePair("CoverNM", curBookInfo
					.getCover()));
			if (m_nTidx != 0)
				paramList.add(new BasicNameValuePair("Tidx", String
						.valueOf(m_nTidx)));
			if (m_bDirectlyOrder) {
				paramList.add(new BasicNameValuePair("OrderGB", "Y"));
			}
			// The user ID is attached only for login type 1, matching the check used by the order
			// button.
			if (UtilsMe.getUserLoginType(AlbumBunHalPrintCartActivity.this) == 1) {
				paramList.add(new BasicNameValuePair("UserID", UtilsMe
						.getUserID(AlbumBunHalPrintCartActivity.this)));
			}
			paramList.add(new BasicNameValuePair("OrdCnt", String
					.valueOf(m_nCount)));

			// A failure reading the app version is logged and the request still goes out, without
			// those fields or with only versionName.
			try {
				paramList.add(new BasicNameValuePair("versionName", Utils
						.getAppVersionName(AlbumBunHalPrintCartActivity.this)));
				paramList.add(new BasicNameValuePair("versionCode", String
						.valueOf(Utils
								.getAppVersionCode(AlbumBunHalPrintCartActivity.this))));
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}

			m_bIsFailProc = false;
		}

		@Override
		protected Void doInBackground(Void... args) {
			try {
				// WHERE_SIMPLE_BOOK posts to SMBookToCart, and any other value, including
				// the default WHERE_ALBUM, posts to DSBookToCart.
				String url = (m_nFromWhere == GlobalConst.WHERE_SIMPLE_BOOK ? GlobalConst.URL_ALBUM_SIMPLE_TO_CART
						: GlobalConst.URL_ALBUM_DESIGN_TO_CART);
				// Any exception, network or otherwise, sets m_bIsFailProc and leaves m_strRep
				// empty.
				m_strRep = Utils.postHttpSSL_euckr(
						AlbumBunHalPrintCartActivity.this, url, paramList);
			} catch (Exception e) {
				Log.e("error", String.valueOf(e.getLocalizedMessage()));
				m_bIsFailProc = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			// Nulled so the dismiss check in TaskCartToOrderDirectly.onPostExecute finds nothing
			// left to close.
			m_dlgWait = null;

			if (m_bIsFailProc) {
				Toast.makeText(AlbumBunHalPrintCartActivity.this,
						R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				// The reply must be JSON with a "paramset" object holding "rt" and "rtmsg"; a
				// parse error or a missing key falls to the catch and shows msg_err_response.
				JSONObject json = new JSONObject(m_strRep)
						.getJSONObject("paramset");
				if (json.getString("rt").equals(
						"success")) {
					// The direct path keeps this activity open and reuses the same cart number for
					// the order request.
					if (m_bDirectlyOrder) {
						// 주문하기
						new TaskCartToOrderDirectly(AlbumBunHalPrintCartActivity.this, m_strCartNo).execute();
					} else {
						String strRtMsg = json.getString("rtmsg");
						Toast.makeText(AlbumBunHalPrintCartActivity.this,
								strRtMsg, Toast.LENGTH_SHORT).show();

						// go to cart page
						Intent osk = new Intent(
								AlbumBunHalPrintCartActivity.this,
								CartListNewActivity.class);
						startActivity(osk);
						// Finished so pressing back from the cart list does not return to this
						// screen.
						finish();
					}
				} else {
					String strRtMsg = json.getString("rtmsg");
					Toast.makeText(AlbumBunHalPrintCartActivity.this, strRtMsg,
							Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(AlbumBunHalPrintCartActivity.this,
						R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 디렉트오더 처리
	 * 
	 */
	public class TaskCartToOrderDirectly extends AsyncTask<Void, Void, Void> {
		String m_strRep;
		List<NameValuePair> m_paramList;
		boolean m_bIsFailed = false;
		String m_strCartNo;
		/**
		 * Used for login checks, the request and the follow-up Intent; in this file it is always
		 * this activity.
		 */
		Context context;


		/**
		 * Called from TaskSaveToCart.onPostExecute with this activity and the cart number that was
		 * just saved.
		 */
		public TaskCartToOrderDirectly(Context context, String strCartNo) {
			m_strCartNo = strCartNo;
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			GlobalStat state = (GlobalStat) getApplication();

			// http connection
			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("PrivateKey", state
					.getSessionKey()));
			m_paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
			// The user ID goes under the key "UserId" here, a different spelling from the "UserID"
			// key in the save request.
			if (UtilsMe.getUserLoginType(context) == 1)
				m_paramList.add(new BasicNameValuePair(
						"UserId", UtilsMe.getUserID(context)));

			try {
				m_paramList.add(new BasicNameValuePair("versionName", Utils
						.getAppVersionName(AlbumBunHalPrintCartActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode", String
						.valueOf(Utils.getAppVersionCode(AlbumBunHalPrintCartActivity.this))));
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... args) {
			try {
				m_strRep = Utils.postHttpSSL_euckr(context,
						GlobalConst.URL_CART_TO_ORDER,
						m_paramList);
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);

			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;

			if (m_bIsFailed) {
				Toast.makeText(context, R.string.msg_err_request,
						Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject json = new JSONObject(m_strRep)
						.getJSONObject("paramset");
				if (json.getString("rt").equals(
						"success")) {

					// "ordno" is required on success; if it is missing, the catch shows
					// msg_err_response and no payment screen opens.
					String strOrderNo = json.getString("ordno");
					Intent goPay = new Intent(context,
							InputCarryInfoActivity.class);
					goPay.putExtra("key_order_no", strOrderNo);
					overridePendingTransition(0, 0);
					// This activity is not finished here; it closes when the
					// directOrder_Verify_Finish broadcast arrives.
					startActivity(goPay);

				} else {
					String strRtMsg = json.getString("rtmsg");
					Toast.makeText(context, strRtMsg, Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, R.string.msg_err_response,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 5 with RESULT_OK reruns the direct order; any other result is passed
		// on unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 5:
				saveToCart();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	public BroadcastReceiver myReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// A null intent is ignored instead of failing on getAction.
			if (intent == null)
				return;

			if ("com.cyrinix.lguplusprint.directOrder_Verify_Finish".equals(intent
					.getAction())) {
				finish();
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Back press never leaves directly: the non-cancelable dialog finishes the activity only
		// on "네".
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage("주문을 취소하시겠습니까?").setCancelable(false)
				.setPositiveButton("네", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
					// "아니요" only closes the dialog and leaves the order screen as it was.
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}

}

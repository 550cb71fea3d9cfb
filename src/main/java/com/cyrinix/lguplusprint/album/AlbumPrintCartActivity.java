/*
 * Shows an order summary for one photo album (thumbnail, page count, size id and price, all taken
 * from intent extras) and sends it to the server either as a plain cart save or as a direct order.
 * Both buttons run TaskSaveToCart, and the shared flag m_bDirectlyOrder, set just before each run,
 * decides the OrderGB value sent and what happens on success. A plain save opens the cart list and
 * closes this screen. A direct order chains into TaskCartToOrderDirectly, which turns the cart
 * into an order and opens the carry-info screen with the returned order number. A broadcast
 * receiver registered in onCreate closes this screen when the verify-finish action arrives.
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
import com.cyrinix.lguplusprint.UtilsAlbum;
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

public class AlbumPrintCartActivity extends BaseActivity {
	/**
	 * Progress dialog shared by both tasks: TaskSaveToCart creates and shows it, and each task's
	 * onPostExecute dismisses it if present and clears the reference.
	 */
	ProgressDialog m_dlgWait = null;

	String	m_strCartNo, m_strAlbumName;
	long	m_lAlbumId;

	private String m_strAlbumTemplateCode = "";
	int 	m_nAlbumTemplateIdx;
	boolean m_bAlbumBorderOn = false;

	int 	m_nPageCnt = 0;
	long	m_lPrice = 0;
	long	m_lAddPrice = 0;
	
	int		m_nTidx;	// 0이 아닐 때만 서버로 전송
    String  m_strSizeId ;
	/**
	 * Written by each button handler right before TaskSaveToCart starts; the task reads it in
	 * onPreExecute to pick OrderGB and again in onPostExecute to choose between opening the cart
	 * list and chaining the order request.
	 */
	boolean m_bDirectlyOrder = false;

	public boolean m_bFromResource;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_print_cart);
		SMLog.e("DEBUG","AlbumPrintCartActivity");

		// Missing numeric extras default to 0 and missing string extras give null, which would
		// then be posted as-is or shown empty.
		m_strCartNo = getIntent().getStringExtra("key_cart_no");
		m_lAlbumId = getIntent().getLongExtra("key_album_id", 0);

		m_lPrice = getIntent().getLongExtra("key_album_price", 0);
		m_lAddPrice = getIntent().getLongExtra("key_album_add_price", 0);


		m_nPageCnt = getIntent().getIntExtra("key_album_photo_cnt", 0);
		m_nTidx = getIntent().getIntExtra("key_tidx", 0);
		m_strAlbumName = getIntent().getStringExtra("key_album_name");
		m_strSizeId = getIntent().getStringExtra("key_size_id");

		((TextView)findViewById(R.id.txtTopTitle)).setText(R.string.title_order);

		// 장바구니 담기
		findViewById(R.id.btnSaveCart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cart-only save: no login check is made here, and UserID is added to the request
				// later only when the login type is 1.
				m_bDirectlyOrder = false;
				new TaskSaveToCart().execute();
			}
		});

		findViewById(R.id.imgSpiltLine).setVisibility(View.VISIBLE);
		findViewById(R.id.btnGoOrder).setVisibility(View.VISIBLE);
		findViewById(R.id.btnGoOrder).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {

				// Any login type other than 1 goes through the login dialog first. The dialog
				// object is reused across taps, but its dismiss listener is set again on each tap.
				// Only a dismissal whose DISMISS_TYPE is 4 continues to the order, so any other
				// dismissal leaves nothing sent.
				if(UtilsMe.getUserLoginType(AlbumPrintCartActivity.this)!=1) {
					if(loginDialog==null) loginDialog = new LoginDialog(AlbumPrintCartActivity.this);
					loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if(((LoginDialog)dialog).DISMISS_TYPE==4)
								saveToCart();
						}
					});
					loginDialog.show();
				}
				else saveToCart();
			}
		});

		initView();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.cyrinix.lguplusprint.directOrder_Verify_Finish");
		registerReceiver(myReceiver, filter);
        setGoogleAnalytics("포토북 주문하기");
	}

	/**
	 * Single entry point for the direct-order path, used by the order button, the login dialog and
	 * onActivityResult.
	 */
	private void saveToCart() {
		m_bDirectlyOrder = true;
		new TaskSaveToCart().execute();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK) {
			// A RESULT_OK result for request code 5 restarts the direct-order path. Every result
			// is still passed on to super afterwards.
			if(requestCode==5) {
				saveToCart();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	LoginDialog loginDialog=null;

	/**
	 * Lets another screen in the order flow close this one once verification finishes, so this
	 * screen stays open under the carry-info screen until then.
	 */
	public BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent == null)
				return;

			if ("com.cyrinix.lguplusprint.directOrder_Verify_Finish".equals(intent.getAction()))
				finish();
		}
	};

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; without it the receiver would stay registered
		// after the activity is destroyed.
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back never leaves at once; only the positive button finishes, and the negative button
		// just closes the dialog.
		AlertDialog.Builder alert_exit = new AlertDialog.Builder(AlbumPrintCartActivity.this, AlertDialog.THEME_HOLO_LIGHT);

		alert_exit.setMessage("주문을 취소하시겠습니까?").setCancelable(false).setPositiveButton(
				"네", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,	int which) {
						finish();
					}
				}).setNegativeButton(
				"아니요", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,	int which) {

					}
				});
		alert_exit.create().show();
	}


    /**
     * Rebuilds the single summary row, clearing the container first so calling it again does not
     * stack rows.
     */
    private void initView() {
        LinearLayout layout = (LinearLayout)findViewById(R.id.layoutCart);
        layout.removeAllViews();

        View v = getLayoutInflater().inflate(R.layout.album_print_row_cart, null);
        layout.addView(v);

        // photo
        ImageView imgPhoto = (ImageView)v.findViewById(R.id.imgPhoto);
        Bitmap bmp = null;
        // Tries the flip-skin image named after the album id first, so id 42 gives
        // "<ALBUM_FLIP_SKIN>/42.png". If that decode returns null, it falls back to page 0 of the
        // imported album for m_strAlbumTemplateCode.
        bmp = Utils.getSafeDecodeBitmap(String.format("%s/%s.png", GlobalConst.ALBUM_FLIP_SKIN, String.valueOf(m_lAlbumId)), 256);
        if(bmp==null) {
            bmp = Utils.getSafeDecodeBitmap(UtilsAlbum.getPathOfImportedAlbum(m_strAlbumTemplateCode, 0), 256);
        }
        imgPhoto.setImageBitmap(bmp);

        // Groups thousands with commas, so a price of 1234567 shows as "1,234,567" and 0 shows as
        // "0".
        DecimalFormat df = new DecimalFormat("#,##0");

        // 사진장수
        ((TextView)v.findViewById(R.id.txtPhotoCnt)).setText(String.valueOf(m_nPageCnt));
        // 사이즈
        ((TextView)v.findViewById(R.id.txtBorderOn)).setText(m_strSizeId);
        // 가격
        ((TextView)v.findViewById(R.id.txtSpec)).setText(df.format(m_lPrice));
    }



	/**
	 * Posts the album to the cart; its result either finishes the cart-only flow or starts the
	 * direct-order request.
	 */
	private	class TaskSaveToCart extends AsyncTask<Void, Void, Void> {
		List<NameValuePair> paramList;
		String	m_strRep = "";
		boolean	m_bIsFailProc = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Dismisses any dialog left from an earlier run before the reference is replaced, so
			// it is not left showing with nothing pointing to it.
			if(m_dlgWait!=null)
				m_dlgWait.dismiss();
			m_dlgWait = new ProgressDialog(AlbumPrintCartActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			// The dialog cannot be cancelled, which blocks further taps until onPostExecute
			// dismisses it.
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			GlobalStat appState = (GlobalStat) getApplication();
			paramList = new ArrayList<NameValuePair>();			
			paramList.add(new BasicNameValuePair("PrivateKey",appState.getSessionKey()));
			paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
			paramList.add(new BasicNameValuePair("Title", m_strAlbumName));

			// "Y" marks a save made as part of a direct order, and "N" marks a plain cart save.
			if(m_bDirectlyOrder)
				paramList.add(new BasicNameValuePair("OrderGB", "Y"));
			else
				paramList.add(new BasicNameValuePair("OrderGB", "N"));

			if(UtilsMe.getUserLoginType(AlbumPrintCartActivity.this)==1)
				paramList.add(new BasicNameValuePair("UserID", UtilsMe.getUserID(AlbumPrintCartActivity.this)));

			if(m_nTidx!=0)
				paramList.add(new BasicNameValuePair("Tidx", String.valueOf(m_nTidx)));

			// If the version lookup throws, the error is only logged and the request goes out
			// without the version fields.
			try {
				paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(AlbumPrintCartActivity.this)));
				paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(AlbumPrintCartActivity.this))));
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}
			// Cleared here on the UI thread before doInBackground can set it on failure.
			m_bIsFailProc = false;
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// On an exception m_strRep keeps its empty default and only the flag reports the
				// failure, which onPostExecute checks before parsing.
				m_strRep = Utils.postHttpSSL_euckr(
						AlbumPrintCartActivity.this,
						GlobalConst.URL_ALBUM_FP_TO_CART,
						paramList);
			} catch (Exception e) {
				Log.e("error", String.valueOf(e.getLocalizedMessage()));
				m_bIsFailProc = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);

			if(m_dlgWait!=null) m_dlgWait.dismiss();
			m_dlgWait = null;

			if(m_bIsFailProc) {
				Toast.makeText(AlbumPrintCartActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}

			try {
				// Expects {"paramset":{"rt":...,"rtmsg":...}}. Malformed JSON or a missing key
				// throws and shows the generic response-error toast instead.
				JSONObject obj_res = new JSONObject(m_strRep);
				JSONObject obj = obj_res.getJSONObject("paramset");
				String strRt = obj.getString("rt");
				if (strRt.equals("success"))
				{
					if(m_bDirectlyOrder) {
						String strCartNo = m_strCartNo;
						// Reuses the same cart number, so the order request refers to the cart
						// entry just saved.
						new TaskCartToOrderDirectly(AlbumPrintCartActivity.this, strCartNo).execute();
					}
					else {
						String strMsg = obj.getString("rtmsg");
						Toast.makeText(AlbumPrintCartActivity.this, strMsg, Toast.LENGTH_SHORT).show();
						// 장바구니 화면으로 이동
						Intent intentCart = new Intent(AlbumPrintCartActivity.this, CartListNewActivity.class);
						startActivity(intentCart);
						// Finishing after startActivity removes this screen from the back stack,
						// so back from the cart list does not return here.
						finish();
					}
				}
				else
				{
					String strMsg = obj.getString("rtmsg");
					Toast.makeText(AlbumPrintCartActivity.this, strMsg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(AlbumPrintCartActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			}
		}

	}


	/**
	 * Second request of the direct-order path: converts the saved cart into an order on the
	 * server.
	 */
	public class TaskCartToOrderDirectly extends AsyncTask<Void, Void, Void> {
		List<NameValuePair> m_paramList;
		String	m_strRep;
		boolean m_bIsFailed = false;
		String m_strCartNo;
		Context	context;

		/**
		 * The given context is used for the login check, the HTTP call and the toasts; version
		 * lookups use the activity itself.
		 */
		public TaskCartToOrderDirectly(Context context, String strCartNo) {
			m_strCartNo = strCartNo;
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			GlobalStat appState = (GlobalStat) getApplication();
			m_paramList = new ArrayList<NameValuePair>();			
			m_paramList.add(new BasicNameValuePair("PrivateKey",appState.getSessionKey()));
			m_paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));

			if(UtilsMe.getUserLoginType(context)==1)
				m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(context)));

			try {
				m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(AlbumPrintCartActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(AlbumPrintCartActivity.this))));
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}

			// Reset before the background call so a failure flag from an earlier run is not
			// reused.
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				m_strRep = Utils.postHttpSSL_euckr(
						context,
						GlobalConst.URL_CART_TO_ORDER,
						m_paramList);
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void Result) {
			super.onPostExecute(Result);

			// Clears the shared progress dialog reference, the same as the cart task does on its
			// own finish.
			if(m_dlgWait!=null) m_dlgWait.dismiss();
			m_dlgWait = null;
			

			if(m_bIsFailed) {
				Toast.makeText(context, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}

			try {
				JSONObject jsonParent = new JSONObject(m_strRep);
				JSONObject jsonObj = jsonParent.getJSONObject("paramset");

				String strRt = jsonObj.getString("rt");
				if(strRt.equals("success"))
				{
					// The server's "ordno" is passed on as key_order_no. This screen is not
					// finished here; it is closed later by the verify-finish broadcast.
					String strOrderNo = jsonObj.getString("ordno");
					Intent intent = new Intent(context, InputCarryInfoActivity.class);
					intent.putExtra("key_order_no", strOrderNo);
					overridePendingTransition(0, 0);
					startActivity(intent);
				}
				else
				{
					// A non-success "rt" shows the server's own "rtmsg" and keeps the user on this
					// screen so they can retry.
					String strMsg = jsonObj.getString("rtmsg");
					Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show();
				}

			}catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			}
		}
	}


}

/*
 * Shows one accessory product and lets the user add it to the cart or order it directly. The image
 * comes from the URL passed in the intent. TaskGetFrameDetail runs in the background at startup
 * and fills the shared option fields (m_vtOptions, m_nOptCnt, m_arrOptionLabels, m_strOptName,
 * m_nSelOptIdx). The option dialog and TaskSaveCart later read those fields when the user taps a
 * button. TaskSaveCart posts the product index, tidx, print count and chosen option, then opens
 * the cart list screen. A registered broadcast receiver closes this screen when the direct-order
 * verify action arrives.
 */
package com.cyrinix.lguplusprint;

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
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.info.CartListNewActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

// 악세서리 인화 정보
public class AccessoryPrintActivity extends BaseActivity
{
	/**
	 * Product index from the intent; -1 when the extra is missing, which makes onCreate close the
	 * screen before anything else is set up.
	 */
	int m_nPidx;
	/**
	 * Zero means no tidx, and TaskSaveCart then leaves the "Tidx" parameter out of the request.
	 */
	int m_nTidx = 0;
	String m_strPrdImageUrl = "";
	boolean m_bHasOption = false;
	/**
	 * Filled only with options that parsed fully; a vector position matches the same position in
	 * m_arrOptionLabels and the item index in the option dialog.
	 */
	Vector<InfoOption> m_vtOptions;
	/**
	 * Sent as the "Option" parameter; stays "" for products without options, otherwise starts as
	 * the first valid option's name.
	 */
	String m_strOptName = "";
	int m_nOptCnt = 0;
	String[] m_arrOptionLabels;
	/**
	 * -1 until the first valid option is parsed; passed as the checked item of the option dialog,
	 * so -1 shows no item checked.
	 */
	int m_nSelOptIdx = -1;

	ImageView m_imgAccessory;
	TextView m_txtPrintCnt;
	int m_nPrintCnt = 1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_accesory_print);

		SMLog.e("DEBUG", "AccessoryPrintActivity");
		
		m_nPidx = getIntent().getIntExtra("key_pidx", -1);
		m_nTidx = getIntent().getIntExtra("key_tidx", 0);
		m_strPrdImageUrl = getIntent().getStringExtra("key_image_url");
		// Without a valid product index no request can be built, so the screen ends here before
		// views, tasks or the receiver exist.
		if (m_nPidx < 0)
		{
			Toast.makeText(AccessoryPrintActivity.this, R.string.msg_err_invalid_product, Toast.LENGTH_SHORT).show();;
			goHome();
			return;
		}

		m_nPrintCnt = 1;
		m_vtOptions = new Vector<InfoOption>();
		m_bHasOption = false;
		m_strOptName = "";
		m_nOptCnt = 0;
		m_nSelOptIdx = -1;

		// Views are wired before the detail task starts; the option data it fetches is only read
		// later, when the user taps a button.
		initView();
		new TaskGetFrameDetail().execute();

		// 브로드 캐스트 리시버 등록
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.cyrinix.lguplusprint.directOrder_Verify_Finish");
		// Lets a later screen in the direct-order flow close this one by broadcasting this action.
		this.registerReceiver(myReceiver, intentFilter);

		this.setGoogleAnalytics("액세서리 주문설정");
	}

	@Override
	protected void onDestroy()
	{
		// onCreate에서 일찍 종료된 경우 리시버가 등록되지 않았을 수 있음
		try
		{
			this.unregisterReceiver(myReceiver);
		}
		catch (IllegalArgumentException ex)
		{
			SMLog.e("DEBUG", ex);
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		finish();
		super.onBackPressed();
	}

	// 뷰 초기화
	private void initView()
	{
		// 액션바 설정
		TextView tv = (TextView) this.findViewById(R.id.txtTopTitle);
		tv.setText("상품정보");

		// 메인 이미지
		this.m_imgAccessory = (ImageView) this.findViewById(R.id.imgAccs);
		// Replaced later only if the user picks an option whose image URL starts with "http".
		Picasso.get().load(m_strPrdImageUrl).transform(this.matchWidthTransformation).into(m_imgAccessory);

		// 장바구니에 넣기
		View vwBtn = this.findViewById(R.id.btnSaveCart);
		vwBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 장바구니에 추가
				m_bDirectlyOrder = false;
				new TaskSaveCart().execute();
			}
		});

		// 바로 주문하기
		this.findViewById(R.id.imgSpiltLine).setVisibility(View.VISIBLE);
		this.findViewById(R.id.btnGoOrder).setVisibility(View.VISIBLE);
		this.findViewById(R.id.btnGoOrder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 바로 주문 로직 - 비회원일 경우 안내 대화창을 띄운다.
				if (UtilsMe.getUserLoginType(AccessoryPrintActivity.this) == 0) // 비회원일 경우
				{

					AlertDialog.Builder builder = new AlertDialog.Builder(AccessoryPrintActivity.this, AlertDialog.THEME_HOLO_LIGHT);
					builder.setMessage(Html.fromHtml(getResources()
							.getString(R.string.msg_order_by_imory_member)))
							.setCancelable(false)
							.setPositiveButton(getResources().getString(R.string.btn_login),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											startActivityForResult(new Intent(AccessoryPrintActivity.this, com.cyrinix.lguplusprint.info.LoginActivity.class), REQ_CODE_ONE_ID_LOGIN);
										}
									})
							.setNegativeButton(getResources().getString(R.string.btn_order_by_no_member),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											saveToCart();
										}
									});
					builder.create().show();

				} else {
					saveToCart();
				}
			}
		});

		// 인화 수량
		m_txtPrintCnt = (TextView) this.findViewById(R.id.txtPrintCount);
		m_txtPrintCnt.setText(String.valueOf(m_nPrintCnt));

		this.findViewById(R.id.imgBtnPrintCountUp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_nPrintCnt++;
				m_txtPrintCnt.setText(String.valueOf(m_nPrintCnt));
			}
		});
		this.findViewById(R.id.imgBtnPrintCountDown).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clamps at 1, so 3 becomes 2 but 1 stays 1, and the count sent as OrdCnt is never
				// below one.
				m_nPrintCnt = (m_nPrintCnt > 1) ? m_nPrintCnt - 1 : 1;
				m_txtPrintCnt.setText(String.valueOf(m_nPrintCnt));
			}
		});

		// 악세서리 변경(옵션)
		this.findViewById(R.id.btnChangeColor).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chooser opens only with two or more valid options; with zero or one,
				// including before the detail task finishes, a toast is shown instead.
				if (m_nOptCnt > 1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(AccessoryPrintActivity.this, AlertDialog.THEME_HOLO_LIGHT);
					builder.setSingleChoiceItems(m_arrOptionLabels, m_nSelOptIdx, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							m_nSelOptIdx = which;
							InfoOption io = m_vtOptions.elementAt(which);
							m_strOptName = io.m_strOpt;
							// A non-http image URL changes only the selected name, and the image
							// shown stays as it was.
							if (io.m_strOptImgUrl.startsWith("http"))
							{
								Picasso.get().load(io.m_strOptImgUrl).transform(matchWidthTransformation).into(m_imgAccessory);
							}
							dialog.dismiss();
						}
					});
					builder.show();
				}
				else
				{
					Toast.makeText(AccessoryPrintActivity.this, R.string.msg_one_option, Toast.LENGTH_SHORT).show();;
				}
			}
		});
	}

	/**
	 * Always a direct order: the flag makes the request carry OrderGB=Y, and on success the cart
	 * list opens with key_directly_order.
	 */
	private void saveToCart()
	{
		m_bDirectlyOrder = true;
		new TaskSaveCart().execute();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a successful login continues the order; a cancelled login or any other request code
		// does nothing here.
		if (resultCode == RESULT_OK && requestCode == REQ_CODE_ONE_ID_LOGIN)
			saveToCart();

		super.onActivityResult(requestCode, resultCode, data);
	}

	// 화면 종료
	private void goHome()
	{
		finish();;
	}

	// [Task]장바구니에 추가
	boolean m_bDirectlyOrder = false;
	/**
	 * onPreExecute runs on the UI thread and copies the current selection into parameters.
	 * doInBackground only posts the request, and onPostExecute parses the reply and navigates.
	 */
	private class TaskSaveCart extends AsyncTask<Void,Void,Void>
	{
		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		String m_strRep;
		boolean m_bIsFailed = false;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			// 대화창 표시
			if (m_dlgWait != null)
			{
				m_dlgWait.dismiss();
			}
			m_dlgWait = new ProgressDialog(AccessoryPrintActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			// 매개변수 설정
			GlobalStat stat = (GlobalStat)AccessoryPrintActivity.this.getApplication();
			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("PrivateKey", stat.getSessionKey()));
			m_paramList.add(new BasicNameValuePair("Version", Utils.getAppVersion(AccessoryPrintActivity.this)));
			m_paramList.add(new BasicNameValuePair("PIdx", String.valueOf(m_nPidx)));
			// Tidx is added only when the intent supplied a nonzero value.
			if (m_nTidx != 0)
				m_paramList.add(new BasicNameValuePair("Tidx", String.valueOf(m_nTidx)));
			m_paramList.add(new BasicNameValuePair("OrdCnt", String.valueOf(m_nPrintCnt)));
			m_paramList.add(new BasicNameValuePair("Option", m_strOptName));
			// Plain cart adds omit OrderGB entirely rather than sending another value.
			if (m_bDirectlyOrder)
				m_paramList.add(new BasicNameValuePair("OrderGB", "Y"));
			// Only login type 1 adds UserId; other types send the session key alone.
			if (UtilsMe.getUserLoginType(AccessoryPrintActivity.this) == 1)
				m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(AccessoryPrintActivity.this)));

			// 버전명과 코드 설정
			try
			{
				m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(AccessoryPrintActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(AccessoryPrintActivity.this))));
			}
			catch (Exception ex)
			{
				SMLog.e("DEBUG", ex);
			}

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... voids)
		{
			try
			{
				// The raw reply is kept for onPostExecute; any exception sets the failure flag
				// instead of a reply.
				m_strRep = Utils.postHttpSSL_euckr(AccessoryPrintActivity.this, GlobalConst.URL_SHOP_TO_CART, m_paramList);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				m_bIsFailed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			super.onPostExecute(aVoid);

			// 대화창 숨김
			if (m_dlgWait != null)
			{
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;

			// A failed request closes the screen after the toast.
			if (m_bIsFailed)
			{
				Toast.makeText(AccessoryPrintActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				AccessoryPrintActivity.this.finish();
				return;
			}

			// 결과 파싱
			try
			{
				// The reply is expected to be an object whose "paramset" holds "rt" and, for plain
				// adds, "rtmsg". When rt is not "success", nothing happens and the user stays
				// here.
				JSONObject joLogin = new JSONObject(m_strRep);
				JSONObject jo = joLogin.getJSONObject("paramset");
				if (jo.getString("rt").equals("success"))
				{
					// 장바구니 목록 화면으로 이동
					if (m_bDirectlyOrder)
					{
						Intent intent = new Intent(AccessoryPrintActivity.this, CartListNewActivity.class);
						intent.putExtra("key_directly_order", true);
						AccessoryPrintActivity.this.overridePendingTransition(0, 0);
						AccessoryPrintActivity.this.startActivity(intent);
					}
					else
					{
						// A plain add shows the server's message, then replaces this screen with
						// the cart list.
						String strRt = jo.getString("rtmsg");
						Toast.makeText(AccessoryPrintActivity.this, strRt, Toast.LENGTH_SHORT).show();

						Intent intent = new Intent(AccessoryPrintActivity.this, CartListNewActivity.class);
						AccessoryPrintActivity.this.overridePendingTransition(0, 0);
						AccessoryPrintActivity.this.startActivity(intent);
						AccessoryPrintActivity.this.finish();
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				// Unparseable replies or missing keys close the screen, the same as a network
				// failure.
				Toast.makeText(AccessoryPrintActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				AccessoryPrintActivity.this.finish();
			}
		}
	}

	// [Task]상세정보 얻기
	private class TaskGetFrameDetail extends AsyncTask<Void,Void,Void>
	{
		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		String m_strRep;
		boolean m_bIsFailed = false;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			// 대화창 표시
			if (m_dlgWait != null)
			{
				m_dlgWait.dismiss();
			}
			m_dlgWait = new ProgressDialog(AccessoryPrintActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			// 매개변수 설정
			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("PIdx", String.valueOf(m_nPidx)));
			m_paramList.add(new BasicNameValuePair("Version", Utils.getAppVersion(AccessoryPrintActivity.this)));

			// 버전명과 코드 설정
			try
			{
				m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(AccessoryPrintActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(AccessoryPrintActivity.this))));
				
				// The session key is added inside the try, so a version lookup failure also leaves
				// PrivateKey out of the request.
				GlobalStat stat = (GlobalStat)AccessoryPrintActivity.this.getApplication();
				m_paramList.add(new BasicNameValuePair("PrivateKey", stat.getSessionKey()));
			}
			catch (Exception ex)
			{
				SMLog.e("DEBUG", ex);
			}

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... voids)
		{
			try
			{
				m_strRep = Utils.postHttpSSL_euckr(AccessoryPrintActivity.this, GlobalConst.URL_PRD_DETAIL, m_paramList);

				// 결과 파싱
				JSONObject joLogin = new JSONObject(m_strRep);
				JSONObject jo = joLogin.getJSONObject("paramset");
				if (jo.getString("rt").equals("success"))
				{
					// Options are read only when "optgb" is "Y"; otherwise the option fields keep
					// their onCreate values.
					m_bHasOption = (jo.getString("optgb").equals("Y")) ? true : false;
					if (m_bHasOption)
					{
						// 옵션들 처리
						JSONArray jsonArray = jo.getJSONArray("optinfo") ;
						m_nOptCnt = 0;
						for (int i = 0; i < jsonArray.length(); i++)
						{
							// Null entries and entries InfoOption could not parse are skipped, so
							// m_nOptCnt counts only valid ones; e.g. three entries with one
							// missing "optimg" give 2.
							if (jsonArray.isNull(i)) continue;

							JSONObject listItem = jsonArray.getJSONObject(i);
							InfoOption info = new InfoOption(listItem);
							if (info.m_bOk)
							{
								m_vtOptions.add(info);
								m_nOptCnt++;

								// The first valid option becomes the default selection and the
								// name sent if the user never opens the chooser.
								if (m_nSelOptIdx < 0)
								{
									m_nSelOptIdx = 0;
									m_strOptName = info.m_strOpt;
								}
							}
						}

						// Sized to the valid count and filled in vector order, so a label index is
						// also a vector index.
						m_arrOptionLabels = new String[m_nOptCnt];
						for (int i = 0; i < m_nOptCnt; i++)
							m_arrOptionLabels[i] = m_vtOptions.elementAt(i).m_strOpt;
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				m_bIsFailed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			super.onPostExecute(aVoid);

			// 대화창 숨김
			if (m_dlgWait != null)
			{
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;

			// Only a request or parse failure is handled; on success nothing needs refreshing,
			// because the button handlers read the option fields when tapped.
			if (m_bIsFailed)
			{
				Toast.makeText(AccessoryPrintActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				AccessoryPrintActivity.this.finish();
				return;
			}
		}
	}

	// 이미지를 화면 너비에 맞춰 비율대로 확대/축소
	private Transformation matchWidthTransformation = new Transformation() {
		int targetWidth;

		@Override
		public Bitmap transform(Bitmap source) {

			targetWidth = Utils.getScreenWidth(AccessoryPrintActivity.this);
			double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
			int targetHeight = (int) (targetWidth * aspectRatio);
			Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
			// The source is recycled only when a new bitmap was created, since createScaledBitmap
			// can return the same object.
			if (result != source) {
				// Same bitmap is returned if sizes are the same
				source.recycle();
			}
			return result;
		}

		@Override
		public String key() {
			// The key includes the screen width so Picasso caches separate results per width.
			return "matchWidthTransformation" + String.valueOf(Utils.getScreenWidth(AccessoryPrintActivity.this));
		}
	};

	// 수신된 브로드 캐스트를 핸들링
	public BroadcastReceiver myReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent == null) return;

			// Only the direct-order verify action is handled; any other action is ignored.
			if ("com.cyrinix.lguplusprint.directOrder_Verify_Finish".equals(intent.getAction()))
			{
				AccessoryPrintActivity.this.finish();
			}
		}
	};

	/**
	 * Holds one option from "optinfo": "idx", "opt" and "optimg". Any missing or wrongly typed
	 * field leaves m_bOk false, and the detail task then drops the entry.
	 */
	private class InfoOption
	{
		int m_nOptIdx;
		String m_strOpt;
		String m_strOptImgUrl;
		boolean m_bOk = false;
		public InfoOption(JSONObject jo)
		{
			m_bOk = false;
			try
			{
				m_nOptIdx = jo.getInt("idx");
				m_strOpt = jo.getString("opt");
				m_strOptImgUrl = jo.getString("optimg");
				m_bOk = true;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				m_bOk = false;
			}
		}
	};
}

/*
 * Shows one fancy-goods item that the user is about to order, and lets them either save it to the
 * cart or order it straight away. onCreate reads the cart number, template index, size, origin,
 * option type and the FancyInfo object from the launching Intent. TaskGetDisprice then posts to
 * the upload-end URL, adds one row to m_vtPrintInfos, sets the totals and attaches ItemAdapter,
 * which draws a summary row after the item rows. Both buttons run TaskFancyToCart;
 * m_bDirectlyOrder decides whether a success opens the cart list or chains
 * TaskCartToOrderDirectly, which asks for an order number and opens the delivery-info screen. The
 * verify-finish broadcast closes this screen.
 */
package com.cyrinix.lguplusprint.fancy;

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
import android.util.Log;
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
import com.cyrinix.lguplusprint.fancy.model.FancyInfo;
import com.cyrinix.lguplusprint.info.CartListNewActivity;
import com.cyrinix.lguplusprint.info.InputCarryInfoActivity;
import com.cyrinix.lguplusprint.ui.LoginDialog;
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

public class FancyCartActivity extends BaseActivity {
	private FancyInfo m_fancyInfo = null;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public static String LAST_REP = null;
	
	/**
	 * Stays -1 only until onCreate reads "key_from_where" (default 4); in the shown code it is
	 * used only to decide whether TaskGetDisprice sends Cidx.
	 */
	int				m_nFromWhere			= -1;
	String			m_strCartNo;			//카트번호


	/**
	 * Totals drawn on the adapter's summary row; TaskGetDisprice sets the count to 1 but adds to
	 * the price with +=, so the price relies on starting at zero.
	 */
	int				m_nTotalPrintCnt		= 0;
	long			m_lTotalPrintPrice		= 0;
	boolean			m_bDiscountGB			= false;
	int				m_nPrintCnt				= 0;
	/**
	 * Filled from the "price" and "disprice" strings through Integer.valueOf, so a value outside
	 * int range throws and ends in the response-error toast.
	 */
	long			m_lPrintPrice			= 0;
	long			m_lPrintDisPrice		= 0;

	/**
	 * Sent as the Cidx parameter when the screen was opened from WHERE_MCALENDAR.
	 */
	int				m_nSizeId				= 0;
	int				m_nCidx					= 0;
	/**
	 * Zero means no template index: TaskFancyToCart then sends an empty Tidx, while
	 * TaskGetDisprice leaves Tidx out.
	 */
	int				m_nTidx;
	/**
	 * Read from "key_print_id_type" with default 0; TaskFancyToCart sends Opt whenever it is zero
	 * or more.
	 */
	int				m_nType;

	String			m_strDestFolderId		= "";
	/**
	 * Shared by the activity's cart and order tasks: TaskFancyToCart creates it, and both tasks
	 * dismiss it and reset it to null when they finish.
	 */
	ProgressDialog	m_dlgWait				= null;
	ImageView		m_imgCheckUploadUbox;

	LoginDialog loginDialog = null;
	/**
	 * False for the save button and true through saveToCart; TaskFancyToCart reads it only in
	 * onPostExecute, so the most recent tap decides the branch of a request still in flight.
	 */
	boolean m_bDirectlyOrder = false;
	
	/**
	 * Toggled by the checkbox image; in the shown code it only changes which drawable
	 * showUploadUboxCheck displays.
	 */
	boolean			m_bCheckedUploadUbox;

	String m_strOptName = "";
	
	//실시간 정보
	Vector<InfoPrint> m_vtPrintInfos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_fancy_cart);

		SMLog.e("DEBUG", "FancyCartActivity");
		
		// m_fancyInfo can be null when "key_obj" is absent, yet TaskFancyToCart dereferences it
		// whenever m_nType >= 0, so callers must pass it.
		m_strCartNo			= this.getIntent().getStringExtra("key_cart_no");
		m_nTidx				= this.getIntent().getIntExtra("key_tidx", 0);
		m_nSizeId			= this.getIntent().getIntExtra("key_size_id", -1);
		m_nCidx				= this.getIntent().getIntExtra("key_cidx", -1);
		m_nFromWhere		= this.getIntent().getIntExtra("key_from_where", 4);
		m_nType				= this.getIntent().getIntExtra("key_print_id_type", 0);
		m_fancyInfo			= (FancyInfo) this.getIntent().getSerializableExtra("key_obj");

		Log.d("Opt", m_nType+" type");

		// Created before initView and the task run, so that TaskGetDisprice and the adapter always
		// find a list to append to and read.
		m_vtPrintInfos		= new Vector<FancyCartActivity.InfoPrint>();
		
		// Lets ImageLoader keep item thumbnails in memory and on disk, so rows recycled during
		// scrolling do not fetch them again.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();

		initView();
		// Registered here and unregistered in onDestroy, so for the whole life of the screen the
		// broadcast can close it.
		registerReceiver(myReceiver, new IntentFilter("com.cyrinix.lguplusprint.directOrder_Verify_Finish"));
		(new TaskGetDisprice()).execute();
		setGoogleAnalytics("사진인화 주문하기");
	}
	
	/**
	 * Closes this screen once the verify-finish action arrives, which is how the open screen is
	 * dismissed after the delivery-info screen has been started over it.
	 */
	public BroadcastReceiver	myReceiver		= new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(intent == null)
			{
				return;
			}

			Log.e("JN", "UBox Boradcast Received");
			
			if("com.cyrinix.lguplusprint.directOrder_Verify_Finish".equals(intent.getAction()))
			{
				FancyCartActivity.this.finish();
			}
		};
	};
	
	private void initView() {
		TextView title = (TextView) findViewById(R.id.txtTopTitle);
		title.setText(R.string.title_order);
		
		findViewById(R.id.layoutBottomToUbox).setVisibility(View.GONE);
		m_imgCheckUploadUbox	= (ImageView)findViewById(R.id.imgChkUploadUbox);
		m_imgCheckUploadUbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_bCheckedUploadUbox	= !m_bCheckedUploadUbox;
				showUploadUboxCheck();
			}
		});
		// Starts unchecked, and the call below makes the image match that state.
		m_bCheckedUploadUbox	= false;
		showUploadUboxCheck();
		
		findViewById(R.id.btnSaveCart).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Save-only path: on success TaskFancyToCart shows the server message, opens the
				// cart list and finishes this screen.
				m_bDirectlyOrder = false;
				procMain();
			}
		});

		findViewById(R.id.imgSpiltLine).setVisibility(View.VISIBLE);
		findViewById(R.id.btnGoOrder).setVisibility(View.VISIBLE);
		findViewById(R.id.btnGoOrder).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// A login type of 1 goes straight on. Any other type shows the reused LoginDialog,
				// and the order continues only when the dialog is dismissed with DISMISS_TYPE 4.
				// Each tap replaces the dismiss listener.
				if(UtilsMe.getUserLoginType(FancyCartActivity.this) != 1) {
					
					
					if(loginDialog == null)
						loginDialog = new LoginDialog(FancyCartActivity.this);
					loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
						
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							
							if(((LoginDialog)dialog).DISMISS_TYPE == 4) {
								saveToCart();
							}
							
						}
					});
					loginDialog.show();
					
				}else
				{
					saveToCart();
				}
				
				
			}
		});
		
	}
	
/**
 * Sets the direct-order flag before sending the cart request, so a successful cart save leads on
 * to order creation instead of the cart list.
 */
private void saveToCart() {
	
	m_bDirectlyOrder = true;
	
	procMain();
}


	//요청이 성공적으로 끝나고 돌아오면 장바구니 저장
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// With RESULT_OK, request codes 5, 1 and 3 all resume the direct-order flow; any other
		// code, and any cancelled result, only reaches super.
		if(resultCode == RESULT_OK)
		{
			if(requestCode == 5)
			{
				saveToCart();
			}else if(requestCode == 1)
			{
				saveToCart();
			}else if(requestCode == 3) {
				saveToCart();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Creates a new task on each call, because an AsyncTask instance can be executed only once.
	 */
	private void procMain() {
		(new TaskFancyToCart()).execute();
	}

	/**
	 * Rows are read only when rt is "success". Rows whose InfoPrint failed to parse are skipped,
	 * and each kept row adds its count and sum to the totals. It returns false only on an
	 * exception, so a non-success rt returns true with nothing added. For example, two valid rows
	 * with ordcnt 2 and 3 add 5 to m_nTotalPrintCnt.
	 */
	private boolean parseCartInfoString(String strResp)
	{
		boolean bReturn = true;

		try
		{
			JSONObject retrievedJSONObject							= new JSONObject(strResp);
			JSONObject paramSet										= retrievedJSONObject.getJSONObject("paramset");

			if(paramSet.getString("rt").equals("success")) {
				JSONArray		jCartlist = paramSet.getJSONArray("printinfo");

				for(int i=0; i<jCartlist.length(); i++)
				{
					InfoPrint	infoPrint	= new InfoPrint(jCartlist.getJSONObject(i));
					
					if(infoPrint.m_bOk)
					{
						m_vtPrintInfos.add(infoPrint);
						m_nTotalPrintCnt	+= infoPrint.m_nPrintCount;
						m_lTotalPrintPrice	+= infoPrint.m_lPriceSum;
					}
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			bReturn = false;
		}

		return bReturn;
	}
	
	//카트 아이템 정보
	private class InfoPrint
	{
		public boolean m_bOk = false;
		public String m_strSize;
		public String m_strImgUrl;
		public int m_nPrintCount = 0;
		public long	m_lPriceUnit = 0;
		public long m_lPriceSum = 0;

		public InfoPrint(JSONObject jb)
		{
			// Reads the size, img, price and ordcnt keys; the row sum takes the price value as it
			// was read.
			m_bOk = false;
			try{
				m_strSize			= jb.getString("size");
				m_strImgUrl			= jb.getString("img");
				m_lPriceUnit		= jb.getLong("price");
				m_nPrintCount		= jb.getInt("ordcnt");
				m_lPriceSum			= m_lPriceUnit;
				m_bOk				= true;
			}catch(Exception e){
				m_bOk				= false;
			}
		}

		/**
		 * Form used for the single-product response: prdnm becomes the label and the count is
		 * fixed at 1. bQuick only selects this overload.
		 */
		public InfoPrint(JSONObject jb, boolean bQuick)
		{
			m_bOk = false;
			try{
				m_strSize			= jb.getString("prdnm");
				m_strImgUrl			= jb.getString("img");
				m_lPriceUnit		= jb.getLong("price");
				m_nPrintCount		= 1;
				m_lPriceSum			= m_lPriceUnit;
				m_bOk				= true;
			}catch(Exception e){
				m_bOk				= false;
			}
		}
	}
	
	//카트 아이템 어댑터
	class ItemAdapter extends BaseAdapter
	{
		DecimalFormat		commaFormatter	= new DecimalFormat("#,##0");
		GlobalStat			globalStat		= (GlobalStat)getApplication();

		@Override
		public int getCount() {
			// One item gives a count of 2: position 0 is the item and position 1 is the totals
			// row.
			return m_vtPrintInfos.size() + 1; 
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// Holder pattern: the child views are looked up once per inflated row, and recycled
			// rows reuse them through the tag.
			if(convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.item_print_cart, parent, false);
				holder	= new ViewHolder();
				holder.txtSize			= (TextView)convertView.findViewById(R.id.txtSize);
				holder.txtPrintCnt		= (TextView)convertView.findViewById(R.id.txtPrintCount);
				holder.txtPrintMoney	= (TextView)convertView.findViewById(R.id.txtPrintMoney);
				holder.txtPrintMoneyUnit= (TextView)convertView.findViewById(R.id.txtPrintMoneyUnit);
				holder.txtTotal			= (TextView)convertView.findViewById(R.id.txtTotal);
				holder.imgPhoto			= (ImageView)convertView.findViewById(R.id.imgPhoto);
				holder.imgLine			= (ImageView)convertView.findViewById(R.id.imgLine);
				holder.imgDivider1		= (ImageView)convertView.findViewById(R.id.imgDivider1);
				holder.imgDivider2		= (ImageView)convertView.findViewById(R.id.imgDivider2);
				holder.layoutCartRow	= (LinearLayout)convertView.findViewById(R.id.layoutCartRow);
				holder.layoutPhotoWrapper	= (LinearLayout)convertView.findViewById(R.id.layoutPhotoWrapper);
				
				convertView.setTag(holder);
			}else
				holder = (ViewHolder)convertView.getTag();
			
			try
			{
				// A recycled view may last have shown either kind of row, so each branch resets
				// the styles, padding and visibility it depends on.
				if(position == getCount() - 1)
				{
					holder.txtPrintCnt.setTextAppearance(FancyCartActivity.this, R.style.OrderCartStatisticsText);
					holder.txtPrintMoney.setTextAppearance(FancyCartActivity.this, R.style.OrderCartText_orange);
			    	
					holder.layoutCartRow.setBackgroundColor(0xfff7f7f7);
					holder.layoutCartRow.setPadding(0, 10, 0, 10);
					// Set after setTextAppearance, so this size overrides the size from the style.
					holder.txtPrintCnt.setTextSize(14);
					holder.txtPrintMoney.setTextSize(14);
					
					holder.txtSize.setText("");
					// Formatted with "#,##0", so a total price of 12500 shows as "12,500".
					holder.txtPrintCnt.setText(commaFormatter.format(m_nTotalPrintCnt));
					holder.txtPrintMoneyUnit.setText("");
					holder.txtPrintMoney.setText(commaFormatter.format(m_lTotalPrintPrice));
					holder.txtTotal.setVisibility(View.VISIBLE);
					holder.layoutPhotoWrapper.setVisibility(View.GONE);
					holder.imgPhoto.setImageBitmap(null);
					holder.imgLine.setVisibility(View.GONE);
					holder.imgDivider1.setVisibility(View.VISIBLE);
					holder.imgDivider2.setVisibility(View.VISIBLE);
				}else
				{
					// The item image loads asynchronously through ImageLoader with the caching
					// options built in onCreate.
					InfoPrint		infoPrint	= m_vtPrintInfos.elementAt(position);
					
					holder.txtPrintCnt.setTextAppearance(FancyCartActivity.this, R.style.OrderCartText_gray);
					holder.txtPrintMoney.setTextAppearance(FancyCartActivity.this, R.style.OrderCartStatisticsText);
					
					holder.layoutCartRow.setBackgroundColor(0xffffffff);
					holder.layoutCartRow.setPadding(0, 0, 0, 0);
					holder.txtSize.setTextSize(14);
					holder.txtPrintCnt.setTextSize(14);
					holder.txtPrintMoneyUnit.setTextSize(14);
					holder.txtPrintMoney.setTextSize(14);
					
					holder.txtSize.setText(infoPrint.m_strSize);
					holder.txtPrintCnt.setText(String.valueOf(infoPrint.m_nPrintCount));
					holder.txtPrintMoneyUnit.setText(commaFormatter.format(infoPrint.m_lPriceUnit));
					holder.txtPrintMoney.setText(commaFormatter.format(infoPrint.m_lPriceSum));
					holder.txtTotal.setVisibility(View.GONE);
					
					holder.layoutPhotoWrapper.setVisibility(View.VISIBLE);
					imageLoader.displayImage(infoPrint.m_strImgUrl, holder.imgPhoto,options);
					holder.imgLine.setVisibility(View.VISIBLE);
					holder.imgDivider1.setVisibility(View.GONE);
					holder.imgDivider2.setVisibility(View.GONE);
					
					// The last item row before the summary hides its separator; with one item,
					// position 0 equals getCount() - 2.
					if(position == getCount() - 2)
						holder.imgLine.setVisibility(View.GONE);
				}
			}catch(Exception e)
			{
				// The error is logged and the row is returned with whatever had been bound before
				// the failure.
				e.printStackTrace();
			}
			
			return convertView;
		}
		
	}
	
	static class ViewHolder
	{
		TextView	txtSize;
		TextView	txtPrintCnt;
		TextView	txtPrintMoney;
		TextView	txtPrintMoneyUnit;
		TextView	txtTotal;
		ImageView	imgPhoto;
		ImageView	imgLine;
		ImageView	imgDivider1;
		ImageView	imgDivider2;
		LinearLayout	layoutCartRow;
		LinearLayout	layoutPhotoWrapper;
	}
	
	/**
	 * super is not called, so Back leaves the screen only through the positive button of this
	 * non-cancelable confirmation; the negative button just closes the dialog.
	 */
	@Override
	public void onBackPressed()
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(FancyCartActivity.this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage("사진인화를 취소하시겠습니까?")
		.setCancelable(false)
		.setPositiveButton("네", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				FancyCartActivity.this.finish();
			}
		})
		.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	protected void onDestroy() {
		try
		{
			// Wrapped in a try block because unregisterReceiver throws IllegalArgumentException
			// for a receiver that is not registered.
			unregisterReceiver(myReceiver);
		}catch(Exception e){}
		super.onDestroy();
	}
	
	private void showUploadUboxCheck()
	{
		if(m_bCheckedUploadUbox)
			m_imgCheckUploadUbox.setImageResource(R.drawable.checkbox_01_on);
		else
			m_imgCheckUploadUbox.setImageResource(R.drawable.checkbox_01);
	}
	
	/**
	 * Turns a saved cart into an order. On success it opens the delivery-info screen with the new
	 * order number, and this screen stays open beneath it.
	 */
	public class TaskCartToOrderDirectly extends AsyncTask<Void, Void, Void>
	{
		
		String m_strRep;
		List<NameValuePair> m_paramList;

		Context context;
		
		boolean m_bIsFailed = false;	
		
		/**
		 * Its own copy of the cart number, passed in by the caller; it hides the activity field of
		 * the same name.
		 */
		String m_strCartNo;
		
		public TaskCartToOrderDirectly(Context context, String strCartNo)
		{
			m_strCartNo = strCartNo;
			this.context = context;
		}
		
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			GlobalStat global = (GlobalStat)getApplication();
			
			// Post 에 붙일 인자 추가
			m_paramList = new ArrayList<NameValuePair>();			
			
			m_paramList.add(new BasicNameValuePair("PrivateKey", global.getSessionKey()));
			m_paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));

			// The user id is sent under the key "UserId", and only for login type 1.
			if(UtilsMe.getUserLoginType(context) == 1) {
				m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(context)));
			}
			
			// If the app version cannot be read, the error is logged and both version parameters
			// are left out.
			try{
				m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(FancyCartActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(FancyCartActivity.this))));
			}catch(Exception e) { SMLog.e("DEBUG",e); };

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			
			try
			{
				// Runs on the background thread; any exception only sets the failure flag, which
				// onPostExecute reports on the UI thread.
				m_strRep = Utils.postHttpSSL_euckr(context, GlobalConst.URL_CART_TO_ORDER, m_paramList);
			}catch (Exception e)
			{
				e.printStackTrace();
				m_bIsFailed = true;
			}

			
			return null;
		}
		
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);

			// Clears the activity's shared dialog if one is still showing.
			if( m_dlgWait != null )
				m_dlgWait.dismiss();
			m_dlgWait = null;
			
			if(m_bIsFailed == true)
			{
				Toast.makeText(context, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}
			
			try
			{					
				// Request 에 대한 응답
				JSONObject retrievedJSONObject = new JSONObject(m_strRep);
				JSONObject paramSet = retrievedJSONObject.getJSONObject("paramset");

				if(paramSet.getString("rt").equals("success"))
				{
					
					// The success response must contain ordno; if it is missing, getString throws
					// and the response-error toast is shown.
					String ordNo = paramSet.getString("ordno");
					Intent intent = new Intent(context, InputCarryInfoActivity.class);
					intent.putExtra("key_order_no", ordNo);
					FancyCartActivity.this.overridePendingTransition(0, 0);
					startActivity(intent);
				}else
				{
					// Here rtmsg is read with getString, so a failure reply that lacks it falls
					// through to the generic response-error toast.
					String rt = paramSet.getString("rtmsg");
					Toast.makeText(context, rt, Toast.LENGTH_SHORT).show();							
				}
				
			}catch(Exception e)
			{
				e.printStackTrace();
				Toast.makeText(context, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 사진인화 장바구니에 넣기.
	 * 
	 */
	private class TaskFancyToCart extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Adds the item to the server cart. What happens after a success depends on
		 * m_bDirectlyOrder.
		 */
		String			m_strRep;
		boolean			m_bIsFailed				= false;
		List<NameValuePair>	m_paramList;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			// Any earlier wait dialog is dismissed before the shared field is replaced, so
			// repeated taps do not leave dialogs behind.
			if( m_dlgWait != null )
			{
				m_dlgWait.dismiss();
			}
			
			// 대기창 생성.
			m_dlgWait = new ProgressDialog(FancyCartActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			
			GlobalStat global = (GlobalStat)getApplication();

			// Post 에 붙일 인자 추가
			m_paramList = new ArrayList<NameValuePair>();			
			
			m_paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
			m_paramList.add(new BasicNameValuePair("PrivateKey", global.getSessionKey()));
			
			if(UtilsMe.getUserLoginType(FancyCartActivity.this) == 1) {
				m_paramList.add(new BasicNameValuePair("UserID", UtilsMe.getUserID(FancyCartActivity.this)));
			}

			if(m_nType >= 0) {
				// Sends an empty Opt when FancyInfo has no selected option.
				m_paramList.add(new BasicNameValuePair("Opt", m_fancyInfo.getSelectOption() == null ? "" : m_fancyInfo.getSelectOption().getOpt()));
			}
			
			if(m_nTidx != 0)
				m_paramList.add(new BasicNameValuePair("Tidx", String.valueOf(m_nTidx)));
			else
				m_paramList.add(new BasicNameValuePair("Tidx", ""));
			
			try{
				m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(FancyCartActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(FancyCartActivity.this))));
			}catch(Exception e) { SMLog.e("DEBUG",e); };

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				// The request goes through the euckr SSL post helper; any exception marks the
				// request as failed.
				m_strRep = Utils.postHttpSSL_euckr(FancyCartActivity.this, GlobalConst.URL_FANCY_TO_CART, m_paramList);
			}catch (Exception e)
			{			
				SMLog.e("DEBUG",e);
				e.printStackTrace();
				m_bIsFailed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			
			if( m_dlgWait != null )
				m_dlgWait.dismiss();
			m_dlgWait = null;
			
			if(m_bIsFailed == true)
			{
				Toast.makeText(FancyCartActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}

			try
			{
				String strRep			= m_strRep;
				JSONObject retrievedJSONObject	= new JSONObject(strRep);
				JSONObject paramSet				= retrievedJSONObject.getJSONObject("paramset");
				
				// Logs the whole response at error level on every parse, whether it succeeded or
				// not.
				Log.e("Error", m_strRep);
				
				if(paramSet.getString("rt").equals("success")) {
					
					if(m_bDirectlyOrder) {
						String strCartNo = m_strCartNo;
						// The wait dialog was already dismissed above, so the order request runs
						// with no wait dialog showing.
						new TaskCartToOrderDirectly(FancyCartActivity.this, strCartNo).execute();
					}else {
						// The success message is read with getString, while the failure branch
						// below uses optString with a fallback text.
						String rt = paramSet.getString("rtmsg");
						Toast.makeText(FancyCartActivity.this, rt, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(FancyCartActivity.this, CartListNewActivity.class); 	
						FancyCartActivity.this.overridePendingTransition(0, 0);
						startActivity(intent);
						// Finishing here keeps Back in the cart list from returning to this
						// screen.
						FancyCartActivity.this.finish();
					}
					
				} else {
					
					String rt = paramSet.optString("rtmsg", "오류가 발생하여 페이지를 표시할 수 없습니다.");
					Toast.makeText(FancyCartActivity.this, rt, Toast.LENGTH_SHORT).show();
					
				}
			}catch(Exception e)
			{
				e.printStackTrace();
				Toast.makeText(FancyCartActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			}
		}
	}//end innerclass

	/*
	* GoodsUploadEnd.asp 에서 상품명, 이미지, 가격, 할인가를 가져와 목록에 표시함.
	*/
	private class TaskGetDisprice extends AsyncTask<Void, Void, Void>
	{
		/**
		 * This field hides the activity's m_dlgWait, so the loading dialog here does not touch the
		 * dialog shared by the cart and order tasks.
		 */
		ProgressDialog	m_dlgWait		= null;
		String			m_strRep;
		boolean			m_bIsFailed		= false;
		List<NameValuePair> m_paramList;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if(m_dlgWait != null)
				m_dlgWait.dismiss();
			
			m_dlgWait	= new ProgressDialog(FancyCartActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			GlobalStat global	= (GlobalStat)getApplication();

			m_paramList			= new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("CartNo", 	m_strCartNo));
			m_paramList.add(new BasicNameValuePair("PrivateKey",	global.getSessionKey()));

			if(UtilsMe.getUserLoginType(FancyCartActivity.this) == 1) {
				m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(FancyCartActivity.this)));
			}
			
			if(m_nFromWhere == GlobalConst.WHERE_MCALENDAR) {
				// Only for WHERE_MCALENDAR. The Cidx parameter carries m_nSizeId (from
				// "key_size_id"), not m_nCidx.
				m_paramList.add(new BasicNameValuePair("Cidx", String.valueOf(m_nSizeId)));
			}
			// Unlike TaskFancyToCart, a zero Tidx is left out entirely instead of being sent as an
			// empty value.
			if(m_nTidx != 0)
			m_paramList.add(new BasicNameValuePair("Tidx", m_nTidx+""));

			try{
				m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(FancyCartActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(FancyCartActivity.this))));
			}catch(Exception e) { SMLog.e("DEBUG",e); };

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				m_strRep	= Utils.postHttpSSL_euckr(FancyCartActivity.this, GlobalConst.URL_FANCY_UPLOAD_END, m_paramList);
			}
			catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if(m_dlgWait != null)
				m_dlgWait.dismiss();
			
			m_dlgWait	= null;
			
			if(m_bIsFailed == true) {
				Toast.makeText(FancyCartActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}
			
			try
			{
				JSONObject retrievedJSONObject = new JSONObject(m_strRep);					
				Log.d("result", m_strRep);
				JSONObject paramSet = retrievedJSONObject.getJSONObject("paramset");
				
				// On a non-success rt the rtmsg is shown and no adapter is set, so the list stays
				// empty.
				if(paramSet.getString("rt").equals("success") == false) {
					
					Toast.makeText(FancyCartActivity.this, paramSet.getString("rtmsg"), Toast.LENGTH_SHORT).show();
					return;
					
				}
				
				m_nPrintCnt 	= 1;
				// Integer.valueOf parses the text, so "15000" becomes 15000; a non-numeric value
				// throws before anything is added to the list.
				m_lPrintPrice	= Integer.valueOf(paramSet.getString("price"));
				m_lPrintDisPrice= Integer.valueOf(paramSet.getString("disprice"));
				
				// The product fields are read from paramset itself, and the row is appended
				// whatever its m_bOk is.
				InfoPrint infoPrint = new InfoPrint(paramSet, true);
				m_vtPrintInfos.add(infoPrint);

				// With a price of 15000, the summary row then shows a count of 1 and a total of
				// 15,000.
				m_nTotalPrintCnt	=	1;
				m_lTotalPrintPrice	+=	m_lPrintPrice;

				((ListView)findViewById(R.id.lstCart)).setAdapter(new ItemAdapter());
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Toast.makeText(FancyCartActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			}
		}
	}//end inner class
}//end class

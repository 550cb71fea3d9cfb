/*
 * Shows the printed-photo lines of one order in a list. onCreate reads the order id from the
 * intent, binds an empty vector to the adapter and starts TaskGetPrintOrderDetail. Its
 * onPostExecute parses the "paramset" reply, appends each fully parsed entry to m_vtPrintInfos,
 * and calls notifyDataSetChanged so getView draws the rows. A failed request or an unparsable
 * reply shows a toast and closes the screen. A reply whose "rt" is not "success" only shows the
 * server's "rtmsg".
 */
package com.cyrinix.lguplusprint.info;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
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

// 프린트주문 상세 화면
public class OrderDetailPrintActivity extends BaseActivity {
	
	/**
	 * Read once in onCreate and sent as the OrderID request parameter; null if the caller put no
	 * "key_order_id" extra.
	 */
	String m_strOrderId;						// 넘겨받는 주문 ID	
	/**
	 * Shared by the task, which appends in onPostExecute on the UI thread, and the adapter, which
	 * reads it in getCount and getView; nothing here clears it.
	 */
	Vector<InfoPrint> m_vtPrintInfos;			// 주문정보 구조체
	ItemAdapter m_adapterItem;					// 주문상품 리스트의 어댑터
	
	/**
	 * Built in onCreate before any row is bound, so getView always has caching options for the
	 * image loader.
	 */
	DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print_order_detail);
		
		SMLog.e("DEBUG", "OrderDetailPrintActivity");	
		
		m_strOrderId = getIntent().getStringExtra("key_order_id");
		
		((TextView)findViewById(R.id.txtTopTitle)).setText(R.string.title_order_detail_print);		// UI 설정 및 이벤트 등록
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Must exist before the adapter is attached, because the ListView may call getCount right
		// away.
		m_vtPrintInfos = new Vector<InfoPrint>();		// 리스트 생성
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		
	    m_adapterItem = new ItemAdapter();
	    ((ListView)findViewById(R.id.lstCart)).setAdapter(m_adapterItem);
	    
	    findViewById(R.id.layoutBottom).setVisibility(View.GONE);
       
		// Started last so that the vector and adapter are ready when onPostExecute fills them.
		new TaskGetPrintOrderDetail().execute();			// 주문 상세 정보 네트웍 처리 
	}
	
	// 프린트 상품 타입정의
	private class InfoPrint
	{
		public String m_strSize;
		public int m_nPrintCount = 0;
		public String m_strImgUrl;
		public long m_lPriceUnit = 0;
		public long m_lPriceSum = 0;
		
		public String opt = "";
		public String gloss = "";
		public String border = "";
		
		public boolean m_bOk = false;
		/*
		 * opt : 페이퍼풀은 P, 그 외는 이미지풀
		 * gloss : 유광이면 Y, 무광이면 N
		 * border : 유테면 Y, 무테면 N
		 */
		public InfoPrint(JSONObject json)
		{
			// Any missing or mistyped key among the seven makes the JSON getter throw, so m_bOk
			// stays false and onPostExecute drops the entry.
			m_bOk = false;
			
			try {
				
				m_strSize = json.getString("sizeinfo");
				m_strImgUrl = json.getString("pic");
				m_lPriceUnit = json.getLong("ordprice");
				m_nPrintCount = json.getInt("ordcnt");
				// The int count is widened to long before multiplying, e.g. 3 prints at 300 each
				// give 900.
				m_lPriceSum = m_nPrintCount*m_lPriceUnit;
				
				opt = json.getString("opt");
				gloss = json.getString("gloss");
				border = json.getString("border");
								
				m_bOk = true;
			} catch (Exception e) {
				
				m_bOk = false;
			}
		}
	}

	// 주문정보를 UI에 표시하는 어댑터뷰
	class ItemAdapter extends BaseAdapter
	{
		/**
		 * Groups thousands for display, e.g. 1500 becomes "1,500" and 0 stays "0".
		 */
		DecimalFormat commaFormatter = new DecimalFormat("#,##0");
		GlobalStat globalStat = (GlobalStat)getApplication();
		@Override
		public int getCount() {
			return m_vtPrintInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the InfoPrint, so callers get an Integer.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			// 레이아웃 및 viewholder 생성
			if (v == null) {
				LayoutInflater inflater=getLayoutInflater();
				v = inflater.inflate(R.layout.item_print_order_detail, parent, false);						
				holder=new ViewHolder();
				holder.txtSize = (TextView)v.findViewById(R.id.txtSize);
				holder.txtPrintCnt = (TextView)v.findViewById(R.id.txtPrintCount);
				holder.txtPrintMoney = (TextView)v.findViewById(R.id.txtPrintMoney);
				holder.txtPrintMoneyUnit = (TextView)v.findViewById(R.id.txtPrintMoneyUnit);
				holder.txtTotal = (TextView)v.findViewById(R.id.txtTotal);
				holder.imgPhoto = (ImageView)v.findViewById(R.id.imgPhoto);
				holder.imgLine = (ImageView)v.findViewById(R.id.imgLine);
				holder.layoutCartRow = (LinearLayout)v.findViewById(R.id.layoutCartRow);
				holder.layoutPhotoWrapper = (LinearLayout)v.findViewById(R.id.layoutPhotoWrapper);

				v.setTag(holder);
			} else {
				holder=(ViewHolder)v.getTag();
			}

			try {
				InfoPrint info = m_vtPrintInfos.elementAt(position);

				// Styles and sizes are reset on every bind, so a recycled row never keeps look
				// settings from the item it showed before.
				holder.txtPrintCnt.setTextAppearance(OrderDetailPrintActivity.this, R.style.OrderCartText_gray);
				holder.txtPrintMoney.setTextAppearance(OrderDetailPrintActivity.this, R.style.OrderCartText_orange);
				holder.layoutCartRow.setBackgroundColor(Color.WHITE);
				holder.layoutCartRow.setPadding(0, 0, 0, 0);
				holder.txtSize.setTextSize(14);
				holder.txtPrintCnt.setTextSize(14);
				holder.txtPrintMoneyUnit.setTextSize(14);
				holder.txtPrintMoney.setTextSize(14);
				
				// Only "P" selects the first label, and only "Y" selects the first label for
				// border and gloss; any other value, including an empty one, selects the second,
				// e.g. size "4x6" with opt "P", border "N", gloss "Y" gives "4x6 페이퍼풀 무테 유광".
				String opt = info.opt.equals("P")?"페이퍼풀":"이미지풀";
				String border = info.border.equals("Y")?"유테":"무테";
				String gloss = info.gloss.equals("Y")?"유광":"무광";
				
				holder.txtSize.setText(info.m_strSize + " " + opt + " " + border + " " + gloss);
				holder.txtPrintCnt.setText(String.valueOf(info.m_nPrintCount));
				holder.txtPrintMoneyUnit.setText(commaFormatter.format(info.m_lPriceUnit));
				holder.txtPrintMoney.setText(commaFormatter.format(info.m_lPriceSum));
				holder.txtTotal.setVisibility(View.GONE);
				
				holder.layoutPhotoWrapper.setVisibility(View.VISIBLE);
				imageLoader.displayImage(info.m_strImgUrl, holder.imgPhoto, options);
				holder.imgLine.setVisibility(View.VISIBLE);
				// With 5 rows, getCount() is 5, so the line is hidden only at position 3; with one
				// row the target is -1, so no row hides it.
				if(position == getCount()- 2) // 끝에서 두 번째 뷰일 경우 구분선 숨김
					holder.imgLine.setVisibility(View.GONE);
			
			} catch (Exception e) {
				// A failure here is only logged, and the row is returned with whatever was bound
				// before the exception.
				e.printStackTrace();
			}

			return v;
		}	
		
	}
	
	static class ViewHolder
	{
		public TextView txtSize;
		public TextView txtPrintCnt;
		public TextView txtPrintMoney;
		public TextView txtPrintMoneyUnit;
		public TextView txtTotal;
		public ImageView imgPhoto;
		public ImageView imgLine;
		public LinearLayout layoutCartRow;
		public LinearLayout layoutPhotoWrapper;
	}

	/**
	 * 네트웍 처리 클래스  
	 */
	private class TaskGetPrintOrderDetail extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog m_dlgWait;
		/**
		 * Set in doInBackground off the UI thread and read in onPostExecute, which AsyncTask runs
		 * after the background step ends.
		 */
		boolean m_bIsFailed = false;
		List<NameValuePair> m_paramList;
		String m_strRep;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if(m_dlgWait!= null)
				m_dlgWait.dismiss();
			
			m_dlgWait = new ProgressDialog(OrderDetailPrintActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
						
			GlobalStat globalStat = (GlobalStat) getApplication();
			
			// API 전달 파라미터: 주문번호, 상품코드, 버전
			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("OrderID", m_strOrderId));	// 주문번호
			m_paramList.add(new BasicNameValuePair("GoodsGB", "P"));	// 상품코드
			// App 버전 추가
			m_paramList.add (new BasicNameValuePair ("Version", Utils.getAppVersion(OrderDetailPrintActivity.this)));
			m_paramList.add(new BasicNameValuePair("PrivateKey", globalStat.getSessionKey()));// 키 값 패러미터 추가
			// The UserID parameter is sent only for login type 1.
			if (UtilsMe.getUserLoginType(OrderDetailPrintActivity.this) == 1)
			{
				m_paramList.add(new BasicNameValuePair("UserID", UtilsMe.getUserID(OrderDetailPrintActivity.this)));		// App 사용자 ID
			}
			// If the version lookup throws, the error is logged and the request is still sent
			// without these two parameters.
			try
			{
				m_paramList.add(new BasicNameValuePair ("versionName", Utils.getAppVersionName(OrderDetailPrintActivity.this)));
				m_paramList.add(new BasicNameValuePair ("versionCode", String.valueOf(Utils.getAppVersionCode (OrderDetailPrintActivity.this))));
			}
			catch (Exception e)
			{
				SMLog.e("DEBUG", e);
			}
			
			m_bIsFailed = false;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {			
				// Runs off the UI thread; on an exception m_strRep stays null and the flag tells
				// onPostExecute to skip parsing.
				m_strRep = Utils.postHttpSSL_euckr(OrderDetailPrintActivity.this, GlobalConst.URL_ORDER_DETAIL_MORE, m_paramList);
			} catch (Exception e) {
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
			m_dlgWait = null;
			
			// A transport failure closes the screen, since there is nothing to show.
			if(m_bIsFailed)
			{
				Toast.makeText(OrderDetailPrintActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				finish();
			}
			else
			{
				try {
					// Expects {"paramset":{"rt":...,"prdinfo":[...]}}; a missing key throws into
					// the catch below, which closes the screen.
					JSONObject paramset=new JSONObject(m_strRep).getJSONObject("paramset");
					String rt=paramset.getString("rt");
					if(rt.equals("success"))	// 성공일 때는 결과값 가져옴 
					{						
						JSONArray infoArr=paramset.getJSONArray("prdinfo");
						
						for(int i = 0 ; i < infoArr.length() ; i++)
						{
							JSONObject o = infoArr.getJSONObject(i); 
							InfoPrint ip = new InfoPrint(o);
							// Entries that failed to parse are skipped, so the list can hold fewer
							// rows than the array.
							if(ip.m_bOk)
								m_vtPrintInfos.add(ip);
						}
						
						m_adapterItem.notifyDataSetChanged();	// UI 처리
					}
					else // 실패 처리
					{
						// If "rtmsg" is missing, the throw lands in the catch below, which shows
						// msg_err_response and closes the screen.
						String rtmsg =paramset.getString("rtmsg");
						Toast.makeText(OrderDetailPrintActivity.this, rtmsg, Toast.LENGTH_SHORT).show();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(OrderDetailPrintActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
					finish();
				}				
			}
		}	
	}
}

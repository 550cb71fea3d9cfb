/*
 * Lists the user's orders. initView wires the back button and starts TaskGetMyOrderList. The task
 * sends the session key plus identity fields chosen by login type, then parses the reply into
 * Order_Item objects, each holding its Product_Item list. showList rebuilds layoutOrderList with
 * one inflated row per order and a nested row per product, and tapping a row opens
 * OrderDetailActivity for that order. Errors only show toasts, and the screen stays open.
 */
package com.cyrinix.lguplusprint.info;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

// 내 주문내역 화면
public class OrderHistActivity extends BaseActivity implements OnClickListener
{
	/**
	 * Filled only by showList, which clears it first and adds one view per entry of mOrderList.
	 */
	private LinearLayout layoutOrderList;			// 주문 내역 레이아웃 위젯
	
	// 리스트 관련 변수
	private ArrayList<Order_Item> mOrderList = new ArrayList<Order_Item>();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_hist);
		
		SMLog.e("DEBUG", "OrderHistActivity");
		
		initView();
	}

	// UI 설정 및 내 주문 내역 API 네트웍처리
	private void initView()
	{
		layoutOrderList = (LinearLayout) findViewById(R.id.layoutOrderList);
		
		// imageView2 is the back button; onClick finishes the activity for it.
		findViewById(R.id.imageView2).setOnClickListener(this);
		
		new TaskGetMyOrderList().execute();		// 주문내역
	}
	
	@Override
	public void onClick(View v)
	{
		// Only the back button's id is handled; clicks from other views do nothing.
		switch(v.getId())
		{
		case R.id.imageView2:		// 상단 왼쪽 뒤로가기 버튼 이벤트 처리
			finish();
			break;
		}
	}

	// 주문내역 화면 표시함수
	private void showList()
	{
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		DecimalFormat commaFormatter=new DecimalFormat("#,##0");
		
		// Clearing first means a second call rebuilds the list instead of adding duplicate rows.
		layoutOrderList.removeAllViews();
		
		((TextView) findViewById(R.id.txtOrderCount)).setText(String.format("%d", mOrderList.size()));
		
		View v;
		LinearLayout layout_prdinfo;			// 주문상품 레이아웃 위젯
		try
		{
			for(int i=0; i<mOrderList.size(); i++)
			{
				// Declared final so that each row's click listener captures its own order id.
				final Order_Item order_item = mOrderList.get(i);
				
				v = vi.inflate(R.layout.item_order_history, null);		// layout . inflate
				
				((TextView) v.findViewById(R.id.tv_OrderID)).setText(order_item.m_strOrderId);		// 주문번호
				
				((TextView) v.findViewById(R.id.tv_OrderPrice)).setText(commaFormatter.format(order_item.m_lRealCost)+"원");		// 주문금액

				layout_prdinfo=(LinearLayout) v.findViewById(R.id.layout_prdinfo);				// 주문상품 레이아웃 위젯
				for(int j=0; j<order_item.m_listPrdInfo.size(); j++)
				{
					Product_Item prd_item=order_item.m_listPrdInfo.get(j);
					
					View prd_v=vi.inflate(R.layout.item_order_history_prdinfo, null);		// layout . inflate
					
					LinearLayout div = (LinearLayout) prd_v.findViewById(R.id.layoutDivider);
					// The first product has no divider, so dividers only sit between products:
					// with 3 products they show at j=1 and j=2.
					if(j == 0)
						div.setVisibility(View.GONE);
					
					((TextView) prd_v.findViewById(R.id.tv_prdName)).setText(prd_item.m_strPrdName);		// 상품명
					
					((TextView) prd_v.findViewById(R.id.tv_prdPrice)).setText(prd_item.m_strState);			// 상태
					
					layout_prdinfo.addView(prd_v);
				}
				
				/**
				 * 주문 내역(상품 및 금액 정보) 선택 클릭 이벤트
				 * : 주문 상세로 이동 
				 */
				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes the order id and GlobalConst.WHERE_ORDER_HISTORY as the origin,
						// under the extra keys the detail screen reads.
						Intent i=new Intent(OrderHistActivity.this,OrderDetailActivity.class);
						i.putExtra("key_order_id", order_item.m_strOrderId);
						i.putExtra("key_from_where", GlobalConst.WHERE_ORDER_HISTORY);
						startActivity(i);
					}
				});
				
				layoutOrderList.addView(v);
			}
		} catch (Exception e)
		{
			// An exception stops the loop, so orders added before it stay on screen and the rest
			// are missing.
			e.printStackTrace();
			Toast.makeText(this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
		}
	}
	
	// 주문 상품정보 구조체
	public class Product_Item
	{
		public String m_strPrdName;					// 상품명
		public String m_strOption;					// 옵션
		public long m_lOrderCount;						// 주문수량
		public long m_lOrderPrice;						// 주문금액
		
		public String m_strDeliveryType;				// 배송타입
		public String m_strDeliveryDate;				// 배송일
		public String m_strInvoice;					// 송장번호
		public String m_strExpress;					// 배송회사명
		public String m_strState;			
		
		public boolean m_bOk = false;
		
		/**
		 * Reads six of the fields; m_strOption, m_lOrderCount and m_lOrderPrice keep their
		 * defaults, and m_bOk becomes true only if all six keys are present.
		 */
		public Product_Item(JSONObject prod)
		{
			try {
				m_strPrdName = prod.getString("prdnm");
				m_strDeliveryType = prod.getString("deliverytype");
				m_strDeliveryDate = prod.getString("deliverydate");
				m_strInvoice = prod.getString("invoice");
				m_strExpress = prod.getString("express");
				m_strState = prod.getString("state");			
				m_bOk = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// 주문 정보 구조체(상품 리스트를 갖는 형태)
	public class Order_Item
	{
		public String m_strOrderId;				// 주문번호
		public long m_lOrderCount;					// 총 주문 수량
		public long m_lOrderCost;					// 상품금액
		public String m_strOrderDay;				// 주문 일자
		public String m_strPayType;				// 결제방법
		public long m_lCouponCost;					// 할인금액
		public long m_lUsePoint;					// 포인트
		public long m_lDeliveryCost;				// 배송비
		public long m_lRealCost;					// 결제금액
		public int m_nProductCount;				// 상품 목록수
		public String m_strDelivery;				// 배송 성명/주소
		public boolean m_bOk;
		public ArrayList<Product_Item> m_listPrdInfo;
		
		public Order_Item(JSONObject order)
		{
			m_bOk = false;
			try
			{
				m_strOrderId = order.getString("orderid");
				// These two are set to constants, not read from the reply; pay type, coupon,
				// point, delivery and product count are never assigned here.
				m_lOrderCount = 1;
				m_lOrderCost = 0;
				m_strOrderDay = order.getString("ordday");
				m_lRealCost = order.getLong("realcost");
				
				// A missing "prdinfo" throws before m_bOk is set, so the whole order is dropped by
				// the caller.
				JSONArray prdinfo=order.getJSONArray("prdinfo");
				JSONObject prod;
				
				m_listPrdInfo=new ArrayList<Product_Item>();
				for(int i=0; i<prdinfo.length(); i++)
				{
					prod=prdinfo.getJSONObject(i);
					Product_Item item=new Product_Item(prod);
					if(item.m_bOk)
						m_listPrdInfo.add(item);
				}
				
				m_bOk = true;
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 *  주문내역 API 네트웍 처리 클래스
	 *  
	 */
	private class TaskGetMyOrderList extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog m_dlgWait;
		boolean m_bIsFailed = false;
		List<NameValuePair> m_paramList;
		String m_strRep;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			m_dlgWait = new ProgressDialog(OrderHistActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
						
			GlobalStat globalStat = (GlobalStat) getApplication();
			
			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("PrivateKey", globalStat.getSessionKey()));
			// Login type 1 sends the member's id, email and name; type 2 sends the non-member
			// email and name kept in GlobalStat; any other type sends only the key and version.
			if (UtilsMe.getUserLoginType(OrderHistActivity.this) == 1)
			{
				m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(OrderHistActivity.this)));		// App 사용자 ID
				m_paramList.add(new BasicNameValuePair("Email", UtilsMe.getUserEmail(OrderHistActivity.this)));		// App 사용자 이메일
				m_paramList.add(new BasicNameValuePair("UserName", UtilsMe.getUserName(OrderHistActivity.this)));		// App 사용자 이름
			}
			else if (UtilsMe.getUserLoginType(OrderHistActivity.this) == 2)
			{
				m_paramList.add(new BasicNameValuePair("Email", globalStat.getNonAccountEmail()));		// 비회원 이메일
				m_paramList.add(new BasicNameValuePair("UserName", globalStat.getNonAccountName()));		// 비회원 이름
			}
			
			try
			{
				// App 버전 추가
				m_paramList.add (new BasicNameValuePair ("versionName", Utils.getAppVersionName(OrderHistActivity.this)));
				m_paramList.add(new BasicNameValuePair ("versionCode", String.valueOf(Utils.getAppVersionCode(OrderHistActivity.this))));
			}
			catch (Exception e)
			{
				SMLog.e("DEBUG", e);
			}
			
			// Reset here so a flag from an earlier run cannot leak into this one.
			m_bIsFailed = false;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {			
				m_strRep = Utils.postHttpSSL_euckr(OrderHistActivity.this, GlobalConst.URL_ORDER_LIST, m_paramList);							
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
			
			if(m_bIsFailed)
			{
				// Unlike the detail screen, a failed request leaves the screen open with its
				// current list.
				Toast.makeText(OrderHistActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();			
			}
			else
			{
				try {					
					JSONObject paramset=new JSONObject(m_strRep).getJSONObject("paramset");
					String rt=paramset.getString("rt");
					if(rt.equals("success"))
					{
						// When the count is 0 or less, the method returns before clearing or
						// redrawing, so earlier rows and the count text stay as they were.
						int ordcnt=paramset.getInt("ordcnt");				// 주문 개수
						if (ordcnt <= 0)
						{
							Toast.makeText(OrderHistActivity.this, "주문내역이 비었습니다.", Toast.LENGTH_SHORT).show();
							return;
						}
						
						JSONArray orderinfo=paramset.getJSONArray("orderinfo");
						JSONObject order;
						mOrderList.clear();
						// The bound is the server's ordcnt, not the array length; if ordcnt is
						// larger, getJSONObject throws and the catch shows msg_err_response
						// without calling showList.
						for(int i=0; i<ordcnt; i++)
						{
							order=orderinfo.getJSONObject(i);
							Order_Item tmpItem=new Order_Item(order);
							if(tmpItem.m_bOk)
								mOrderList.add(tmpItem);
						}
						// The count text shows the orders that parsed, which can be fewer than
						// ordcnt.
						showList();
					}
					else
					{
						String rtmsg=paramset.getString("rtmsg");
						Toast.makeText(OrderHistActivity.this, rtmsg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(OrderHistActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				}
			}
		}		
	}
}

/*
 * Shows a frame-print cart that is read from the server, and lets the user either save it to the
 * cart or order it at once. onCreate reads the cart number and an optional tidx from the intent,
 * wires the two buttons and starts TaskGetDisprice, which fills m_vtPrintInfos and the totals and
 * then attaches ItemAdapter to the list. The save button runs TaskFrameToCart with
 * m_bDirectlyOrder false; on success that opens the cart list. The order button first requires
 * login type 1, showing LoginDialog otherwise, and then runs the same task with the flag true,
 * which chains TaskCartToOrderDirectly to create an order and open the carry-info screen. The
 * tasks share m_strCartNo, m_nTidx and m_bDirectlyOrder, so the flag must be set before execute is
 * called.
 */
package com.cyrinix.lguplusprint.frame;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

public class FramePrintCartActivity extends BaseActivity {

	/**
	 * Cart number from the "key_cart_no" extra; each of the three server tasks sends it as CartNo.
	 */
	String m_strCartNo;
	/**
	 * Comes from "key_tidx" and defaults to 0 when the extra is absent; 0 means TaskFrameToCart
	 * and TaskGetDisprice leave the Tidx parameter out.
	 */
	int m_nTidx;
	
	
	/**
	 * Rows shown in the list, in server order; TaskGetDisprice appends to it on the UI thread and
	 * ItemAdapter reads it by position.
	 */
	Vector<InfoPrint> m_vtPrintInfos;
	
	
	/**
	 * One cart line built from a JSON object; m_bOk tells the caller whether every required key
	 * was read.
	 */
	private class InfoPrint
	{
		public String m_strPrdName;
		public String m_strImgUrl;
		public String m_strOpt;
		public int m_nPrintCount = 0;
		public long m_lPriceUnit = 0;
		public long m_lPriceSum = 0;
		public boolean m_bOk = false;
		
		public int pidx;
		
		/**
		 * Reads prdnm, option, img, price and ordcnt in that order; a missing key or wrong type
		 * throws, is caught and leaves m_bOk false so callers drop the row, while fields read
		 * before the failure keep their values.
		 */
		public InfoPrint(JSONObject json)
		{
			m_bOk = false;
			
			try {	
				m_strPrdName = json.getString("prdnm");
				m_strOpt = json.getString("option");
				m_strImgUrl = json.getString("img");
				
				m_lPriceUnit = json.getLong("price");
				m_nPrintCount = json.getInt("ordcnt");
				// The int count is widened to long, so for example price 12000 and ordcnt 3 give
				// 36000 without int overflow.
				m_lPriceSum = m_lPriceUnit*m_nPrintCount;

				
				m_bOk = true;
			}
			catch(Exception e)
			{
				m_bOk = false;
				
				e.printStackTrace();
			}

		}
	}
	
    /**
     * Loads row thumbnails asynchronously, using the options that onCreate builds.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Set in onCreate, before any task can attach the adapter that passes it to displayImage.
     */
    DisplayImageOptions options;


    /**
     * Caches a row's child views in its tag, so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder
    {
    	public TextView txtPrintPrdName;
    	public TextView txtPrintPrdOpt;
    	public TextView txtPrintCnt;
    	
    	public TextView txtPrintMoneyUnit;
    	public TextView txtPrintMoney;
    	public TextView txtTotal;
    	
    	public LinearLayout layoutCartRow;
    	
    	public ImageView imgPhoto;
    	public ImageView imgLine;
    	
    	
    	public LinearLayout layoutPhotoWrapper;
    	
    }
    
    /**
     * Count shown in the summary row; TaskGetDisprice overwrites it with the server's framecnt
     * instead of summing the rows.
     */
    int m_nTotalPrintCnt = 0;
    /**
     * Price shown in the summary row, taken from the server's frameprice in the same way.
     */
    long m_lTotalPrintPrice = 0;
    
	/**
	 * Lists every item and then one extra row at the end that shows the totals.
	 */
	class ItemAdapter extends BaseAdapter
	{
	    /**
	     * Groups thousands, e.g. 1234567 becomes "1,234,567", and zero shows as "0".
	     */
	    DecimalFormat commaFormatter = new DecimalFormat("#,##0");
	    
		GlobalStat globalStat;
		
		public ItemAdapter()
		{
			super();
			
			globalStat = (GlobalStat)getApplication();
		}
		
	    @Override
	    public int getCount() {
	        // The extra row is the totals row, so an empty vector still gives one row holding only
	        // the totals.
	        return m_vtPrintInfos.size() + 1;
	    }

	    @Override
	    public Object getItem(int position) {
	        // Returns the position itself, not the InfoPrint at that position.
	        return position;
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	
	    	ViewHolder holder;
    		// A recycled view may have shown either kind of row, so both branches below reset
    		// every style, text and visibility they use.
    		if(null == convertView)
    		{
    			convertView = getLayoutInflater().inflate(R.layout.item_frame_print_cart, parent, false);
    			
    			holder = new ViewHolder();
    			
    			holder.txtPrintPrdName = (TextView)convertView.findViewById(R.id.txtPrintPrdName);
    			holder.txtPrintPrdOpt = (TextView)convertView.findViewById(R.id.txtPrdOptName);
    			holder.txtPrintCnt = (TextView)convertView.findViewById(R.id.txtPrintCount);
    			
    			holder.txtPrintMoney = (TextView)convertView.findViewById(R.id.txtPrintMoney);
    			holder.txtPrintMoneyUnit = (TextView)convertView.findViewById(R.id.txtPrintMoneyUnit);
    			holder.txtTotal = (TextView)convertView.findViewById(R.id.txtTotal);
    			
    			holder.imgPhoto = (ImageView)convertView.findViewById(R.id.imgPhoto);
    			holder.imgLine = (ImageView)convertView.findViewById(R.id.imgLine);
    			
    			holder.layoutCartRow = (LinearLayout)convertView.findViewById(R.id.layoutCartRow);
    			holder.layoutPhotoWrapper = (LinearLayout)convertView.findViewById(R.id.layoutPhotoWrapper);
    			
    			convertView.setTag(holder);
    		}
    		else
    		{
    			holder = (ViewHolder)convertView.getTag();
    		}
	    	
	    	
	    	try
	        {
	        	// 마지막 행은 총합계 표시
		        if(position == getCount() - 1)
		        {
		        	holder.txtPrintCnt.setTextAppearance(FramePrintCartActivity.this, R.style.OrderCartStatisticsText);
		        	holder.txtPrintMoney.setTextAppearance(FramePrintCartActivity.this, R.style.OrderCartStatisticsText);

		        	holder.layoutCartRow.setBackgroundColor(0xFFF4F4F4);
		        	holder.layoutCartRow.setPadding(0, 0, 0, 5);
		        	
		        	holder.txtPrintPrdName.setText("");
		        	holder.txtPrintPrdOpt.setText("");
		        	holder.txtPrintCnt.setText(commaFormatter.format(m_nTotalPrintCnt));
		        	holder.txtPrintMoneyUnit.setText("");
		        	holder.txtPrintMoney.setText(commaFormatter.format(m_lTotalPrintPrice));
		        	holder.txtTotal.setVisibility(View.VISIBLE);
		        	
		        	holder.layoutPhotoWrapper.setVisibility(View.GONE);
		        	// Clears any photo left over from when this view showed an item row.
		        	holder.imgPhoto.setImageBitmap(null);
		        	
		        	holder.imgLine.setVisibility(View.GONE);
		        }
		        else
		        {
		            InfoPrint info;
			        info = m_vtPrintInfos.elementAt(position);
			        
			        // Text appearance is set again because the view may have carried the totals
			        // styling before.
			        holder.txtPrintCnt.setTextAppearance(FramePrintCartActivity.this, R.style.OrderCartText_gray);
			        holder.txtPrintMoney.setTextAppearance(FramePrintCartActivity.this, R.style.OrderCartText_orange);
			        
			        holder.layoutCartRow.setBackgroundColor(0xFFFFFFFF);
			        holder.layoutCartRow.setPadding(0, 0, 0, 0);
			        
			        holder.txtPrintPrdName.setText(info.m_strPrdName);
			        holder.txtPrintPrdOpt.setText(info.m_strOpt);
			        holder.txtPrintCnt.setText(String.valueOf(info.m_nPrintCount));
			        holder.txtPrintMoneyUnit.setText(commaFormatter.format(info.m_lPriceUnit));
			        holder.txtPrintMoney.setText(commaFormatter.format(info.m_lPriceSum));
			        
			        holder.txtTotal.setVisibility(View.GONE);
			        
			        holder.layoutPhotoWrapper.setVisibility(View.VISIBLE);
					// Starts an asynchronous load, so the photo can appear after the row is
					// already drawn.
					imageLoader.displayImage(info.m_strImgUrl, holder.imgPhoto, options);
					
					holder.imgLine.setVisibility(View.VISIBLE);
					
			        // The last item row, e.g. position 2 of 3 items, hides its divider because the
			        // totals row follows it directly.
			        if(position == getCount() - 2)
			        {
			        	holder.imgLine.setVisibility(View.GONE);
			        }
			        
		        }
	        }
	        catch(Exception e)
	        {
	           
	            // Any error while binding is logged and the view is returned partly filled.
	            e.printStackTrace();
	        }
	        
	        
	        return convertView;
	    }

	}


    LoginDialog loginDialog = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frame_print_cart);
		
		SMLog.e("DEBUG", "FramePrintCartActivity");
		
		Intent intent = getIntent();
		
		m_strCartNo = intent.getStringExtra("key_cart_no");
		
		intent.getStringExtra("key_json_string");
		
		m_nTidx = intent.getIntExtra("key_tidx", 0);
		
		TextView txtTitle = (TextView)findViewById(R.id.txtTopTitle);
		txtTitle.setText(R.string.title_order);
		
		m_vtPrintInfos = new Vector<InfoPrint>();
		
        // Memory and disc caching let scrolled-back rows reuse their images without a new
        // download.
        options = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .build();
	
		
		findViewById(R.id.btnSaveCart).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{	
				// False makes TaskFrameToCart open the cart list after saving, instead of creating
				// an order.
				m_bDirectlyOrder = false;
				
            	TaskFrameToCart task = new TaskFrameToCart();
            	task.execute();
			}
		});
		
		findViewById(R.id.imgSpiltLine).setVisibility(View.VISIBLE);
		findViewById(R.id.btnGoOrder).setVisibility(View.VISIBLE);
		findViewById(R.id.btnGoOrder).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{	
				// Only login type 1 goes straight on; any other type shows the login dialog, and
				// the order proceeds only if its dismissal reports success.
				if(UtilsMe.getUserLoginType(FramePrintCartActivity.this) != 1) 
				{
			    	// The dialog is created once and reused; setting the listener again on each
			    	// tap replaces the old one, so one dismissal triggers at most one saveToCart.
			    	if(loginDialog == null) 
			    	{
			    		loginDialog = new LoginDialog(FramePrintCartActivity.this);
			    	}
			    	loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
			    	{
						@Override
						public void onDismiss(DialogInterface dialogInterface) 
						{
			    			LoginDialog dialog = (LoginDialog)dialogInterface;
			    			
			    			// 4: 로그인 성공
			    			if(dialog.DISMISS_TYPE == 4) 
			    			{
			    				saveToCart();
							}
						}						
					});
			    	loginDialog.show();
				} 
				else 
				{
					saveToCart();
				}
			}
		});
		

		setGoogleAnalytics("액자 주문하기");


		// Loads the cart contents and prices at once; the list has no adapter until this task
		// succeeds.
		TaskGetDisprice task1 = new TaskGetDisprice();
		task1.execute();
	}
	
	/**
	 * Direct-order path: the flag makes TaskFrameToCart add OrderGB=Y and, after a successful
	 * save, chain TaskCartToOrderDirectly.
	 */
	private void saveToCart() 
	{
		m_bDirectlyOrder = true;
		
		TaskFrameToCart task = new TaskFrameToCart();
		task.execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (resultCode == RESULT_OK) 
		{
		    switch (requestCode) 
		    {
		    // Request code 5 with RESULT_OK starts the direct-order path; other codes or results
		    // only reach super.
		    case 5:
		    	saveToCart();
		        break;
		    }
		}
		
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
	
    
	private boolean parseCartInfoString(String strCartInfo)
	{
		try
		{
			JSONObject json = new JSONObject(strCartInfo);
			JSONObject jsonParam = json.getJSONObject("paramset");
			
			if(jsonParam.getString("rt").equals("success"))
			{
				JSONArray items = jsonParam.getJSONArray("printinfo");
				
				for(int i = 0; i < items.length(); i++)
				{
					InfoPrint info = new InfoPrint(items.getJSONObject(i));
					
					if(info.m_bOk)
					{
						m_vtPrintInfos.add(info);
						
						m_nTotalPrintCnt += info.m_nPrintCount;
						m_lTotalPrintPrice += info.m_lPriceSum;
					}

				}
			}
		}
		catch(Exception e)
		{
			return false;
		}
		
		return true;
	}
	
	
	 /**
	  * 바로주문 컨트롤 여부
	  */
	 boolean m_bDirectlyOrder = false;

	 /**
	  * Posts the cart to URL_FRAME_TO_CART; m_bDirectlyOrder is read both when the request is
	  * built and when the reply is handled.
	  */
	 private class TaskFrameToCart extends AsyncTask<Void, Void, Void>
	 {
			ProgressDialog m_dlgWait;
			List<NameValuePair> m_paramList;
			String m_strRep;
			
			boolean m_bIsFailed = false;
		 
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				
				if(m_dlgWait != null)
				{
					m_dlgWait.dismiss();
				}
				
				m_dlgWait = new ProgressDialog(FramePrintCartActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
				m_dlgWait.setTitle("");
				m_dlgWait.setMessage("잠시만 기다려주세요..");
				// A non-cancelable dialog blocks the screen until onPostExecute dismisses it.
				m_dlgWait.setCancelable(false);
				m_dlgWait.show();
				
				GlobalStat globalStat = (GlobalStat)getApplication();
				m_paramList = new ArrayList<NameValuePair>();
				m_paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
				
				
				m_paramList.add(new BasicNameValuePair("Version", Utils.getAppVersion(FramePrintCartActivity.this)));
			
				
				m_paramList.add(new BasicNameValuePair("PrivateKey", globalStat.getSessionKey()));
				
				// OrderGB is sent only on the direct-order path and is left out when the user only
				// saves.
				if(m_bDirectlyOrder)
				{
					m_paramList.add(new BasicNameValuePair("OrderGB", "Y"));
				}
				
				// The user ID goes along only for login type 1; other users are identified by cart
				// number and session key alone.
				if(UtilsMe.getUserLoginType(FramePrintCartActivity.this) == 1) 
				{
					m_paramList.add(new BasicNameValuePair("UserID", UtilsMe.getUserID(FramePrintCartActivity.this)));
				}
				if (m_nTidx != 0)
				{
					m_paramList.add(new BasicNameValuePair("Tidx", String.valueOf(m_nTidx)));
				}

				// If the version lookups throw, the error is logged and the request is sent
				// without those two parameters.
				try 
				{
					m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(FramePrintCartActivity.this)));
					m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(FramePrintCartActivity.this))));
				} 
				catch (Exception e) 
				{
					SMLog.e("DEBUG", e);
				}
				
				m_bIsFailed = false;
			}
			
			protected Void  doInBackground(Void... params)
			{
				try
				{
					// Runs off the UI thread; any exception sets m_bIsFailed and leaves m_strRep
					// unset.
					m_strRep = Utils.postHttpSSL_euckr(FramePrintCartActivity.this, GlobalConst.URL_FRAME_TO_CART, m_paramList);
				} 
				catch (Exception e)
				{
					e.printStackTrace();
					
					m_bIsFailed = true;
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				super.onPostExecute(result);
				
				if(m_dlgWait != null)
				{
					m_dlgWait.dismiss();
				}
				
				m_dlgWait = null;
				
				// A request failure closes the whole activity after the toast.
				if(m_bIsFailed)
				{
					Toast.makeText(FramePrintCartActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
					
					FramePrintCartActivity.this.finish();
					return;
				}
				else
				{
					try
					{
						String strCartInfo = m_strRep;
						
						JSONObject json = new JSONObject(strCartInfo);
						JSONObject jsonParam = json.getJSONObject("paramset");
						
						// Any rt other than "success" leaves the screen as it is, with no message.
						if(jsonParam.getString("rt").equals("success"))
						{
							// 장바구니 등록 성공후 바로 주문
							if(m_bDirectlyOrder)
							{
								String strCartNo = m_strCartNo;
							    
								// The order is requested only after the server has confirmed that
								// the cart was saved.
								TaskCartToOrderDirectly task = new TaskCartToOrderDirectly(FramePrintCartActivity.this, strCartNo);
								task.execute();
							    
							}
							else
							{
								String rtmsg = jsonParam.getString("rtmsg");
								
								Toast.makeText(FramePrintCartActivity.this, rtmsg, Toast.LENGTH_SHORT).show();
						
								Intent intent = new Intent(FramePrintCartActivity.this, CartListNewActivity.class);
								
							    FramePrintCartActivity.this.overridePendingTransition(0, 0);
							    FramePrintCartActivity.this.startActivity(intent);
							    FramePrintCartActivity.this.finish();
							}
					    } 
					}
						catch(Exception e)
					{
							
						e.printStackTrace();
						
						Toast.makeText(FramePrintCartActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
					
						// A reply that is not valid JSON or lacks paramset, rt or rtmsg also
						// closes the activity.
						FramePrintCartActivity.this.finish();
					}
				}
			}
		 
	}


	 @Override
	 public void onBackPressed() 
	 {
		 // Back asks for confirmation; only the positive button finishes, and the negative button
		 // just dismisses the dialog.
		 AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			
			builder.setMessage("액자주문을 취소하시겠습니까?").setCancelable(false)
			.setPositiveButton("네", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					finish();
				}
			})
			.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)  
				{
					return;
				}
			});
			
			AlertDialog alert = builder.create();
			alert.show();
	 } 
	
	
	// 액자 주문 장바구니 조회 (서버에서 가격을 받아옴)
	private class TaskGetDisprice extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		String m_strRep;
		
		/**
		 * Reset in onPreExecute and set in doInBackground when the post throws.
		 */
		boolean m_bIsFailed = false;
	 
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			if(m_dlgWait != null)
			{
				m_dlgWait.dismiss();
			}
			
			m_dlgWait = new ProgressDialog(FramePrintCartActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			
			GlobalStat globalStat = (GlobalStat)getApplication();
			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
			m_paramList.add(new BasicNameValuePair("PrivateKey", globalStat.getSessionKey()));
			
			if(m_nTidx != 0)
			{
				m_paramList.add(new BasicNameValuePair("Tidx", String.valueOf(m_nTidx)));
			}
			
			try 
			{
				m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(FramePrintCartActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(FramePrintCartActivity.this))));
			} 
			catch (Exception e) 
			{
				SMLog.e("DEBUG", e);
			}
			
			m_bIsFailed = false;
		}
		
		protected Void  doInBackground(Void... params)
		{
			try
			{
				// Sends CartNo, the session key and an optional Tidx to URL_FRAME_UPLOAD_END, and
				// expects frameprice, framecnt and frameinfo back.
				m_strRep = Utils.postHttpSSL_euckr(FramePrintCartActivity.this, GlobalConst.URL_FRAME_UPLOAD_END, m_paramList);
			} 
			catch (Exception e)
			{
				e.printStackTrace();
				
				m_bIsFailed = true;
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			
			if(m_dlgWait != null)
			{
				m_dlgWait.dismiss();
			}
			
			m_dlgWait = null;
			
			// Unlike TaskFrameToCart, a failure here keeps the activity open but never attaches an
			// adapter, so the list stays empty.
			if(m_bIsFailed)
			{
				Toast.makeText(FramePrintCartActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				
				return;
			}
			else
			{
				try
				{
					String strCartInfo = m_strRep;
					
					JSONObject json = new JSONObject(strCartInfo);
					JSONObject jsonParam = json.getJSONObject("paramset");
					
					if(jsonParam.getString("rt").equals("success"))
					{
						// The totals come from the server, so if rows fail to parse and are
						// skipped, the totals row can exceed the sum of the rows shown.
						m_lTotalPrintPrice = jsonParam.getLong("frameprice");
						m_nTotalPrintCnt = jsonParam.getInt("framecnt");
						
						JSONArray items = jsonParam.getJSONArray("frameinfo");
						
						for(int i = 0; i < items.length(); i++)
						{
							InfoPrint info = new InfoPrint(items.getJSONObject(i));
							
							// Rows that fail to parse are dropped silently; the totals read above
							// are kept.
							if(info.m_bOk)
							{
								m_vtPrintInfos.add(info);
							}
						}
						
				    } 
					else
					{
						// On a non-success rt the server's message is shown, and the adapter below
						// is still attached with the rows and totals already present.
						String rtmsg = jsonParam.getString("rtmsg");
						
						Toast.makeText(FramePrintCartActivity.this, rtmsg, Toast.LENGTH_SHORT).show();
				    }
					
					 //결제 금액 및 주문수량 결과표시도 같이 하도록
			        ListView lstCart = (ListView)findViewById(R.id.lstCart);
			        // The adapter is attached only here, after the vector and totals are filled;
			        // it reads those fields live, so later changes would need
			        // notifyDataSetChanged.
			        lstCart.setAdapter(new ItemAdapter());
				   
				}
					catch(Exception e)
				{
						
					e.printStackTrace();
					
					Toast.makeText(FramePrintCartActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				}
			}
		}
		 
}
	
	
	/**
	 * 장바구니로 부터 주문 생성...
	 *
	 */
	 public class TaskCartToOrderDirectly extends AsyncTask<Void, Void, Void>
	 {
		/**
		 * The activity passed in by TaskFrameToCart; it is used for the toasts, the intent and the
		 * login lookups.
		 */
		Context 	context;
		List<NameValuePair> m_paramList;
		String 		m_strRep;
		boolean 	m_bIsFailed = false;
		
		/**
		 * Copy of the cart number given to the constructor; it hides the outer field of the same
		 * name.
		 */
		String 		m_strCartNo;
		
		public TaskCartToOrderDirectly(Context context, String strCartNo)
		{
			this.m_strCartNo = strCartNo;
			this.context = context;
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			GlobalStat globalStat = (GlobalStat)getApplication();
			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("PrivateKey", globalStat.getSessionKey()));
			m_paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
			
			// Adds the user ID only for login type 1, as TaskFrameToCart does.
			if(UtilsMe.getUserLoginType(context) == 1) 
			{
				m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(context)));
			}
			
			try 
			{
				m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(FramePrintCartActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(FramePrintCartActivity.this))));
			} 
			catch (Exception e) 
			{
				SMLog.e("DEBUG", e);
			}
			
			m_bIsFailed = false;
		}
		
		protected Void  doInBackground(Void... params)
		{
			try
			{
				// Posts to URL_CART_TO_ORDER off the UI thread; any exception marks the task as
				// failed.
				m_strRep = Utils.postHttpSSL_euckr(context, GlobalConst.URL_CART_TO_ORDER, m_paramList);
			} 
			catch (Exception e)
			{
				e.printStackTrace();
				
				m_bIsFailed = true;
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			
			// A failure here only shows a toast and the activity stays open, so the user can tap
			// order again.
			if(m_bIsFailed)
			{
				Toast.makeText(context, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
			}
			else
			{
				try
				{
					JSONObject json = new JSONObject(m_strRep);
					JSONObject jsonParam = json.getJSONObject("paramset");
					
					if(jsonParam.getString("rt").equals("success"))
					{
						// The new order number is handed to InputCarryInfoActivity as
						// "key_order_no", and this activity then closes.
						String orderNo = jsonParam.getString("ordno");
						
						Intent intent = new Intent(context, InputCarryInfoActivity.class);
						intent.putExtra("key_order_no", orderNo);
						
					    FramePrintCartActivity.this.overridePendingTransition(0, 0);
					    FramePrintCartActivity.this.startActivity(intent);
					    FramePrintCartActivity.this.finish();
				    }
					else
					{
						// A non-success rt shows the server's rtmsg and leaves the cart screen
						// open.
						String rtmsg = jsonParam.getString("rtmsg");
						Toast.makeText(context, rtmsg, Toast.LENGTH_SHORT).show();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					
					Toast.makeText(context, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}

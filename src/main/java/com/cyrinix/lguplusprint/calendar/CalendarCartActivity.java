/*
 * Shows the order screen for a photo calendar and sends that calendar's cart entry to the server.
 * onCreate reads the cart number, calendar id and price from the launching intent, starts
 * TaskGetSizeDetail and draws the row once with what it already has. When the detail request
 * finishes, the task fills the resolution fields and draws the row again. Both buttons run
 * TaskSaveToCart, and the m_bDirectlyOrder flag, set just before each run, decides the request
 * parameters and where the user goes afterwards. A broadcast receiver is registered in onCreate
 * and unregistered in onDestroy, and it closes the screen when the direct-order finish action
 * arrives.
 */
package com.cyrinix.lguplusprint.calendar;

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
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.info.CartListNewActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Drawing is only done on the UI thread, while TaskGetSizeDetail writes m_strRealSize,
 * m_strResolution and m_strSpec from its background thread; initView reads them only after that
 * task's onPostExecute.
 */
public class CalendarCartActivity extends BaseActivity {
	GlobalStat m_globalStat;
	String m_strCartNo;
	/**
	 * Shared by onPreExecute and onPostExecute of TaskSaveToCart so a repeated run dismisses the
	 * previous dialog instead of stacking a second one.
	 */
	ProgressDialog m_dlgWait = null;
	
	String m_strRealSize;
	String m_strResolution;
	String m_strSpec;
	
	private String m_strAlbumTemplateCode = "";
	int m_nAlbumTemplateIdx;
	boolean m_bAlbumBorderOn = false;
	public boolean m_bFromResource;
	long m_nCalendarId;
	String m_strAlbumName;
	/**
	 * Filled from an int extra, so a price beyond the int range cannot arrive here; a missing
	 * extra gives 0, shown as "0원".
	 */
	long m_lPrice = 0;
	/**
	 * Read in TaskSaveToCart to add OrderGB=Y and to choose the screen opened after success; every
	 * path that runs the task sets it first.
	 */
	boolean m_bDirectlyOrder = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      setContentView(R.layout.activity_calendar_cart);
	      SMLog.e("DEBUG", "CalendarCartActivity");
	      m_globalStat = (GlobalStat) this.getApplication();
	      m_strCartNo = getIntent().getStringExtra("key_cart_no");
	      m_nCalendarId = getIntent().getLongExtra("key_album_id", 0);
	      m_lPrice = getIntent().getIntExtra("key_album_price", 0);
	      
	      ((TextView)findViewById(R.id.txtTopTitle)).setText(R.string.title_order);
	      
	      findViewById(R.id.btnSaveCart).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
			    	// A plain save: no OrderGB parameter, and on success the screen closes after
			    	// opening the cart list.
			    	m_bDirectlyOrder = false;
			    	new TaskSaveToCart().execute();
				}
		   });
	      findViewById(R.id.imgSpiltLine).setVisibility(View.VISIBLE);
	      findViewById(R.id.btnGoOrder).setVisibility(View.VISIBLE);
	      findViewById(R.id.btnGoOrder).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Login type 0 gets a non-cancelable dialog first; in the shown code only its
					// negative button goes on to saveToCart.
					if(UtilsMe.getUserLoginType(CalendarCartActivity.this) == 0) {
        				AlertDialog.Builder builder = new AlertDialog.Builder(CalendarCartActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                		builder.setMessage(Html.fromHtml(getResources().getString(R.string.msg_order_by_imory_member))).setCancelable(false)
                		.setPositiveButton(getResources().getString(R.string.btn_login), new DialogInterface.OnClickListener() {
        					public void onClick(DialogInterface dialog, int id) {
        					}
        				})
        				.setNegativeButton(getResources().getString(R.string.btn_order_by_no_member), new DialogInterface.OnClickListener() {
        					
        					@Override
        					public void onClick(DialogInterface dialog, int which) {
        						saveToCart();
        					}
        				});
        		
                		AlertDialog alert = builder.create();
                		alert.show();
					} else {
						saveToCart();
					}
				}
		  });		      
	      // The request is asynchronous, so the initView call just after it runs with
	      // m_strResolution still null; TextView shows null as empty text until the task's
	      // onPostExecute calls initView again.
	      new TaskGetSizeDetail().execute();	      
	      initView();	
	      IntentFilter filter = new IntentFilter();
		  filter.addAction("com.cyrinix.lguplusprint.directOrder_Verify_Finish");
		  // Registered here and unregistered in onDestroy; the two calls must stay paired or the
		  // unregister throws for a receiver that was never registered.
		  registerReceiver(myReceiver, filter);
		  setGoogleAnalytics("포토달력 주문하기");
	   }
	/**
	 * Sets the direct-order flag before execute, because onPreExecute reads it to add OrderGB=Y to
	 * the parameters.
	 */
	private void saveToCart() {
		m_bDirectlyOrder = true;
		new TaskSaveToCart().execute();
	}	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Request code 5 marks a login result; a successful login goes straight into the
    	// direct-order save.
    	if(resultCode == RESULT_OK && requestCode == 5) { // login
    		saveToCart();
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
  	protected void onDestroy() {
  		unregisterReceiver(myReceiver);
  		super.onDestroy();		
  	}
  	
  	@Override
  	public void onBackPressed() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		// Back is intercepted with a non-cancelable yes/no dialog; only the positive button closes
		// the screen.
		builder.setMessage("주문을 취소하시겠습니까?").setCancelable(false)
		.setPositiveButton("네", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				CalendarCartActivity.this.finish();
			}
		})
		.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});

		AlertDialog alert = builder.create();
		alert.show();    		
  	}
  	public BroadcastReceiver myReceiver = new BroadcastReceiver() {
		   @Override
		   public void onReceive(Context context, Intent intent) {
		         if (intent == null) {
		              return;
		         }		         
		         // The action is checked again because onReceive can be called with an intent
		         // whose action does not match.
		         if ("com.cyrinix.lguplusprint.directOrder_Verify_Finish".equals(intent.getAction())) {
		        	 finish();
		         }
		   }
	 };
     private void initView()
    {
	  	LinearLayout layoutCart = (LinearLayout)findViewById(R.id.layoutCart);
	  	// Clearing first lets this run twice (from onCreate and after the detail request) without
	  	// stacking a second row.
	  	layoutCart.removeAllViews();
	  	View rowCart = getLayoutInflater().inflate(R.layout.calendar_row_cart, null);	  	
	  	layoutCart.addView(rowCart);
	  	
	  	String strPath = Utils.getCalendarCoverComposePath();
	  	Bitmap bitmap = Utils.getSafeDecodeBitmap(strPath, 256);
	  	((ImageView)rowCart.findViewById(R.id.imgPhoto)).setImageBitmap(bitmap);
	  	
	  	// Groups thousands with commas, for example 12000 becomes "12,000" before the "원" suffix.
	  	DecimalFormat df = new DecimalFormat("#,##0");	  	
	  	((TextView)rowCart.findViewById(R.id.tvCalendarSize)).setText(m_strResolution);
	  	((TextView)rowCart.findViewById(R.id.tvPrice)).setText(df.format(m_lPrice)+"원");
	  	
    }
	/**
	 * Posts the cart number to the server, then routes the user by the reply; m_strRep stays empty
	 * and m_bIsFailProc is true when the network call throws.
	 */
	private class TaskSaveToCart extends AsyncTask<Void, Void, Void> {
    	String m_strRep = "";
    	List<NameValuePair> paramList;
    	boolean m_bIsFailProc = false;    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();    	    		
    		
    		if(m_dlgWait != null) {
        		m_dlgWait.dismiss();
        	}
    		m_dlgWait = new ProgressDialog(CalendarCartActivity.this, AlertDialog.THEME_HOLO_LIGHT);            
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
            
            GlobalStat _application = (GlobalStat)getApplication();        	     		
    		paramList = new ArrayList<NameValuePair>();    		
    		paramList.add(new BasicNameValuePair("PrivateKey", _application.getSessionKey()));
    		paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
    		// OrderGB is sent only for a direct order; a plain save leaves the parameter out.
    		if(m_bDirectlyOrder)
    			paramList.add(new BasicNameValuePair("OrderGB", "Y"));
    		// A logged-in user also sends the user id, while login type 0 sends only the session
    		// key and cart number.
    		if(UtilsMe.getUserLoginType(CalendarCartActivity.this) != 0) {
    			paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(CalendarCartActivity.this)));
    		}     	       	     		
    		
    		// If reading the app version throws, the error is logged and the request still goes
    		// out without the version fields.
    		try {				
				paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(CalendarCartActivity.this)));
				paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(CalendarCartActivity.this))));
    		} catch (Exception e) {
    			SMLog.e("DEBUG", e);
    		}		    		
    		
    		m_bIsFailProc = false;
    	}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				m_strRep = Utils.postHttpSSL_euckr(CalendarCartActivity.this, com.cyrinix.lguplusprint.GlobalConst.URL_CALENDAR_TO_CART, paramList);
			}catch(Exception e) {
				Log.e("error", String.valueOf(e.getLocalizedMessage()));
				m_bIsFailProc = true;
			}
			
			return null;
		}
		
		@Override
    	protected void onPostExecute(final Void unused) {
    		super.onPostExecute(unused);
    		if(m_dlgWait != null) {
        		m_dlgWait.dismiss();
        	}
    		// Cleared so the next onPreExecute does not dismiss a dialog that is already gone.
    		m_dlgWait = null;
    		
    		if(m_bIsFailProc) {
				Toast.makeText(CalendarCartActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}
    		
    		try {				
				JSONObject jsonObj = new JSONObject(m_strRep);
				JSONObject paramJsonObj = jsonObj.getJSONObject("paramset");
				String rt = paramJsonObj.getString("rt");
				
				// Only "success" acts; any other rt value ends with the dialog gone and nothing
				// else shown.
				if(rt.equals("success")) {
					// A direct order opens the cart list flagged for direct ordering and keeps
					// this screen open; the broadcast receiver can close it later.
					if(m_bDirectlyOrder) {
						Intent intent = new Intent(CalendarCartActivity.this, CartListNewActivity.class);
						intent.putExtra("key_directly_order", true);
	                    startActivity(intent);						
	                    overridePendingTransition(0, 0);
					} else {
						// A missing rtmsg throws here and ends in the response-error toast, so
						// nothing is opened.
						String rtmsg = paramJsonObj.getString("rtmsg");
						Toast.makeText(CalendarCartActivity.this, rtmsg, Toast.LENGTH_SHORT).show();
    									    					
						Intent intent = new Intent(CalendarCartActivity.this, CartListNewActivity.class);
						startActivity(intent);
						CalendarCartActivity.this.finish();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Also covers an empty or non-JSON reply and a missing paramset or rt.
				Toast.makeText(CalendarCartActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				return;
			}
    	}	
    }
    
    /**
     * Fetches the calendar's size details by id; it keeps its own dialog field, separate from the
     * activity's m_dlgWait.
     */
    private class TaskGetSizeDetail extends AsyncTask<Void, Void, Void> {
    	ProgressDialog m_dlgWait;
    	List<NameValuePair> m_paramList;
       	String m_strRep;
    	boolean m_bIsFailed = false;
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		
    		if(m_dlgWait != null) {
        		m_dlgWait.dismiss();
        	}
    		m_dlgWait = new ProgressDialog(CalendarCartActivity.this, AlertDialog.THEME_HOLO_LIGHT);            
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
            
        	m_paramList = new ArrayList<NameValuePair>();
        	m_paramList.add(new BasicNameValuePair("CIdx", ""+m_nCalendarId));
    		try {				
    			m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(CalendarCartActivity.this)));
    			m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(CalendarCartActivity.this))));				
    			GlobalStat _application = (GlobalStat)getApplication();        	     			    		
    			m_paramList.add(new BasicNameValuePair("PrivateKey", _application.getSessionKey()));
    			
    		} catch (Exception e) {
    			SMLog.e("DEBUG", e);
    		}			
        	m_bIsFailed = false;
    	}
    	
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The reply is parsed on the background thread, and the results go straight into
				// the activity fields.
				m_strRep = Utils.postHttpSSL_euckr(CalendarCartActivity.this, com.cyrinix.lguplusprint.GlobalConst.URL_CALENDAR_DETAIL, m_paramList);
			
				JSONObject jsonObj = new JSONObject(m_strRep);
				JSONObject paramJson = jsonObj.getJSONObject("paramset");
				String rt = paramJson.getString("rt");			
				
				if(rt.equals("success")) {
					DecimalFormat df = new DecimalFormat("#,##0");
		    		// "x" becomes " X " for display, for example "1920x1080" becomes "1920 X
		    		// 1080".
		    		m_strRealSize = paramJson.getString("size").replace("x", " X ");	
		    		m_strResolution = paramJson.getString("resolution").replace("x", " X ");
		    		m_strSpec = paramJson.getString("pageinfo");  	    		
	            }
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}
		
		@Override
    	protected void onPostExecute(final Void unused) {
    		super.onPostExecute(unused);
    		if(m_dlgWait != null) {
        		m_dlgWait.dismiss();
        	}
    		m_dlgWait = null;
    		
    		// Without size details the order cannot go on, so a request or parse failure closes
    		// the screen. A reply whose rt is not success leaves the fields unset and still
    		// redraws the row.
    		if(m_bIsFailed) {
    			Toast.makeText(CalendarCartActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
            	finish();
            	return;
    		}
    		
            initView();
    	}
    }
}

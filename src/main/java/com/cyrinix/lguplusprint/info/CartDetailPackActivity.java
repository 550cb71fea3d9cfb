/*
 * Shows the item list of one package from the cart or from an order, as fetched from the server.
 * onCreate reads the intent extras, creates an empty list with its adapter and starts
 * TaskGetPrintOrderDetail. The task builds POST parameters on the UI thread, posts them in the
 * background, then parses the JSON reply on the UI thread into InfoPrint rows that it appends to
 * the shared list before notifying the adapter. InfoPrint reads the activity's m_nKeyType to
 * decide which JSON fields it expects.
 */
package com.cyrinix.lguplusprint.info;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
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
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CartDetailPackActivity extends BaseActivity {
	
	/**
	 * Process-wide loader singleton; the options it is called with are only built in onCreate.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	/**
	 * Fades an image in only the first time its URI is shown. The URI set is static, so a URI
	 * already shown by an earlier row or screen is displayed without animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap is not recorded, so a later successful load of the same URI still
			// fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Example: the same URI shown in two rows fades in over 500 ms in the first row
				// and appears at once in the second.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	/**
	 * One row parsed from a "prdinfo" entry. It is a non-static inner class, so it reads the
	 * enclosing activity's m_nKeyType.
	 */
	public class InfoPrint {
		public String m_printGB = "";
		public String m_SizeInfo = "";
		public String m_Option = "";
		public String m_Gloss = "";
		public String m_Border = "";
		public String m_Retouch = "";
		public int m_nPrintCount = 0;
		public long m_lPriceSum = 0;
		public String m_strImgUrl = "";
		public String m_strOriImgUrl = "";
		public boolean m_bOk = false;
		public boolean isChecked = true;
		public String m_strPrdName = "";
		
		/**
		 * Example for key type 0 with m_printGB "G", m_Gloss "Y" and m_SizeInfo "4x6": the result
		 * is "일반인화  유광[4x6]". Key types other than 0, 3 and 5 return an empty string.
		 */
		public String getTitle() {
			String strTitle = "";
			if(m_nKeyType == 0) {
				String strType = "";
				if (m_printGB.equals("G")) {
                    strType = "일반인화";
                } else if (m_printGB.equals("I")) {
                    strType = "증명사진인화";
                } else if (m_printGB.equals("S")) {
                    strType = "스퀘어";
                } else if (m_printGB.equals("P")) {
                    strType = "폴라로이드";
                } else if (m_printGB.equals("T")) {
                    strType = "스티커";
                } else if (m_printGB.equals("C")) {
                    strType = "콜라주";
                } else if (m_printGB.equals("F")) {
                    strType = "기프트팩";
                }else if (m_printGB.equals("D")) {
                    strType = "달력";
                }
				
				if (m_Gloss.equals("Y")) {
                    strType += "  유광";
                } else if (m_Gloss.equals("N")) {
                    strType += "  무광";
                }
				
				if (m_SizeInfo.equals("")) {
                    strTitle = strType;
                } else {
					strTitle = strType + "[" + m_SizeInfo + "]";
				}		
			}
			else if(m_nKeyType == 5 || m_nKeyType == 3) {
				strTitle = m_strPrdName;
			}		
			return strTitle;
		}
		
		/**
		 * m_bOk is the flag the caller uses to keep or drop the row. A JSON getter that throws on
		 * a missing key ends parsing, and the exception is only printed.
		 */
		public InfoPrint(JSONObject object) {
			m_bOk = false;
			try {
				if(m_nKeyType == 0)
				{
					m_strPrdName = object.getString("prdname");
					m_nPrintCount = object.getInt("ordcnt");
					// "ordprice" is read as an int and widened into the long total.
					m_lPriceSum = object.getInt("ordprice");
					m_strImgUrl = object.getString("pic");
					// Both URLs come from the same "pic" value.
					m_strOriImgUrl = object.getString("pic");
					m_SizeInfo = object.getString("opt");
					m_bOk = true;
					m_Gloss = object.getString("gloss");
					{
						// Codes I, S, P and C do not need "option", "border" or "retouch". For any
						// other code, a missing one of these keys throws.
						if(m_printGB.equals("I") || m_printGB.equals("S") || m_printGB.equals("P") || m_printGB.equals("C") ) {
                            m_bOk = true;
                        } else {
                            m_Option = object.getString("option");

                            m_Border = object.getString("border");

                            m_Retouch = object.getString("retouch");

                            m_bOk = true;
                        }
					}
					
				}
				else if(m_nKeyType == 5 || m_nKeyType == 3)
				{
					m_Option = object.getString("opt");
					m_nPrintCount = object.getInt("ordcnt");
					m_strPrdName = object.getString("prdname");
					
					m_strImgUrl = object.getString("pic");
					m_strOriImgUrl = object.getString("pic");
					
					m_bOk = true;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Filled from intent extras in onCreate; the int extras default to -1 when absent.
	 */
	int m_nFromWhere;
	String m_strCartSeq;	// from cart
	String m_strOrderId;	// from order
	int m_nKeyType;
	int m_nIdx;			// from order
    /**
     * Set from the server reply when it reports success.
     */
    public int m_prdCount = 0;
    public String m_GroupCode = "";
    public String m_Category = "";
	
	/**
	 * The same list instance is handed to ItemAdapter, so appending here and calling
	 * notifyDataSetChanged refreshes the ListView.
	 */
	ArrayList<InfoPrint> m_vtPrintInfos;
	ItemAdapter m_adapterItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pack_cart_detail);	

		
		SMLog.e("DEBUG", "CartDetailPackActivity");

		m_strCartSeq = getIntent().getStringExtra("key_del_seq");
		m_strOrderId = getIntent().getStringExtra("key_order_id");
		m_nFromWhere = getIntent().getIntExtra("key_from_where", -1);
		m_nKeyType = getIntent().getIntExtra("key_type", -1);
		m_nIdx = getIntent().getIntExtra("key_idx", -1);
		
		// go back
		findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The task starts before options and m_vtPrintInfos are assigned below. This works because
		// onPostExecute is posted to the main thread and cannot run until onCreate returns.
		new TaskGetPrintOrderDetail().execute();	
		
		
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		m_vtPrintInfos = new ArrayList<CartDetailPackActivity.InfoPrint>();
		m_adapterItem = new ItemAdapter(CartDetailPackActivity.this, m_vtPrintInfos);

		ListView listPrintShow = (ListView)findViewById(R.id.listPrintShow);
		listPrintShow.setAdapter(m_adapterItem);		
		
		// item click event
		listPrintShow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int pos, long arg3) {
			}
		});
	}
	
	/**
	 * Holds the activity's list by reference rather than a copy of it.
	 */
	class ItemAdapter extends ArrayAdapter<InfoPrint> {
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		
		private ArrayList<InfoPrint> mItemList;

		public ItemAdapter(Context context, ArrayList<InfoPrint> objects) {
			// The resource id is 0 because getView inflates its own row layout.
			super(context, 0, objects);
			mItemList = objects;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// 어댑터로부터 아이템을 얻어온다
		
			ViewHolder holder;
			// Inflates and caches the child views only for a new row. Recycled rows reuse the
			// ViewHolder stored in their tag.
			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(R.layout.item_cart_detailshow_pack, parent, false);
			
				holder = new ViewHolder();
				holder.txtSize = (TextView)convertView.findViewById(R.id.txtSize);
				holder.txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				holder.imgPhoto = (ImageView)convertView.findViewById(R.id.imgPhoto);
				holder.imgLine = (ImageView)convertView.findViewById(R.id.imgLine);
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
						
			try {				
				InfoPrint infoCart = mItemList.get(position);				
				// Underscores in the product name become spaces, e.g. "A_B" shows as "A B".
				holder.txtSize.setText(infoCart.m_strPrdName.replace("_"," "));
				holder.txtCount.setText(String.valueOf(infoCart.m_nPrintCount));

				imageLoader.displayImage(infoCart.m_strImgUrl,
						holder.imgPhoto, options, animateFirstListener);
				
				// Only the last row hides its divider. Both branches are needed because a recycled
				// view keeps the visibility it had in an earlier position.
				if(position == mItemList.size()-1)
					holder.imgLine.setVisibility(View.INVISIBLE);
				else
					holder.imgLine.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return convertView;
		}
	}
	
	static class ViewHolder {
		 public TextView txtSize;
		 public TextView txtCount;
		 public ImageView imgPhoto;
		 public ImageView imgLine;
	}
	
	/**
	 * Fetches the package detail. Request building and result handling run on the UI thread, and
	 * only the HTTP post runs in the background.
	 */
	private class TaskGetPrintOrderDetail extends AsyncTask<Void, Void, Void> {
		boolean m_bIsFailed = false;
		String m_strRep;
		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if(m_dlgWait != null) {
                m_dlgWait.dismiss();
            }
			
			m_dlgWait = new ProgressDialog(CartDetailPackActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			
			GlobalStat globalStat = (GlobalStat)getApplication();
			m_paramList = new ArrayList<NameValuePair>();
			// The session key is sent on every request.
			m_paramList.add(new BasicNameValuePair("PrivateKey", globalStat.getSessionKey()));
			
			// The parameters depend on the screen that opened this one. For any other origin
			// value, only the key and version fields are sent, and doInBackground posts nothing.
			if(m_nFromWhere == GlobalConst.WHERE_CART_LIST) {
				m_paramList.add(new BasicNameValuePair("CartNo", m_strCartSeq));
				// Login type 1 also adds the user id.
				if(UtilsMe.getUserLoginType(CartDetailPackActivity.this) == 1) {
                    m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(CartDetailPackActivity.this)));
                }
			}
			else if(m_nFromWhere == GlobalConst.WHERE_ORDER_DETAIL) {
				m_paramList.add(new BasicNameValuePair("OrderId", m_strOrderId));
				m_paramList.add(new BasicNameValuePair("Idx", String.valueOf(m_nIdx)));
				if(UtilsMe.getUserLoginType(CartDetailPackActivity.this) == 1) {
                    m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(CartDetailPackActivity.this)));
                }
			}

			// A failure here is only logged, so the request still goes out without one or both
			// version fields.
			try {
				m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(CartDetailPackActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(CartDetailPackActivity.this))));	
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}
			
			// Reset so a failure flag from an earlier run does not carry over.
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {				
				if(m_nFromWhere == GlobalConst.WHERE_CART_LIST) {
					m_strRep = Utils.postHttpSSL_euckr(CartDetailPackActivity.this, GlobalConst.URL_CART_DETAIL, m_paramList);
				}
				else if(m_nFromWhere == GlobalConst.WHERE_ORDER_DETAIL) {
					m_strRep = Utils.postHttpSSL_euckr(CartDetailPackActivity.this, GlobalConst.URL_ORDER_DETAIL_MORE, m_paramList);
				}
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed=true;
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// The dialog is dismissed before any outcome is handled, including the early return on
			// failure.
			if(m_dlgWait != null) {
                m_dlgWait.dismiss();
            }
			
			m_dlgWait = null;
			
			// A network failure shows a toast and closes the screen.
			if(m_bIsFailed) {
				Toast.makeText(getApplicationContext(), R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			
			try {			
				// The expected reply holds a "paramset" object whose "rt" field reports the
				// status.
				JSONObject job = new JSONObject(m_strRep);
				Log.d("DDD", m_strRep);
				JSONObject paramset = job.getJSONObject("paramset");
				String strRt = paramset.getString("rt");
				// On success, "prdcnt", "groupcode", "category" and "prdinfo" are all required. If
				// any is missing, the code falls into the catch, which shows a toast and closes
				// the screen.
				if (strRt.equals("success")) {
                    // get package total count
                    int nCount = paramset.getInt("prdcnt");
                    m_prdCount = nCount;
                    m_GroupCode = paramset.getString("groupcode");
                    m_Category = paramset.getString("category");
                    // members
					JSONArray arrayInfo = paramset.getJSONArray("prdinfo");
					for (int i = 0; i < arrayInfo.length(); i++) {
						JSONObject objCart = arrayInfo.getJSONObject(i);
						InfoPrint printTmp = new InfoPrint(objCart);
						// Rows that fail to parse are skipped, so the list can end up shorter than
						// prdcnt.
						if(printTmp.m_bOk) {
                            m_vtPrintInfos.add(printTmp);
                        }
					}
					
					m_adapterItem.notifyDataSetChanged();

				} else {
					// A server-side failure shows the server's "rtmsg" text and leaves the screen
					// open with an empty list.
					String strRtmag = paramset.getString("rtmsg");
					Toast.makeText(CartDetailPackActivity.this, strRtmag, Toast.LENGTH_SHORT).show();
				}				
				
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				finish();
			}			
		}
	}
}

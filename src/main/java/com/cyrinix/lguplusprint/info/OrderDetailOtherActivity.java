/*
 * Shows the items of one order, as a frame or an accessory order depending on the "key_from_where"
 * extra (1 or 2); any other value closes the screen at once. onCreate reuses the print-cart layout
 * with its bottom bar hidden and starts one request carrying the order ID. The response's
 * "prdinfo" entries are parsed into InfoPrint objects, kept only when every field parsed, and
 * appended to m_vtPrintInfos, which ItemAdapter renders with images from the shared ImageLoader. A
 * failed request or an unreadable response closes the screen, while a server-reported error only
 * shows its message and leaves the list empty.
 */
package com.cyrinix.lguplusprint.info;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.ProgressDialog;
import android.graphics.Color;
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

public class OrderDetailOtherActivity extends BaseActivity
{
	/**
	 * Caches each product image in memory and on disk, so rows scrolled back into view do not
	 * reload over the network.
	 */
	DisplayImageOptions options;

	String m_strOrderId;
	/**
	 * Stays -1 when the intent lacks the extra, which onCreate treats like any unknown value and
	 * finishes.
	 */
	int m_nFromWhere = -1;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Backing data for ItemAdapter; only appended to in onPostExecute, which runs on the UI thread
	 * like getView.
	 */
	Vector<InfoPrint> m_vtPrintInfos;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frame_print_cart);

		SMLog.e("DEBUG","OrderDetailOtherActivity");

		m_strOrderId = getIntent().getStringExtra("key_order_id");
		m_nFromWhere = getIntent().getIntExtra("key_from_where", -1);

		TextView lblTopTitle = (TextView)findViewById(R.id.txtTopTitle);
		if(m_nFromWhere == 1)
		{
			lblTopTitle.setText(R.string.title_order_detail_frame);
			((TextView)findViewById(R.id.txtPrintOptionHeader)).setText(R.string.lbl_color);
		}
		else if(m_nFromWhere == 2)
		{
			lblTopTitle.setText(R.string.title_order_detail_accessory);
			((TextView)findViewById(R.id.txtPrintOptionHeader)).setText(R.string.lbl_option);
		}
		else
		{
			// The return skips all setup below, so no adapter or request exists for an unknown
			// order type.
			finish();
			return;
		}

		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OrderDetailOtherActivity.this.finish();
			}
		});

		m_vtPrintInfos = new Vector<InfoPrint>();

		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();

		// The adapter starts empty and is refreshed with notifyDataSetChanged once the order
		// detail arrives.
		m_adapterItem = new ItemAdapter();
		ListView mCartListView = (ListView) findViewById(R.id.lstCart);
		mCartListView.setAdapter(m_adapterItem);

		// The cart layout's bottom bar is hidden here, so the order detail is only displayed.
		findViewById(R.id.layoutBottom).setVisibility(View.GONE);

		new TaskGetOtherOrderDetail().execute();

	}

	class ItemAdapter extends BaseAdapter
	{
		/**
		 * Groups thousands with commas, e.g. 12500 becomes "12,500" and 0 becomes "0".
		 */
		DecimalFormat commaFormatter = new DecimalFormat("#,##0");
		GlobalStat globalStat = (GlobalStat) getApplication();

		@Override
		public int getCount() {
			return m_vtPrintInfos.size();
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
			// Rows are inflated once and then recycled; the holder stored as the tag avoids
			// repeated findViewById calls.
			if (convertView == null) 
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
				holder = (ViewHolder) convertView.getTag();
			}

			try 
			{
				InfoPrint _item = m_vtPrintInfos.elementAt(position);

				// Styles, background, padding and visibilities are reset on every bind because a
				// recycled view may carry settings from another row.
				holder.txtPrintCnt.setTextAppearance(OrderDetailOtherActivity.this, R.style.OrderCartText_gray);
				holder.txtPrintMoney.setTextAppearance(OrderDetailOtherActivity.this, R.style.OrderCartText_orange);

				holder.layoutCartRow.setBackgroundColor(Color.WHITE);
				holder.layoutCartRow.setPadding(0, 0, 0, 0);

				holder.txtPrintPrdName.setText(_item.m_strPrdName);
				holder.txtPrintPrdOpt.setText(_item.m_strOpt);
				holder.txtPrintCnt.setText(String.valueOf(_item.m_nPrintCount));
				holder.txtPrintMoneyUnit.setText(commaFormatter.format(_item.m_lPriceUnit));
				holder.txtPrintMoney.setText(commaFormatter.format(_item.m_lPriceSum));

				holder.txtTotal.setVisibility(View.GONE);
				holder.layoutPhotoWrapper.setVisibility(View.VISIBLE);

				imageLoader.displayImage(_item.m_strImgUrl, holder.imgPhoto, options);

				holder.imgLine.setVisibility(View.VISIBLE);

				// Hides the divider under the last row only, e.g. with 3 items position 2 has no
				// line.
				if(position == getCount() - 1)
				{
					holder.imgLine.setVisibility(View.GONE);
				}
			}
			catch (Exception e) 
			{
				// A binding failure is only logged and the view is returned as it stands.
				e.printStackTrace();
			}

			return convertView;
		}
	}

	static class ViewHolder
	{
		public TextView txtPrintPrdName;
		public TextView txtPrintPrdOpt;
		public TextView txtPrintCnt;
		public TextView txtPrintMoney;
		public TextView txtPrintMoneyUnit;
		public ImageView imgPhoto;
		public ImageView imgLine;
		public TextView txtTotal;
		public LinearLayout layoutCartRow;
		public LinearLayout layoutPhotoWrapper;
	}

	ItemAdapter m_adapterItem;

	int m_nTotalPrintCnt = 0;
	long m_lTotalPrintPrice = 0;

	/**
	 * One order line parsed from a "prdinfo" entry; m_bOk tells the caller whether every field was
	 * present and of the right type.
	 */
	private class InfoPrint
	{
		public boolean m_bOk;
		public String m_strPrdName;
		public String m_strOpt;
		public String m_strImgUrl;
		public int m_nPrintCount;
		public long m_lPriceUnit;
		public long m_lPriceSum;

		/**
		 * Fields read before a failing key keep their values, but the caller discards any object
		 * whose m_bOk is false.
		 */
		public InfoPrint(JSONObject jobjInfoOrder)
		{
			m_nPrintCount = 0;
			m_lPriceUnit = 0;
			m_lPriceSum = 0;
			m_bOk = false;

			try 
			{
				m_strPrdName = jobjInfoOrder.getString("prdname");
				m_strOpt = jobjInfoOrder.getString("opt");
				m_strImgUrl = jobjInfoOrder.getString("pic");
				m_lPriceUnit = jobjInfoOrder.getLong("ordprice");
				m_nPrintCount = jobjInfoOrder.getInt("ordcnt");
				// The int count is widened to long before multiplying, e.g. unit price 3000 times
				// count 4 gives 12000.
				m_lPriceSum = m_lPriceUnit * m_nPrintCount;

				m_bOk = true;

			} 
			catch (Exception e) 
			{
				m_bOk = false;
				return;
			}
		}
	}

	/**
	 * Loads the order's item list and fills m_vtPrintInfos, with a wait dialog of its own.
	 */
	private class TaskGetOtherOrderDetail extends AsyncTask<Void, Void, Void> 
	{
		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		String m_strRep;
		boolean m_bIsFailed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if(m_dlgWait != null)
				m_dlgWait.dismiss();

			// Not cancelable, so the user waits until onPostExecute dismisses it.
			m_dlgWait = new ProgressDialog(OrderDetailOtherActivity.this, ProgressDialog.THEME_HOLO_LIGHT);  
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);  
			m_dlgWait.show();

			GlobalStat application = (GlobalStat) getApplication();
			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("OrderID", m_strOrderId));
			// GoodsGB is "F" for frame orders and "S" otherwise; only 1 or 2 reach this point,
			// since onCreate finishes on anything else.
			if(m_nFromWhere == 1)
				m_paramList.add(new BasicNameValuePair("GoodsGB", "F"));
			else
				m_paramList.add(new BasicNameValuePair("GoodsGB", "S"));

			m_paramList.add(new BasicNameValuePair("Version", Utils.getAppVersion(OrderDetailOtherActivity.this)));
			m_paramList.add(new BasicNameValuePair("PrivateKey", application.getSessionKey()));

			// The user ID is added only for login type 1; other login types rely on the session
			// key.
			if(UtilsMe.getUserLoginType(OrderDetailOtherActivity.this) == 1)
			{
				m_paramList.add(new BasicNameValuePair("UserID", UtilsMe.getUserID(OrderDetailOtherActivity.this)));
			}

            // Optional version fields: a failure reading them is logged and the request goes ahead
            // without them.
            try {
                m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(OrderDetailOtherActivity.this)));
                m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(OrderDetailOtherActivity.this))));

            }catch (Exception e){
                SMLog.e("DEBUG", e);
            }
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... v) 
		{
			try 
			{
				String url = GlobalConst.URL_ORDER_DETAIL_MORE;
				// Any exception sets m_bIsFailed, which onPostExecute checks before touching
				// m_strRep.
				m_strRep = Utils.postHttpSSL_euckr(OrderDetailOtherActivity.this, url, m_paramList);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				m_bIsFailed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The dialog is dismissed before either outcome is handled, so every exit path below
			// leaves it closed.
			if(m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;

			// A failed request closes the screen, since there is nothing to show.
			if(m_bIsFailed)
			{
				Toast.makeText(OrderDetailOtherActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

			try 
			{
				// Expected shape:
				// {"paramset":{"rt":...,"prdinfo":[{prdname,opt,pic,ordprice,ordcnt},...]}}.
				JSONObject jobjParamSet = new JSONObject(m_strRep).getJSONObject("paramset");
				if(jobjParamSet.getString("rt").equals("success"))
				{
					JSONArray jarrPrdInfo = jobjParamSet.getJSONArray("prdinfo");
					for(int i=0; i<jarrPrdInfo.length(); i++)
					{
						InfoPrint info = new InfoPrint(jarrPrdInfo.getJSONObject(i));
						// Incomplete entries are skipped, so the list can hold fewer rows than the
						// array has entries.
						if(info.m_bOk)
						{
							m_vtPrintInfos.add(info);
						}
					}

					m_adapterItem.notifyDataSetChanged();
				}
				else
				{
					// A server-reported error shows rtmsg but keeps the screen open with an empty
					// list.
					String strMsg = jobjParamSet.getString("rtmsg");
					Toast.makeText(OrderDetailOtherActivity.this, strMsg, Toast.LENGTH_SHORT).show();
				}

			} 
			catch (Exception e) 
			{
				// An unreadable response or a missing key closes the screen; entries added before
				// the failure are dropped with it.
				e.printStackTrace();
				Toast.makeText(OrderDetailOtherActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

		}
	}
}

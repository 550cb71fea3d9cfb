/*
 * Shows the user's coupons in a non-clickable list fetched from the server. The activity creates
 * one ArrayList, hands that same instance to the adapter, and starts TaskGetCouponList. The task
 * builds its request on the UI thread, posts it in the background, and then, back on the UI
 * thread, parses the JSON reply, refills the shared list and tells the adapter to redraw. The
 * close button finishes the activity, the register button opens CouponRegisterDialog, and
 * onDialogOKPressed starts a fresh fetch.
 */
package com.cyrinix.lguplusprint.info;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.item.Coupon_Item;
import com.cyrinix.lguplusprint.ui.CouponRegisterDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CouponListActivity extends BaseActivity implements View.OnClickListener {

	private ListView listView;
	private CouponAdapter adapter;
	/**
	 * Held by the adapter as well, because ArrayAdapter keeps the list it is given; the task
	 * refills it in place, so the adapter shows the new rows after notifyDataSetChanged.
	 */
	private ArrayList<Coupon_Item> mList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_list);
		SMLog.e("DEBUG", "CouponListActivity");
		initView();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.coupon_ListView);
		adapter = new CouponAdapter(getApplicationContext(), mList);
		listView.setAdapter(adapter);
		// Started after setAdapter, so onPostExecute always has an adapter to notify.
		new TaskGetCouponList().execute();

		findViewById(R.id.img_Close).setOnClickListener(this);
		findViewById(R.id.btn_coupon_Register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.img_Close:
			this.finish();
			break;
		case R.id.btn_coupon_Register:
			new CouponRegisterDialog(this).show();
			break;
		}
	}

	@Override
	public void onDialogOKPressed() {
		new TaskGetCouponList().execute();
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a worker
	 * thread; the m_ fields carry the request and its outcome between the stages.
	 */
	private class TaskGetCouponList extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		String m_strRep;
		boolean m_bIsFailed = false;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			//show waiting dialog
			m_dlgWait = new ProgressDialog(CouponListActivity.this, 3);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			//추가 파라미터
			GlobalStat global = (GlobalStat)getApplication();
			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("PrivateKey", global.getSessionKey()));
			// UserId is sent only when the stored login type is 1; otherwise the request carries
			// the session key and version fields without it.
			if (UtilsMe.getUserLoginType(CouponListActivity.this) == 1)
			{
				m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(CouponListActivity.this)));
			}


			// A failure reading the version is only logged: a pair added before the exception
			// stays, later ones are left out, and the request still goes out.
			try
			{
				m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(CouponListActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(CouponListActivity.this))));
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
				String url = GlobalConst.URL_COUPON_LIST;
				m_strRep = Utils.postHttpSSL_euckr(CouponListActivity.this, url, m_paramList);
			} catch (Exception e) {
				e.printStackTrace();
				// Only a thrown exception counts as failure here; a reply that arrives is judged
				// in onPostExecute.
				m_bIsFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			//dispose waiting dialog
			if (m_dlgWait != null) m_dlgWait.dismiss();
			m_dlgWait = null;

			if (m_bIsFailed)
			{
				Toast.makeText(CouponListActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}

				try {
					JSONObject rep = new JSONObject(m_strRep);
					JSONObject paramset = rep.getJSONObject("paramset");
					if (paramset.getString("rt").equals("success")) {
						// The count is stored before the list is parsed, so it is kept even if
						// parsing below fails.
						int nCount = paramset.getInt("couponcnt");
						UtilsMe.setCouponCount(nCount);
						//쿠폰목록을 얻어온다.
						JSONArray list = paramset.getJSONArray("couponinfo");

						mList.clear();
						// The loop is bounded by couponcnt, not by the array length. With
						// couponcnt 3 and two entries, index 2 throws, the outer catch shows the
						// response-error toast, and notifyDataSetChanged is skipped, although
						// mList was already cleared.
						for (int i = 0; i < nCount; i++) {
							JSONObject jo = list.getJSONObject(i);
							try {
								Coupon_Item item = new Coupon_Item(jo);
								mList.add(item);
							} catch (Exception e) {
								// An entry that Coupon_Item rejects is skipped and the server's
								// rtmsg is shown; the loop then goes on to the next index.
								String rtmsg = paramset.getString("rtmsg");
								Toast.makeText(CouponListActivity.this, rtmsg, Toast.LENGTH_SHORT).show();
							}
						}

						adapter.notifyDataSetChanged();
					} else {
						// Any rt other than success shows the server's own message and leaves the
						// current rows as they were.
						String rtmsg = paramset.getString("rtmsg");
						Toast.makeText(CouponListActivity.this, rtmsg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(CouponListActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				}
		}
	}

	/**
	 * Draws each Coupon_Item of mList with a recycled row view.
	 */
	private class CouponAdapter extends ArrayAdapter<Coupon_Item> {

		private ArrayList<Coupon_Item> mItemList;

		public CouponAdapter(Context context, ArrayList<Coupon_Item> itemList) {
			super(context, 0, itemList);
			mItemList = itemList;
		}

		/**
		 * Returning false here and in isEnabled makes every row unselectable and unclickable.
		 */
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;

			// A row is inflated only when no recycled view is passed in; the ViewHolder stored in
			// the tag saves repeated findViewById calls when a view is reused.
			if (view == null)
			{
				view = LayoutInflater.from(getContext()).inflate(R.layout.item_coupon_list, null);
				holder = new ViewHolder();

				holder.price_Text = (TextView) view.findViewById(R.id.tv_couponPrice);
				holder.name_Text = (TextView) view.findViewById(R.id.tv_couponName);
				holder.number_Text = (TextView) view.findViewById(R.id.tv_couponNumber);
				holder.date_Text = (TextView) view.findViewById(R.id.tv_couponDate);
				holder.description_Text = (TextView) view.findViewById(R.id.tv_couponDescription);
				view.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) view.getTag();
			}

			// mItemList is the same list as mList, so position indexes the rows from the latest
			// parse.
			Coupon_Item item = mItemList.get(position);
			holder.price_Text.setText(item.getDiscountText());
			holder.name_Text.setText(item.couponName);
			holder.number_Text.setText("쿠폰번호 : " + item.couponCode);
			holder.date_Text.setText(item.startDay + " ~ " + item.endDay);
			holder.description_Text.setText(item.getDescriptionText());

			return view;
		}
	}
	/**
	 * Caches the five TextViews of one row and is stored as that row's tag.
	 */
	private static class ViewHolder
	{
		public TextView price_Text;
		public TextView name_Text;
		public TextView number_Text;
		public TextView date_Text;
		public TextView description_Text;
	}
}

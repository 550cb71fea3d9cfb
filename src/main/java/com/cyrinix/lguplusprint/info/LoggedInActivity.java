/*
 * Shows the signed-in user's name and the coupons fetched from the coupon-list endpoint, then lets
 * the user close the screen. InitView binds the ListView to mList through CouponAdapter and starts
 * TaskGetCouponList. The task posts the session key, an optional user id and the app version on a
 * background thread. On the main thread it parses the reply, appends Coupon_Item objects to that
 * same mList and calls notifyDataSetChanged. The coupon count it reads is also saved through
 * UtilsMe.setCouponCount for other screens.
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoggedInActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Backing list shared with CouponAdapter; only TaskGetCouponList.onPostExecute fills it, so
     * any change must be followed by notifyDataSetChanged on the main thread.
     */
    private ArrayList<Coupon_Item> mList = new ArrayList<>();

    private ListView listView;
	private CouponAdapter adapter;
	private TextView nameText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loggedin);
		SMLog.e("DEBUG", "LoggedInActivity");
        InitView();
    }

	private void InitView() {
		listView = (ListView) findViewById(R.id.loggedin_Coupon_Listview);
		// The adapter is handed mList itself, which is why items appended to mList later appear in
		// the list.
		adapter = new CouponAdapter(getApplicationContext(), mList);

		nameText = (TextView) findViewById(R.id.text_UserName);
		nameText.setText(UtilsMe.getUserName(getApplicationContext()));

		listView.setAdapter(adapter);
		// Started after the adapter is attached, so parsed coupons land in a list that is already
		// on screen.
		new TaskGetCouponList().execute();

		findViewById(R.id.img_Close).setOnClickListener(this);
		findViewById(R.id.btn_start_okfoto).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The close icon and the start button both only finish this activity.
		switch (v.getId()) {
			case R.id.img_Close:
				finish();
				break;
			case R.id.btn_start_okfoto:
				finish();
				break;
		}
	}

	private class CouponAdapter extends ArrayAdapter<Coupon_Item> {

		private ArrayList<Coupon_Item> mItemList;

		public CouponAdapter(Context context, ArrayList<Coupon_Item> objects) {
			super(context, 0, objects);
			// Keeps the same list reference the superclass holds, so getView reads items by
			// position from it.
			mItemList = objects;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			// Rows are inflated once and then recycled; the ViewHolder tag avoids repeated
			// findViewById calls on reused rows.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_loggedin_coupon, null);

				holder = new ViewHolder();

				holder.numberText = (TextView) convertView.findViewById(R.id.text_number);
				holder.expireText = (TextView) convertView.findViewById(R.id.text_expire);
				holder.nameText = (TextView) convertView.findViewById(R.id.tvName);
				holder.priceText = (TextView) convertView.findViewById(R.id.tvPrice);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Coupon_Item item = mItemList.get(position);

			// For example, a coupon with totalCost 3000 shows "3000원", and the expiry line joins
			// startDay and endDay with "~".
			holder.nameText.setText(item.getUsageText() + " 할인쿠폰");
			holder.priceText.setText(item.totalCost + "원");
			holder.numberText.setText("• 쿠폰번호:" + item.couponCode);
			holder.expireText.setText("• 유효기간:" + item.startDay + "~" + item.endDay);

			return convertView;
		}
	}

	private static class ViewHolder {
		public TextView numberText;
		public TextView expireText;
		public TextView nameText;
		public TextView priceText;
	}

	private class TaskGetCouponList extends AsyncTask<Void, Void, Void> {

		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		String m_strRep;
		boolean m_bIsFailed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// A non-cancelable wait dialog blocks the screen until onPostExecute dismisses it.
			m_dlgWait = new ProgressDialog(LoggedInActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			String strSessionKey = ((GlobalStat) getApplication()).getSessionKey();
			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("PrivateKey", strSessionKey));
			// UserId is sent only when the stored login type is 1; other types send the session
			// key alone.
			if (UtilsMe.getUserLoginType(LoggedInActivity.this) == 1) {
				m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(LoggedInActivity.this)));
			}

			// If reading the version fails, the error is only logged and the request goes out
			// without those fields.
			try {
				m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(LoggedInActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(LoggedInActivity.this))));
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				String strRequest = GlobalConst.URL_COUPON_LIST;
				// Runs off the main thread; any exception sets m_bIsFailed, which onPostExecute
				// reads because AsyncTask makes background writes visible to the result callback.
				m_strRep = Utils.postHttpSSL_euckr(LoggedInActivity.this, strRequest, m_paramList);
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;

			if (m_bIsFailed) {
				Toast.makeText(LoggedInActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonRoot = new JSONObject(m_strRep);
					JSONObject jsonParamSet = jsonRoot.getJSONObject("paramset");
					if (jsonParamSet.getString("rt").equals("success")) {
						UtilsMe.setCouponCount(jsonParamSet.getInt("couponcnt"));

						int nCouponCount = jsonParamSet.getInt("couponcnt");
						// With zero coupons the list and its header views are hidden and the
						// greeting text is replaced. The loop below then runs no times, but
						// couponinfo must still be present or the outer catch shows a response
						// error.
						if (nCouponCount == 0) { // 쿠폰이 없는 경우
							listView.setVisibility(View.GONE);
							findViewById(R.id.textView5).setVisibility(View.GONE);
							findViewById(R.id.tvSplit).setVisibility(View.GONE);
							((TextView)findViewById(R.id.textView9)).setText("님은 샘플포토 회원이 되셨습니다.");
						}

						JSONArray jsonItemArray = jsonParamSet.getJSONArray("couponinfo");
						// The loop is bounded by couponcnt, not the array length; a count larger
						// than the array makes getJSONObject throw into the outer catch.
						for (int i = 0; i < nCouponCount; i++) {
							JSONObject jsonCoupon = jsonItemArray.getJSONObject(i);

							try {
								// A coupon that fails to parse is skipped and the server's rtmsg
								// is shown; the remaining coupons are still read.
								Coupon_Item item = new Coupon_Item(jsonCoupon);
								mList.add(item);
							} catch (Exception e) {
								String strMsg = jsonParamSet.getString("rtmsg");
								Toast.makeText(LoggedInActivity.this, strMsg, Toast.LENGTH_SHORT).show();
							}
						}

						adapter.notifyDataSetChanged();
					} else {
						// Any rt other than "success" shows the server message and leaves the list
						// empty.
						String strMsg = jsonParamSet.getString("rtmsg");
						Toast.makeText(LoggedInActivity.this, strMsg, Toast.LENGTH_SHORT).show();

					}

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(LoggedInActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}

/*
 * Lists the user's past delivery addresses for InputCarryInfoActivity and passes the tapped
 * address back through its onAddressSelected. The list lives on the parent activity as addr_List,
 * so it survives between openings. The adapter wraps that same list object.
 * TaskGetOrderAddrHistory posts the session key, an optional user id and the app version off the
 * UI thread. It then parses the JSON "paramset" reply, fills addr_List in place and notifies the
 * adapter. Error replies show a toast, and tapping an item, the close button or an empty result
 * dismisses the dialog.
 */
package com.cyrinix.lguplusprint.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.info.InputCarryInfoActivity;
import com.cyrinix.lguplusprint.item.Addr_Item;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderAddrHistoryDialog extends Dialog implements
		android.view.View.OnClickListener {

	public Button close;
	public Dialog d;
    /**
     * Shown while the request runs and hidden in onPostExecute, both when the request fails and
     * before the reply is parsed.
     */
    ProgressBar Pbar;
	private InputCarryInfoActivity parent_Activity;
	private AddressAdapter addressAdapter;

	public OrderAddrHistoryDialog(InputCarryInfoActivity _acty) {

		super(_acty);
		this.parent_Activity = _acty;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must come before setContentView, or the window throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_addr_history);

		close = (Button) findViewById(R.id.btn_close);
		close.setOnClickListener(this);
        
		Pbar=(ProgressBar)findViewById(R.id.progressBar);
		
		ListView lv = (ListView) findViewById(R.id.listAddrInfo);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				view.setSelected(true);
				// The position indexes addr_List directly, which holds because the adapter wraps
				// that same list.
				parent_Activity.onAddressSelected(parent_Activity.addr_List.get(position));
				OrderAddrHistoryDialog.this.dismiss();
			}
		});

		// The server is queried only on first opening. An empty list is created first so the
		// adapter has something to wrap while the request runs. After a failed request the list
		// is set back to null, so the next opening fetches it again.
		if (parent_Activity.addr_List == null) {
			parent_Activity.addr_List = new ArrayList<Addr_Item>();
			new TaskGetOrderAddrHistory().execute();
			
		}

		// The adapter keeps this exact list reference. When the task clears and refills it in
		// place, notifyDataSetChanged shows the new rows. Setting addr_List to null on failure
		// leaves this adapter holding the old empty list.
		addressAdapter = new AddressAdapter(parent_Activity,
				parent_Activity.addr_List);
		lv.setAdapter(addressAdapter);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_close:
			dismiss();
			break;

		}

	}

	/**
	 * Caches a row's four TextViews in the view tag, so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		public TextView name_Text;
		public TextView addr_Text;
		public TextView mobile_Text;
		public TextView phone_Text;
	}

	private class AddressAdapter extends ArrayAdapter<Addr_Item> {
		private ArrayList<Addr_Item> mItemList;

		public AddressAdapter(Context context, ArrayList<Addr_Item> items) {
			super(context, 0, items);
			mItemList = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A row is inflated only when there is no recycled view. Otherwise the holder comes
			// from the view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.item_addr_select, null);

				viewHolder = new ViewHolder();
				viewHolder.name_Text = (TextView) convertView
						.findViewById(R.id.text_Addr_Name);
				viewHolder.addr_Text = (TextView) convertView
						.findViewById(R.id.text_Addr_Address);
				viewHolder.mobile_Text = (TextView) convertView
						.findViewById(R.id.text_Addr_Mobile);
				viewHolder.phone_Text = (TextView) convertView
						.findViewById(R.id.text_Addr_Phone);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Addr_Item addrItem = mItemList.get(position);
			viewHolder.name_Text.setText(addrItem.m_StrName);
			viewHolder.addr_Text.setText(addrItem.m_StrAddr);
			viewHolder.mobile_Text.setText(addrItem.m_StrMobile);
			viewHolder.phone_Text.setText(addrItem.m_StrPhone);
            
			return convertView;
		}
	}

	private class TaskGetOrderAddrHistory extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		String m_strRep;
		boolean m_bIsFailed = false;
		List<NameValuePair> m_paramList;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
	    	Pbar.setVisibility(View.VISIBLE);
			GlobalStat app = (GlobalStat) parent_Activity
					.getApplication();
			m_paramList = new ArrayList<>();
			m_paramList.add(new BasicNameValuePair("PrivateKey", app
					.getSessionKey()));
			int nTypeLogin = UtilsMe.getUserLoginType(parent_Activity);
			// the user id is only sent for logged-in members
			if (nTypeLogin == 1)
				m_paramList.add(new BasicNameValuePair("UserId",
						UtilsMe.getUserID(parent_Activity)));
			m_paramList.add(new BasicNameValuePair("versionName", Utils
					.getAppVersionName(getContext())));
			m_paramList
					.add(new BasicNameValuePair("versionCode", String
							.valueOf(Utils.getAppVersionCode(getContext()))));
			// Reset so a reused flag value cannot carry over into this run.
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Runs off the UI thread. Any exception marks the run as failed and leaves m_strRep
			// null.
			try {
				String url = com.cyrinix.lguplusprint.GlobalConst.URL_ADDR_HISTORY;
				m_strRep = Utils.postHttpSSL_euckr(parent_Activity, url,
						m_paramList);
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;
			// Returns before parsing, so the null m_strRep is never read.
			if (m_bIsFailed) {
				Toast.makeText(parent_Activity, R.string.msg_err_request,
						Toast.LENGTH_SHORT).show();
				Pbar.setVisibility(View.GONE);
				parent_Activity.addr_List = null;
				return;
			}
			
	    	Pbar.setVisibility(View.GONE);
	    	
			try {
				JSONObject json = new JSONObject(m_strRep);
				JSONObject pm = json.getJSONObject("paramset");
				if (pm.getString("rt").equals("success")) {
					// The loop follows addrcnt, not the array length. For example, addrcnt 3 with
					// a two-element array throws at i = 2. The outer catch then shows the response
					// error, and the first two items are kept without a notify.
					int count = pm.getInt("addrcnt");
					JSONArray addr = pm.getJSONArray("addrinfo");
					// Clearing first keeps a repeated fetch from appending duplicates.
					parent_Activity.addr_List.clear();
					for (int i = 0; i < count; i++) {
						JSONObject addrItem = addr.getJSONObject(i);
						try {
							Addr_Item addrinfo = new Addr_Item(addrItem);
							parent_Activity.addr_List.add(addrinfo);
						} catch (Exception e) {
							String msg = pm.getString("rtmsg");
							Toast.makeText(parent_Activity, msg,
									Toast.LENGTH_SHORT).show();
						}
					}
					// No usable entries: a toast says there is no past delivery info and the
					// dialog closes.
					if (parent_Activity.addr_List.size() == 0) {
						Toast.makeText(parent_Activity,
								"과거 배송지 정보가 없습니다.", Toast.LENGTH_SHORT)
								.show();
		                dismiss();
					}
					addressAdapter.notifyDataSetChanged();

				} else {
				
					// A non-success rt shows the server message and closes. addr_List stays an
					// empty list, not null, so later openings do not fetch again.
					String msg = pm.getString("rtmsg");
					Toast.makeText(parent_Activity, msg, Toast.LENGTH_SHORT)
							.show();
                  dismiss();
				}
			} catch (Exception e) {
				// Malformed JSON keeps the dialog open with whatever the list holds. The list is
				// not reset to null, so no refetch happens.
				e.printStackTrace();
				Toast.makeText(parent_Activity, R.string.msg_err_response,
						Toast.LENGTH_SHORT).show();
			}

		}

	}
}

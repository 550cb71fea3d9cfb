/*
 * Lists the user's point history and shows the current point total. onCreate starts
 * TaskGetPrintOrderDetail, which posts the session key, user id and app version to the point
 * endpoint on a background thread. onPostExecute turns each entry into a PointInfo, keeps those
 * that parsed, and refreshes ItemAdapter, which renders m_pointList. The total shown comes from
 * the point value stored in UtilsMe, not from this response. A failed request or an unreadable
 * reply closes the screen after a toast.
 */
package com.cyrinix.lguplusprint.info;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MileagueActivity extends BaseActivity {

	/**
	 * Shared by reference with m_adapterItem and filled only in onPostExecute.
	 */
	ArrayList<PointInfo> m_pointList;
	ItemAdapter m_adapterItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mileague);
		SMLog.e("DEBUG", "MileagueActivity");

		findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The task starts before m_pointList and the adapter exist. This works because
		// onPostExecute is delivered to the main thread and cannot run until onCreate has
		// returned.
		new TaskGetPrintOrderDetail().execute();

		m_pointList = new ArrayList<PointInfo>();
		m_adapterItem = new ItemAdapter(MileagueActivity.this, m_pointList);
		ListView lvPoint = ((ListView) findViewById(R.id.listPoint));
		lvPoint.setAdapter(m_adapterItem);
	}

	/**
	 * One history entry built from a JSON object; m_bOk records whether all four fields were read.
	 */
	public class PointInfo {

		public String m_strTypeName = "";
		public String m_strPoint = "";
		public String m_strContent = "";
		public String m_strDate = "";

		public boolean m_bOk = false;

		/**
		 * A missing key makes getString throw, leaving m_bOk false and the later fields at "".
		 * Callers drop such entries.
		 */
		public PointInfo(JSONObject jsonPoint) {
			try {
				m_strTypeName = jsonPoint.getString("typenm");
				m_strPoint = jsonPoint.getString("point");
				m_strContent = jsonPoint.getString("content");
				m_strDate = jsonPoint.getString("regdt");

				m_bOk = true;
			} catch (Exception e) {
				m_bOk = false;
			}
		}
	}

	static class ViewHolder {
		public TextView txtType;
		public TextView txtPoint;
		public TextView txtContent;
		public TextView txtDate;

		public ImageView imgLine;
	}

	class ItemAdapter extends ArrayAdapter<PointInfo> {

		private ArrayList<PointInfo> mItemList;

		public ItemAdapter(Context context, ArrayList<PointInfo> objects) {
			super(context, 0, objects);
			mItemList = objects;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			if (convertView == null) {
				// Inflating against parent with attachToRoot false keeps the row's layout
				// parameters without adding the row to the list directly.
				convertView = getLayoutInflater().inflate(R.layout.item_mileague, parent, false);

				holder = new ViewHolder();
				holder.txtType = (TextView) convertView.findViewById(R.id.txtType);
				holder.txtPoint = (TextView) convertView.findViewById(R.id.txtPoint);
				holder.txtContent = (TextView) convertView.findViewById(R.id.txtContent);
				holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
				holder.imgLine = (ImageView) convertView.findViewById(R.id.imgLine);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				PointInfo pointInfo = mItemList.get(position);

				holder.txtType.setText(pointInfo.m_strTypeName);
				holder.txtPoint.setText(pointInfo.m_strPoint);
				holder.txtContent.setText(pointInfo.m_strContent);
				holder.txtDate.setText(pointInfo.m_strDate);

				// The divider is hidden only under the last row: with three entries, position 2
				// hides it while positions 0 and 1 show it. The else branch is needed so a
				// recycled former last row gets its line back.
				if (position == mItemList.size() - 1) {
					holder.imgLine.setVisibility(View.INVISIBLE);
				} else {
					holder.imgLine.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}


			return convertView;
		}
	}

	private class TaskGetPrintOrderDetail extends AsyncTask<Void, Void, Void> {

		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		String m_strRep;
		boolean m_bIsFailed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null)
				m_dlgWait.dismiss();

			m_dlgWait = new ProgressDialog(MileagueActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			String strSessionKey = ((GlobalStat) getApplication()).getSessionKey();
			m_paramList = new ArrayList<>();
			m_paramList.add(new BasicNameValuePair("PrivateKey", strSessionKey));
			// Unlike the coupon request, UserId is always sent here, whatever the login type.
			m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(MileagueActivity.this)));

			try {
				m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(MileagueActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(MileagueActivity.this))));
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				String strRequest = GlobalConst.URL_MYPOINT;
				m_strRep = Utils.postHttpSSL_euckr(MileagueActivity.this, strRequest, m_paramList);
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

			// On a request failure the screen shows a toast and finishes instead of showing an
			// empty list.
			if (m_bIsFailed) {
				Toast.makeText(getApplicationContext(), R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				finish();
			} else {
				try {
					JSONObject jsonRoot = new JSONObject(m_strRep);
					JSONObject jsonParamSet = jsonRoot.getJSONObject("paramset");
					if (jsonParamSet.getString("rt").equals("success")) {
						// 적립항목
						int nPointCount = jsonParamSet.getInt("pointcnt");
						JSONArray jsonPointArray = jsonParamSet.getJSONArray("pointinfo");
						// pointcnt bounds the loop, and entries whose PointInfo failed are skipped
						// silently, so the list can hold fewer rows than pointcnt.
						for (int i = 0; i < nPointCount; i++) {
							JSONObject jsonPoint = jsonPointArray.getJSONObject(i);
							PointInfo pointInfo = new PointInfo(jsonPoint);
							if (pointInfo.m_bOk)
								m_pointList.add(pointInfo);
						}
						m_adapterItem.notifyDataSetChanged();

						// Groups thousands with commas, so a stored value of "12345" shows as
						// "12,345Point". A value Integer.valueOf cannot parse throws into the
						// catch below, which shows a toast and closes the screen.
						DecimalFormat df = new DecimalFormat("#,##0");
						((TextView) findViewById(R.id.txtPoint)).setText(df.format(Integer.valueOf(UtilsMe.getUserPoint(MileagueActivity.this))) + "Point");
					} else {
						// A non-success rt shows the server message but, unlike the error paths,
						// keeps the screen open.
						String strMsg = jsonParamSet.getString("rtmsg");
						Toast.makeText(MileagueActivity.this, strMsg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), R.string.msg_err_response, Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}
	}
}

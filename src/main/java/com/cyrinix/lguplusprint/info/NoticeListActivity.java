/*
 * Shows the server's notice list in an expandable list, with each notice's title and registration
 * day as a group and its fetched detail content as the child. The screen starts one notice-list
 * request, and on success starts one detail request per notice against that notice's detail URL.
 * The collections are handed to the adapter empty and filled later by the tasks, which also share
 * one wait dialog that is shown before the first request.
 */
package com.cyrinix.lguplusprint.info;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.utils.ExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeListActivity extends BaseActivity implements View.OnClickListener{
	ExpandableListAdapter listAdapter;
	ExpandableListView expListView;
	/**
	 * Parallel lists: entry i of this list and of listDateHeader describe the same notice, in
	 * server order.
	 */
	List<String> listDataHeader;
	List<String> listDateHeader;
	/**
	 * Keyed by notice title; each value holds the detail response body followed by the detail URL.
	 */
	HashMap<String, List<String>> listDataChild;

	
	/**
	 * Shared by both task types; each dismisses it and sets it to null, so the null checks make
	 * repeated dismissals harmless.
	 */
	ProgressDialog m_dlgWait;
	private int m_totalCount;
	private int m_answeredCount;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_notice);
		SMLog.e("DEBUG","NoticeListActivity");

		initView();
	}

	private void initView()
	{
		findViewById(R.id.imgBtnBack).setOnClickListener(this);

		m_answeredCount = 0;
		m_totalCount = 0;

		listDataHeader = new ArrayList<String>();
		listDateHeader = new ArrayList<String>();
		listDataChild = new HashMap<String, List<String>>();

		// get the listview
		expListView = (ExpandableListView) findViewById(R.id.expandableListView_Notice);
		// The adapter receives the collections before any data arrives; notifyDataSetChanged is
		// called after the task fills them.
		listAdapter = new ExpandableListAdapter(this, listDataHeader,listDateHeader,listDataChild,2);

		// setting list adapter
		expListView.setAdapter(listAdapter);

		// Not cancelable, so the wait dialog stays up until one of the tasks dismisses it.
		m_dlgWait = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);  
		m_dlgWait.setTitle("");
		m_dlgWait.setMessage("잠시만 기다려주세요..");
		m_dlgWait.setCancelable(false);  
		m_dlgWait.show();

		// onPostExecute runs on the UI thread, so it cannot run before this method returns and the
		// indicator bounds are set.
		new TaskGetNotice().execute();


		DisplayMetrics metrics = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(metrics); 
		int width = metrics.widthPixels; 

		// setIndicatorBoundsRelative exists only from API 18, so older devices fall back to
		// absolute bounds; both place the indicator 40 to 10 dp from the right edge.
		if(Build.VERSION.SDK_INT < 18)
		{
			expListView.setIndicatorBounds(width - GetPixelFromDips(40), width - GetPixelFromDips(10));
		}
		else
		{
			expListView.setIndicatorBoundsRelative(width - GetPixelFromDips(40), width - GetPixelFromDips(10));
		}

	}


	/**
	 * Rounds to the nearest pixel, e.g. 40 dp at density 1.5 gives 60.5, cast to 60.
	 */
	public int GetPixelFromDips(float pixels) { // Get the screen's density scale 
		final float scale = getResources().getDisplayMetrics().density; // Convert the dps to pixels, based on density scale 
		return (int) (pixels * scale + 0.5f); 
	}

	private class TaskGetNotice extends AsyncTask<Void, Void, Void> 
	{
		List<NameValuePair> m_paramList;
		String m_strRep;
		boolean m_bIsFailed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			GlobalStat application = (GlobalStat) getApplication();
			m_paramList = new ArrayList<NameValuePair>();
			// Sent on every request; the version fields below are optional, and a failure reading
			// them is only logged.
			m_paramList.add(new BasicNameValuePair("PrivateKey", application.getSessionKey()));

            try {

                m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(NoticeListActivity.this)));
                m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(NoticeListActivity.this))));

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
				String url = GlobalConst.URL_NOTICE_LIST;

				// Any exception (network or otherwise) sets m_bIsFailed, which onPostExecute
				// checks before parsing.
				m_strRep = Utils.postHttpSSL_euckr(NoticeListActivity.this, url, m_paramList);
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

			int i = 0;

			if(m_bIsFailed)
			{
				if(m_dlgWait != null)
					m_dlgWait.dismiss();
				m_dlgWait = null;

				Toast.makeText(NoticeListActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}

			if(m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;

			try 
			{
				// Expected shape:
				// {"paramset":{"rt":...,"noticeinfo":[{title,regday,detailurl},...]}}; any other
				// rt shows rtmsg instead.
				JSONObject jobjParamSet = new JSONObject(m_strRep).getJSONObject("paramset");
				if(jobjParamSet.getString("rt").equals("success"))
				{
					JSONArray jarrPrdInfo = jobjParamSet.getJSONArray("noticeinfo");

					for(i=0; i<jarrPrdInfo.length(); i++)
					{
						listDataHeader.add(jarrPrdInfo.getJSONObject(i).getString("title"));
						listDateHeader.add(jarrPrdInfo.getJSONObject(i).getString("regday"));

						// The header is added before its detail task starts, so
						// listDataHeader.get(index) in that task's onPostExecute finds this
						// notice.
						String strDetailUrl = jarrPrdInfo.getJSONObject(i).getString("detailurl");

						TaskGetAnswer _run = new TaskGetAnswer();
						_run.index = i;
						_run.detail_url = strDetailUrl;
						_run.execute();
					}
					// notifying the data changes
					listAdapter.notifyDataSetChanged();
				}
				else
				{
					String strMsg = jobjParamSet.getString("rtmsg");
					Toast.makeText(NoticeListActivity.this, strMsg, Toast.LENGTH_SHORT).show();
				}

			} 
			catch (Exception e) 
			{
				// Headers added before a malformed entry stay in the lists and their detail tasks
				// keep running.
				e.printStackTrace();
				Toast.makeText(NoticeListActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				return;
			}

		}
	}

	/**
	 * Fetches one notice's detail page and stores it as the child of the notice at index.
	 */
	private class TaskGetAnswer extends AsyncTask<Void, Void, Void>
	{
		List<NameValuePair> m_paramList;
		String m_strRep;
		boolean m_bIsFailed = false;
		/**
		 * Both set by TaskGetNotice before execute(); index points into listDataHeader.
		 */
		int index;
		String detail_url;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			m_paramList = new ArrayList<NameValuePair>();
			m_bIsFailed = false;
		}
		@Override
		protected Void doInBackground(Void... v) 
		{
			try 
			{
				String url = detail_url;

				// Posts with an empty parameter list; the detail URL alone selects the content.
				m_strRep = Utils.postHttpSSL_euckr(NoticeListActivity.this, url, m_paramList);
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

			if (m_bIsFailed) 
			{
				if(m_dlgWait != null)
					m_dlgWait.dismiss();
				m_dlgWait = null;

				Toast.makeText(NoticeListActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}

			// Counts only successful answers; failures return above without incrementing.
			m_answeredCount++;

			if (m_answeredCount == m_totalCount) 
			{
				if(m_dlgWait != null)
					m_dlgWait.dismiss();
				m_dlgWait = null;
			}

			try 
			{
				ArrayList<String> datas = new ArrayList<String>();
				datas.add(m_strRep);
				datas.add(detail_url);

				// A later notice with the same title replaces the earlier entry under that key.
				listDataChild.put(listDataHeader.get(index), datas); // Header, Child data
			} 
			catch (Exception e) 
			{
				if(m_dlgWait != null)
					m_dlgWait.dismiss();
				m_dlgWait = null;

				e.printStackTrace();
				Toast.makeText(NoticeListActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				return;
			}

		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			// The back button is the only view registered with this listener.
			case R.id.imgBtnBack:
				finish();
				break;

		}
	}
}

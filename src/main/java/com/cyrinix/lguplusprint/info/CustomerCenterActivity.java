/*
 * Shows the FAQ as an expandable list and links to writing a question or viewing past ones.
 * InitView shows a wait dialog and starts TaskGetFAQ, which fetches the FAQ titles and starts one
 * TaskGetAnswer per title to fetch that entry's detail page. Titles go into listDataHeader, and
 * each answer goes into listDataChild under its title. The single m_dlgWait and the counters
 * m_answeredCount and m_totalCount are shared by every task: the dialog closes when the answered
 * count reaches the total, or at the first failure.
 */
package com.cyrinix.lguplusprint.info;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.ProgressDialog;
import android.content.Intent;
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

public class CustomerCenterActivity extends BaseActivity implements View.OnClickListener {

	ExpandableListAdapter listAdapter;
	ExpandableListView expListView;
	List<String> listDataHeader;
	/**
	 * Maps a title to a two-element list. Because entries are keyed by title, two FAQ entries with
	 * the same title share one map entry, holding whichever answer is stored last.
	 */
	HashMap<String, List<String>> listDataChild;
	//question section

	private int m_answeredCount;
	/**
	 * m_answeredCount counts successful answer fetches; when it equals m_totalCount, the totalnum
	 * from the FAQ reply, the wait dialog is closed.
	 */
	private int m_totalCount;
	/**
	 * Created once in InitView and shared by all tasks; every dismiss site sets it to null, so
	 * later sites skip it.
	 */
	ProgressDialog m_dlgWait;

	@Override
	public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			//set content view
			setContentView(R.layout.activity_customer_center);
			SMLog.e("DEBUG", "CustomerCenterActivity");

			InitView();
	}


	private void InitView()
	{
		findViewById(R.id.img_close).setOnClickListener(this);

		findViewById(R.id.btn_question_do).setOnClickListener(this);
		findViewById(R.id.btn_question_list).setOnClickListener(this);

		//question section
		m_answeredCount = 0;
		m_totalCount = 0;

		listDataHeader = new ArrayList<String>();
		listDataChild = new HashMap<String, List<String>>();
		expListView = (ExpandableListView)findViewById(R.id.expandableQuestionList);

		listAdapter = new ExpandableListAdapter(this, listDataHeader, null, listDataChild, 0);
		expListView.setAdapter(listAdapter);

		m_dlgWait = new ProgressDialog(this, 3);
		m_dlgWait.setTitle("");
		m_dlgWait.setMessage("잠시만 기다려주세요..");
		m_dlgWait.setCancelable(false);
		// Shown here rather than in TaskGetFAQ because it must stay up beyond that task, until the
		// TaskGetAnswer replies have counted up to the total.
		m_dlgWait.show();

		//load FAQ
		new TaskGetFAQ().execute();

		//set right arrow location
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		// setIndicatorBoundsRelative exists only from API 18, so older versions use the absolute
		// form.
		if (Build.VERSION.SDK_INT < 18) {
			// Places the group arrow between 40 dp and 10 dp from the right edge: at density 2.0
			// and width 1080 px the bounds are 1000 and 1060.
			expListView.setIndicatorBounds(width - GetPixelFromDips((float)40), width - GetPixelFromDips((float)10));
		} else {
			expListView.setIndicatorBoundsRelative(width - GetPixelFromDips((float)40), width - GetPixelFromDips((float)10));
		}
	}

	/**
	 * Converts a value in dp to whole pixels, rounding to nearest for positive input: 40 dp at
	 * density 1.5 gives 40*1.5+0.5 = 60.5, which the cast truncates to 60.
	 */
	public int GetPixelFromDips(float pixels)
	{
		// Get the screen's density scale
		final float scale = getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (pixels * scale + 0.5f);
	}


	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.img_close:
				finish();
				break;
			case R.id.btn_question_do:
				startQuestionWriteActivity();
				break;

			case R.id.btn_question_list:
				startQuestionListActivity();
				break;
		}
	}


	private void startQuestionListActivity() {
		Intent intent;
		intent = new Intent(this, QuestionListActivity.class);
		overridePendingTransition(0, 0);
		startActivity(intent);
	}
	private void startQuestionWriteActivity() {
		Intent intent;
		intent = new Intent(this, QuestionWriteActivity.class);
		overridePendingTransition(0, 0);
		startActivity(intent);
	}

	/**
	 * Fetches the FAQ index. onPostExecute runs on the UI thread, so it can change the shared
	 * lists, counters and dialog in step with the answer tasks.
	 */
	private class TaskGetFAQ extends AsyncTask<Void, Void, Void>
	{
		List<NameValuePair> m_paramList;
		String m_strRep;
		boolean m_bIsFailed = false;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			m_paramList = new ArrayList<NameValuePair>();
			// If reading the version or the session key throws, the error is only logged and the
			// request goes out with whichever pairs were added before it.
			try
			{
				m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(CustomerCenterActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(CustomerCenterActivity.this))));

				GlobalStat global = (GlobalStat)getApplication();
				m_paramList.add(new BasicNameValuePair("PrivateKey", global.getSessionKey()));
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
				String url = GlobalConst.URL_FAQ;
				m_strRep = Utils.postHttpSSL_euckr(CustomerCenterActivity.this, url, m_paramList);
			} catch (Exception e) {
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
				if (m_dlgWait != null) m_dlgWait.dismiss();
				m_dlgWait = null;
				Toast.makeText(CustomerCenterActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
			}
			else
			{
				try {
					JSONObject rep = new JSONObject(m_strRep);
					JSONObject paramset = rep.getJSONObject("paramset");
					if (paramset.getString("rt").equals("success")) {
						// totalnum, not the array length, bounds the loop and sets how many
						// successful answers the dialog waits for.
						m_totalCount = paramset.getInt("totalnum");
						//FAQ목록을 얻어온다.
						JSONArray list = paramset.getJSONArray("faqinfo");
						for (int i=0; i<m_totalCount; i++)
						{
							String title = list.getJSONObject(i).getString("title");
							listDataHeader.add(title);
							String detail = list.getJSONObject(i).getString("detailurl");
							TaskGetAnswer task = new TaskGetAnswer();
							// Each answer task carries its index, so its reply is stored under the
							// title at that same position.
							task.index = i;
							task.detail_url = detail;
							task.execute();
						}
						listAdapter.notifyDataSetChanged();
						// no answers to wait for
						if (m_totalCount <= 0)
						{
							// With zero entries no TaskGetAnswer is started, so nothing else would
							// dismiss the dialog; it is closed here instead.
							if (m_dlgWait != null) m_dlgWait.dismiss();
							m_dlgWait = null;
						}
					} else {
						if (m_dlgWait != null) m_dlgWait.dismiss();
						m_dlgWait = null;
						String rtmsg = paramset.getString("rtmsg");
						Toast.makeText(CustomerCenterActivity.this, rtmsg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					if (m_dlgWait != null) m_dlgWait.dismiss();
					m_dlgWait = null;
					e.printStackTrace();
					Toast.makeText(CustomerCenterActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Fetches one FAQ answer page by posting an empty parameter list to detail_url.
	 */
	private class TaskGetAnswer extends AsyncTask<Void, Void, Void>
	{
		int index;
		String detail_url;
		List<NameValuePair> m_paramList;
		String m_strRep;
		boolean m_bIsFailed = false;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			m_paramList = new ArrayList<NameValuePair>();

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				m_strRep = Utils.postHttpSSL_euckr(CustomerCenterActivity.this, detail_url, m_paramList);
			} catch (Exception e) {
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
				// A failed answer closes the shared dialog at once without counting toward the
				// total; later successes then find m_dlgWait null and skip the dismiss.
				if (m_dlgWait != null) m_dlgWait.dismiss();
				m_dlgWait = null;
				Toast.makeText(CustomerCenterActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
			}
			else
			{
				// The dialog closes on the success that brings the count to the total; with
				// totalnum 3, that is the third successful reply.
				m_answeredCount++;
				if (m_answeredCount == m_totalCount)
				{
					if (m_dlgWait != null) m_dlgWait.dismiss();
					m_dlgWait = null;
				}

				try {
					List<String> answerList = new ArrayList<String>();
					// Child position 0 holds the fetched text, and position 1 holds the URL it
					// came from.
					answerList.add(m_strRep);
					answerList.add(detail_url);
					listDataChild.put(listDataHeader.get(index), answerList);
				} catch (Exception e) {
					if (m_dlgWait != null) m_dlgWait.dismiss();
					m_dlgWait = null;
					e.printStackTrace();
					Toast.makeText(CustomerCenterActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}

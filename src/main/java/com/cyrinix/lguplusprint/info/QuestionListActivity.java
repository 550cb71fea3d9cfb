/*
 * Fetches the user's submitted questions and shows them in an expandable list, with each title as
 * a group and the question, plus the answer when there is one, as its children. initView builds
 * three shared collections and binds an adapter to them, then starts TaskGetQNA. The task posts
 * the session parameters off the main thread, parses the JSON reply, appends to those same
 * collections and notifies the adapter. The close icon finishes the activity.
 */
package com.cyrinix.lguplusprint.info;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.utils.ExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionListActivity extends BaseActivity implements View.OnClickListener {

	ExpandableListAdapter listAdapter;
	ExpandableListView expListView;
	/**
	 * Titles and regday values of the posts, appended in matching order, so index i in each list
	 * belongs to the same post.
	 */
	List<String> listDataHeader;
	List<String> listDateHeader;
	/**
	 * Maps each title to its child lines; since titles are the keys, two posts with the same title
	 * share one entry and the later post replaces the earlier one's children.
	 */
	HashMap<String, List<String>> listDataChild;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_list);
		SMLog.e("DEBUG", "QuestionListActivity");

		initView();
	}

	

	private void initView() {
		findViewById(R.id.img_close).setOnClickListener(this);
		
		TextView tvNotice = (TextView)findViewById(R.id.textView_QuestionList);
		tvNotice.setText(Html.fromHtml("답변이 완료된 글은 <font color='#d63c00'>주황색</font>으로 표시됩니다."));
		// The collections are created before the adapter and only appended to afterwards, so the
		// task can fill them and call notifyDataSetChanged without rebuilding the adapter.
		listDataHeader = new ArrayList<String>();
		listDateHeader = new ArrayList<String>();
		listDataChild = new HashMap<String, List<String>>();
		expListView = (ExpandableListView) findViewById(R.id.explistview_Question_List);

		listAdapter = new ExpandableListAdapter(QuestionListActivity.this,
				listDataHeader,listDateHeader, listDataChild,1);
		

		expListView.setAdapter(listAdapter);
		// The fetch runs off the main thread, so the list stays empty until onPostExecute appends
		// the rows.
		new TaskGetQNA().execute();  //### GetQNA
		
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;		
		// setIndicatorBoundsRelative exists from API 18 on, and older devices use the absolute
		// form; both place the group indicator in a strip from 40 dp to 10 dp inside the right
		// edge of the screen.
		if (Build.VERSION.SDK_INT < 18)
			expListView.setIndicatorBounds(width - GetPixelFromDips(40), width - GetPixelFromDips(10));
		else
			expListView.setIndicatorBoundsRelative(width - GetPixelFromDips(40), width - GetPixelFromDips(10));
		
	}
	
	/**
	 * Converts dp to pixels and rounds to the nearest whole pixel by adding 0.5 before truncating:
	 * 40 at density 1.5 gives 60.5, which becomes 60, and 10 gives 15.
	 */
	public int GetPixelFromDips(float pixels) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (pixels * scale + 0.5f);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_close:
			finish();
			break;
		}
	}
	
	

	/**
	 * onPreExecute builds the form and shows a modal wait dialog on the main thread,
	 * doInBackground posts the form, and onPostExecute parses the reply; m_strRep and m_bIsFailed
	 * carry the outcome from the worker thread to the main thread.
	 */
	private class TaskGetQNA extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		String m_strRep;
		boolean m_bIsFailed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			m_dlgWait = new ProgressDialog(QuestionListActivity.this, 3);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			GlobalStat globalState = (GlobalStat) getApplication();
			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("PrivateKey", globalState
					.getSessionKey()));
			
			// UserId is added only when the login type is 1.
			if (1 == UtilsMe.getUserLoginType(QuestionListActivity.this))
				m_paramList.add(new BasicNameValuePair("UserId",
						UtilsMe.getUserID(getApplicationContext())));
			
			// The version fields are optional: if either lookup throws, the error is logged and
			// the request goes out without the fields not yet added.
			try {
				m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(QuestionListActivity.this)));
				m_paramList .add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(QuestionListActivity.this))));
			} catch (Exception e1) {				
				SMLog.e("DEBUG", e1);
			}	 
			
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				m_strRep = Utils.postHttpSSL_euckr(QuestionListActivity.this,
						GlobalConst.URL_QUESTION_LIST,
						m_paramList);
			} catch (Exception e) {
				e.printStackTrace();
				// The worker thread cannot show UI, so the failure is only flagged here and the
				// toast is shown in onPostExecute.
				m_bIsFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog is dismissed first, before the failure or parse checks, so it closes
			// whichever way the task ends.
			if (null != m_dlgWait)
				m_dlgWait.dismiss();
			m_dlgWait = null;

			if (m_bIsFailed) {
				Toast.makeText(QuestionListActivity.this,
						R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}

			try {
				// The reply must be an object whose paramset member holds rt, and on success also
				// cnt and qnainfo; malformed JSON or a missing key ends in the catch below with
				// the response-error toast.
				JSONObject resJson = new JSONObject(m_strRep)
						.getJSONObject("paramset");
				String resultCode = resJson.getString("rt");
				if (resultCode.equals("success")) {
					int iCount = resJson.getInt("cnt");
					JSONArray array =  resJson.getJSONArray("qnainfo");
					
					// The loop runs up to cnt rather than the array length; if cnt is larger than
					// the array, getJSONObject throws and control goes to the catch.
					for(int idx=0; idx<iCount; idx++){
						listDataHeader.add(array.getJSONObject(idx).getString("title"));
						listDateHeader.add(array.getJSONObject(idx).getString("regday"));
						
						String strAnswerType =array.getJSONObject(idx).getString("angb");
						String strQuestion =array.getJSONObject(idx).getString("qcontent");
						List<String> arr = new ArrayList<String>();
						
						// Only when angb equals the Korean word for answer is acontent read and
						// added as a second child; any other value shows just the question.
						if(strAnswerType.equals("답변")){
							String strAnswer =array.getJSONObject(idx).getString("acontent");
							arr.add(strQuestion);
							arr.add(strAnswer);
							
						}else{
							arr.add(strQuestion);
						}
						
						// The key is the title appended in this iteration, which keeps the group
						// index and the child lookup aligned.
						listDataChild.put(listDataHeader.get(idx), arr);
					}
					
					listAdapter.notifyDataSetChanged();
					
				}else{
					// On any rt other than success, the server's rtmsg is shown and the list stays
					// as it was.
					String strMsg = resJson.getString("rtmsg");
					Toast.makeText(QuestionListActivity.this, strMsg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(QuestionListActivity.this,
						R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			}
		}
	}
}

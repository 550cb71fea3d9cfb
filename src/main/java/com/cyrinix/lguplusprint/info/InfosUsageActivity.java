/*
 * A two-page help screen in a ViewPager: a customer-center page and a question-and-answer list
 * page, switched by swiping or by tapping two tab labels at the top. The "key_action" intent extra
 * picks the starting tab. drawTab repaints both labels and moves the pager, and the pager's
 * page-change listener calls drawTab back, so tabs and pages stay in step. Building the second
 * page creates the shared m_vtQAs vector and the QAsAdapter, then starts TaskGetQAList, which
 * fills the vector from the server's JSON reply. Tapping a row toggles it open; if its detail
 * isn't loaded yet, TaskGetQADetail fetches it into the matching InfoQA.
 */
package com.cyrinix.lguplusprint.info;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class InfosUsageActivity extends BaseActivity {

	private ViewPager mPager;

	/**
	 * Tab indices double as pager positions, because drawTab passes m_nSelTab straight to
	 * setCurrentItem.
	 */
	final int TAB_CUSTORMER_CENTER = 0;
	final int TAB_QUESTION = 1;

	int m_nSelTab = TAB_CUSTORMER_CENTER;

	/**
	 * Request code for the question-writing screen, matched in onActivityResult to decide whether
	 * to reload the list.
	 */
	final int REQ_CODE_REQ_QUESTION = 46;

	/**
	 * Created only when pager page 1 is instantiated. The adapter and both tasks read this field
	 * and rely on that having happened first.
	 */
	Vector<InfoQA> m_vtQAs;
	QAsAdapter m_adapterQA;

	int m_nSelAction = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_wrapper);

		SMLog.e("DEBUG", "InfosUsageActivity");

		// A missing extra reads as 0, which opens the customer-center tab unless 0 equals
		// ACTION_QUESTION_QUESTION.
		m_nSelAction = getIntent().getIntExtra("key_action", 0);
		if (m_nSelAction == GlobalConst.ACTION_QUESTION_QUESTION) {
			m_nSelTab = TAB_QUESTION;
		} else {
			m_nSelTab = TAB_CUSTORMER_CENTER;
		}

		// InitView must run before drawTab, because drawTab calls mPager.setCurrentItem and mPager
		// is assigned only in InitView.
		InitView();

		drawTab();
	}

	private void InitView() {
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InfosUsageActivity.this.finish();
			}
		});

		((TextView) findViewById(R.id.txtTopTitle)).setText(R.string.title_how_to);

		// 뷰페이저에 adapter 등록
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new PagerAdapterClass(getApplicationContext()));

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int arg0) {
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// Keeps the tab labels in step with a swipe; drawTab then sets the pager to the index
			// it was just given.
			public void onPageSelected(int nIndex) {
				m_nSelTab = nIndex;
				drawTab();
			}
		});
	}

	private class PagerAdapterClass extends PagerAdapter {
		private LayoutInflater mInflater;

		public PagerAdapterClass(Context c) {
			super();
			mInflater = LayoutInflater.from(c);
		}

		/**
		 * Position 0 builds the customer-center page and any other position builds the Q&A page.
		 * Each time page 1 is built, it gets a fresh vector, a fresh adapter and a new list
		 * request.
		 */
		public Object instantiateItem(View pager, int position) {
			View v = null;
			if (position == 0) {
				v = mInflater.inflate(R.layout.sub_customer_center, null);
				// This button jumps to the Q&A tab through the same path as tapping the tab label.
				v.findViewById(R.id.txtBtnQuestion).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						m_nSelTab = TAB_QUESTION;
						drawTab();
					}
				});
			} else {
				// 질문과 답변 화면입니다.
				v = mInflater.inflate(R.layout.sub_question_list, null);

				// Replaces the list shared by the adapter and the tasks. The adapter reads the
				// field on every call, so it sees the new vector.
				m_vtQAs = new Vector<InfoQA>();

				initQuestionPageView(v);

				// Started after initQuestionPageView, because onPostExecute calls
				// m_adapterQA.notifyDataSetChanged and needs the adapter to exist.
				new TaskGetQAList().execute();
			}

			((ViewPager) pager).addView(v, 0);

			return v;
		}

		@Override
		public void destroyItem(View pager, int position, Object view) {
			((ViewPager) pager).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View pager, Object obj) {
			// This works because instantiateItem returns the inflated view itself as the page key.
			return pager == obj;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved, so restoreState has nothing to restore.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		public int getCount() {
			// Two pages, matching TAB_CUSTORMER_CENTER and TAB_QUESTION.
			return 2;
		}

		@Override
		public void finishUpdate(View arg0) {
		}

	}

	private void initQuestionPageView(View subview) {
		// The write button is looked up on the activity, not on subview, so once page 1 is built
		// it shows in the top bar whichever tab is selected.
		TextView txtBtnWrite = (TextView) findViewById(R.id.btnTopRight);
		txtBtnWrite.setVisibility(View.VISIBLE);
		txtBtnWrite.setText(R.string.btn_write);
		txtBtnWrite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InfosUsageActivity.this, QuestionWriteActivity.class);
				InfosUsageActivity.this.overridePendingTransition(0, 0);
				// Launched for a result so that a successful post triggers a list reload in
				// onActivityResult.
				startActivityForResult(intent, REQ_CODE_REQ_QUESTION);
			}
		});
		m_adapterQA = new QAsAdapter();
		GridView gridList = (GridView) subview.findViewById(R.id.gridList);
		gridList.setAdapter(m_adapterQA);

		// 상단 안내 문구, 가운데 부분은 빨간색으로 표시
		TextView txtNotice = (TextView) subview.findViewById(R.id.txtNotice);
		String top1 = getResources().getString(R.string.qa_top_1);
		String top2 = getResources().getString(R.string.qa_top_2);
		String top3 = getResources().getString(R.string.qa_top_3);
		txtNotice.append(top1 + " ");
		// The notice is three resource strings joined together, with only the middle one coloured
		// red.
		txtNotice.append(Utils.makeSpanByColor(top2, Color.RED));
		txtNotice.append(top3);
	}

	/**
	 * The selected tab gets the "on" colour and background and no click listener; the other tab
	 * gets a listener that selects it. A value other than 0 or 1 skips both branches but is still
	 * passed to setCurrentItem.
	 */
	private void drawTab() {
		TextView txtTabCustemerCenter = (TextView) findViewById(R.id.txtTabLeft);
		TextView txtTabQuestion = (TextView) findViewById(R.id.txtTabRight);

		txtTabCustemerCenter.setText(R.string.tab_customer_center);
		txtTabQuestion.setText(R.string.tab_question);

		if (m_nSelTab == TAB_CUSTORMER_CENTER) {
			txtTabCustemerCenter.setTextColor(getResources().getColor(R.color.tab_text_on));
			txtTabCustemerCenter.setBackgroundResource(R.drawable.top_tab_on);
			txtTabCustemerCenter.setOnClickListener(null);
			txtTabQuestion.setTextColor(getResources().getColor(R.color.tab_text_off));
			txtTabQuestion.setBackgroundResource(R.drawable.top_tab);
			txtTabQuestion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					m_nSelTab = TAB_QUESTION;
					drawTab();
				}
			});
		} else if (m_nSelTab == TAB_QUESTION) {
			txtTabCustemerCenter.setTextColor(getResources().getColor(R.color.tab_text_off));
			txtTabCustemerCenter.setBackgroundResource(R.drawable.top_tab);
			txtTabCustemerCenter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					m_nSelTab = TAB_CUSTORMER_CENTER;
					drawTab();
				}
			});
			txtTabQuestion.setTextColor(getResources().getColor(R.color.tab_text_on));
			txtTabQuestion.setBackgroundResource(R.drawable.top_tab_on);
			txtTabQuestion.setOnClickListener(null);
		}
		mPager.setCurrentItem(m_nSelTab);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return from the write screen reloads the list; cancelling leaves it as
		// it is.
		if (resultCode == RESULT_OK && requestCode == REQ_CODE_REQ_QUESTION) {
			// 문의 등록 성공입니다. 화면 갱신
			new TaskGetQAList().execute();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class TaskGetQAList extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		String m_strRep;
		List<NameValuePair> m_paramList;
		boolean m_bIsFailed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Each execute uses a new task instance, so m_dlgWait is still null here.
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = new ProgressDialog(InfosUsageActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			// The dialog can't be cancelled, which blocks input until onPostExecute dismisses it.
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			// Clearing on the UI thread before the request means the list is rebuilt, not appended
			// to. The adapter isn't told until onPostExecute.
			m_vtQAs.clear();

			GlobalStat gstat = (GlobalStat) getApplication();

			// PrivateKey
			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("PrivateKey", gstat.getSessionKey()));
            // The UserID field is sent only for login type 1.
            if (UtilsMe.getUserLoginType(InfosUsageActivity.this) == 1) {
                m_paramList.add(new BasicNameValuePair("UserID", UtilsMe.getUserID(InfosUsageActivity.this)));
            }

            // 버전정보
            try {
                // If reading the version fails, it is logged and the request goes out without
                // whichever version fields weren't added yet.
                m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(InfosUsageActivity.this)));
                m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(InfosUsageActivity.this))));
            } catch (Exception e) {
                SMLog.e("DEBUG", e);
            }
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Runs on the background thread. Any exception sets m_bIsFailed, and onPostExecute
				// then treats the request as failed.
				m_strRep = Utils.postHttpSSL_euckr(InfosUsageActivity.this, GlobalConst.URL_QUESTION_LIST, m_paramList);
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

			// A request failure shows a toast and closes the whole screen.
			if (m_bIsFailed) {
				Toast.makeText(InfosUsageActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

			try {
				JSONObject objRep = new JSONObject(m_strRep);

				JSONObject childJSON = objRep.getJSONObject("paramset");
				String rt = childJSON.getString("rt");

				// Any rt other than "success" leaves the vector empty without an error toast. For
				// example, {"paramset":{"rt":"fail"}} ends with layoutNoList shown.
				if (rt.equals("success")) {
					JSONArray jArray = childJSON.getJSONArray("qnainfo");
					for (int i = 0; i < jArray.length(); i++) {
						InfoQA infoQA = new InfoQA(jArray.getJSONObject(i));
						// Entries missing qidx, title, angb or regday are skipped instead of
						// failing the whole list.
						if (infoQA.isOk()) {
							m_vtQAs.add(infoQA);
						}
					}
				}

				if (m_vtQAs.size() > 0) {
					findViewById(R.id.layoutNoList).setVisibility(View.GONE);
					findViewById(R.id.layoutYesList).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.layoutNoList).setVisibility(View.VISIBLE);
					findViewById(R.id.layoutYesList).setVisibility(View.GONE);
				}
				m_adapterQA.notifyDataSetChanged();

			} catch (Exception e) {
				// 정보없음!!
				e.printStackTrace();

				// A reply that isn't JSON, or lacks paramset or rt, shows a toast and closes the
				// screen.
				Toast.makeText(InfosUsageActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		}
	}

	/**
	 * Fetches the question and answer text for one qidx and stores it in the matching InfoQA in
	 * m_vtQAs.
	 */
	private class TaskGetQADetail extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		String m_strRep;
		List<NameValuePair> m_paramList;
		boolean m_bIsFailed = false;
		int m_nQidx;

		public TaskGetQADetail(int qidx) {
			m_nQidx = qidx;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = new ProgressDialog(InfosUsageActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			GlobalStat gstat = (GlobalStat) getApplication();

			// PrivateKey
			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("PrivateKey", gstat.getSessionKey()));
			m_paramList.add(new BasicNameValuePair("QIdx", String.valueOf(m_nQidx)));
            if (UtilsMe.getUserLoginType(InfosUsageActivity.this) == 1) {
                m_paramList.add(new BasicNameValuePair("UserID", UtilsMe.getUserID(InfosUsageActivity.this)));
            }

            // 버전정보
            try {
                m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(InfosUsageActivity.this)));
                m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(InfosUsageActivity.this))));
            } catch (Exception e) {
                SMLog.e("DEBUG", e);
            }

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				m_strRep = Utils.postHttpSSL_euckr(InfosUsageActivity.this, GlobalConst.URL_QUESTION_DETAIL, m_paramList);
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
				Toast.makeText(InfosUsageActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

			try {
				JSONObject objRep = new JSONObject(m_strRep);

				JSONObject childJSON = objRep.getJSONObject("paramset");
				String rt = childJSON.getString("rt");

				if (rt.equals("success")) {
					// Linear search by qidx; only the first match is updated. If the list was
					// reloaded and the row is gone, the reply is dropped.
					for (int i = 0; i < m_vtQAs.size(); i++) {
						InfoQA infoQA = m_vtQAs.elementAt(i);
						if (infoQA.m_nQidx == m_nQidx) {
							// The whole paramset object is passed in, so qcontent, acontent and
							// angb are read from paramset directly.
							infoQA.setDetail(childJSON);
							m_adapterQA.notifyDataSetChanged();
							break;
						}
					}
				} else {
					// success 가 아니면 에러!!
					String strErrMsg = childJSON.getString("rtmsg");
					Toast.makeText(InfosUsageActivity.this, strErrMsg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				// 정보없음!!
				e.printStackTrace();

				Toast.makeText(InfosUsageActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		}
	}

	/**
	 * One list row: the summary fields come from the list reply, and question and answer text are
	 * filled in later by setDetail.
	 */
	private class InfoQA {
		public int m_nQidx;
		public String m_strTitle;
		public String m_strAngb;
		public String m_strRegDate;
		public boolean m_bOpened = false;
		public String m_strQuestion = "";
		public String m_strAnswer = "";

		private boolean m_bOk = false;
		private boolean m_bDetailLoaded = false;

		/**
		 * m_bOk becomes true only if all four summary fields parse. A row without angb is filtered
		 * out, which matters because getView calls equals on m_strAngb.
		 */
		public InfoQA(JSONObject jDetail) {
			try {
				m_bOk = false;
				m_nQidx = jDetail.getInt("qidx");
				m_strTitle = jDetail.getString("title");
				m_strAngb = jDetail.getString("angb");
				m_strRegDate = jDetail.getString("regday");

				m_strQuestion = "";
				m_strAnswer = "";

				m_bDetailLoaded = false;
				m_bOpened = false;

				m_bOk = true;
			} catch (Exception e) {
				m_bOk = false;
				e.printStackTrace();
			}
		}

		public boolean isOk() {
			return m_bOk;
		}

		/**
		 * m_bDetailLoaded ends true only if all three fields are read. A partial read can leave
		 * the question text set while the flag stays false, so the next tap fetches again. angb is
		 * refreshed here too, which can switch a row to the answered style.
		 */
		public void setDetail(JSONObject jRoot) {
			m_bDetailLoaded = false;
			try {
				m_strQuestion = jRoot.getString("qcontent");
				m_strAnswer = jRoot.getString("acontent");
				m_strAngb = jRoot.getString("angb");

				m_bDetailLoaded = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class QAsAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		public QAsAdapter() {
			mInflater = (LayoutInflater) InfosUsageActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return m_vtQAs.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem is unused by this code; getView reads m_vtQAs directly by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_qa_list, null);

				holder = new ViewHolder();
				// The title is shown in the view with id txtPrice.
				holder.txtTitle = (TextView) convertView.findViewById(R.id.txtPrice);
				holder.txtQuestion = (TextView) convertView.findViewById(R.id.txtQuestion);
				holder.txtAnswer = (TextView) convertView.findViewById(R.id.txtAnswer);
				holder.txtRegdate = (TextView) convertView.findViewById(R.id.txtRegDate);
				holder.layoutRow = (LinearLayout) convertView.findViewById(R.id.layoutRowQA);
				holder.layoutDetail = (LinearLayout) convertView.findViewById(R.id.layoutContent);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final InfoQA infoQA = m_vtQAs.elementAt(position);
			holder.txtTitle.setText(infoQA.m_strTitle);
			holder.txtQuestion.setText(infoQA.m_strQuestion);
			// Either of the two marker values marks the question as answered: it shows the answer
			// text and colours the title and answer red. Otherwise a placeholder string is shown
			// in grey.
			if (infoQA.m_strAngb.equals("Y") || infoQA.m_strAngb.equals("답변")) {
				holder.txtAnswer.setText(infoQA.m_strAnswer);
				holder.txtAnswer.setTextColor(0xFFFF0000);
				holder.txtTitle.setTextColor(0xFFFF0000);
			} else {
				holder.txtAnswer.setText(R.string.msg_no_exist);
				holder.txtAnswer.setTextColor(0xFF4C4C4C);
				holder.txtTitle.setTextColor(0xFF687080);
			}

			holder.txtRegdate.setText(infoQA.m_strRegDate);

			// Both branches set visibility, because a recycled row may still carry another item's
			// state.
			if (infoQA.m_bOpened == true) {
				holder.layoutDetail.setVisibility(View.VISIBLE);
			} else {
				holder.layoutDetail.setVisibility(View.GONE);
			}

			// The listener is rebound on every getView, and its captured position ties it to the
			// item currently shown in this row.
			holder.layoutRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InfoQA infoQA = m_vtQAs.elementAt(position);
					// The row is toggled before any fetch. On the first tap of an unloaded row,
					// m_bOpened goes from false to true, TaskGetQADetail runs, and its
					// notifyDataSetChanged shows the detail. On a second tap, the detail is
					// loaded, m_bOpened goes back to false, and the redraw hides it.
					infoQA.m_bOpened = !infoQA.m_bOpened;

					// 상세 내용이 없으면 서버에서 먼저 받아온다
					if (infoQA.m_bDetailLoaded) {
						QAsAdapter.this.notifyDataSetChanged();
					} else {
						new TaskGetQADetail(infoQA.m_nQidx).execute();
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Caches one row's child views so that getView skips repeated lookups.
	 */
	class ViewHolder {
		TextView txtTitle;
		TextView txtRegdate;
		TextView txtQuestion;
		TextView txtAnswer;
		LinearLayout layoutRow;
		LinearLayout layoutDetail;
	}
}

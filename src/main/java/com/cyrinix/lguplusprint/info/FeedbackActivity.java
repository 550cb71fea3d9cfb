/*
 * Shows product reviews in an expandable list with two tabs, one for every user's reviews and one
 * for the user's own, plus a form for writing or editing a review. onCreate reads the intent
 * extras and builds two adapters over lists the activity owns. It then either opens the form
 * directly or clicks one of the tab buttons. A tab switch sets m_bIsMyFeedback and attaches the
 * matching adapter. On a tab's first show, TaskGetFeedbacks posts one request per category and
 * appends the parsed items to the shared lists, then reattaches the adapter on the UI thread. The
 * row buttons set m_nSelectedIdx and m_bForChange, which TaskFeedbackWrite and TaskFeedbackDelete
 * then send; a successful write clears every list and reloads the user's tab.
 */
package com.cyrinix.lguplusprint.info;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.ui.MultiLineRadioGroup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements OnClickListener {
	ExpandableListView	expListView;
	/**
	 * Reviews from all users, filled by getReviewList while m_bIsMyFeedback is false; m_allAdapter
	 * holds this same list object, so appending or clearing here is what that tab shows.
	 */
	List<Review_Item>	m_allList;
	FeedbackListAdapter	m_allAdapter;
	FeedbackListAdapter	m_myAdapter;
	/**
	 * The user's own reviews; m_myAdapter holds this list and TaskFeedbackDelete removes rows from
	 * it by position.
	 */
	List<Review_Item>	m_myList;
	/**
	 * Purchases that can still be reviewed, shown as the children of the extra trailing group in
	 * the user's tab.
	 */
	List<ReviewWrite_Item> m_myWriteList;
	/**
	 * Intent category, -1 when absent; only 100, 200, 300 or 400 load a single category, and any
	 * other value loads all four.
	 */
	int m_nCategory;
	/**
	 * True when the form edits an existing review, false when it creates one; TaskFeedbackWrite
	 * picks both the parameter name and the URL from it.
	 */
	boolean m_bForChange;
	/**
	 * Which tab is active; getReviewList reads it during doInBackground to choose the target list,
	 * so it must be set before a load task starts.
	 */
	boolean m_bIsMyFeedback;
	int m_nKeyFromWhere;
	DisplayImageOptions options;	
	protected ImageLoader	imageLoader = ImageLoader.getInstance();
	/**
	 * True means this tab's list must be fetched on its next show; only a successful
	 * TaskGetFeedbacks sets it false, and write or delete success sets it back to true.
	 */
	boolean m_bFirstLoading_All = true;
	boolean m_bFirstLoading_My = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		SMLog.e("DEBUG", "FeedbackActivity");
		// With the default -1, doInBackground takes the loop branch and requests categories 100
		// through 400.
		m_nCategory = getIntent().getIntExtra("key_category", -1);
		m_bIsMyFeedback = getIntent().getBooleanExtra("key_tab", false);
		m_nKeyFromWhere = getIntent().getIntExtra("key_from_where", -1);
		// When the form is opened straight from an order detail, this value is sent as "Idx"
		// because m_bForChange is still false.
		m_nSelectedIdx = getIntent().getIntExtra("key_idx", -1);
		// Both adapters draw their product images through imageLoader with these options, so
		// images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisc(true).build();
		m_allList = new ArrayList<Review_Item>();
		m_myList = new ArrayList<Review_Item>();
		m_myWriteList = new ArrayList<ReviewWrite_Item>();
		expListView = (ExpandableListView) findViewById(R.id.explistview_Feedback);
		// The all-reviews adapter gets a null write list; its group count equals its review count,
		// so the trailing write group, which is the only reader of that list, is never requested.
		m_allAdapter = new FeedbackListAdapter(this, m_allList, null, false);
		m_myAdapter = new FeedbackListAdapter(this, m_myList, m_myWriteList, true);

		
		// Must run before the branch below, because showMyFeedbackWrite uses feedbackGroup and the
		// performClick calls need the listeners that InitView sets.
		InitView();

		

	
		// Coming from an order detail opens the form at once without loading any list;
		// m_bIsMyFeedback keeps its intent value.
		if ( m_nKeyFromWhere == GlobalConst.WHERE_ORDER_DETAIL) {
			showMyFeedbackWrite();
		} else if(m_bIsMyFeedback){
			// performClick goes through onClick, so the tab styling and the first load happen
			// exactly as for a user tap.
			findViewById(R.id.btn_MyFeedback).performClick();
		} else {
			findViewById(R.id.btn_AllFeedback).performClick();
		}
	}

	private void InitView() {
		findViewById(R.id.imgBack).setOnClickListener(this);
		findViewById(R.id.btn_AllFeedback).setOnClickListener(this);
		findViewById(R.id.btn_MyFeedback).setOnClickListener(this);

		// place the group indicator at the right edge of the list
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		// setIndicatorBoundsRelative needs API 18; older devices use the absolute variant. With a
		// width of 1080 px and density 3, the indicator spans 960 to 1050 px.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			expListView.setIndicatorBounds(width - GetPixelFromDips(40), width - GetPixelFromDips(10));
		} else {
			expListView.setIndicatorBoundsRelative(width - GetPixelFromDips(40), width - GetPixelFromDips(10));
		}

		// the trailing "write a review" group of my feedback always stays expanded
		expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// In the user's tab the group at index m_myList.size() is the write group;
				// returning true consumes the click so that group cannot be collapsed.
				if (m_bIsMyFeedback && groupPosition == m_myList.size()) {
					expListView.expandGroup(groupPosition);
					return true;
				}
				return false;
			}
		});

		// The form starts hidden; it is shown by showMyFeedbackWrite.
		hideMyFeedbackWrite();

		feedbackGroup = (MultiLineRadioGroup)findViewById(R.id.radioFeedbackGroup);
		// The buttons get ids 0 to 4 equal to their index; TaskFeedbackWrite uses the checked id
		// as an index into strEval, so the ids and the order of radioTitle must stay aligned.
		for (int i = 0; i < REVIEW_TYPE_COUNT; i++) {
			radioButtons[i] = new RadioButton(this);
			radioButtons[i].setId(i);
			radioButtons[i].setTextColor(Color.BLACK);
			radioButtons[i].setText(radioTitle[i]);
			radioButtons[i].setTextSize(13);
			feedbackGroup.addView(radioButtons[i]);
		}

		findViewById(R.id.btn_Write).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is read here on the UI thread before the task starts; the target index
				// and mode were set earlier by a row button or by onCreate.
				m_strFeedbackContent = ((EditText) findViewById(R.id.editFeedbackWrite)).getText().toString();
				TaskFeedbackWrite task = new TaskFeedbackWrite();
				task.execute();
			}
		});
	}

	/**
	 * One review parsed from a JSON object. The constructor first sets every field to a default,
	 * then overwrites the fields in order. If any key is missing, m_bOk stays false, while the
	 * fields read before the failure keep their parsed values.
	 */
	public class Review_Item {
		public long m_lRidx;
		public String m_strCategoryName;
		public String m_strEvaluation;
		public String m_strUserId;
		public String m_strRegDate;
		public String m_strContent;
		public String m_strImageUrl;
		public boolean m_bOk;
		
		public Review_Item(JSONObject data, boolean bIsMyFeedback) {
            m_lRidx = 0;
            m_strCategoryName = "";
            m_strEvaluation = "";
            m_strUserId = "";
            m_strRegDate = "";
            m_strContent = "";
            m_strImageUrl = "";
            m_bOk = false;

            try {
            	m_lRidx = data.getLong("ridx");
            	m_strCategoryName = data.getString("catenm");
            	m_strEvaluation = data.getString("evaluation");
            	// The user id is read only for the all-reviews list; for the user's own reviews it
            	// stays empty and the key is not required.
            	if (!bIsMyFeedback) {
            		m_strUserId = data.getString("userid");
            	}
            	m_strRegDate = data.getString("regday");
            	m_strContent = data.getString("content");
            	m_strImageUrl = data.getString("img");
            	m_bOk = true;
            } catch(Exception e) {
            	m_bOk = false;
            	e.printStackTrace();
            }
        }
	};
	/**
	 * One purchase that can still be reviewed; m_lIdx is the value sent as "Idx" when a new review
	 * is written for it.
	 */
	public class ReviewWrite_Item {
		public long m_lIdx;
		public String m_strCategoryName;
		public String m_strPrdName;
		public String m_strOption;
		public String m_strTitle;
		public long m_lCost;
		public int m_nCount;
		public long m_lPrice;
		public String m_strImageUrl;
		public boolean m_bOk;
		
		public ReviewWrite_Item(JSONObject data) {
			m_lIdx = 0;
			m_strCategoryName = "";
			m_strPrdName = "";
			m_strOption = "";
			m_strTitle = "";
			m_lCost = 0;
			m_nCount = 0;
			m_lPrice = 0;
			m_strImageUrl = "";
			m_bOk = false;

			try {
				m_lIdx = data.getLong("idx");
				m_strCategoryName = data.getString("catenm");
				m_strPrdName = data.getString("prdnm");
				m_strOption = data.getString("opt");
				m_strTitle = data.getString("title");
				m_lCost = data.getLong("cost");
				m_nCount = data.getInt("ordcnt");
				m_lPrice = data.getLong("price");
				m_strImageUrl = data.getString("img");
				m_bOk = true;
			} catch(Exception e) {
				m_bOk = false;
				e.printStackTrace();
			}
		}
		
		/**
		 * Joins the name, count and price with no separator before the count and none before the
		 * title. For example, name "Photo", count 20, price 5000 and an empty title give
		 * "Photo20장" and then "5000원" on the next line.
		 */
		public String getProductTitle() {
			String txt = "";
			txt = m_strPrdName + String.valueOf(m_nCount) + "장\n";
			txt = txt + String.valueOf(m_lPrice) + "원" ;
			if ( !m_strTitle.equals(""))
				txt = txt + m_strTitle;
			return txt;
		}
	};

	/**
	 * Each review is a group with exactly one child, its content. In the user's tab one more group
	 * follows the reviews, and its children are the write-list items.
	 */
	public class FeedbackListAdapter extends BaseExpandableListAdapter {
		private Context _context;
		private List<Review_Item> m_List;
		private List<ReviewWrite_Item> m_WriteList;
		private boolean m_bIsMyFeedback = false;
		

		public FeedbackListAdapter(Context context, List<Review_Item> list, List<ReviewWrite_Item> writeList,boolean bIsMyFeedback) {
			this._context = context;
			m_List = list;
			m_WriteList = writeList;
			m_bIsMyFeedback = bIsMyFeedback;
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosititon) {
			// The trailing group returns a purchase item, while every other group returns the
			// review text no matter which child is asked for.
			if (m_bIsMyFeedback && groupPosition == m_List.size()) {
				return m_WriteList.get(childPosititon);
			} else {
				return m_List.get(groupPosition).m_strContent;
			}
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// A new view is inflated on every call and convertView is ignored, so no listener or
			// visibility state carries over between rows.
			LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// the group after the last review holds the purchases that can still be reviewed
			if ( groupPosition == m_List.size() ) {
				convertView = infalInflater.inflate(R.layout.feedback_list_write_child, null);
			} else {
				convertView = infalInflater.inflate(R.layout.feedback_list_child, null);
			}
			
			if ( groupPosition == m_List.size() ) {
				final ReviewWrite_Item item = m_WriteList.get(childPosition);
				
				TextView txtTitle = (TextView) convertView.findViewById(R.id.txtPrice);
				ImageView imgPrd = (ImageView)convertView.findViewById(R.id.imagePrd);
				imageLoader.displayImage(item.m_strImageUrl, imgPrd, options);
				txtTitle.setText(item.getProductTitle());
				
				final View v = convertView;
				View btnWrite = v.findViewById(R.id.btn_WriteFeedback);
				// Records the purchase's order index as the target and clears edit mode;
				// showMyFeedbackWrite reads neither value, so calling it first is harmless.
				btnWrite.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View cv) {
						showMyFeedbackWrite();
						m_bForChange = false;
						m_nSelectedIdx = item.m_lIdx;
					}
				});
				return convertView;
			}
			
			final Review_Item item = m_List.get(groupPosition);

			TextView txtTitle = (TextView) convertView.findViewById(R.id.txtFeedbackBody);
			txtTitle.setText(item.m_strContent);
			
			final View v = convertView;
			Button btnChange = (Button) v.findViewById(R.id.btn_Feedback_Change);
			Button btnDelete = (Button) v.findViewById(R.id.btn_Feedback_Delete);
			TextView txtDivider = (TextView) v.findViewById(R.id.txtDivider);
			// Change and delete are offered only in the user's own tab.
			if ( !m_bIsMyFeedback ) {
				btnChange.setVisibility(View.GONE);
				btnDelete.setVisibility(View.GONE);
				txtDivider.setVisibility(View.GONE);
			} else {
				btnChange.setVisibility(View.VISIBLE);
				btnDelete.setVisibility(View.VISIBLE);
				txtDivider.setVisibility(View.VISIBLE);
			}

			btnChange.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View cv) {
					m_bForChange = true;
					// For an edit, the target is the review index, which TaskFeedbackWrite sends
					// as "RIdx".
					m_nSelectedIdx = item.m_lRidx;
					showMyFeedbackWrite();
				}
			});
			
			btnDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View cv) {
					m_nSelectedIdx = item.m_lRidx;
					TaskFeedbackDelete task = new TaskFeedbackDelete();
					// The group position captured when the row was drawn is the index that
					// TaskFeedbackDelete later removes from m_myList.
					task.m_nIdxForList = groupPosition;
					task.execute();
				}
			});
			
			return convertView;
			
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// The write group has one child per writable purchase, possibly zero; a review group
			// has exactly one.
			if (groupPosition == m_List.size() ) {
				return m_WriteList.size();
			}
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			if (groupPosition == m_List.size() ) {
				return m_WriteList;
			}
			return m_List.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			// The user's tab adds one group for the write section, even when there are no
			// purchases to review.
			if ( m_bIsMyFeedback) {
				return m_List.size() + 1;
			}
			return m_List.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			LayoutInflater infalInflater = (LayoutInflater) _context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if ( groupPosition == m_List.size() ) {
				convertView = infalInflater.inflate(R.layout.feedback_list_write_parent, null);
			} else {
				convertView = infalInflater.inflate(R.layout.feedback_list_parent, null);
			}
			
			if ( groupPosition == m_List.size() ) {
				TextView txtTitle = (TextView) convertView
						.findViewById(R.id.txtWriteTopText);
				// With no writable purchases, the header turns into a centred grey notice instead
				// of a prompt.
				if ( m_WriteList.size() == 0) {
					txtTitle.setText("후기를 남길 구매내역이 없습니다.");
					txtTitle.setTextColor(Color.parseColor("#555555"));
					txtTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
				} else {
					txtTitle.setText("● 구매하신 상품후기를 남겨주세요.");
					txtTitle.setTextColor(Color.parseColor("#000000"));
					txtTitle.setGravity(Gravity.LEFT | Gravity.BOTTOM);
				}
				
				// Expanding on every draw, together with the group click listener, keeps the write
				// group open.
				expListView.expandGroup(groupPosition);
			} else {
				final Review_Item item = m_List.get(groupPosition);

				TextView txtPrice = (TextView) convertView.findViewById(R.id.txtPrice);
				TextView txtContent = (TextView) convertView .findViewById(R.id.txtContent);
				TextView txtDate = (TextView) convertView .findViewById(R.id.txtDate);
				ImageView imgPrd = (ImageView)convertView.findViewById(R.id.imageView);
				imageLoader.displayImage(item.m_strImageUrl, imgPrd, options);
				txtPrice.setText(item.m_strEvaluation);
				txtContent.setText(item.m_strContent);
				txtDate.setText(item.m_strRegDate);
				
				ImageView imgArrow = (ImageView) convertView .findViewById(R.id.imageArrow);
				
				
				// The arrow follows the expansion state that the list passes in.
				if (isExpanded) {
					imgArrow.setImageResource(R.drawable.arrow_up);
				} else {
					imgArrow.setImageResource(R.drawable.arrow_down);
				}
			}
			return convertView;
		}
		

		@Override
		public boolean hasStableIds() {
			// The ids are plain positions, so they change when rows are removed.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
	}

	long m_nSelectedIdx;
	final static int REVIEW_TYPE_COUNT = 5;
	/**
	 * Returns 1 on success, including zero reviews, and 0 when the server's rt is not "success".
	 * It returns -1 when parsing fails or any item lacks a field, and -2 when the request throws.
	 * Items are appended and never cleared here, so repeated calls add to whatever the list
	 * already holds.
	 */
	private int getReviewList(int nCategory, String strServerUrl) {
		String rep;
		GlobalStat app = (GlobalStat)this.getApplication();
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("PrivateKey", app.getSessionKey()));
		// The user id is added only for login type 1.
		if (UtilsMe.getUserLoginType(this) == 1)
			paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(this)));
		paramList.add(new BasicNameValuePair("Category", String.valueOf(nCategory)));
		// The version fields are optional; if reading them throws, the error is logged and the
		// request is still sent.
		try {
			paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(this)));
			paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(this))));
		} catch (Exception e) {
			SMLog.e("DEBUG", e);
		}
		
		try {
			rep = Utils.postHttpSSL_euckr(this, strServerUrl, paramList);

		} catch (Exception e) {
			return -2;
		}
		

		try {
			JSONObject rt = new JSONObject(rep).getJSONObject("paramset");

			boolean ret = rt.getString("rt").equals("success");
			if (ret) {
				int count = 0;
				if ( m_bIsMyFeedback) {
					count = rt.getInt("reviewcnt");
				} else {
					count = rt.getInt("reviewcnt");
				}
				if (count <= 0)
					return 1;
				
				JSONArray	comments = rt.getJSONArray("reviewinfo");
				// The loop trusts the server's count rather than the array length; a shorter array
				// makes getJSONObject throw, which returns -1. Items appended before a bad item
				// stay in the list.
				for (int i = 0; i < count; i++) {
					Review_Item newItem = new Review_Item(comments.getJSONObject(i), m_bIsMyFeedback);
					if (newItem.m_bOk) {
							if ( m_bIsMyFeedback) {
								m_myList.add(newItem);
							} else {
								m_allList.add(newItem);
							}
					} else
						return -1;
				}
				return 1;
			} else {
				return 0;
			}
		} catch (Exception e) {
			return -1;
		}
	}
	
	/**
	 * Same return codes as getReviewList, but for the fixed writable-purchase URL, and items go
	 * into m_myWriteList. Here a failure reading the version fields returns -2, because they share
	 * the request's try block.
	 */
	private int getReviewWriteableList(int nCategory) {
		String rep;
		try {
			GlobalStat app = (GlobalStat)this.getApplication();
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			paramList.add(new BasicNameValuePair("PrivateKey", app.getSessionKey()));
			if (UtilsMe.getUserLoginType(this) == 1)
				paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(this)));
			paramList.add(new BasicNameValuePair("Category", String.valueOf(nCategory)));
			paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(getApplicationContext())));
			paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(getApplicationContext()))));
			rep = Utils.postHttpSSL_euckr(this, GlobalConst.URL_MYREVIEW_WRITE_LIST, paramList);
		} catch (Exception e) {
			e.printStackTrace();
			return -2;
		}
		
		try {
			JSONObject rt = new JSONObject(rep).getJSONObject("paramset");
			boolean ret = rt.getString("rt").equals("success");
			if (ret) {
				int count = rt.getInt("reviewwritecnt");

				if (count <= 0)
					return 1;
				JSONArray	comments = rt.getJSONArray("reviewwriteinfo");
				for (int i = 0; i < count; i++) {
					ReviewWrite_Item newItem = new ReviewWrite_Item(comments.getJSONObject(i));
					if (newItem.m_bOk) {
						m_myWriteList.add(newItem);
					} else
						return -1;
				}
				return 1;
			} else {
				return 0;
			}
		} catch (Exception e) {
			return -1;
		}
	}
	
	@Override
	public void onBackPressed() {
		// The caller that opened the form with source 27 is told before the activity is left.
		if ( m_nKeyFromWhere == GlobalConst.WHERE_ORDER_DETAIL) {
			this.sendBroadcast(new Intent("com.cyrinix.lguplusprint.feedback_Finished"));
		}
		super.onBackPressed();
	}
	/**
	 * Switches tabs or leaves; the back image sends the same broadcast as onBackPressed before
	 * finishing.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_AllFeedback:
			showAllFeedback();
			break;
		case R.id.btn_MyFeedback:
			showMyFeedback();
			break;
		case R.id.imgBack:
			if ( m_nKeyFromWhere == GlobalConst.WHERE_ORDER_DETAIL) {
				this.sendBroadcast(new Intent("com.cyrinix.lguplusprint.feedback_Finished"));
			}
			finish();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Loads the active tab's reviews and, in the user's tab, also the writable purchases. The
	 * result goes into retVal, and onPostExecute either reattaches the adapter or finishes the
	 * activity.
	 */
	private class TaskGetFeedbacks extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		GlobalStat globalStat;
		List<NameValuePair> m_paramList;
		String m_strRep;
		String m_strServerUrl = "";
		/**
		 * Result code of the last list call made, using the codes of getReviewList.
		 */
		int retVal = 0;
		int m_TotalCount = 0;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = new ProgressDialog(FeedbackActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			// The URL is fixed here on the UI thread from the tab active at start.
			if (m_bIsMyFeedback)
				m_strServerUrl = GlobalConst.URL_MYREVIEW_LIST;	
			else
				m_strServerUrl = GlobalConst.URL_REVIEW_LIST;
			// the lists are filled on the background thread, so no adapter stays attached meanwhile
			expListView.setAdapter((ExpandableListAdapter) null);
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			// a single known category is loaded alone, otherwise categories 100..400 are loaded in turn
			if ( 	(m_nCategory == 100)
				||	(m_nCategory == 200)
				||	(m_nCategory == 300)
				||	(m_nCategory == 400)) {
				retVal = getReviewList(m_nCategory, m_strServerUrl);
			}else{
				// k runs from 1 to 4, giving categories 100, 200, 300 and 400. Only -1 or -2 stops
				// the loop; a 0 from an early category is overwritten by later ones. For example,
				// 0 for 100 and 1 for 200 to 400 ends with retVal 1.
				for (int k = 1; k < (REVIEW_TYPE_COUNT  ); k++) {
					int nCategory = k * 100;
					retVal = getReviewList(nCategory, m_strServerUrl);
					if(retVal == -2 ||retVal == -1){
						break;
					}
				}
			}
			// retVal is reassigned here unless the first stage failed with -1 or -2, so in
			// my-feedback mode onPostExecute otherwise sees the outcome of this second stage.
			if ( m_bIsMyFeedback && retVal != -1 && retVal != -2) {
				if ( 	(m_nCategory == 100)
					||	(m_nCategory == 200)
					||	(m_nCategory == 300)
					||	(m_nCategory == 400)) {
					retVal = getReviewWriteableList(m_nCategory);
				}else{
					for (int k = 1; k < (REVIEW_TYPE_COUNT ); k++) {
						int nCategory = k * 100;
						retVal = getReviewWriteableList(nCategory);
						if(retVal == -2 ||retVal == -1){
							break;
						}
					}
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;
			
			// -2 means the request itself failed and -1 or 0 means a bad response; either way the
			// activity is closed.
			if (retVal == -2) {
				Toast.makeText(getApplicationContext(), R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				FeedbackActivity.this.finish();
			} else if (retVal == -1 || retVal == 0) {
				Toast.makeText(getApplicationContext(), R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				FeedbackActivity.this.finish();
			} else {
				// The adapter is chosen by the current tab, and only this path marks the tab as
				// loaded.
				if ( m_bIsMyFeedback) {
					expListView.setAdapter(m_myAdapter);
					m_myAdapter.notifyDataSetChanged();
					m_bFirstLoading_My = false;
				} else {
					expListView.setAdapter(m_allAdapter);
					m_allAdapter.notifyDataSetChanged();	
					m_bFirstLoading_All = false;
				}
			}
		}
	}
	
	final RadioButton[] radioButtons = new RadioButton[REVIEW_TYPE_COUNT];
	MultiLineRadioGroup feedbackGroup; 
	String[] radioTitle = {"최고의 만족","후회없는 선택","추천합니다","다음엔 잘해주세요","생각해볼께요"};
	String m_strFeedbackContent = "";
	
	/**
	 * Styles the all-reviews tab as active, hides the form and shows the shared list for it.
	 */
	private void showAllFeedback() {
		findViewById(R.id.btn_AllFeedback).setBackgroundResource(R.drawable.feedback_tab_on);
		((Button)findViewById(R.id.btn_AllFeedback)).setTextColor(Color.parseColor("#c04e2d"));
		findViewById(R.id.btn_MyFeedback).setBackgroundResource(R.drawable.feedback_tab_off);
		((Button)findViewById(R.id.btn_MyFeedback)).setTextColor(Color.parseColor("#000000"));
		((TextView) findViewById(R.id.txt_TopText)).setText("후기를 남겨주시면 배송비 무료쿠폰을 드립니다.");
		hideMyFeedbackWrite();
		
		// The flag must be set before the task starts, because the task reads it for the URL and
		// for the target list.
		m_bIsMyFeedback = false;
		expListView.setAdapter(m_allAdapter);
		
		// The first show fetches the data; later shows only refresh, because m_allList already
		// holds the items.
		if ( m_bFirstLoading_All) {
			TaskGetFeedbacks task = new TaskGetFeedbacks();
			task.execute();
		} else {
			m_allAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Same as showAllFeedback for the user's tab, whose load also fetches the writable purchases.
	 */
	private void showMyFeedback() {
		findViewById(R.id.btn_AllFeedback).setBackgroundResource(R.drawable.feedback_tab_off);
		((Button)findViewById(R.id.btn_AllFeedback)).setTextColor(Color.parseColor("#000000"));
		findViewById(R.id.btn_MyFeedback).setBackgroundResource(R.drawable.feedback_tab_on);
		((Button)findViewById(R.id.btn_MyFeedback)).setTextColor(Color.parseColor("#c04e2d"));
		((TextView) findViewById(R.id.txt_TopText)).setText("● 후기를 남겨주시면 배송비 무료쿠폰을 드립니다.");
		
		hideMyFeedbackWrite();
		
		m_bIsMyFeedback = true;
		expListView.setAdapter(m_myAdapter);
		if ( m_bFirstLoading_My) {
			TaskGetFeedbacks task = new TaskGetFeedbacks();
			task.execute();
		} else {
			m_myAdapter.notifyDataSetChanged();
		}
		
		
	}
	
	
	/**
	 * Replaces the list with the form, resets the rating to the first button (id 0, sent as "A")
	 * and clears the text. It does not change the tab flag or the target index.
	 */
	private void showMyFeedbackWrite() {
		findViewById(R.id.btn_AllFeedback).setBackgroundResource(R.drawable.feedback_tab_off);
		((Button)findViewById(R.id.btn_AllFeedback)).setTextColor(Color.parseColor("#000000"));
		findViewById(R.id.btn_MyFeedback).setBackgroundResource(R.drawable.feedback_tab_on);
		((Button)findViewById(R.id.btn_MyFeedback)).setTextColor(Color.parseColor("#c04e2d"));
		((TextView) findViewById(R.id.txt_TopText)).setText("● 후기를 남겨주시면 배송비 무료쿠폰을 드립니다.");
		((View)expListView).setVisibility(View.GONE);
		findViewById(R.id.layout_WriteFeedback).setVisibility(View.VISIBLE);
		
		feedbackGroup.check(0);
		
		((EditText) findViewById(R.id.editFeedbackWrite)).setText("");
	}
	
	/**
	 * Shows the list again and hides the form; the tab switches call it so the form never stays
	 * open across a switch.
	 */
	private void hideMyFeedbackWrite() {
		((View)expListView).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_WriteFeedback).setVisibility(View.GONE);		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Sends a new or edited review. The parameters are built on the UI thread, the post runs in
	 * the background, and the reply is parsed back on the UI thread.
	 */
	private class TaskFeedbackWrite extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		String m_strRep;
		int m_nIdxForList;
		boolean m_bIsFailed = false;
		/**
		 * Indexed by the checked radio id, so ids 0 to 4 map to "A" to "E".
		 */
		String[] strEval = {"A", "B", "C", "D", "E"};
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = new ProgressDialog(FeedbackActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			
			GlobalStat app = (GlobalStat)FeedbackActivity.this.getApplication();
			m_paramList = new ArrayList<NameValuePair>();
			// an edited review is addressed by its review index, a new one by the order index
			if (m_bForChange)
				m_paramList.add(new BasicNameValuePair("RIdx", String.valueOf(m_nSelectedIdx)));
			else
				m_paramList.add(new BasicNameValuePair("Idx", String.valueOf(m_nSelectedIdx)));
			m_paramList.add(new BasicNameValuePair("PrivateKey", app.getSessionKey()));
			// Unlike the list requests, the user id is sent here whatever the login type.
			m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(FeedbackActivity.this)));
			m_paramList.add(new BasicNameValuePair("Evaluation", strEval[feedbackGroup.getCheckedRadioButtonId()]));
			m_paramList.add(new BasicNameValuePair("Content", m_strFeedbackContent));
			try {
				m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(FeedbackActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(FeedbackActivity.this))));
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}
			m_bIsFailed = false;
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// Edit mode posts to the change URL; otherwise the write URL is used.
				if (m_bForChange) {
					m_strRep = Utils.postHttpSSL_euckr(FeedbackActivity.this, GlobalConst.URL_MYREVIEW_CHANGE, m_paramList);
				} else {
					m_strRep = Utils.postHttpSSL_euckr(FeedbackActivity.this, GlobalConst.URL_REVIEW_WRITE, m_paramList);
				}
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
				return null;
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
				Toast.makeText(FeedbackActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				FeedbackActivity.this.finish();
				return;
			}
			
			try {
				JSONObject rt = new JSONObject(m_strRep).getJSONObject("paramset");
				// On success all three lists are cleared and both tabs are marked stale. The click
				// on the user's tab then hides the form and reloads that tab.
				if (rt.getString("rt").equals("success")) {
					m_bFirstLoading_My = true;
					m_bFirstLoading_All = true;
					m_myList.clear();
					m_myWriteList.clear();
					m_allList.clear();
					
					findViewById(R.id.btn_MyFeedback).performClick();
					
				}
				// The server message is shown whether the save succeeded or not; if rtmsg is
				// missing, the catch shows the response error and closes the activity.
				String text = rt.getString("rtmsg");
				Toast.makeText(FeedbackActivity.this, text, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(FeedbackActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				FeedbackActivity.this.finish();
				return;
			}
		}
	}
	/**
	 * Deletes the review whose index is in m_nSelectedIdx. On success it removes the row at
	 * m_nIdxForList locally instead of reloading the list.
	 */
	private class TaskFeedbackDelete extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		String m_strRep;
		int m_nIdxForList;
		boolean m_bIsFailed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = new ProgressDialog(FeedbackActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			
			GlobalStat app = (GlobalStat)FeedbackActivity.this.getApplication();
			
			m_paramList = new ArrayList<NameValuePair>();
			// The review is addressed by its review index, which the delete button set just before
			// starting the task.
			m_paramList.add(new BasicNameValuePair("RIdx", String.valueOf(m_nSelectedIdx)));
			m_paramList.add(new BasicNameValuePair("PrivateKey", app.getSessionKey()));
			m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(FeedbackActivity.this)));
			
			try {
				m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(FeedbackActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(FeedbackActivity.this))));
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				m_strRep = Utils.postHttpSSL_euckr(FeedbackActivity.this,GlobalConst.URL_MYREVIEW_DELETE, m_paramList);
				
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
				return null;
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
				Toast.makeText(FeedbackActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				FeedbackActivity.this.finish();
				return;
			}
			try {
				JSONObject rt = new JSONObject(m_strRep).getJSONObject("paramset");

				if (rt.getString("rt").equals("success")) {
					// Only the user's review row is removed locally; the all-reviews tab is
					// cleared and marked stale, so its next show refetches, and the write list is
					// left as it is.
					m_myList.remove(m_nIdxForList);
					m_myAdapter.notifyDataSetChanged();
					m_bFirstLoading_All = true;
					m_allList.clear();
					
				} else {
					// On a refusal the list is left unchanged and only the server message is
					// shown.
					String text = rt.getString("rtmsg");
					Toast.makeText(FeedbackActivity.this, text, Toast.LENGTH_SHORT).show();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(FeedbackActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				FeedbackActivity.this.finish();
				return;
			}
		}
	}
	
	/**
	 * Converts dips to pixels and rounds to the nearest pixel by adding 0.5 before truncating; 10
	 * dips at density 2.625 give 26.25 + 0.5 = 26.75, which becomes 26.
	 */
	public int GetPixelFromDips(float pixels) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (pixels * scale + 0.5f);
	}
}

/*
 * Lets the user pick a phone maker, a model and a case layout for the case category passed in the
 * intent, then opens CasePreviewActivity with that choice. onCreate reads the extras, builds the
 * views and runs TaskGetMarkerModelList, which posts to the server and fills m_lstMaker.
 * showInitMakerList then shows the first maker and model and runs TaskGetPhoneCaseList, which
 * fills m_lstPhoneCase for the GridView. The maker and model dialogs update m_nSelMarkerPos and
 * m_nSelModelPos and fetch the case list again; a grid tap marks one case as selected. The "next"
 * button checks the selection and hands it over through GlobalStat before starting the preview.
 */
package com.cyrinix.lguplusprint.phonecase;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.flipbook.common.MyImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CaseModelListActivity extends BaseActivity implements View.OnClickListener {
	//하드 타입 구분.
	public static final int LAYOUT_HARD_BASIC = 0;
	/**
	 * Hard-case layout indices run from LAYOUT_HARD_BASIC at 0 up to 5, and each has a display
	 * label below with the same suffix.
	 */
	public static final int LAYOUT_HARD_TWO_A = 1;
	public static final int LAYOUT_HARD_TWO_B = 2;
	public static final int LAYOUT_HARD_THREE_A = 3;
	public static final int LAYOUT_HARD_THREE_B = 4;
	public static final int LAYOUT_HARD_THREE_C = 5;
	
	public static final String LAYOUT_HARD_BASIC_STR = "기본";
	public static final String LAYOUT_HARD_TWO_A_STR = "2분할A타입";
	public static final String LAYOUT_HARD_TWO_B_STR = "2분할B타입";
	public static final String LAYOUT_HARD_THREE_A_STR = "3분할A타입";
	public static final String LAYOUT_HARD_THREE_B_STR = "3분할B타입";
	public static final String LAYOUT_HARD_THREE_C_STR = "3분할C타입";
	
	//가죽 타입 구분.
	public static final int LAYOUT_LEATHER_BASIC = 0;
	/**
	 * Leather layout indices also run from 0 to 5, so a hard index and a leather index with the
	 * same value name different layouts.
	 */
	public static final int LAYOUT_LEATHER_TWO = 1;
	public static final int LAYOUT_LEATHER_THREE_A = 2;
	public static final int LAYOUT_LEATHER_THREE_B = 3;
	public static final int LAYOUT_LEATHER_FOUR_A = 4;
	public static final int LAYOUT_LEATHER_FOUR_B = 5;
	
	public static final String LAYOUT_LEATHER_BASIC_STR = "기본";
	public static final String LAYOUT_LEATHER_TWO_STR = "2분할";
	public static final String LAYOUT_LEATHER_THREE_A_STR = "3분할A타입";
	public static final String LAYOUT_LEATHER_THREE_B_STR = "3분할B타입";
	public static final String LAYOUT_LEATHER_FOUR_A_STR = "4분할A타입";
	public static final String LAYOUT_LEATHER_FOUR_B_STR = "4분할B타입";
	
	/**
	 * Category codes compared with m_nCategory: onCreate rejects any value below 100, and initView
	 * shows the border tabs only for TYPE_HARD.
	 */
	public static final int TYPE_HARD = 100;
	public static final int TYPE_SILICON = 300;
	public static final int TYPE_LEATHER = 400;
	public static final int TYPE_BUMPER = 200;
	private String					m_strTitle = "";
	private int						m_nCategory = 0;
	private int 					m_nCaseId = 0;
	/**
	 * Index into m_lstMaker, paired with m_nSelModelPos as an index into that maker's model list;
	 * TaskGetPhoneCaseList reads both to pick the MIdx it sends.
	 */
	private int 					m_nSelMarkerPos = 0;
	private int 					m_nSelModelPos = 0;
	/**
	 * Pixel height above the grid (top bar, menu frame and action bar), computed in initView;
	 * PhoneCaseAdapter subtracts it from the screen height to size its rows.
	 */
	private int						topHeight = 0;
	/**
	 * Starts from the "Border" extra, but initView forces 2 for hard cases; startPreview maps 1 to
	 * CaseOption "Y", 2 to "N" and any other value to an empty string.
	 */
	private int						case_type = 0;
	private ArrayList<MakerModelInfo>	m_lstMaker = null;
	/**
	 * TaskGetPhoneCaseList replaces this list with a new object on each fetch, so the adapter must
	 * read the field each time and never keep its own reference to the list.
	 */
	private ArrayList<PhoneCaseInfo> m_lstPhoneCase = new ArrayList<PhoneCaseInfo>();
	private PhoneCaseAdapter phoneCaseAdapter = null;
	/**
	 * Set only by a grid tap and reset to null by showPhoneCaseList, so it never points into a
	 * list that has since been replaced.
	 */
	private PhoneCaseInfo	m_selPhoneCaseInfo;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_model_list);
        SMLog.e("DEBUG","CaseModelListActivity");
        m_strTitle = getIntent().getStringExtra("CaseName");
        m_nCategory = getIntent().getIntExtra("Category", 0);
        m_nCaseId = getIntent().getIntExtra("CaseId", 0);
        case_type = getIntent().getIntExtra("Border", 0);
        // Registered before the category check, so the unregister in onDestroy always has a
        // matching registration, even when the activity finishes early.
        IntentFilter filter= new IntentFilter();
        filter.addAction("com.cyrinix.lguplusprint.case_edit_Finish");
        LocalBroadcastManager.getInstance ( this ).registerReceiver(myReceiver, filter);
        
        // Categories below 100 are invalid: show a toast, finish, and return so that no views are
        // set up and no request is sent.
        if(m_nCategory < 100)
        {
        	Toast.makeText(this, "잘못된 폰케이스 정보입니다.", Toast.LENGTH_SHORT).show();
        	finish();
        	return;
        }
        
        // initView must run before the task starts, because the task's callbacks use the adapter
        // and the text views that it sets up.
        initView();
        
        options = new DisplayImageOptions.Builder()
		.cacheOnDisc(true)
		.build();
        
        TaskGetMarkerModelList task = new TaskGetMarkerModelList();
        task.execute();
        
        setGoogleAnalytics("폰케이스 모델 정보");
    }
	
	private void initView()
	{
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		((TextView)findViewById(R.id.txtTopTitle)).setText(m_strTitle);
		// The "next" button is routed to this activity's onClick, which calls startPreview.
		TextView tvNext = (TextView)findViewById(R.id.btnTopRight);
		tvNext.setVisibility(View.VISIBLE);
		tvNext.setText(R.string.label_next);
		tvNext.setOnClickListener(this);
		
		((LinearLayout)findViewById(R.id.li_phoneMark_select)).setOnClickListener(onClickMaker);
		((LinearLayout)findViewById(R.id.li_phoneModel_select)).setOnClickListener(onClickModel);
		
		// Only hard cases show the border tabs. For them case_type is set to 2 here, overriding
		// the extra, so the preview gets CaseOption "N" unless the user taps the other tab.
		if(m_nCategory != TYPE_HARD){	
			LinearLayout li_border = (LinearLayout)findViewById(R.id.li_border_frame);
			li_border.setVisibility(View.GONE);
		}else{
			LinearLayout li_border = (LinearLayout)findViewById(R.id.li_border_frame);
			li_border.setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tv_borderU)).setOnClickListener(this);
			((TextView)findViewById(R.id.tv_borderM)).setOnClickListener(this);
			case_type = 2;
		}
		
		ViewGroup layoutTopBar = (ViewGroup)findViewById(R.id.layoutTopBar);
		ViewGroup li_menu_frame = (ViewGroup)findViewById(R.id.li_menu_frame);
		// measure(0, 0) passes UNSPECIFIED specs, so each bar reports its natural height before
		// the first layout pass.
		layoutTopBar.measure(0, 0);
		li_menu_frame.measure(0, 0);
		topHeight = layoutTopBar.getMeasuredHeight() + li_menu_frame.getMeasuredHeight();

		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		// If the theme has no actionBarSize attribute, actionBarHeight stays 0 and nothing is
		// added.
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		{
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
		}
		topHeight += actionBarHeight;
		
		// The adapter is created only after topHeight is final, because its constructor reads
		// topHeight to compute the row height.
		GridView gvLayout = (GridView)findViewById(R.id.gvModel);
		phoneCaseAdapter = new PhoneCaseAdapter();
		gvLayout.setAdapter(phoneCaseAdapter);
		gvLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
				// Guards against a tap arriving after the list has been replaced with a shorter
				// one.
				if(position < 0 || position >= m_lstPhoneCase.size())
					return;
				// Clears every flag first so that at most one case is marked; the adapter draws
				// the check overlay from these flags.
				for( int i = 0; i < m_lstPhoneCase.size(); i++ ){
					m_lstPhoneCase.get(i).select = false;
				}
				m_lstPhoneCase.get(position).select = true;
				phoneCaseAdapter.notifyDataSetChanged();
				m_selPhoneCaseInfo = m_lstPhoneCase.get(position);
			}
		});
	}
	
	/**
	 * Shows the first maker and its first model and fetches their cases; the request uses the
	 * current m_nSelMarkerPos and m_nSelModelPos, which are still 0 at this point. No fetch
	 * happens when the list is empty or the first maker has no models.
	 */
	private void showInitMakerList()
	{
	  // 폰 마커/모델 선택 리스트 출력
	  if((m_lstMaker != null & m_lstMaker.size() > 0) )
	  {
       ((TextView)findViewById(R.id.tv_phoneMark_select)).setText(m_lstMaker.get(0).getMaker());
			 TextView tvModel = (TextView)findViewById(R.id.tv_phoneModel_select);
	    if((m_lstMaker.get(0).getModelList() != null & m_lstMaker.get(0).getModelList().size() > 0))
	    {
	     tvModel.setText(m_lstMaker.get(0).getModelList().get(0).getModel());
				TaskGetPhoneCaseList taskList = new TaskGetPhoneCaseList();
	     taskList.execute();
			}	 
		}
	}
	
	/**
	 * Redraws the grid from m_lstPhoneCase and drops the current selection, because positions from
	 * an earlier list no longer mean the same case.
	 */
	private void showPhoneCaseList()
	{
		if(phoneCaseAdapter == null){
			GridView gvLayout = (GridView)findViewById(R.id.gvModel);
			phoneCaseAdapter = new PhoneCaseAdapter();
			gvLayout.setAdapter(phoneCaseAdapter);
		}else{
			phoneCaseAdapter.notifyDataSetChanged();
		}
		m_selPhoneCaseInfo = null;
	}
	
	View.OnClickListener onClickMaker = new View.OnClickListener() {
		public void onClick(View v) {
			// m_lstMaker is assigned in TaskGetMarkerModelList.onPreExecute, which runs inside
			// execute() during onCreate, so it is non-null here; it stays empty until the response
			// is parsed.
			int nSize = m_lstMaker.size();
			if(nSize == 0)
				return;
			String[] arrMaker = new String[nSize];
			for(int i = 0; i < nSize; i++){
				arrMaker[i] = m_lstMaker.get(i).getMaker();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(CaseModelListActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			builder.setItems(arrMaker, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int pos) {
					if(pos < 0 || pos >= m_lstMaker.size())
						return;
					m_nSelMarkerPos = pos;
					
					TextView tvMaker = (TextView)findViewById(R.id.tv_phoneMark_select);
					TextView tvModel = (TextView)findViewById(R.id.tv_phoneModel_select);
					tvMaker.setText(m_lstMaker.get(m_nSelMarkerPos).getMaker());
					
					if(m_lstMaker.get(pos).getModelList().size() > 0)
					{
						tvModel.setText(m_lstMaker.get(m_nSelMarkerPos).getModelList().get(0).getModel());
						// The model position is reset before the task starts, because its
						// onPreExecute reads both indices to build MIdx; a maker with fewer models
						// would otherwise go out of range.
						m_nSelModelPos = 0;
						TaskGetPhoneCaseList task = new TaskGetPhoneCaseList();
						task.execute();
					}
					else
					{
						// A maker without models has nothing to fetch, so the grid is emptied
						// locally and the selection is cleared.
						tvModel.setText("");
						m_lstPhoneCase.clear();
						showPhoneCaseList();
					}
				}
			});
			builder.show();
		}
	};
	
	View.OnClickListener onClickModel = new View.OnClickListener() {
		public void onClick(View v) {
			if(m_lstMaker == null || m_nSelMarkerPos >= m_lstMaker.size())
				return;
			// Lists the models of the selected maker; for example, a maker with 3 models gives a
			// 3-item dialog, and choosing item 2 sets m_nSelModelPos to 2 before the fetch.
			int nSize = m_lstMaker.get(m_nSelMarkerPos).getModelList().size();
			if(nSize == 0)
				return;
			String[] arrModel = new String[nSize];
			for(int i = 0; i < nSize; i++){
				arrModel[i] = m_lstMaker.get(m_nSelMarkerPos).getModelList().get(i).getModel();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(CaseModelListActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			builder.setItems(arrModel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int pos) {
					if(pos < 0 || pos >= m_lstMaker.get(m_nSelMarkerPos).getModelList().size())
						return;
					
					m_nSelModelPos = pos;
					TextView tvModel = (TextView)findViewById(R.id.tv_phoneModel_select);
					tvModel.setText(m_lstMaker.get(m_nSelMarkerPos).getModelList().get(m_nSelModelPos).getModel());
					
					TaskGetPhoneCaseList task = new TaskGetPhoneCaseList();
					task.execute();
				}
			});
			builder.show();
		}
	};
	
	/**
	 * Checks run in this order: something selected, pidx not negative, then stock flag; each
	 * failure shows a toast and leaves the user on this screen.
	 */
	private void startPreview()
	{		
		if(m_selPhoneCaseInfo == null)
		{
			Toast.makeText(CaseModelListActivity.this, "분할레이아웃을 선택해주세요.", Toast.LENGTH_SHORT).show();
     		return;
		}
		
		if(m_selPhoneCaseInfo.pidx < 0)
		{
			Toast.makeText(CaseModelListActivity.this, "잘못된 폰케이스 정보입니다.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// stockgb must equal "Y" exactly; any other value, including lower case, counts as out of
		// stock.
		if(!m_selPhoneCaseInfo.stockgb.equals("Y"))
		{
			Toast.makeText(CaseModelListActivity.this, "재고가 없습니다.", Toast.LENGTH_SHORT).show();
     		return;
		}
		
		System.gc();
		
		Intent intent = new Intent(CaseModelListActivity.this, CasePreviewActivity.class);
		intent.putExtra("key_category", m_nCategory);
		String case_option = "";
		
		// Example: a hard case left on the default tab has case_type 2, so "N" is sent; after
		// tapping tv_borderU it is 1, so "Y" is sent.
		switch(case_type){
		case 1:
			case_option = "Y";
			break;
		case 2:
			case_option = "N";
			break;
		}
		intent.putExtra("CaseOption", case_option);
		
		
		// The selected case goes to the preview through the shared GlobalStat field, not through
		// an intent extra, so it must be set before startActivity.
		GlobalStat.mPhoneCaseInfoParam = m_selPhoneCaseInfo;
		
		CaseModelListActivity.this.startActivity(intent);
	}
	
	/**
	 * Caches the child views of one grid cell; the cell stores it with setTag so recycled cells
	 * skip findViewById.
	 */
	class ViewHolder{
		ImageView iv_image;
		ImageView iv_selectImg;
		TextView tv_name;
		LinearLayout li_frame;
	}
	
	private class PhoneCaseAdapter extends BaseAdapter{
		LayoutInflater mInflater = null;
		int itemHeight = 0;
		LinearLayout.LayoutParams param = null;
		int nScreenHeight = Utils.getScreenHeight(CaseModelListActivity.this);
		public PhoneCaseAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each row gets half of the space below the bars; for example, a 1920 px screen with
			// topHeight 400 gives (1920 - 400) / 2 = 760 px per row, so two rows fill the visible
			// area.
			itemHeight = (nScreenHeight - topHeight)/2;
		}
		
		@Override
		public int getCount() {
			return m_lstPhoneCase.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder vh = null;
			// A new cell is inflated only when no recycled view is offered; otherwise the holder
			// stored in its tag is reused.
			if(convertView == null){
				vh = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_phonecase_list_leather, null);
				vh.iv_image = (ImageView)convertView.findViewById(R.id.iv_image);
				vh.iv_selectImg = (ImageView)convertView.findViewById(R.id.iv_selectImg);
				vh.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
				vh.li_frame = (LinearLayout)convertView.findViewById(R.id.li_frame);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder)convertView.getTag();
			}
			PhoneCaseInfo phoneCaseInfo = m_lstPhoneCase.get(position);
			// The height is set on every bind, because a recycled cell keeps whatever layout
			// params it had before.
			param = (LinearLayout.LayoutParams) vh.li_frame.getLayoutParams();
			param.height = itemHeight;
			vh.li_frame.setLayoutParams(param);
			MyImageLoader.loadImageWithPicasso(CaseModelListActivity.this, 
	                vh.iv_image, phoneCaseInfo.layoutimg);
			
			// Visibility is set on both branches, so a recycled cell never keeps the check mark of
			// the case it showed before.
			if(phoneCaseInfo.select){
				vh.iv_selectImg.setVisibility(View.VISIBLE);
			}else{
				vh.iv_selectImg.setVisibility(View.GONE);
			}
			vh.tv_name.setText(phoneCaseInfo.layoutName);
			return convertView;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			// Item ids are just positions, so they do not stay stable when the list is replaced.
			return position;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		goBack();
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		// Unregister since the activity is not visible
		LocalBroadcastManager.getInstance ( this ).unregisterReceiver(myReceiver);
		super.onDestroy();
	}
	
	private void goBack()
	{
		finish();
	}
	
	/**
	 * Finishes this screen when the editing flow sends the case_edit_Finish local broadcast, so
	 * this selection screen closes once editing is done.
	 */
	public BroadcastReceiver myReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent == null){
				return;
			}
			if("com.cyrinix.lguplusprint.case_edit_Finish".equals(intent.getAction())) {
				CaseModelListActivity.this.finish();
			}
			
		}
	};
	
	/**
	 * Parsed from one element of "makerdata". Any missing maker field or missing model array
	 * throws, leaves isOk false, and the caller skips that maker; malformed models are dropped one
	 * by one.
	 */
	public class MakerModelInfo
	{
		private boolean m_bOk = false;
		private String mcode;
		private String maker;
		private ArrayList<ModelInfo> arrModel = null;
		
		MakerModelInfo(JSONObject jo)
		{
			try
			{
				m_bOk = false;
				mcode = jo.getString("mcode");
				maker = jo.getString("maker");
				
				arrModel = new ArrayList<ModelInfo>();
				JSONArray arr = jo.getJSONArray("modelinfo");
				for(int i = 0; i < arr.length(); i++)
				{
					ModelInfo modelInfo = new ModelInfo(arr.getJSONObject(i));
					if(modelInfo.isOk())
						arrModel.add(modelInfo);
				}
				m_bOk = true;
			}
			catch(Exception e)
			{
				m_bOk = false;
			}
		}
		
		public boolean isOk(){
			return m_bOk;
		}
		
		public String getMCode(){
			return mcode;
		}
		
		public String getMaker(){
			return maker;
		}
		
		public ArrayList<ModelInfo> getModelList(){
			return arrModel;
		}
	}
	
	/**
	 * Loads the maker and model tree. onPreExecute runs on the UI thread and shows a modal wait
	 * dialog, resets m_lstMaker and builds the form parameters; doInBackground only posts;
	 * onPostExecute parses and updates the views.
	 */
	private class TaskGetMarkerModelList extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog m_dlgWait;
		List<NameValuePair>	m_paramList;
		boolean m_bIsFailed = false;
		String m_strRep;
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if(m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = new ProgressDialog(CaseModelListActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			m_lstMaker = new ArrayList<MakerModelInfo>();
			
			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("Category", Integer.toString(m_nCategory)));
			m_paramList.add(new BasicNameValuePair("Version", "1.0.0.0"));
			// If one of these calls throws, the parameters added before it are kept, and the
			// request is still sent without the rest.
			try {
				m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(CaseModelListActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(CaseModelListActivity.this))));
				m_paramList.add(new BasicNameValuePair("PrivateKey", ((GlobalStat)getApplication()).getSessionKey()));
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}
			
			m_bIsFailed = false;
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			try{
			// Any exception leaves m_strRep null and sets m_bIsFailed, which onPostExecute checks
			// before parsing.
			m_strRep = Utils.postHttpSSL_euckr(CaseModelListActivity.this, GlobalConst.URL_CASE_MODEL_LIST, m_paramList);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if(m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;
			// On a request failure the screen stays open, with an empty maker list and no fetch of
			// cases.
			if(m_bIsFailed)
			{
				Toast.makeText(CaseModelListActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}
			
			try
			{
				JSONObject jsonA = new JSONObject(m_strRep);
				JSONObject jsonB  = jsonA.getJSONObject("paramset");
				String rt = jsonB.getString("rt");
				// A response whose rt is not "success" adds no makers; showInitMakerList then sees
				// an empty list and does nothing.
				if(rt.equals("success"))
				{
					JSONArray arr = jsonB.getJSONArray("makerdata");
					for(int i = 0; i < arr.length(); i++)
					{
						MakerModelInfo makerInfo = new MakerModelInfo(arr.getJSONObject(i));
						if(makerInfo.isOk()){
							m_lstMaker.add(makerInfo);
						}
					}
				}
				
				showInitMakerList();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Toast.makeText(CaseModelListActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
	
	/**
	 * One model from a maker's "modelinfo" array; its midx is the value sent as MIdx when fetching
	 * cases.
	 */
	public class ModelInfo
	{
		private boolean m_bOk = false;
		private String midx;
		private String model;
		
		ModelInfo(JSONObject jo)
		{
			try
			{
				m_bOk = false;
				midx = jo.getString("midx");
				model = jo.getString("model");
				m_bOk = true;
			}
			catch(Exception e)
			{
				m_bOk = false;
			}
		}
		
		public boolean isOk(){
			return m_bOk;
		}
		
		public String getMIdx(){
			return midx;
		}
		
		public String getModel(){
			return model;
		}
	}
	
	/**
	 * Fetches the case layouts for the selected model; like the maker task, it shows a wait
	 * dialog, posts in the background and parses on the UI thread.
	 */
	private class TaskGetPhoneCaseList extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog m_dlgWait;
		List<NameValuePair>	m_paramList;
		boolean m_bIsFailed = false;
		String m_strRep;
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if(m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = new ProgressDialog(CaseModelListActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			
			
			// Swaps in an empty list and redraws before the request starts, so the grid shows
			// nothing and no stale selection stays while loading.
			m_lstPhoneCase = new ArrayList<PhoneCaseInfo>();
			showPhoneCaseList();
			
			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("Category", Integer.toString(m_nCategory)));
			// Requires the selected maker to have a model at m_nSelModelPos; every caller checks
			// the model list size or resets the position before calling execute.
			m_paramList.add(new BasicNameValuePair("MIdx", m_lstMaker.get(m_nSelMarkerPos).getModelList().get(m_nSelModelPos).getMIdx()));
			m_paramList.add(new BasicNameValuePair("Version", "1.0.0.0"));
			try {
				m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(CaseModelListActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(CaseModelListActivity.this))));
				m_paramList.add(new BasicNameValuePair("PrivateKey", ((GlobalStat)getApplication()).getSessionKey()));
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}
			
			m_bIsFailed = false;
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			try{
				m_strRep = Utils.postHttpSSL_euckr(CaseModelListActivity.this, GlobalConst.URL_PHONE_CASE_LIST, m_paramList);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if(m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;
			// On failure the grid stays empty from onPreExecute, and the selection stays null.
			if(m_bIsFailed)
			{
				Toast.makeText(CaseModelListActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}
			
			try
			{
				JSONObject jsonA = new JSONObject(m_strRep);
				JSONObject jsonB  = jsonA.getJSONObject("paramset");
				String rt = jsonB.getString("rt");
				if(rt.equals("success"))
				{
					JSONArray arr = jsonB.getJSONArray("phonedata");
					// Each element becomes a PhoneCaseInfo, and only those with m_bOk set are
					// kept.
					m_lstPhoneCase.clear();
					for(int i = 0; i < arr.length(); i++)
					{
						PhoneCaseInfo pcaseInfo = new PhoneCaseInfo(arr.getJSONObject(i));
						if(pcaseInfo.m_bOk)
							m_lstPhoneCase.add(pcaseInfo);
					}
				}
				
				// The grid is refreshed even when rt is not "success", which leaves it empty.
				showPhoneCaseList();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Toast.makeText(CaseModelListActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * One handler serves the "next" button and both border tabs; each tab sets case_type first,
	 * then restyles the tabs.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnTopRight:
			startPreview();
			break;
		case R.id.tv_borderU:
			case_type = 1;
			setBorder();
			break;
		case R.id.tv_borderM:
			case_type = 2;
			setBorder();
			break;
		}
	}
	
	/**
	 * Highlights the tab that matches case_type: with 1 the U tab is red with white text, with 2
	 * the M tab is; any other value leaves both tabs as they are.
	 */
	private void setBorder(){
		TextView tv_borderU = (TextView)findViewById(R.id.tv_borderU);
		TextView tv_borderM = (TextView)findViewById(R.id.tv_borderM);
		switch(case_type){
		case 1:
			tv_borderU.setBackgroundResource(R.drawable.btn_red_tab_menu);
			tv_borderM.setBackgroundResource(R.drawable.btn_gray_tab_menu);
			tv_borderU.setTextColor(getResources().getColor(R.color.white));
			tv_borderM.setTextColor(getResources().getColor(R.color.txt_gray));
			break;
		case 2:
			tv_borderU.setBackgroundResource(R.drawable.btn_gray_tab_menu);
			tv_borderM.setBackgroundResource(R.drawable.btn_red_tab_menu);
			tv_borderM.setTextColor(getResources().getColor(R.color.white));
			tv_borderU.setTextColor(getResources().getColor(R.color.txt_gray));
			break;
		}
	}
	
}

/*
 * Lists square-pack sizes and sends the chosen size to the folder gallery with a fixed count of
 * 20, limit_type 2 and the WHERE_SQUARE_PACK origin. The cached square sizes are used only when
 * Utils reports PRINT_UPDATE as updated today. Otherwise arrList stays empty, and initView starts
 * TaskGetPrintSizeInfo instead of showing the list. That task posts to URL_PRINT_SIZE_INFO, stores
 * four arrays from the reply in GlobalStat, marks today as updated, reloads arrList from the cache
 * and only then attaches the adapter. If the fetch fails in foreground mode, a toast is shown and
 * the list stays empty.
 */
package com.cyrinix.lguplusprint.print.squarepack;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.GlobalStat.PrintSizeInfo;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.contents.FolderGalleryWithUboxActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SquareSizeListActivity extends BaseActivity {
	ListView m_lstSizes;
	/**
	 * Stays empty when the cache is stale, and that empty state is what makes initView fetch from
	 * the server.
	 */
	ArrayList<PrintSizeInfo> arrList = new ArrayList<PrintSizeInfo>();
	GlobalStat globalStat;
	SizeMenusAdapter m_adapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 윈도우모드에서 타이틀 바가 보이지않도록
		setContentView(R.layout._activity_list);
		SMLog.e("DEBUG", "SquareSizeListActivity");
		
		globalStat = (GlobalStat) getApplication();
		arrList.clear();
		// The cache is read only when PRINT_UPDATE is marked for today. On any other day nothing
		// is copied, which forces a refresh.
		if(Utils.isTodayUpdateInMainPage(SquareSizeListActivity.this, "PRINT_UPDATE")) {
			arrList.addAll(globalStat.getPrintSqaureSizeInfo());
		}
		
		initView();
	}
	
    private void initView() {
    	((TextView) findViewById(R.id.txtPrice)).setText(R.string.title_photo_print_square_pack);
    	findViewById(R.id.imgBtnBack).setOnClickListener(new OnClickListener() {
    	public void onClick(View v) {
    		finish();
    	}});
    	
    	m_lstSizes = (ListView) findViewById(R.id.lst);
    	
		// An empty list, whether from a stale mark or an empty cache, starts a foreground fetch.
		// That task calls showMenuList itself once it succeeds.
		if(arrList == null || arrList.size() < 1) {
			new TaskGetPrintSizeInfo(true).execute();
		}
		else {
	    	showMenuList();
		}
    }
    
    /**
     * On the first call, after the list is known to be filled, the adapter is created and
     * attached. Later calls only notify it of changed data.
     */
    private void showMenuList() {
		if(m_adapter == null) {
			m_adapter = new SizeMenusAdapter();
			m_lstSizes.setAdapter(m_adapter);
		}
		else {
			m_adapter.notifyDataSetChanged();
		}
	}
    

	private class SizeMenusAdapter extends BaseAdapter {
		DecimalFormat commaFormatter = new DecimalFormat( "#,##0" );
		private LayoutInflater mInflater;
		public SizeMenusAdapter() {
			mInflater = (LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		}

		public int getCount() {
			return arrList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Only the background image and label are looked up, so the layout's other children keep
		 * their inflated defaults. Recycled rows reuse the holder saved in the view's tag.
		 */
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				view = mInflater.inflate(R.layout.item_size_list, null);
				holder = new ViewHolder();
				holder.imgMenu = (ImageView) view.findViewById(R.id.imgBg);
				holder.txtMenu = (TextView) view.findViewById(R.id.txtLabel);
				view.setTag(holder);
			}
			else {
				holder = (ViewHolder) view.getTag();
			}
			if(position < arrList.size()) {
				final PrintSizeInfo sizeInfo = arrList.get(position);
				
				holder.imgMenu.setImageResource(R.drawable.bg_sizeitem_3);
				// For example, "4x4" is shown as "4 X 4 사이즈".
				holder.txtMenu.setText(sizeInfo.m_strSizeNm.replace("x", " X "  ) + " 사이즈");
				// The size id rides on the view so the listener uses the size currently bound to a
				// recycled row.
				holder.imgMenu.setTag(R.string.TAG_SIZE_ID, sizeInfo.m_nSizeId);
				holder.imgMenu.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							int nSizeId = (int)v.getTag(R.string.TAG_SIZE_ID);

							Intent intent = new Intent(SquareSizeListActivity.this, FolderGalleryWithUboxActivity.class);
							SquareSizeListActivity.this.overridePendingTransition(0, 0);
							// These fixed extras are passed through unchanged, and the gallery
							// decides what they mean. Unlike the print size lists, the origin
							// below is fixed rather than read from the incoming intent.
							intent.putExtra("key_count", 20);
							intent.putExtra("limit_type", 2);
							intent.putExtra("key_size_id", nSizeId);
							intent.putExtra("key_from_where", GlobalConst.WHERE_SQUARE_PACK);
							startActivity(intent);
							// Finishing removes this list, so going back from the gallery skips
							// it.
							finish();
						}});
			}
			return view;
		}
	}
	
	class ViewHolder {
		ImageView imgMenu;
		TextView txtMenu;
	}
	
	
	/*********************************************************************************
	 * TaskGetPrintSizeInfo
	 *********************************************************************************/
	private class TaskGetPrintSizeInfo extends AsyncTask<Void, Void, Void> {
		/**
		 * Set in doInBackground and read in onPostExecute. AsyncTask runs these in order, so the
		 * value written on the worker thread is seen on the UI thread.
		 */
		boolean m_bIsFailed = false;
		String m_strRep;
		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		/**
		 * When false, the dialog, toasts and showMenuList are skipped, but arrList and the day
		 * mark are still refreshed.
		 */
		boolean isForeground = true;
		GlobalStat globalStat;
		
		public TaskGetPrintSizeInfo(boolean a_isForeground) {
			isForeground = a_isForeground;
			globalStat = (GlobalStat) getApplication();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// On a new task the dialog is still null, so this only matters if the same instance
			// ran onPreExecute before.
			if(m_dlgWait != null)
				m_dlgWait.dismiss();
			
			if(isForeground) {
				m_dlgWait = new ProgressDialog(SquareSizeListActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
				m_dlgWait.setTitle("");
				m_dlgWait.setMessage("잠시만 기다려주세요..");
				// The dialog cannot be cancelled, so the user waits until onPostExecute dismisses
				// it.
				m_dlgWait.setCancelable(false);
				m_dlgWait.show();
			}
			
			// prepare parammeters for HTTP
			m_paramList = new ArrayList<NameValuePair>();
			// If building a parameter throws, the error is logged and the request still goes out
			// with the parameters added before the failure.
			try {
				m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(SquareSizeListActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(SquareSizeListActivity.this))));
				m_paramList.add(new BasicNameValuePair("PrivateKey", ((GlobalStat)getApplication()).getSessionKey()));
			}
			catch(Exception e) {
				SMLog.e("DEBUG", e);
			}
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The reply must contain a "paramset" object holding "rt". Any missing key makes
				// the JSON getters throw, which the catch below turns into a failure.
				m_strRep = Utils.postHttpSSL_euckr(SquareSizeListActivity.this, GlobalConst.URL_PRINT_SIZE_INFO, m_paramList);
				JSONObject json = new JSONObject(m_strRep);
				JSONObject paramSet = json.getJSONObject("paramset");
				String rt = paramSet.getString("rt");
				// Only a "success" rt stores anything. Any other value leaves the cache unchanged
				// and sets m_bIsFailed.
				if(rt.equals("success")) {
					JSONArray printinfos = paramSet.getJSONArray("printinfo");
					// The arrays are stored one after another. If a later array is missing, the
					// throw leaves the earlier ones already saved but still marks the task failed.
					globalStat.setPrintSizeInfo(printinfos.toString());
					
					JSONArray polaroidinfo = paramSet.getJSONArray("polaroidinfo");
					globalStat.setPrintPolaroidSizeInfo(polaroidinfo.toString());

					JSONArray squareinfo = paramSet.getJSONArray("squareinfo");
					globalStat.setPrintSqaureSizeInfo(squareinfo.toString());

					JSONArray collageinfo = paramSet.getJSONArray("collage");
					globalStat.setPrintCollageSizeInfo(collageinfo.toString());
				}
				else {
					m_bIsFailed = true;
				}
			}
			catch(Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;
			
			// Without foreground mode a failure does not return here, so the code below still
			// marks today as updated and reloads the cache.
			if(m_bIsFailed && isForeground) {
				Toast.makeText(SquareSizeListActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}
			
			try {
				// With today marked, the next onCreate reads the cache directly instead of
				// fetching again.
				Utils.setTodayUpdateInMainPage(SquareSizeListActivity.this, "PRINT_UPDATE");
				
				
				// arrList is cleared first so the reload replaces the old rows instead of adding
				// to them.
				arrList.clear();
				arrList.addAll(globalStat.getPrintSqaureSizeInfo());
				if(isForeground)
					showMenuList();
			}
			catch(Exception e) {
				e.printStackTrace();
				if(isForeground)
					Toast.makeText(SquareSizeListActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			}
		}
	}
}

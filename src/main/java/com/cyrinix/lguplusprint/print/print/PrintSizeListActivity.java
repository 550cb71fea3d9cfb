/*
 * Lists the photo print sizes and lets the user pick one. onCreate fills arrList from sizes stored
 * in GlobalStat, but only when today's update flag is set. An empty list makes initView start
 * TaskGetPrintSizeInfo, which posts the app version and session key, stores the returned size
 * arrays in GlobalStat, sets the flag and refills arrList. SizeMenusAdapter renders arrList and,
 * unless opened from print settings, a Polaroid and a Square row. Tapping a size opens the gallery
 * with the size id and forwarded extras, Polaroid and Square open their own lists, and each tap
 * finishes this activity.
 */
package com.cyrinix.lguplusprint.print.print;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.contents.FolderGalleryWithUboxActivity;
import com.cyrinix.lguplusprint.print.print.polaroid.PrintPolaroidSizeListActivity;
import com.cyrinix.lguplusprint.print.print.square.PrintSquareSizeListActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PrintSizeListActivity extends BaseActivity{
	ListView m_lstSizes;
	/**
	 * Size rows read directly by the adapter; refilled from globalStat on create and after each
	 * successful fetch.
	 */
	ArrayList<GlobalStat.PrintSizeInfo> arrList = new ArrayList<GlobalStat.PrintSizeInfo>();
	SizeMenusAdapter m_adapter = null;
	GlobalStat globalStat;
	/**
	 * Caller context from "key_from_where"; it decides the row count and is forwarded to the
	 * gallery.
	 */
	int m_nFromWhere = -1;
	/**
	 * Passed through unchanged to the gallery under the same "key_databse_id" key; -1 when absent.
	 */
	long mDatabaseId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout._activity_list);
		SMLog.e("DEBUG", "PrintSizeListActivity");
		// Without the extra, the value is WHERE_PRINT_SIZE, which shows the Polaroid and Square rows.
		m_nFromWhere = getIntent().getIntExtra("key_from_where", GlobalConst.WHERE_PRINT_SIZE);
		mDatabaseId = getIntent().getLongExtra("key_databse_id", -1);
	
		globalStat = (GlobalStat)getApplication();
		// Without today's flag the list stays empty here, which makes initView fetch fresh data
		// instead of showing stored sizes.
		arrList.clear();
		if(Utils.isTodayUpdateInMainPage(PrintSizeListActivity.this, "PRINT_UPDATE")){ // 한번이라도 업데이트한게 있으면 업데이트된 것을 보여줘야한다.
			arrList.addAll(globalStat.getPrintSizeInfo());
		}
		initView();
	}
	private void initView() {

		TextView txtTitle = (TextView)findViewById(R.id.txtPrice);
		txtTitle.setText(R.string.title_photo_print);
		
		findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		m_lstSizes = (ListView)findViewById(R.id.lst);
		// An empty list, whether from a missing flag or an empty stored array, triggers a
		// foreground fetch; otherwise the stored sizes show at once with no network call.
		if(arrList == null || arrList.size()<1){
			new TaskGetPrintSizeInfo(true).execute();
		}
		else{
			showMenuList();
		}
	}
	/**
	 * 프린트 사이즈를 보여준다.
	 */
	private void showMenuList(){
		// The first call creates and attaches the adapter; later calls only refresh it, since the
		// adapter reads arrList directly.
		if(m_adapter == null){
			m_adapter = new SizeMenusAdapter();
			m_lstSizes.setAdapter(m_adapter);
		}
		else{
			m_adapter.notifyDataSetChanged();
		}
	}
	/**
	 * 프린트 사이즈 정보를 받아온다.
	 *
	 */
	private class TaskGetPrintSizeInfo extends AsyncTask<Void, Void, Void>{
		/**
		 * Built on the UI thread in onPreExecute and read by doInBackground.
		 */
		List<NameValuePair> m_paramList; 
		ProgressDialog m_dlgWait;
		String m_strRep;
		/**
		 * Reset in onPreExecute, then set by doInBackground on a non-success "rt" or on any
		 * exception; onPostExecute reads it on the UI thread.
		 */
		boolean m_bIsFailed = false;
		boolean isForeground = true;
		GlobalStat globalStat;
		
		public TaskGetPrintSizeInfo(boolean isForegroundUpdate) { // false면 대기창과 목록 갱신 없이 정보만 저장한다.
			isForeground = isForegroundUpdate;
			globalStat = (GlobalStat)getApplication();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(m_dlgWait != null){
				m_dlgWait.dismiss(); // 이전에 dismiss되지 않은 것이 있으면 dismiss해준다.
			}
			if(isForeground){
				m_dlgWait = new ProgressDialog(PrintSizeListActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
				m_dlgWait.setTitle("");
				m_dlgWait.setMessage("잠시만 기다려주세요..");
				m_dlgWait.setCancelable(false);
				m_dlgWait.show();
			}
			m_paramList = new ArrayList<NameValuePair>();
			// If any value throws, the error is logged and the later pairs are skipped, so the
			// request goes out with only the pairs added before it.
			try {
				m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(PrintSizeListActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(PrintSizeListActivity.this))));
				m_paramList.add(new BasicNameValuePair("PrivateKey", ((GlobalStat)PrintSizeListActivity.this.getApplication()).getSessionKey()));
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}
			m_bIsFailed = false;
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				m_strRep = Utils.postHttpSSL_euckr(PrintSizeListActivity.this, GlobalConst.URL_PRINT_SIZE_INFO, m_paramList);
				// The body must be a JSON object with a "paramset" object holding "rt"; anything
				// else throws and marks the task failed.
				JSONObject jsonRep = new JSONObject(m_strRep).getJSONObject("paramset");
				String strResult = jsonRep.getString("rt");
				if(strResult.equals("success")){
					// All four arrays are required. Each is saved as soon as it is read, so if a
					// later key is missing, the earlier ones stay saved in globalStat while the
					// task is still marked failed.
					JSONArray listsize = jsonRep.getJSONArray("printinfo"); // 프린트사이즈
					globalStat.setPrintSizeInfo(listsize.toString());
					
					JSONArray listsize_polaroid = jsonRep.getJSONArray("polaroidinfo"); // 폴라로이드 사이즈
					globalStat.setPrintPolaroidSizeInfo(listsize_polaroid.toString());
					
					JSONArray listsize_square = jsonRep.getJSONArray("squareinfo"); // 스퀘어 사이즈
					globalStat.setPrintSqaureSizeInfo(listsize_square.toString());
					
					JSONArray listsize_collagesize = jsonRep.getJSONArray("collage"); // 콜라주 사이즈
					globalStat.setPrintCollageSizeInfo(listsize_collagesize.toString());
				}
				else{
					m_bIsFailed = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(m_dlgWait != null){
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;
			// Only a foreground task stops on failure. A background failure falls through, sets
			// today's flag and reloads whatever globalStat holds. If "rt" is not "success",
			// m_bIsFailed is set as well, so it is handled as a failure.
			if(m_bIsFailed){
				if(isForeground){
					Toast.makeText(PrintSizeListActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
					return;
				}
			}
			try {
				// Setting the flag makes the next onCreate on the same day read the stored sizes
				// instead of fetching.
				Utils.setTodayUpdateInMainPage(PrintSizeListActivity.this, "PRINT_UPDATE");// 업데이트를 한번이라도 했다.
				arrList.clear();
				arrList.addAll(globalStat.getPrintSizeInfo());
				if(isForeground){
					showMenuList();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if(isForeground){
					Toast.makeText(PrintSizeListActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
					return;
				}
			}
			
		}
		
	}	
	/**
	 * 사이즈메뉴 list view
	 *
	 */
	class ViewHolder{
		/**
		 * Views of one row, found once at inflation and kept in the row's tag so recycled rows
		 * skip the lookups.
		 */
		ImageView imgMenu;
		ImageView imgAvatar;
		TextView txtMenu;
		TextView txtSize;
		TextView txtPrice;
		TextView txtOldPrice;
	}
	private class SizeMenusAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		DecimalFormat commaFormatter = new DecimalFormat("#,##0");

		public SizeMenusAdapter(){
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		/**
		 * Two extra rows, Polaroid and Square, are appended after the sizes. For
		 * WHERE_PRINT_SETTING only the sizes are shown, and the branches for positions arrList.size() and
		 * arrList.size()+1 are never reached.
		 */
		public int getCount() {return m_nFromWhere == GlobalConst.WHERE_PRINT_SETTING ? arrList.size() : arrList.size()+2;}
		public Object getItem(int position) {return null;}
		public long getItemId(int position) {return position;}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_size_list, null);
				holder = new ViewHolder();
				holder.imgMenu = (ImageView)convertView.findViewById(R.id.imgBg);
				holder.imgAvatar = (ImageView)convertView.findViewById(R.id.imgAvatar);
				holder.txtMenu = (TextView)convertView.findViewById(R.id.txtLabel);
				holder.txtSize = (TextView)convertView.findViewById(R.id.txtSize);
				holder.txtPrice = (TextView)convertView.findViewById(R.id.txtPrice);
				holder.txtOldPrice = (TextView)convertView.findViewById(R.id.txtOldPrice);
				convertView.setTag(holder);
			}else{holder = (ViewHolder)convertView.getTag();}
			
			if(position < arrList.size()){ // 일반사이즈
				GlobalStat.PrintSizeInfo item = arrList.get(position);
				holder.imgAvatar.setImageResource(R.drawable.bg_sizeitem_1);
				// Every lowercase x is replaced, so a size name "4x6" shows as "4 X 6".
				holder.txtMenu.setText(item.m_strSizeNm.replace("x", " X "));
				
				// Rows are recycled, and the Polaroid and Square branches hide these three views,
				// so a size row has to make them visible again.
				holder.txtOldPrice.setVisibility(View.VISIBLE);
				holder.txtSize.setVisibility(View.VISIBLE);
				holder.txtPrice.setVisibility(View.VISIBLE);
				holder.txtSize.setText(item.m_strResolution);
				// The price is the raw m_lPrice followed by "원~"; for example, 15000 shows as
				// "15000원~".
				holder.txtPrice.setText(item.m_lPrice + "원~");
				// 취소선을 긋는다.
				holder.txtOldPrice.setPaintFlags(holder.txtOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); 
				// The size id is stored on the view under a resource-id key, and the listener
				// reads it back from the clicked view.
				holder.imgMenu.setTag(R.string.TAG_SIZE_ID, item.m_nSizeId);
				holder.imgMenu.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int mSizeId = (Integer)v.getTag(R.string.TAG_SIZE_ID);
						// The gallery receives the chosen size id along with the caller context
						// and database id this screen received; this activity then finishes, so
						// Back does not return here.
						Intent mIntent = new Intent(PrintSizeListActivity.this, FolderGalleryWithUboxActivity.class);
						overridePendingTransition(0, 0);
						mIntent.putExtra("key_size_id", mSizeId);
						mIntent.putExtra("key_from_where", m_nFromWhere);
						mIntent.putExtra("key_databse_id", mDatabaseId);
						startActivity(mIntent);
						finish();
					}
				});
			}
			else if(position == arrList.size()){ // 폴라로이드
				// Reached only when getCount adds the extra rows; the price, size and old price
				// views are hidden because these rows carry no size data.
				holder.imgAvatar.setImageResource(R.drawable.bg_sizeitem_2);
				holder.txtOldPrice.setVisibility(View.INVISIBLE);
				holder.txtSize.setVisibility(View.INVISIBLE);
				holder.txtPrice.setVisibility(View.INVISIBLE);
				holder.txtMenu.setText("폴라로이드");
				holder.imgMenu.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Unlike size rows, the Polaroid and Square rows start their lists without
						// any extras.
						Intent intent = new Intent(PrintSizeListActivity.this, PrintPolaroidSizeListActivity.class);
						overridePendingTransition(0, 0);
						startActivity(intent);
						finish();
					}
				});
			}
			else if(position == arrList.size()+1){ // 스퀘어
				holder.imgAvatar.setImageResource(R.drawable.bg_sizeitem_3);
				holder.txtOldPrice.setVisibility(View.INVISIBLE);
				holder.txtSize.setVisibility(View.INVISIBLE);
				holder.txtPrice.setVisibility(View.INVISIBLE);
				holder.txtMenu.setText("스퀘어");
				holder.imgMenu.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(PrintSizeListActivity.this, PrintSquareSizeListActivity.class);
						overridePendingTransition(0, 0);
						startActivity(intent);
						finish();
					}
				});
			}
			return convertView;
		}
	}

}

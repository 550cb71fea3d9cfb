/*
 * Shows a grid of sticker frames, lets the user select one, and makes sure that frame's images are
 * stored locally before moving on. onCreate reuses the sticker list held in GlobalStat when
 * Utils.isTodayUpdateInMainPage reports "STICKER_UPDATE" as done. Otherwise
 * TaskGetStickerFrameList fetches the list from the server, caches each list image as a file, and
 * writes the rewritten list back to GlobalStat as JSON. Tapping a cell sets mSelectedSticker, and
 * the apply button starts TaskDownloadTemplateImage, which caches that entry's orgimg and thimg.
 * The chosen index then goes to the gallery screen, or back to the caller when "ispick" was set.
 */
package com.cyrinix.lguplusprint.print.sticker;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.google.gson.Gson;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.contents.FolderGalleryWithUboxActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class StickerFrameListActivity extends BaseActivity {

	/**
	 * Rows shown by the grid. A row's position here is also used as an index into GlobalStat's
	 * list in TaskDownloadTemplateImage, so both lists must keep the same order.
	 */
	ArrayList<GlobalStat.StickerInfo> arrList = new ArrayList<GlobalStat.StickerInfo>();

	DisplayImageOptions options;
	
	GridView m_gridSizes;
	
	SizeMenusAdapter m_adapter = null;
	
	/**
	 * -1 means no selection, and the apply button then does nothing. The "key_pidx" extra can
	 * preselect a row, which is drawn with its select mark.
	 */
	int mSelectedSticker = -1;
	/**
	 * Read from "key_tidx" and only passed on unchanged to the gallery screen.
	 */
	int m_nTidx		;
	
	/**
	 * When true, the screen returns the selected index as its result instead of opening the
	 * gallery.
	 */
	Boolean mIsPick = false;
	GlobalStat globalStat;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sticker_list);
		
		SMLog.e("DEBUG","StickerFrameListActivity");
				
		options = new DisplayImageOptions.Builder()
									.cacheInMemory(true)
									.cacheOnDisc(true)
									.build();
		
		mSelectedSticker = getIntent().getIntExtra("key_pidx", -1);
		m_nTidx = getIntent().getIntExtra("key_tidx", 0);
		mIsPick = getIntent().getBooleanExtra("ispick", false);
		
		globalStat = (GlobalStat)getApplication();
		arrList.clear();
		// The cached list is used only when the update check passes; otherwise arrList stays empty
		// and initView starts a server fetch.
		if(Utils.isTodayUpdateInMainPage(this, "STICKER_UPDATE"))
		{
			arrList.addAll(globalStat.getStickerInfo());
		}
		
		initView();
	}
	/*
	 * 초기화관련.
	 * 
	 * */
	private void initView(){
		
		((TextView)findViewById(R.id.txtTopTitle)).setText(R.string.bunhal_print);
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		findViewById(R.id.btnTopRight).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.btnTopRight)).setText(getString(R.string.btn_apply));
		
		findViewById(R.id.btnTopRight).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Guards the index: with no selection, arrTeP.get(-1) would throw in the download
				// task and show the request error toast.
				if(mSelectedSticker == -1)
					return;
				new TaskDownloadTemplateImage(true).execute();
				
			}
		});
		
		m_gridSizes			= (GridView)findViewById(R.id.grid);
		
		if(arrList != null && arrList.size()>=1)
		{
			showMenuList();
		}
		else
		{
			new TaskGetStickerFrameList(true).execute();
		}
	}
	
	private void showMenuList()
	{
		// The adapter reads arrList directly, so after the first call a refresh only needs
		// notifyDataSetChanged.
		if(m_adapter == null)
		{
			m_adapter = new SizeMenusAdapter();
			m_gridSizes.setAdapter(m_adapter);	
		}
		else
		{
			m_adapter.notifyDataSetChanged();
		}
	}
	
	private class TaskGetStickerFrameList extends AsyncTask<Void, Void, Void>{

		ProgressDialog	m_dlgWait;
		List<NameValuePair> m_paramList;
		String				m_strRep;
		boolean				m_bIsFailed = false;
		boolean		isForeground = true;
		GlobalStat globalStat;

		public TaskGetStickerFrameList(boolean isForeground) {
			this.isForeground = isForeground;
			globalStat = (GlobalStat)getApplication();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// m_dlgWait belongs to this task instance, so it is still null here; a dialog is shown
			// only in the foreground case.
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			if (isForeground) {
				m_dlgWait = new ProgressDialog(StickerFrameListActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
				m_dlgWait.setTitle("");
				m_dlgWait.setMessage("잠시만 기다려주세요..");
				m_dlgWait.setCancelable(false);
				m_dlgWait.show();
			}

			m_paramList = new ArrayList<NameValuePair>();
			// If building a parameter throws, the error is logged and the request goes out with
			// the parameters added so far.
			try {
				m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(StickerFrameListActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(StickerFrameListActivity.this))));
				m_paramList.add(new BasicNameValuePair("PrivateKey", ((GlobalStat)getApplication()).getSessionKey()));
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				m_strRep = Utils.postHttpSSL_euckr(StickerFrameListActivity.this, GlobalConst.URL_STICKER_LIST, m_paramList);
				JSONObject jsonReturn =  new JSONObject(m_strRep);
				JSONObject jsonRet = jsonReturn.getJSONObject("paramset");
				// Expected reply: an object "paramset" whose "rt" is "success" and whose
				// "stickerinfo" array holds the entries. Any other reply, or a parse error, sets
				// m_bIsFailed.
				if(jsonRet.getString("rt").equals("success")) {


					//request 요청이 성공했으면 
					JSONArray jsonMemberArr = jsonRet.getJSONArray("stickerinfo");
					// The raw array is stored first so getStickerInfo can return it as StickerInfo
					// objects; the list is rewritten and stored again below.
					globalStat.setStickerInfo(jsonMemberArr.toString());

					ArrayList<GlobalStat.StickerInfo> _arrList = globalStat.getStickerInfo();

					for(int i=0;i<_arrList.size();i++){
						GlobalStat.StickerInfo data = _arrList.get(i);

						// The file name is the hashCode of the image URL, so the same URL always
						// maps to the same file and an existing file is reused without
						// downloading.
						String strPath = UtilsMe.getStickerImgLocalPath(""+data.getLstimg().hashCode());
						if(!new File(strPath).exists())
						{
							if(!Utils.downloadImage_with_Get(data.getLstimg(), strPath))
							{
								// When the download fails, the entry points at a shared placeholder
								// image instead, so later runs still try that URL again.
								strPath = UtilsMe.getStickerImgLocalPath("no_image_camera");
								if(!new File(strPath).exists())
								{
									Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image_camera);
									Utils.saveBitmap2File(bitmap, strPath, Bitmap.CompressFormat.PNG);
									bitmap.recycle();
								}
							}
						}

						data.setLstimg("file://" + strPath);
					}

					Gson gson = new Gson();
					String json = gson.toJson(_arrList);
					globalStat.setStickerInfo(json);


				} else {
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

			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;
			// On a foreground failure "STICKER_UPDATE" is not marked, so the cached list is not
			// trusted on the next open.
			if (m_bIsFailed && isForeground) {
				if (isForeground) Toast.makeText(StickerFrameListActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}



			try{
				// Marks the update, then reloads arrList from the stored JSON so the grid shows
				// the local paths.
				Utils.setTodayUpdateInMainPage(StickerFrameListActivity.this, "STICKER_UPDATE");
				arrList.clear();
				arrList.addAll(globalStat.getStickerInfo());
				if(isForeground){
					showMenuList();
				}
			}catch (Exception e) {
				e.printStackTrace();

				if (isForeground) Toast.makeText(StickerFrameListActivity.this,
				R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				return;
			}

		}
	}
	
	/**
	 * Caches the selected entry's orgimg and thimg the same way the list images are cached, then
	 * leaves the screen.
	 */
	private class TaskDownloadTemplateImage extends AsyncTask<Void, Void, Void>{

		ProgressDialog	m_dlgWait;
		boolean		    isForeground = true;
		boolean			m_bIsFailed = false;
		GlobalStat globalStat;

		public TaskDownloadTemplateImage(boolean isForeground) {
			this.isForeground = isForeground;
			this.globalStat = (GlobalStat)getApplication();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if(m_dlgWait!=null) m_dlgWait.dismiss();
			if(isForeground){
	            m_dlgWait = new ProgressDialog(StickerFrameListActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
	            m_dlgWait.setTitle("");
	            m_dlgWait.setMessage("템플릿  다운로드중입니다. 다운로드는 몇분정도 걸릴수 있습니다.");
	            m_dlgWait.setCancelable(false);
	            m_dlgWait.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				ArrayList<GlobalStat.StickerInfo> arrTeP = globalStat.getStickerInfo();
				GlobalStat.StickerInfo data = arrTeP.get(mSelectedSticker);


				if(!data.getOrgimg().contains("file://")){
					String strPath = UtilsMe.getStickerImgLocalPath(""+data.getOrgimg().hashCode());

					if(!new File(strPath).exists()) {
						// A failed download returns before the list is saved. For example, if
						// orgimg succeeds and thimg fails, the new orgimg path is not stored, but
						// its file stays on storage, so the next attempt finds it and skips the
						// download.
						if(	!Utils.downloadImage_with_Get(data.getOrgimg(), strPath)){
							m_bIsFailed = true;
							return null;
						}
					}
					data.setOrgimg("file://" + strPath);
				}
				if(!data.getThimg().contains("file://")){

					String strPath = UtilsMe.getStickerImgLocalPath(""+data.getThimg().hashCode());

					if(!new File(strPath).exists()) {
						if (!Utils.downloadImage_with_Get(data.getThimg(), strPath)) {
							m_bIsFailed = true;
							return null;
						}
					}
					data.setThimg("file://" + strPath);

				}

				Gson gson = new Gson();
				String json = gson.toJson(arrTeP);
				// Saves the updated paths so later screens that read GlobalStat see the local
				// files.
				globalStat.setStickerInfo(json);


			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;

			if(m_bIsFailed && isForeground){
				Toast.makeText(StickerFrameListActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}

			overridePendingTransition(0, 0);
			if(mIsPick==false)
			{
				Intent intent = new Intent(StickerFrameListActivity.this, FolderGalleryWithUboxActivity.class);
				// The image count comes from arrList at the same index used to read GlobalStat's
				// list above.
				intent.putExtra("key_count", arrList.get(mSelectedSticker).getImgcnt());

				intent.putExtra("limit_type", 2); // 스티커
				intent.putExtra("key_pidx", mSelectedSticker);
				intent.putExtra("key_tidx", m_nTidx);
				intent.putExtra("key_from_where", GlobalConst.WHERE_PRINT_STICKER_FRAME);
				startActivity(intent);
			}
			else
			{
				Intent intent = new Intent();
				intent.putExtra("key_pidx", mSelectedSticker);
				setResult(RESULT_OK, intent);
			}
			// Runs on both branches, so this screen closes whether it opened the gallery or
			// returned a result.
			finish();
		}
	}
	
	class ViewHolder {
		ImageView ivImage, ivSelect;
	}
	
	/**
	 * Grid adapter over arrList. Each cell shows the list image and a select mark on the row equal
	 * to mSelectedSticker.
	 */
	private class SizeMenusAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		DecimalFormat commaFormatter = new DecimalFormat("#,##0");
		
		public SizeMenusAdapter() {
			super();
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return arrList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns no item, so code that needs a row must index arrList by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				// A recycled view already holds its ViewHolder in its tag, so only new views are
				// inflated and looked up.
				convertView = mInflater.inflate(R.layout.item_sticker_info, null);
				holder = new ViewHolder();
				holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
				holder.ivSelect = (ImageView) convertView.findViewById(R.id.iv_select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Cells past the end of arrList are returned without any data bound to them.
			if(position < arrList.size())
			{
				GlobalStat.StickerInfo item = arrList.get(position);

				if(position==mSelectedSticker){
					holder.ivSelect.setVisibility(View.VISIBLE);
				}else{
					holder.ivSelect.setVisibility(View.GONE);
				}
				ImageLoader.getInstance().displayImage(item.getLstimg(), holder.ivImage, options, null);
				// The listener is set again on every bind because a recycled view may now show a
				// different position.
				holder.ivImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Redrawing every cell moves the select mark, which clears it from the
						// previously selected row.
						mSelectedSticker = position;
						SizeMenusAdapter.this.notifyDataSetChanged();
					}
				});
			}
			
			return convertView;
		}
		
	}
}

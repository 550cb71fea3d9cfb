/*
 * Shows a grid of event banners held in the application-wide event list. When that list is empty
 * it posts a request for events, rebuilds the list from the JSON reply and starts one image
 * download per entry. Each download writes its bitmap into the list at its own index and refreshes
 * the adapter, so tiles fill in as images arrive. Tapping a tile opens that event's detail URL in
 * a browser screen. One progress dialog field and the received/total counters are shared between
 * the list request and the image downloads, and because the list lives on the application object,
 * a later visit reuses loaded events and bitmaps without a new request.
 */
package com.cyrinix.lguplusprint.info;

import com.cyrinix.lguplusprint.GlobalConst;
import android.annotation.SuppressLint;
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
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.WebBrowseActivity;
import com.cyrinix.lguplusprint.item.Event_Item;
import com.cyrinix.lguplusprint.ui.ClickEffectImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class EventActivity extends BaseActivity {

	GridView m_gridMenus;
	EventsAdapter m_adapter;
	GlobalStat m_GlobalStat;
	/**
	 * Shared by the list request and the image downloads; whoever dismisses it also sets it to
	 * null so later callers skip it.
	 */
	ProgressDialog m_dlgWait;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_event);
		
		SMLog.e("DEBUG", "EventActivity");
		
		InitView();
	}

	private void InitView() {
		TextView txtTitle = (TextView)findViewById(R.id.txtTopTitle);
		txtTitle.setText(R.string.title_event);
				
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		m_gridMenus = (GridView)findViewById(R.id.gridEvent);
		
		m_GlobalStat = (GlobalStat)getApplication();
		showList();
	}
	
	/**
	 * Fetches only when the shared list is empty, then binds the adapter to that same list object;
	 * the task later clears and refills it in place, and the image tasks' notifyDataSetChanged
	 * calls redraw the grid. On a repeat call the adapter already exists and is just refreshed.
	 */
	private void showList() {
		if (m_GlobalStat.m_EventList.isEmpty()) {
			TaskGetEventList task = new TaskGetEventList();
			task.execute();
		}
		if (m_adapter == null) {
			m_adapter = new EventsAdapter(this, m_GlobalStat.m_EventList);
			m_gridMenus.setAdapter(m_adapter);
		} else {
			m_adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The index must still be a valid position in the shared list, otherwise get throws
	 * IndexOutOfBoundsException.
	 */
	public void setBitmapToList(int index, Bitmap bitmap) {
		m_GlobalStat.m_EventList.get(index).bitmap = bitmap;
	}
	
	/**
	 * Keeps its own reference to the shared list and overrides count and item lookup to read that
	 * reference directly.
	 */
	private class EventsAdapter extends ArrayAdapter<Event_Item> {
		private ArrayList<Event_Item> mItem_EventList;
		private LayoutInflater mInflater;
		public EventsAdapter(Context context, ArrayList<Event_Item> list) {
			super(context, 0, list);
			mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			mItem_EventList = list;
		}
		@Override
		public int getCount() {
			return mItem_EventList.size();
		}
		@Override
		public Event_Item getItem(int position) {
			return mItem_EventList.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Positions double as ids.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder vh;
			// Inflates and caches the image view only for new rows; recycled rows reuse the holder
			// stored in the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_event, null);
				vh = new ViewHolder();
				vh.imgMenu = (ClickEffectImageView) convertView.findViewById(R.id.imgMenu);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			final Event_Item eventItem = mItem_EventList.get(position);
			
			// The bitmap stays null until its download finishes, so a tile is blank until a later
			// refresh.
			vh.imgMenu.setImageBitmap(eventItem.bitmap);
			// Set again on every bind so a recycled view opens the URL of the item it now shows,
			// captured through the final eventItem.
			vh.imgMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(EventActivity.this, WebBrowseActivity.class);
					intent.putExtra("Link_Url", eventItem.event_Url);
					intent.putExtra("Title", "이벤트");
					startActivity(intent);
				}
			});
			
			return convertView;
		}
	}

	class ViewHolder {
		ClickEffectImageView imgMenu;
	}
	
	/**
	 * totalCount comes from eventcnt in the reply; receivedCount goes up once per finished
	 * download, whether or not a bitmap was decoded.
	 */
	int receivedCount, totalCount;
	private class TaskGetEventList extends AsyncTask<Void, Void, Void> {

		List<NameValuePair> m_param_EventList;
		String m_strRep;
		boolean m_bIsFailed = false;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			m_dlgWait = new ProgressDialog(EventActivity.this , ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			// Counters reset per request so a new batch of downloads counts from zero.
			receivedCount = totalCount = 0;
			
			GlobalStat GStat = (GlobalStat)getApplication();
			m_param_EventList = new ArrayList<NameValuePair>();
			m_param_EventList.add(new BasicNameValuePair("PrivateKey", GStat.getSessionKey()));
			// Login type 1 adds the user id and key; other types send only the session key and
			// version fields.
			if (UtilsMe.getUserLoginType(EventActivity.this) == 1) {
				m_param_EventList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(getApplicationContext())));
				m_param_EventList.add(new BasicNameValuePair("UserKey", UtilsMe.getUserKey(getApplicationContext())));
			}
			// If the version lookups throw, the request goes out without those fields.
			try {
				m_param_EventList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(EventActivity.this)));
				m_param_EventList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(EventActivity.this))));
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}
			
			m_bIsFailed = false;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				m_strRep = Utils.postHttpSSL_euckr(getApplicationContext(), GlobalConst.URL_EVENT_LIST, m_param_EventList);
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
			
			// On a network failure the list is left as it was and only a toast is shown.
			if (m_bIsFailed) {
				Toast.makeText(getApplicationContext(), R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}
			
			try {
			    JSONObject rep = new JSONObject(m_strRep).getJSONObject("paramset");
			    if (rep.getString("rt").equals("success")) {
					// eventcnt, not the array length, bounds the loop; with eventcnt 3 and two
					// array entries, the third getJSONObject throws after two items are added and
					// the catch shows the response error.
					totalCount = rep.getInt("eventcnt");
					
					JSONArray arrTemp = rep.getJSONArray("eventinfo");
					
					// Cleared first because the list is shared across visits and would otherwise
					// collect duplicates.
					m_GlobalStat.m_EventList.clear();
					for(int i = 0; i < totalCount; i++){
						int iIdx = arrTemp.getJSONObject(i).getInt("idx");
						String strBitmap_Path = arrTemp.getJSONObject(i).getString("eventimg");
						String strUrl = arrTemp.getJSONObject(i).getString("detailurl");
						if (!strUrl.startsWith("http://") && !strUrl.startsWith("https://")) {
							strUrl = "http://" + strUrl;
						}
						Event_Item item = new Event_Item(iIdx, strBitmap_Path, strUrl);
						
						// Index i equals the position the item gets, since the list was just
						// cleared and items are added in order. The download's onPostExecute runs
						// on the main thread, which is busy with this loop, so the item is always
						// added before its bitmap is stored.
						DownLoadImageTask tDown_bitmap = new DownLoadImageTask();
						tDown_bitmap.index = i;
						tDown_bitmap.execute(strBitmap_Path);
						
						m_GlobalStat.m_EventList.add(item);
					}
				} else {
					// A non-success result shows the server's rtmsg text.
					String strRTMsg = rep.getString("rtmsg");
					Toast.makeText(getApplicationContext(), strRTMsg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			}
		} 
	}

	private class DownLoadImageTask extends AsyncTask<String, Void, Bitmap> {
		
		int index;
		public DownLoadImageTask() {}
		
		protected Bitmap doInBackground(String... urls) {
			return loadImageFromNetwork(urls[0]);
		}
		
		protected void onPostExecute(Bitmap result) {
			// Counted even when result is null, so a failed image still lets the total be reached.
			receivedCount++;
			setBitmapToList(index, result);
			m_adapter.notifyDataSetChanged();
			
			// With totalCount 3, the dialog is closed after the third download if it is still
			// showing.
			if (receivedCount == totalCount && m_dlgWait != null) {
				m_dlgWait.dismiss();
				m_dlgWait = null;
			}
		}
		
		/**
		 * Returns null when the URL is malformed, opening the stream throws, or BitmapFactory
		 * cannot decode the data; on an exception it also closes the shared dialog.
		 */
		private Bitmap loadImageFromNetwork(String urlString) {
			Bitmap bmp = null;
			InputStream is = null;
			try {
				URL url = new URL(urlString);
				is = url.openStream();
				bmp = BitmapFactory.decodeStream(is);
			} catch (Exception e) {
				if (m_dlgWait != null) {
					m_dlgWait.dismiss();
				}
				m_dlgWait = null;
				e.printStackTrace();
			} finally {
				// Closes the stream whether decoding succeeded or not.
				Utils.closeQuietly(is);
			}
			return bmp;
		}
	}
}

/*
 * Shows the photobooks saved as a JSON string under "Albums" in the "imory" shared preferences as
 * a grid, and lets the user open, rename or delete each one. onCreate wires the views and sizes
 * the cells, then TaskLoadBooks parses the stored JSON into m_lstAlbums, which MainAdapter
 * renders. Rename and delete rewrite the stored JSON through updateAlbums, change m_lstAlbums to
 * match, and refresh the adapter; delete also removes the album's folder in the background.
 * Opening runs TaskPhotoBookLoad, which reads the album's pages, checks their image files and
 * hands the pages to AlbumPreviewActivity before finishing this screen.
 */
package com.cyrinix.lguplusprint.flipbook.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.flipbook.common.MyImageLoader;
import com.cyrinix.lguplusprint.flipbook.common.Utils;
import com.cyrinix.lguplusprint.flipbook.item.AlbumImageItem;
import com.cyrinix.lguplusprint.flipbook.item.AlbumPageItem;
import com.cyrinix.lguplusprint.flipbook.photo.dialog.AlbumRenameDlg;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumSavingBoxActivity extends Activity implements View.OnClickListener{

	private GridView gvMain;
	private MainAdapter adtMain;

	/**
	 * Pixel size given to every grid cell when it is inflated, computed once by setSize before any
	 * cell exists.
	 */
	private int m_nItemViewWidth;
	private int m_nItemViewHeight;

	/**
	 * Action codes that select the branch in updateAlbums.
	 */
	private final int TYPE_RENAME = 0;
	private final int TYPE_DELETE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_saving_box);

		initView();

		setSize();

        new TaskLoadBooks().execute();
	}

	private void initView() {
		ImageView btnBack = (ImageView)findViewById(R.id.imgBtnBack);
		btnBack.setOnClickListener(this);
		TextView txtTitle = (TextView)findViewById(R.id.btnTopRight);
		txtTitle.setOnClickListener(this);

        gvMain = (GridView)findViewById(R.id.PhoneImageGrid);
	}

	/**
	 * Takes 6dp off four times across the width and 56dp off the height, then halves each with
	 * integer division. For example, a 1080x1920 screen at 3 pixels per dp loses 72 and 168
	 * pixels, giving 504x876 cells.
	 */
	private void setSize() {
		int nScreenWidth = Utils.getScreenWidth(this);
		int nScreenHeight = Utils.getScreenHeight(this);
		nScreenWidth -= (Utils.convertDipToPixels(this, 6) * 4);
		nScreenHeight -= Utils.convertDipToPixels(this, 56);
		m_nItemViewWidth = nScreenWidth / 2;
		m_nItemViewHeight = nScreenHeight / 2;
	}

	/**
	 * The first call creates and attaches the adapter, and later calls only notify it. It is
	 * reached only after m_lstAlbums is filled, so getCount never sees a null list; when no albums
	 * load, the grid gets no adapter at all.
	 */
	private void setMainAdapter() {
		if(adtMain == null){
	        adtMain = new MainAdapter();        
	        gvMain.setAdapter(adtMain);
		} else {
			adtMain.notifyDataSetChanged();
		}
	}

	/**
	 * nIndex is an album id, not a grid position. The whole JSON string is read, edited in place
	 * and written back with a synchronous commit. If the "Albums" key is missing, getJSONArray
	 * throws, the exception is printed and nothing is written.
	 */
	private void updateAlbums(int nType, long nIndex, String strNewData) {
		SharedPreferences pref = null;
		SharedPreferences.Editor edit = null;

		JSONObject jsnObj = null;
		String strGetData = "";

		pref = getSharedPreferences("imory", Context.MODE_PRIVATE);

		try {
			strGetData = pref.getString("Albums", "{}");
			jsnObj = new JSONObject(strGetData);
			JSONArray arrAlbums = jsnObj.getJSONArray("Albums");
			long nAlbumId;
			if(nType == TYPE_DELETE) {
				int nTargetIndex = -1;

				// There is no break here, so if several entries share the id, the last one is the
				// one removed.
				for(int i = 0; i < arrAlbums.length(); i++){
					JSONObject data = arrAlbums.getJSONObject(i);
					if(!data.isNull("albumId")){
						nAlbumId = data.getLong("albumId");
						if(nAlbumId == nIndex)
							nTargetIndex = i;
					}
				}
				if(nTargetIndex >= 0)
				{
					// A new array without the entry is built and stored under "Albums", replacing
					// the old one in jsnObj.
					arrAlbums = remove(nTargetIndex, arrAlbums);
					jsnObj.put("Albums", arrAlbums);
				}
			} else if(nType == TYPE_RENAME) {
				for(int i = 0; i < arrAlbums.length(); i++){
					JSONObject data = arrAlbums.getJSONObject(i);
					if(!data.isNull("albumId")){
						nAlbumId = data.getLong("albumId");
						// Rename changes only the first entry with a matching id, editing that
						// JSONObject inside jsnObj directly.
						if(nAlbumId == nIndex) {
							data.put("albumName", strNewData);
							break;
						}
					}
				}
			}

			// The JSON is written back even when no entry matched, which leaves the stored data
			// unchanged.
			edit = pref.edit();
			edit.putString("Albums", jsnObj.toString());
			edit.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * idx counts only the object entries kept by asList, so it matches a raw array index only when
     * every element is a JSONObject. An idx outside that list throws IndexOutOfBoundsException.
     */
    public static JSONArray remove(final int idx, final JSONArray from) {
        final List<JSONObject> objs = asList(from);
        objs.remove(idx);

        final JSONArray ja = new JSONArray();
        for (final JSONObject obj : objs) {
            ja.put(obj);
        }

        return ja;
    }

    /**
     * optJSONObject yields null for elements that are not objects, and those are skipped, so the
     * list can be shorter than ja.
     */
    public static List<JSONObject> asList(final JSONArray ja) {
        final int len = ja.length();
        final ArrayList<JSONObject> result = new ArrayList<JSONObject>(len);
        for (int i = 0; i < len; i++) {
            final JSONObject obj = ja.optJSONObject(i);
            if (obj != null) {
                result.add(obj);
            }
        }
        return result;
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	private void goBack() {
		finish();
	}

	//Load data.
	List<InfoAlbum> m_lstAlbums = null;
	/**
	 * One grid entry. m_bOK turns true only when both albumId and albumName read without an
	 * exception, and TaskLoadBooks keeps only those entries.
	 */
	private class InfoAlbum{
		long m_lAlbumId;
		String m_strAlbumName;
		boolean m_bOK = false;
		
		public InfoAlbum(JSONObject data)
		{
			m_bOK = false;
			try {
				m_lAlbumId = data.getLong("albumId");
				m_strAlbumName = data.getString("albumName");
				m_bOK = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
    /**
     * Cells are bound by position into m_lstAlbums. getItem returns null, so all lookups go
     * through that list.
     */
    private class MainAdapter extends BaseAdapter {

        private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public MainAdapter() {
            super();
        }

        @Override
        public int getCount() {
        	return m_lstAlbums.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Buttons and listeners are created once per inflated cell. Each listener reads its
            // position from the button's tag when clicked rather than capturing it.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_photobook, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(m_nItemViewWidth, m_nItemViewHeight));
                holder = new ViewHolder();
                holder.reFrame = (RelativeLayout)convertView.findViewById(R.id.reFrame);

                holder.reEdit = (RelativeLayout)convertView.findViewById(R.id.reEdit);
             	holder.reEdit.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// The tag holds the position as a String, so it is parsed back to an int
						// before indexing m_lstAlbums.
						int selPos = Integer.parseInt((String)v.getTag());
						long nAlbumID = m_lstAlbums.get(selPos).m_lAlbumId;
						new TaskPhotoBookLoad(nAlbumID).execute();
					}
             	});

                holder.reRename = (RelativeLayout)convertView.findViewById(R.id.reRename);
                holder.reRename.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						final int selPos = Integer.parseInt((String)v.getTag());
						final InfoAlbum selAlbum = m_lstAlbums.get(selPos);
						String strName = selAlbum.m_strAlbumName;
						AlbumRenameDlg dlg = new AlbumRenameDlg(AlbumSavingBoxActivity.this, strName);
						// onDismiss runs on every dismissal, so m_bResult decides whether to apply
						// the name. The stored JSON is updated first, then the in-memory entry,
						// then the grid.
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
						{
							@Override
							public void onDismiss(DialogInterface dialog)
							{
								AlbumRenameDlg tmpDlg = (AlbumRenameDlg)dialog;
								if(tmpDlg.m_bResult)
								{
									InfoAlbum header = m_lstAlbums.get(selPos);
									long nID = header.m_lAlbumId;
									updateAlbums(TYPE_RENAME, nID, tmpDlg.m_strNewName);
									header.m_strAlbumName = tmpDlg.m_strNewName;
									setMainAdapter();
								}
							}
						});
						dlg.show();
					}
             	});
                holder.reDelete = (RelativeLayout)convertView.findViewById(R.id.reDelete);
                holder.reDelete.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// On confirmation the order is: stored JSON, in-memory list (removed by
						// object, not index), grid refresh, then the folder deletion on a
						// background thread.
						final int selPos = Integer.parseInt((String)v.getTag());
						AlertDialog.Builder builder = new AlertDialog.Builder(AlbumSavingBoxActivity.this, AlertDialog.THEME_HOLO_LIGHT);
						builder.setMessage("포토북을 삭제하시겠습니까?")
								.setCancelable(false)
								.setPositiveButton("네", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										InfoAlbum selAlbum = m_lstAlbums.get(selPos);
										updateAlbums(TYPE_DELETE, selAlbum.m_lAlbumId, null);
										m_lstAlbums.remove(selAlbum);
										setMainAdapter();
										new TaskDeleteFolder(selAlbum.m_lAlbumId).execute();
									}
					   		})
					   		.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
					   			public void onClick(DialogInterface dialog, int id) {
					   			}
					   		});
			   			AlertDialog alert = builder.create();
			   			alert.show();
					}
	             });
                
                holder.ivAlbum = (ImageView)convertView.findViewById(R.id.ivAlbum);
                holder.tvName = (TextView)convertView.findViewById(R.id.tvName);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Recycled views must point at the position they currently show
            holder.reEdit.setTag(String.valueOf(position));
            holder.reRename.setTag(String.valueOf(position));
            holder.reDelete.setTag(String.valueOf(position));
            InfoAlbum data = m_lstAlbums.get(position);
            if(data != null)
            {
            	String strPath = String.format("%s/%s.png", GlobalConst.ALBUM_FLIP_SKIN, String.valueOf(data.m_lAlbumId));
                MyImageLoader.loadImageWithPicasso(AlbumSavingBoxActivity.this,  holder.ivAlbum, "file://" + strPath);
                holder.tvName.setText(data.m_strAlbumName);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView ivAlbum;
            TextView tvName;
            
            RelativeLayout reFrame;
            RelativeLayout reEdit;
            RelativeLayout reRename;
            RelativeLayout reDelete;
        }
    }

    /**
     * Deletes the directory ALBUM_FLIP_SKIN plus "/<albumId>" off the UI thread. Errors are only
     * printed, and nothing is reported back.
     */
    public class TaskDeleteFolder extends AsyncTask<Void, Void, Void> {

        ProgressDialog m_dlgWait;
        long albumId = 0;

        public TaskDeleteFolder(long id){
        	albumId = id;
        }
        @Override
        protected Void doInBackground(Void... params) {
            try{
            	String strDir = String.format("%s/%s",GlobalConst.ALBUM_FLIP_SKIN, String.valueOf(albumId));
            	Utils.deleteDirectory(new File(strDir));
            } catch (Exception e) {
                e.printStackTrace();  
            }
            return null;
        }
    }
    
    /**
     * Shows a non-cancelable progress dialog, parses the stored albums in doInBackground, and
     * updates the UI in onPostExecute on the main thread.
     */
    private class TaskLoadBooks extends AsyncTask<Void, Void, Void> {

        ProgressDialog m_dlgWait;
        boolean m_bIsFailed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (m_dlgWait != null) {
                m_dlgWait.dismiss();
            }
            m_dlgWait = new ProgressDialog(AlbumSavingBoxActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("포토북 로딩중입니다.\n잠시만 기다려 주세요…");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
            
            try{
            	Thread.sleep(100);
            }catch (Exception e) {
			}
            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
        	// Reusing and clearing the list keeps a single list instance across loads.
        	if(m_lstAlbums == null)
        		m_lstAlbums = new ArrayList<InfoAlbum>();
        	else
        		m_lstAlbums.clear();
        	
            SharedPreferences pref = null;
    		String strGetData = null;
    		pref = getSharedPreferences("imory", Context.MODE_PRIVATE);
            try{
        		strGetData = pref.getString("Albums", "{}");
    			JSONObject jsnObj = new JSONObject(strGetData);
    			// A missing or null "Albums" key leaves the list empty rather than failing, so the
    			// user sees the "no saved photobooks" message instead of the error message.
    			if(!jsnObj.isNull("Albums"))
    			{
        			JSONArray arrAlbums = jsnObj.getJSONArray("Albums");
        			for(int i = 0; i < arrAlbums.length(); i++){
        				JSONObject data = arrAlbums.getJSONObject(i);
        				InfoAlbum album = new InfoAlbum(data);
        				if(album.m_bOK)
        				{
        					m_lstAlbums.add(album);
        				}
        			}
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

            if (m_dlgWait  != null)
                m_dlgWait.dismiss();
            m_dlgWait = null;

            // Both the failure case and the empty case return before setMainAdapter, so the grid
            // is left unchanged.
            if (m_bIsFailed) {
                Toast.makeText(AlbumSavingBoxActivity.this, "로딩중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
                return;
            }
            if(m_lstAlbums.size() < 1){
                Toast.makeText(AlbumSavingBoxActivity.this, "저장된 포토북이 없습니다.", Toast.LENGTH_SHORT).show();
                return;
            }
            setMainAdapter();
        }
    }

    /**
     * Looks up one album by id, turns its "arrBook" entries into AlbumPageItem objects, and opens
     * the preview only if the data passes the checks in onPostExecute.
     */
    private class TaskPhotoBookLoad extends AsyncTask<Void, Void, Void> {
        ProgressDialog m_dlgWait;
        boolean m_bIsFailed = false;
        int m_nThemeIdx;
        long m_nAlbumId;
        String m_strAlbumeName;
        
		ArrayList<AlbumPageItem> arrPageList = new ArrayList<AlbumPageItem>();	//페이지별 정보

        public TaskPhotoBookLoad(long nAlbumID){
        	m_nAlbumId = nAlbumID;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (m_dlgWait != null) {
                m_dlgWait.dismiss();
            }
            m_dlgWait = new ProgressDialog(AlbumSavingBoxActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("포토북 로딩중입니다.\n잠시만 기다려 주세요…");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            SharedPreferences pref = null;
    		String strGetData = null;
    		pref = getSharedPreferences("imory", Context.MODE_PRIVATE);
            try{
        		strGetData = pref.getString("Albums", "{}");
    			JSONObject jsnObj = new JSONObject(strGetData);
    			JSONArray arrAlbums = jsnObj.getJSONArray("Albums");
    			for(int i = 0; i < arrAlbums.length(); i++){
    				JSONObject data = arrAlbums.getJSONObject(i);
    					// The first entry whose id matches is used. A missing albumName, themeIdx
    					// or arrBook, or a non-object page, throws and marks the load as failed.
    					if(!data.isNull("albumId")){
    					if(data.getLong("albumId") == m_nAlbumId)
    					{
    						m_nAlbumId = data.getLong("albumId");
    						m_strAlbumeName = data.getString("albumName");
    						m_nThemeIdx = data.getInt("themeIdx");
    						
    		                JSONArray jArrImages = (JSONArray) data.get("arrBook");
    		                for(int j = 0 ; j < jArrImages.length() ; ++j) {
    		                	JSONObject object = (JSONObject) jArrImages.get(j);
    		                	AlbumPageItem pageItem = new AlbumPageItem(object);
    		                	arrPageList.add(pageItem);
    		                }
    		                break;
    					}
                	}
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

            // Opening needs a successful parse, at least two pages, and a found name. An id with
            // no matching entry leaves m_strAlbumeName null and ends in the "invalid photobook"
            // message.
            if(!m_bIsFailed && arrPageList.size() >= 2 && m_strAlbumeName != null) {
            	try{
            		for(int i = 0; i < arrPageList.size(); i++)
            		{
						AlbumPageItem pageItem = arrPageList.get(i);
            			int nSize = pageItem.getArrImageSize();
            			for(int j = 0; j < nSize; j++)
						{
            				AlbumImageItem item = pageItem.getArrImage().get(j);
							// For a filtered image, a missing filter file first clears the filter,
							// and only then is the original file checked. An unfiltered image is
							// checked against its original path directly.
							if(item.isFilter())
							{
								//필터가 적용된 상태이면
								String strFilterPath = item.getFilterPath();
								if(!Utils.isFileExist(strFilterPath))
								{
									//필터가 저장되어 있지 않으면.
									item.deleteFilter();
									
									if(!Utils.isFileExist(item.getPath()))
									{
										//손상된 사진임
										item.delete();
									}
								}
							}
							else
							{
								if(!Utils.isFileExist(item.getPath()))
								{
									//손상된 사진임
									item.delete();
								}
							}
						}
            		}
				}catch (Exception e) {
				}
            	
                if (m_dlgWait != null)
                    m_dlgWait.dismiss();
                m_dlgWait = null;
                
                Intent intent = new Intent(AlbumSavingBoxActivity.this, AlbumPreviewActivity.class);
                // An ArrayList is not Parcelable, so this call uses the Serializable overload of
                // putExtra.
                intent.putExtra("key_param_array", arrPageList);
                intent.putExtra("key_param1", m_nThemeIdx);
                intent.putExtra("key_param2", m_strAlbumeName);
                intent.putExtra("key_param3", m_nAlbumId);
                startActivity(intent);
                // Finishing here means pressing Back in the preview does not return to this list.
                finish();
                
            } else {
                Toast.makeText(AlbumSavingBoxActivity.this, "잘못된 포토북입니다.", Toast.LENGTH_SHORT).show();
                if (m_dlgWait != null) m_dlgWait.dismiss();
                m_dlgWait = null;
            }
        }
    }

	/**
	 * Only the back button id triggers an action; clicks on any other view are ignored.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.imgBtnBack)
			goBack();
	}	
}

/*
 * Shows a grid of calendar templates, lets the user pick exactly one, and passes the pick to a
 * photo gallery screen. In onCreate the list is either copied from the GlobalStat cache, when the
 * "FRAME_UPDATE" mark says it was refreshed today, or fetched by TaskLoadTemplates. That task
 * posts to the server, caches each list image as a local file, stores the result back in
 * GlobalStat, then fills m_lstCalendarInfo and shows the grid. The adapter, the cell click handler
 * and the Next button all read m_lstCalendarInfo, and mSelectedIndex is an index into it.
 */
package com.cyrinix.lguplusprint.print.mcalendar;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.cyrinix.lguplusprint.ui.ClickEffectImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MCalendarListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Width in pixels of one grid cell, computed once in onCreate and applied to every cell in
     * getView.
     */
    int m_nItemWidth;
    ProgressDialog m_dlgWait = null;
    List<GlobalStat.CalendarInfo> m_lstCalendarInfo = null;

    AdapterTemplateGrid m_adapter = null;
    int m_nSelAction = 0;
    /**
     * Stays -1 until a cell is tapped, and the Next button refuses to continue while it is -1.
     */
    int mSelectedIndex = -1;
    int m_nFromWhere = -1;
    int m_nSizeId = -1;
    int m_nPidx = -1;
    GlobalStat globalStat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_template);
        SMLog.e("DEBUG", "MCalendarListActivity");
        m_nSelAction = getIntent().getIntExtra("key_action", 0);
        // Total spacing is one gap per column plus one, and integer division drops any remainder;
        // e.g. width 1080, spacing 10 and 3 columns give (1080 - 10*4)/3 = 346.
        m_nItemWidth = (Utils.getScreenWidth(this) - getResources().getDimensionPixelSize(R.dimen.albumgrid_item_spacing) * (getResources().getInteger(R.integer.album_grid_col_count) + 1)) / getResources().getInteger(R.integer.album_grid_col_count);
        globalStat = ((GlobalStat) this.getApplication());
        InitView();

        m_lstCalendarInfo = new ArrayList<GlobalStat.CalendarInfo>();
        // Reuse the cached calendar list if it was already updated today
        {
            if (Utils.isTodayUpdateInMainPage(this, "FRAME_UPDATE"))
                m_lstCalendarInfo.addAll(globalStat.getCalendarInfo());
        }
        // An empty list, meaning no cache from today or an empty cache, starts a foreground fetch
        // with a wait dialog; otherwise the cached entries are shown at once.
        if (m_lstCalendarInfo == null || m_lstCalendarInfo.size() == 0)
            new TaskLoadTemplates(true).execute();
        else
            showGridView();

        setGoogleAnalytics("달력 선택");
        m_nFromWhere = getIntent().getIntExtra("key_from_where", -1);
        m_nSizeId = getIntent().getIntExtra("key_size_id", -1);
        m_nPidx = getIntent().getIntExtra("key_pidx", -1);
    }

    @Override
    protected void onDestroy() {
        // The wait dialog is dismissed here as well because the activity can be destroyed while
        // the task is still running.
        if (m_dlgWait != null && m_dlgWait.isShowing()) m_dlgWait.dismiss();
        m_dlgWait = null;
        super.onDestroy();
    }

    //--------------------- [ Initailize view ] -------------------------------------
    private void InitView() {
        TextView textView = (TextView) findViewById(R.id.txtTopTitle);
        textView.setText(R.string.title_photo_print_calender);

        findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
        findViewById(R.id.imgBtnBack).setOnClickListener(this);


        textView = (TextView) findViewById(R.id.btnTopRight);
        textView.setVisibility(View.VISIBLE);
        textView.setText(R.string.btn_next);
        textView.setOnClickListener(this);
    }

    /**
     * The adapter reads m_lstCalendarInfo directly, so after the first bind a refresh only needs
     * notifyDataSetChanged.
     */
    private void showGridView() {
        if (m_adapter == null) {
            m_adapter = new AdapterTemplateGrid();
            GridView gridView = (GridView) findViewById(R.id.gridAlbums);
            gridView.setAdapter(m_adapter);
        } else
            m_adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnTopRight:
                if (mSelectedIndex == -1) {
                    Toast.makeText(this, "달력를 선택하세요", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(MCalendarListActivity.this, FolderGalleryWithUboxActivity.class);
                overridePendingTransition(0, 0);
                // The chosen template's cidx is sent under "key_size_id", and its total count
                // under "key_count".
                intent.putExtra("key_count", m_lstCalendarInfo.get(mSelectedIndex).getTotalcnt());
                intent.putExtra("limit_type", 2);
                intent.putExtra("key_size_id", m_lstCalendarInfo.get(mSelectedIndex).getCidx());
                intent.putExtra("key_from_where", GlobalConst.WHERE_MCALENDAR);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so going back from the
                // gallery skips it.
                finish();
                break;
            case R.id.imgBtnBack:
                onBackPressed();
                break;
        }
    }

    /**
     * onPreExecute builds the request on the UI thread, doInBackground does the network and file
     * work, and onPostExecute updates the list and grid on the UI thread.
     */
    private class TaskLoadTemplates extends AsyncTask<Void, Void, Void> {
        ProgressDialog m_dlgWait;
        List<NameValuePair> m_paramList;
        boolean m_bIsFailed = false;
        String m_strRep;
        boolean isForeground = true;
        GlobalStat globalStat;

        public TaskLoadTemplates(boolean isForeground) {
            this.isForeground = isForeground;
            globalStat = (GlobalStat) MCalendarListActivity.this.getApplication();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This m_dlgWait is the task's own field, which hides the activity field of the same
            // name.
            if (m_dlgWait != null) m_dlgWait.dismiss();
            if (isForeground) {
                m_dlgWait = new ProgressDialog(MCalendarListActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                m_dlgWait.setTitle("");
                m_dlgWait.setMessage("잠시만 기다려주세요..");
                m_dlgWait.setCancelable(false);
                m_dlgWait.show();
                // The same dialog is handed to the activity so that onDestroy can dismiss it.
                MCalendarListActivity.this.m_dlgWait = m_dlgWait;
            }

            m_paramList = new ArrayList<NameValuePair>();
            try {
                m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(MCalendarListActivity.this)));
                m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(MCalendarListActivity.this))));
                // A failure while adding parameters is only logged, and the request is still sent
                // with the parameters added so far.
                m_paramList.add(new BasicNameValuePair("PrivateKey", ((GlobalStat) MCalendarListActivity.this.getApplication()).getSessionKey()));
            } catch (Exception e) {
                SMLog.e("DEBUG", e);
            }
            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... aParam) {
            try {
                // Any exception in the request, the JSON parsing or the image saving sets
                // m_bIsFailed for onPostExecute.
                m_strRep = Utils.postHttpSSL_euckr(MCalendarListActivity.this, GlobalConst.URL_MCALENDAR_INFO, m_paramList);
                JSONObject jsonRepExe = new JSONObject(m_strRep);
                JSONObject jsonRep = jsonRepExe.getJSONObject("paramset");
                String sRetCode = jsonRep.getString("rt");

                // Any other "rt" value is not counted as a failure: nothing is stored, and
                // onPostExecute still runs its success path.
                if (sRetCode.equals("success")) {
                    JSONArray calendarArray = jsonRep.getJSONArray("calendarinfo");
                    // The raw JSON array is stored first so that getCalendarInfo can return it as
                    // parsed objects.
                    globalStat.setCalendarInfo(calendarArray.toString());

                    //read all the calendar info and download image
                    ArrayList<GlobalStat.CalendarInfo> arrCalendarInfo = globalStat.getCalendarInfo();
                    for (int i = 0; i < arrCalendarInfo.size(); i++) {
                        GlobalStat.CalendarInfo ci = arrCalendarInfo.get(i);
                        String imgUrl = ci.getListimg();
                        // The file name comes from the URL's hashCode, so the same URL maps to the
                        // same file and an existing file is not downloaded again.
                        String localPath = UtilsMe.getSimpleBookTemplateImgLocalPath(imgUrl.hashCode() + "");

                        File file = new File(localPath);
                        if (!file.exists()) {
                            //if not exist, download from server
                            if (!Utils.downloadImage_with_Get(imgUrl, localPath)) {
                                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image_camera);
                                Utils.saveBitmap2File(bitmap, localPath, Bitmap.CompressFormat.PNG);
                                bitmap.recycle();
                            }
                        }
                        ci.setListimg(localPath);
                    }

                    // The list is stored again with the local paths, so later cache reads get
                    // files instead of URLs.
                    globalStat.setCalendarInfo(new Gson().toJson(arrCalendarInfo));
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
            if (m_dlgWait != null) m_dlgWait.dismiss();
            m_dlgWait = null;

            // A foreground failure returns before the today mark is set, so the next open tries
            // the fetch again; a background failure continues to the code below.
            if (m_bIsFailed && isForeground) {
                Toast.makeText(MCalendarListActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                return;
            }
            try {

                // Setting this mark makes onCreate reuse the GlobalStat list for the rest of the
                // day.
                Utils.setTodayUpdateInMainPage(MCalendarListActivity.this, "FRAME_UPDATE");

                // addAll appends, and in onCreate the list is still empty when the task starts.
                m_lstCalendarInfo.addAll(globalStat.getCalendarInfo());

                if (isForeground)
                    showGridView();
            } catch (Exception e) {
                e.printStackTrace();
                if (isForeground)
                    Toast.makeText(MCalendarListActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
            }
        }
    }

    //================= [ Album Grid View ] =========================================
    private static class ViewHolder {
        public ClickEffectImageView imgAlbum;
        public TextView txtName;

        public ImageView imgSelect;
        public RelativeLayout layoutItem;
    }//class ViewHolder

    /**
     * getItem returns null, so every lookup goes through the position index into
     * m_lstCalendarInfo.
     */
    private class AdapterTemplateGrid extends BaseAdapter {

        private LayoutInflater mInflater;

        public AdapterTemplateGrid() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return m_lstCalendarInfo.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewgroup) {
            final ViewHolder holder;
            // A recycled cell reuses the ViewHolder stored in its tag; only a new cell is inflated
            // and has its views looked up.
            if (view == null) {
                view = mInflater.inflate(R.layout.item_album_template_select, null);
                holder = new ViewHolder();
                holder.imgAlbum = (ClickEffectImageView) view.findViewById(R.id.imgTemplate);
                holder.imgSelect = (ImageView) view.findViewById(R.id.imgSelect);
                holder.layoutItem = (RelativeLayout) view.findViewById(R.id.layoutItem);
                holder.txtName = (TextView) view.findViewById(R.id.txtName);
                view.setTag(holder);
            } else
                holder = (ViewHolder) view.getTag();

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.layoutItem.getLayoutParams();
            // The width is set on every bind, both for new cells and for recycled ones.
            lp.width = m_nItemWidth;
            holder.layoutItem.setLayoutParams(lp);

            final GlobalStat.CalendarInfo ti = m_lstCalendarInfo.get(position);
            holder.imgAlbum.setScaleType(ImageView.ScaleType.FIT_CENTER);

            holder.layoutItem.setBackgroundResource(R.color.transparent);
            Picasso.get().load(Uri.parse("file://" + ti.getListimg())).
                    error(R.drawable.no_image_camera).
                    into(holder.imgAlbum);
            // The check icon follows each entry's selected flag, which the click handler keeps to
            // a single entry.
            if(ti.isSelected())
                holder.imgSelect.setImageResource(R.drawable.icon_select);
            else
                holder.imgSelect.setImageBitmap(null);

            holder.txtName.setText(ti.getCalnm());

            // The listener is rebuilt on each bind so it holds this cell's current position; the
            // loop clears every other entry's flag, so exactly one entry stays selected.
            holder.imgAlbum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for(int i = 0; i < m_lstCalendarInfo.size(); i++)
                        m_lstCalendarInfo.get(i).setSelected(i == position);
                    mSelectedIndex = position;

                    // A full refresh redraws every visible cell, so the icon on the previously
                    // selected cell is cleared.
                    m_adapter.notifyDataSetChanged();
                }
            });
            return view;
        }
    }


}

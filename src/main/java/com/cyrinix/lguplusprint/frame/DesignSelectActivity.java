/*
 * Shows frame products grouped by size. On creation, a background task posts the category, app
 * version and session key to the frame-list endpoint and stores the returned product array in the
 * application-wide GlobalStat. The task then reads that array back as size groups. A one-row grid
 * lists the sizes and a second grid lists the frames of the selected size. Both adapters read the
 * activity's shared lists and m_nSelectIndex, so a size click updates the index, refills the
 * detail list and refreshes both grids. Tapping a frame opens FrameDetailActivity and closes this
 * screen.
 */
package com.cyrinix.lguplusprint.frame;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class DesignSelectActivity extends BaseActivity{

    GridView mGridSizes;
    GridView mGridSubSizes;

    AdapterSizes sizesAdapter;
    SubSizeAdapter subSizesAdapter;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    /**
     * Size groups parsed from the server response. TaskLoadSizes fills it, and it backs
     * AdapterSizes with one grid column per entry.
     */
    ArrayList<GlobalStat.FrameSizeInfo> m_lstSizeInfos = new ArrayList<>();
    /**
     * Frames of the currently selected size and the data behind SubSizeAdapter. Its contents are
     * cleared and replaced on each size change.
     */
    ArrayList<GlobalStat.FrameInfo> m_lstSubSizeInfo = new ArrayList<>();
    /**
     * Position in m_lstSizeInfos that is highlighted and whose frames fill m_lstSubSizeInfo. It
     * starts at the first size.
     */
    private int m_nSelectIndex = 0;

    // Scales the image to half the screen width, keeping its aspect ratio
    private Transformation matchWidthTransformation = new Transformation() {
        // Set by transform. For example, a 1080-pixel screen gives 540, and an 800x1200 source
        // becomes 540x810 (aspect ratio 1.5).
        int targetWidth;
        @Override public Bitmap transform(Bitmap source) {
            targetWidth = Utils.getScreenWidth(DesignSelectActivity.this)/2;
            // Height over width, so the scaled height follows from the fixed target width.
            double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
            int targetHeight = (int) (targetWidth * aspectRatio);
            Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
            if (result != source) {
                // Same bitmap is returned if sizes are the same
                source.recycle();
            }
            return result;
        }
        // Picasso caches transformed bitmaps under this key, so including the target width keeps
        // results for different screen widths apart.
        @Override public String key() {
            return "matchWidthTransformation" + String.valueOf(Utils.getScreenWidth(DesignSelectActivity.this)/2);
        }
    };

    int m_nCategory;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_selectframesize);

        SMLog.e("DEBUG", "DesignSelectActivity");
        Toast.makeText(this, "designSelectActivity", Toast.LENGTH_LONG).show();
        // Falls back to 100 when the launching intent carries no Category extra. The value is sent
        // to the server as the Category parameter.
        m_nCategory = getIntent().getIntExtra("Category", 100);

        options = new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .build();
        findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The size list loads asynchronously, and the grids are set up only later in onPostExecute
        // through initSizes, after the response arrives.
        new TaskLoadSizes(true).execute();
    }
    /**
     * Runs on the UI thread after loading. With no sizes it shows an error and closes the screen;
     * otherwise it binds both grids.
     */
    private void initSizes(){
        if(m_lstSizeInfos.size() == 0){
            Toast.makeText(this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        sizesAdapter = new AdapterSizes();
        mGridSizes = findViewById(R.id.grid_sizes);
        // One column per size puts all sizes in a single row; for example, three sizes give three
        // columns.
        mGridSizes.setNumColumns(m_lstSizeInfos.size());
        mGridSizes.setAdapter(sizesAdapter);
        subSizesAdapter = new SubSizeAdapter();
        mGridSubSizes = findViewById(R.id.grid_size_detail);
        mGridSubSizes.setAdapter(subSizesAdapter);
        // Preloads the detail list with the first size's frames to match the default
        // m_nSelectIndex of 0.
        GlobalStat.FrameSizeInfo sizeInfo = m_lstSizeInfos.get(0);
        m_lstSubSizeInfo.clear();
        m_lstSubSizeInfo.addAll(sizeInfo.getFrameinfo());
    }
    /**
     * Fetches the frame list off the UI thread. isForeground decides whether a wait dialog, error
     * toasts and grid setup happen.
     */
    private class TaskLoadSizes extends AsyncTask<Void, Void, Void> {
        String m_strRep;
        ProgressDialog m_dlgWait;
        List<NameValuePair> m_paramList;
        boolean m_bIsFailed = false;
        boolean isForeground = true;
        GlobalStat globalStat;
        public TaskLoadSizes(boolean isForeground){
            this.isForeground = isForeground;
            globalStat = (GlobalStat)getApplication();
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears any dialog still held from an earlier run before a new one is created.
            if (m_dlgWait != null)
                m_dlgWait.dismiss();
            if(isForeground) {
                m_dlgWait = new ProgressDialog(DesignSelectActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
                m_dlgWait.setTitle("");
                m_dlgWait.setMessage("잠시만 기다려주세요..");
                m_dlgWait.setCancelable(false);
                m_dlgWait.show();
            }
            m_paramList = new ArrayList<>();
            m_paramList.add(new BasicNameValuePair("Category", String.valueOf(m_nCategory)));
            // If reading the version or session key throws, the exception is logged and the
            // request goes out with only the parameters added so far.
            try {
                m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(DesignSelectActivity.this)));
                m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(DesignSelectActivity.this))));
                m_paramList.add(new BasicNameValuePair("PrivateKey", ((GlobalStat)getApplication()).getSessionKey()));
            } catch (Exception e) {
                SMLog.e("DEBUG", e);
            }
            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Network or JSON errors anywhere in this block set m_bIsFailed for onPostExecute
                // to check.
                m_strRep = Utils.postHttpSSL_euckr(DesignSelectActivity.this, GlobalConst.URL_FRAME_LIST, m_paramList);
                // The response is read as an object whose paramset holds an rt status and, on
                // success, a prdinfo array.
                JSONObject body = new JSONObject(m_strRep).getJSONObject("paramset");
                if(body.getString("rt").equals("success")){
                    JSONArray jsonArray = body.getJSONArray("prdinfo");
                    // Stored as a JSON string in the application object and read back as a parsed
                    // list through getFrameSizeList in onPostExecute. When rt is anything other
                    // than success, nothing is stored here and m_bIsFailed stays false.
                    globalStat.setFrameSizeList(jsonArray.toString());
                }
            }catch (Exception e){
                e.printStackTrace();
                m_bIsFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The dialog is dismissed before either the failure or the success path runs.
            if (m_dlgWait != null)
                m_dlgWait.dismiss();
            m_dlgWait = null;

            // A failed foreground request shows a toast and returns without building the grids.
            if (m_bIsFailed && isForeground){
                Toast.makeText(DesignSelectActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // Appends to m_lstSizeInfos, which is empty here because the task runs once from
                // onCreate. An empty result makes initSizes finish the activity.
                m_lstSizeInfos.addAll(globalStat.getFrameSizeList());
                if(isForeground) initSizes();
            }catch(Exception e){
                e.printStackTrace();
                if(isForeground) Toast.makeText(DesignSelectActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Binds one card per frame of the selected size from m_lstSubSizeInfo. The size grid changes
     * that list in place and then calls notifyDataSetChanged on this adapter.
     */
    private class SubSizeAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        public SubSizeAdapter() {
            mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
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
        public int getCount() {
            return m_lstSubSizeInfo.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // View lookups are done only for newly inflated views; recycled views reuse the holder
            // stored in their tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_accessory_sublist, null);
                holder = new ViewHolder();
                holder.imgItem = (ImageView) convertView.findViewById(R.id.imgItem);

                holder.txtTitle = convertView.findViewById(R.id.txtName);
                holder.txtPrice = convertView.findViewById(R.id.txtPrice);
                holder.txtDiscountPrice = convertView.findViewById(R.id.txtDiscountPrice);
                holder.txtReview = convertView.findViewById(R.id.txtSpec);
                holder.layoutItem = convertView.findViewById(R.id.layoutItem);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GlobalStat.FrameInfo info = m_lstSubSizeInfo.get(position);
            // The image is scaled by matchWidthTransformation to half the screen width before it
            // is set on imgItem.
            Picasso.get()
                    .load(info.getListimg())
                    .transform(matchWidthTransformation)
                    .into(holder.imgItem);
            // Groups thousands with commas, so a price string "12000" displays as 12,000.
            // Integer.valueOf throws NumberFormatException on a non-numeric price.
            DecimalFormat formatter = new DecimalFormat("#,##0");
            holder.txtTitle.setText(info.getPrdnm());
            holder.txtPrice.setText(formatter.format(Integer.valueOf(info.getPrice())));
            // The list price is struck through next to the discounted price. The flag is OR-ed
            // onto the existing paint flags so other flags are kept.
            holder.txtPrice.setPaintFlags(holder.txtPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.txtDiscountPrice.setText(formatter.format(Integer.valueOf(info.getDiscountprice())) + "원~");
            holder.txtReview.setText(String.valueOf(info.getReviewcnt()));
            // The product id and image URL are stored in the view's tags, so the click listener
            // reads the values of the item currently bound, even after the view is recycled.
            holder.layoutItem.setTag(R.string.TAG_PIDX, info.getPidx());
            holder.layoutItem.setTag(R.string.TAG_IMAGE_URL, info.getListimg());
            holder.layoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The pidx tag holds the product's int index, passed on as is.
                    int idx = (Integer)view.getTag(R.string.TAG_PIDX);
                    String imgPath = (String)view.getTag(R.string.TAG_IMAGE_URL);
                    Intent intent = new Intent(DesignSelectActivity.this, FrameDetailActivity.class);
                    intent.putExtra("key_pidx", idx);
                    // The detail screen is opened with the fixed category 300 here, independent of
                    // m_nCategory.
                    intent.putExtra("key_category", 300);
                    intent.putExtra("key_from_where", GlobalConst.WHERE_FRAME);
                    intent.putExtra("key_image_url", imgPath);
                    overridePendingTransition(0, 0);
                    startActivity(intent);
                    // Finishing right after startActivity means this screen is not kept beneath
                    // the detail screen.
                    finish();
                }
            });
            return convertView;
        }


        class ViewHolder{
            ImageView imgItem;
            private TextView txtTitle, txtDiscountPrice, txtPrice, txtReview;
            private RelativeLayout layoutItem;
        }
    }
    /**
     * Renders one tab per size group and marks the one at m_nSelectIndex with a visible check
     * image and orange text.
     */
    private class AdapterSizes extends BaseAdapter{
        private LayoutInflater mInflater;
        public AdapterSizes() {
            mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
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
        public int getCount() {
            return m_lstSizeInfos.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_frame_size, null);
                holder = new ViewHolder();
                holder.imgSelect = (ImageView) convertView.findViewById(R.id.imgSelect);
                holder.tvSize = (TextView) convertView.findViewById(R.id.tvSize);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GlobalStat.FrameSizeInfo sizeInfo = m_lstSizeInfos.get(position);
            if(m_nSelectIndex == position){
                holder.imgSelect.setVisibility(View.VISIBLE);
                holder.tvSize.setTextColor(getResources().getColor(R.color.orange_dark));
            }else{
                holder.imgSelect.setVisibility(View.GONE);
                holder.tvSize.setTextColor(getResources().getColor(R.color.black));
            }
            holder.tvSize.setText(sizeInfo.getSize());
            // A new listener is set on each bind so it captures the position of the item the view
            // now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The index is set before notifyDataSetChanged so the redraw moves the
                    // highlight, and the detail list is refilled before its adapter is notified.
                    // For example, tapping position 1 shows the frames of m_lstSizeInfos.get(1).
                    m_nSelectIndex = position;
                    GlobalStat.FrameSizeInfo sizeInfo = m_lstSizeInfos.get(position);
                    notifyDataSetChanged();
                    m_lstSubSizeInfo.clear();
                    m_lstSubSizeInfo.addAll(sizeInfo.getFrameinfo());
                    subSizesAdapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }
        private class ViewHolder{
            private ImageView imgSelect;
            private TextView tvSize;
        }
    }
}

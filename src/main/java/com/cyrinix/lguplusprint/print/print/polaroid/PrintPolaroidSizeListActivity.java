/*
 * Shows the polaroid print sizes cached in the GlobalStat application object as a list of rows.
 * Tapping a row opens the folder gallery with that row's size id and the caller's origin value,
 * then closes this screen. onCreate copies the cached sizes into arrList before initView attaches
 * the adapter, and the adapter reads its count and rows from that copy. Row views are recycled
 * through ViewHolder tags, and a tap reads the size id back from the tapped view's tag.
 */
package com.cyrinix.lguplusprint.print.print.polaroid;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.GlobalStat.PrintSizeInfo;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.contents.FolderGalleryWithUboxActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PrintPolaroidSizeListActivity extends BaseActivity {
	ListView m_lstSizes;
	/**
	 * Local copy of the cached polaroid sizes that backs the adapter, so it is filled in onCreate
	 * before initView sets the adapter.
	 */
	ArrayList<PrintSizeInfo> arrList = new ArrayList<PrintSizeInfo>();
	GlobalStat globalStat;
	SizeMenusAdapter m_adapter = null;
	/**
	 * Holds -1 only until onCreate replaces it with the intent extra or its default.
	 */
	int m_nFromWhere = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 윈도우모드에서 타이틀 바가 보이지않도록
		setContentView(R.layout._activity_list);
		SMLog.e("DEBUG", "PrintPolaroidSizeListActivity");
		
		// Falls back to WHERE_PRINT_POLARIOD_SIZE when the caller sets no key_from_where. The value is only forwarded to
		// the gallery when a size is picked.
		m_nFromWhere = getIntent().getIntExtra("key_from_where", GlobalConst.WHERE_PRINT_POLARIOD_SIZE);
		
		globalStat = (GlobalStat) getApplication();
		arrList.clear();
		arrList.addAll(globalStat.getPrintPolaroidSizeInfo());
		
		initView();
	}
	
    private void initView() {
    	((TextView) findViewById(R.id.txtPrice)).setText(R.string.title_photo_print_polaroid);
    	// The back button only finishes the activity and passes nothing back.
    	findViewById(R.id.imgBtnBack).setOnClickListener(new OnClickListener() {
    	public void onClick(View v) {
    		finish();
    	}});
    	
    	m_lstSizes = (ListView) findViewById(R.id.lst);
    	
    	showMenuList();
    }
    
    /**
     * The first call creates and attaches the adapter. Later calls only notify the list, so a
     * refreshed arrList followed by this call redraws the rows.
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
		 * item_size_list is inflated only when no recycled view is passed in, and its child views
		 * are cached in a ViewHolder stored as the view's tag. A recycled view reuses that holder,
		 * so each bind resets every field it shows.
		 */
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				view = mInflater.inflate(R.layout.item_size_list, null);
				holder = new ViewHolder();
				holder.imgMenu = (ImageView) view.findViewById(R.id.imgBg);
				holder.imgAvatar = (ImageView) view.findViewById(R.id.imgAvatar);
				holder.txtMenu = (TextView) view.findViewById(R.id.txtLabel);
				holder.txtSize = (TextView) view.findViewById(R.id.txtSize);
				holder.txtPrice = (TextView) view.findViewById(R.id.txtPrice);
				holder.txtOldPrice = (TextView) view.findViewById(R.id.txtOldPrice);
				view.setTag(holder);
			}
			else {
				holder = (ViewHolder) view.getTag();
			}
			if(position < arrList.size()) {
				final PrintSizeInfo sizeInfo = arrList.get(position);
				
				holder.imgAvatar.setImageResource(R.drawable.bg_sizeitem_2);
				// Every lowercase "x" is widened, for example "4x6" becomes "4 X 6".
				holder.txtMenu.setText(sizeInfo.m_strSizeNm.replace("x", " X "));
				holder.txtSize.setText(sizeInfo.m_strResolution);
				// The price is concatenated without grouping, so 1500 shows as "1500원~".
				holder.txtPrice.setText(sizeInfo.m_lPrice + "원~");
				// OR-ing keeps the existing paint flags and adds strike-through.
				holder.txtOldPrice.setPaintFlags(holder.txtOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				
				// The id is kept on the view itself because recycled rows are rebound to new
				// positions. The listener reads the tag at click time, not the position that was
				// bound first.
				holder.imgMenu.setTag(R.string.TAG_SIZE_ID, sizeInfo.m_nSizeId);
				holder.imgMenu.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							int nSizeId = (int)v.getTag(R.string.TAG_SIZE_ID);

							Intent intent = new Intent(PrintPolaroidSizeListActivity.this, FolderGalleryWithUboxActivity.class);
							PrintPolaroidSizeListActivity.this.overridePendingTransition(0, 0);
							intent.putExtra("key_size_id", nSizeId);
							intent.putExtra("key_from_where", m_nFromWhere);
							startActivity(intent);
							// Finishing here means going back from the gallery skips this list.
							finish();
						}});
			}
			return view;
		}
	}
	
	class ViewHolder {
		ImageView imgMenu;
		ImageView imgAvatar;
		TextView txtMenu;
		TextView txtSize;
		TextView txtPrice;
		TextView txtOldPrice;
	}
}

/*
 * Lists the square print sizes cached in the GlobalStat application object. Picking a row opens
 * the folder gallery with the chosen size id and the caller's origin code, then closes the list.
 * onCreate snapshots the cache into arrList before initView hands the list to SizeMenusAdapter,
 * which counts and renders rows from that snapshot. Rows are recycled with a ViewHolder held in
 * each view's tag, and the chosen id travels through a second tag on the row background.
 */
package com.cyrinix.lguplusprint.print.print.square;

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

public class PrintSquareSizeListActivity extends BaseActivity {
	ListView m_lstSizes;
	/**
	 * Snapshot of the cached square sizes that the adapter counts and renders, filled before the
	 * adapter exists.
	 */
	ArrayList<PrintSizeInfo> arrList = new ArrayList<PrintSizeInfo>();
	GlobalStat globalStat;
	SizeMenusAdapter m_adapter = null;
	/**
	 * The -1 is overwritten in onCreate by the extra or its default before any row can be tapped.
	 */
	int m_nFromWhere = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window feature requests after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 윈도우모드에서 타이틀 바가 보이지않도록
		setContentView(R.layout._activity_list);
		SMLog.e("DEBUG", "PrintSquareSizeListActivity");
		
		// Defaults to WHERE_PRINT_SQUARE_SIZE when no key_from_where is passed. It is only handed on to the gallery.
		m_nFromWhere = getIntent().getIntExtra("key_from_where", GlobalConst.WHERE_PRINT_SQUARE_SIZE);
		
		globalStat = (GlobalStat) getApplication();
		arrList.clear();
		arrList.addAll(globalStat.getPrintSqaureSizeInfo());
		
		initView();
	}
	
    private void initView() {
    	((TextView) findViewById(R.id.txtPrice)).setText(R.string.title_photo_print_square);
    	// Back simply finishes, with no result returned to the caller.
    	findViewById(R.id.imgBtnBack).setOnClickListener(new OnClickListener() {
    	public void onClick(View v) {
    		finish();
    	}});
    	
    	m_lstSizes = (ListView) findViewById(R.id.lst);
    	
    	showMenuList();
    }
    
    /**
     * Attaches a new adapter once. Afterwards it only calls notifyDataSetChanged, which is how a
     * refilled arrList gets redrawn.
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
		 * A layout is inflated only when the list offers no recycled view, and its children are
		 * looked up once and kept in a ViewHolder tag. Recycled rows keep their previous contents
		 * until the bind below overwrites them.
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
				
				holder.imgAvatar.setImageResource(R.drawable.bg_sizeitem_3);
				// Each lowercase "x" is padded, so "5x5" is shown as "5 X 5".
				holder.txtMenu.setText(sizeInfo.m_strSizeNm.replace("x", " X "));
				holder.txtSize.setText(sizeInfo.m_strResolution);
				// The raw number is joined with "원~", so 2000 appears as "2000원~" with no
				// separators.
				holder.txtPrice.setText(sizeInfo.m_lPrice + "원~");
				// The strike-through flag is added to the flags already set rather than replacing
				// them.
				holder.txtOldPrice.setPaintFlags(holder.txtOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				
				// Storing the id on the view lets the listener read whichever size the recycled
				// row currently shows.
				holder.imgMenu.setTag(R.string.TAG_SIZE_ID, sizeInfo.m_nSizeId);
				holder.imgMenu.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							int nSizeId = (int)v.getTag(R.string.TAG_SIZE_ID);

							Intent intent = new Intent(PrintSquareSizeListActivity.this, FolderGalleryWithUboxActivity.class);
							PrintSquareSizeListActivity.this.overridePendingTransition(0, 0);
							intent.putExtra("key_size_id", nSizeId);
							intent.putExtra("key_from_where", m_nFromWhere);
							startActivity(intent);
							// Closing the list means going back from the gallery does not return
							// here.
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

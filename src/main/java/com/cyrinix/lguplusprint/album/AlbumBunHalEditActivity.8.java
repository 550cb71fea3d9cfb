package com.cyrinix.lguplusprint.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.album.item.AlbumPageItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.ArrayList;

public class AlbumBunHalEditActivity extends BaseActivity implements
		View.OnClickListener {

	private GlobalStat.SelectPhotoBookInfo curBookInfo;

	private ArrayList<AlbumPageItem> albumPageItemList;
	
	private DisplayImageOptions options;
	protected ImageLoader imageLoader;
	
    private int m_nSubItemWidth;
    private int m_nSubItemHeight;

    private int m_nSubCoverWidth;
    private int m_nSubCoverHeight;
    
    private int m_nPaddingLeftRight_sub;
    private int m_nPaddingTop_sub;
    private int m_nPaddingBottom_sub;

    private int m_nPaddingLeftRight_sub_cover;
    private int m_nPaddingTop_sub_cover;
    private int m_nPaddingBottom_sub_cover;

    private int m_nPaddingSelect_sub;
	
	/**
	 * Thumbnail adapter; each row shows two facing pages, the first and last rows show the covers.
	 */
	private class SubAdapter extends BaseAdapter {
		private float scale = 1;
		private float scale_cover = 1;

		private int selectedId = 0;
		
		private LayoutInflater mInflater;
		
		private int width;
		private int width_cover;

		private int height;
		private int height_cover;

		public void setSelected(int id) {
			this.selectedId = id;
		}

		/**
		 * Reads curBookInfo and the m_nSub* sizes, so these must be set before the adapter is
		 * built; later changes are not picked up.
		 */
		public SubAdapter() {
			mInflater = (LayoutInflater) AlbumBunHalEditActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			scale = (float)m_nSubItemWidth / curBookInfo.getWidth();
			scale_cover = (float)m_nSubCoverWidth / curBookInfo.getWidth();
			
			// A normal row holds two pages side by side plus frame and selection padding on both
			// sides, e.g. pages 100, padding 10 and selection 4 give 2*100 + 2*10 + 2*4 = 228.
			width = m_nSubItemWidth*2 + m_nPaddingLeftRight_sub*2 + m_nPaddingSelect_sub*2;
			height = m_nSubItemHeight + m_nPaddingTop_sub + m_nPaddingBottom_sub + m_nPaddingSelect_sub*2;

			// A cover row holds a single page, so the width counts only one page.
			width_cover = m_nSubCoverWidth + m_nPaddingLeftRight_sub_cover*2 + m_nPaddingSelect_sub*2;
			height_cover = m_nSubCoverHeight + m_nPaddingTop_sub_cover + m_nPaddingBottom_sub_cover + m_nPaddingSelect_sub*2;
		}

		public int getCount() {
			// Each row pairs items 2*position and 2*position+1, so an odd trailing item is never
			// shown and a list with fewer than two items gives no rows.
			return albumPageItemList.size() / 2;
		}

		public Object getItem(int position) {
			return albumPageItemList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			SubHolder holder;
			View itemView;
			
			if(convertView == null) {
				itemView = mInflater.inflate(R.layout.item_album_bunhal_edit_sub, null);
				holder = new SubHolder();
				holder.reFrame = (RelativeLayout) itemView.findViewById(R.id.reFrame);
				holder.liImageFrame = (LinearLayout) itemView.findViewById(R.id.liImageFrame);
				// The alpha byte 00 makes this color fully transparent.
				holder.liImageFrame.setBackgroundColor(0x00c9c9c9);
				holder.reLeft = (RelativeLayout) itemView.findViewById(R.id.reLeftFrame);
				holder.reRight = (RelativeLayout) itemView.findViewById(R.id.reRightFrame);
				holder.ivLeft = (ImageView) itemView.findViewById(R.id.ivLeft);
				holder.ivRight = (ImageView) itemView.findViewById(R.id.ivRight);

				holder.ivEffect = (ImageView) itemView.findViewById(R.id.ivEffect);
				
				holder.tvLeft = (TextView) itemView.findViewById(R.id.tvLeft);
				holder.tvRight = (TextView) itemView.findViewById(R.id.tvRight);
				
				itemView.setTag(holder);
			} else {
				itemView = convertView;
				holder = (SubHolder) convertView.getTag();
			}

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.reFrame.getLayoutParams();
			// Rows are recycled, so size, padding and slot widths are set again on every call
			// instead of only when the view is inflated.
			if (position == 0 || position == getCount() - 1) {
				params.width = width_cover; 
				params.height = height_cover; 
			} else {
				params.width = width; 
				params.height = height;
			}
			
			holder.reFrame.setLayoutParams(params);

			// If there is only one row, this first-row branch wins and the single row shows only
			// the right slot.
			if (position == 0) {
				holder.reFrame.setPadding(m_nPaddingSelect_sub, m_nPaddingSelect_sub, m_nPaddingSelect_sub, m_nPaddingSelect_sub);
				holder.liImageFrame.setPadding(m_nPaddingLeftRight_sub_cover, m_nPaddingTop_sub_cover, m_nPaddingLeftRight_sub_cover, m_nPaddingBottom_sub_cover);
				
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				// Zero width hides the left slot, so the first row shows only the right page at
				// cover size.
				lParams.width = 0;
				lParams.height = m_nSubCoverHeight;
				holder.reLeft.setLayoutParams(lParams);

				lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				lParams.width = m_nSubCoverWidth;
				lParams.height = m_nSubCoverHeight;
				holder.reRight.setLayoutParams(lParams);
			} else if (position == getCount() - 1) {
				holder.reFrame.setPadding(m_nPaddingSelect_sub, m_nPaddingSelect_sub, m_nPaddingSelect_sub, m_nPaddingSelect_sub);
				holder.liImageFrame.setPadding(m_nPaddingLeftRight_sub_cover, m_nPaddingTop_sub_cover, m_nPaddingLeftRight_sub_cover, m_nPaddingBottom_sub_cover);
				
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				lParams.width = m_nSubCoverWidth;
				lParams.height = m_nSubCoverHeight;
				holder.reLeft.setLayoutParams(lParams);
				
				lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				// Zero width hides the right slot, so the last row shows only the left page at
				// cover size.
				lParams.width = 0;
				lParams.height = m_nSubCoverHeight;
				holder.reRight.setLayoutParams(lParams);
			} else {
				holder.reFrame.setPadding(m_nPaddingSelect_sub, m_nPaddingSelect_sub, m_nPaddingSelect_sub, m_nPaddingSelect_sub);
				holder.liImageFrame.setPadding(m_nPaddingLeftRight_sub, m_nPaddingTop_sub, m_nPaddingLeftRight_sub, m_nPaddingBottom_sub);
				
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				lParams.width = m_nSubItemWidth;
				lParams.height = m_nSubItemHeight;
				holder.reLeft.setLayoutParams(lParams);
				
				lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				lParams.width = m_nSubItemWidth;
				lParams.height = m_nSubItemHeight;
				holder.reRight.setLayoutParams(lParams);
			}
			
			holder.reFrame.setBackgroundColor(getResources().getColor(R.color.transparent));

			AlbumPageItem leftItem  = albumPageItemList.get(position * 2);
			AlbumPageItem rightItem = albumPageItemList.get(position * 2 + 1);
			
			// For page type 5 the left image comes from the back image path instead of the page
			// image path.
			if (leftItem.getPageType() == 5) {
				imageLoader.displayImage("file://" + leftItem.getImgBackPath(), holder.ivLeft, options, null);
			} else {
				imageLoader.displayImage("file://" + leftItem.getPageImgMPath(), holder.ivLeft, options, null);
			}
			imageLoader.displayImage("file://" + rightItem.getPageImgMPath(), holder.ivRight, options, null);
			
			if (position == 0) {
				holder.ivEffect.setBackgroundResource(R.drawable.bg_cover_shadow_small);
			} else if(position == getCount() - 1) {
				holder.ivEffect.setBackgroundResource(R.drawable.bg_cover_shadow_small);
			} else {
				holder.ivEffect.setBackgroundResource(R.drawable.bg_page_shadow);
			}

			// The label is made visible again first because a recycled view may still carry GONE
			// from a row that used it before.
			holder.tvLeft.setVisibility(View.VISIBLE);
			if(leftItem.getPageType() == 6) {
				holder.tvLeft.setVisibility(View.GONE);
			} else if(leftItem.getPageType() == 1) {
				
			} else if(leftItem.getPageType() == 8) {
				holder.tvLeft.setText("");
				holder.tvLeft.setVisibility(View.GONE);
			} else if(leftItem.getPageType() == 2) {
				
			} else if(leftItem.getPageType() == 4) {
				holder.tvLeft.setText("에필로그");
			} else if(leftItem.getPageType() == 9) {
				
			} else if(leftItem.getPageType() == 5) {
				holder.tvLeft.setText("뒷커버");
			} else if(leftItem.getPageType() == 7) {
				
			} else {
				// Left page numbers run two per row, offset so that row 2 shows "1p" and row 3
				// shows "3p".
				holder.tvLeft.setText(String.valueOf(position*2 - 3) + "p");				
			}
			
			holder.tvRight.setVisibility(View.VISIBLE);

			if(rightItem.getPageType() == 6) {
				
			} else if(rightItem.getPageType() == 1) {
				holder.tvRight.setText("커버");
			} else if(rightItem.getPageType() == 8) {
				
			} else if(rightItem.getPageType() == 2) {
			    holder.tvRight.setText("프롤로그");				
			} else if(rightItem.getPageType() == 4) {
				
			} else if(rightItem.getPageType() == 9) {
				holder.tvRight.setVisibility(View.GONE);
			} else if(rightItem.getPageType() == 5) {
				
			} else if(rightItem.getPageType() == 7) {
				holder.tvRight.setVisibility(View.GONE);
			} else {
				// Right page numbers follow the left one, so row 2 shows "2p" and row 3 shows
				// "4p".
				holder.tvRight.setText(String.valueOf(position*2 - 2) + "p");
			}
			
			return itemView;
		}
	}

	/**
	 * Caches the child views of a row in the view tag so a recycled row skips the findViewById
	 * lookups.
	 */
	class SubHolder {
		RelativeLayout reFrame;
		LinearLayout liImageFrame;
		RelativeLayout reLeft;
		RelativeLayout reRight;
		
		ImageView ivLeft;
		ImageView ivRight;

		ImageView ivEffect;
		
		TextView tvLeft;
		TextView tvRight;
	}

	class MainHolder {
		RelativeLayout reFrame;
		LinearLayout liImageFrame;
		RelativeLayout reLeft;
		RelativeLayout reRight;

		RelativeLayout reLeftImageFrame;
		RelativeLayout reRightImageFrame;
		
		ImageView ivLeftBg;
		ImageView ivRightBg;

		ImageView ivEffect;
	}
	
}

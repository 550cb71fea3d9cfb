package com.cyrinix.lguplusprint.album;

import android.content.Context;
import android.os.Handler;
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
import com.cyrinix.lguplusprint.album.item.AlbumImageItem;
import com.cyrinix.lguplusprint.album.item.AlbumPageItem;
import com.cyrinix.lguplusprint.ui.flicking.FancyCoverFlow;
import com.cyrinix.lguplusprint.ui.flicking.FancyCoverFlowAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.ArrayList;
import java.util.TimerTask;

/**
 * Editing screen that shows the album as two-page spreads: a large cover-flow view (MainAdapter)
 * and a small strip of thumbnails (SubAdapter).
 */
public class AlbumSimpleEditActivity extends BaseActivity implements View.OnClickListener {

	private int m_nMainItemWidth;
	private int m_nMainItemHeight;
	private int m_nSubItemWidth;
	private int m_nSubItemHeight;
	private int m_nMainCoverWidth;
	private int m_nMainCoverHeight;
	private int m_nSubCoverWidth;
	private int m_nSubCoverHeight;
	private int m_nPaddingLeftRight_main;
	private int m_nPaddingTop_main;
	private int m_nPaddingBottom_main;
	private int m_nPaddingLeftRight_sub;
	private int m_nPaddingTop_sub;
	private int m_nPaddingBottom_sub;
	private int m_nPaddingLeftRight_main_cover;
	private int m_nPaddingTop_main_cover;
	private int m_nPaddingBottom_main_cover;
	private int m_nPaddingLeftRight_sub_cover;
	private int m_nPaddingTop_sub_cover;
	private int m_nPaddingBottom_sub_cover;
	private int m_nPaddingSelect_sub;

	private Handler mHandler;
	
    protected ImageLoader imageLoader;
	private DisplayImageOptions options;

	private int m_nFromWhere;
	
	private GlobalStat.SelectPhotoBookInfo curBookInfo;

	/**
	 * Pages in book order, two per spread. Spread n uses indices n*2 (left) and n*2+1 (right).
	 */
	private ArrayList<AlbumPageItem> arrayBook;
	
	class timerTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer thread, so it only posts message 7 and lets mHandler do the work
			// on its own looper.
			mHandler.sendEmptyMessage(7);
		}

	}

	private class MainAdapter extends FancyCoverFlowAdapter {
		private LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		/**
		 * Full spread width: two pages plus side padding on both edges. For example, an item width
		 * of 300 and padding of 20 give 640.
		 */
		private int width = m_nMainItemWidth * 2 + m_nPaddingLeftRight_main*2;
		private int height = m_nMainItemHeight+m_nPaddingTop_main+m_nPaddingBottom_main;
		private int width_cover = m_nMainCoverWidth+m_nPaddingLeftRight_main_cover*2;
		private int height_cover = m_nMainCoverHeight+m_nPaddingTop_main_cover+m_nPaddingBottom_main_cover;
		private float scale = 1;
		private float scale_cover = 1;

		public MainAdapter() {
			// Scales book coordinates to on-screen pixels. For example, an item width of 300 over
			// a book width of 1200 gives 0.25.
			scale = (float) m_nMainItemWidth / (float) curBookInfo.getWidth();
			scale_cover = (float) m_nMainCoverWidth / (float) curBookInfo.getWidth();
		}
		
		@Override
		public int getCount() {
			// One item per spread. With an odd page count, the last page is never shown.
			return arrayBook.size()/2;
		}

		@Override
		public Object getItem(int i) {
			return arrayBook.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getCoverFlowItem(int position, View convertView, ViewGroup viewGroup) {
			View v;
			MainHolder holder;
			if (convertView == null) {
				v = mInflater.inflate(R.layout.item_album_bunhal_edit_main, null);
				// The first and last spreads hold a single cover, so they get the narrower cover
				// size instead of the two-page size.
				if(position == 0 || position==(getCount()-1))
					v.setLayoutParams(new FancyCoverFlow.LayoutParams(width_cover, height_cover));
				else
					v.setLayoutParams(new FancyCoverFlow.LayoutParams(width, height));
			
				holder = new MainHolder();
				
				holder.reFrame = (RelativeLayout) v.findViewById(R.id.reFrame);
				holder.liImageFrame = (LinearLayout) v.findViewById(R.id.liImageFrame);
				holder.reLeft = (RelativeLayout) v.findViewById(R.id.reLeftFrame);
				holder.reRight = (RelativeLayout) v.findViewById(R.id.reRightFrame);
				holder.ivEffect = (ImageView) v.findViewById(R.id.ivEffect);

				// This sizing runs only when a view is first inflated. A recycled view keeps the
				// size of the position it was built for.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.reFrame.getLayoutParams();
				if(position == 0 || position==getCount()-1){
					params.width = width_cover;
					params.height = height_cover;
				} else {
					params.width = width;
					params.height = height;
				}
				holder.reFrame.setLayoutParams(params);
				
				//프레임테마 테두리와 페이지간 간격
				if(position == 0){
					// On the first spread the left page is given width 0, so only the front cover
					// on the right takes space.
					holder.liImageFrame.setPadding(m_nPaddingLeftRight_main_cover, m_nPaddingTop_main_cover, m_nPaddingLeftRight_main_cover, m_nPaddingBottom_main_cover);
					LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					param2.width = 0;
					param2.height = m_nMainCoverHeight;
					holder.reLeft.setLayoutParams(param2);
					
					LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					param3.width = m_nMainCoverWidth;
					param3.height = m_nMainCoverHeight;
					holder.reRight.setLayoutParams(param3);
				}
				else if(position==getCount()-1){
					// On the last spread this is mirrored: the back cover sits on the left and the
					// right page is given width 0.
					holder.liImageFrame.setPadding(m_nPaddingLeftRight_main_cover, m_nPaddingTop_main_cover, m_nPaddingLeftRight_main_cover, m_nPaddingBottom_main_cover);
					LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					param2.width = m_nMainCoverWidth;
					param2.height = m_nMainCoverHeight;
					holder.reLeft.setLayoutParams(param2);
					
					LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					param3.width = 0;
					param3.height = m_nMainCoverHeight;
					holder.reRight.setLayoutParams(param3);
				}
				else{
					holder.liImageFrame.setPadding(m_nPaddingLeftRight_main, m_nPaddingTop_main, m_nPaddingLeftRight_main, m_nPaddingBottom_main);
					LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					param2.width = m_nMainItemWidth;
					param2.height = m_nMainItemHeight;
					holder.reLeft.setLayoutParams(param2);
					
					LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					param3.width = m_nMainItemWidth;
					param3.height = m_nMainItemHeight;
					holder.reRight.setLayoutParams(param3);
					
					RelativeLayout.LayoutParams param4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					param4.width = m_nMainItemWidth*2;
					param4.height = m_nMainItemHeight;
					// The effect overlay spans both pages and sits 25 pixels further in at the top
					// and bottom than the page padding.
					param4.topMargin= m_nPaddingTop_main+25;
					param4.bottomMargin= m_nPaddingBottom_main+25;
					param4.leftMargin= m_nPaddingLeftRight_main;
					param4.rightMargin= m_nPaddingLeftRight_main;
					holder.ivEffect.setLayoutParams(param4);
				}

				holder.reLeftImageFrame = (RelativeLayout) v.findViewById(R.id.reLeftImageFrame);
				holder.reRightImageFrame = (RelativeLayout) v.findViewById(R.id.reRightImageFrame);
				holder.ivLeftBg = (ImageView) v.findViewById(R.id.ivLeftBg);
				holder.ivRightBg = (ImageView) v.findViewById(R.id.ivRightBg);

				v.setTag(holder);
			} else {
				v = convertView;
				holder = (MainHolder) v.getTag();
			}
			
			// From-where code 22 clears the page backgrounds to transparent. SubAdapter also skips
			// the shadow overlays for it.
			if(m_nFromWhere == 22){
				holder.reLeft.setBackgroundResource(R.color.transparent);
				holder.reRight.setBackgroundResource(R.color.transparent);
			}

			// Both lookups assume arrayBook has at least position*2+2 entries. getCount()
			// guarantees this by halving the size.
			AlbumPageItem left = arrayBook.get(position*2);
            AlbumPageItem right = arrayBook.get(position*2+1);

            //페이지 배치
            //left
            if(left.getPageType()==9){	//엠블럼
            	//출력 안함.
            }
			else if(left.getPageType() == 5){
				imageLoader.displayImage("file://" + left.getImgBackPath(), holder.ivLeftBg, options, null);
            }
			else if(left.getPageType() == 7){
				holder.ivLeftBg.setBackgroundColor(getResources().getColor(R.color.white));
            }
			else{
	            // 배경 아닌 사진 배치
	        	for(int i=0;i<left.getPageImageList().size();i++)
	        	{
	        		AlbumImageItem image = left.getPageImageList().get(i);

	        		float s = scale;
	        		// Cover pages (type 1) are laid out at cover scale, because the cover width
	        		// differs from the inner page width.
	        		if(left.getPageType() == 1)
	        			s = scale_cover;

	        		ImageView iv = createImageView(image, s, position*2, true);
	        		// Tags are stored as strings. The position is the page index into arrayBook,
	        		// not the spread index. The have-image flag is "true" or "false".
	        		iv.setTag(R.string.TAG_POSITION, String.valueOf(position*2));
	        		iv.setTag(R.string.TAG_IMGNUM, String.valueOf(image.getImageNum()));

					if(image.haveImage())
						iv.setTag(R.string.TAG_HAVEIMAGE, Boolean.toString(true));
					else
						iv.setTag(R.string.TAG_HAVEIMAGE, Boolean.toString(false));
	        		// Each photo view forwards touches to onTouchEdit, which reads the tags set
	        		// above.
	        		iv.setOnTouchListener(onTouchEdit);

	        		if(left.getPageType() != 8)	//감사페이지는 텍스트 없음
	        			holder.reLeftImageFrame.addView(iv);
	        	}
	        	//우선 임시 이미지를 페이지 썸네일로 대체함
				imageLoader.displayImage("file://" + left.getPageImgMPath(), holder.ivLeftBg, options, null);
            }

            //right
            if(right.getPageType()==6)	//빈 페이지
            {
            	//출력 안함.
            }
            else if(right.getPageType() == 8)	//감사페이지
            {
            }
            else if(right.getPageType() == 5){
            }
            else if(right.getPageType() == 7){
            }
            else{
	            // 배경 아닌 사진 배치
	        	for(int i=0;i<right.getPageImageList().size();i++){
	        		AlbumImageItem image = right.getPageImageList().get(i);

	        		float s = scale;
	        		if(right.getPageType() == 1)
	        			s = scale_cover;

	        		ImageView iv = createImageView(image, s, position*2+1, false);
	        		iv.setTag(R.string.TAG_POSITION, String.valueOf(position*2+1));
	        		iv.setTag(R.string.TAG_IMGNUM, String.valueOf(image.getImageNum()));

					if(image.haveImage())
						iv.setTag(R.string.TAG_HAVEIMAGE, Boolean.toString(true));
					else
						iv.setTag(R.string.TAG_HAVEIMAGE, Boolean.toString(false));
	        		iv.setOnTouchListener(onTouchEdit);

	        		if(right.getPageType() != 9)	//엠블럼은 텍스트 없음
	        			holder.reRightImageFrame.addView(iv);
	        	}
	        	//우선 임시 이미지를 페이지 썸네일로 대체함
				imageLoader.displayImage("file://" + right.getPageImgMPath(), holder.ivRightBg, options, null);
            }
			
			//페이지 음영 설정
			if(position==0){
				// Single-cover spreads hide the centre-fold overlay. Inner spreads draw it across
				// both pages.
				holder.ivEffect.setVisibility(View.GONE);
			}
			else if(position==getCount()-1){
				holder.ivEffect.setVisibility(View.GONE);
			}
			else{
				holder.ivEffect.setBackgroundResource(R.drawable.bg_page_effect);
			}

			return v;
		}
		
	}

	private class SubAdapter extends BaseAdapter {
		private LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		/**
		 * The thumbnail size adds room for the selection border (m_nPaddingSelect_sub) on each
		 * side of both axes.
		 */
		private int width = m_nSubItemWidth*2 +m_nPaddingLeftRight_sub*2+m_nPaddingSelect_sub*2;
		private int height = m_nSubItemHeight+m_nPaddingTop_sub+m_nPaddingBottom_sub+m_nPaddingSelect_sub*2;
		private int width_cover = m_nSubCoverWidth+m_nPaddingLeftRight_sub_cover*2+m_nPaddingSelect_sub*2;
		private int height_cover = m_nSubCoverHeight+m_nPaddingTop_sub_cover+m_nPaddingBottom_sub_cover+m_nPaddingSelect_sub*2;
		private float scale = 1;
		private float scale_cover = 1;
		private int selectedId = 0;

		public SubAdapter() {
			// Thumbnails use the same ratio as the main view, but based on the sub item width.
			scale = (float) m_nSubItemWidth / (float) curBookInfo.getWidth();
			scale_cover = (float) m_nSubCoverWidth / (float) curBookInfo.getWidth();
		}

		public void setSelected(int id) {
			selectedId = id;
		}

		@Override
		public int getCount() {
			return arrayBook.size()/2;
		}

		@Override
		public Object getItem(int i) {
			return arrayBook.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			View v;
			SubHolder holder;
			if (convertView == null) {
				v = mInflater.inflate(R.layout.item_album_bunhal_edit_sub, null);
				holder = new SubHolder();
				
				holder.reFrame = (RelativeLayout) v.findViewById(R.id.reFrame);
				holder.liImageFrame = (LinearLayout) v.findViewById(R.id.liImageFrame);
				holder.liImageFrame.setBackgroundColor(0xc9c9c9);
				holder.reLeft = (RelativeLayout) v.findViewById(R.id.reLeftFrame);
				holder.reRight = (RelativeLayout) v.findViewById(R.id.reRightFrame);
				holder.ivLeft = (ImageView) v.findViewById(R.id.ivLeft);
				holder.ivRight = (ImageView) v.findViewById(R.id.ivRight);
				holder.ivEffect = (ImageView) v.findViewById(R.id.ivEffect);
				holder.tvLeft = (TextView) v.findViewById(R.id.tvLeft);
				holder.tvRight = (TextView) v.findViewById(R.id.tvRight);
				v.setTag(holder);
			} else {
				v = convertView;
				holder = (SubHolder) v.getTag();
			}
			
			if(m_nFromWhere == 22){
				holder.reLeft.setBackgroundResource(R.color.transparent);
				holder.reRight.setBackgroundResource(R.color.transparent);
			}
			
			// x위치 맞추고, 페이지 맞게 배치
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.reFrame.getLayoutParams();
			// Unlike the main view, the frame size is set again on every bind, and the cover size
			// is never used here.
			params.width = width;
			params.height = height;
			holder.reFrame.setLayoutParams(params);
			
            holder.reFrame.setBackgroundColor(getResources().getColor(R.color.transparent));
            AlbumPageItem left = arrayBook.get(position*2);
            AlbumPageItem right = arrayBook.get(position*2+1);
			// A back cover (type 5) is shown from its background image. Every other page is shown
			// from its page thumbnail.
			if(left.getPageType()!=5)
			{
				imageLoader.displayImage("file://" + left.getPageImgMPath(), holder.ivLeft, options, null);
			}
			else{
				imageLoader.displayImage("file://" + left.getImgBackPath(), holder.ivLeft, options, null);
			}
			imageLoader.displayImage("file://" + right.getPageImgMPath(), holder.ivRight, options, null);
			
			//페이지 음영 설정
			if(m_nFromWhere != 22){
				if(position==0){
					holder.ivEffect.setBackgroundResource(R.drawable.bg_cover_shadow_small);
				}
				else if (position==getCount()-1){
					holder.ivEffect.setBackgroundResource(R.drawable.bg_cover_shadow_small);
				}
				else{
					holder.ivEffect.setBackgroundResource(R.drawable.bg_page_shadow);
				}
			}
			
			//페이지 번호 설정
			holder.tvLeft.setVisibility(View.VISIBLE);
            // Visibility is set back to VISIBLE before this chain, because a recycled row may
            // still have GONE from an earlier page. On the left, ordinary pages show position*2-3
            // and on the right position*2-2, so spread 2 reads "1p" and "2p".
            if(left.getPageType()==6)
            {
            	holder.tvLeft.setVisibility(View.GONE);
            }
            else if(left.getPageType()==1){
            }
            else if(left.getPageType()==8){
            	holder.tvLeft.setText("");
            	holder.tvLeft.setVisibility(View.GONE);
            }
            else if(left.getPageType()==2){
            }
			else if(left.getPageType()==4){
            	holder.tvLeft.setText("에필로그");
            }
			else if(left.getPageType()==9){
			}
			else if(left.getPageType()==5){
				holder.tvLeft.setText("뒷커버");
            }
			else if(left.getPageType()==7){
            }
			else
            	holder.tvLeft.setText(String.valueOf(position*2-3)+"p");


			holder.tvRight.setVisibility(View.VISIBLE);
			// Types that fall into an empty branch keep whatever text the view already had.
			if(right.getPageType()==6)
            {
				//오른쪽이 비어있는 경우 번호는 나온다. 왼쪽이 뒷커버이거나, 오른쪽이 앞커버인경우
            }
			else if(right.getPageType()==1){
				holder.tvRight.setText("커버");
            }
			else if(right.getPageType()==8){
            }
			else if(right.getPageType()==2){
				holder.tvRight.setText("프롤로그");
            }
			else if(right.getPageType()==4){
            }
			else if(right.getPageType()==9){
				holder.tvRight.setVisibility(View.GONE);
            }
			else if(right.getPageType()==5){
            }
			else if(right.getPageType()==7){
				holder.tvRight.setVisibility(View.GONE);
            }
			else
            	holder.tvRight.setText(String.valueOf(position*2-2)+"p");
			
			return v;
		}
		
	}

	class SubHolder{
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

	View.OnTouchListener onTouchEdit;

	class MainHolder{
        RelativeLayout reFrame;
		RelativeLayout reLeft;
		RelativeLayout reLeftImageFrame;
        ImageView ivLeftBg;
        RelativeLayout reRightImageFrame;
        RelativeLayout reRight;
        ImageView ivRightBg;
        ImageView ivEffect;
        LinearLayout liImageFrame;
	}

}

package com.cyrinix.lguplusprint.album;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class AlbumBunHalEditActivity extends BaseActivity implements View.OnClickListener {
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;
    
	private int m_nPaddingTop_main;
	private int m_nPaddingBottom_main;
	private int m_nPaddingLeftRight_main;
	private int m_nPaddingTop_main_cover;
	private int m_nPaddingBottom_main_cover;
	private int m_nPaddingLeftRight_main_cover;	
	private int m_nMainItemWidth;
	private int m_nMainItemHeight;
	private int m_nMainCoverWidth;
	private int m_nMainCoverHeight;
	private ArrayList<AlbumPageItem> albumPageItemList;
	private Handler mHandler;
	
	private GlobalStat.SelectPhotoBookInfo curBookInfo = null;
	
	View.OnTouchListener onTouchEdit;

    /**
     * Each cover-flow item is one two-page spread. The size fields below are read when the adapter
     * is built, so the padding and item dimensions must be set before it is created.
     */
    private class MainAdapter extends FancyCoverFlowAdapter {
		private float scale = 1.0f;
		private float scale_cover = 1.0f;
        private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
        /**
         * A spread is two page widths plus padding on both sides; a cover spread holds only one
         * cover width.
         */
        private int width = m_nMainItemWidth*2 + m_nPaddingLeftRight_main*2;
		private int height = m_nMainItemHeight + m_nPaddingTop_main + m_nPaddingBottom_main;
		private int width_cover = m_nMainCoverWidth + m_nPaddingLeftRight_main_cover*2;
		private int height_cover = m_nMainCoverHeight + m_nPaddingTop_main_cover + m_nPaddingBottom_main_cover;
		
		/**
		 * curBookInfo must be set first. A zero book width gives an infinite or NaN scale in float
		 * math rather than an exception.
		 */
		public MainAdapter() {
			// Scale maps book units to on-screen pixels; e.g. an item width of 300 against a book
			// width of 1200 gives 0.25.
			scale = (float)(float)m_nMainItemWidth / (float)curBookInfo.getWidth();
			scale_cover = (float)m_nMainCoverWidth / (float)curBookInfo.getWidth();
        }

        @Override
        public int getCount() {
            // Integer division counts whole spreads only: 11 pages give 5 spreads and the eleventh
            // page is never shown.
            return (int)(albumPageItemList.size() / 2);
        }

        @Override
        public Object getItem(int i) {
            return albumPageItemList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {
        	View v = null;
        	MainHolder holder = null;

            if (reuseableView == null) {
            	v =  mInflater.inflate(R.layout.item_album_bunhal_edit_main, null);
            	
            	// The first and last spreads are covers and get the cover size; every other spread
            	// gets the two-page size.
            	if (i == 0 || i == getCount()-1) v.setLayoutParams(new FancyCoverFlow.LayoutParams(width_cover, height_cover));
            	else v.setLayoutParams(new FancyCoverFlow.LayoutParams(width, height));
            	
                holder = new MainHolder();
                holder.reFrame = (RelativeLayout)v.findViewById(R.id.reFrame);
                holder.liImageFrame = (LinearLayout)v.findViewById(R.id.liImageFrame);
                holder.ivEffect = (ImageView)v.findViewById(R.id.ivEffect);
                holder.reLeft = (RelativeLayout)v.findViewById(R.id.reLeftFrame);
                holder.reRight = (RelativeLayout)v.findViewById(R.id.reRightFrame);
                
                // Sizes and padding are applied only when a view is inflated, so a reused view
                // keeps the layout of the position it was first built for.
                RelativeLayout.LayoutParams layoutRe = (RelativeLayout.LayoutParams) holder.reFrame.getLayoutParams();
                if (i == 0 || i == getCount()-1) {
                	layoutRe.width = width_cover;
                	layoutRe.height = height_cover;
                } else {
                	layoutRe.width = width;
                	layoutRe.height = height;
                }
                holder.reFrame.setLayoutParams(layoutRe);

                // On the front cover the left half is zero wide, so only the right half (the
                // cover) takes space.
                if (i == 0) {
                	holder.liImageFrame.setPadding(m_nPaddingLeftRight_main_cover, m_nPaddingTop_main_cover, m_nPaddingLeftRight_main_cover, m_nPaddingBottom_main_cover);
                	
                	LinearLayout.LayoutParams lpBack = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            		lpBack.width = 0;
            		lpBack.height = m_nMainCoverHeight;
            		holder.reLeft.setLayoutParams(lpBack);
            		
            		lpBack = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            		lpBack.width = m_nMainCoverWidth;
            		lpBack.height = m_nMainCoverHeight;
            		holder.reRight.setLayoutParams(lpBack);
                } else if (i == getCount()-1) {
                	holder.liImageFrame.setPadding(m_nPaddingLeftRight_main_cover, m_nPaddingTop_main_cover, m_nPaddingLeftRight_main_cover, m_nPaddingBottom_main_cover);
                	
                	LinearLayout.LayoutParams lpBack = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            		lpBack.width = m_nMainCoverWidth;
            		lpBack.height = m_nMainCoverHeight;
            		holder.reLeft.setLayoutParams(lpBack);
            		
            		lpBack = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            		lpBack.width = 0;
            		lpBack.height = m_nMainCoverHeight;
            		holder.reRight.setLayoutParams(lpBack);
                } else {
                	holder.liImageFrame.setPadding(m_nPaddingLeftRight_main, m_nPaddingTop_main, m_nPaddingLeftRight_main, m_nPaddingBottom_main);
                	
                	LinearLayout.LayoutParams lpBack = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                	lpBack.width = m_nMainItemWidth;
            		lpBack.height = m_nMainItemHeight;
            		holder.reLeft.setLayoutParams(lpBack);
            		
            		lpBack = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                	lpBack.width = m_nMainItemWidth;
            		lpBack.height = m_nMainItemHeight;
            		holder.reRight.setLayoutParams(lpBack);
                }
                
                holder.reLeftImageFrame = (RelativeLayout)v.findViewById(R.id.reLeftImageFrame);
                holder.reRightImageFrame = (RelativeLayout)v.findViewById(R.id.reRightImageFrame);
                holder.ivLeftBg = (ImageView)v.findViewById(R.id.ivLeftBg);
                holder.ivRightBg = (ImageView)v.findViewById(R.id.ivRightBg);
                
                v.setTag(holder);
            } else {
            	v = reuseableView;
                holder = (MainHolder)v.getTag();
            }
            
            // Spread i shows pages 2i and 2i+1; e.g. spread 3 shows pages 6 and 7.
            AlbumPageItem leftPageItem = (AlbumPageItem) albumPageItemList.get(i*2);
            AlbumPageItem rightPageItem = (AlbumPageItem) albumPageItemList.get((i*2)+1);
            
            //왼쪽 페이지 설정
            if (leftPageItem.getPageType() == 6) {
            	holder.ivLeftBg.setBackgroundColor(getResources().getColor(R.color.white));
            } else if (leftPageItem.getPageType() == 8) {
            	holder.ivLeftBg.setBackgroundColor(getResources().getColor(R.color.white));
            } else if (leftPageItem.getPageType() == 9) {
            } else if (leftPageItem.getPageType() == 5) {
            	imageLoader.displayImage("file://"+leftPageItem.getImgBackPath(), holder.ivLeftBg, options, null);
            } else if (leftPageItem.getPageType() == 7) {
            	holder.ivLeftBg.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
            	for (int j=0; j<leftPageItem.getPageImageList().size(); j++) {
            		AlbumImageItem ii = (AlbumImageItem)leftPageItem.getPageImageList().get(j);
            		// Page type 1 images use the cover scale instead of the inner-page scale.
            		float s = this.scale;
            		if (leftPageItem.getPageType() == 1) {
            			s = this.scale_cover;
            		}
            		ImageView iv = createImageView(ii, s, i*2);
            		// Position, image number and presence are stored as strings on the view so the
            		// touch listener can read them from the tag.
            		iv.setTag(R.string.TAG_POSITION, String.valueOf(i*2));
            		iv.setTag(R.string.TAG_IMGNUM, String.valueOf(ii.getImageNum()));
            		if (ii.haveImage()) iv.setTag(R.string.TAG_HAVEIMAGE, Boolean.toString(true));
            		else iv.setTag(R.string.TAG_HAVEIMAGE, Boolean.toString(false));
            		iv.setOnTouchListener(onTouchEdit);
            		// Image views are added on every call, including for a reused view.
            		holder.reLeftImageFrame.addView(iv);
            	}
            	
        		// The page image is drawn into the background view behind the placed image views.
        		imageLoader.displayImage("file://"+leftPageItem.getPageImgMPath(), holder.ivLeftBg, options, null);
            }
            
            //오른쪽 페이지 설정
            if (rightPageItem.getPageType() == 6) {
            } else if (rightPageItem.getPageType() == 8) {
            } else if (rightPageItem.getPageType() == 9) {
            	holder.ivRightBg.setBackgroundColor(getResources().getColor(R.color.white));
            } else if (rightPageItem.getPageType() == 5) {
            } else if (rightPageItem.getPageType() == 7) {
            } else {
            	for (int j=0; j<rightPageItem.getPageImageList().size(); j++) {
            		AlbumImageItem ii = (AlbumImageItem)rightPageItem.getPageImageList().get(j);
            		float s = this.scale;
            		if (rightPageItem.getPageType() == 1) {
            			s = this.scale_cover;
            		}
            		ImageView iv = createImageView(ii, s, (i*2)+1);
            		iv.setTag(R.string.TAG_POSITION, String.valueOf((i*2)+1));
            		iv.setTag(R.string.TAG_IMGNUM, String.valueOf(ii.getImageNum()));
            		if (ii.haveImage()) iv.setTag(R.string.TAG_HAVEIMAGE, Boolean.toString(true));
            		else iv.setTag(R.string.TAG_HAVEIMAGE, Boolean.toString(false));
            		iv.setOnTouchListener(onTouchEdit);
            		holder.reRightImageFrame.addView(iv);
            	}
            	
        		imageLoader.displayImage("file://"+rightPageItem.getPageImgMPath(), holder.ivRightBg, options, null);
            }
            
            // Both covers use the small cover shadow; inner spreads use the page shadow.
            if (i == 0) {
            	holder.ivEffect.setBackgroundResource(R.drawable.bg_cover_shadow_small);
            } else if (i == getCount()-1) {
            	holder.ivEffect.setBackgroundResource(R.drawable.bg_cover_shadow_small);
            } else {
            	holder.ivEffect.setBackgroundResource(R.drawable.bg_page_shadow_new);
            }
            
            return v;
        }
    }
    
    class MainHolder {
    	RelativeLayout reFrame;
    	LinearLayout liImageFrame;
    	ImageView ivRightBg;
    	ImageView ivLeftBg;
    	ImageView ivEffect;
    	RelativeLayout reLeft;
    	RelativeLayout reRight;
    	RelativeLayout reLeftImageFrame;
    	RelativeLayout reRightImageFrame;
    }
    
    /**
     * TimerTask runs on a timer thread, so it only posts a message and leaves the work to the
     * handler's thread.
     */
    class timerTask extends TimerTask {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(7);
		}
	}
}

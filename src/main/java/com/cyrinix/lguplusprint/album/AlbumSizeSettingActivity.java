/*
 * Shows a design photobook product before it is made: the user picks a size and a cover from two
 * spinners, sees the price and minimum photo count for that choice, and browses sample images laid
 * out as two-page spreads in a cover-flow view. Changing either spinner runs selectCover, which
 * sizes the spreads to the screen, rebuilds the sample list and starts TaskTemplateload to swap in
 * locally cached images before the view is shown again. Pressing the make button asks for an album
 * name, then TaskMakeSimpleBook caches the product images locally, makeSimpleBookTemplate stores a
 * five-template JSON list in GlobalStat, and saveBookInfoAndGo lays out every photo slot in
 * AlbumContents before opening the gallery screen. State passes between these steps through the
 * GlobalStat application object and static AlbumContents fields.
 */
package com.cyrinix.lguplusprint.album;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.album.item.TemplateImage;
import com.cyrinix.lguplusprint.dialog.AlbumRenameDlg;
import com.cyrinix.lguplusprint.ui.flicking.FancyCoverFlow;
import com.cyrinix.lguplusprint.ui.flicking.FancyCoverFlowAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own back and make buttons through onClick; every other listener is an anonymous
 * class that reads and writes the fields below on the UI thread.
 */
public class AlbumSizeSettingActivity extends BaseActivity implements
		View.OnClickListener {

	int m_nTidx;
    GlobalStat globalStat;
    
    Spinner sizeSpinner, coverSpinner;

	/**
	 * Product data that every step reads; onCreate fills it, and TaskMakeSimpleBook later swaps
	 * its image URLs for local file paths.
	 */
	GlobalStat.SimpleBookInfo simpleBookInfo;
	private int pIdx = 0;
	
	/**
	 * Index into the cover list of the current size; reset to 0 whenever the size changes.
	 */
	private int curCover = 0;
	/**
	 * Index into simpleBookInfo's size list, matching the position in sizeSpinner.
	 */
	private int curSizeType = 0;

	/**
	 * Sample entries in display order, read two at a time by the cover-flow adapter: entry 2*p and
	 * 2*p+1 form spread p.
	 */
	private List<TemplateImage> m_lstTemplatePhoto = null;
	private TemplatePhotoAdapter adapter = null;

	/**
	 * Cover-flow view, looked up on the first showFlickingView call and null until then.
	 */
	private FancyCoverFlow m_flickingView = null;
	
    /**
     * Pixel sizes and paddings of the inner spreads and of the cover spreads; getSize writes them
     * all and the adapter reads them when it is built and on every notifyDataSetChanged.
     */
    private int m_nFlickingItemWidth;		
	private int m_nFlickingItemHeight;	
	private int m_nFlickingCoverWidth;
	private int m_nFlickingCoverHeight;
	private int m_nPaddingTop;
	private int m_nPaddingBottom;
	private int m_nPaddingLeftRight;
	private int m_nPaddingCoverTop;
	private int m_nPaddingCoverBottom;
	private int m_nPaddingCoverLeftRight;
	/**
	 * Gap between cover-flow items, a quarter of the screen width (1080 px gives 270).
	 */
	private int m_nFlickingItemSpacing;
	private int m_nMinPage;
	private int m_nMaxPage;

	private ImageButton btnPrev, btnNext;
	/**
	 * Index of the spread now selected; the prev and next buttons move it by one within 0 to
	 * getCount() - 1.
	 */
	private int mCurrentPos;

	private TextView tvCurrentPage;
	
	/**
	 * Size names in the same order as simpleBookInfo's size list, so a spinner position is also a
	 * size index.
	 */
	List<String> m_sizeList = new ArrayList<String>();
	
	private String title = "";

	/**
	 * Shared load options: a failed load shows the default picture, and results are cached both in
	 * memory and on disk.
	 */
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_size_setting);
		SMLog.e("DEBUG", "AlbumSizeSettingActivity");

		// Both keys default to 0 when the launching intent does not carry them.
		pIdx = getIntent().getIntExtra("key_pidx", 0);
		m_nTidx = getIntent().getIntExtra("key_tidx", 0);
        globalStat = (GlobalStat) getApplication();
		simpleBookInfo = globalStat.getSimpleBookInfoByPidx(pIdx);
		
		Type listType = new TypeToken<GlobalStat.SimpleBookInfo>() {}.getType();
	    // The product parsed from the JSON string held in GlobalStat replaces the one looked up by
	    // pIdx just above, so the JSON string decides what is shown.
	    simpleBookInfo = (new Gson()).fromJson(globalStat.m_strSimpleBookSelectedInfo, listType);
	    
	    // Fills the shared selection with size 0, cover 0 and an empty title, so GlobalStat holds
	    // a valid selection before any spinner event.
	    setSelectBookInfo("");
	    
		m_lstTemplatePhoto = new ArrayList<TemplateImage>();
		
		// Built before InitView, because InitView leads to the adapter that passes these options
		// to every displayImage call.
		options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.img_default_pic)
				.cacheInMemory(true).cacheOnDisc(true)
				.build();
		
		// Builds the spinners and, through setSizeInfo and selectCover, starts the first sample
		// load.
		InitView();
		
		// From Honeycomb on, tasks run on the thread pool so they do not queue behind other serial
		// tasks; older versions use plain execute.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			new TaskDeleteCachedFolder()
					.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR,
							new Void[] {
									});
		else
			new TaskDeleteCachedFolder()
					.execute(new Void[] {
							});
		
		setGoogleAnalytics("디자인 포토북 상세");
	}

	// ========= UI
	// computes the page and cover sizes of the flicking view from the free screen area
	private void getSize()
	{
		int w = Utils.getScreenWidth(this) ;
		int h = Utils.getScreenHeight(this) ;
		
		ViewGroup layoutTop = (ViewGroup) findViewById(R.id.layoutTopBar) ; 
		ViewGroup layoutBottom = (ViewGroup) findViewById(R.id.layoutBottomBar) ;
		
		// A measure spec of 0 is UNSPECIFIED, so each bar reports the height its content wants,
		// even before the first layout pass.
		layoutTop.measure(0, 0) ;
		layoutBottom.measure(0, 0) ;
		int topHeight = layoutTop.getMeasuredHeight() ;
		// The status bar height is counted with the bottom bar, so it is also taken out of the
		// free height.
		int bottomHeight = layoutBottom.getMeasuredHeight() + Utils.getStatusBarHeight(this) ;
		
		// Free height between the bars; for example a 1440 px free height loses (1440/48)*2 = 60
		// px of margin and becomes 1380.
		int availD = h - topHeight - bottomHeight ;	
		availD -= (availD / 48) * 2 ;
		
		// Half the width after a small margin; adRatio compares the free height with the size of
		// one square page.
		int temp = (w - Utils.DPFromPixel(this, 10))/2 ;		
		float adRatio = availD / (float)temp ;
		
		m_nFlickingItemSpacing = w / 4 ;
				
		// When the free height is at least one half-width, sizes come from the width; for example,
		// if the width less the 15 converted units is 916, temp is 458, side padding 21, page 437
		// x 437, and with 437/592 about 0.738 the top padding is 11 and the bottom 34.
		if (adRatio >= 1.0f){
			temp = (w - Utils.DPFromPixel(this, 10 + 5))/ 2 ;
			m_nPaddingLeftRight = (int)(temp / 458.0f * 21.0f) ;
			temp = temp - m_nPaddingLeftRight ;
			m_nFlickingItemWidth = temp ;
			temp = (int)(m_nFlickingItemWidth * 4.0f / 4.0f) ;
			m_nFlickingItemHeight = temp ;
			float adRatioA = m_nFlickingItemHeight / 592.0f ;
			m_nPaddingTop = (int)(16.0f * adRatioA) ;
			m_nPaddingBottom = (int)(47.0f * adRatioA) ;
			
			// Cover sizes start again from the same half-width: side padding is temp*22/685, the
			// cover is square with side temp minus both paddings, and its top and bottom paddings
			// scale with side/610.
			temp = (w - Utils.DPFromPixel(this, 10 + 5))/ 2 ;
			m_nPaddingCoverLeftRight = (int)(temp / 685.0f * 22.0f) ;
			temp = temp - m_nPaddingCoverLeftRight * 2 ;			
			temp = (int)(temp * 4.0f / 4.0f) ;
			m_nFlickingCoverHeight = (int)(temp * 4.0f / 4.0f) ;			
			adRatioA = m_nFlickingCoverHeight / 610.0f ;
			m_nPaddingCoverTop = (int)(8.0f * adRatioA) ;
			m_nPaddingCoverBottom = (int)(37.0f * adRatioA) ;
			m_nFlickingCoverWidth = temp ;
		}
		else if (adRatio < 1.0f){
			temp = availD ;
			adRatio = temp / 655.0f ;
			m_nPaddingTop = (int)(16.0f * adRatio) ;
			// availD keeps shrinking by each page padding, so the cover sizes below start from the
			// height the pages left over.
			availD -= (int) (16.0f * adRatio) ;
			m_nPaddingBottom = (int)(47.0f * adRatio) ;
			availD -= (int) (47.0f * adRatio) ;
			
			temp = (int)((temp - m_nPaddingTop - m_nPaddingBottom) * 4.0f / 4.0f) - m_nFlickingItemSpacing;	
			m_nPaddingLeftRight = (int)(temp * 2.0f / 917.0f * 21.0f) ;
			temp = temp - m_nPaddingLeftRight ;
			m_nFlickingItemWidth = temp;
			temp = (int)(m_nFlickingItemWidth * 4.0f / 4.0f) ;
			m_nFlickingItemHeight = temp ;		
			// Top and bottom page paddings are worked out again from the final page height,
			// replacing the first estimate.
			float adRatioA = m_nFlickingItemHeight / 592.0f ;
			m_nPaddingTop = (int)(16.0f * adRatioA) ;
			m_nPaddingBottom = (int)(47.0f * adRatioA) ;
			
			// Continuing the example, 592 left gives cover paddings 7 and 33, leaving 552; side
			// padding 552*22/685 = 17 and a square cover of 518.
			float adRatioA2 = availD / 655.0f ;
			m_nPaddingCoverTop = (int)(8.0f * adRatioA2) ;
			availD -= (int)(8.0f * adRatioA2) ;
			m_nPaddingCoverBottom = (int)(37.0f * adRatioA2) ;
			availD -= (int)(37.0f * adRatioA2) ;
			
			temp = (int)(availD * 4.0f / 4.0f) ;

			m_nPaddingCoverLeftRight = (int)(temp / 685.0f * 22.0f) ;
			temp = temp - m_nPaddingCoverLeftRight * 2 ;
			temp = (int)(temp * 4.0f / 4.0f) ;
			m_nFlickingCoverHeight = (int)(temp * 4.0f / 4.0f) ;			
			adRatioA = m_nFlickingCoverHeight / 610.0f ;
			m_nPaddingCoverTop = (int)(8.0f * adRatioA) ;
			m_nPaddingCoverBottom = (int)(37.0f * adRatioA) ;
			m_nFlickingCoverWidth = temp ;
		}
	}
	
	/**
	 * Wires the buttons and the size spinner, then fills the cover spinner; the page label is
	 * looked up last but before the first sample load has finished, because that task's result
	 * arrives on the UI thread only after onCreate returns.
	 */
	private void InitView() {
		
		TextView textTopTitle = (TextView) findViewById(R.id.txtTopTitle);
		textTopTitle.setSelected(true);
		textTopTitle.setText(getString(R.string.title_album_design_select));
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(this);
		findViewById(R.id.btnMake).setOnClickListener(this);

		coverSpinner = (Spinner) findViewById(R.id.spinnercover);
		sizeSpinner = (Spinner) findViewById(R.id.spinnersize);

		// Every size name is taken as listed, so duplicate names give duplicate spinner rows.
		for(int i=0; i<simpleBookInfo.getSizeinfo().size(); i++) {
			m_sizeList.add(simpleBookInfo.getSizeinfo().get(i).getSizenm()) ;			
		}
		
		ArrayAdapter<String> sizeAdapter = new ArrayAdapter<String>(this, R.layout.album_spinner_item, m_sizeList);
		sizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		sizeSpinner.setAdapter(sizeAdapter);
		sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The initial selection callback at position 0 matches curSizeType and does
				// nothing; only a real change rebuilds the covers.
				if (curSizeType != position) {
					curSizeType = position;
					setSizeInfo();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Loads the covers for size 0, which in turn sizes and loads the first samples.
		setSizeInfo();

		tvCurrentPage = (TextView) findViewById(R.id.tvCurrentPage);
	}
	
	/**
	 * On the first call it creates the adapter and the selection listener; on later calls, after a
	 * new size or cover, it only refreshes the adapter and replays the current selection.
	 */
	private void showFlickingView() {
		btnPrev = (ImageButton) findViewById(R.id.btn_prev);
		btnNext = (ImageButton) findViewById(R.id.btn_next);

		m_flickingView = (FancyCoverFlow) findViewById(R.id.fancyCoverFlow);	
		// Each call starts at the first spread; the refresh path below applies this 0 as the
		// selection.
		mCurrentPos = 0;
				
		// Hidden at the start because spread 0 has no previous spread; the selection listener
		// shows it again.
		btnPrev.setVisibility(View.GONE);
		btnPrev.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View view) {
				if (mCurrentPos > 0) {
					m_flickingView.setSelection(mCurrentPos - 1);
				}
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The upper bound is the last spread index; with 12 sample entries there are 6
				// spreads, so next stops at index 5.
				if (mCurrentPos < m_lstTemplatePhoto.size() / 2 - 1) {
					m_flickingView.setSelection(mCurrentPos + 1);
				}
			}
		});
		
		// The adapter is built only once, and its constructor reads the sizes getSize has just
		// set.
		if (adapter == null) {
			adapter = new TemplatePhotoAdapter();
			m_flickingView.setAdapter(adapter);
			
			m_flickingView.setSpacing(m_nFlickingItemSpacing);
			
			m_flickingView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Keeps the buttons and the "current/total" label in step with the spread
					// shown, whether it was flung or chosen by a button.
					mCurrentPos = position;					
					if (mCurrentPos == 0)
						btnPrev.setVisibility(View.GONE);
					else
						btnPrev.setVisibility(View.VISIBLE);

					// Shows a 1-based index over the spread count, for example 3/6.
					tvCurrentPage.setText(String.valueOf(mCurrentPos + 1)
							+ "/" + String.valueOf(m_lstTemplatePhoto.size() / 2));

					if (mCurrentPos == m_lstTemplatePhoto.size() / 2 - 1)
						btnNext.setVisibility(View.GONE);
					else
						btnNext.setVisibility(View.VISIBLE);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
		else {			
			// The adapter override recomputes its frame sizes before the base class refreshes the
			// views.
			adapter.notifyDataSetChanged();
			
			m_flickingView.setSelection(mCurrentPos);
			// The listener is called directly with a null view so the label and buttons update
			// even if the selection callback does not fire for an unchanged position.
			m_flickingView.getOnItemSelectedListener().onItemSelected(m_flickingView, null, mCurrentPos, mCurrentPos);
		}
	}
	
	/**
	 * Holds the looked-up children of one spread view so a recycled view skips the findViewById
	 * calls.
	 */
	class MainHolder {
		RelativeLayout reFrame;
		LinearLayout liImageFrame;
		RelativeLayout reLeft;
		RelativeLayout reRight;
		ImageView ivLeft;
		ImageView ivRight;
		ImageView ivEffect;

		ProgressBar progLoadingLeft;
		ProgressBar progLoadingRight;
	}

	/**
	 * Turns the paired sample entries into spreads: the first and last spreads are cover-sized
	 * with one page hidden, the rest show two pages side by side.
	 */
	private class TemplatePhotoAdapter extends FancyCoverFlowAdapter {
		private LayoutInflater mInflater;

		/**
		 * Outer sizes of a spread frame: two pages plus both side paddings wide, one page plus top
		 * and bottom padding high; the cover pair is built the same way from the cover sizes.
		 */
		int width, height, width_cover, height_cover;
		
		public TemplatePhotoAdapter() {
			mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			width = m_nFlickingItemWidth  * 2 + m_nPaddingLeftRight * 2;
			height = m_nFlickingItemHeight + m_nPaddingTop + m_nPaddingBottom;
			width_cover = m_nFlickingCoverWidth + m_nPaddingCoverLeftRight * 2;
			height_cover = m_nFlickingCoverHeight + m_nPaddingCoverTop + m_nPaddingCoverBottom;
		}

		@Override
		public int getCount() {
			// Two entries make one spread, so an odd trailing entry is never shown.
			return m_lstTemplatePhoto.size()/2; 
		}

		@Override
		public Object getItem(int position) {
			return m_lstTemplatePhoto.get(position);  
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Sizes are recomputed here because getSize may have changed them since the constructor
		 * ran.
		 */
		@Override
		public void notifyDataSetChanged() {
			width = m_nFlickingItemWidth  * 2 + m_nPaddingLeftRight * 2;
			height = m_nFlickingItemHeight + m_nPaddingTop + m_nPaddingBottom;
			width_cover = m_nFlickingCoverWidth + m_nPaddingCoverLeftRight * 2;
			height_cover = m_nFlickingCoverHeight + m_nPaddingCoverTop + m_nPaddingCoverBottom;
			
			super.notifyDataSetChanged();
		}

		@Override
		public View getCoverFlowItem(int position, View convertView,
				ViewGroup parent) {
			MainHolder holder;

			// A new view is inflated only when there is none to reuse; each image view keeps its
			// progress bar as a tag so the load listener can hide it.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_album_bunhal_template_flicking, null);

				holder = new MainHolder();

				holder.reFrame = (RelativeLayout) convertView
						.findViewById(R.id.reFrame);
				holder.liImageFrame = (LinearLayout) convertView
						.findViewById(R.id.liImageFrame);
				holder.reLeft = (RelativeLayout) convertView
						.findViewById(R.id.reLeft);
				holder.reRight = (RelativeLayout) convertView
						.findViewById(R.id.reRight);
				holder.ivLeft = (ImageView) convertView
						.findViewById(R.id.ivLeft);
				holder.ivRight = (ImageView) convertView
						.findViewById(R.id.ivRight);
				holder.ivEffect = (ImageView) convertView
						.findViewById(R.id.ivEffect);

				holder.progLoadingLeft = (ProgressBar) convertView
						.findViewById(R.id.progLoadingLeft);
				holder.progLoadingRight = (ProgressBar) convertView
						.findViewById(R.id.progLoadingRight);

				holder.ivLeft.setTag(holder.progLoadingLeft);
				holder.ivRight.setTag(holder.progLoadingRight);
				
				convertView.setTag(holder);
			} else {
				holder = (MainHolder) convertView.getTag();
			}
			
			// The first and last spreads are covers and get the cover frame size; every other
			// spread gets the page frame size.
			if ((position == 0) || (position == getCount() - 1))
				convertView.setLayoutParams(new FancyCoverFlow.LayoutParams(width_cover, height_cover));
			else
				convertView.setLayoutParams(new FancyCoverFlow.LayoutParams(width, height));

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.reFrame
						.getLayoutParams();
			if ((position == 0) || (position == getCount() - 1)) {
				params.width = width_cover;
				params.height = height_cover;
			}
			else {
				params.width = width;
				params.height = height;
			}

			holder.reFrame.setLayoutParams(params);
			// For the first spread the left page gets width 0, so only the right half of the pair
			// shows, as a single cover.
			if (position == 0) {
				holder.liImageFrame.setPadding(m_nPaddingCoverLeftRight, m_nPaddingCoverTop, m_nPaddingCoverLeftRight, m_nPaddingCoverBottom);
				
				LinearLayout.LayoutParams paramsLeft = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				paramsLeft.width = 0;
				paramsLeft.height = m_nFlickingCoverHeight;
				
				holder.reLeft.setLayoutParams(paramsLeft);
				
				LinearLayout.LayoutParams paramsRight = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				paramsRight.width = m_nFlickingCoverWidth;
				paramsRight.height = m_nFlickingCoverHeight;
				
				holder.reRight.setLayoutParams(paramsRight);
			}
			else if (position == getCount() - 1) {
				holder.liImageFrame.setPadding(m_nPaddingCoverLeftRight, m_nPaddingCoverTop, m_nPaddingCoverLeftRight, m_nPaddingCoverBottom);

				LinearLayout.LayoutParams paramsLeft = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				paramsLeft.width = m_nFlickingCoverWidth;
				paramsLeft.height = m_nFlickingCoverHeight;
				holder.reLeft.setLayoutParams(paramsLeft);
				
				LinearLayout.LayoutParams paramsRight = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				paramsRight.width = 0;
				paramsRight.height = m_nFlickingCoverHeight;
				holder.reRight.setLayoutParams(paramsRight);
			}
			else {
				// Inner spreads show two pages of equal size with the page paddings around them.
				holder.liImageFrame.setPadding(m_nPaddingLeftRight, m_nPaddingTop, m_nPaddingLeftRight, m_nPaddingBottom);
				
				LinearLayout.LayoutParams paramsLeft = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				paramsLeft.width = m_nFlickingItemWidth;
				paramsLeft.height = m_nFlickingItemHeight;
				holder.reLeft.setLayoutParams(paramsLeft);
				LinearLayout.LayoutParams paramsRight = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				paramsRight.width = m_nFlickingItemWidth;
				paramsRight.height = m_nFlickingItemHeight;
				holder.reRight.setLayoutParams(paramsRight);
			}

			// With an even number of inner-page entries the pairs line up as cover, prologue,
			// inner pages, epilogue and back, because each of those four types adds two entries
			// and an inner page adds one.
			TemplateImage temp = m_lstTemplatePhoto.get(position * 2);
			TemplateImage temp2 = m_lstTemplatePhoto.get(position * 2 + 1);

			String url;
			// Each entry prefers its cached local file, shown through a file URI, and falls back
			// to the remote URL while imagePath is empty.
			if (position == 0) {
				holder.progLoadingLeft.setVisibility(View.GONE);
				if (temp2.getImagePath().equalsIgnoreCase(""))
					url = temp2.getImageUrl();
				else
					url = "file://" + temp2.getImagePath();
				imageLoader.displayImage(url, holder.ivRight, options, imageLoadingListener);
			}
			else if (position == 1) {
				holder.ivLeft.setBackgroundColor(getResources().getColor(R.color.white));
				holder.progLoadingLeft.setVisibility(View.GONE);
				if (temp2.getImagePath().equalsIgnoreCase(""))
					url = temp2.getImageUrl();
				else
					url = "file://" + temp2.getImagePath();
				imageLoader.displayImage(url, holder.ivRight, options, imageLoadingListener);
			}
			else if (position == (getCount() - 2)) {
				holder.ivRight.setBackgroundColor(getResources().getColor(R.color.white));
				holder.progLoadingRight.setVisibility(View.GONE);
				if (temp.getImagePath().equalsIgnoreCase(""))
					url = temp.getImageUrl();
				else
					url = "file://" + temp.getImagePath();
				imageLoader.displayImage(url, holder.ivLeft, options, imageLoadingListener);
			}
			else if (position == (getCount() - 1)) {
				holder.progLoadingRight.setVisibility(View.GONE);
				if (temp.getImagePath().equalsIgnoreCase(""))
					url = temp.getImageUrl();
				else
					url = "file://" + temp.getImagePath();
				imageLoader.displayImage(url, holder.ivLeft, options, imageLoadingListener);
			}
			else {
				if (temp.getImagePath().equalsIgnoreCase(""))
					url = temp.getImageUrl();
				else
					url = "file://" + temp.getImagePath();
				imageLoader.displayImage(url, holder.ivLeft, options, imageLoadingListener);
				if (temp2.getImagePath().equalsIgnoreCase(""))
					url = temp2.getImageUrl();
				else
					url = "file://" + temp2.getImagePath();
				imageLoader.displayImage(url, holder.ivRight, options, imageLoadingListener);
			}
			
			// Covers get the cover shadow overlay and the inner spreads the page shadow.
			if ((position == 0) || (position == getCount() - 1))
				holder.ivEffect.setBackgroundResource(R.drawable.bg_cover_shadow);
			else
				holder.ivEffect.setBackgroundResource(R.drawable.bg_page_shadow);

			return convertView;
		}
	}
	// UI =========
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Drops the loader's memory cache when the screen goes away; any error is only logged.
			imageLoader.clearMemoryCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		System.gc();
	}

	private void goBack() {
		finish();
	}
	 
	/**
	 * Rebuilds the cover spinner for the current size and reselects cover 0; a size with no cover
	 * list returns early, leaving the old covers and samples in place.
	 */
	private void setSizeInfo() {
		ArrayList<GlobalStat.BookCoverInfo> coverinfo = simpleBookInfo.getSizeinfo().get(curSizeType).getCoverinfo();
		if(coverinfo == null) return;
		
		PhotobookCoverAdapter coverAdapter = new PhotobookCoverAdapter(this,
				R.layout.album_spinner_item, R.id.text_title, coverinfo);
		coverAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		coverSpinner.setAdapter(coverAdapter);
		// Each cover pick stores the position and runs the whole sizing, sample and price refresh.
		coverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				curCover = position;
				
				selectCover();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Set directly as well, because the new adapter may not report a selection change before
		// the first layout.
		curCover = 0;
		selectCover();
	}

	/**
	 * Groups thousands with commas, so 25000 is shown as 25,000.
	 */
	DecimalFormat commaFormatter = new DecimalFormat("#,##0");
	private void setPriceInfo() {
		// 가격 결정
		int price = simpleBookInfo.getSizeinfo().get(curSizeType)
				.getCoverinfo().get(curCover).getPrice();
		int addprice = simpleBookInfo.getSizeinfo().get(curSizeType)
				.getCoverinfo().get(curCover).getAddprice();

		TextView tvPrice = (TextView) findViewById(R.id.tv_price);
		TextView tvAddPrice = (TextView) findViewById(R.id.tv_addPrice);

		tvPrice.setText(commaFormatter.format(price)
				+ "원");
		tvAddPrice.setText(commaFormatter.format(addprice)
				+ "원");

		ArrayList<GlobalStat.BunhalPhotobookTemplate> m_arrBunhalTemplatePage = globalStat
				.getBunhalTemplatePageList();
		// The page template list is cut to an even length, for example 5 templates count as 4, so
		// templates always cycle in left/right pairs.
		int templateNum = m_arrBunhalTemplatePage.size();
		if (templateNum % 2 == 1) {
			templateNum--;
		}
		// With fewer than two page templates the method returns here and the count, size and page
		// labels keep their earlier text.
		if (templateNum < 1) {
			return;
		}

		// 최소 페이지수 계산
		int nMinPageCnt = 0; // 최소 페이지 수
		// Minimum photo count: cover slots, prologue slots if set, slots of the minimum number of
		// pages with templates reused in a cycle, then epilogue slots.
		GlobalStat.BunhalPhotobookTemplate tmpBunhalTempl = globalStat
				.getBunhalTemplateInfo("cover");
		int nInnerCnt = tmpBunhalTempl.getPagePosList().size();
		nMinPageCnt += nInnerCnt;

		if (globalStat.getDesignTemplateHaveP_Epilog()) {
			tmpBunhalTempl = globalStat.getBunhalTemplateInfo(
					"prol");
			nInnerCnt = tmpBunhalTempl.getPagePosList().size();
			nMinPageCnt += nInnerCnt;
		}

		GlobalStat.SelectPhotoBookInfo selectBnhalTemplate = globalStat
				.getBunhalSelectBookInfo();
		int nSelectMinPage = selectBnhalTemplate.getMinPage();
		int nCurTemplateNum = 0; // 현재 탬플릿 번호
		// Templates are reused in order; with 4 templates and a minimum of 6 pages the indices
		// taken are 0, 1, 2, 3, 0, 1.
		for (int nPageCount = 0; nPageCount < nSelectMinPage; nPageCount++) {
			if (nCurTemplateNum == templateNum)
				nCurTemplateNum = 0;
			GlobalStat.BunhalPhotobookTemplate bunhalPhotbookTemplate = m_arrBunhalTemplatePage
					.get(nCurTemplateNum);
			nCurTemplateNum++;

			nInnerCnt = bunhalPhotbookTemplate.getPagePosList().size();
			nMinPageCnt += nInnerCnt;
		}

		if (globalStat.getDesignTemplateHaveP_Epilog()) {
			tmpBunhalTempl = globalStat.getBunhalTemplateInfo(
					"epil");
			nInnerCnt = tmpBunhalTempl.getPagePosList().size();
			nMinPageCnt += nInnerCnt;
		}

		TextView tvMinCount = (TextView) findViewById(R.id.tv_mincount);
		tvMinCount.setText(String.valueOf(nMinPageCnt) + "장");

		TextView tvSize = (TextView) findViewById(R.id.tv_size);
		tvSize.setText(simpleBookInfo.getSizeinfo().get(curSizeType).getSizenm());

		TextView tvPage = (TextView) findViewById(R.id.tv_page);
		// Shows the page range of the selection, which setSelectBookInfo derived from the
		// product's limits.
		tvPage.setText("최소 " + String.valueOf(selectBnhalTemplate.getMinPage()) + "P~"
				+ "최대 " + String.valueOf(selectBnhalTemplate.getMaxPage()) + "P");
	}

	/**
	 * Order matters: sizes must exist before the sample list and adapter are rebuilt, and the
	 * prices are shown from the same size and cover.
	 */
	private void selectCover() {
		getSize();
		makeTemplateImageArray();
		setPriceInfo();
	}

	/**
	 * Finds the sample set whose size name matches the selected size; if none matches, the method
	 * returns and the current samples stay.
	 */
	private void makeTemplateImageArray() {
		List<GlobalStat.SMSampleImgInfo> imgList = null;
		for (int i = 0; i < simpleBookInfo.getSampleinfo().size(); i++) {
			if (simpleBookInfo.getSampleinfo().get(i).getSizenm()
					.equals(simpleBookInfo.getSizeinfo().get(curSizeType).getSizenm())) {
				imgList = simpleBookInfo.getSampleinfo().get(i).getImginfo();
				
				break;
			}
		}
		if (imgList == null)
			return;

		// Cleared only once a match is found, so a failed match keeps the old spreads.
		m_lstTemplatePhoto.clear();
		
		for (int i = 0; i < imgList.size(); i++) {
			// The cover, prologue, epilogue and back sample types each add two entries that share
			// one URL so they fill both halves of a spread; an inner-page sample adds one entry.
			if (imgList.get(i).getPtype().equals("커버")) {
				TemplateImage temp = new TemplateImage();
				temp.setType(6);
				temp.setImageUrl(imgList.get(i).getImgurl());
				
				m_lstTemplatePhoto.add(temp);
				
				temp = new TemplateImage();
				temp.setType(1);
				temp.setImageUrl(imgList.get(i).getImgurl());
				
				m_lstTemplatePhoto.add(temp);
			}
			else if (imgList.get(i).getPtype().equals("프롤로그")) {
				TemplateImage temp = new TemplateImage();
				temp.setType(8);
				temp.setImageUrl(imgList.get(i).getImgurl());
				
				m_lstTemplatePhoto.add(temp);
				
				temp = new TemplateImage();
				temp.setType(2);
				temp.setImageUrl(imgList.get(i).getImgurl());
				
				m_lstTemplatePhoto.add(temp);
			}
			else if (imgList.get(i).getPtype().equals("내지")) {
				TemplateImage temp = new TemplateImage();
				temp.setType(3);
				temp.setImageUrl(imgList.get(i).getImgurl());
				
				m_lstTemplatePhoto.add(temp);
			}
			else if (imgList.get(i).getPtype().equals("에필로그")) {
				TemplateImage temp = new TemplateImage();
				temp.setType(4);
				temp.setImageUrl(imgList.get(i).getImgurl());
				
				m_lstTemplatePhoto.add(temp);
				
				temp = new TemplateImage();
				temp.setType(9);
				temp.setImageUrl(imgList.get(i).getImgurl());
				
				m_lstTemplatePhoto.add(temp);
			}
			else if (imgList.get(i).getPtype().equals("뒷면")) {
				TemplateImage temp = new TemplateImage();
				temp.setType(5);
				temp.setImageUrl(imgList.get(i).getImgurl());
				
				m_lstTemplatePhoto.add(temp);
				
				temp = new TemplateImage();
				temp.setType(7);
				temp.setImageUrl(imgList.get(i).getImgurl());
				
				m_lstTemplatePhoto.add(temp);
			}
		}
		// Resolves the new entries against the local image cache off the UI thread, then shows the
		// spreads.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			new TaskTemplateload()
					.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR,
							new Void[] {
									});
		else
			new TaskTemplateload()
					.execute(new Void[] {
							});
	}

	// save contents
	private void makeSimpleBookTemplate(String title) {
		// Builds the template list in the order cover, prologue, two inner pages and epilogue,
		// with one photo slot each, and stores it in GlobalStat as JSON before the slot layout is
		// made.
		try {
			JSONArray arrTemplate = new JSONArray();
			// Set first so that saveBookInfoAndGo and setPriceInfo include the prologue and
			// epilogue templates.
			globalStat.setDesignTemplateHaveP_Epilog(true);
			String str = "{\"imgnum\":1}";
			JSONObject itemObj = new JSONObject(str);
			// Only the cover's photo rectangle comes from the product; the other rectangles are
			// fixed numbers in the strings below.
			itemObj.put("sx", simpleBookInfo.getStartx());
			itemObj.put("sy", simpleBookInfo.getStarty());
			itemObj.put("ex", simpleBookInfo.getEndx());
			itemObj.put("ey", simpleBookInfo.getEndy());
			
			JSONArray py = new JSONArray();
			py.put(itemObj);
			String str1 = "{\"type\":\"cover\", \"code\":\"cover_000000003\", \"imgcnt\":1}";
			JSONObject item = new JSONObject(str1);
			item.put("img", simpleBookInfo.getPrdimg1());
			item.put("imgback", simpleBookInfo.getPrdimg4());
			item.put("imgPath", simpleBookInfo.getPrdimg1());
			item.put("imgBackPath", simpleBookInfo.getPrdimg4());
			item.put("posinfo", py);
			arrTemplate.put(item);
			
			JSONObject itemObj1 = new JSONObject("{\"imgnum\": 1, \"sx\": 56,\"sy\": 53, \"ex\" : 294, \"ey\": 246}");
			JSONArray py1 = new JSONArray();
			py1.put(itemObj1);
			JSONObject item1 = new JSONObject("{\"type\":\"prol\", \"code\":\"prol_000000005\", \"imgcnt\":1}");
			item1.put("img", simpleBookInfo.getPrologue());
			item1.put("imgback", simpleBookInfo.getPrdimg2());
			item1.put("imgPath", simpleBookInfo.getPrologue());
			item1.put("imgBackPath", simpleBookInfo.getPrdimg3());
			item1.put("posinfo", py1);
			arrTemplate.put(item1);
			
			JSONObject itemObj2 = new JSONObject("{\"imgnum\": 1, \"sx\": 40,\"sy\": 40, \"ex\" : 328, \"ey\": 308}");
			JSONArray py2 = new JSONArray();
			py2.put(itemObj2);
			JSONObject item2 = new JSONObject("{\"type\":\"page\", \"code\":\"page_000000005\", \"imgcnt\":1}");
			item2.put("img", simpleBookInfo.getPrdimg2());
			item2.put("imgback", "");
			item2.put("imgPath", simpleBookInfo.getPrdimg2());
			item2.put("imgBackPath", "");
			item2.put("posinfo", py2);
			arrTemplate.put(item2);
			
			JSONObject itemObj3 = new JSONObject("{\"imgnum\": 1, \"sx\": 20,\"sy\": 40, \"ex\" : 308, \"ey\": 308}");
			JSONArray py3 = new JSONArray();
			py3.put(itemObj3);
			JSONObject item3 = new JSONObject("{\"type\":\"page\", \"code\":\"page_000000005\", \"imgcnt\":1}");
			item3.put("img", simpleBookInfo.getPrdimg3());
			item3.put("imgback", "");
			item3.put("imgPath", simpleBookInfo.getPrdimg3());
			item3.put("imgBackPath", "");
			item3.put("posinfo", py3);
			arrTemplate.put(item3);
			
			JSONObject itemObj4 = new JSONObject("{\"imgnum\": 1, \"sx\": 49,\"sy\": 31, \"ex\" : 297, \"ey\": 227}");
			JSONArray py4 = new JSONArray();
			py4.put(itemObj4);
			JSONObject item4 = new JSONObject("{\"type\":\"epil\", \"code\":\"epil_000000005\", \"imgcnt\":1}");
			item4.put("img", simpleBookInfo.getEpilogue());
			item4.put("imgback", simpleBookInfo.getPrdimg2());
			item4.put("imgPath", simpleBookInfo.getEpilogue());
			item4.put("imgBackPath", simpleBookInfo.getPrdimg3());
			item4.put("posinfo", py4);
			arrTemplate.put(item4);
			
			// GlobalStat keeps the string form; the page and template lookups used later read from
			// it.
			globalStat.setBunHalTemplateListInfo(arrTemplate.toString());

			JSONObject itemTemp;
			int pageCount = 0;
			try {
				// Counts entries typed "page"; the list above gives 2.
				for (int i = 0; i < arrTemplate.length(); i++) {
					itemTemp = arrTemplate.getJSONObject(i);

					String strType = itemTemp.getString("type");
					if (strType.equals("page")) {
						pageCount++;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			globalStat.setBunhalTemplatePageCount(pageCount);
			// Runs only if nothing above threw; any failure shows the request error toast instead.
			saveBookInfoAndGo(title);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.msg_err_request,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Refreshes the shared selection with the new title, then lays out every photo slot in
	 * AlbumContents.arrBunHalFiles, cover first, and records the image limits before opening the
	 * gallery.
	 */
	private void saveBookInfoAndGo(String strTitle) {
		// 디자인 포토북
		// 검색한 순서대로 탬플릿을 조합한다.
		if (setSelectBookInfo(strTitle)) {
			// Slot positions add up margins and a fixed item width in pixels; for example with a
			// margin of 6 and a width of 130, a lone slot adds 166, a first or last slot 151 and a
			// middle slot 136.
			int nMargin = Utils.convertDipToPixels(this, 3.0f);
			int nItemWidth = Utils.convertDipToPixels(this, 65.0f);

			// The static slot list is emptied first so the new layout does not append to an
			// earlier one.
			AlbumContents.arrBunHalFiles.clear();

			ArrayList<GlobalStat.BunhalPhotobookTemplate> m_arrBunhalTemplatePage = globalStat
					.getBunhalTemplatePageList();
			// Same even rounding and check as in setPriceInfo, so both agree on the cycle length;
			// here a bad list stops with a toast.
			int templateNum = m_arrBunhalTemplatePage.size();
			if (templateNum % 2 == 1) {
				templateNum--;
			}
			if (templateNum < 1) {
				Toast.makeText(this, "잘못된 템플릿입니다.",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// nPos is the running horizontal position carried across all groups; nImageNum numbers
			// every slot once, in order.
			int nPos = 0;
			int nImageNum = 0;

			// cover
			GlobalStat.BunhalPhotobookTemplate coverTempl = globalStat.getBunhalTemplateInfo("cover");
			int nCoverCnt = coverTempl.getPagePosList().size();
			for (int i = 0; i < nCoverCnt; i++) {
				AlbumContents.BookPageImageInfo info = new AlbumContents.BookPageImageInfo();
				info.setHaveImage(false);
				info.setPageType(1);
				info.setPageNum(1000);
				// A group with one slot gets type 0; otherwise the first gets 1, the last 3 and
				// the rest 2, and each type adds its own spacing to nPos.
				if (nCoverCnt == 1) {
					info.setPosType(0);
					nPos += nMargin * 2 * 2 + nMargin * 2 + nItemWidth;
				}
				else if (i == 0) {
					info.setPosType(1);
					nPos += nMargin * 2 + nMargin + nMargin / 2 + nItemWidth;
				}
				else if (i == nCoverCnt - 1) {
					info.setPosType(3);
					nPos += nMargin * 2 + nMargin / 2 + nMargin + nItemWidth;
				}
				else {
					info.setPosType(2);
					nPos += nMargin / 2 + nMargin / 2 + nItemWidth;
				}
				info.setImageUniqueNum(nImageNum);
				info.setNumInPage(i);
				info.setPosInfo(coverTempl.getPagePosList().get(i));
				info.m_nPos = nPos;
				AlbumContents.arrBunHalFiles.add(info);
				nImageNum++;
			}

			// prologue
			if (globalStat.getDesignTemplateHaveP_Epilog()) {
				// Prologue slots follow the cover, with the same position types and spacing rules.
				GlobalStat.BunhalPhotobookTemplate prolTempl = globalStat.getBunhalTemplateInfo("prol");
				int nProlCnt = prolTempl.getPagePosList().size();
				for (int i = 0; i < nProlCnt; i++) {
					AlbumContents.BookPageImageInfo info = new AlbumContents.BookPageImageInfo();
					info.setHaveImage(false);
					info.setPageType(2);
					info.setPageNum(1100);
					if (nProlCnt == 1) {
						info.setPosType(0);
						nPos += nMargin * 2 * 2 + nMargin * 2 + nItemWidth;
					}
					else if (i == 0) {
						info.setPosType(1);
						nPos += nMargin * 2 + nMargin + nMargin / 2 + nItemWidth;
					}
					else if (i == nProlCnt - 1) {
						info.setPosType(3);
						nPos += nMargin * 2 + nMargin / 2 + nMargin + nItemWidth;
					}
					else {
						info.setPosType(2);
						nPos += nMargin / 2 + nMargin / 2 + nItemWidth;
					}
					info.setImageUniqueNum(nImageNum);
					info.setNumInPage(i);
					info.setPosInfo(prolTempl.getPagePosList().get(i));
					info.m_nPos = nPos;
					AlbumContents.arrBunHalFiles.add(info);
					nImageNum++;
				}
			}

			// inner pages, cycling through the page templates
			GlobalStat.SelectPhotoBookInfo selectBnhalTemplate = globalStat.getBunhalSelectBookInfo();
			// Inner pages cycle through the even-length template list; because the length is even,
			// an even index always starts a spread and an odd index always ends one.
			int nCurTemplateNum = 0;
			for (int nPageCount = 0; nPageCount < selectBnhalTemplate.getMinPage(); nPageCount++) {
				if (nCurTemplateNum == templateNum)
					nCurTemplateNum = 0;
				GlobalStat.BunhalPhotobookTemplate pageTempl = m_arrBunhalTemplatePage.get(nCurTemplateNum);
				int nInnerCnt = pageTempl.getPagePosList().size();
				for (int j = 0; j < nInnerCnt; j++) {
					int nPosType;
					// On an even template the first slot opens the spread (type 1); on an odd
					// template the last slot closes it (type 3); all other slots are type 2.
					if (nCurTemplateNum % 2 == 0) {
						if (j == 0)
							nPosType = 1;
						else
							nPosType = 2;
					}
					else if (j == nInnerCnt - 1) {
						nPosType = 3;
					}
					else {
						nPosType = 2;
					}

					AlbumContents.BookPageImageInfo info = new AlbumContents.BookPageImageInfo();
					info.setHaveImage(false);
					info.setPageType(3);
					// Inner slots carry their page count and template index, which the cover,
					// prologue and epilogue slots do not set.
					info.setPageNum(nPageCount);
					info.setPosType(nPosType);
					info.setImageUniqueNum(nImageNum);
					info.setNumInPage(j);
					info.setTemplateNum(nCurTemplateNum);
					info.setPosInfo(pageTempl.getPagePosList().get(j));
					if (nPosType == 1) {
						nPos += nMargin * 2 + nMargin + nMargin / 2 + nItemWidth;
						info.m_nPos = nPos;
					}
					else if (nPosType == 3) {
						nPos += nMargin * 2 + nMargin / 2 + nMargin + nItemWidth;
						info.m_nPos = nPos;
					}
					else if (nPosType == 2) {
						nPos += nMargin / 2 + nMargin / 2 + nItemWidth;
						info.m_nPos = nPos;
					}
					AlbumContents.arrBunHalFiles.add(info);
					nImageNum++;
				}
				// Advances once per page, not per slot, so every slot of a page shares one
				// template.
				nCurTemplateNum++;
			}

			// epilogue
			if (globalStat.getDesignTemplateHaveP_Epilog()) {
				// Epilogue slots close the layout, with the same position types as the other
				// groups.
				GlobalStat.BunhalPhotobookTemplate epilTempl = globalStat.getBunhalTemplateInfo("epil");
				int nEpilCnt = epilTempl.getPagePosList().size();
				for (int i = 0; i < nEpilCnt; i++) {
					AlbumContents.BookPageImageInfo info = new AlbumContents.BookPageImageInfo();
					info.setHaveImage(false);
					info.setPageType(4);
					info.setPageNum(1200);
					if (nEpilCnt == 1) {
						info.setPosType(0);
						nPos += nMargin * 2 * 2 + nMargin * 2 + nItemWidth;
					}
					else if (i == 0) {
						info.setPosType(1);
						nPos += nMargin * 2 + nMargin + nMargin / 2 + nItemWidth;
					}
					else if (i != nEpilCnt - 1) {
						info.setPosType(2);
						nPos += nMargin / 2 + nMargin / 2 + nItemWidth;
					}
					else {
						info.setPosType(3);
						nPos += nMargin * 2 + nMargin / 2 + nMargin + nItemWidth;
					}
					info.setImageUniqueNum(nImageNum);
					info.setNumInPage(i);
					info.setPosInfo(epilTempl.getPagePosList().get(i));
					info.m_nPos = nPos;
					AlbumContents.arrBunHalFiles.add(info);
					nImageNum++;
				}
			}

			// the images of the pages that may still be added
			int nAddPage = selectBnhalTemplate.getMaxPage() - selectBnhalTemplate.getMinPage();
			// Max count starts from the slots already laid out and adds slots for each optional
			// page, starting again at template 0; with max 20 and min 6 pages, 14 more pages are
			// counted.
			int nMaxImageCnt = nImageNum;
			for (int i = 0; i < nAddPage; i++) {
				nMaxImageCnt += m_arrBunhalTemplatePage.get(i % templateNum).getPagePosList().size();
			}

			AlbumContents.m_nMaxImageCount_bunhal = nMaxImageCnt;
			AlbumContents.m_nMinImageCount_bunhal = nImageNum;
			AlbumContents.m_nMinPages_bunhal = selectBnhalTemplate.getMinPage();
			AlbumContents.m_nAddPages_bunhal = 0;
			// The remaining photo count starts at the maximum, and no optional pages are added
			// yet.
			AlbumContents.m_nRemainPhotoCnt = AlbumContents.m_nMaxImageCount_bunhal;

			// Opens the gallery with the new album's id, name, code and minimum page count, then
			// closes this screen.
			Intent intent = new Intent(this, AlbumGalleryActivity.class);
			intent.putExtra("key_which_type", 200);
			intent.putExtra("key_from_where", GlobalConst.WHERE_SIMPLE_BOOK);
			intent.putExtra("ALBUM_ID", selectBnhalTemplate.getAlbumId());
			intent.putExtra("ALBUM_NAME", strTitle);
			intent.putExtra("ALBUM_CODE", selectBnhalTemplate.getCode());
			intent.putExtra("key_design_min_page", selectBnhalTemplate.getMinPage());
			overridePendingTransition(0, 0);
			startActivity(intent);
			finish();
		} else {
			Toast.makeText(this, "잘못된 포토북입니다.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Writes the chosen size, cover, prices and page limits into GlobalStat's shared selection
	 * object and returns what GlobalStat reports on storing it; any exception, such as a size or
	 * cover index out of range, gives a toast and false.
	 */
	private boolean setSelectBookInfo(String strTitle) {
		// set book info
		boolean bRet = false;
		GlobalStat.SelectPhotoBookInfo photoBookInfo = globalStat.selectPhotoInfo;
		try {
			photoBookInfo.setSize(simpleBookInfo.getSizeinfo().get(curSizeType).getSizenm());
			photoBookInfo.setPrice(simpleBookInfo.getSizeinfo().get(curSizeType).getCoverinfo().get(curCover).getPrice());
			photoBookInfo.setAddPrice(simpleBookInfo.getSizeinfo().get(curSizeType).getCoverinfo().get(curCover).getAddprice());
			photoBookInfo.setCode("A" + simpleBookInfo.getSizeinfo().get(curSizeType).getSizenm());
			photoBookInfo.setCover(simpleBookInfo.getSizeinfo().get(curSizeType).getCoverinfo().get(curCover).getCovernm());
			photoBookInfo.setAlbumName(strTitle);
			// Casting the millisecond clock to int keeps only its low 32 bits, so the id may be
			// negative.
			photoBookInfo.setAlbumId((int) System.currentTimeMillis());
			photoBookInfo.setWidth(348);
			photoBookInfo.setHeight(348);	
			// The minimum is the product's minimum less 2, rounded down to even: 23 gives 21 and
			// then 20, 22 gives 20.
			photoBookInfo.setMinPage(simpleBookInfo.getMinpage() - 2);
			if (photoBookInfo.getMinPage() % 2 == 1)
				photoBookInfo.setMinPage(photoBookInfo.getMinPage() - 1);
			// The maximum is the product's maximum less 1, with no even rounding.
			photoBookInfo.setMaxPage(simpleBookInfo.getMaxpage() - 1);
			photoBookInfo.setAddPage(0);

			photoBookInfo.setPidx(simpleBookInfo.getPidx());

			photoBookInfo.setGlossary(true);
			photoBookInfo.setCategory(0);
			bRet = globalStat.setBunhalSelectBookInfo(photoBookInfo);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
		}
		return bRet;
	}

	@Override
	public void onBackPressed(){
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBtnBack:
			onBackPressed();
			break;
		case R.id.btnMake:
	     	// The dialog is final so the dismiss listener can read the entered name from it.
	     	final AlbumRenameDlg dlg = new AlbumRenameDlg(this, null);
			 
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Only a confirmed dialog starts the build; a dismissed or cancelled one does
					// nothing.
					if (((AlbumRenameDlg) dialog).m_bResult) {
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
							new TaskMakeSimpleBook(dlg.m_strNewName)
									.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR,
											new Void[] {});
						} else {
							new TaskMakeSimpleBook(dlg.m_strNewName)
									.execute(new Void[] {});
						}
					}
				}
			});

			dlg.show();
			break;
		}
	}
	
	/**
	 * Shared by every displayImage call in the adapter; it caches downloaded remote images on disk
	 * and hides each image's progress bar when loading finishes.
	 */
	ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}


		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			
			// Only remote URIs are saved; a file URI already comes from the local cache.
			if (imageUri.startsWith("http://") || imageUri.startsWith("https://")) {
				// The cache file name is the URI's hashCode, the same key TaskTemplateload and
				// TaskMakeSimpleBook look up, so once saved an image is found on later loads.
				String szLocalPath = UtilsMe.getSimpleBookTemplateImgLocalPath(imageUri.hashCode() + "");
								
				File file = new File(szLocalPath);
				
				// A missing or empty file is downloaded again; an existing non-empty file is kept.
				if (!file.exists() || file.length() == 0){
					SMLog.e("DEBUG", String.format("AlbumSizeSettingActivity.imageLoadingListener.imageUri:%s hashCode:%s", imageUri, imageUri.hashCode()));
										
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
						new TaskImageSave(imageUri, szLocalPath)
								.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										new Void[] {
												});
					else
						new TaskImageSave(imageUri, szLocalPath)
								.execute(new Void[] {
										});
				}			
			} 
			
			// The tag set in getCoverFlowItem is the matching progress bar; views without one are
			// skipped.
			ProgressBar spinner = (ProgressBar) view.getTag();
			if (spinner != null)
				spinner.setVisibility(View.GONE);
		}
		
		// Downloads one image to its cache path off the UI thread.
		private class TaskImageSave extends AsyncTask<Void, Void, Void> {
			private String imageUri = "";
			private String strLocalPath = "";
			private boolean bDownload = false;
			
			public TaskImageSave(String _imageUri, String _strLocalPath) {
				SMLog.e("DEBUG", String.format("AlbumSizeSettingActivity.TaskImageSave"));
				imageUri = _imageUri;
				strLocalPath = _strLocalPath;
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				
			}
			
			@Override
			protected void onCancelled() {
				super.onCancelled();
			}
			
			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				
				SMLog.e("DEBUG", String.format("AlbumSizeSettingActivity.imageLoadingListener.mDownloadHandler.imageUri:%s hashCode:%s", imageUri, imageUri.hashCode()));
				bDownload = Utils.downloadImage_with_Get(imageUri, strLocalPath);
				
				return null;
			}
			
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};
	
	/**
	 * Its background step returns straight away, so onCreate's call only sets the failed flag and
	 * ends.
	 */
	public class TaskDeleteCachedFolder
			extends
			AsyncTask<Void, Void, Void> {
		boolean m_bIsFailed = false;
		ProgressDialog m_dlgWait;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null)
				m_dlgWait.dismiss();

			m_bIsFailed = false;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
	}
	
	/**
	 * Before the templates are built, turns each remote product image URL into a local file,
	 * downloading it or writing a placeholder.
	 */
	private class TaskMakeSimpleBook
			extends
			AsyncTask<Void, Void, Void> {
		boolean m_bIsFailed = false;
		ProgressDialog m_dlgWait;
		String albumName;
		
		public TaskMakeSimpleBook(String _albumName) {
			SMLog.e("DEBUG", String.format("AlbumSizeSettingActivity.TaskMakeSimpleBook"));
			albumName = _albumName;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (m_dlgWait != null)
				m_dlgWait.dismiss();

			m_dlgWait = new ProgressDialog(
					AlbumSizeSettingActivity.this, 3);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			// Not cancelable, so the user waits until the downloads finish.
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Each of the six image fields is handled the same way; a value containing an http
				// or https URL is resolved, and any other value is left as is.
				if (simpleBookInfo.getPrdimg1().contains("http://")
						|| simpleBookInfo.getPrdimg1().contains("https://")) {
					SMLog.e("DEBUG", String.format("simpleBookInfo.getPrdimg1():%s"
							, simpleBookInfo.getPrdimg1()));
					String strLocalPath = UtilsMe.getSimpleBookTemplateImgLocalPath(simpleBookInfo.getPrdimg1().hashCode() + "");
					
					File file = new File(strLocalPath);
					// A cached non-empty file is reused without a download; both branches then
					// point the field at the local path.
					if (!file.exists() || file.length() == 0){
						boolean bDownload = Utils.downloadImage_with_Get(simpleBookInfo.getPrdimg1(), strLocalPath);
											
						
						// A failed download writes the placeholder drawable as a PNG to the same
						// path, so the field always ends up on a file that exists.
						if (!bDownload) {
							Bitmap tmpBm = BitmapFactory.decodeResource(getResources(), R.drawable.no_image_camera);
							Utils.saveBitmap2File(tmpBm, strLocalPath, Bitmap.CompressFormat.PNG);
							
							tmpBm.recycle();
						}
						
						simpleBookInfo.setPrdimg1(strLocalPath);
					}
					else {
						simpleBookInfo.setPrdimg1(strLocalPath);
					}
				}
				
				if (simpleBookInfo.getPrdimg2().contains("http://")
						|| simpleBookInfo.getPrdimg2().contains("https://")) {
					SMLog.e("DEBUG", String.format("simpleBookInfo.getPrdimg2():%s"
							, simpleBookInfo.getPrdimg2()));
					String strLocalPath = UtilsMe.getSimpleBookTemplateImgLocalPath(simpleBookInfo.getPrdimg2().hashCode() + "");
					
					File file = new File(strLocalPath);
					if (!file.exists() || file.length() == 0){
						boolean bDownload = Utils.downloadImage_with_Get(simpleBookInfo.getPrdimg2(), strLocalPath);
											
						if (!bDownload) {
							Bitmap tmpBm = BitmapFactory.decodeResource(getResources(), R.drawable.no_image_camera);
							Utils.saveBitmap2File(tmpBm, strLocalPath, Bitmap.CompressFormat.PNG);
						
							tmpBm.recycle();
						}
						
						simpleBookInfo.setPrdimg2(strLocalPath);
					}
					else {
						simpleBookInfo.setPrdimg2(strLocalPath);
					}
				}

				if (simpleBookInfo.getPrdimg3().contains("http://")
						|| simpleBookInfo.getPrdimg3().contains("https://")) {
					String strLocalPath = UtilsMe.getSimpleBookTemplateImgLocalPath(simpleBookInfo.getPrdimg3().hashCode() + "");
					
					File file = new File(strLocalPath);
					if (!file.exists() || file.length() == 0){
						boolean bDownload = Utils.downloadImage_with_Get(simpleBookInfo.getPrdimg3(), strLocalPath);
											
						if (!bDownload) {
							Bitmap tmpBm = BitmapFactory.decodeResource(getResources(), R.drawable.no_image_camera);
							Utils.saveBitmap2File(tmpBm, strLocalPath, Bitmap.CompressFormat.PNG);
						
							tmpBm.recycle();
						}
						
						simpleBookInfo.setPrdimg3(strLocalPath);
					}
					else {
						simpleBookInfo.setPrdimg3(strLocalPath);
					}
				}

				if (simpleBookInfo.getPrdimg4().contains("http://")
						|| simpleBookInfo.getPrdimg4().contains("https://")) {
					String strLocalPath = UtilsMe.getSimpleBookTemplateImgLocalPath(simpleBookInfo.getPrdimg4().hashCode() + "");
					
					File file = new File(strLocalPath);
					if (!file.exists() || file.length() == 0){
						boolean bDownload = Utils.downloadImage_with_Get(simpleBookInfo.getPrdimg4(), strLocalPath);
											
						if (!bDownload) {
							Bitmap tmpBm = BitmapFactory.decodeResource(getResources(), R.drawable.no_image_camera);
							Utils.saveBitmap2File(tmpBm, strLocalPath, Bitmap.CompressFormat.PNG);
						
							tmpBm.recycle();
						}
						
						simpleBookInfo.setPrdimg4(strLocalPath);
					}
					else {
						simpleBookInfo.setPrdimg4(strLocalPath);
					}
				}

				if (simpleBookInfo.getPrologue().contains("http://")
						|| simpleBookInfo.getPrologue().contains("https://")) {
					SMLog.e("DEBUG", String.format("simpleBookInfo.getPrologue():%s"
							, simpleBookInfo.getPrologue()));
					String strLocalPath = UtilsMe.getSimpleBookTemplateImgLocalPath(simpleBookInfo.getPrologue().hashCode() + "");
					
					File file = new File(strLocalPath);
					if (!file.exists() || file.length() == 0){
						boolean bDownload = Utils.downloadImage_with_Get(simpleBookInfo.getPrologue(), strLocalPath);
						 			
						if (!bDownload) {
							Bitmap tmpBm = BitmapFactory.decodeResource(getResources(), R.drawable.no_image_camera);
							Utils.saveBitmap2File(tmpBm, strLocalPath, Bitmap.CompressFormat.PNG);
											
							tmpBm.recycle();
						}
						
						simpleBookInfo.setPrologue(strLocalPath);
					}
					else {
						simpleBookInfo.setPrologue(strLocalPath);
					}
				}

				if (simpleBookInfo.getEpilogue().contains("http://")
						|| simpleBookInfo.getEpilogue().contains("https://")) {
					SMLog.e("DEBUG", String.format("simpleBookInfo.getEpilogue():%s"
							, simpleBookInfo.getEpilogue()));
					String strLocalPath = UtilsMe.getSimpleBookTemplateImgLocalPath(simpleBookInfo.getEpilogue().hashCode() + "");
					
					File file = new File(strLocalPath);
					if (!file.exists() || file.length() == 0){
						boolean bDownload = Utils.downloadImage_with_Get(simpleBookInfo.getEpilogue(), strLocalPath);
											
						if (!bDownload) {
							Bitmap tmpBm = BitmapFactory.decodeResource(getResources(), R.drawable.no_image_camera);
							Utils.saveBitmap2File(tmpBm, strLocalPath, Bitmap.CompressFormat.PNG);
							
							tmpBm.recycle();
						}
						
						simpleBookInfo.setEpilogue(strLocalPath);
					}
					else {
						simpleBookInfo.setEpilogue(strLocalPath);
					}
				}
				
				publishProgress();
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
				e.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * On failure only a toast appears and the user can press make again; otherwise the
		 * templates are built and the screen moves on.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;

			if (m_bIsFailed) {
				Toast.makeText(AlbumSizeSettingActivity.this, "템플릿을 다운로드 할 수 없습니다. 다시 시도해 주십시요.", Toast.LENGTH_LONG).show();
			} else {
				makeSimpleBookTemplate(albumName);
			}
		}

	}
	
	/**
	 * Marks sample entries whose image is already cached, then shows or refreshes the spreads.
	 */
	private class TaskTemplateload
	extends
	AsyncTask<Void, Void, Void> {
		boolean m_bIsFailed = false;
		ProgressDialog m_dlgWait;
		
		// Copied on the UI thread when the task is created, so later refills do not affect it.
		private final List<TemplateImage> m_lstSnapshot = new ArrayList<TemplateImage>(m_lstTemplatePhoto);
		
		public TaskTemplateload() {
			SMLog.e("DEBUG", String.format("AlbumSizeSettingActivity.TaskTemplateload"));
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			
			m_dlgWait = new ProgressDialog(
					AlbumSizeSettingActivity.this, 3);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			
			m_bIsFailed = false;
		}
		
		/**
		 * The copied list holds the same TemplateImage objects as the field, so setting a path
		 * here changes the entries the adapter reads.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			try {
				for(int i=0; i<m_lstSnapshot.size(); i++) {
					TemplateImage obj = m_lstSnapshot.get(i);
					SMLog.e("DEBUG", String.format("AlbumSizeSettingActivity.TaskTemplateload.m_lstTemplatePhoto(%s).getImageUrl:%s hashCode:%s", i, obj.getImageUrl(), obj.getImageUrl().hashCode()));
					// Uses the same hashCode-named cache path as the load listener, so images
					// saved in an earlier view are picked up.
					String strLocalPath = UtilsMe.getSimpleBookTemplateImgLocalPath(obj.getImageUrl().hashCode() + "");
					
					boolean bIsSaved = false;
					File file = new File(strLocalPath);
					// An empty file counts as not cached, and its entry keeps loading from the
					// URL.
					if (!file.exists() || file.length() == 0){
						bIsSaved = false;
					}
					else {
						bIsSaved = true;
					}

					if(bIsSaved){					
						obj.setImagePath(strLocalPath);
					}	
				}
				
				publishProgress();
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
				e.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;
			
				
				// The spreads are shown even if the cache check failed, since entries without a
				// path still load from their URLs.
				showFlickingView();
			
		}
		
	}
	
	/**
	 * Cover spinner adapter that shows each cover's name both in the closed spinner and in the
	 * drop-down list.
	 */
	private class PhotobookCoverAdapter extends ArrayAdapter<GlobalStat.BookCoverInfo> {
		LayoutInflater flater;

		public PhotobookCoverAdapter(Activity context, int resouceId,
				int textviewId, List<GlobalStat.BookCoverInfo> list) {

			super(context, resouceId, textviewId, list);
			flater = context.getLayoutInflater();
		}

		/**
		 * Reuses the base row from the album spinner layout and sets its text to the cover name.
		 */
		@Override
		public TextView getView(int position, View convertView, ViewGroup parent) {
			TextView view = (TextView) super.getView(position, convertView,
					parent);
			GlobalStat.BookCoverInfo rowItem = getItem(position);
			view.setText(rowItem.getCovernm());

			return view;
		}

		/**
		 * Inflates the platform drop-down row only when no view is passed in for reuse, then sets
		 * its single text view to the cover name.
		 */
		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			GlobalStat.BookCoverInfo rowItem;

			if (convertView == null) {
				convertView = flater.inflate(
						android.R.layout.simple_spinner_dropdown_item, parent,
						false);
			}

			rowItem = getItem(position);

			TextView txtTitle = (TextView) convertView
					.findViewById(android.R.id.text1);
			txtTitle.setText(rowItem.getCovernm());

			return convertView;
		}
	}
	
	

}

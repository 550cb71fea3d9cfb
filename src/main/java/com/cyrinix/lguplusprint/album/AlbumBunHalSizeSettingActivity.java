/*
 * Lets the user pick a size and a cover for a photo book, previews the book's spreads in a
 * flicking cover flow, and then lays out empty photo slots before opening the gallery. Control
 * runs as a chain: onCreate starts TaskGetPhotobookSizeDetailList, and its result fills the size
 * spinner. A size choice rebuilds the cover spinner, and a cover choice runs getSize,
 * makeTemplateImageArray and setPriceInfo; makeTemplateImageArray starts TaskTemplateload, which
 * ends by calling showFlickingView. The make button asks for an album name, after which
 * TaskMakeDesignBook downloads and caches the template images, and saveBookInfoAndGo fills the
 * static fields of AlbumContents and the shared GlobalStat before starting AlbumGalleryActivity.
 * The layout fields written by getSize are read by TemplatePhotoAdapter, so getSize must run
 * before the adapter is built or refreshed.
 */
package com.cyrinix.lguplusprint.album;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the back and make buttons itself through onClick; the spinners, cover flow and arrow
 * buttons use anonymous listeners instead.
 */
public class AlbumBunHalSizeSettingActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Read from the key_tidx extra and passed on unchanged to the gallery intent.
	 */
	int m_nTidx;
	
	/**
	 * Holds only the sizes from the detail response whose constructor succeeded; curSizeType
	 * indexes this list, and curCover indexes the coverinfo list of the chosen entry.
	 */
	List<InfoPhotobookSize> m_SizeList;
	PhotobookSizeAdapter m_sizeAdapter;
	
	Spinner sizeSpinner;
	Spinner coverSpinner;
	/**
	 * Groups thousands for price labels, e.g. 12000 is shown as 12,000.
	 */
	DecimalFormat commaFormatter = new DecimalFormat("#,##0");
	
	/**
	 * Both indexes go back to 0 whenever their spinner gets a new adapter, so they never point
	 * past a freshly loaded list.
	 */
	private int curSizeType = 0;
	private int curCover = 0;
	private int pIdx;
	/**
	 * Index of the spread shown in the cover flow, not of an entry in m_lstTemplatePhoto; spread p
	 * shows entries 2p and 2p+1.
	 */
	private int mCurrentPos;
	private InfoPhotobookSize curPhotoBook = null;
	/**
	 * Flat list of preview images in which each consecutive pair forms one displayed spread; it is
	 * rebuilt on every cover selection, and the same list object is kept for the life of the
	 * screen.
	 */
	private List<TemplateImage> m_lstTemplatePhoto = null;
	private TemplatePhotoAdapter adapter = null;
	private FancyCoverFlow m_flickingView = null;
	private ImageButton btnPrev, btnNext;
	private String title = "";
	private String albumName = "";
	private TextView tvCurrentPage;
	
	/**
	 * Pixel sizes written by getSize and read by TemplatePhotoAdapter: the cover fields size the
	 * first and last spreads, and the item fields size every inner spread.
	 */
	private int m_nFlickingCoverWidth;
	private int m_nFlickingCoverHeight;
	private int m_nFlickingItemWidth;
	private int m_nFlickingItemHeight;
	private int m_nPaddingLeftRight;
	private int m_nPaddingTop;
	private int m_nPaddingBottom;
	private int m_nPaddingCoverLeftRight;
	private int m_nPaddingCoverTop;
	private int m_nPaddingCoverBottom;
	private int m_nFlickingItemSpacing;


	/**
	 * Page range from the detail response; it feeds the minimum photo count, the page range label
	 * and the book info stored by setSelectBookInfo.
	 */
	private int m_nMinPage;
	private int m_nMaxPage;
	
	GlobalStat.DesignBookInfo designBookInfo;	
	GlobalStat globalStat;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bunhal_album_size_setting);
		SMLog.e("DEBUG", "AlbumBunHalSizeSettingActivity");
		// pIdx identifies the design in both server requests, in the GlobalStat lookup below and
		// in the stored book info.
		pIdx = getIntent().getIntExtra("key_pidx", 0);
		m_nTidx = getIntent().getIntExtra("key_tidx", 0);
		title = getIntent().getStringExtra("key_title");
		
		globalStat = ((GlobalStat)getApplication());
		designBookInfo = globalStat.getDesignBookInfoByPidx(pIdx);
		
		m_lstTemplatePhoto = new ArrayList<TemplateImage>();
		// Failed loads show the default picture, and memory plus disc caching let a spread that is
		// revisited skip the network.
		options = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.img_default_pic)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();

		InitView();
		// The rest of the screen waits for this request; its onPostExecute fills the size spinner,
		// which sets everything else in motion.
		new TaskGetPhotobookSizeDetailList().execute();
				
		setGoogleAnalytics("디자인 포토북 상세");
	}
	
	// Paddings scale with the page frame artwork (592 high) and the cover frame artwork (610 high).
	private void getSize()
	{
		// Sizes one page (m_nFlickingItem*) and the cover (m_nFlickingCover*) so that a two-page
		// spread fits the free area between the bars at the aspect ratio of curPhotoBook, which
		// must already be set.
		int width = Utils.getScreenWidth(this);
		int height = Utils.getScreenHeight(this);
        ViewGroup cnt = (ViewGroup)findViewById(R.id.layoutTopBar);
        ViewGroup cnt2 = (ViewGroup)findViewById(R.id.layoutBottomBar);
        // measure(0, 0) passes an unspecified spec, so the bars report their natural height even
        // before the first layout pass.
        cnt.measure(0, 0);
        cnt2.measure(0, 0);
        
        int realAreaHeight = height - cnt.getMeasuredHeight() -  cnt2.getMeasuredHeight(); 
        realAreaHeight -= Utils.getStatusBarHeight(this);
        // Leaves a margin of two 48ths of the area, e.g. 960 px of free height becomes 960 - 40 =
        // 920.
        realAreaHeight -= (realAreaHeight / 48) * 2;

        int baseWidth = (width - Utils.DPFromPixel(this, 10))/2;
        int baseHeight = realAreaHeight;
        
        // Compares the height-to-width ratio of one half-screen page slot with that of the book: a
        // larger slot ratio means width is the limit, otherwise height is.
        float baseRate = (float)baseHeight / (float)baseWidth;
        float itemRate = (float)curPhotoBook.getHeight() / (float)curPhotoBook.getWidth();

        // A quarter of the screen width separates spreads in the cover flow, and the
        // height-limited branch subtracts it from the page width as well.
        m_nFlickingItemSpacing = width / 4;
        
        if(baseRate >= itemRate)
        {
        	// Width-limited case, e.g. 1040 px left after the 15 dp margin and an 8x10 book (576 x
        	// 720): baseWidth2 = 520, padding = (int)(520 / 458 * 21) = 23, itemWidth = 497,
        	// itemHeight2 = (int)(497 / 576 * 720) = 621, top padding 16 and bottom padding 49;
        	// the adapter's spread width 497*2 + 23*2 then equals 1040.
        	int baseWidth2 = (width - Utils.DPFromPixel(this, 15))/2;
        	m_nPaddingLeftRight = (int)(baseWidth2 / 458.0f * 21.0f);
        	int itemWidth = baseWidth2 - m_nPaddingLeftRight;
        	int itemHeight2 = (int)((float)itemWidth/(float)curPhotoBook.getWidth()*(float)curPhotoBook.getHeight());
        	
        	m_nPaddingTop = (int)(16.0f * ((float)itemHeight2/(float)(592)));
        	m_nPaddingBottom = (int)(47.0f * ((float)itemHeight2/(float)(592)));
        	
        	m_nFlickingItemWidth = itemWidth;
        	m_nFlickingItemHeight = itemHeight2;
        	
        	int baseWidth3 = (width - Utils.DPFromPixel(this, 15))/2;
        	// The cover shows a single page with 22/685 of its width as padding on each side, so
        	// its width loses twice the padding, while an inner page loses it once because two
        	// pages share a spread.
        	m_nPaddingCoverLeftRight = (int)(baseWidth3 / 685.0f * 22.0f);
        	int itemWidth2 = baseWidth3 - m_nPaddingCoverLeftRight * 2;
        	int itemHeight3 = (int)((float)itemWidth2/(float)curPhotoBook.getWidth()*(float)curPhotoBook.getHeight());
        	
        	m_nPaddingCoverTop = (int)(8.0f * ((float)itemHeight3/(float)(610)));
        	m_nPaddingCoverBottom = (int)(37.0f * ((float)itemHeight3/(float)(610)));
        	
        	m_nFlickingCoverWidth = itemWidth2;
        	m_nFlickingCoverHeight = itemHeight3;
        }
        else if(baseRate < itemRate)
        {
        	// Height-limited case: paddings are first estimated from the whole area on a 655
        	// scale, the page width is derived from the height that remains, and the paddings are
        	// then recomputed from the final page height on the 592 scale.
        	m_nPaddingTop = (int)(16.0f * ((float)realAreaHeight/(float)(655)));
        	m_nPaddingBottom = (int)(47.0f * ((float)realAreaHeight/(float)(655)));
        	
        	int baseHeight2 = realAreaHeight - m_nPaddingTop - m_nPaddingBottom;
        	
        	int itemWidth = (int)((float)baseHeight2/(float)curPhotoBook.getHeight()*(float)curPhotoBook.getWidth()) - m_nFlickingItemSpacing;
        	// The factor 2/917 takes the side padding from the width of a full two-page spread
        	// rather than from a single page.
        	m_nPaddingLeftRight = (int)(itemWidth * 2.0f / 917.0f * 21.0f);
        	itemWidth -= m_nPaddingLeftRight;
        	int itemHeight2 = (int)((float)itemWidth/(float)curPhotoBook.getWidth()*(float)curPhotoBook.getHeight());

        	m_nPaddingTop = (int)(16.0f * ((float)itemHeight2/(float)(592)));
        	m_nPaddingBottom = (int)(47.0f * ((float)itemHeight2/(float)(592)));
        	
        	m_nFlickingItemWidth = itemWidth;
        	m_nFlickingItemHeight = itemHeight2;
        	
        	// The cover goes through the same two steps: paddings on a 655 scale for a first
        	// height, then paddings on the 610 scale once the cover width is known.
        	m_nPaddingCoverTop = (int)(8.0f * ((float)baseHeight2/(float)(655)));
        	m_nPaddingCoverBottom = (int)(37.0f * ((float)baseHeight2/(float)(655)));
        	
        	int itemHeight3 = baseHeight2 - m_nPaddingCoverTop - m_nPaddingCoverBottom;
        	
        	int itemWidth2 = (int)((float)itemHeight3/(float)curPhotoBook.getHeight()*(float)curPhotoBook.getWidth());
        	
        	m_nPaddingCoverLeftRight = (int)(itemWidth2 / 685.0f * 22.0f);
        	itemWidth2 -= m_nPaddingCoverLeftRight * 2;
        	itemHeight3 = (int)((float)itemWidth2/(float)curPhotoBook.getWidth()*(float)curPhotoBook.getHeight());
        	
        	m_nPaddingCoverTop = (int)(8.0f * ((float)itemHeight3/(float)(610)));
        	m_nPaddingCoverBottom = (int)(37.0f * ((float)itemHeight3/(float)(610)));
        	
        	m_nFlickingCoverWidth = itemWidth2;
        	m_nFlickingCoverHeight = itemHeight3;
        }

	}

	private void InitView()
	{
        // Only finds views and wires the back and make buttons; the spinners get their adapters
        // later, once the size list has arrived.
        TextView txtTitle = (TextView)findViewById(R.id.txtTopTitle);
        txtTitle.setSelected(true);
        txtTitle.setText(getString(R.string.title_album_design_select));
        
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(this);
		findViewById(R.id.btnMake).setOnClickListener(this);
		
		sizeSpinner = (Spinner)findViewById(R.id.spinnersize);
		coverSpinner = (Spinner)findViewById(R.id.spinnercover);
		
		tvCurrentPage = (TextView)findViewById(R.id.tvCurrentPage);
	}
	private void showFlickingView()
	{
		// Called from TaskTemplateload after every cover selection; the first call creates the
		// adapter and listener, later calls only refresh them.
		btnPrev = (ImageButton)findViewById(R.id.btn_prev);
        btnNext = (ImageButton)findViewById(R.id.btn_next);
        
    	m_flickingView = (FancyCoverFlow)findViewById(R.id.fancyCoverFlow);
    	// Each call returns to the first spread, so changing size or cover restarts the preview at
    	// the front cover.
    	mCurrentPos = 0;
    	btnPrev.setVisibility(View.GONE);
		btnPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCurrentPos > 0)
				{
					m_flickingView.setSelection(mCurrentPos - 1);
				}				
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getCount is half the list size, so the last valid spread index is size / 2 - 1.
				if (mCurrentPos < (m_lstTemplatePhoto.size() / 2 - 1))
				{
					m_flickingView.setSelection(mCurrentPos + 1);
				}
			}
		});
		
    	if (adapter == null)
    	{
    		adapter = new TemplatePhotoAdapter();
	    	m_flickingView.setAdapter(adapter);
	    	// Spacing is set only when the adapter is first created, using the value from the
	    	// first getSize call.
	    	m_flickingView.setSpacing(m_nFlickingItemSpacing);
	    	m_flickingView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	             @Override
	             public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
	            	// Keeps the page label and the arrow buttons in step with the spread shown,
	            	// e.g. spread 0 of 6 hides prev and shows 1/6, and spread 5 hides next.
	            	mCurrentPos = position;
	            	if (mCurrentPos == 0)
	             		btnPrev.setVisibility(View.GONE);
	             	else
	             		btnPrev.setVisibility(View.VISIBLE);
	             	
	            	tvCurrentPage.setText(String.valueOf(mCurrentPos + 1) + "/" + String.valueOf(m_lstTemplatePhoto.size() / 2));
	            	if (mCurrentPos == (m_lstTemplatePhoto.size() / 2 -1))
	             		btnNext.setVisibility(View.GONE);
	             	else
	             		btnNext.setVisibility(View.VISIBLE);
	             }

	             @Override
	             public void onNothingSelected(AdapterView<?> adapterView) {
	             	
	             }
	         });
    	}
        else
        {
			// notifyDataSetChanged also picks up new sizes from getSize, and the listener is
			// called by hand so the label and arrows update even when the selected position stays
			// the same; the listener never reads the view argument, so passing null is harmless.
			adapter.notifyDataSetChanged();
			m_flickingView.setSelection(mCurrentPos);
			m_flickingView.getOnItemSelectedListener().onItemSelected(m_flickingView, null, mCurrentPos, mCurrentPos);
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        try {
        		// Frees decoded bitmaps held by the shared loader; any exception is only logged,
        		// so the rest of onDestroy still runs.
        		imageLoader.clearMemoryCache();
                } catch (Exception e) {
                        e.printStackTrace();
                }
        System.gc();
	}
	
	private void goBack()
	{
		finish();
	}
	
	private void setSizeInfo()
	{

		// Requires m_SizeList to have been filled by TaskGetPhotobookSizeDetailList; the adapter
		// shows each entry's size string.
		m_sizeAdapter = new PhotobookSizeAdapter(
				this, 
				R.layout.album_spinner_item, 
				R.id.text_title, 
				m_SizeList
				);
		m_sizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sizeSpinner.setAdapter(m_sizeAdapter);
		
		sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				curSizeType = position;
				selectSizeTypeUI();
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		// Selects the first size at once, so the cover spinner is filled without waiting for a
		// spinner callback.
		curSizeType = 0;
		selectSizeTypeUI();
	}
	
	private void setPriceInfo()
	{	
		// Price and extra price come from the chosen cover of the chosen size, so both indexes
		// must be in range for the current lists.
		int price = m_SizeList.get(curSizeType).getCoverinfo().get(curCover).getPrice();
		int addprice = m_SizeList.get(curSizeType).getCoverinfo().get(curCover).getAddprice();
		TextView tv_price = (TextView)findViewById(R.id.tv_price);
		TextView tv_addPrice = (TextView)findViewById(R.id.tv_addPrice);
		tv_price.setText(commaFormatter.format(price) + "원");
		
		tv_addPrice.setText(commaFormatter.format(addprice) + "원");
		
		TextView tv_size = (TextView)findViewById(R.id.tv_size);
		tv_size.setText(m_SizeList.get(curSizeType).getSize());
		
		// Templates are used in pairs, so an odd count drops the last one, e.g. 5 becomes 4; with
		// fewer than 2 the method returns after setting only the price and size labels.
		ArrayList<GlobalStat.BunhalPhotobookTemplate> m_arrPPageInfo = globalStat.getBunhalTemplatePageList();;
		int nTCnt = m_arrPPageInfo.size();
		if (nTCnt % 2 == 1)
			nTCnt = nTCnt - 1;
		if (nTCnt < 1)
			return;	
		
		int nMinimumImage = 0;

		// Minimum photos = cover slots + prologue slots (when present) + slots of the first
		// m_nMinPage body templates taken in turn + epilogue slots.
		nMinimumImage += globalStat.getBunhalTemplateInfo("cover").getPagePosList().size();
		if (globalStat.getDesignTemplateHaveP_Epilog())
		{
			nMinimumImage += globalStat.getBunhalTemplateInfo("prol").getPagePosList().size();
		}
		
		int nIndex = 0;
		// Cycles through the paired templates, e.g. 4 templates and 6 minimum pages use indices 0,
		// 1, 2, 3, 0, 1.
		for (int i = 0; i < m_nMinPage; i++)
		{
			if (nIndex == nTCnt)
				nIndex = 0;
			nMinimumImage += m_arrPPageInfo.get(nIndex).getPagePosList().size();
			nIndex++;
		}

		if (globalStat.getDesignTemplateHaveP_Epilog())
		{
			nMinimumImage += globalStat.getBunhalTemplateInfo("epil").getPagePosList().size();
		}
		
		TextView tv_minPhotoCnt = (TextView)findViewById(R.id.tv_mincount);
		tv_minPhotoCnt.setText(String.valueOf(nMinimumImage) + "장");
		TextView tv_page = (TextView)findViewById(R.id.tv_page);
		tv_page.setText("최소 " + String.valueOf(m_nMinPage) + "P~최대 " + String.valueOf(m_nMaxPage) + "P");
	}
	
	private void selectSizeTypeUI()
	{
		// A size whose cover list is null returns here and leaves the cover spinner with its
		// previous adapter.
		curPhotoBook = m_SizeList.get(curSizeType);
		ArrayList<GlobalStat.BookCoverInfo> coverList = curPhotoBook.getCoverinfo();
		if (coverList == null)
			return;
		
		PhotobookCoverAdapter coverAdapter = new PhotobookCoverAdapter(this, R.layout.album_spinner_item, R.id.text_title, coverList);
		coverAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		coverSpinner.setAdapter(coverAdapter);
		coverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				curCover = position;
				selectCover();
			}
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		// Reset so setPriceInfo and setSelectBookInfo do not index past the new size's cover list
		// before the spinner reports a selection.
		curCover = 0;
	}
	
	private void selectCover()
	{
		// Order matters: getSize fills the dimensions the adapter reads once TaskTemplateload
		// finishes, and the list has to be rebuilt before that task copies it.
		getSize();
		makeTemplateImageArray();
		setPriceInfo();
	}
	private void makeTemplateImageArray()
	{
		InfoPhotobookSize photobook = m_SizeList.get(curSizeType);
		
		// Cleared in place, because the adapter and the flicking listener read this same list
		// object.
		m_lstTemplatePhoto.clear();
		
		// Entries are added in pairs so that, with an even number of body pages, each pair becomes
		// one spread: [6, 1 front cover], optional [8, 2 prologue], body pages of type 3, optional
		// [4 epilogue, 9], [5 back cover, 7]; the entries of type 6, 8, 9 and 7 fill the hidden or
		// blank half of the first, prologue, epilogue and last spreads.
		TemplateImage templateCover = new TemplateImage();
		templateCover.setType(6);
		templateCover.setImageUrl(photobook.getCoverImage());
		m_lstTemplatePhoto.add(templateCover);
		
		TemplateImage templatePageCoverFront = new TemplateImage();
		templatePageCoverFront.setType(1);
		templatePageCoverFront.setImageUrl(photobook.getCoverImage());
		m_lstTemplatePhoto.add(templatePageCoverFront);
		
		if(globalStat.getDesignTemplateHaveP_Epilog())
		{
			TemplateImage templateProloue = new TemplateImage();
			templateProloue.setType(8);
			templateProloue.setImageUrl(photobook.getPrologueImage());
			m_lstTemplatePhoto.add(templateProloue);

			TemplateImage templatePageProlouge = new TemplateImage();
			templatePageProlouge.setType(2);
			templatePageProlouge.setImageUrl(photobook.getPrologueImage());
			m_lstTemplatePhoto.add(templatePageProlouge);
		}
		
		for(int i=0; i<photobook.getPageImageList().size(); i++)
		{
			TemplateImage templatePage = new TemplateImage();
			templatePage.setType(3);
			templatePage.setImageUrl(photobook.getPageImageList().get(i));
			m_lstTemplatePhoto.add(templatePage);
		}
		
		if(globalStat.getDesignTemplateHaveP_Epilog())
		{
			TemplateImage templatePageEpilogue = new TemplateImage();
			templatePageEpilogue.setType(4);
			templatePageEpilogue.setImageUrl(photobook.getEpilogueImage());
			m_lstTemplatePhoto.add(templatePageEpilogue);
			
			TemplateImage templateEpilogue = new TemplateImage();
			templateEpilogue.setType(9);
			templateEpilogue.setImageUrl(photobook.getEpilogueImage());
			m_lstTemplatePhoto.add(templateEpilogue);
		}
		
		TemplateImage templatePageCoverBack = new TemplateImage();
		templatePageCoverBack.setType(5);
		templatePageCoverBack.setImageUrl(photobook.getCoverBack());
		m_lstTemplatePhoto.add(templatePageCoverBack);
		
		TemplateImage templateCoverBack = new TemplateImage();
		templateCoverBack.setType(7);
		templateCoverBack.setImageUrl(photobook.getCoverBack());
		m_lstTemplatePhoto.add(templateCoverBack);
		
		// Runs on every cover selection to look up cached files for the new list; the preview
		// itself is shown from the task's onPostExecute.
		new TaskTemplateload().execute();
	}
	
	/**
	 * Stores the selection, then builds AlbumContents.arrBunHalFiles with one empty slot per photo
	 * position, in book order: cover, prologue, minimum body pages, epilogue. It then opens the
	 * gallery. If setSelectBookInfo fails, the gallery is not opened.
	 */
	private void saveBookInfoAndGo()
	{
		if(setSelectBookInfo(albumName))
		{
			// nPos accumulates a vertical pixel offset, each slot adding its height plus gaps that
			// depend on its place in its page: at a density where 3 dp = 9 px and 65 dp = 195 px,
			// a lone slot adds 36 + 18 + 195 = 249, a first or last slot 18 + 9 + 4 + 195 = 226,
			// and a middle slot 4 + 4 + 195 = 203.
			final int nPadding = Utils.convertDipToPixels(this, 3);
			final int nHeight = Utils.convertDipToPixels(this, 65);
			
			// Cleared before the template check, so an invalid template leaves the slot list empty
			// after the toast.
			AlbumContents.arrBunHalFiles.clear();
			ArrayList<GlobalStat.BunhalPhotobookTemplate> m_arrPPageInfo = globalStat.getBunhalTemplatePageList();;
			// An odd template count drops the last template, and fewer than two stops here with a
			// toast, without opening the gallery.
			int nTCnt = m_arrPPageInfo.size();
			if (nTCnt % 2 == 1)
				nTCnt = nTCnt - 1;
			if (nTCnt < 1)
			{
				Toast.makeText(AlbumBunHalSizeSettingActivity.this, "잘못된 템플릿입니다.", Toast.LENGTH_SHORT).show();
				return;
			}
			
			int nPos = 0;
			// nTmpIndex numbers every slot across the whole book, so after the epilogue it equals
			// the minimum number of images.
			int nTmpIndex = 0;
			
			//Cover
			GlobalStat.BunhalPhotobookTemplate tmpCoverPPageInfo = globalStat.getBunhalTemplateInfo("cover");
			for (int x = 0; x < tmpCoverPPageInfo.getPagePosList().size() ; x++)
			{
				AlbumContents.BookPageImageInfo coverInfo = new AlbumContents.BookPageImageInfo();
				coverInfo.setHaveImage(false);
				coverInfo.setPageType(1);
				// Cover, prologue and epilogue slots use page numbers 1000, 1100 and 1200; body
				// slots use their page index starting at 0.
				coverInfo.setPageNum(1000);
				
	        	// posType 0 marks a lone slot, 1 the first, 2 a middle and 3 the last slot of a
	        	// page; a page with two slots gets 1 and 3.
	        	if (tmpCoverPPageInfo.getPagePosList().size() == 1)
	        	{
	        		coverInfo.setPosType(0);
	        		nPos += nPadding*2*2 + nPadding*2 +  nHeight;
	        	}
	        	else
	        	{
	        		if (x == 0)
	        		{
	            		coverInfo.setPosType(1);
	        			nPos +=  nPadding*2 + nPadding +  nPadding/2 + nHeight;
	        		}
	        		else if (x != 0 && x == tmpCoverPPageInfo.getPagePosList().size() - 1)
	        		{
	            		coverInfo.setPosType(3);
	        			nPos += nPadding*2 + nPadding/2 + nPadding +  nHeight;
	        		}
	        		else
	        		{
	            		coverInfo.setPosType(2);
	        			nPos += nPadding/2 + nPadding/2 +  nHeight;
	        		}
	        	}
	        	
				coverInfo.setImageUniqueNum(nTmpIndex);
				coverInfo.setNumInPage(x);
				coverInfo.setPosInfo(tmpCoverPPageInfo.getPagePosList().get(x));
				coverInfo.m_nPos = nPos;
				AlbumContents.arrBunHalFiles.add(coverInfo);
				
				nTmpIndex++;
			}
			
			//Prologue
			if (globalStat.getDesignTemplateHaveP_Epilog())
			{
				GlobalStat.BunhalPhotobookTemplate tmpProloguePPageInfo = globalStat.getBunhalTemplateInfo("prol");
				for (int x = 0; x < tmpProloguePPageInfo.getPagePosList().size() ; x++)
				{
					AlbumContents.BookPageImageInfo prologueInfo = new AlbumContents.BookPageImageInfo();
					prologueInfo.setHaveImage(false);
					prologueInfo.setPageType(2);
					prologueInfo.setPageNum(1100);
					
		        	if (tmpProloguePPageInfo.getPagePosList().size() == 1)
		        	{
		        		prologueInfo.setPosType(0);
		        		nPos += nPadding*2*2 + nPadding*2 +  nHeight;
		        	}
		        	else
		        	{
		        		if (x == 0)
		        		{
			        		prologueInfo.setPosType(1);
		        			nPos +=  nPadding*2 + nPadding +  nPadding/2 + nHeight;
		        		}
		        		else if (x != 0 && x == tmpProloguePPageInfo.getPagePosList().size() - 1)
		        		{
			        		prologueInfo.setPosType(3);
		        			nPos += nPadding*2 + nPadding/2 + nPadding +  nHeight;
		        		}
		        		else
		        		{
			        		prologueInfo.setPosType(2);
		        			nPos += nPadding/2 + nPadding/2 +  nHeight;
		        		}
		        	}
					
					prologueInfo.setImageUniqueNum(nTmpIndex);
					prologueInfo.setNumInPage(x);
					prologueInfo.setPosInfo(tmpProloguePPageInfo.getPagePosList().get(x));
					prologueInfo.m_nPos = nPos;
					AlbumContents.arrBunHalFiles.add(prologueInfo);
					
					nTmpIndex++;
				}
			}
			
			GlobalStat.SelectPhotoBookInfo photoBookInfo = globalStat.getBunhalSelectBookInfo();
			int nTemplateIndex = 0;
			// Body pages cycle through the paired templates in the same order setPriceInfo uses
			// for its count.
			for (int i = 0; i < photoBookInfo.getMinPage(); i++)
			{
				if (nTemplateIndex == nTCnt)
					nTemplateIndex = 0;
				GlobalStat.BunhalPhotobookTemplate tmpPPage = m_arrPPageInfo.get(nTemplateIndex);
				for (int x = 0; x < tmpPPage.getPagePosList().size() ; x++)
				{
					int nCurPos = 0;
					// Even-index templates mark only their first slot as 1 and odd-index ones only
					// their last slot as 3, all other slots being 2, so each pair of templates
					// gets one opening gap and one closing gap.
					if (nTemplateIndex % 2 == 0)
					{
						if (x == 0)
							nCurPos = 1; 
						else
							nCurPos = 2;
					}
					else
					{
						if (x == tmpPPage.getPagePosList().size() - 1)
							nCurPos = 3;
						else
							nCurPos = 2;
					}
					
					AlbumContents.BookPageImageInfo photoBookImageInfo = new AlbumContents.BookPageImageInfo();
					photoBookImageInfo.setHaveImage(false);
					photoBookImageInfo.setPageType(3);
					photoBookImageInfo.setPageNum(i);
					
					photoBookImageInfo.setPosType(nCurPos);
					photoBookImageInfo.setImageUniqueNum(nTmpIndex);
					photoBookImageInfo.setNumInPage(x);
					photoBookImageInfo.setTemplateNum(nTemplateIndex);
					photoBookImageInfo.setPosInfo(tmpPPage.getPagePosList().get(x));
		        	
		        	if(nCurPos == 1)
		        	{
	        			nPos +=  nPadding*2 + nPadding +  nPadding/2 + nHeight;
	        			photoBookImageInfo.m_nPos = nPos;	
		        	}
		        	else if(nCurPos == 3)
		        	{
	        			nPos +=  nPadding*2 + nPadding/2 + nPadding + nHeight;
	        			photoBookImageInfo.m_nPos = nPos;	
		        	}
		        	else if(nCurPos == 2)
		        	{
	        			nPos +=  nPadding/2 + nPadding/2 + nHeight;
	        			photoBookImageInfo.m_nPos = nPos;	
		        	}
					
					AlbumContents.arrBunHalFiles.add(photoBookImageInfo);
					
					nTmpIndex++;
				}
				nTemplateIndex++;
			}
			
			//Epilogue
			if (globalStat.getDesignTemplateHaveP_Epilog())
			{
				GlobalStat.BunhalPhotobookTemplate tmpEpiloguePPageInfo = globalStat.getBunhalTemplateInfo("epil");
				for (int x = 0; x < tmpEpiloguePPageInfo.getPagePosList().size() ; x++)
				{
					AlbumContents.BookPageImageInfo epilogueInfo = new AlbumContents.BookPageImageInfo();
					epilogueInfo.setHaveImage(false);
					epilogueInfo.setPageType(4);
					epilogueInfo.setPageNum(1200);
					
		        	if (tmpEpiloguePPageInfo.getPagePosList().size() == 1)
		        	{
		        		epilogueInfo.setPosType(0);
		        		nPos += nPadding*2*2 + nPadding*2 +  nHeight;
		        	}
		        	else
		        	{
		        		if (x == 0)
		        		{
			        		epilogueInfo.setPosType(1);
		        			nPos +=  nPadding*2 + nPadding +  nPadding/2 + nHeight;
		        		}
		        		else if (x != 0 && x == tmpEpiloguePPageInfo.getPagePosList().size() - 1)
		        		{
			        		epilogueInfo.setPosType(3);
		        			nPos += nPadding*2 + nPadding/2 + nPadding +  nHeight;
		        		}
		        		else
		        		{
			        		epilogueInfo.setPosType(2);
		        			nPos += nPadding/2 + nPadding/2 +  nHeight;
		        		}
		        	}

					epilogueInfo.setImageUniqueNum(nTmpIndex);
					epilogueInfo.setNumInPage(x);
					epilogueInfo.setPosInfo(tmpEpiloguePPageInfo.getPagePosList().get(x));
					epilogueInfo.m_nPos = nPos;
					AlbumContents.arrBunHalFiles.add(epilogueInfo);
					
					nTmpIndex++;
				}
			}
			
			int nPhotoCnt1 = 0;
			// Extra capacity for pages beyond the minimum, cycling from template 0: e.g. max 10,
			// min 6 and 4 templates add the slot counts of templates 0, 1, 2 and 3.
			int nDiff = photoBookInfo.getMaxPage() - photoBookInfo.getMinPage();
			if (nDiff > 0)
			{
				for (int i = 0; i < nDiff; i++)
				{
					int nIndexb = i % nTCnt;
					nPhotoCnt1 += m_arrPPageInfo.get(nIndexb).getPagePosList().size(); 
				}
			}
			
			AlbumContents.m_nMaxImageCount_bunhal = nPhotoCnt1  + nTmpIndex;
			AlbumContents.m_nMinImageCount_bunhal = nTmpIndex;
			
			AlbumContents.m_nMinPages_bunhal = photoBookInfo.getMinPage();
			AlbumContents.m_nAddPages_bunhal = 0;
			// The remaining count starts at the maximum because no photo has been placed yet.
			AlbumContents.m_nRemainPhotoCnt = AlbumContents.m_nMaxImageCount_bunhal;
			Intent intent = new Intent(this, AlbumGalleryActivity.class);
			intent.putExtra("key_tidx", m_nTidx);
			intent.putExtra("key_which_type", 200);
			intent.putExtra("key_from_where", GlobalConst.WHERE_ALBUM);
			intent.putExtra("ALBUM_TEMPLATE_INDEX", 0);
			intent.putExtra("ALBUM_ID", photoBookInfo.getAlbumId());
			intent.putExtra("ALBUM_NAME", albumName);
			intent.putExtra("FROM_RESOUCE", true);
			intent.putExtra("ALBUM_CODE", photoBookInfo.getCode());
			intent.putExtra("key_design_min_page", photoBookInfo.getMinPage());

			// No transition animation is played, and this screen finishes, so going back from the
			// gallery does not return here.
			overridePendingTransition(0, 0);
			startActivity(intent);
			finish();
		}
	}
	
	private boolean setSelectBookInfo(String albumName)
	{
		// Writes into the shared selectPhotoInfo object of GlobalStat and passes it to
		// setBunhalSelectBookInfo, whose result decides whether the gallery opens.
		GlobalStat.SelectPhotoBookInfo m_selectPhotoBookInfo = globalStat.selectPhotoInfo;
		try
		{
			m_selectPhotoBookInfo.setSize(curPhotoBook.getSize());
			m_selectPhotoBookInfo.setPrice(m_SizeList.get(curSizeType).getCoverinfo().get(curCover).getPrice());
			m_selectPhotoBookInfo.setAddPrice(m_SizeList.get(curSizeType).getCoverinfo().get(curCover).getAddprice());
			m_selectPhotoBookInfo.setCode(curPhotoBook.getCode());
			m_selectPhotoBookInfo.setCover(m_SizeList.get(curSizeType).getCoverinfo().get(curCover).getCovernm());
			m_selectPhotoBookInfo.setAlbumName(albumName);
			// The int cast keeps only the low 32 bits of the millisecond clock, so the id changes
			// between runs but can be negative.
			m_selectPhotoBookInfo.setAlbumId((int)System.currentTimeMillis());
			m_selectPhotoBookInfo.setWidth(curPhotoBook.getWidth());
			m_selectPhotoBookInfo.setHeight(curPhotoBook.getHeight());
			m_selectPhotoBookInfo.setMinPage(m_nMinPage);
			m_selectPhotoBookInfo.setMaxPage(m_nMaxPage);
			m_selectPhotoBookInfo.setAddPage(0);
			m_selectPhotoBookInfo.setPidx(pIdx);
			m_selectPhotoBookInfo.setGlossary(true);
			
			return globalStat.setBunhalSelectBookInfo(m_selectPhotoBookInfo);
		}
		catch (Exception e)
		{
			// Any exception, such as a size or cover index out of range, shows the request error
			// toast and returns false.
			e.printStackTrace();
			Toast.makeText(AlbumBunHalSizeSettingActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	/**
	 * Shows each size string both in the closed spinner and in its drop-down rows.
	 */
	private class PhotobookSizeAdapter extends ArrayAdapter<InfoPhotobookSize>
	{
		LayoutInflater flater;

		public PhotobookSizeAdapter(Activity context, int resource, int textViewResourceId,  List<InfoPhotobookSize> list) {
			super(context, resource, textViewResourceId, list);
			flater = context.getLayoutInflater();
		}

		/**
		 * Uses the text view the base adapter builds from the given layout and replaces its text
		 * with the size string.
		 */
		public TextView getView(int position, View convertView, ViewGroup parent){
		    TextView text = (TextView) super.getView(position, convertView, parent);
	    	InfoPhotobookSize item = getItem(position);
            text.setText(item.getSize());
		    return text;
		}
		
		public View getDropDownView(int position, View convertView,ViewGroup parent)
		{
			// Reuses the passed row when there is one; otherwise inflates the platform drop-down
			// row and fills its text1 view.
			if ( convertView == null )
            {
                    convertView = flater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            }
			
			
			InfoPhotobookSize item = getItem(position);
			TextView text = (TextView) convertView.findViewById(android.R.id.text1);
			text.setText(item.getSize());
	         
	        return convertView;
		}
	}
	/**
	 * Works like PhotobookSizeAdapter but labels each row with the cover name.
	 */
	private class PhotobookCoverAdapter extends ArrayAdapter<GlobalStat.BookCoverInfo>
	{
		LayoutInflater flater;

		public PhotobookCoverAdapter(Activity context, int resource, int textViewResourceId,  List<GlobalStat.BookCoverInfo> list) {
			super(context, resource, textViewResourceId, list);
			flater = context.getLayoutInflater();
		}

		public TextView getView(int position, View convertView, ViewGroup parent){
		    TextView text = (TextView) super.getView(position, convertView, parent);
	    	GlobalStat.BookCoverInfo item = getItem(position);
            text.setText(item.getCovernm());
		    return text;
		}
		
		public View getDropDownView(int position, View convertView,ViewGroup parent)
		{
			if ( convertView == null )
            {
                    convertView = flater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            }
			
			
			GlobalStat.BookCoverInfo item = getItem(position);
			TextView text = (TextView) convertView.findViewById(android.R.id.text1);
			text.setText(item.getCovernm());
	         
	        return convertView;
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.imgBtnBack:
			onBackPressed();
			break;
		// The build starts only when the rename dialog closes with a result, and the name entered
		// is kept in albumName for saveBookInfoAndGo.
		case R.id.btnMake:
			final AlbumRenameDlg dlg = new AlbumRenameDlg(AlbumBunHalSizeSettingActivity.this, null);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (((AlbumRenameDlg)dialog).m_bResult)
					{
						albumName = dlg.m_strNewName;

						// From API 11 on, the thread pool executor lets the task run alongside
						// other AsyncTasks instead of queuing behind them on the default serial
						// executor.
						if(Build.VERSION.SDK_INT >= 11)
							new TaskMakeDesignBook().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						else
							new TaskMakeDesignBook().execute();
					}
				}
			});
			dlg.show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shared loader instance; its memory cache is cleared in onDestroy.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

			// After a remote image is shown, a copy is downloaded into the design book cache under
			// the URL's hashCode, unless a non-empty file already sits at that path.
			if(imageUri.startsWith("http://")||imageUri.startsWith("https://")){
		    	String strLocalPath = UtilsMe.getDesignBookImgLocalPath(""+imageUri.hashCode());
		    	File imgFile = new File(strLocalPath);
		    	if(imgFile==null||(imgFile != null && imgFile.exists()==false||imgFile.length()==0)){

		    		SMLog.e("DEBUG", String.format("AlbumBunHalSizeSettingActivity.imageLoadingListener.imageUri:%s hashCode:%s", imageUri, imageUri.hashCode()));
		    		if(Build.VERSION.SDK_INT >= 11)
		    			new TaskImageSave(imageUri, strLocalPath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		    		else
		    			new TaskImageSave(imageUri, strLocalPath).execute();
		    	}
		    }

			// The view's tag is its progress bar, set in getCoverFlowItem, and it is hidden once
			// the image has arrived.
			ProgressBar prog = (ProgressBar) view.getTag();
			if ( prog != null )
				prog.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};
	
	/**
	 * Downloads one image URI to the given local path on a worker thread, without touching the UI.
	 */
	private class TaskImageSave extends AsyncTask<Void, Void, Void>{
		private String imageUri = "";
		private String strLocalPath = "";
		private boolean bDownload = false;
		public TaskImageSave(String imageUri, String strLocalPath){
			SMLog.e("DEBUG", String.format("AlbumBunHalSizeSettingActivity.TaskImageSave"));
			this.imageUri = imageUri;
			this.strLocalPath = strLocalPath;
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
			SMLog.e("DEBUG", String.format("AlbumBunHalSizeSettingActivity.imageLoadingListener.mDownloadHandler.imageUri:%s hashCode:%s", imageUri, imageUri.hashCode()));
			bDownload = Utils.downloadImage_with_Get(imageUri, strLocalPath);
			return null;
		}
	}
	/**
	 * Fetches the template list for the chosen size, caches each template image locally, and on
	 * success stores the list in GlobalStat and calls saveBookInfoAndGo.
	 */
	private class TaskMakeDesignBook extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		String m_strRep;
		JSONArray jsonArrAddTemplateInfos = new JSONArray();
		/**
		 * Refers to the same application object as the activity's globalStat field.
		 */
		GlobalStat globalStat = (GlobalStat)getApplication();
		boolean m_bIsFailed = false;
		
		public TaskMakeDesignBook(){
			SMLog.e("DEBUG", String.format("AlbumBunHalSizeSettingActivity.TaskMakeDesignBook"));
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if ( m_dlgWait != null )
				m_dlgWait.dismiss();
			m_dlgWait = new ProgressDialog(AlbumBunHalSizeSettingActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("템플릿정보를 불러오는중입니다. \n잠시만 기다려 주세요…");			
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

            // Parameters are built on the UI thread; if reading the version or session key throws,
            // the error is only logged and the request goes out without the fields from the
            // failing one onward.
            m_paramList = new ArrayList<NameValuePair>();
            m_paramList.add(new BasicNameValuePair("PIdx", String.valueOf(pIdx)));
            m_paramList.add(new BasicNameValuePair("Code", curPhotoBook.getCode()));

            try {
                    m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(AlbumBunHalSizeSettingActivity.this)));
                    m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(AlbumBunHalSizeSettingActivity.this))));
                    m_paramList.add(new BasicNameValuePair("PrivateKey", ((GlobalStat)getApplication()).getSessionKey()));
            } catch(Exception e) {
                    SMLog.e("DEBUG", e);
            }

            m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {

            try {

                    String strURL = GlobalConst.URL_DESIGN_BOOK_TEMPLATE;
                    m_strRep = Utils.postHttpSSL_euckr(AlbumBunHalSizeSettingActivity.this, strURL, m_paramList);

            } catch (Exception e) {
                    e.printStackTrace();
                    m_bIsFailed = true;
            }
            try {
                    // Any parse error, including a missing response after a failed request, is
                    // caught below and marks the task failed.
                    JSONObject root = new JSONObject(m_strRep);
                    JSONObject paramset = root.getJSONObject("paramset");
                    String result = paramset.getString("rt");
                    // If rt is not "success", nothing is added and the task counts as failed.
                    if(result.equals("success")){//성공
                    	// Reset first, so the prologue and epilogue flag is true only when this
                    	// response contains an epil template.
                    	globalStat.setDesignTemplateHaveP_Epilog(false);
                    	
                    	JSONArray templateArray = paramset.getJSONArray("template");
                    	for(int i=0; i<templateArray.length(); i++){
                    		final String strMsg = String.format("템플릿정보를 불러오는중입니다. \n잠시만 기다려 주세요…(%s/%s)", i+1, templateArray.length());
                    		// The dialog text is changed through runOnUiThread because this loop
                    		// runs on a worker thread.
                    		runOnUiThread(() -> m_dlgWait.setMessage(strMsg));
                    		JSONObject obj = templateArray.getJSONObject(i);
                    		// Each image is cached under its URL's hashCode, and an existing file
                    		// at that path is reused without checking its contents.
                    		String imagePath = UtilsMe.getBunhalTemplateImgLocalPath(""+obj.getString("img").hashCode());
                    		File fileImage = new File(imagePath);
                    		String imageBackPath = "";
                    		boolean ret = true;
                    		if(fileImage.exists()){//exist
                    			//pass
                    		}
                    		else{//new
                    			ret = Utils.downloadImage_with_Get(obj.getString("img"), imagePath);
        						if(ret){
        							// A fresh download is decoded, scaled to the screen width and
        							// saved as PNG over the downloaded file.
        							Bitmap srcBitmapOrg = Utils.getSafeDecodeBitmap(imagePath, 512);
        							Bitmap bitmap = Utils.zoomBitmapByWidth(srcBitmapOrg, Utils.getScreenWidth(AlbumBunHalSizeSettingActivity.this));
        							Utils.saveBitmap2File(bitmap, imagePath, Bitmap.CompressFormat.PNG);
        							bitmap.recycle();
        						}
                    		}
                    		if(obj.getString("type").equals("cover")){
                       			imageBackPath = UtilsMe.getBunhalTemplateImgLocalPath(""+obj.getString("imgback").hashCode());
        						fileImage = new File(imageBackPath);
        						if(fileImage.exists()){//exist
        							//pass
        						}
        						else{//new
        							// A failed back-image download does not fail the task;
        							// imgBackPath still names that path.
        							boolean retBack = Utils.downloadImage_with_Get(obj.getString("imgback"), imageBackPath);
        							if(retBack){
        								Bitmap srcBitmapOrg = Utils.getSafeDecodeBitmap(imageBackPath, 512);
        								Bitmap bitmap = Utils.zoomBitmapByWidth(srcBitmapOrg, Utils.getScreenWidth(AlbumBunHalSizeSettingActivity.this));
        								Utils.saveBitmap2File(bitmap, imageBackPath, Bitmap.CompressFormat.PNG);
        								bitmap.recycle();
        							}
        						}
                    		}
                    		else if(obj.getString("type").equals("epil")){
                    			globalStat.setDesignTemplateHaveP_Epilog(true);
                    		}
                    		
    						// Only templates whose main image is available are kept, with their
    						// local paths added; the first failed main image ends the loop and
    						// fails the task.
    						if(ret){
    							obj.put("imgPath", imagePath);
    							obj.put("imgBackPath", imageBackPath);
    							jsonArrAddTemplateInfos.put(obj);
    						}
    						else{
        						m_bIsFailed = true;
                            	break;
    						}
                    			
                    	}
                    }
                    else{
                    	m_bIsFailed = true;
                    }
                	publishProgress();

            } catch(Exception e) {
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
			
			if(m_dlgWait!=null)
				m_dlgWait.dismiss();
			m_dlgWait = null;
            if(m_bIsFailed){//failed
            	Toast.makeText(AlbumBunHalSizeSettingActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
            }
            else{
            	// Stores the collected templates with their local paths, counts the entries of
            	// type page, and only then builds the slot layout from the stored data.
            	globalStat.setBunHalTemplateListInfo(jsonArrAddTemplateInfos.toString());
            	
            	int templatePageCount = 0;
            	try {
                	// A JSON error while counting keeps the count reached so far and still goes on
                	// to build the layout.
                	for(int i=0; i<jsonArrAddTemplateInfos.length(); i++){
                		JSONObject obj = jsonArrAddTemplateInfos.getJSONObject(i);
						if(obj.getString("type").equals("page")){
							templatePageCount ++;
						}
                	}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            	
            	globalStat.setBunhalTemplatePageCount(templatePageCount);

            	saveBookInfoAndGo();
            }		}
	}
	/**
	 * Marks which preview images already exist in the local photo book cache, so the adapter can
	 * load them from disk instead of the network.
	 */
	private class TaskTemplateload extends AsyncTask<Void, Void, Void>{

    	ProgressDialog m_dlgWait;
    	boolean m_bIsFailed = false;

    	
    // Copied on the UI thread when the task is created; the loop below walks this copy.
    List<TemplateImage> m_lstItems = new ArrayList<TemplateImage>(m_lstTemplatePhoto);

    public TaskTemplateload(){
    	super();
    	SMLog.e("DEBUG", String.format("AlbumBunHalSizeSettingActivity.TaskTemplateload"));
    }
    
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		if(m_dlgWait!=null)
			m_dlgWait.dismiss();
		m_dlgWait = new ProgressDialog(AlbumBunHalSizeSettingActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
		m_dlgWait.setTitle("");
		m_dlgWait.setMessage("잠시만 기다려주세요..");
		m_dlgWait.setCancelable(false);
		m_dlgWait.show();

		m_bIsFailed = false;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// The copy holds the same TemplateImage objects as m_lstTemplatePhoto, so the paths
			// set here are what getCoverFlowItem later reads.
			for(int i=0; i<m_lstItems.size(); i++){
				String strLocalPath = UtilsMe.getBunhalPhotoBookImgLocalPath(""+m_lstItems.get(i).getImageUrl().hashCode());
		    	File imgFile = new File(strLocalPath);
		    	// A missing or empty file leaves the image path unset, and the adapter then falls
		    	// back to the URL.
		    	if(imgFile==null||(imgFile != null && imgFile.exists()==false||imgFile.length()==0)){
		    		//do nothing
		    	}
		    	else
		    		m_lstItems.get(i).setImagePath(strLocalPath);
			}
			publishProgress();
		
		} catch (Exception e) {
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
		
		if(m_dlgWait!=null)
			m_dlgWait.dismiss();
		m_dlgWait = null;

        // Runs even if the lookup threw; images without a path then load from their URLs.
        showFlickingView();		
	}
}
	/**
	 * Loads the page range and the size list for pIdx; a network failure or an unparseable
	 * response shows a toast and closes the screen.
	 */
	private class TaskGetPhotobookSizeDetailList extends AsyncTask<Void, Void, Void>{

    	ProgressDialog m_dlgWait;
        List<NameValuePair> m_paramList;
        String m_strRep;
    	boolean m_bIsFailed = false;

    	
        
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		if(m_dlgWait!=null)
			m_dlgWait.dismiss();
		m_dlgWait = new ProgressDialog(AlbumBunHalSizeSettingActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
		m_dlgWait.setTitle("");
		m_dlgWait.setMessage("잠시만 기다려주세요..");
		m_dlgWait.setCancelable(false);
		m_dlgWait.show();

        m_paramList = new ArrayList<NameValuePair>();
        m_paramList.add(new BasicNameValuePair("PIdx", String.valueOf(pIdx)));
        try {
             m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(AlbumBunHalSizeSettingActivity.this)));
             m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(AlbumBunHalSizeSettingActivity.this))));
             m_paramList.add(new BasicNameValuePair("PrivateKey", ((GlobalStat)AlbumBunHalSizeSettingActivity.this.getApplication()).getSessionKey()));
        } catch(Exception e) {
                SMLog.e("DEBUG", e);
        }
        m_bIsFailed = false;
	}
	
	@Override
	protected Void doInBackground(Void... params) {

		try {
			String strURL = GlobalConst.URL_DESIGN_BOOK_DETAIL;
			m_strRep = Utils.postHttpSSL_euckr(AlbumBunHalSizeSettingActivity.this, 
					strURL, m_paramList);
		
		} catch (Exception e) {
			e.printStackTrace();
			m_bIsFailed = true;
		}
		return null;
	}
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		if(m_dlgWait!=null)
			m_dlgWait.dismiss();
		m_dlgWait = null;

        if(m_bIsFailed){//failed
        	Toast.makeText(AlbumBunHalSizeSettingActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
        	goBack();
        }
        else{
        	try {
                JSONObject root = new JSONObject(m_strRep);
                JSONObject paramset = root.getJSONObject("paramset");
                String result_str = paramset.getString("rt");
                
                if(result_str.equals("success")){//성공
                	// minpage and maxpage arrive as strings and are parsed here; a value that is
                	// not a number throws and closes the screen.
                	m_nMinPage = Integer.valueOf(paramset.getString("minpage"));
                	m_nMaxPage = Integer.valueOf(paramset.getString("maxpage"));
                	
                	//size, price에 대한 정보 가져오기
                	JSONArray bookinfoArray = paramset.getJSONArray("bookinfo");

                	m_SizeList = new ArrayList<InfoPhotobookSize>();
                	
                	for(int i=0; i<bookinfoArray.length(); i++){
                		JSONObject bookinfoObj = bookinfoArray.getJSONObject(i);
                		InfoPhotobookSize infoPhotobook = new InfoPhotobookSize(bookinfoObj);
                		// Entries whose constructor failed are dropped, so positions in m_SizeList
                		// skip them.
                		if(infoPhotobook.isOk()){
                    		m_SizeList.add(infoPhotobook);
                		}
                	}
                }
                
                setSizeInfo();
        	}
        	catch(Exception e){
        		e.printStackTrace();
        		Toast.makeText(AlbumBunHalSizeSettingActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
        		goBack();
        	}
        }
	}
}
	/**
	 * Serves one spread per position from consecutive pairs of m_lstTemplatePhoto and sizes each
	 * spread from the fields written by getSize.
	 */
	private class TemplatePhotoAdapter extends FancyCoverFlowAdapter{
		private LayoutInflater mInflater;
		
		int width = 0;
		int height = 0;
		
		int width_cover = 0;
		int height_cover = 0;
		public TemplatePhotoAdapter() {
			super();
			mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// An inner spread is two pages plus one padding on each outer side, e.g. 497*2 + 23*2
			// = 1040; a cover spread is one cover plus padding on both sides.
			width = m_nFlickingItemWidth * 2 + m_nPaddingLeftRight*2;
			height = m_nFlickingItemHeight + m_nPaddingTop + m_nPaddingBottom;
			
			width_cover = m_nFlickingCoverWidth + m_nPaddingCoverLeftRight*2;
			height_cover = m_nFlickingCoverHeight + m_nPaddingCoverTop + m_nPaddingCoverBottom;
		}

		@Override
		public int getCount() {
			// Two list entries make one spread, e.g. 12 entries give 6 spreads.
			return m_lstTemplatePhoto.size() / 2;
		}

		@Override
		public Object getItem(int position) {
			return m_lstTemplatePhoto.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			
			// Recomputed here because getSize may have changed the fields after a new size or
			// cover was chosen.
			width = m_nFlickingItemWidth * 2 + m_nPaddingLeftRight*2;
			height = m_nFlickingItemHeight + m_nPaddingTop + m_nPaddingBottom;
			
			width_cover = m_nFlickingCoverWidth + m_nPaddingCoverLeftRight*2;
			height_cover = m_nFlickingCoverHeight + m_nPaddingCoverTop + m_nPaddingCoverBottom;
			
			super.notifyDataSetChanged();
		}

		@Override
		public View getCoverFlowItem(int position, View view, ViewGroup parent) {
			MainHolder mainHolder = null;
			
			// Recycled views carry their MainHolder as tag, so the lookups by id run only once per
			// view.
			if (view == null) 
			{	
				view = mInflater.inflate(R.layout.item_album_bunhal_template_flicking, null);
				mainHolder = new MainHolder();
				mainHolder.reFrame = (RelativeLayout) view.findViewById(R.id.reFrame); 
				mainHolder.liImageFrame = (LinearLayout) view.findViewById(R.id.liImageFrame);
				mainHolder.reLeft = (RelativeLayout) view.findViewById(R.id.reLeft);  
				mainHolder.reRight = (RelativeLayout) view.findViewById(R.id.reRight);
				mainHolder.ivLeft = (ImageView) view.findViewById(R.id.ivLeft);  
				mainHolder.ivRight = (ImageView) view.findViewById(R.id.ivRight);
				mainHolder.ivEffect = (ImageView) view.findViewById(R.id.ivEffect);
				mainHolder.progLoadingLeft = (ProgressBar) view.findViewById(R.id.progLoadingLeft);
				mainHolder.progLoadingRight = (ProgressBar) view.findViewById(R.id.progLoadingRight);
				
				// Each image view carries its progress bar as tag so imageLoadingListener can hide
				// it after loading.
				mainHolder.ivLeft.setTag(mainHolder.progLoadingLeft);
				mainHolder.ivRight.setTag(mainHolder.progLoadingRight);
				
				view.setTag(mainHolder);
			} 
			else 
			{
				mainHolder = (MainHolder) view.getTag();
			}
			
			// The first and last spreads are covers and take the cover size; all others take the
			// inner spread size.
			if(position == 0 || position == getCount() - 1)
				view.setLayoutParams(new FancyCoverFlow.LayoutParams(width_cover,
						height_cover));
			else
			view.setLayoutParams(new FancyCoverFlow.LayoutParams(width,
					height));
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainHolder.reFrame.getLayoutParams();
			
			if(position == 0 || position == getCount() - 1)
			{
				params.width = width_cover;
				params.height = height_cover;
			}
			else
			{
				params.width = width;
				params.height = height;
			}
			
			mainHolder.reFrame.setLayoutParams(params);
			
			// On the front cover the left half gets width 0 so only the right half shows; the back
			// cover below does the reverse.
			if (position == 0) 
			{
				mainHolder.liImageFrame.setPadding(m_nPaddingCoverLeftRight, m_nPaddingCoverTop, m_nPaddingCoverLeftRight, m_nPaddingCoverBottom);
				LinearLayout.LayoutParams params_left = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				params_left.width = 0;
				params_left.height = m_nFlickingCoverHeight;
				mainHolder.reLeft.setLayoutParams(params_left);
				
				LinearLayout.LayoutParams params_right = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				params_right.width = m_nFlickingCoverWidth;
				params_right.height = m_nFlickingCoverHeight;
				mainHolder.reRight.setLayoutParams(params_right);
			}
			else if (position == getCount() - 1) 
			{
				mainHolder.liImageFrame.setPadding(m_nPaddingCoverLeftRight, m_nPaddingCoverTop, m_nPaddingCoverLeftRight, m_nPaddingCoverBottom);
				LinearLayout.LayoutParams params_left = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				params_left.width = m_nFlickingCoverWidth;
				params_left.height = m_nFlickingCoverHeight;
				mainHolder.reLeft.setLayoutParams(params_left);
				
				LinearLayout.LayoutParams params_right = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				params_right.width = 0;
				params_right.height = m_nFlickingCoverHeight;
				mainHolder.reRight.setLayoutParams(params_right);
			}
			else {
				mainHolder.liImageFrame.setPadding(m_nPaddingLeftRight, m_nPaddingTop, m_nPaddingLeftRight, m_nPaddingBottom);
				LinearLayout.LayoutParams params_left = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				params_left.width = m_nFlickingItemWidth;
				params_left.height = m_nFlickingItemHeight;
				mainHolder.reLeft.setLayoutParams(params_left);
				
				LinearLayout.LayoutParams params_right = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				params_right.width = m_nFlickingItemWidth;
				params_right.height = m_nFlickingItemHeight;
				mainHolder.reRight.setLayoutParams(params_right);
			}			
			
			TemplateImage imageDataLeft = null;
			TemplateImage imageDataRight = null;
			// Spread p shows list entry 2p on the left and entry 2p+1 on the right.
			int index = position*2;
			
			imageDataLeft = m_lstTemplatePhoto.get(index);
			imageDataRight = m_lstTemplatePhoto.get(index + 1);
			
			// With prologue and epilogue, spreads 1 and count-2 show one blank white half; in
			// every case the image comes from the cached file when a path was found and from the
			// URL otherwise.
			if(globalStat.getDesignTemplateHaveP_Epilog())
			{
				if (position == 0)
				{
					mainHolder.progLoadingLeft.setVisibility(View.GONE);
					String uri2 = imageDataRight.getImagePath().equalsIgnoreCase("") ? imageDataRight.getImageUrl() : "file://" + imageDataRight.getImagePath();
					imageLoader.displayImage(uri2, mainHolder.ivRight, options, imageLoadingListener);
				}
				else if (position == 1)
				{					
					mainHolder.ivLeft.setBackgroundColor(AlbumBunHalSizeSettingActivity.this.getResources().getColor(R.color.white));
					mainHolder.progLoadingLeft.setVisibility(View.GONE);						
					String uri2 = imageDataRight.getImagePath().equalsIgnoreCase("") ? imageDataRight.getImageUrl() : "file://" + imageDataRight.getImagePath();
					imageLoader.displayImage(uri2, mainHolder.ivRight, options, imageLoadingListener);
				}
				else if (position == getCount() - 2)
				{
					mainHolder.ivRight.setBackgroundColor(AlbumBunHalSizeSettingActivity.this.getResources().getColor(R.color.white));
					mainHolder.progLoadingRight.setVisibility(View.GONE);						
					String uri2 = imageDataLeft.getImagePath().equalsIgnoreCase("") ? imageDataLeft.getImageUrl() : "file://" + imageDataLeft.getImagePath();
					imageLoader.displayImage(uri2, mainHolder.ivLeft, options, imageLoadingListener);
				}
				//뒷면표지
				else if (position == getCount() - 1)
				{		
					mainHolder.progLoadingRight.setVisibility(View.GONE);
					String uri2 = imageDataLeft.getImagePath().equalsIgnoreCase("") ? imageDataLeft.getImageUrl() : "file://" + imageDataLeft.getImagePath();
					imageLoader.displayImage(uri2, mainHolder.ivLeft, options, imageLoadingListener);
				}
				else 
				{
					String uri1 = imageDataLeft.getImagePath().equalsIgnoreCase("") ? imageDataLeft.getImageUrl() : "file://" + imageDataLeft.getImagePath();
					String uri2 = imageDataRight.getImagePath().equalsIgnoreCase("") ? imageDataRight.getImageUrl() : "file://" + imageDataRight.getImagePath();						
					imageLoader.displayImage(uri1, mainHolder.ivLeft, options, imageLoadingListener);
					imageLoader.displayImage(uri2, mainHolder.ivRight, options, imageLoadingListener);
				}
			}
			else
			{
				
				if (position == 0)
				{
					String uri2 = imageDataRight.getImagePath().equalsIgnoreCase("") ? imageDataRight.getImageUrl() : "file://" + imageDataRight.getImagePath();
					imageLoader.displayImage(uri2, mainHolder.ivRight, options, imageLoadingListener);
				}
				else if (position == getCount() - 1)
				{
					String uri1 = imageDataLeft.getImagePath().equalsIgnoreCase("") ? imageDataLeft.getImageUrl() : "file://" + imageDataLeft.getImagePath();
					imageLoader.displayImage(uri1, mainHolder.ivLeft, options, imageLoadingListener);
				}						
				else 
				{
					String uri1 = imageDataLeft.getImagePath().equalsIgnoreCase("") ? imageDataLeft.getImageUrl() : "file://" + imageDataLeft.getImagePath();
					String uri2 = imageDataRight.getImagePath().equalsIgnoreCase("") ? imageDataRight.getImageUrl() : "file://" + imageDataRight.getImagePath();						
					imageLoader.displayImage(uri1, mainHolder.ivLeft, options, imageLoadingListener);
					imageLoader.displayImage(uri2, mainHolder.ivRight, options, imageLoadingListener);
				}
			}

			// Covers and inner spreads use different shadow overlays.
			if(position == 0 || position == getCount() - 1)
				mainHolder.ivEffect.setBackgroundResource(R.drawable.bg_cover_shadow);
			else
				mainHolder.ivEffect.setBackgroundResource(R.drawable.bg_page_shadow);

			return view;
		}
	}
	
	/**
	 * View references cached for each recycled cover-flow item.
	 */
	class MainHolder {
		RelativeLayout reFrame;
		LinearLayout liImageFrame;
		RelativeLayout reLeft;
		ImageView ivLeft;
		RelativeLayout reRight;
		ImageView ivRight;
		ImageView ivEffect;
		ProgressBar progLoadingLeft;
		ProgressBar progLoadingRight;
	}
	
	/**
	 * One size option parsed from a bookinfo entry; isOk is false when any field is missing or
	 * malformed.
	 */
	public class InfoPhotobookSize
	{
		private String size = "";
		private String coverImage = "";
		private String coverback = "";
		private String prologueImage = "";
		private String epilogueImage = "";
		private int width;
		private int height;
		private float rate;
		private String code = "";
		private ArrayList<String> arrPageImageList = new ArrayList<String>();
		private ArrayList<GlobalStat.BookCoverInfo> coverinfo;
		
		private boolean m_bOk = false;

		public InfoPhotobookSize(JSONObject jsonObj){
			try{
				m_bOk = false;
				
				// size is expected as WxH with a lowercase x, each side multiplied by 72, e.g.
				// 8x10 gives 576 x 720 and a rate of 0.8.
				size = jsonObj.getString("size");
				String[] strs = size.split("x");
				width = Integer.parseInt(strs[0].trim())*72;
				height = Integer.parseInt(strs[1].trim())*72;
				rate = (float)width/height;
				coverImage = jsonObj.getString("cover");
				coverback = jsonObj.getString("coverback");
				prologueImage = jsonObj.getString("prologue");
				epilogueImage = jsonObj.getString("epilogue");
				code = jsonObj.getString("code");
				
				JSONArray pageArray = jsonObj.getJSONArray("page");
				arrPageImageList.clear();
				for(int i=0; i<pageArray.length(); i++){
					JSONObject obj = pageArray.getJSONObject(i);
					arrPageImageList.add(obj.getString("img"));
				}
				
				JSONArray arrJson = jsonObj.getJSONArray("coverinfo");
				// Gson needs a TypeToken to keep the element type of the generic list it builds.
				Type listType = new TypeToken<ArrayList<GlobalStat.BookCoverInfo>>(){}.getType();
				coverinfo = new Gson().fromJson(arrJson.toString(), listType);
				
				m_bOk = true;
			}
			catch(Exception e){
				// Fields parsed before the failure keep their values, but the object is dropped by
				// its caller through isOk.
				m_bOk = false;
			}
		}
		public boolean isOk(){
			return m_bOk;
		}
		
		public String getSize(){
			return size;
		}
		public String getCoverImage(){
			return coverImage;
		}
		public String getCoverBack(){
			return coverback;
		}
		public String getPrologueImage(){
			return prologueImage;
		}
		public String getEpilogueImage(){
			return epilogueImage;
		}
		public ArrayList<String> getPageImageList(){
			return arrPageImageList;
		}
		public String getCode(){
			return code;
		}
		public int getWidth(){
			return width;
		}
		public int getHeight(){
			return height;
		}
		public float getRate(){
			return rate;
		}
		
		public ArrayList<GlobalStat.BookCoverInfo> getCoverinfo() {
			return coverinfo;
		}
		public void setCoverinfo(ArrayList<GlobalStat.BookCoverInfo> coverinfo) {
			this.coverinfo = coverinfo;
		}
		
	}
}

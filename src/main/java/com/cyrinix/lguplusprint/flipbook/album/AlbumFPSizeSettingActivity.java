/*
 * Shows a photobook size picker with a flip-through preview of that size's sample spreads, then
 * moves on to photo selection. Start-up either fetches theme info over HTTP
 * (TaskPhotoBookThemeInfo), at most once per day, or goes straight to setCoverInfo. setCoverInfo
 * fills the size spinner from GlobalStat, and each size choice runs selectSizeTypeUI: getSize
 * computes page and cover dimensions, makeTemplateImageArray rebuilds the shared
 * m_lstTemplatePhoto list, and TaskImageDownload links locally cached images before
 * showFlickingView binds TemplatePhotoAdapter. Images loaded from the network are saved to
 * hash-keyed local paths by TaskImageSave so later runs can use the local files.
 */
package com.cyrinix.lguplusprint.flipbook.album;

import android.app.Activity;
import android.app.AlertDialog;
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

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.album.item.TemplateImage;
import com.cyrinix.lguplusprint.contents.FolderGalleryWithUboxActivity;
import com.cyrinix.lguplusprint.dialog.AlbumRenameDlg;
import com.cyrinix.lguplusprint.flipbook.item.AlbumSizeInfo;
import com.cyrinix.lguplusprint.ui.flicking.FancyCoverFlow;
import com.cyrinix.lguplusprint.ui.flicking.FancyCoverFlowAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The spinner selection (curSizeType) and the dimension fields written by getSize feed the
 * carousel adapter. The button handlers and the adapter all read m_lstTemplatePhoto, whose entries
 * come in pairs, one pair per spread.
 */
public class AlbumFPSizeSettingActivity extends BaseActivity implements View.OnClickListener {
	GlobalStat m_gs;

	/**
	 * The pattern groups thousands with commas and shows no decimals, so 1234567 becomes
	 * "1,234,567".
	 */
	DecimalFormat commaFormatter = new DecimalFormat("#,##0");

	Spinner sizeSpinner;
	Spinner coverSpinner;
	/**
	 * This is the index of the chosen size in both m_Sizelst and the size spinner.
	 * startAlbumTemplete also passes it on as the size id.
	 */
	private int curSizeType = 0;

	private int m_nFlickingItemWidth;
	private int m_nFlickingItemHeight;
	private int m_nPaddingTop;
	private int m_nPaddingBottom;
	private int m_nPaddingLeftRight;
	private int m_nFlickingCoverWidth;
	private int m_nFlickingCoverHeight;
	private int m_nPaddingCoverTop;
	private int m_nPaddingCoverBottom;
	private int m_nPaddingCoverLeftRight;
	private int m_nFlickingItemSpacing;
	private TextView tvCurrentPage;
	
	/**
	 * Flat list of sample images in which entries 2k and 2k+1 are the left and right halves of
	 * spread k. The adapter's page count is size()/2, so an unpaired last entry is never shown.
	 */
	private List<TemplateImage> m_lstTemplatePhoto = null;

	private TemplatePhotoAdapter adapter = null;
	private FancyCoverFlow m_flickingView = null;
	/**
	 * mCurrentPos is the index of the spread currently selected in the carousel, not an index into
	 * m_lstTemplatePhoto.
	 */
	private int mCurrentPos, m_nMinPage, m_nMaxPage, pIdx;

	private String title = "";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private String m_albumName = "";
	/**
	 * This is the same list that setCoverInfo hands to the spinner adapter, so spinner positions
	 * index it directly.
	 */
	List<AlbumSizeInfo> m_Sizelst;
	private ImageButton btnPrev;
	private ImageButton btnNext;
	int m_nTidx;
	/**
	 * The image options fall back to a default picture when loading fails, and they cache in
	 * memory and on disk. InitView then decides whether a network fetch comes before the spinner
	 * is filled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_size_setting);
		SMLog.e("DEBUG", "AlbumFPSizeSettingActivity");
		m_gs = (GlobalStat) getApplication();
		m_lstTemplatePhoto = new ArrayList<TemplateImage>();
		options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.img_default_pic).cacheInMemory(true).cacheOnDisc(true).build();
		InitView();
		setGoogleAnalytics("디자인 포토북 상세");
	}

	/**
	 * Computes sizes for inner spreads (two pages) and for covers (one page) from the screen area
	 * left between the top bar, the bottom bar and the status bar. It picks one of two formulas
	 * depending on whether that area is taller than half the screen width. It must run before the
	 * adapter is created or refreshed, because the adapter copies these fields.
	 */
	private void getSize() {
		int width = Utils.getScreenWidth(this);
		int height = Utils.getScreenHeight(this);
		ViewGroup layoutTopBar = (ViewGroup) findViewById(R.id.layoutTopBar);
		ViewGroup layoutBottomBar = (ViewGroup) findViewById(R.id.layoutBottomBar);

		int br1112Height = 47;
		int re1140Height = 16;
		int le915Width = 21;
		int le915Height = 592;

		int re700Left = 8;
		int re700Right = 37;
		int le352Height = 610;

		// Measuring with unspecified specs gives the bars' measured heights even before the first
		// layout pass has run.
		layoutTopBar.measure(0, 0);
		layoutBottomBar.measure(0, 0);

    	// Example: a 1600-pixel screen with bars of 80 and 40 pixels and a 40-pixel status bar
    	// leaves 1440 pixels for the carousel.
    	int height_Flicking = height 
    			- layoutTopBar.getMeasuredHeight()
    			- layoutBottomBar.getMeasuredHeight()
    			- Utils.getStatusBarHeight( this );
    	
    	// With 1440 available, fixeHeight is 30 and newHeight_Flicking is 1380, which keeps a
    	// small margin above and below.
    	int fixeHeight = height_Flicking / 48;
    	
    	int newHeight_Flicking = height_Flicking - fixeHeight  * 2;

    	int A_size = (width - Utils.DPFromPixel(this, 10) ) / 2;
    	// axis compares the usable height with half the screen width (minus a small margin). A
    	// value of 1 or more means a single page can be sized from the width.
    	float axis = (float)newHeight_Flicking / (float) A_size;
    	
    	// The same quarter-width spacing is passed to the carousel; a 1080-pixel-wide screen gives
    	// 270.
    	m_nFlickingItemSpacing = width / 4;
    	if (axis >= 1) {
    		int margin = Utils.DPFromPixel(this, 15);
    		int nWidth = (width - margin) / 2;
    		// Example: if width is 1080 and the margin comes back as 40, nWidth is 520 and the
    		// side padding is (int)(520/458*21) = 23. That makes the page 497 wide, and since
    		// dividing by 4 and multiplying by 4 changes nothing, it is also 497 tall.
    		m_nPaddingLeftRight = (int) ((float) nWidth / 458.0f * (float) le915Width);
    		int nFlickingItemWidth = nWidth - (m_nPaddingLeftRight);
    		int nFlickingItemHeight = (int) (nFlickingItemWidth / 4.0f * 4.0f);

    		// Continuing the example, 497/592*16 gives a top padding of 13 and 497/592*47 gives a
    		// bottom padding of 39.
    		m_nPaddingTop = (int) ((float) nFlickingItemHeight / (float) le915Height * (float) re1140Height);
    		m_nPaddingBottom = (int) ((float) nFlickingItemHeight / (float) le915Height * (float) br1112Height);

    		m_nFlickingItemWidth = nFlickingItemWidth;
    		m_nFlickingItemHeight = nFlickingItemHeight;

    		// Covers get their own padding ratios. With nWidth 520 the side padding is
    		// (int)(520/685*22) = 16, so the cover is 488 square, with top padding
    		// (int)(488/610*8) = 6 and bottom padding 29.
    		margin = Utils.DPFromPixel(this, 15);
    		nWidth = (width - margin) / 2;
    		m_nPaddingCoverLeftRight = (int) ((float) nWidth / 685.0f * 22.0f);
    		nFlickingItemWidth = nWidth - (m_nPaddingCoverLeftRight * 2);
    		nFlickingItemHeight = (int) (nFlickingItemWidth / 4.0f * 4.0f);

    		m_nPaddingCoverTop = (int) ((float) nFlickingItemHeight / (float) le352Height * (float) re700Left);
    		m_nPaddingCoverBottom = (int) ((float) nFlickingItemHeight / (float) le352Height * (float) re700Right);

    		m_nFlickingCoverWidth = nFlickingItemWidth;
    		m_nFlickingCoverHeight = nFlickingItemHeight;
    	} else if (axis < 1) {
    		// screen is wider than tall: size pages from the available height
    		float ratio = (float) newHeight_Flicking / 655.0f;
    		// These first paddings are provisional. They only set nPageHeight here and are
    		// overwritten below once the page size is known.
    		m_nPaddingTop = (int) (ratio * re1140Height);
    		m_nPaddingBottom = (int) (ratio * br1112Height);
    		
    		int nPageHeight = newHeight_Flicking - m_nPaddingTop - m_nPaddingBottom;
    		// Here the spread spacing is taken out of the width, so a large spacing on a very wide
    		// screen shrinks the page.
    		int nWidth = (int) (nPageHeight / 4.0f * 4.0f) - m_nFlickingItemSpacing;

    		m_nPaddingLeftRight = (int) (nWidth * 2.0f / 917.0f * (float) le915Width);
    		int nFlickingItemWidth = nWidth - (m_nPaddingLeftRight);
    		int nFlickingItemHeight = (int) (nFlickingItemWidth / 4.0f * 4.0f);

    		// Recomputed from the final page height, using the same ratios as the width-driven
    		// branch, so both branches give paddings in the same proportion to the page.
    		m_nPaddingTop = (int) ((float) nFlickingItemHeight / (float) le915Height * (float) re1140Height);
    		m_nPaddingBottom = (int) ((float) nFlickingItemHeight / (float) le915Height * (float) br1112Height);

    		m_nFlickingItemWidth = nFlickingItemWidth;
    		m_nFlickingItemHeight = nFlickingItemHeight;

    		// The cover paddings are also first estimated from nPageHeight, used to size the
    		// cover, and then recomputed from the cover's own height.
    		ratio = (float) nPageHeight / 655.0f;
    		m_nPaddingCoverTop = (int) (ratio * re700Left);
    		m_nPaddingCoverBottom = (int) (ratio * re700Right);
    		
    		nWidth = (int) ((nPageHeight - m_nPaddingCoverTop - m_nPaddingCoverBottom) / 4.0f * 4.0f);
    		
    		m_nPaddingCoverLeftRight = (int) (nWidth / 685.0f * 22.0f);
    		
    		nFlickingItemWidth = nWidth - (m_nPaddingCoverLeftRight * 2);
    		nFlickingItemHeight = (int) (nFlickingItemWidth / 4.0f * 4.0f);

    		m_nPaddingCoverTop = (int) ((float) nFlickingItemHeight / (float) le352Height * (float) re700Left);
    		m_nPaddingCoverBottom = (int) ((float) nFlickingItemHeight / (float) le352Height * (float) re700Right);

    		m_nFlickingCoverWidth = nFlickingItemWidth;
    		m_nFlickingCoverHeight = nFlickingItemHeight;
    	}

	}

	/**
	 * Wires the back and make buttons. If the daily flag for FLIPBOOK_UPDATE is not set yet, it
	 * fetches theme info first; otherwise it uses the size list already held in GlobalStat.
	 */
	private void InitView() {
		TextView tvTitle = (TextView) findViewById(R.id.txtTopTitle);
		tvTitle.setSelected(true);
		tvTitle.setText(getString(R.string.title_album_design_select));
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(this);
		findViewById(R.id.reCoverType).setVisibility(View.GONE);
		findViewById(R.id.btnMake).setOnClickListener(this);
		sizeSpinner = (Spinner) findViewById(R.id.spinnersize);
		tvCurrentPage = (TextView)findViewById(R.id.tvCurrentPage);
		// The fetch task calls setCoverInfo when it finishes, so the spinner is filled on both
		// paths.
		if( !Utils.isTodayUpdateInMainPage( this, "FLIPBOOK_UPDATE" ) ){
			new TaskPhotoBookThemeInfo().execute();
		}
		else{
			setCoverInfo();
		}
	}

	/**
	 * Sets up the carousel after each image-list rebuild. The adapter and its listener are created
	 * only once; later calls refresh the existing adapter.
	 */
	private void showFlickingView() {
		
		btnPrev = (ImageButton) findViewById(R.id.btn_prev);
		btnNext = (ImageButton) findViewById(R.id.btn_next);
		m_flickingView = (FancyCoverFlow) findViewById(R.id.fancyCoverFlow);
		// Reset to the first spread, so changing size always shows the front cover again.
		mCurrentPos = 0;
		
		btnPrev.setVisibility(View.GONE);
		
		btnPrev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(mCurrentPos > 0)
					m_flickingView.setSelection(mCurrentPos -1);
			}
		});
		
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The last valid spread index is size()/2 - 1. For 10 entries that is 4.
				if(mCurrentPos < m_lstTemplatePhoto.size()/2 - 1){
					m_flickingView.setSelection(mCurrentPos + 1);
				}
			}
		});
		
		// The adapter copies the page sizes when it is constructed, so it is created only after
		// getSize has run.
		if (adapter == null) {

			adapter = new TemplatePhotoAdapter();
			m_flickingView.setAdapter(adapter);
			m_flickingView.setSpacing(m_nFlickingItemSpacing);

			m_flickingView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parentView, View selectedView, int position, long id) {
					// Keeps the page counter and the prev/next buttons in step with the selection,
					// whether it came from a swipe or a button. Example: position 0 of 5 shows
					// "1/5" and hides prev.
					mCurrentPos = position;
					if(mCurrentPos == 0)
						btnPrev.setVisibility(View.GONE);
					else
						btnPrev.setVisibility(View.VISIBLE);
					tvCurrentPage.setText(String.valueOf(mCurrentPos + 1) + "/" + String.valueOf(m_lstTemplatePhoto.size()/2));
					if(mCurrentPos == m_lstTemplatePhoto.size()/2 -1){
						btnNext.setVisibility(View.GONE);
					}
					else{
						btnNext.setVisibility(View.VISIBLE);
					}
				}

				public void onNothingSelected(AdapterView<?> parentView) {
				}

			});
		} else {
			// This call recomputes the adapter's cached sizes from the newly computed fields
			// before the views are rebound.
			adapter.notifyDataSetChanged();
			m_flickingView.setSelection(mCurrentPos);
			// The listener is called directly so the counter and buttons update even when the
			// selection index does not change. A null view is passed because the listener does not
			// read it.
			m_flickingView.getOnItemSelectedListener().onItemSelected(m_flickingView, null, mCurrentPos, mCurrentPos);
		}
	}

	/**
	 * Frees the image loader's memory cache when the screen goes away. Any exception from that is
	 * only logged.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();

		try {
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
	 * Fills the size spinner from GlobalStat's book size list and shows the current size. If the
	 * list is null it returns early, leaving the spinner and preview empty.
	 */
	private void setCoverInfo(){
		final List<AlbumSizeInfo> sizeList = m_gs.getBookSizeList();
		m_Sizelst = m_gs.getBookSizeList();
		if( sizeList == null ) return;
		
		PhotobooksizeAdapter sizeadapter = new PhotobooksizeAdapter(this, R.layout.album_spinner_item, R.id.text_title, sizeList);
		sizeadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sizeSpinner.setAdapter(sizeadapter);
		sizeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Android spinners report their initial selection once an adapter is attached.
				// This guard stops that report for the current index from rebuilding the preview a
				// second time.
				if (position == curSizeType) return;
				curSizeType = position;
				selectSizeTypeUI();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Loads the preview for the initial size directly, because the guard above ignores the
		// spinner's first selection.
		selectSizeTypeUI();
	}

	/**
	 * Shows the chosen size's price and extra price, followed by the currency suffix. For example,
	 * 25000 is shown as "25,000". The minimum count of 80 and the page figure of 40 are fixed
	 * values here, not taken from the size info.
	 */
	private void setPriceInfo(){
		int nPrice = m_Sizelst.get(curSizeType).getPrice();
		int nAddprice = m_Sizelst.get(curSizeType).getAddprice();
		TextView tv_bookprice = (TextView) findViewById(R.id.tv_price);
		TextView tv_addprice = (TextView) findViewById(R.id.tv_addPrice);
		// DecimalFormat's "#,##0" pattern adds the thousands grouping.
		tv_bookprice.setText(commaFormatter.format(nPrice) + "원" );
		tv_addprice.setText(commaFormatter.format(nAddprice) + "원");
		TextView tv_minCount_Info = (TextView) findViewById(R.id.tv_mincount);
		// This 80 matches the key_count extra that startAlbumTemplete passes to the gallery.
		int nMinCount = 80;
		tv_minCount_Info.setText(String.format("%s장", nMinCount));
		TextView tv_size_info = (TextView)findViewById(R.id.tv_size);
		tv_size_info.setText(m_Sizelst.get(curSizeType).getSize());
		TextView tv_page_info = (TextView)findViewById(R.id.tv_page);
		int nPage = 40;
		tv_page_info.setText(String.format("최소 %sP", nPage));
	}
	/**
	 * Order matters: sizes first, then the image list (which starts the download task that ends in
	 * showFlickingView), then the price labels.
	 */
	private void selectSizeTypeUI() {

		getSize();
		makeTemplateImageArray();
		setPriceInfo();
	}
	
	/**
	 * Turns the chosen size's sample info into left/right entries. Each cover, prologue, epilogue
	 * or back entry adds two items (type pairs 6/1, 8/2, 4/9 and 5/7), and each inner entry adds
	 * one item of type 3. Example: cover, prologue, two inner pages, epilogue and back give 10
	 * entries, or 5 spreads.
	 */
	private void makeTemplateImageArray(){
		List<GlobalStat.SMSampleImgInfo> lst = m_Sizelst.get(curSizeType).getSampleinfo();
		if( lst == null ) return;
		// 리스트 설정
		m_lstTemplatePhoto.clear();
		// Pairs are formed from the list order, so two inner entries side by side make one spread.
		// An entry whose ptype matches none of the labels adds nothing.
		for( int i = 0; i < lst.size(); i++ ){
			if (lst.get( i ).getPtype().equals( "커버" )){
				TemplateImage item = new TemplateImage();
				item.setType(6);
				item.setImageUrl(lst.get(i).getImgurl());
				m_lstTemplatePhoto.add(item);
				
				TemplateImage item1 = new TemplateImage();
				item1.setType(1);
				item1.setImageUrl(lst.get(i).getImgurl());
				m_lstTemplatePhoto.add(item1);
			}else if(lst.get( i ).getPtype().equals( "프롤로그" )){
				TemplateImage item = new TemplateImage();
				item.setType(8);
				item.setImageUrl(lst.get(i).getImgurl());
				m_lstTemplatePhoto.add(item);
				
				TemplateImage item1 = new TemplateImage();
				item1.setType(2);
				item1.setImageUrl(lst.get(i).getImgurl());
				m_lstTemplatePhoto.add(item1);
			}else if(lst.get( i ).getPtype().equals( "내지" )){
				TemplateImage item = new TemplateImage();
				item.setType(3);
				item.setImageUrl(lst.get(i).getImgurl());
				m_lstTemplatePhoto.add(item);
			}else if(lst.get( i ).getPtype().equals( "에필로그" )){
				TemplateImage item = new TemplateImage();
				item.setType(4);
				item.setImageUrl(lst.get(i).getImgurl());
				m_lstTemplatePhoto.add(item);
				
				TemplateImage item1 = new TemplateImage();
				item1.setType(9);
				item1.setImageUrl(lst.get(i).getImgurl());
				m_lstTemplatePhoto.add(item1);		
			} else if(lst.get( i ).getPtype().equals( "뒷면" )) {
				TemplateImage item = new TemplateImage();
				item.setType(5);
				item.setImageUrl(lst.get(i).getImgurl());
				m_lstTemplatePhoto.add(item);
				
				TemplateImage item1 = new TemplateImage();
				item1.setType(7);
				item1.setImageUrl(lst.get(i).getImgurl());
				m_lstTemplatePhoto.add(item1);
			}
		}

		// On Honeycomb and later, plain execute() runs tasks one at a time, so the thread pool is
		// used to avoid waiting behind other tasks.
		if( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ){
            new TaskImageDownload().executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
        }
        else{
            new TaskImageDownload().execute();    
        }
	}
	
	/**
	 * Checks each template entry for a locally saved image and records its path, so the adapter
	 * can load from a file instead of the network. It ends by showing the carousel.
	 */
	private class TaskImageDownload extends AsyncTask<Void, Void, Void>{
        ProgressDialog m_dlgWait;
        boolean m_bIsFailed = false;
        public TaskImageDownload()
        {
        	SMLog.e("DEBUG", String.format("AlbumFPSizeSettingActivity.TaskImageDownload"));        	
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Creating a dialog on a finishing activity would fail, so the dialog is skipped in
            // that case.
            if( !AlbumFPSizeSettingActivity.this.isFinishing() )
            {
                if( null != m_dlgWait ) m_dlgWait.dismiss();
                m_dlgWait = new ProgressDialog( AlbumFPSizeSettingActivity.this, AlertDialog.THEME_HOLO_LIGHT );
                m_dlgWait.setTitle( "" );
                m_dlgWait.setMessage( "템플릿정보를 불러오는중입니다. \n잠시만 기다려 주세요…" );
                m_dlgWait.setCancelable( false );
                m_dlgWait.show();
            }
            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground( Void... unused )
        {
            try
            {
                // This loop reads and writes the entries that the adapter later displays. It runs
                // before showFlickingView, so the adapter is not using the list yet.
                for(int i = 0; i < m_lstTemplatePhoto.size(); i++){
	                	final String strMsg = String.format( "템플릿정보를 불러오는중입니다. \n잠시만 기다려 주세요…(%s/%s)", i + 1, m_lstTemplatePhoto.size());
	                	// Dialogs may only be touched on the UI thread, so the progress text is
	                	// posted back, for example "(3/10)".
	                	runOnUiThread(new Runnable() { public void run() { if (m_dlgWait != null) m_dlgWait.setMessage(strMsg); } });
		                // The local file name is built from the URL's hashCode.
		                // TaskPhotoBookThemeInfo and the image listener use the same key, so the
		                // saved file and this lookup match.
		                String strImagePath = UtilsMe.getFPBookTemplateImgLocalPath(""+m_lstTemplatePhoto.get(i).getImageUrl().hashCode());
		                File file = new File(strImagePath);
		                // An empty file is treated as missing, so an interrupted download falls
		                // back to the URL.
		                if (file.exists() && file.length()!= 0) {
		                	m_lstTemplatePhoto.get(i).setImagePath(strImagePath);
		                }
                }
                publishProgress();
            }
            catch( Exception e )
            {
            	SMLog.e("DEBUG", e);
                e.printStackTrace();
                m_bIsFailed = true;
            }
            return null;
        }
        
        @Override
        protected void onProgressUpdate(Void... unsed)
        {
            super.onProgressUpdate( unsed );
            
        }

        @Override
        protected void onPostExecute( Void unsed )
        {
            super.onPostExecute( unsed );
            
            if( null != m_dlgWait )
            {
                m_dlgWait.dismiss();
            }
            m_dlgWait = null;
            // Runs on the UI thread after the dialog is closed. The carousel is shown even if the
            // scan failed; entries without a local path simply load from their URLs.
            showFlickingView();
        }
    }
	/**
	 * Posts the app version and the session key to the flipbook template URL. When the response's
	 * paramset has rt equal to "success", it stores that paramset as a string in GlobalStat. It
	 * then fills the spinner whatever the outcome.
	 */
	private class TaskPhotoBookThemeInfo extends AsyncTask<Void, Void, Void> {

		ProgressDialog m_dlgWait;
		String m_strRep;
		boolean m_bIsFailed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (null != m_dlgWait)
				m_dlgWait.dismiss();
			m_dlgWait = new ProgressDialog(AlbumFPSizeSettingActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("템플릿 다운로드 중입니다. \n잠시만 기다려 주세요…");
			// Unlike the download dialog, this one can be cancelled by the user.
			m_dlgWait.setCancelable(true);
			m_dlgWait.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				// Errors while building the parameters are only logged, so the request is still
				// sent with the parameters already added.
				try {
					nvps.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(AlbumFPSizeSettingActivity.this)));
					nvps.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(AlbumFPSizeSettingActivity.this))));
					nvps.add(new BasicNameValuePair("PrivateKey", ((GlobalStat) getApplication()).getSessionKey()));
				} catch (Exception e) {
					SMLog.e("DEBUG", e);
				}

				m_strRep = Utils.postHttpSSL_euckr(AlbumFPSizeSettingActivity.this, com.cyrinix.lguplusprint.GlobalConst.URL_FLIP_BOOK_TEMPLATE, nvps);
				GlobalStat gstat = (GlobalStat) getApplication();
				// A response that is not JSON or has no paramset throws here, which sets the
				// failure flag. That means the daily flag is not set and the next visit fetches
				// again.
				JSONObject jobjRet = new JSONObject(m_strRep);
				JSONObject jobParam = jobjRet.getJSONObject("paramset");
				String status = jobParam.getString("rt");
				if(status.equals("success")){
					gstat.getBookThemeList();
					// The whole paramset is kept as a JSON string, so other code can read the
					// theme info from GlobalStat.
					gstat.setFlipBookThemeInfo(jobParam.toString());
					JSONArray jsonarray = jobParam.getJSONArray("themeinfo");
					for(int i = 0 ; i < jsonarray.length(); i++){
						JSONObject obj = jsonarray.getJSONObject(i);
						obj.getInt("idx");
						String imgUrl = obj.getString("img");
						if(imgUrl != null && !imgUrl.equals("")){
							String imgname = UtilsMe.getFPBookTemplateImgLocalPath(""+imgUrl.hashCode());
							File file = new File(imgname);
							if (file.exists() && file.length()!= 0) {
							}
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
			if (null != m_dlgWait) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;
			// The flag is set here, after a task without errors, so InitView skips the fetch for
			// the rest of the day.
			if (!m_bIsFailed)
				Utils.setTodayUpdateInMainPage(AlbumFPSizeSettingActivity.this, "FLIPBOOK_UPDATE");
			// setCoverInfo runs after both success and failure, using whatever size list
			// GlobalStat holds at this point.
			setCoverInfo();
		}
	}
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Opens the photo gallery with the selection limits (80 to 100), the chosen size index, the
	 * flipbook source constant and the name the user entered. It then finishes this screen so back
	 * does not return here.
	 */
	public void startAlbumTemplete() {
		Intent i = new Intent(AlbumFPSizeSettingActivity.this, FolderGalleryWithUboxActivity.class);
		i.putExtra("key_count", 80);
		i.putExtra("limit_type", 1);
		i.putExtra("key_max_count", 100);
		// This is a spinner position, so it relies on the gallery reading sizes in the same order
		// as GlobalStat's list.
		i.putExtra("key_size_id", curSizeType);
		i.putExtra( "key_selposition", 0 );
		i.putExtra("key_from_where", GlobalConst.WHERE_FLIP_BOOK);
		i.putExtra( "key_album_name", m_albumName );
		startActivity( i );
		finish();
	}

	/**
	 * The back button behaves like the system back key. The make button first asks for an album
	 * name and only moves on if the dialog reports a positive result.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.imgBtnBack:
				onBackPressed();
				break;
			case R.id.btnMake:
				final AlbumRenameDlg dlg = new AlbumRenameDlg( this, null );
				dlg.setOnDismissListener( new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss( DialogInterface dialog )
					{
						AlbumRenameDlg d = (AlbumRenameDlg)dialog;
						// Dismissing the dialog also covers cancellation, so m_bResult decides
						// whether the gallery opens.
						if( d.m_bResult )
						{
							m_albumName = dlg.m_strNewName;
							startAlbumTemplete();
						}
					}
				} );
				dlg.show();
				break;
		}
	}

	/**
	 * Downloads one image URL into a given local path on a background thread. The result flag is
	 * kept in the task and is not read anywhere else.
	 */
	private class TaskImageSave extends AsyncTask<Void, Void, Void>{
      private String imageUri = "";
      private String strLocalPath = "";
      private boolean bDownload = false;
      public TaskImageSave(String uri, String localpath)
      {
      SMLog.e("DEBUG", String.format("AlbumSizeSettingActivity.TaskImageSave" ));
             imageUri = uri;
             strLocalPath = localpath;
      }
      
      @Override
      protected void onPreExecute()
      {
             super.onPreExecute();
             
      }

      @Override
      protected void onPostExecute( Void unsed )
      {
             super.onPostExecute( unsed );
      }

      @Override
      protected void onCancelled()
      {
             super.onCancelled();
      }

      @Override
      protected void onProgressUpdate( Void... unsed )
      {
             super.onProgressUpdate( unsed );
      }

      @Override
      protected Void doInBackground( Void... params )
      {
  		  SMLog.e("DEBUG", String.format("AlbumFPSizeSettingActivity.imageLoadingListener.mDownloadHandler.imageUri:%s hashCode:%s",imageUri,imageUri.hashCode()));
             bDownload = Utils.downloadImage_with_Get( imageUri, strLocalPath );
             return null;
      }

	}

	/**
	 * When an image finishes loading, it starts a background save of any http or https image that
	 * has no non-empty local copy yet, then hides the progress bar stored in the image view's tag.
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
			// cache downloaded template images locally
			if (imageUri.startsWith("http://") || imageUri.startsWith("https://")) {
				// Same hash-keyed path that TaskImageDownload checks, so the saved copy is picked
				// up the next time the list is built.
				String imgname = UtilsMe.getFPBookTemplateImgLocalPath(""+imageUri.hashCode());
				File file = new File(imgname);

				if (file.exists() == false || file.length() == 0) {
					SMLog.e("DEBUG", String.format("AlbumFPSizeSettingActivity.imageLoadingListener.imageUri:%s hashCode:%s",imageUri,imageUri.hashCode()));
				        if( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ){
				            new TaskImageSave(imageUri, imgname).executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
				        }
				        else{
				            new TaskImageSave(imageUri, imgname).execute();
				        }
					}
			}
			
			// The adapter stores each image view's progress bar in its tag. Any view without such
			// a tag returns null and is skipped.
			ProgressBar progress = (ProgressBar)view.getTag();
			if(progress != null){
				progress.setVisibility(View.GONE);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}

	};
	
	/**
	 * Serves one view per spread, built from entries 2k and 2k+1. The first and last positions use
	 * cover sizes and show a single page; all others show two inner pages.
	 */
	private class TemplatePhotoAdapter extends FancyCoverFlowAdapter {
		
		/**
		 * Caches the child views of a recycled spread so they are not looked up again each time a
		 * view is bound.
		 */
		private class MainHolder {
			RelativeLayout reFrame;
			RelativeLayout reLeft;
			RelativeLayout reRight;
			LinearLayout liImageFrame;
			ImageView ivLeft;
			ImageView ivRight;
			ImageView ivEffect;
			ProgressBar progLoadingLeft;
			ProgressBar progLoadingRight;
		}

		private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		/**
		 * Copied from the activity when the adapter is constructed, so they are stale until
		 * notifyDataSetChanged recomputes them. Example: pages 497 wide with padding 23 give a
		 * spread 1040 wide.
		 */
		int width = m_nFlickingItemWidth * 2 + (m_nPaddingLeftRight * 2);
		int height = m_nFlickingItemHeight + m_nPaddingTop + m_nPaddingBottom;
		
		/**
		 * A cover spread holds one page plus padding on both sides, for example 488 + 2*16 = 520
		 * wide.
		 */
		int width_cover = m_nFlickingCoverWidth + (m_nPaddingCoverLeftRight * 2);
		int height_cover = m_nFlickingCoverHeight + m_nPaddingCoverTop + m_nPaddingCoverBottom;
		
		@Override
		public int getCount() {
			// Two entries per spread, so 10 entries give 5 carousel positions.
			return m_lstTemplatePhoto.size()/2;
		}

		@Override
		public Object getItem(int i) {
			return m_lstTemplatePhoto.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		/**
		 * The sizes are recomputed before the base class notifies, so views rebound after a size
		 * change use the new values.
		 */
		@Override
		public void notifyDataSetChanged() {
			width = m_nFlickingItemWidth * 2 + (m_nPaddingLeftRight * 2);
			height = m_nFlickingItemHeight + m_nPaddingTop + m_nPaddingBottom;
			
			width_cover = m_nFlickingCoverWidth + (m_nPaddingCoverLeftRight * 2);
			height_cover = m_nFlickingCoverHeight + m_nPaddingCoverTop + m_nPaddingCoverBottom;

			super.notifyDataSetChanged();
		}

		/**
		 * Binds a spread. It sets the outer and frame sizes by position, gives the unused half of
		 * a cover spread zero width, and loads the image for each visible half. The image comes
		 * from the local file when its path is set, otherwise from the URL.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public View getCoverFlowItem(int position, View reuseableView, ViewGroup viewGroup) {
			// Each image view's tag holds its progress bar, which lets the shared loading listener
			// hide the right one.
			if (reuseableView == null) {
				reuseableView = mInflater.inflate(R.layout.item_album_bunhal_template_flicking, null);
				MainHolder holder = new MainHolder();
				holder.reFrame = (RelativeLayout) reuseableView.findViewById(R.id.reFrame);
				holder.liImageFrame = (LinearLayout) reuseableView.findViewById(R.id.liImageFrame);
				holder.reLeft = (RelativeLayout) reuseableView.findViewById(R.id.reLeft);
				holder.reRight = (RelativeLayout) reuseableView.findViewById(R.id.reRight);
				
				holder.ivLeft = (ImageView) reuseableView.findViewById(R.id.ivLeft);
				holder.ivRight = (ImageView) reuseableView.findViewById(R.id.ivRight);
				holder.ivEffect = (ImageView) reuseableView.findViewById(R.id.ivEffect);
				
				holder.progLoadingLeft = (ProgressBar)reuseableView.findViewById(R.id.progLoadingLeft);
				holder.progLoadingRight = (ProgressBar)reuseableView.findViewById(R.id.progLoadingRight);
				
				holder.ivLeft.setTag(holder.progLoadingLeft);
				holder.ivRight.setTag(holder.progLoadingRight);
				reuseableView.setTag(holder);
			}
			
			MainHolder holder = (MainHolder) reuseableView.getTag();

			// Cover positions, which are the first and last, use the single-page cover size; the
			// rest use the two-page size.
			if(position == 0 || position == getCount() - 1 ){
				reuseableView.setLayoutParams(new FancyCoverFlow.LayoutParams(width_cover,height_cover));
			}else{
				reuseableView.setLayoutParams(new FancyCoverFlow.LayoutParams(width,height));
			}
			RelativeLayout.LayoutParams relayoutP = (RelativeLayout.LayoutParams)holder.reFrame.getLayoutParams();
			if(position == 0 || position == getCount() - 1 ){
				relayoutP.width = width_cover;
				relayoutP.height = height_cover;
			}else{
				relayoutP.width = width;
				relayoutP.height = height;
			}
			
			holder.reFrame.setLayoutParams(relayoutP);
			
			
			// Front cover: the left half gets zero width, so only the right page, the second entry
			// of the pair, is visible.
			if (position == 0) {
				holder.liImageFrame.setPadding(m_nPaddingCoverLeftRight, m_nPaddingCoverTop, m_nPaddingCoverLeftRight, m_nPaddingCoverBottom);
				LinearLayout.LayoutParams param_l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				param_l.width = 0;
				param_l.height = m_nFlickingCoverHeight;
				holder.reLeft.setLayoutParams(param_l);
				LinearLayout.LayoutParams param_ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				param_ll.width = m_nFlickingCoverWidth;
				param_ll.height = m_nFlickingCoverHeight;
				holder.reRight.setLayoutParams(param_ll);


			} else  if (position == getCount() - 1 ) {
				// Back cover is the mirror of the front: the right half is collapsed and the left
				// page is shown.
				holder.liImageFrame.setPadding(m_nPaddingCoverLeftRight, m_nPaddingCoverTop, m_nPaddingCoverLeftRight, m_nPaddingCoverBottom);
			
				LinearLayout.LayoutParams param_ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				param_ll.width = m_nFlickingCoverWidth;
				param_ll.height = m_nFlickingCoverHeight;
				

				holder.reLeft.setLayoutParams(param_ll);
				
				LinearLayout.LayoutParams param_l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				param_l.width = 0;
				param_l.height = m_nFlickingCoverHeight;
				holder.reRight.setLayoutParams(param_l);
			} else {
				// Inner spreads give both halves the same page size, inside the inner-page
				// padding.
				holder.liImageFrame.setPadding(m_nPaddingLeftRight, m_nPaddingTop, m_nPaddingLeftRight, m_nPaddingBottom);
				LinearLayout.LayoutParams param_l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				param_l.width = m_nFlickingItemWidth;
				param_l.height = m_nFlickingItemHeight;
	
				holder.reLeft.setLayoutParams(param_l);
	
				LinearLayout.LayoutParams param_ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				param_ll.width = m_nFlickingItemWidth;
				param_ll.height = m_nFlickingItemHeight;

				holder.reRight.setLayoutParams(param_ll);
			}
			
			// Example: position 2 reads entries 4 and 5 of the flat list.
			TemplateImage lObj = m_lstTemplatePhoto.get(position * 2);
			TemplateImage rObj = m_lstTemplatePhoto.get(position * 2 + 1);
			
			String strPath = "";
			
			// Position 0 and position 1 load only the right image, with position 1's left side
			// left blank in white. The second-to-last and last positions load only the left image,
			// and every other position loads both.
			if (position == 0) {
				holder.progLoadingLeft.setVisibility(View.GONE);
				// An empty image path means TaskImageDownload found no local copy, so the remote
				// URL is used instead.
				strPath = rObj.getImagePath().equalsIgnoreCase("") ? rObj.getImageUrl() : "file://"+rObj.getImagePath();
				imageLoader.displayImage(strPath , holder.ivRight, options, imageLoadingListener);
			} else if( position == 1 ) {
				holder.ivLeft.setBackgroundColor( getResources().getColor( R.color.white ) );
				holder.progLoadingLeft.setVisibility(View.GONE);
				strPath = rObj.getImagePath().equalsIgnoreCase("") ? rObj.getImageUrl() : "file://"+rObj.getImagePath();
				imageLoader.displayImage(strPath , holder.ivRight, options, imageLoadingListener);
			} else if( position == getCount() - 2) {
				holder.ivRight.setBackgroundColor( getResources().getColor( R.color.white ) );
				holder.progLoadingRight.setVisibility(View.GONE);
				strPath = lObj.getImagePath().equalsIgnoreCase("") ? lObj.getImageUrl() : "file://"+lObj.getImagePath();
				imageLoader.displayImage(strPath , holder.ivLeft, options, imageLoadingListener);
			} else if( position == getCount() - 1 ) {
				holder.progLoadingRight.setVisibility(View.GONE);
				strPath = lObj.getImagePath().equalsIgnoreCase("") ? lObj.getImageUrl() : "file://"+lObj.getImagePath();
				imageLoader.displayImage(strPath , holder.ivLeft, options, imageLoadingListener);
			} else {
				
				strPath = lObj.getImagePath().equalsIgnoreCase("") ? lObj.getImageUrl() : "file://"+lObj.getImagePath();
				imageLoader.displayImage(strPath , holder.ivLeft, options, imageLoadingListener);
				strPath = rObj.getImagePath().equalsIgnoreCase("") ? rObj.getImageUrl() : "file://"+rObj.getImagePath();
				imageLoader.displayImage(strPath , holder.ivRight, options, imageLoadingListener);
			} 
			// Covers and inner pages get different shadow overlays.
			if(position == 0 || position == getCount() - 1 )
				holder.ivEffect.setBackgroundResource(R.drawable.bg_cover_shadow);
			else
				holder.ivEffect.setBackgroundResource(R.drawable.bg_page_shadow);
			return reuseableView;
		}
	}
	
	/**
	 * Shows each size's getSize() text in the spinner, both in the closed field and in its
	 * drop-down list.
	 */
	private  class PhotobooksizeAdapter extends ArrayAdapter<AlbumSizeInfo> {
        LayoutInflater flater;

        public PhotobooksizeAdapter(Activity context, int resouceId, int textviewId, List<AlbumSizeInfo> list){

            super(context,resouceId,textviewId, list);
            flater = context.getLayoutInflater();
        }

        @Override
        public TextView getView(int position, View convertView, ViewGroup parent){
           
            // Replaces the text that ArrayAdapter set from toString with the size label.
            TextView view = (TextView)super.getView(position, convertView, parent);
            AlbumSizeInfo feedback = getItem(position);
            view.setText( feedback.getSize());
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent){
           
            // Drop-down rows are reused when possible and inflated from the platform layout only
            // when no view is passed in.
            if(convertView==null){

                convertView = flater.inflate(android.R.layout.simple_spinner_dropdown_item,parent,false);
            }
            AlbumSizeInfo item = getItem(position);
            ((TextView)convertView.findViewById(android.R.id.text1)).setText(item.getSize());
            return convertView;
        } 
    }
}

/*
 * Shows one product image in a scroll view, with a back button and a button that scrolls back to
 * the top. onCreate reads the product ids and image URL from intent extras and builds cached
 * display options. initView then hands the URL to the shared ImageLoader together with
 * imageLoadingListener. When a remote image finishes loading and its local thumbnail file is
 * absent or empty, the listener starts TaskImageSave to download it to that file; the progress bar
 * is hidden on both success and failure.
 */
package com.cyrinix.lguplusprint.fancy;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.text.DecimalFormat;

public class FancyDetailActivity extends BaseActivity implements View.OnClickListener {
    
    public final int REQ_CHANGE_FANCY_TEMPLETE = 1;
    DecimalFormat commaFormatter = new DecimalFormat("#,##0");
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    GlobalStat globalStat;
    
    int m_nPidx;			//商品编号
    int m_nTidx;
    int m_category;			//商品类别
    int m_nFromWhere;
    String m_prdImageUrl;	//商品主图
    DisplayImageOptions options;
    
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fancy_detail);
        SMLog.e("DEBUG", "FancyDetailActivity");

        globalStat = (GlobalStat)getApplication();
        
        // Missing extras fall back to -1, or to 0 for key_tidx.
        m_nPidx = getIntent().getIntExtra("key_pidx", -1);
        m_nTidx = getIntent().getIntExtra("key_tidx", 0);
        m_category = getIntent().getIntExtra("key_category", -1);
        m_nFromWhere = getIntent().getIntExtra("key_from_where", -1);
        // Must be non-null, because initView calls hashCode on it.
        m_prdImageUrl = getIntent().getStringExtra("key_image_url");
        
        // Images are cached in memory and on disk, and img_default_pic replaces any image that
        // fails to load.
        options = new DisplayImageOptions.Builder()
					.showImageOnFail(R.drawable.img_default_pic)
					.cacheInMemory(true)
				    .cacheOnDisc(true)
			        .build();
        
        // Runs after the extras are read, since it depends on m_prdImageUrl.
        initView();
        
        setGoogleAnalytics("\ud32c\uc2dc \ud15c\ud50c\ub9bf \uc0c1\uc138");
    }
    
    private void initView(){				
		TextView tv = (TextView)findViewById(R.id.txtTopTitle);   
        tv.setSelected(true);           
        tv.setText(getString(R.string.title_fancy_detail));
        findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
        findViewById(R.id.imgBtnBack).setOnClickListener(this);
        
		final ScrollView scrollView = (ScrollView)findViewById(R.id.imageScrollView);
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setHorizontalScrollBarEnabled(false);
		
		findViewById(R.id.img_to_top).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The duration equals the current scroll offset in milliseconds, so the speed is
				// about one pixel per millisecond: after scrolling 1200 px, the jump back takes
				// 1.2 s.
				ObjectAnimator animY = ObjectAnimator.ofInt(scrollView, "scrollY", 0);
				animY.setDuration (scrollView.getScrollY ());
				animY.start();
			}
		});
		
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		ImageView prdImageView = (ImageView)findViewById(R.id.prdImageView);
		
		// Same hashCode-derived path that onLoadingComplete checks before saving.
		String strUriHashname = UtilsMe.getFancyThumbImgPath(m_prdImageUrl.hashCode());
		File fileThumb = new File(strUriHashname);
		if (fileThumb.exists()) {
			int nsize = (int)fileThumb.length();
		}
		
		// Loading is asynchronous; the listener callbacks are what hide the progress bar.
		imageLoader.displayImage(m_prdImageUrl, prdImageView, options, imageLoadingListener);    
    }
    
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

    	@Override 
		public void onLoadingStarted(String imageUri, View view) {
    		
    	} 
    	
        @Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    		if(progressBar != null) {
    			progressBar.setVisibility(View.GONE);
    		}
    	}
        
        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
        
        @Override  
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    		//여기서 로컬에 파일이 없으면 만들기.
    		if (imageUri.startsWith("http://") || imageUri.startsWith("https://")) {
    			
    			String strUriHashname = UtilsMe.getFancyThumbImgPath(imageUri.hashCode());
    			File file = new File(strUriHashname);
    			// An empty file counts as absent, so it is downloaded again.
    			if (!file.exists() || file.length() == 0) {
    				
    				SMLog.e("DEBUG", String.format("FancyDetailActivity.imageLoadingListener.imageUri:%s hashCode:%s", imageUri, imageUri.hashCode()));
    				
    				// From API 11, plain execute runs tasks one at a time; the thread pool lets
    				// several downloads run in parallel.
    				if (Build.VERSION.SDK_INT >= 11) {
    					new TaskImageSave(imageUri, strUriHashname).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    				} else {
    					new TaskImageSave(imageUri, strUriHashname).execute(new Void[0]);
    				}
    			}
    		}
    		
    		// The bar is hidden at once, because nothing waits for the download.
    		if(progressBar != null) {
    			progressBar.setVisibility(View.GONE);
    		}
		}
    };
    
    /**
     * Downloads imageUri to strLocalPath on a background thread through
     * Utils.downloadImage_with_Get; the UI-thread callbacks only call super.
     */
    private class TaskImageSave extends AsyncTask<Void, Void, Void> {
    	
    	private String imageUri = "";
    	private String strLocalPath = "";
    	private boolean bDownload = false;
    	
    	public TaskImageSave(String imageUri, String strLocalPath) {
    		
    		SMLog.e("DEBUG", String.format("FancyTemplateSelectActivity.TaskImageSave"));
    		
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
    		
    		SMLog.e("DEBUG", String.format("FancyTemplateSelectActivity.imageLoadingListener.mDownloadHandler.imageUri:%s hashCode:%s", imageUri, imageUri.hashCode()));
    		
    		bDownload = Utils.downloadImage_with_Get(imageUri, strLocalPath);
    		return null;
    	}
    }
    
	@Override
    protected void onDestroy() { 
		
		super.onDestroy();
    }

	@Override
	public void onBackPressed() {
		// Finishes without setting a result.
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is routed here; the to-top button has its own listener.
		switch (v.getId()) {
		case R.id.imgBtnBack :
			onBackPressed();
			break ;
		}
	}   
}

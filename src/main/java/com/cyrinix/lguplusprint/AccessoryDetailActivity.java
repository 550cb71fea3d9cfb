/*
 * Shows one product image, fetched from the URL passed in the launching intent under
 * "key_image_url", inside a scroll view with a close button and a scroll-to-top button. onCreate
 * stores that URL in m_prdImageUrl before initView runs, because initView passes the field to the
 * shared ImageLoader, which caches the image in memory and on disk.
 */
package com.cyrinix.lguplusprint;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.android.motu.tool.SMLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AccessoryDetailActivity extends BaseActivity {
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	String m_prdImageUrl;  // 상품 이미지 url
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accessory_detail);
		SMLog.e("DEBUG", "AccessoryDetailActivity");
		// Assigns m_prdImageUrl inside the log call so that it is set before initView runs; a
		// missing extra leaves it null.
		Log.d("imageURL", (m_prdImageUrl = getIntent().getStringExtra("key_image_url")));
		initView();
		
		setGoogleAnalytics("액세서리 상세보기");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initView() {
		this.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				return;
			}
		});
		
		final ScrollView scrollView = (ScrollView)this.findViewById(R.id.imageScrollView); 
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setHorizontalScrollBarEnabled(false);
		this.findViewById(R.id.img_to_top).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ObjectAnimator scrollAnim = ObjectAnimator.ofInt(scrollView, "scrollY", 0);
				// The duration in milliseconds equals the current offset, so the scroll speed
				// stays constant: from scrollY 1200 the jump takes 1200 ms, and from 0 it ends at
				// once.
				scrollAnim.setDuration(scrollView.getScrollY());
				scrollAnim.start();
				return;
			}
		});
		
		// 웹에서 이미지를 받아 세팅
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();

		ImageView prdImageView = (ImageView) findViewById(R.id.prdImageView);

		imageLoader.displayImage(m_prdImageUrl, prdImageView, options);
		
	}
}

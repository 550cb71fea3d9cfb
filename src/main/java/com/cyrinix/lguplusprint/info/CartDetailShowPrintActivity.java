/*
 * Shows the image at the URL from the key_image_url extra in a detail view with a back button,
 * loading it through the shared ImageLoader with memory and disc caching.
 */
package com.cyrinix.lguplusprint.info;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CartDetailShowPrintActivity extends BaseActivity
{
	String m_strImageUrl;
	DisplayImageOptions options;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	int m_nFromWhere = -1;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_cart_print_review );
		SMLog.e("DEBUG", "CartDetailShowPrintActivity");

		m_strImageUrl = getIntent().getStringExtra( "key_image_url" );
		m_nFromWhere = getIntent().getIntExtra( "key_from_where", -1 );
		
		// Built before initView, which hands these options to displayImage.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();

		initView();
	}

	/**
	 * Sets the title, makes the back button visible and closing, then starts the image load.
	 */
	private void initView()
	{
		( (TextView) findViewById( R.id.txtTopTitle ) ).setText( "상세보기" );
		findViewById( R.id.imgBtnBack ).setVisibility( View.VISIBLE );
		findViewById( R.id.imgBtnBack ).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view )
			{
				finish();
			}
		} );

		ImageView imvReview = ( ImageView ) findViewById( R.id.img_review );
		imageLoader.displayImage( m_strImageUrl, imvReview, options );
		

	}
}

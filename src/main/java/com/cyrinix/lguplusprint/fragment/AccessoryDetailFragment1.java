/*
 * Builds an accessory detail page from fields its creator sets before the view is made.
 * detailInfoArray becomes a header followed by one title/content row per entry, and imageUrl is
 * loaded into the image view. m_strPrdDetailImg is handed to AccessoryDetailActivity when the
 * detail button is pressed. Touches on the inner ScrollView keep the parent from taking over
 * scrolling.
 */
package com.cyrinix.lguplusprint.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrinix.lguplusprint.AccessoryDetailActivity;
import com.cyrinix.lguplusprint.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;

public class AccessoryDetailFragment1 extends Fragment {

	public String imageUrl;
	public Activity			m_Activity;
	public String m_strPrdDetailImg;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	public JSONArray detailInfoArray = null;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View prdDetailView = inflater.inflate(R.layout.fragment_accessory_detail1, container, false);
		
		// Images are cached in memory and on disc, so a later display can reuse the downloaded
		// image.
		this.options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
		
		LinearLayout detailInfoLayout = (LinearLayout)prdDetailView.findViewById(R.id.prdDetailLayout);
		LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// With no array set, neither the header nor any rows are added.
		if (this.detailInfoArray != null) {
			View detailInfoHeader = layoutInflater.inflate(R.layout.accessory_detail_info_item_2, null);
			detailInfoLayout.addView(detailInfoHeader);
			
			for (int i = 0; i < this.detailInfoArray.length(); i++) {
				// An entry missing title or content throws here and is skipped; the remaining
				// entries are still shown.
				try {
					String title = this.detailInfoArray.getJSONObject(i).getString("title");
					String content = this.detailInfoArray.getJSONObject(i).getString("content");
					
					View detailInfoItem = layoutInflater.inflate(R.layout.accessory_detail_info_item, null);
					TextView titleTextView = (TextView)detailInfoItem.findViewById(R.id.lblTitle);
					titleTextView.setText(title);
					TextView contentTextView = (TextView)detailInfoItem.findViewById(R.id.lblContent);
					contentTextView.setText(content);
					
					detailInfoLayout.addView(detailInfoItem);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	
			
		View btnShowDetail = prdDetailView.findViewById(R.id.btn_showDetail);
		btnShowDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDetailActivity();
			}
		});
		
		ImageView imageView_status = (ImageView) prdDetailView.findViewById(R.id.imageDetailView);
		ScrollView scrollView = (ScrollView)prdDetailView.findViewById(R.id.scrollView);
		
		// When imageUrl is null the image view keeps whatever the layout gives it.
		if( this.imageUrl!= null )
			imageLoader.displayImage(this.imageUrl,  imageView_status, options);
	
		
	    scrollView.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Asking the parent not to intercept keeps the gesture in the ScrollView inside an
				// enclosing scrolling container; returning false leaves the event to the
				// ScrollView's own handling.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}});

		return prdDetailView;
	}
	
	private void startDetailActivity()
	{
	    Intent intent = new Intent( getActivity(), 	AccessoryDetailActivity.class );
	    
	    Log.d("imageURL:",m_strPrdDetailImg + " access");
	    // The extra is put even when m_strPrdDetailImg is null.
	    intent.putExtra("key_image_url", m_strPrdDetailImg);
	    
	    startActivity(intent);
	    
	    // Passing 0 for both animations switches off the transition between the screens.
	    getActivity().overridePendingTransition(0, 0);
	}
}

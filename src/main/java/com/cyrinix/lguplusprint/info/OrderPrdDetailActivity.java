/*
 * Shows the products of one order grouped by kind, each row with a thumbnail, a text summary and a
 * detail button. onCreate reads the order id and a parcelable list of Product_Item from the
 * launching intent. initVetors sorts the items into six vectors by group code and book category.
 * showList then builds one section per non-empty vector in a fixed order: prints, frames,
 * accessories, simple books, design books, flip books. A row's button passes its section type and
 * the item's m_nIdx to startDetailShowActivity, which opens a print or album detail screen for the
 * same order.
 */
package com.cyrinix.lguplusprint.info;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.info.OrderDetailActivity.Product_Item;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class OrderPrdDetailActivity extends BaseActivity {
	

	/**
	 * Each vector holds the items of one section, in the order they came in the intent; showList
	 * reads them only after initVetors has filled them.
	 */
	Vector<OrderDetailActivity.Product_Item> m_vtPrintCarts;
	Vector<OrderDetailActivity.Product_Item> m_vtFrameCarts;
	Vector<OrderDetailActivity.Product_Item> m_vtSimpleBookCarts;
	Vector<OrderDetailActivity.Product_Item> m_vtDesignBookCarts;
	Vector<OrderDetailActivity.Product_Item> m_vtFlipBookCarts;
	Vector<OrderDetailActivity.Product_Item> m_vtAccessoryCarts;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Both the options and the listener are built in onCreate before showList runs, because every
	 * displayImage call in showList passes them.
	 */
	DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener ;
    
    private String m_strOrderId; // 주문번호

    /**
     * These values also index typeStringArray and are the bounds checked in
     * startDetailShowActivity, so they must stay 0 to 5 with no gaps.
     */
    private final int TYPE_PRINTCART = 0;
    private final int TYPE_FRAMECART = 1;
    private final int TYPE_ACCESSORYCART = 2;
    private final int TYPE_SIMPLEBOOKCART = 3;
    private final int TYPE_DESIGNBOOKCART = 4;
    private final int TYPE_FLIPBOOKCART = 5;
    
    /**
     * Entry order must match the TYPE_ values, because addTopTitleView uses typeStringArray[type];
     * e.g. TYPE_ACCESSORYCART (2) shows the third title.
     */
    private final String typeStringArray[] = {"사진인화", "액자상품", "사진소품", "간편 포토북", "편집 포토북", "고급 플립북"};
    
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_prd_list);
		SMLog.e("DEBUG","OrderPrdDetailActivity");
		
		// This id is forwarded to every detail screen, and startDetailShowActivity opens nothing
		// while it is empty.
		m_strOrderId = getIntent().getStringExtra("key_order_id");
		// The vectors must be filled before showList reads them, and options and
		// animateFirstListener must exist before it too, which is why showList is the last call.
		initVetors();
		initView();		

		// Thumbnails are cached in memory and on disc, so reopening this screen can reuse them
		// without another download.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		
		animateFirstListener = new AnimateFirstDisplayListener();

		showList();
	}

	@Override
	protected void onDestroy()  {
		super.onDestroy();
	}

    private void initView() {
		findViewById(R.id.imgBtnClose).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
    
    
    private void initVetors() {// 전달받은 주문 상품을 그룹별로 분리해 각 벡터에 넣어줌.
    	m_vtPrintCarts = new Vector<Product_Item>();
        m_vtFrameCarts = new Vector<Product_Item>();
        m_vtSimpleBookCarts = new Vector<Product_Item>();
        m_vtDesignBookCarts = new Vector<Product_Item>();
        m_vtAccessoryCarts = new Vector<Product_Item>();
        m_vtFlipBookCarts = new Vector<Product_Item>();
    	
    	// The caller must put this list in the intent extras under the key "product items",
    	// because vtAllCarts is used here without a null check.
    	ArrayList<Product_Item> vtAllCarts = getIntent().getExtras().getParcelableArrayList("product items");
		for (int i = 0; i < vtAllCarts.size(); i++) {
			Product_Item order = vtAllCarts.get(i);
			
			// Group 200 is split further by m_strCategory. An item whose group code or book
			// category matches none of these branches goes into no vector and is never listed.
			// m_strGroupCode must be non-null because equals is called on it.
			if (order.m_strGroupCode.equals("100")) // 100은 사진인화, 200은 포토북, 300은 액자, 400은 사진소품
				m_vtPrintCarts.add(order);
			else if (order.m_strGroupCode.equals("200")) {
				if (order.m_strCategory.equals("100")) // 간편 포토북
					m_vtSimpleBookCarts.add(order);
				else if (order.m_strCategory.equals("200")) // 편집 포토북
					m_vtDesignBookCarts.add(order);
				else if (order.m_strCategory.equals("300")) // 플립북
					m_vtFlipBookCarts.add(order);
			} else if (order.m_strGroupCode.equals("300")) // 액자
				m_vtFrameCarts.add(order);
			else if (order.m_strGroupCode.equals("400")) // 사진소품
				m_vtAccessoryCarts.add(order);
		}
    }
 
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Rebuilds the whole list from the six vectors. For each non-empty vector it adds a 20-pixel
     * spacer (except before prints), a title row, and one inflated row per item. All six sections
     * repeat the same steps. They differ only in which fields make up the text, the unit word and
     * the button label.
     */
    private void showList() {
    	LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// Groups thousands with commas and drops decimals; e.g. an m_lOrderPrice of 12500 prints
    	// as "12,500".
    	DecimalFormat decimalFormat = new DecimalFormat("#,##0");
    	final LinearLayout listLayout = (LinearLayout) findViewById(R.id.layoutPrdList);
		// Clearing first means a second call rebuilds the list instead of appending duplicate
		// rows.
		listLayout.removeAllViews();
    	
		if (m_vtPrintCarts.size() > 0)
			addTopTitleView(listLayout, mInflater, TYPE_PRINTCART);
    	for (int i = 0; i < m_vtPrintCarts.size(); i++) {
    		final Product_Item infoPrint = m_vtPrintCarts.elementAt(i);

    		View view = mInflater.inflate(R.layout.row_order_prd_list, null);
    		// The last row of a section hides its divider and takes the bottom background, which
    		// closes the section's card. With one item, that single row is both first and last.
    		if (i == m_vtPrintCarts.size() - 1) {
    			view.findViewById(R.id.layoutDivider).setVisibility(View.GONE);
    			view.setBackgroundResource(R.drawable.cart_list_bottom);
    		}
    		((TextView)view.findViewById(R.id.txtPrdNameAndCount)).setText(infoPrint.m_strOption + " " + String.format("%d", infoPrint.m_nOrderCount) + "장\n" + decimalFormat.format(infoPrint.m_lOrderPrice) + "원");

			ImageView imageView = (ImageView) view.findViewById(R.id.imageCart);
			// The load is asynchronous, and the listener fades the image in only the first time
			// its URL completes.
			imageLoader.displayImage(infoPrint.m_strImageUrl, imageView, options, animateFirstListener);

			listLayout.addView(view);
			
			Button btnShowDetail = (Button)view.findViewById(R.id.btn_showPrd);
			btnShowDetail.setText("사진보기");
			btnShowDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// infoPrint is final, so each listener captures its own item. The item's
					// m_nIdx is sent, not the row position i.
					startDetailShowActivity(TYPE_PRINTCART, infoPrint.m_nIdx);
				}
			});
    	}
    	
    	// The spacer's LayoutParams height of 20 is in pixels. It is added whenever this section
    	// has items, to separate it from whatever was added above.
    	if (m_vtFrameCarts.size() > 0) {
    		View dummyView = new View(this);
        	dummyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 20));
    		listLayout.addView(dummyView);
    	}
    		
    	
    	if (m_vtFrameCarts.size() > 0)
			addTopTitleView(listLayout, mInflater, TYPE_FRAMECART);
    	for (int i = 0; i < m_vtFrameCarts.size(); i++) {
    		final Product_Item infoPrint = m_vtFrameCarts.elementAt(i);

    		View view = mInflater.inflate(R.layout.row_order_prd_list, null);
    		if (i == m_vtFrameCarts.size() - 1) {
    			view.findViewById(R.id.layoutDivider).setVisibility(View.GONE);
    			view.setBackgroundResource(R.drawable.cart_list_bottom);
    		}
    		((TextView)view.findViewById(R.id.txtPrdNameAndCount)).setText(infoPrint.m_strPrdName + " " + String.format("%d", infoPrint.m_nOrderCount) + "개\n" + decimalFormat.format(infoPrint.m_lOrderPrice) + "원");

			ImageView imageView = (ImageView) view.findViewById(R.id.imageCart);
			imageLoader.displayImage(infoPrint.m_strImageUrl, imageView, options, animateFirstListener);

			listLayout.addView(view);
			
			Button btnShowDetail = (Button)view.findViewById(R.id.btn_showPrd);
			btnShowDetail.setText("상세보기");
			btnShowDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startDetailShowActivity(TYPE_FRAMECART, infoPrint.m_nIdx);
				}
			});
    	}
    	
    	if (m_vtAccessoryCarts.size() > 0) {
    		View dummyView = new View(this);
        	dummyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 20));
    		listLayout.addView(dummyView);
    	}

    	if (m_vtAccessoryCarts.size() > 0)
			addTopTitleView(listLayout, mInflater, TYPE_ACCESSORYCART);
    	for (int i = 0; i < m_vtAccessoryCarts.size(); i++) {
    		final Product_Item infoPrint = m_vtAccessoryCarts.elementAt(i);

    		View view = mInflater.inflate(R.layout.row_order_prd_list, null);
    		if (i == m_vtAccessoryCarts.size() - 1) {
    			view.findViewById(R.id.layoutDivider).setVisibility(View.GONE);
    			view.setBackgroundResource(R.drawable.cart_list_bottom);
    		}
    		((TextView)view.findViewById(R.id.txtPrdNameAndCount)).setText(infoPrint.m_strPrdName + " " + String.format("%d", infoPrint.m_nOrderCount) + "개\n" + decimalFormat.format(infoPrint.m_lOrderPrice) + "원");

			ImageView imageView = (ImageView) view.findViewById(R.id.imageCart);
			imageLoader.displayImage(infoPrint.m_strImageUrl, imageView, options, animateFirstListener);

			listLayout.addView(view);
			
			Button btnShowDetail = (Button)view.findViewById(R.id.btn_showPrd);
			btnShowDetail.setText("상세보기");
			btnShowDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startDetailShowActivity(TYPE_ACCESSORYCART, infoPrint.m_nIdx);
				}
			});
    	}
    	

    	if (m_vtSimpleBookCarts.size() > 0) {
	    	View dummyView = new View(this);
	    	dummyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 20));
			listLayout.addView(dummyView);
    	}
    	
    	if (m_vtSimpleBookCarts.size() > 0)
			addTopTitleView(listLayout, mInflater, TYPE_SIMPLEBOOKCART);
		for (int i = 0; i < m_vtSimpleBookCarts.size(); i++) {
    		final Product_Item infoPrint = m_vtSimpleBookCarts.elementAt(i);

    		View view = mInflater.inflate(R.layout.row_order_prd_list, null);
    		if (i == m_vtSimpleBookCarts.size() - 1) {
    			view.findViewById(R.id.layoutDivider).setVisibility(View.GONE);
    			view.setBackgroundResource(R.drawable.cart_list_bottom);
    		}
    		((TextView)view.findViewById(R.id.txtPrdNameAndCount)).setText(infoPrint.m_strOption + " " + String.format("%d", infoPrint.m_nOrderCount) + "개\n" + infoPrint.m_strPrdName + "\n" + decimalFormat.format(infoPrint.m_lOrderPrice) + "원");

			ImageView imageView = (ImageView) view.findViewById(R.id.imageCart);
			imageLoader.displayImage(infoPrint.m_strImageUrl, imageView, options, animateFirstListener);

			listLayout.addView(view);
			
			Button btnShowDetail = (Button)view.findViewById(R.id.btn_showPrd);
			btnShowDetail.setText("포토북 보기");
	    	btnShowDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startDetailShowActivity(TYPE_SIMPLEBOOKCART, infoPrint.m_nIdx);	
				}
			});
    	}
    	
    	if (m_vtDesignBookCarts.size() > 0) {
	    	View dummyView = new View(this);
	    	dummyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 20));
			listLayout.addView(dummyView);
    	}
    	
    	if (m_vtDesignBookCarts.size() > 0)
			addTopTitleView(listLayout, mInflater, TYPE_DESIGNBOOKCART);
		for (int i = 0; i < m_vtDesignBookCarts.size(); i++) {
    		final Product_Item infoPrint = m_vtDesignBookCarts.elementAt(i);

    		View view = mInflater.inflate(R.layout.row_order_prd_list, null);
    		if (i == m_vtDesignBookCarts.size() - 1) {
    			view.findViewById(R.id.layoutDivider).setVisibility(View.GONE);
    			view.setBackgroundResource(R.drawable.cart_list_bottom);
    		}
    		((TextView)view.findViewById(R.id.txtPrdNameAndCount)).setText(infoPrint.m_strOption + " " + String.format("%d", infoPrint.m_nOrderCount) + "개\n" + infoPrint.m_strPrdName + "\n" + decimalFormat.format(infoPrint.m_lOrderPrice) + "원");

			ImageView imageView = (ImageView) view.findViewById(R.id.imageCart);
			imageLoader.displayImage(infoPrint.m_strImageUrl, imageView, options, animateFirstListener);

			listLayout.addView(view);
			
			Button btnShowDetail = (Button)view.findViewById(R.id.btn_showPrd);
			btnShowDetail.setText("포토북 보기");
	    	btnShowDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startDetailShowActivity(TYPE_DESIGNBOOKCART, infoPrint.m_nIdx);		
				}
			});
    	}
    	
    	if (m_vtFlipBookCarts.size() > 0) {
	    	View dummyView = new View(this);
	    	dummyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 20));
			listLayout.addView(dummyView);
    	}
    	
    	if (m_vtFlipBookCarts.size() > 0)
			addTopTitleView(listLayout, mInflater, TYPE_FLIPBOOKCART);
    	for (int i = 0; i < m_vtFlipBookCarts.size(); i++) {
    		final Product_Item infoPrint = m_vtFlipBookCarts.elementAt(i);

    		View view = mInflater.inflate(R.layout.row_order_prd_list, null);
    		if (i == m_vtFlipBookCarts.size() - 1) {
    			view.findViewById(R.id.layoutDivider).setVisibility(View.GONE);
    			view.setBackgroundResource(R.drawable.cart_list_bottom);
    		}
    		((TextView)view.findViewById(R.id.txtPrdNameAndCount)).setText(infoPrint.m_strOption + " " + String.format("%d", infoPrint.m_nOrderCount) + "개\n" + infoPrint.m_strPrdName + "\n" + decimalFormat.format(infoPrint.m_lOrderPrice) + "원");

			ImageView imageView = (ImageView) view.findViewById(R.id.imageCart);
			imageLoader.displayImage(infoPrint.m_strImageUrl, imageView, options, animateFirstListener);

			listLayout.addView(view);
			
			Button btnShowDetail = (Button)view.findViewById(R.id.btn_showPrd);
	    	btnShowDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startDetailShowActivity(TYPE_FLIPBOOKCART, infoPrint.m_nIdx);
				}
			});
	    	btnShowDetail.setText("포토북 보기");
    	}
    }

    /**
     * Adds one header row titled from typeStringArray, just before the first row of a non-empty
     * section. type must be one of the TYPE_ values 0 to 5, or the array index throws.
     */
    public void addTopTitleView(LinearLayout listLayout, LayoutInflater mInflater, int type) {
    	View view = mInflater.inflate(R.layout.row_order_prd_list_top, null);
    	((TextView)view.findViewById(R.id.textTitle)).setText(typeStringArray[type]);
		listLayout.addView(view);
    }
    
    /**
     * Opens the detail screen for one item. Prints, frames and accessories go to
     * CartDetailPrintActivity, the three book types go to CartDetailAlbumActivity, and key_type
     * tells the target which kind it is. An out-of-range type or an empty order id returns without
     * opening anything. m_strOrderId must be non-null, since equals is called on it.
     */
    private void startDetailShowActivity(int typeGroup, int nIndex) // 타입별 액티비티 띄워줌
    {
    	if (typeGroup < TYPE_PRINTCART || typeGroup > TYPE_FLIPBOOKCART)
    		return;
    	if (m_strOrderId.equals(""))
    		return;
    	
    	if (typeGroup == TYPE_PRINTCART) {
    		final Intent intent = new Intent(OrderPrdDetailActivity.this, CartDetailPrintActivity.class);    			
			intent.putExtra("key_order_id", m_strOrderId); // 주문번호
			intent.putExtra("key_type", 0); // 주문상품 분류번호 0은 사진인화		
			intent.putExtra("key_idx", nIndex);
			// key_from_where tells the target screen it was opened from the order detail flow.
			intent.putExtra("key_from_where", GlobalConst.WHERE_ORDER_DETAIL);
			overridePendingTransition(0, 0);
			OrderPrdDetailActivity.this.startActivity(intent);
    	} else if (typeGroup == TYPE_FRAMECART){
    		final Intent intent = new Intent(OrderPrdDetailActivity.this, CartDetailPrintActivity.class);
			intent.putExtra("key_order_id", m_strOrderId); // 주문번호
			intent.putExtra("key_idx", nIndex);
			intent.putExtra("key_type", 3); // 주문상품 분류번호 3은 액자
			intent.putExtra("key_from_where", GlobalConst.WHERE_ORDER_DETAIL);
	        overridePendingTransition(0, 0);
	        OrderPrdDetailActivity.this.startActivity(intent);
    	} else if (typeGroup == TYPE_ACCESSORYCART){
    		final Intent intent = new Intent(OrderPrdDetailActivity.this, CartDetailPrintActivity.class);
			intent.putExtra("key_order_id", m_strOrderId); // 주문번호
			intent.putExtra("key_idx", nIndex);
			intent.putExtra("key_type", 5); // 주문상품 분류번호 5는 사진소품
			intent.putExtra("key_from_where", GlobalConst.WHERE_ORDER_DETAIL);
	        overridePendingTransition(0, 0);
	        OrderPrdDetailActivity.this.startActivity(intent);
    	} else if (typeGroup == TYPE_SIMPLEBOOKCART){ // 간편 포토북
			final Intent intent = new Intent(OrderPrdDetailActivity.this, CartDetailAlbumActivity.class);
			intent.putExtra("key_order_id", m_strOrderId); // 주문번호
			intent.putExtra("key_idx", nIndex);
			intent.putExtra("key_type", 6); // 주문상품 분류번호 6은 간편포토북
			intent.putExtra("key_from_where", GlobalConst.WHERE_ORDER_DETAIL);
	        overridePendingTransition(0, 0);
	        OrderPrdDetailActivity.this.startActivity(intent);
    	} else if (typeGroup == TYPE_DESIGNBOOKCART){ // 편집 포토북
			final Intent intent = new Intent(OrderPrdDetailActivity.this, CartDetailAlbumActivity.class);
			intent.putExtra("key_order_id", m_strOrderId); // 주문번호
			intent.putExtra("key_idx", nIndex);
			intent.putExtra("key_type", 7); // 주문상품 분류번호 7은 편집포토북
			intent.putExtra("key_from_where", GlobalConst.WHERE_ORDER_DETAIL);
	        overridePendingTransition(0, 0);
	        OrderPrdDetailActivity.this.startActivity(intent);
    	} else if (typeGroup == TYPE_FLIPBOOKCART) {// 플립북
    		final Intent intent = new Intent(OrderPrdDetailActivity.this, CartDetailAlbumActivity.class);
    		intent.putExtra("key_order_id", m_strOrderId); // 주문번호
    		intent.putExtra("key_idx", nIndex);
    		intent.putExtra("key_type", 8); // 주문상품 분류번호 8은 플립북
    		intent.putExtra("key_from_where", GlobalConst.WHERE_ORDER_DETAIL);
    		overridePendingTransition(0, 0);
    		OrderPrdDetailActivity.this.startActivity(intent);
    	}
    }

    /**
     * Fades an image in only the first time its URL finishes loading. Later loads of the same URL,
     * e.g. on reopening this screen, appear without animation.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so one list spans every listener instance and every opening of this screen. This
		 * class only ever adds URLs to it and never removes them.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap leaves the URL unrecorded, so a later successful load of it still
			// fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The fade lasts 500 milliseconds.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}

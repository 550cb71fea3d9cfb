/*
 * Shows the product rows of one photobook cart entry. onCreate reads the cart sequence number from
 * the intent and starts TaskCartDetail. That task shows a blocking progress dialog and posts the
 * session key, cart number and app version in the background, then parses the reply on the UI
 * thread. On success it stores the row count and JSON array in activity fields and attaches
 * AlbumCartAdapter, which renders one row per array entry plus a trailing summary row. A network
 * failure, a non-success code or a parse error each end in a toast and leave the list without an
 * adapter.
 */
package com.cyrinix.lguplusprint.flipbook.info;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.BaseActivity;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CartDetailAlbumActivity extends BaseActivity {
	/**
	 * Owned by TaskCartDetail: onPreExecute replaces any open dialog and onPostExecute dismisses
	 * it and sets this back to null.
	 */
	ProgressDialog m_dlgWait = null;
	/**
	 * Taken from the "key_del_seq" extra and sent to the server as CartNo.
	 */
	String m_strSeqNo = null;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	
	/**
	 * The reply's prdinfo array; getView reads type, pagenum, imagenum, size and pic from each
	 * entry.
	 */
	JSONArray m_jsonArrImages;
	int m_nTotalPrintCnt = 0;
	long m_lTotalPrintPrice = 0;
	/**
	 * Taken from prdcnt; getView indexes m_jsonArrImages with positions from 0 up to this value
	 * minus one.
	 */
	int m_nImageCnt = 0;
	int pageTotalCnt = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_cart_detail);
		
		m_strSeqNo = getIntent().getStringExtra("key_del_seq");
		// Caching in memory and on disc lets rows scrolled back into view reuse bitmaps already
		// loaded.
		options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
		
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.title_album_cart_detail);
		
		TextView tvSubTitle = (TextView) findViewById(R.id.txtSubTitle);
		tvSubTitle.setText("포토북주문상세");
		
		(new TaskCartDetail()).execute(); // API Call
	}
	
	private void changeBorderToSize() {
		TextView tvBorder = (TextView) findViewById(R.id.tvBorder_Size);
		tvBorder.setText("사이즈");
	}
	
	/**
	 * Fades an image in only the first time any row finishes loading its URI. The static,
	 * synchronized list keeps those URIs for the life of the process, so later loads of the same
	 * URI appear at once, even in a new adapter.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	static class ViewHolderForAlbum {
		public TextView txtPageInfo;
		public TextView txtBorder;
		public TextView txtTotal;
		public ImageView imgPhoto;
		public LinearLayout layoutCartRow;
		public ImageView imgLine;
		public LinearLayout layoutPhotoWrapper;
	}
	
	class AlbumCartAdapter extends BaseAdapter {
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		DecimalFormat commaFormatter = new DecimalFormat("#,##0");
		
		GlobalStat globalStat = (GlobalStat) getApplication(); 
		/**
		 * One row per product plus the summary row; with prdcnt 3 there are 4 rows and position 3
		 * is the summary.
		 */
		@Override
		public int getCount() {
			return m_nImageCnt + 1; // Total Price for Last Row
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolderForAlbum holder;
			
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.item_cart_detail_album, arg2, false);
				holder = new ViewHolderForAlbum();
				
				holder.txtPageInfo = (TextView) view.findViewById(R.id.txtPageInfo);
				holder.txtBorder = (TextView) view.findViewById(R.id.txtBorder);
				holder.txtTotal = (TextView) view.findViewById(R.id.txtTotal);
				holder.imgPhoto = (ImageView) view.findViewById(R.id.imgPhoto);
				holder.imgLine = (ImageView) view.findViewById(R.id.imgLine);
				holder.layoutCartRow = (LinearLayout) view.findViewById(R.id.layoutCartRow);
				holder.layoutPhotoWrapper = (LinearLayout) view.findViewById(R.id.layoutPhotoWrapper);
				view.setTag(holder);
			} else {
				holder = (ViewHolderForAlbum) view.getTag();
			}
			
			try {
				// The summary row shows twice the pagenum of the last product entry, e.g. pagenum
				// 10 gives 20. It hides the photo wrapper and divider and clears the bitmap,
				// because a recycled product row may still show them.
				if(position == (getCount() - 1)) { // Last Row 
					int pageNum = m_jsonArrImages.getJSONObject(getCount()-2).getInt("pagenum");
					holder.txtPageInfo.setText(String.valueOf(pageNum*2));
					holder.txtTotal.setVisibility(View.VISIBLE);
					holder.layoutPhotoWrapper.setVisibility(View.GONE);
					holder.imgPhoto.setImageBitmap(null);
					holder.imgLine.setVisibility(View.GONE);
				} else {
					JSONObject objRow = m_jsonArrImages.getJSONObject(position);
					// The first product row relabels the activity's column header, which sits
					// outside the list, to read size.
					if(position == 0) {
						changeBorderToSize();
					}
					String type = objRow.getString("type");
					int pageNum = objRow.getInt("pagenum");
					objRow.getString("imagenum");
					String size = objRow.getString("size");
					// A page entry spans two sides: pagenum 3 gives "5 - 6" from (3-1)*2+1 and
					// (3-1)*2+2. Any other type is labelled as the cover.
					if (type.equals("page")) {
						holder.txtPageInfo.setText(String.valueOf((pageNum-1)*2+1) + " - "+String.valueOf((pageNum-1)*2+2));
					}else{
						holder.txtPageInfo.setText("커버");
					} 
					holder.txtBorder.setText(size);
					
					// Reverses the summary row's visibility changes, since the same recycled view
					// can hold either kind of row.
					holder.txtTotal.setVisibility(View.GONE);
					holder.layoutPhotoWrapper.setVisibility(View.VISIBLE);
					// Loads the pic URL asynchronously with the cached options, and the shared
					// listener handles the first-time fade.
					imageLoader.displayImage(objRow.getString("pic"), holder.imgPhoto, options, animateFirstListener);
					holder.imgLine.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return view;
		}
	}
	
	private class TaskCartDetail extends AsyncTask<Void, Void, Void> {
		List<NameValuePair> paramList;
		/**
		 * Runs on the UI thread before the request. It swaps any open wait dialog for a new one
		 * that can't be cancelled, then builds the POST parameters. The version name and code are
		 * optional, so a failed lookup is only logged.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = new ProgressDialog(CartDetailAlbumActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려 주세요…");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			
			GlobalStat globalStat = (GlobalStat) getApplication(); 
			paramList = new ArrayList<NameValuePair>();
			paramList.add( new BasicNameValuePair("PrivateKey",globalStat.getSessionKey()) );
			paramList.add( new BasicNameValuePair("CartNo",m_strSeqNo) );
			try {
				paramList.add( new BasicNameValuePair("versionName", Utils.getAppVersionName(CartDetailAlbumActivity.this)) );
				paramList.add( new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(CartDetailAlbumActivity.this))) );
			} catch(Exception e) {
				SMLog.e("DEBUG", e);
			}
			
			// Cleared before each run so that only this request's failure is reported.
			m_bIsFailProc = false;
		}
		
		/**
		 * Raw response body; it stays empty when the request throws.
		 */
		String m_strRep = "";
		boolean m_bIsFailProc = false;
		/**
		 * Runs off the UI thread. It posts paramList to the cart-detail URL through the common
		 * Utils helper. Any exception is logged and turned into the flag rather than rethrown, so
		 * onPostExecute decides what the user sees.
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				m_strRep = com.cyrinix.lguplusprint.flipbook.common.Utils.postHttpSSL_euckr(CartDetailAlbumActivity.this, com.cyrinix.lguplusprint.GlobalConst.URL_CART_DETAIL, paramList);
			} catch (Exception e) {
				Log.e("error", String.valueOf(e.getLocalizedMessage()));
				m_bIsFailProc = true;
			}
			return null;
		}
		/**
		 * Dismisses the dialog before branching, so it closes on every outcome. A flagged failure
		 * shows msg_err_request. Otherwise the body must be an object whose paramset has an rt of
		 * "success".
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;
			if (m_bIsFailProc) {
				Toast.makeText(CartDetailAlbumActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}
			
			try {
				JSONObject jsonObj = new JSONObject(m_strRep);
				jsonObj = jsonObj.getJSONObject("paramset");
				
				String strRtCode = jsonObj.getString("rt");
				if (strRtCode.equals("success")) {
					m_nTotalPrintCnt = 0;
					m_lTotalPrintPrice = 0;
					// Both fields are set before the adapter is created, because getCount and
					// getView read them.
					m_nImageCnt = jsonObj.getInt("prdcnt");
					m_jsonArrImages = jsonObj.getJSONArray("prdinfo");
					ListView lstImgItems = (ListView)findViewById(R.id.lstCart); 
					lstImgItems.setItemsCanFocus(false);
					lstImgItems.setCacheColorHint(Color.TRANSPARENT);
					lstImgItems.setAdapter(new AlbumCartAdapter());
					
				} else {
					// A non-success reply shows the server's rtmsg text as is.
					String strRtMsg = jsonObj.getString("rtmsg");
					Toast.makeText(CartDetailAlbumActivity.this, strRtMsg, Toast.LENGTH_SHORT).show();
				}
			} catch(Exception e) {
				e.printStackTrace();
				Toast.makeText(CartDetailAlbumActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			}
		}
	}
}

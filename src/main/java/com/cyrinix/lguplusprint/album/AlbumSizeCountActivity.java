/*
 * Shows the order summary for the selected split photobook: it counts the saved album's pages,
 * shows its cover image and name, lets the user change the number of copies, and for simple books
 * reprices on every change. onCreate reads the launch extras and the selected book from the
 * application state, then runs loadAlbum, InitView and setAlbumInfo in that order, because each
 * later step reads fields the earlier one fills. The order button passes tidx, size, origin, copy
 * count and cover name to the upload activity and closes this screen.
 */
package com.cyrinix.lguplusprint.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.album.item.AlbumPageItem;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public 	class AlbumSizeCountActivity extends Activity  implements View.OnClickListener{

    GlobalStat               globalstate;
    
    private GlobalStat.SelectPhotoBookInfo  curBookInfo = null;
    private String m_strCoverName = "";
	private String m_strAlbumSize = "";
	TextView tvSize;
	TextView tvPrice;
	TextView tvCover;
	private int m_nCount = 1;	//사본 권수
	/**
	 * Where the screen was opened from; setAlbumInfo fills size and price only when this equals
	 * WHERE_SIMPLE_BOOK, so for other origins both text views stay as laid out.
	 */
	private int m_nFromWhere;
	/**
	 * Number of saved pages whose pageType is 3; setAlbumInfo charges extra pages from it.
	 */
	private int m_nPageCount;
	int m_nTidx;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.album_size_count);
	    SMLog.e("DEBUG", "AlbumSizeCountActivity");
	    globalstate = ((GlobalStat) getApplicationContext());
	    m_nFromWhere = getIntent().getIntExtra("key_from_where", GlobalConst.WHERE_ALBUM);
	    m_nTidx = getIntent().getIntExtra("key_tidx", 0);
	    
	    this.curBookInfo = globalstate.getBunhalSelectBookInfo();
	    m_nPageCount = 0;
		TextView tv = (TextView)findViewById(R.id.txtTopTitle);
	    tv.setText(R.string.title_order_check);
	    tv = (TextView)findViewById(R.id.btnTopRight);
	    tv.setVisibility(View.VISIBLE);
	    tv.setText(getResources().getString(R.string.btn_order));
	    tv.setOnClickListener(this);
	    
	    loadAlbum();
	    
	    InitView();
	    
		setAlbumInfo();
	}
	
	/**
	 * Finds the saved album whose id matches the selected book's albumId in the "imory"
	 * preferences, counts its pages of pageType 3 and takes its cover name. Any parse error is
	 * caught and printed, and whatever was counted before it is kept.
	 */
	public void loadAlbum() {
		SharedPreferences pref = this.getSharedPreferences("imory", Context.MODE_PRIVATE);

		try { 
			String strKey= "";
			// Category 200 reads the key_album_bunhal list; every other category reads
			// key_album_advance.
			if(curBookInfo.getCategory() == 200) {
				strKey = "key_album_bunhal";
			} else {
				strKey = "key_album_advance";
			}
			
			// With no stored value, the default "{}" has no "Albums" array, so getJSONArray throws
			// and the catch below swallows it, leaving the page count at 0 and the cover name
			// empty.
			String data = pref.getString(strKey, "{}"); 
			if(data != null) { 
				JSONObject jsonData = new JSONObject(data); 
				JSONArray jsonRows = jsonData.getJSONArray("Albums"); 
				for(int i = 0; i < jsonRows.length(); i++) { 
					JSONObject jsonRow = jsonRows.getJSONObject(i);
					if(!jsonRow.isNull("albumId")) {
						// Only the first album whose id matches is used; the break stops the
						// search there.
						if(jsonRow.getLong("albumId") == globalstate.getBunhalSelectBookInfo().getAlbumId()) {
							JSONArray jsonRow2 = (JSONArray) jsonRow.get("arrBook");
							for (int j = 0; j < jsonRow2.length(); j++) 
							{
								AlbumPageItem info = new AlbumPageItem((JSONObject) jsonRow2.get(j));
								if(info.getPageType() == 3) m_nPageCount++;
							}
							m_strCoverName = jsonRow.getString("cover");
							break;
						}
					}
				} 
			} 
		} catch(Exception e) {
			e.printStackTrace();
		} 
	}

	private void InitView(){
		// The cover thumbnail is loaded from ALBUM_BUNHAL_SKIN/<albumId>.png, with 256 passed as
		// the size argument.
		Bitmap resizedBitmap = Utils.getSafeDecodeBitmap(String.format("%s/%s.png", GlobalConst.ALBUM_BUNHAL_SKIN, String.valueOf(this.curBookInfo.getAlbumId())) , 256);
		((ImageView)findViewById(R.id.imgPhoto)).setImageBitmap(resizedBitmap);
		tvSize = (TextView)findViewById(R.id.tvSize);
		tvPrice = (TextView)findViewById(R.id.tvPrice);
		tvCover = (TextView)findViewById(R.id.tvCoverType);
		tvCover.setText(m_strCoverName);
		
		findViewById(R.id.btn_Plus).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				m_nCount++;
				TextView tv = (TextView)findViewById(R.id.text_OrderCount);
				tv.setText(String.valueOf(m_nCount));
				setAlbumInfo();
			}
		});
		
		findViewById(R.id.btn_Minus).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The count never drops below 1.
				if(m_nCount < 2) return;
				m_nCount--;
				TextView tv = (TextView)findViewById(R.id.text_OrderCount);
				tv.setText(String.valueOf(m_nCount));
				setAlbumInfo();
			}
		});
	}
	
	private void setAlbumInfo() {
		if(m_nFromWhere == GlobalConst.WHERE_SIMPLE_BOOK) {
			DecimalFormat df = new DecimalFormat("#,##0");
			m_strAlbumSize = curBookInfo.getSize();
			tvSize.setText(m_strAlbumSize);
			long nPrice = (long)curBookInfo.getPrice();
			GlobalStat.SimpleBookInfo simpleInfo = globalstate.getSimpleBookInfoByPidx(curBookInfo.getPidx());
			// Extra pages = counted pages - (minpage - 3). For example, with minpage 24 and 25
			// counted pages that is 4 extra; at an add price of 500 that adds 2000. Fewer pages
			// add nothing.
			long nAddPage = (long) Math.max(0, m_nPageCount - (simpleInfo.getMinpage() - 3)) * curBookInfo.getAddPrice();
			nPrice += nAddPage;
			nPrice *= m_nCount; 
			// For example, a base price of 20000 plus 2000 for extra pages, times 2 copies, gives
			// 44000, which the #,##0 pattern shows as "44,000원".
			tvPrice.setText(df.format(nPrice)+"원");
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnTopRight) {
			if(m_nCount == 0) {
				Toast.makeText(AlbumSizeCountActivity.this, "수량을 입력해주세요.", Toast.LENGTH_SHORT).show();
				return;
			}
			
			Intent intent = new Intent(AlbumSizeCountActivity.this, AlbumBunHalUploadProgressActivity.class);
			intent.putExtra("key_tidx", m_nTidx);
			intent.putExtra("key_size_id", m_strAlbumSize);
			intent.putExtra("key_from_where", m_nFromWhere);
			intent.putExtra("key_count", m_nCount);
			intent.putExtra("key_cover_name",  m_strCoverName);
			startActivity(intent);
			// Finishing removes this summary from the back stack, so pressing back on the upload
			// screen does not return here.
			finish();
		}
	}

}
